/*
 * Likes a user by nick through JobLikesUser with jobTypeLike 1.
 */
package com.e510.chill.manager.jobs.backend;

public class JobLikeUser extends JobLikesUser{
    public JobLikeUser(String senderCode, String nick) {
        super(senderCode, nick, 1);
    }
}
