package ro.evvono.dvt.ui.refactor.linkedpositions;

/**
 * Holds only the offset; the side flag and termination key passed to the constructor are not kept.
 */
public class DVTExitPolicyConfig {
    private int offset;

    public DVTExitPolicyConfig(boolean isOnLeft, int offset, String normalTerminationKey) {
        this.offset = offset;
    }

    public int getOffset() {
        return offset;
    }

}
