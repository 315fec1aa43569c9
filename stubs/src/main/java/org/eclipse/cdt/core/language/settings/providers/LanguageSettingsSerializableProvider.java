package org.eclipse.cdt.core.language.settings.providers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICLanguageSettingEntry;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Stand-in for Eclipse CDT's LanguageSettingsSerializableProvider (org.eclipse.cdt.core, not on
 * Maven Central): a provider whose entries, found at run time, are kept in a storage and written to
 * the project's ".settings/language.settings.xml".
 */
public class LanguageSettingsSerializableProvider extends LanguageSettingsBaseProvider {

	private static final String SETTINGS_FILE = ".settings/language.settings.xml";

	private LanguageSettingsStorage fStorage = new LanguageSettingsStorage();

	@Override
	public List<ICLanguageSettingEntry> getSettingEntries(ICConfigurationDescription cfgDescription, IResource rc,
			String languageId) {
		// Entries are keyed by language alone; the configuration and resource are ignored, unlike
		// CDT, which keeps them per resource.
		synchronized (this) {
			return fStorage.getSettingEntries(languageId);
		}
	}

	public synchronized void setSettingEntries(String languageId, List<ICLanguageSettingEntry> entries) {
		fStorage.setSettingEntries(languageId, entries);
	}

	public synchronized boolean isEmpty() {
		return fStorage.isEmpty();
	}

	public synchronized void clear() {
		fStorage.clear();
	}

	/**
	 * @return a copy of the entries by language
	 */
	public synchronized LanguageSettingsStorage copyStorage() {
		try {
			return fStorage.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	/**
	 * Writes the entries of the provider to the settings file of the configuration's project.
	 */
	public IStatus serializeLanguageSettings(ICConfigurationDescription cfgDescription) {
		IProject project = cfgDescription == null || cfgDescription.getProjectDescription() == null ? null
				: cfgDescription.getProjectDescription().getProject();
		IPath location = project == null ? null : project.getLocation();
		if (location == null) {
			return new Status(IStatus.WARNING, "org.eclipse.cdt.core", "No project location to store language settings in");
		}
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<project>\n");
		xml.append("  <configuration id=\"").append(escape(cfgDescription.getId())).append("\">\n");
		xml.append("    <provider id=\"").append(escape(getId())).append("\">\n");
		LanguageSettingsStorage storage = copyStorage();
		for (String languageId : storage.getLanguages()) {
			xml.append("      <language id=\"").append(escape(languageId)).append("\">\n");
			for (ICLanguageSettingEntry entry : storage.getSettingEntries(languageId)) {
				xml.append("        <entry kind=\"").append(entry.getKind()).append("\" name=\"").append(escape(entry.getName()))
						.append("\" value=\"").append(escape(entry.getValue())).append("\" flags=\"").append(entry.getFlags())
						.append("\"/>\n");
			}
			xml.append("      </language>\n");
		}
		xml.append("    </provider>\n  </configuration>\n</project>\n");
		// This overwrites the file with this provider only, unlike CDT, which writes all of the
		// configuration's providers.
		File file = new File(location.toFile(), SETTINGS_FILE);
		try {
			Files.createDirectories(file.getParentFile().toPath());
			Files.write(file.toPath(), xml.toString().getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			return new Status(IStatus.ERROR, "org.eclipse.cdt.core", "Cannot write " + file, e);
		}
		return Status.OK_STATUS;
	}

	/**
	 * Writes the entries from another thread.
	 */
	public void serializeLanguageSettingsInBackground(ICConfigurationDescription cfgDescription) {
		Thread writer = new Thread(() -> serializeLanguageSettings(cfgDescription), "Language settings writer");
		writer.setDaemon(true);
		writer.start();
	}

	private static String escape(String text) {
		if (text == null) {
			return "";
		}
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
