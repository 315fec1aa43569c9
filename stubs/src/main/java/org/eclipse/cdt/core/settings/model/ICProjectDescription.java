package org.eclipse.cdt.core.settings.model;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/**
 * Stand-in for Eclipse CDT's ICProjectDescription (org.eclipse.cdt.core, not on Maven Central): the
 * CDT settings of a project, its configurations.
 */
public interface ICProjectDescription {

	IProject getProject();

	ICConfigurationDescription[] getConfigurations();

	ICConfigurationDescription getActiveConfiguration();

	void setActiveConfiguration(ICConfigurationDescription configuration) throws CoreException;

	void setDefaultSettingConfiguration(ICConfigurationDescription configuration) throws CoreException;

	/**
	 * Adds a configuration copied from the base one (settings and language settings providers).
	 */
	ICConfigurationDescription createConfiguration(String id, String name, ICConfigurationDescription base)
			throws CoreException;

	boolean isReadOnly();

	/**
	 * @param readOnly
	 *            a read-only description refuses changes
	 * @param keepModify
	 *            kept for the signature
	 */
	void setReadOnly(boolean readOnly, boolean keepModify);
}
