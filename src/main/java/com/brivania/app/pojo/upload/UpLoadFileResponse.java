package com.brivania.app.pojo.upload;

import com.brivania.app.pojo.ResponseResult;

/**
 * Response of a file upload: the URL of the stored file.
 */
public class UpLoadFileResponse extends ResponseResult {

    /**
     * The stored file's URL, or null if the response gave none.
     */
    private String url;

    public String getUrl() {
        return url;
    }
}
