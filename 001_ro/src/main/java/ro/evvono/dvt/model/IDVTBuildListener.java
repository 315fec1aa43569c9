/*
 * Receives project and file clean, remove, full-build and incremental-build events from
 * DVTModelManager's fire methods.
 */
package ro.evvono.dvt.model;

public interface IDVTBuildListener {

    /**
     * Drops the all flag and calls the one-argument clean unless overridden.
     */
    public default void clean(IDVTProject project, boolean all) {
        clean(project);
    }

    public void clean(IDVTProject project);
    
    public void fullBuild(DVTFileInfo info);

    public void postFullBuild(IDVTProject project, boolean ok);
    
    public void clean(IDVTFile file);

    public void remove(IDVTFile file);
    
    public void incrementalBuild(DVTFileInfo info);

    public void postIncrementalBuild(DVTFileInfo info);

}
