package MiroRa;

/**
 * Holds the result of one external command run: captured standard output, standard error and the
 * exit status.
 */
public class MiroRaExecRetWrap {
    
    private StringBuffer stdOut;
    private StringBuffer stdErr;
    private int exitStatus;
    
    /**
     * @return the stdOut
     */
    public StringBuffer getStdOut() {
        return stdOut;
    }
    
    @Override
    public String toString () {
        return "MiroRaExecRetWrap [exitStatus=" + exitStatus + ", stdErr="
                + stdErr + ", stdOut=" + stdOut + "]";
    }
    /**
     * @param stdOut the stdOut to set
     */
    public void setStdOut (StringBuffer stdOut) {
        this.stdOut = stdOut;
    }
    
    /**
     * @return the stdErr
     */
    public StringBuffer getStdErr () {
        return stdErr;
    }
    
    /**
     * @param stdErr the stdErr to set
     */
    public void setStdErr (StringBuffer stdErr) {
        this.stdErr = stdErr;
    }
    
    /**
     * @return the exitStatus
     */
    public int getExitStatus () {
        return exitStatus;
    }
    
    /**
     * @param exitStatus the exitStatus to set
     */
    public void setExitStatus (int exitStatus) {
        this.exitStatus = exitStatus;
    }
    
    /**
     * Resets to an empty state. Exit status 0x100 (256) lies outside the 0-255 range a process
     * normally reports, so a cleared wrapper cannot be mistaken for a real run.
     */
    public void clear () {
        setExitStatus ( 0x100 );
        setStdErr (null);
        setStdOut (null);
    }
    
}
