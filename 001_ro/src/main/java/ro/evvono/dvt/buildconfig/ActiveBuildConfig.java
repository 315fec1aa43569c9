/*
 * Models the build file kept under .dvt, whose path comes from its name; the copy constructor
 * takes another config's project, tool compatibility and recursives string and gives them a new
 * name.
 */
package ro.evvono.dvt.buildconfig;

import java.io.Serializable;

import org.eclipse.core.resources.IProject;

/**
 * Represents the build config file kept in the <code>.dvt</code> folder.
 */
public class ActiveBuildConfig extends BuildConfigFile implements Serializable {

	private static final long	serialVersionUID	= 1L;

	private String				fName;

	public ActiveBuildConfig( final IProject project, final IBuildConfigParserConstants.ToolCompat compat, final String name, final String recursivesString ) {
		super( project, compat, null, recursivesString );
		setName( name );
	}

	public ActiveBuildConfig( final ActiveBuildConfig active, String name ) {
		this( active.getProject(), active.getToolCompat(), name, active.getRecursivesString() );
	}

	protected void setName( String fileName ) {
		this.fName = fileName;
		// A name such as "default" gives ".dvt/default.build"; each rename also sets the cache to
		// null.
		this.fPath = ".dvt/" + this.fName + ".build";
		setCache( null );
	}

	public String getName() {
		return this.fName;
	}
}
