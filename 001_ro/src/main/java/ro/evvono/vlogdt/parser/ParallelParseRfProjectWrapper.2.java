package ro.evvono.vlogdt.parser;

import ro.evvono.dvt.buildconfig.Invocation;
import ro.evvono.dvt.precompiled.PrecompiledDbStats;
import ro.evvono.vlogdt.model.reflection.RfProject;

/**
 * Pairs a project with its invocation, and with database stats only when the three-argument
 * constructor or setDbStats supplies them.
 */
public class ParallelParseRfProjectWrapper {

	private RfProject project;
	private PrecompiledDbStats dbStats;
	private Invocation invocation;
	
	public ParallelParseRfProjectWrapper(Invocation invocation, RfProject project)
	{
		this.invocation = invocation;
		this.project = project;
	}
	
	public ParallelParseRfProjectWrapper(Invocation invocation, RfProject project, PrecompiledDbStats dbStats)
	{
		this.invocation = invocation;
		this.project = project;
		this.dbStats = dbStats;
	}
	
	public RfProject getProject() {
		return project;
	}
	public void setProject(RfProject project) {
		this.project = project;
	}
	public PrecompiledDbStats getDbStats() {
		return dbStats;
	}
	public void setDbStats(PrecompiledDbStats dbStats) {
		this.dbStats = dbStats;
	}
	
	public Invocation getInvocation() {
		return invocation;
	}
	
	public void setInvocation(Invocation invocation) {
		this.invocation = invocation;
	}
	
	/**
	 * True when no project was supplied or it was later set to null.
	 */
	public boolean isProjectMissing()
	{
		if (project == null)
		{
			return true;
		}
		
		return false;
	}
	
	public boolean hasDbStats()
	{
		if (dbStats != null)
		{
			return true;
		}
		
		return false;
	}
}
