package com.ralnoro.scheduler.api.servers.sasjfs.trigger;

/**
 ** An enumeration of return codes for the {@link OSTrigger}<br>
 ** Using a type-safe enum here in combination with the
 ** {@link #getValue}
 ** method provides a compiler-guarantee that a particular code is within the
 ** set of values defined by the enum
 **/
public enum OSTriggerReturnCodes
{
    /**
     * Indicates success at all levels
     */
    SUCCESS(0),

    /**
     * Failure in attempt to generate trigger ID.
     */
    TRIGGER_ID_GEN_FAIL(1),

    /**
     * Indicates failure to update the password
     */
    UPDATE_PASSWD_FAILED(2),

    /**
     * Operation Interrupted.
     */
    INTERRUPTED(4),

    /**
     * Operation failed and may be retried.
     */
    TRY_AGAIN(11),

    /**
     * Operation failed due to lacking privileges.
     */
    PERM_DENIED(13);

    private final int _returnCode;

    /**
     * getValue returns the assigned number, not ordinal(). PERM_DENIED is 13 though its ordinal is
     * 5, and 3 and 5 to 10 are unassigned.
     */
    OSTriggerReturnCodes(int returnCode) { _returnCode = returnCode;}

    public int getValue() { return _returnCode;}
}
