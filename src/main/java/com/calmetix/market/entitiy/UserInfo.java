/*
 * Profile record that Gson fills and callers read through public fields. headpic and shopLocation
 * start as "" and an empty Location, so they stay non-null when the answer leaves them out,
 * because Gson builds the object with its no-arg constructor.
 */
package com.calmetix.market.entitiy;

import com.google.gson.annotations.Expose;

/**
 * A user's profile (user_info.php).
 */
public class UserInfo {
    @Expose
    public String id;
    @Expose
    public String headpic = "";
    @Expose
    public String nickname;
    /**
     * 0 female, 1 male
     */
    @Expose
    public int gender;
    /**
     * yyyy-MM-dd
     */
    @Expose
    public String birthday;
    @Expose
    public String intro;
    /**
     * address text
     */
    @Expose
    public String coordinate;
    @Expose
    public String bankAccount;
    @Expose
    public String bankName;
    /**
     * real name
     */
    @Expose
    public String name;
    @Expose
    public Location shopLocation = new Location();
    /**
     * shop page picture
     */
    @Expose
    public String logo;
}
