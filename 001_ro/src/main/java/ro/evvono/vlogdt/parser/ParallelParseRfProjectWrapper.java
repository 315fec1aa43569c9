package ro.evvono.vlogdt.parser;

import ro.evvono.dvt.buildconfig.Invocation;
import ro.evvono.dvt.precompiled.PrecompiledDbStats;
import ro.evvono.vlogdt.model.reflection.RfProject;

/**
 * Wrapper for the project, invocation and precompiled database statistics
 * used during parallel parsing. Pairs a project with its invocation, and with database stats only
 * when the three-argument constructor or setDbStats supplies them.
 */
public class ParallelParseRfProjectWrapper {
    
    /**
     * @see #getProject()
     * @see #setProject(RfProject)
     */
    private RfProject project;

    /**
     * @see #getDbStats()
     * @see #setDbStats(PrecompiledDbStats)
     */
    private PrecompiledDbStats dbStats;

    /**
     * @see #getInvocation()
     * @see #setInvocation(Invocation)
     */
    private Invocation invocation;
    
    
    /**
     * Leaves dbStats null, so hasDbStats returns false.
     */
    public ParallelParseRfProjectWrapper(Invocation invocation, RfProject project) {
        this.invocation = invocation;
        this.project = project;
    }

    public ParallelParseRfProjectWrapper(Invocation invocation, RfProject project, PrecompiledDbStats dbStats) {
        this.invocation = invocation;
        this.project = project;
        this.dbStats = dbStats;
    }

    /**
     * @return returns the project
     */
    public RfProject getProject() {
        return project;
    }
    
    /**
     * @param project the project
     */
    public void setProject(RfProject project) {
        this.project = project;
    }
    
    /**
     * @return the dbstats
     */
    public PrecompiledDbStats getDbStats() {
        return dbStats;
    }
    
    /**
     * @param dbStats a dbStats
     */
    public void setDbStats(PrecompiledDbStats dbStats) {
        this.dbStats = dbStats;
    }

    /**
     * @return the current invocation
     */
    public Invocation getInvocation() {
        return invocation;
    }

    /**
     * @param invocation the invocation to set
     */
    public void setInvocation(Invocation invocation) {
        this.invocation = invocation;
    }
    
    /**
     * Check if the wrapped RfProject is null
     * @return true if the object is null, false otherwise
     */
    public boolean hasNoProject() {
        // Only the project is checked; the invocation may still be null.
        if(project == null) {
            return true;
        }
        return false;
    }
    
    /**
     * True when no project was supplied or it was later set to null.
     */
    public boolean isProjectMissing() {
        return hasNoProject();
    }
    
    /**
     * Check if the wrapped PrecompiledDbStats is null 
     * @return true if obj exists, false otherwise
     */
    public boolean hasDbStats() {
        if(dbStats != null) {
            return true;
        }
        return false;
    }
    
}
