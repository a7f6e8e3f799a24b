/*
 * Describes one conversation row for the annotation-based database layer. Each @Column field is
 * tied to the named column, and isId marks id as the key. A row holds the partner's id, name and
 * avatar, the owning user's id, the time, type, text and file of the newest message, and the
 * unread counter. Because the class is Serializable, a row can travel in Intents or Bundles.
 */
package com.brivania.app.db.chat;

import com.brivania.app.pojo.login.UserDetailResponse;

import java.io.Serializable;

import library.mlibrary.util.db.annotation.Column;
import library.mlibrary.util.db.annotation.Table;

/** One row per chat partner (remote*) of the local user (self*), holding the latest message and the unread count. */
@Table(name = "table_conversation")
public class ConversationTable implements Serializable {

    /**
     * Only a getter exists here. The key is never set in this class, so it stays 0 on a new
     * instance.
     */
    @Column(isId = true, name = "_id")
    private long id;

    @Column(name = "_remoteid")
    private String remoteid;

    @Column(name = "_remotename")
    private String remotename;

    @Column(name = "_remoteavatar")
    private String remoteavatar;

    @Column(name = "_selfid")
    private String selfid;

    @Column(name = "_time")
    private long time;

    /**
     * An int code for the newest message's kind; text and file hold its content.
     */
    @Column(name = "_type")
    private int type;

    @Column(name = "_text")
    private String text;

    @Column(name = "_file")
    private String file;

    /**
     * The number of messages from this partner not yet read, kept on the row so a list can show it
     * without counting messages.
     */
    @Column(name = "_unreadcount")
    private int unreadcount;

    private UserDetailResponse userDetail;

    public long getId() {
        return id;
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

    public void setSelfid(String selfid) {
        this.selfid = selfid;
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

    public void setFile(String file) {
        this.file = file;
    }

    public int getUnreadcount() {
        return unreadcount;
    }

    public void setUnreadcount(int unreadcount) {
        this.unreadcount = unreadcount;
    }

    public UserDetailResponse getUserDetail() {
        return userDetail;
    }
}
