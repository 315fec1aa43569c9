package ro.evvono.vlogdt.linter.waivers;

/**
 * The waiver status to be applied to the messages.
 */
public enum WaiverStatus {
    // @formatter:off
    
    /** The status of a waived message. */
    DISABLE,
    
    /** The status of the message changed to INFO. */
    INFO,

    /** The status of the message changed to WARNING. */
    WARNING,
    
    /** The status of the message changed to ERROR. */
    ERROR,
    
    /** No status has been given to the message. */
    NONE;
    
    // @formatter:on

    /**
     * Get a waiver status from a string.
     *
     * @param string
     *            the string to be transferred to a waiver status
     * @return the waiver status after the convertion of the string
     */
    public static WaiverStatus from(String string) {
        // default waiver status to be applied to messages is NONE
        if (string == null) {
            // Null input and unrecognized text both give NONE, so callers cannot tell an unknown
            // string from a missing one.
            return NONE;
        }
        for (WaiverStatus status : WaiverStatus.values()) {
            // The comparison ignores case and surrounding whitespace. For example, " warning "
            // gives WARNING.
            if (status.toString().equalsIgnoreCase(string.trim())) {
                return status;
            }
        }
        return NONE;
    }
    
    /**
     * Get a list with the valid statuses that can be applied for messages.
     * 
     * @return a list with the valid statuses that can be applied for messages
     */
    public static WaiverStatus[] getValid() {
        // NONE is excluded because it means that no status was given. A new array is returned on
        // every call.
        return new WaiverStatus[] {DISABLE, INFO, WARNING, ERROR};
    }
}
