package com.brivania.app.entity.room;

/**
 * An animation to play in the room: type 0 is a plist frame animation, 2 and 3 other effects,
 * -1 one whose files failed to load. name is the file name (e.g. "123.plist") under which it is
 * kept in the room directory, localpath that file's path.
 */
public class LuxuryPic {

    private int type;
    private String info;
    private String url;
    private String name;
    private int num;
    private String localpath;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getLocalpath() {
        return localpath;
    }

    public void setLocalpath(String localpath) {
        this.localpath = localpath;
    }

    /**
     * The name without ".plist": the frames inside the plist are named after it.
     */
    public String getPrefix() {
        return name.replace(".plist", "");
    }
}
