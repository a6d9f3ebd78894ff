package com.ralnoro.scheduler.api.servers.sasjfs.utilities;

/**
 * This enum contains return codes for commands sent to the back end
 *
 */
public enum CLIReturnCodes {
    /**
     * Success return code
     */
    SUCCESS(0),
    /**
     * Trigger ID gen failed return code
     */
    TRIGGER_ID_GEN_FAIL(1),
    /**
     * Update password failed return code
     */
    UPDATE_PASSWD_FAILED(2),
    /**
     * Task interrupted return code
     */
    INTERRUPTED(4),
    /**
     * Try again return code
     */
    TRY_AGAIN(11),
    /**
     * Permission denied return code
     */
    PERM_DENIED(13);

    /**
     * Codes are not contiguous (3 and 5 to 10 are unused), so map a raw code back by comparing
     * getValue(), never by ordinal().
     */
    private final int _returnCode;

    /**
     * Private Constructor of Enumeration
     * @param returnCode return code
     */
    private CLIReturnCodes(int returnCode) {
        this._returnCode = returnCode;
    }

    /**
     * Get enumeration value
     * @return value corresponding to the enumeration
     */
    public int getValue() {
        return this._returnCode;
    }
}
