/*
 * Maps one chat message to a row of table_message: each annotated field becomes a column named
 * after it with a leading underscore, and the getters and setters only read and write those
 * fields. The row holds both parties' id, name and avatar, a time, a type code, text, file and
 * latlng strings, and three flags. MessageTableManager saves, updates and pages these rows.
 */
package com.brivania.app.db.chat;

import java.io.Serializable;

import library.mlibrary.util.db.annotation.Column;
import library.mlibrary.util.db.annotation.Table;

@Table(name = "table_message")
public class MessageTable implements Serializable {

    /**
     * Key column; the paged lookup in MessageTableManager compares getId with its lastid cursor to
     * know where a page starts.
     */
    @Column(isId = true, name = "_id")
    private long id;

    /**
     * Its own long column, separate from the key _id.
     */
    @Column(name = "_l_id")
    private long l_id;

    /**
     * The message lookups filter on _remoteid together with _selfid, so a row is only found by
     * them when both columns match the values passed in.
     */
    @Column(name = "_remoteid")
    private String remoteid;

    @Column(name = "_remotename")
    private String remotename;

    @Column(name = "_remoteavatar")
    private String remoteavatar;

    @Column(name = "_selfid")
    private String selfid;

    @Column(name = "_selfname")
    private String selfname;

    @Column(name = "_selfavatar")
    private String selfavatar;

    /**
     * Stored as a plain long; no unit or range is checked here.
     */
    @Column(name = "_time")
    private long time;

    /**
     * Stored as a raw int, so any value is accepted.
     */
    @Column(name = "_type")
    private int type;

    @Column(name = "_text")
    private String text;

    @Column(name = "_file")
    private String file;

    /**
     * isread and issend are never initialised, so a new object starts with both false.
     */
    @Column(name = "_isread")
    private boolean isread;

    @Column(name = "_issend")
    private boolean issend;

    @Column(name = "_latlng")
    private String latlng;

    @Column(name = "_interval")
    private long interval;

    /**
     * Unlike the other flags, success starts true, so a row saved without calling setSuccess is
     * stored as successful.
     */
    @Column(name = "_success")
    private boolean success = true;


    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getL_id() {
        return l_id;
    }

    public void setL_id(long l_id) {
        this.l_id = l_id;
    }

    public String getRemoteid() {
        return remoteid;
    }

    public void setRemoteid(String remoteid) {
        this.remoteid = remoteid;
    }

    public String getRemotename() {
        return remotename;
    }

    public void setRemotename(String remotename) {
        this.remotename = remotename;
    }

    public String getRemoteavatar() {
        return remoteavatar;
    }

    public void setRemoteavatar(String remoteavatar) {
        this.remoteavatar = remoteavatar;
    }

    public String getSelfid() {
        return selfid;
    }

    public void setSelfid(String selfid) {
        this.selfid = selfid;
    }

    public String getSelfname() {
        return selfname;
    }

    public void setSelfname(String selfname) {
        this.selfname = selfname;
    }

    public String getSelfavatar() {
        return selfavatar;
    }

    public void setSelfavatar(String selfavatar) {
        this.selfavatar = selfavatar;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getLatlng() {
        return latlng;
    }

    public void setLatlng(String latlng) {
        this.latlng = latlng;
    }

    public boolean isread() {
        return isread;
    }

    public void setIsread(boolean isread) {
        this.isread = isread;
    }

    public boolean issend() {
        return issend;
    }

    public void setIssend(boolean issend) {
        this.issend = issend;
    }

    public long getInterval() {
        return interval;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }

}
