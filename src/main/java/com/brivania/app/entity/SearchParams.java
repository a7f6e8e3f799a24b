/*
 * Carries five optional search filters, each a String that stays null until set, so a receiver can
 * tell an unset filter from a chosen one. Because the class is Serializable, the whole object
 * travels in an Intent extra.
 */
package com.brivania.app.entity;

import java.io.Serializable;

/**
 * The filters of a user search, passed as the "searchkey" extra.
 */
public class SearchParams implements Serializable {

    /**
     * Values are stored exactly as given, with no checks and no defaults.
     */
    private String gender;
    private String time;
    private String age;
    private String star;
    private String city;

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getStar() {
        return star;
    }

    public void setStar(String star) {
        this.star = star;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
