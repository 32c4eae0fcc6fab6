package com.e510.chill.manager.jobs.backend;

/**
 * Calls JobLikes with a third argument of 0 for the comment id.
 */
public class JobUnlike extends JobLikes {

    public JobUnlike(String senderCode, int idMuroComentario) {
        super(senderCode, idMuroComentario, 0);
    }
}
