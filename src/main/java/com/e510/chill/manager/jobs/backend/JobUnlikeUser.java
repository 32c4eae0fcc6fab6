package com.e510.chill.manager.jobs.backend;

/**
 * Calls JobLikesUser with a third argument of 0 for the nick.
 */
public class JobUnlikeUser extends JobLikesUser {

    public JobUnlikeUser(String senderCode, String nick) {
        super(senderCode, nick, 0);
    }

}
