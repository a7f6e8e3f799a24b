/*
 * Response object extending ResponseResult that carries a list of Long values, an int day count, a
 * page string and a message, each behind a plain getter and setter.
 */
package com.brivania.app.pojo.personal;

import com.brivania.app.pojo.ResponseResult;

import java.util.ArrayList;

public class SignInListResponse extends ResponseResult {

    private ArrayList<Long> usersign_time;
    private int continue_days;
    private String signPage;
    private String message;

    public ArrayList<Long> getUsersign_time() {
        return usersign_time;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through
     * getUsersign_time.
     */
    public void setUsersign_time(ArrayList<Long> usersign_time) {
        this.usersign_time = usersign_time;
    }

    public int getContinue_days() {
        return continue_days;
    }

    public void setContinue_days(int continue_days) {
        this.continue_days = continue_days;
    }

    public String getSignPage() {
        return signPage;
    }

    public void setSignPage(String signPage) {
        this.signPage = signPage;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
