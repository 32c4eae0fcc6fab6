package com.e510.libfirebase.domain;

/**
 * A chat user as stored under users/{userId} in Firebase. online is "1" while connected and
 * lastLogin holds epoch milliseconds as text.
 */
public class Usuario {

    private String userId;
    private String email;
    private String nick;
    private String online;
    private String lastLogin;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getOnline() {
        return online;
    }

    public void setOnline(String online) {
        this.online = online;
    }

    public String getLastLogin() {
        return lastLogin;
    }

    public void setLastLogin(String lastLogin) {
        this.lastLogin = lastLogin;
    }
}
