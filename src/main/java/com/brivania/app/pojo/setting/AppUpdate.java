package com.brivania.app.pojo.setting;

/**
 * The latest version as app_update returns it: "code" is "200" on success.
 */
public class AppUpdate {

    /**
     * code is text, so compare it with "200" as a string.
     */
    private String code;
    private String url;
    private String version;
    /**
     * version_must is text and is not checked here.
     */
    private String version_must;

    public String getCode() {
        return code;
    }

    public String getUrl() {
        return url;
    }

    public String getVersion() {
        return version;
    }

    public String getVersion_must() {
        return version_must;
    }
}
