/*
 * Holds every room value as a string, totalpoint, viplevel and richlevel included, so callers
 * parse numbers and compare flags as text. Only totalpoint and isfav have setters, which lets the
 * client update those two in place. Unlike the responses, it extends nothing, so it has no
 * api_code of its own.
 */
package com.brivania.app.pojo.room;

/**
 * A room as get_room_info returns it, with no result code. An empty endtime means the room is
 * live; blocklevel is "1" for a kicked user and "2" for a muted one.
 */
public class RoomInfo {

    private String userid;
    private String nickname;
    private String update_avatar_time;
    /**
     * A null endtime, left by a missing key, is not the same as an empty one, and calling
     * isEmpty() on it throws.
     */
    private String endtime;
    /**
     * Values other than "1" and "2" match neither case in the rule above.
     */
    private String blocklevel;
    private String totalpoint;
    private String viplevel;
    private String isfav;
    private String room_top;
    private String room_top_upload_cover;
    private String room_bottom;
    private String room_bottom_upload_cover;
    private String showid;
    private String showtitle;
    private String richlevel;
    private String upload_cover;
    private String download_video_add;

    public String getUserid() {
        return userid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getUpdate_avatar_time() {
        return update_avatar_time;
    }

    public String getEndtime() {
        return endtime;
    }

    public String getBlocklevel() {
        return blocklevel;
    }

    public String getTotalpoint() {
        return totalpoint;
    }

    /**
     * Replaces the stored text as a whole. A caller adding points must parse the value, add to it
     * and write the string back.
     */
    public void setTotalpoint(String totalpoint) {
        this.totalpoint = totalpoint;
    }

    public String getViplevel() {
        return viplevel;
    }

    public String getIsfav() {
        return isfav;
    }

    public void setIsfav(String isfav) {
        this.isfav = isfav;
    }

    public String getRoom_top() {
        return room_top;
    }

    public String getRoom_top_upload_cover() {
        return room_top_upload_cover;
    }

    public String getRoom_bottom() {
        return room_bottom;
    }

    public String getRoom_bottom_upload_cover() {
        return room_bottom_upload_cover;
    }

    public String getShowid() {
        return showid;
    }

    public String getShowtitle() {
        return showtitle;
    }

    public String getRichlevel() {
        return richlevel;
    }

    public String getUpload_cover() {
        return upload_cover;
    }

    public String getDownload_video_add() {
        return download_video_add;
    }
}
