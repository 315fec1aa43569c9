/*
 * Groups a project's open editor files by the language named in each file's imported-file
 * property, then drives a full incremental build over those groups. The map that
 * collectFilesByLanguage returns is meant to be passed to applyElaboration. The map holds only
 * languages that have at least one file, so a missing key means that language has no files.
 */
package ro.evvono.dvt.elaboration;

import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.buildconfig.IncrementalElaborationKind;
import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.DVTMixedLangModelManager;
import ro.evvono.dvt.model.FileCompileInfo;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.resources.properties.PropertiesManager;
import ro.evvono.dvt.resources.properties.PropertyTypes;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.Utils;

public class FullElabUtils {
	public static void applyElaboration(EnumMap<LanguageKind, Set<FileCompileInfo>> filesByLanguage, IProject imfsProject) {
		try {
			Set<FileCompileInfo> vlogFiles = filesByLanguage.get(LanguageKind.VLOG);
			Set<FileCompileInfo> vhdlFiles = filesByLanguage.get(LanguageKind.VHDL);

			// When neither Verilog nor VHDL has files, a full project elaboration runs first, and
			// the full build below still runs with any other language groups in the map.
			if ((vlogFiles == null || vlogFiles.isEmpty()) && (vhdlFiles == null || vhdlFiles.isEmpty())) {
				// no Verilog or VHDL files: elaborate the project as it is
				RfMixedLangManager.getInstance().incrementalElaborate(imfsProject, IncrementalElaborationKind.FULL);
			}

			// force a full elaboration of the project files
			DVTMixedLangModelManager.getInstance().incrementalBuild(imfsProject, filesByLanguage, IncrementalElaborationKind.FULL);
		} catch (Exception e) {
			// A cancelled build ends quietly, and any other exception is logged and not rethrown,
			// so callers never see a failure.
			if (e instanceof BuildCancelException)
				return;

			DVTLogger.INSTANCE.logError(e);
		}
	}

	public static EnumMap<LanguageKind, Set<FileCompileInfo>> collectFilesByLanguage(IProject imfsProject) {
		List<IFile> allOpenFiles = Utils.getOpenFiles();
		// A null open-file list gives null rather than an empty map, so callers must check for
		// both.
		if (allOpenFiles == null)
			return null;

		EnumMap<LanguageKind, Set<FileCompileInfo>> filesByLanguage = new EnumMap<>(LanguageKind.class);
		allOpenFiles.stream().filter(file -> imfsProject.equals(file.getProject())).forEach(file -> {
			String fileImportLanguage = PropertiesManager.getProperty(file, PropertyTypes.IMPORTED_FILE_KEY);
			// Files without an imported-language property, or with a value that
			// LanguageSyntax.from does not map, are skipped.
			if (fileImportLanguage == null)
				return;

			IBuildConfigParserConstants.LanguageSyntax syntax = IBuildConfigParserConstants.LanguageSyntax.from(fileImportLanguage);
			if (syntax == null)
				return;

			// find file list by syntax
			Set<FileCompileInfo> fileList = filesByLanguage.get(syntax.languageKind);
			// Sets are created lazily for each language kind, so two syntaxes with the same kind
			// share one set. Because it is a HashSet, duplicates collapse according to
			// FileCompileInfo equality.
			if (fileList == null) {
				fileList = new HashSet<>();
				filesByLanguage.put(syntax.languageKind, fileList);
			}

			// add file in list
			fileList.add(new FileCompileInfo(file));
		});

		return filesByLanguage;
	}

}
