/*
 * Serializable profile bean for one user, filled through setters and read through getters. Most
 * getters return the stored field as is. A few substitute or translate: balance, point and
 * totalpoint fall back to "0", the second push address falls back to the first, and constellation
 * codes map to sign names. Every field is a String or a primitive, so default Java serialization
 * covers the whole object.
 */
package com.brivania.app.entity;

import java.io.Serializable;

import library.mlibrary.util.common.CommonUtil;

public class UserInfo implements Serializable {

    /**
     * Identity and session values are kept as raw strings; neither setters nor getters validate
     * them.
     */
    private String userid;
    private String token;
    private String nickName;
    private boolean isMan;
    private String userNumber;
    private String balance;         // 金币
    private String point;           // 钻石
    private String totalpoint;      // 总星钻
    private String rankid;
    private long vip_util;          // 到期时间
    private boolean isLianghao;
    private long fannum;
    private long favnum;
    private String totalcost;
    private String showcover;
    private String unique_id;
    private String summary;
    private String emotion;
    private String city;
    private String province;
    private String job;
    private long exp;
    private String update_avatar_time;
    private boolean isNoPlay;
    private String bindMobile;

    /**
     * Plain int flags returned unchanged; the setters enforce no range.
     */
    private int person_verify;
    private int bb_verify;
    private String birthday;
    private String age;
    private String constellation;
    private boolean isPushOn;
    /**
     * When CommonUtil.isEmpty flags this second push address, its getter hands back push_video_add
     * instead.
     */
    private String push_video_add;
    private String push_video_add2;

    /**
     * For example, with "a" in push_video_add and "b" in push_video_add2, this returns "b"; if the
     * second is flagged empty, it returns "a".
     */
    public String getPush_video_add2() {
        return CommonUtil.isEmpty(push_video_add2) ? push_video_add : push_video_add2;
    }

    /**
     * Stores the raw value; the fallback is applied only on read, so the field itself can stay
     * empty.
     */
    public void setPush_video_add2(String push_video_add2) {
        this.push_video_add2 = push_video_add2;
    }

    public String getPush_video_add() {
        return push_video_add;
    }

    public void setPush_video_add(String push_video_add) {
        this.push_video_add = push_video_add;
    }

    public boolean isPushOn() {
        return isPushOn;
    }

    public void setPushOn(boolean pushOn) {
        isPushOn = pushOn;
    }

    public String getBindMobile() {
        return bindMobile;
    }

    public void setBindMobile(String bindMobile) {
        this.bindMobile = bindMobile;
    }

    public boolean isNoPlay() {
        return isNoPlay;
    }

    public void setNoPlay(boolean noPlay) {
        isNoPlay = noPlay;
    }

    public long getExp() {
        return exp;
    }

    public void setExp(long exp) {
        this.exp = exp;
    }

    public int getPerson_verify() {
        return person_verify;
    }

    public void setPerson_verify(int person_verify) {
        this.person_verify = person_verify;
    }

    public int getBb_verify() {
        return bb_verify;
    }

    public void setBb_verify(int bb_verify) {
        this.bb_verify = bb_verify;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getEmotion() {
        return emotion;
    }

    public void setEmotion(String emotion) {
        this.emotion = emotion;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getUnique_id() {
        return unique_id;
    }

    public void setUnique_id(String unique_id) {
        this.unique_id = unique_id;
    }

    public String getShowcover() {
        return showcover;
    }

    public void setShowcover(String showcover) {
        this.showcover = showcover;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    /**
     * Translates the codes "1" through "12" to fixed sign names in that order; e.g. "7" yields the
     * seventh name. The comparison is literal, so "07" or " 7" do not match.
     */
    public String getConstellation() {
        if ("1".equals(constellation)) {
            return "白羊座";
        } else if ("2".equals(constellation)) {
            return "金牛座";
        } else if ("3".equals(constellation)) {
            return "双子座";
        } else if ("4".equals(constellation)) {
            return "巨蟹座";
        } else if ("5".equals(constellation)) {
            return "狮子座";
        } else if ("6".equals(constellation)) {
            return "处女座";
        } else if ("7".equals(constellation)) {
            return "天秤座";
        } else if ("8".equals(constellation)) {
            return "天蝎座";
        } else if ("9".equals(constellation)) {
            return "射手座";
        } else if ("10".equals(constellation)) {
            return "摩羯座";
        } else if ("11".equals(constellation)) {
            return "水瓶座";
        } else if ("12".equals(constellation)) {
            return "双鱼座";
        }
        // Any other value, including null, passes through unchanged, so a stored name survives a
        // set and get round trip.
        return constellation;
    }

    /**
     * Stores the code or name as given; translation happens only in the getter.
     */
    public void setConstellation(String constellation) {
        this.constellation = constellation;
    }

    /**
     * Returns "0" in place of a value that CommonUtil.isEmpty flags, so callers receive "0" rather
     * than an empty field.
     */
    public String getTotalpoint() {
        return CommonUtil.isEmpty(totalpoint) ? "0" : totalpoint;
    }

    /**
     * Stores the raw value; the "0" substitution is applied only on read.
     */
    public void setTotalpoint(String totalpoint) {
        this.totalpoint = totalpoint;
    }

    public long getVip_util() {
        return vip_util;
    }

    public void setVip_util(long vip_util) {
        this.vip_util = vip_util;
    }

    public long getFannum() {
        return fannum;
    }

    public void setFannum(long fannum) {
        this.fannum = fannum;
    }

    public long getFavnum() {
        return favnum;
    }

    public void setFavnum(long favnum) {
        this.favnum = favnum;
    }

    public boolean isLianghao() {
        return isLianghao;
    }

    public void setLianghao(boolean lianghao) {
        isLianghao = lianghao;
    }

    public String getTotalcost() {
        return totalcost;
    }

    public void setTotalcost(String totalcost) {
        this.totalcost = totalcost;
    }

    public String getUserNumber() {
        return userNumber;
    }

    public void setUserNumber(String userNumber) {
        this.userNumber = userNumber;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    /**
     * Same "0" fallback as getTotalpoint; e.g. after setBalance("25") this returns "25".
     */
    public String getBalance() {
        return CommonUtil.isEmpty(balance) ? "0" : balance;
    }

    public void setBalance(String xingbi) {
        this.balance = xingbi;
    }

    /**
     * Same "0" fallback as getBalance.
     */
    public String getPoint() {
        return CommonUtil.isEmpty(point) ? "0" : point;
    }

    public void setPoint(String xingzuan) {
        this.point = xingzuan;
    }

    public boolean isMan() {
        return isMan;
    }

    /**
     * The setter drops the field's is prefix, so setMan writes isMan; the other boolean pairs
     * follow the same pattern.
     */
    public void setMan(boolean man) {
        isMan = man;
    }

    public String getRankid() {
        return rankid;
    }

    public void setRankid(String rankid) {
        this.rankid = rankid;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUpdate_avatar_time() {
        return update_avatar_time;
    }

    public void setUpdate_avatar_time(String update_avatar_time) {
        this.update_avatar_time = update_avatar_time;
    }

}
