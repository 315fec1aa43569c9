package org.eclipse.cdt.internal.core.settings.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.cdt.core.language.settings.providers.ILanguageSettingsProvider;
import org.eclipse.cdt.core.language.settings.providers.ILanguageSettingsProvidersKeeper;
import org.eclipse.cdt.core.settings.model.CSourceEntry;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICSourceEntry;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Part of the stand-in for Eclipse CDT's project settings (org.eclipse.cdt.core, not on Maven
 * Central): a configuration, its source entries and language settings providers. A new one has
 * the whole project as its only source folder.
 */
public class CConfigurationDescription implements ICConfigurationDescription, ILanguageSettingsProvidersKeeper {

	private final String fId;
	private final String fName;
	private CProjectDescription fProjectDescription;
	private ICSourceEntry[] fSourceEntries = { new CSourceEntry("", new IPath[0], 0) };
	private List<ILanguageSettingsProvider> fProviders = new ArrayList<>();

	public CConfigurationDescription(String id, String name, CProjectDescription projectDescription) {
		fId = id;
		fName = name;
		fProjectDescription = projectDescription;
	}

	/**
	 * A copy with the settings of the base one, in another project description.
	 */
	public CConfigurationDescription(String id, String name, CProjectDescription projectDescription,
			ICConfigurationDescription base) {
		this(id, name, projectDescription);
		if (base != null) {
			fSourceEntries = base.getSourceEntries().clone();
			if (base instanceof ILanguageSettingsProvidersKeeper) {
				fProviders = new ArrayList<>(((ILanguageSettingsProvidersKeeper) base).getLanguageSettingProviders());
			}
		}
	}

	@Override
	public String getId() {
		return fId;
	}

	@Override
	public String getName() {
		return fName;
	}

	@Override
	public ICProjectDescription getProjectDescription() {
		return fProjectDescription;
	}

	@Override
	public ICSourceEntry[] getSourceEntries() {
		return fSourceEntries.clone();
	}

	@Override
	public void setSourceEntries(ICSourceEntry[] entries) throws CoreException {
		checkWritable();
		fSourceEntries = entries == null ? new ICSourceEntry[0] : entries.clone();
	}

	@Override
	public List<ILanguageSettingsProvider> getLanguageSettingProviders() {
		return Collections.unmodifiableList(fProviders);
	}

	@Override
	public void setLanguageSettingProviders(List<? extends ILanguageSettingsProvider> providers) {
		if (fProjectDescription != null && fProjectDescription.isReadOnly()) {
			throw new IllegalStateException("The configuration " + fName + " is read-only");
		}
		fProviders = new ArrayList<>(providers);
	}

	private void checkWritable() throws CoreException {
		if (fProjectDescription != null && fProjectDescription.isReadOnly()) {
			throw new CoreException(new Status(IStatus.ERROR, "org.eclipse.cdt.core", "The configuration " + fName + " is read-only"));
		}
	}

	@Override
	public String toString() {
		return fName;
	}
}
