package com.synovia.mycartracks.model;

/**
 * The "code" of a job server reply. 0 and 1 are the codes every reply shares (success,
 * unexpected error); 6 and 7 tell that the job was deleted on the server or is no longer assigned
 * to this user (the seventh and eighth of the server's response codes).
 */
public enum JobResponseCode {
    OK(0),
    UNEXPECTED_ERROR(1),
    JOB_WAS_DELETED(6),
    JOB_NOT_ASSIGNED(7);

    public final int code;

    JobResponseCode(int code) {
        this.code = code;
    }
}
