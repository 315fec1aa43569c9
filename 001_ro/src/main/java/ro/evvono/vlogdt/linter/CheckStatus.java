package ro.evvono.vlogdt.linter;

/**
 * Statuses of checks and hits, ordered from the most severe to the least severe.
 */
public enum CheckStatus {
    ERROR,
    WARNING,
    INFO,
    PASSED,
    DISABLED;

    /**
     * Cached once so that lookups by ordinal do not copy the array on every call, as values()
     * does.
     */
    private static CheckStatus[] allStatuses;

    static {
        allStatuses = values();
    }

    /**
     * Gets the most severe out of status and otherStatus by looking at the ordinal values
     * of enum. The needed ordering is: ERROR, WARNING, INFO, PASSED, DISABLED
     * 
     * @param status the first status
     * @param otherStatus the second status
     * @return the most severe from status and otherStatus
     */
    public static CheckStatus getSevereStatus(CheckStatus status, CheckStatus otherStatus) {
      // A lower ordinal is more severe, so reordering the constants changes this result. On equal
      // ordinals otherStatus is returned.
      return status.ordinal() < otherStatus.ordinal() ? status : otherStatus;
    }

    /**
     * The ordinal must lie in 0..4; any other value, including -1, throws
     * ArrayIndexOutOfBoundsException.
     */
    public static CheckStatus getCheckStatus(int ordinal) {
        return allStatuses[ordinal];
    }
}
