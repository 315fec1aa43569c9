package ro.evvono.dvt.buildconfig;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Auto-config of Quartus (Altera) projects.
 */
public class AlteraAutoconfigUtils {

	/**
	 * The Quartus project files (.qpf) and design settings files (.qsf) found in a compilation
	 * root.
	 */
	public static class QuartusProjectInfo {
		public final File[] projectFiles;
		public final Set<File> designFiles;

		public QuartusProjectInfo(File[] projectFiles, Set<File> designFiles) {
			this.projectFiles = projectFiles;
			this.designFiles = designFiles;
		}
	}

	/** PROJECT_REVISION = "name" in a .qpf file */
	private static final Pattern PROJECT_REVISION_PATTERN = Pattern
			.compile("^\\s*PROJECT_REVISION\\s*=\\s*\"?([^\"\\s]+)\"?", Pattern.MULTILINE);

	/**
	 * @return the revision named by the project file (the last PROJECT_REVISION line wins), or null
	 *         if it names none or cannot be read
	 */
	public static String getRevision(File projectFile) {
		if (projectFile == null)
			return null;
		try {
			String text = new String(Files.readAllBytes(projectFile.toPath()), StandardCharsets.UTF_8);
			String revision = null;
			Matcher matcher = PROJECT_REVISION_PATTERN.matcher(text);
			while (matcher.find())
				revision = matcher.group(1);
			return revision;
		} catch (IOException e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}
}
