package ro.evvono.dvt.nature;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.utils.ICompiledFilesContributor;

/**
 * Common interface for nature contributors of DVT languages.
 */
public interface INatureContributor {
	/**
	 * Long language kind name.
	 * */
	String getLongName();
	
	/**
	 * Short language kind name
	 * */
	String getKindName();
	
	/**
	 * Language kind of this contributor
	 * */
	LanguageKind getKind();
	
	/**
	 * Check if the given project has this nature.
	 * */
	boolean hasNature(IProject project);
	
	/**
	 * Configures the given project for this nature.
	 * */
	void configureProject(IProject project);

	/**
	 * Reverts the configuration of the given project for this nature.
	 * */
	void deconfigureProject(IProject project);
	
	/**
	 * @return the {@link ICompiledFilesContributor} for Compiled Files view.
	 */
	ICompiledFilesContributor createCompiledFilesContributor();
}
