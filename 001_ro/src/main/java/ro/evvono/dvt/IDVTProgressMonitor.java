/*
 * Lets a progress monitor store and report an integer exit code.
 */
package ro.evvono.dvt;

public interface IDVTProgressMonitor {

    public void setExitCode(int exitCode);
    public int getExitCode();
}
