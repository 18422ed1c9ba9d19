package com.calmetix.market.entitiy;

/**
 * The logged-in user. phone and password are the login credentials kept on the device; they are
 * transient so that no JSON of a message or order carries them.
 */
public class Account extends User {
    public transient String phone;
    public transient String password;

    public Account() {
    }

    /**
     * id, nickname and headpic are inherited from User.
     */
    public Account(String id, String phone, String nickname, String password, String headpic) {
        this.id = id;
        this.phone = phone;
        this.nickname = nickname;
        this.password = password;
        this.headpic = headpic;
    }
}
