package com.brivania.app.pojo.login;

import com.brivania.app.pojo.ResponseResult;

/**
 * Response of a login or registration: the session token and the user who signed in.
 */
public class LoginResponse extends ResponseResult {

    private String token;
    private User user;

    public String getToken() {
        return token;
    }

    public User getUser() {
        return user;
    }

    public static class User {
        private String id;

        public String getId() {
            return id;
        }
    }
}
