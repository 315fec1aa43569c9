package org.eclipse.cdt.internal.core.settings.model;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Part of the stand-in for Eclipse CDT's project settings (org.eclipse.cdt.core, not on Maven
 * Central): the configurations of a project, the active one and the one whose settings are shown.
 */
public class CProjectDescription implements ICProjectDescription {

	private final IProject fProject;
	private final List<CConfigurationDescription> fConfigurations = new ArrayList<>();
	private CConfigurationDescription fActive;
	private CConfigurationDescription fDefaultSetting;
	private boolean fReadOnly;

	public CProjectDescription(IProject project) {
		fProject = project;
	}

	/**
	 * A writable copy of another description.
	 */
	public CProjectDescription(CProjectDescription other) {
		fProject = other.fProject;
		for (CConfigurationDescription configuration : other.fConfigurations) {
			CConfigurationDescription copy = new CConfigurationDescription(configuration.getId(), configuration.getName(), this,
					configuration);
			fConfigurations.add(copy);
			if (configuration == other.fActive) {
				fActive = copy;
			}
			if (configuration == other.fDefaultSetting) {
				fDefaultSetting = copy;
			}
		}
	}

	@Override
	public IProject getProject() {
		return fProject;
	}

	@Override
	public ICConfigurationDescription[] getConfigurations() {
		return fConfigurations.toArray(new ICConfigurationDescription[fConfigurations.size()]);
	}

	@Override
	public ICConfigurationDescription getActiveConfiguration() {
		return fActive;
	}

	@Override
	public void setActiveConfiguration(ICConfigurationDescription configuration) throws CoreException {
		fActive = own(configuration);
	}

	/**
	 * @return the configuration whose settings are shown
	 */
	public ICConfigurationDescription getDefaultSettingConfiguration() {
		return fDefaultSetting;
	}

	@Override
	public void setDefaultSettingConfiguration(ICConfigurationDescription configuration) throws CoreException {
		fDefaultSetting = own(configuration);
	}

	@Override
	public ICConfigurationDescription createConfiguration(String id, String name, ICConfigurationDescription base)
			throws CoreException {
		checkWritable();
		CConfigurationDescription configuration = new CConfigurationDescription(id, name, this, base);
		fConfigurations.add(configuration);
		if (fActive == null) {
			fActive = configuration;
		}
		return configuration;
	}

	@Override
	public boolean isReadOnly() {
		return fReadOnly;
	}

	@Override
	public void setReadOnly(boolean readOnly, boolean keepModify) {
		// keepModify is ignored in this stub; in CDT, when true, it keeps the modified state of
		// the description.
		fReadOnly = readOnly;
	}

	private CConfigurationDescription own(ICConfigurationDescription configuration) throws CoreException {
		checkWritable();
		if (!fConfigurations.contains(configuration)) {
			throw new CoreException(new Status(IStatus.ERROR, "org.eclipse.cdt.core",
					"The configuration " + configuration + " is not one of " + fProject.getName()));
		}
		return (CConfigurationDescription) configuration;
	}

	private void checkWritable() throws CoreException {
		if (fReadOnly) {
			throw new CoreException(new Status(IStatus.ERROR, "org.eclipse.cdt.core",
					"The description of " + fProject.getName() + " is read-only"));
		}
	}
}
