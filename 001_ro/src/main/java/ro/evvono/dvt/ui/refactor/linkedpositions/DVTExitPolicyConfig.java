package ro.evvono.dvt.ui.refactor.linkedpositions;

/**
 * Holds only the offset; the side flag and termination key passed to the constructor are not kept.
 */
public class DVTExitPolicyConfig {
    private int offset;

    public DVTExitPolicyConfig(boolean isOnLeft, int offset, String normalTerminationKey) {
        this.offset = offset;
    }

    /**
     * Exit policy that leaves linked mode on the given character; as with the other constructor,
     * only the offset is kept.
     */
    public DVTExitPolicyConfig(boolean isOnLeft, char exitCharacter, int offset, String partitioning) {
        this.offset = offset;
    }

    public int getOffset() {
        return offset;
    }

}
