/*
 * Likes a chill by running JobLikes with jobTypeLike fixed at 1.
 */
package com.e510.chill.manager.jobs.backend;

public class JobLike extends JobLikes  {
    public JobLike(String senderCode, int idChill) {
        super(senderCode, idChill, 1);
    }


}
