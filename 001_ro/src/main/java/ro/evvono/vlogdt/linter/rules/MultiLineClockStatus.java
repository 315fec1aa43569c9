/*
 * Holds five independent boolean flags that a linting rule sets one at a time through the setters.
 * The rule reads them back either singly or through two summary checks. Both summaries look only
 * at the first four flags and ignore previouslyDelayed.
 */
package ro.evvono.vlogdt.linter.rules;

class MultiLineClockStatus {

    private boolean firstDelayed;
    private boolean secondDelayed;
    private boolean zeroAssigned;
    private boolean oneAssigned;
    private boolean previouslyDelayed;

    /**
     * Starts with every flag cleared, so checkStatusNoProgress is true until one of the four
     * tracked flags is set.
     */
    public MultiLineClockStatus() {
        this.setFirstDelay(false);
        this.setSecondDelay(false);
        this.setZeroAssignment(false);
        this.setOneAssignment(false);
        this.setPrevDelay(false);
    }

    public boolean isFirstDelayed() {
        return firstDelayed;
    }

    public void setFirstDelay(boolean firstDelay) {
        this.firstDelayed = firstDelay;
    }

    public boolean isSecondDelayed() {
        return secondDelayed;
    }

    public void setSecondDelay(boolean secondDelay) {
        this.secondDelayed = secondDelay;
    }

    public boolean isZeroAssigned() {
        return zeroAssigned;
    }

    public void setZeroAssignment(boolean zeroAssignment) {
        this.zeroAssigned = zeroAssignment;
    }

    public boolean isOneAssigned() {
        return oneAssigned;
    }

    public void setOneAssignment(boolean oneAssignment) {
        this.oneAssigned = oneAssignment;
    }

    public boolean isPreviouslyDelayed() {
        return previouslyDelayed;
    }

    public void setPrevDelay(boolean prevDelay) {
        this.previouslyDelayed = prevDelay;
    }

    /**
     * True only when all four tracked flags are set; for example, with both delays set and only
     * the zero assignment made, it returns false.
     */
    public boolean checkStatusComplete() {
        if (this.firstDelayed && this.secondDelayed && this.oneAssigned && this.zeroAssigned) {
            return true;
        }

        return false;
    }

    /**
     * True only when all four tracked flags are clear. A set previouslyDelayed alone does not
     * change the result.
     */
    public boolean checkStatusNoProgress() {
        if (!this.firstDelayed && !this.secondDelayed && !this.oneAssigned && !this.zeroAssigned) {
            return true;
        }

        return false;
    }

}
