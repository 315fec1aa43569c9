package ro.evvono.dvt.ls.build;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.lsp4j.TextDocumentIdentifier;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigManagerCommon;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.ls.extendedDataTypes.DecorationKind;
import ro.evvono.dvt.ls.extendedDataTypes.FileDecorationsParams;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.nature.INatureContributor;
import ro.evvono.dvt.nature.NatureContributors;
import ro.evvono.dvt.precompiled.PrecompiledDBUtils;
import ro.evvono.dvt.resources.properties.PropertiesManager;
import ro.evvono.dvt.resources.properties.PropertyTypes;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.ICompiledFilesContributor;
import ro.evvono.vlogdt.model.reflection.IRfFileInstanceVisitor;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.parser.VlogFileInstance;
import ro.evvono.vlogdt.parser.VlogPreprocessingInfo;

/**
 * Singleton that collects file decorations information.
 */
public enum FileDecorationsManager {
	INSTANCE;

	/**
	 * Tracks which files were last reported as encrypted, so updateEncryptedDecoration reports
	 * only changes.
	 */
	private Set<TextDocumentIdentifier> encryptedFiles = new HashSet<>();

	/**
	 * Collects the decoration data for each source file in the project.
	 * 
	 * If the project is in manual precompiled DB mode, finds the files used by
	 * the precompiled DB and mark them with a special decoration. Otherwise
	 * parses the project to find which files are compiled and add a decoration
	 * on them.
	 */
	public FileDecorationsParams getFileDecorations() {
		// Returns null when no project is open, distinct from the empty map returned when the
		// project has no languages.
		IProject iProject = LSManager.INSTANCE.getIProject();

		if (iProject == null) {
			return null;
		}

		Map<String, DecorationKind> fileDecorations = new HashMap<>();

		HashMap<ParserPath, Boolean> fileFlags = BuildConfigManager.getParsedPathFlags(iProject);
		if (fileFlags != null) {
			// Files flagged true and carrying an imported-file session property get SKIPPED; later
			// steps can overwrite these entries.
			fileFlags.forEach((file, isScannedSkipedFile) -> {
				// check if file is marked as "skip during scanning step" and it
				// should be a precompiled file
				if (isScannedSkipedFile
						&& PropertiesManager.getProperty(iProject.getFile(file.path),
								PropertyTypes.IMPORTED_FILE_KEY) != null) {
					fileDecorations.put(file.path, DecorationKind.SKIPPED);
				}
			});
		}

		// if the project doesn't have any compiler, return an empty decoration
		// map
		Set<LanguageKind> languageKinds = iProject.getLanguageKinds();
		if (languageKinds == null || languageKinds.isEmpty()) {
			// Returns an empty map here, dropping any SKIPPED entries collected above.
			return new FileDecorationsParams(Collections.emptyMap());
		}

		// in global manual mode we don't need to search for precompiled DBs or for compiled files
		// because we already know them
		BuildConfigManagerCommon.PrecompileGlobalMode precompileMode = BuildConfigManager.getPrecompileGlobalMode(iProject);
		// Manual save mode: every file reported by the language contributors is PRECOMPILED.
		if (precompileMode == BuildConfigManagerCommon.PrecompileGlobalMode.MANUAL_SAVE) {
			List<File> filesUsedByPrecompiledDB = collectCompiledFiles(iProject);
			for (File uriFile : filesUsedByPrecompiledDB) {
				fileDecorations.put(uriFile.getAbsolutePath(), DecorationKind.PRECOMPILED);
			}

			return new FileDecorationsParams(convertDecorationMapFromFilePathToUri(fileDecorations));
		} else if (precompileMode == BuildConfigManagerCommon.PrecompileGlobalMode.AUTO_LOAD // on auto mode, no need to look for other compiled files
				|| PrecompiledDBUtils.isPrecompileEnabled(iProject)) { // for this project precompilation is enabled
			// Vlog runs before VHDL only if the set iterates that way; a path present in both ends
			// with whichever ran last.
			for (LanguageKind languageKind : languageKinds) {
				// If the project has a vlog compiler, find what files are compiled
				// and add decorators.
				if (LanguageKind.VLOG.equals(languageKind)) {
					addVlogDecorations(fileDecorations);
				}

				// If the project has a vhdl compiler, find what files are
				// compiled
				// and add decorators.
				if (LanguageKind.VHDL.equals(languageKind)) {
					addVhdlDecorations(fileDecorations);
				}
			}

			return new FileDecorationsParams(convertDecorationMapFromFilePathToUri(fileDecorations));
		}

		// Default branch: contributor-reported files are marked COMPILED instead of PRECOMPILED.
		List<File> filesUsedByPrecompiledDB = collectCompiledFiles(iProject);
		for (File uriFile : filesUsedByPrecompiledDB) {
			fileDecorations.put(uriFile.getAbsolutePath(), DecorationKind.COMPILED);
		}

		return new FileDecorationsParams(convertDecorationMapFromFilePathToUri(fileDecorations));
	}

	/**
	 * Keys are file paths on input and file URIs on output; a null map gives an empty result.
	 */
	Map<String, DecorationKind> convertDecorationMapFromFilePathToUri(Map<String, DecorationKind> map) {
		Map<String, DecorationKind> result = new HashMap<>();
		if (map == null) {
			return result;
		}
		for (Map.Entry<String, DecorationKind> entry : map.entrySet()) {
			result.put(LSUtils.INSTANCE.convertFilePathToFileURI(entry.getKey()), entry.getValue());
		}
		return result;
	}

	/**
	 * Collects the compiled files reported by the contributor of each language
	 * of the project.
	 * 
	 * @param iProject
	 */
	private List<File> collectCompiledFiles(IProject iProject) {
		// Each language's contributor may be missing or report null; those are skipped, so the
		// result can be empty but never null.
		Set<LanguageKind> languageKinds = iProject.getLanguageKinds();
		if (languageKinds == null || languageKinds.isEmpty()) {
			return Collections.emptyList();
		}

		List<File> compiledFiles = new ArrayList<>();
		for (LanguageKind languageKind : languageKinds) {
			INatureContributor contributor = NatureContributors.findContributor(languageKind);
			if (contributor == null) {
				continue;
			}

			ICompiledFilesContributor compiledFilesContributor = contributor
					.createCompiledFilesContributor();
			if (compiledFilesContributor == null) {
				continue;
			}

			List<File> filesUsedByPrecompiledDB = compiledFilesContributor
					.getCompiledFiles(iProject);
			if (filesUsedByPrecompiledDB != null) {
				compiledFiles.addAll(filesUsedByPrecompiledDB);
			}
		}

		return compiledFiles;
	}

	/**
	 * Collect all the VLOG files in the project that are considered to be
	 * compiled and will apply additional decorators on these files.
	 * 
	 * @param fileDecorations
	 *            Data structure holding the collected data.
	 */
	private void addVlogDecorations(Map<String, DecorationKind> fileDecorations) {
		try {
			// Get the VlogProject associated with the current IProject
			IRfSingleLangProject irProject = LSManager.INSTANCE.getIRfProject(LanguageKind.VLOG);
			// Silently returns when the Vlog project is absent or of another type.
			if (!(irProject instanceof RfProject)) {
				return;
			}

			RfProject vlogProject = (RfProject) irProject;

			// Get The preprocessing table of the project..
			VlogPreprocessingInfo preprocessingTable = vlogProject.getPreprocessingTable();

			if (preprocessingTable == null) {
				return;
			}

			// Traverse the preprocessing table in order to extract what files
			// are compiled.
			VlogFileInstance topFileInstance = preprocessingTable.getTopFileInstance();

			if (topFileInstance == null) {
				return;
			}

			// Visit all file instances from the table.
			topFileInstance.visitInstances(new IRfFileInstanceVisitor() {
				@Override
				public boolean visit(VlogFileInstance fi) throws Exception {
					String filePath = fi.getParserPath().path;

					// Add decoration only if the file is not marked as
					// precompiled db
					DecorationKind decorationKind = fileDecorations.get(filePath);
					// A PRECOMPILED entry is never downgraded; any other entry, including SKIPPED,
					// is replaced.
					if (decorationKind == null
							|| decorationKind != DecorationKind.PRECOMPILED) {
						decorationKind = fi.isPrecompiledDbFile() ? DecorationKind.PRECOMPILED
								: DecorationKind.COMPILED;
						fileDecorations.put(filePath, decorationKind);
					}

					// Returning true continues the traversal over all instances.
					return true;
				}
			});

		} catch (Exception e) {
			// Any failure during traversal is logged and the decorations gathered so far are kept.
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Collect all the VHDL files in the project that are considered to be
	 * active (were analyzed in the VHDL parsing process) and will apply
	 * additional decorators on these.
	 * 
	 * @param fileDecorations
	 *            Data structure holding the collected data.
	 */
	private void addVhdlDecorations(Map<String, DecorationKind> fileDecorations) {
		IRfSingleLangProject irProject = LSManager.INSTANCE.getIRfProject(LanguageKind.VHDL);

		if (!(irProject instanceof ro.evvono.vhdldt.model.reflection.RfProject)) {
			return;
		}

		ro.evvono.vhdldt.model.reflection.RfProject vhdlProject = 
				(ro.evvono.vhdldt.model.reflection.RfProject) irProject;

		// Get the compiled files of the project.
		Set<ParserPath> compiledFilesSet = vhdlProject.getCompiledFilesSet();

		if (compiledFilesSet == null || compiledFilesSet.isEmpty()) {
			return;
		}

		// Mark all compiled files.
		for (ParserPath pp : compiledFilesSet) {
			// Overwrites any earlier entry for the path, including PRECOMPILED from the Vlog pass.
			fileDecorations.put(pp.path, DecorationKind.COMPILED);
		}
	}

	/**
	 * Compares the encrypted-file session property of the file with the
	 * encryptedFiles set and updates the set accordingly.
	 * 
	 * @param path
	 *            File path of the checked file
	 * @return boolean flag to update the decoration on that file
	 */
	public boolean updateEncryptedDecoration(ParserPath path) {
		// Requires an open project; getIProject returning null would throw here.
		boolean isEncrypted = PropertiesManager.getProperty(
				LSManager.INSTANCE.getIProject().getFile(path.path),
				PropertyTypes.ENCRYPTED_FILE_KEY) != null;

		TextDocumentIdentifier encryptedFile = new TextDocumentIdentifier(
				LSUtils.INSTANCE.convertFilePathToFileURI(path.path));

		// Returns true only when the encrypted state changed since the last check, e.g. a newly
		// encrypted file, or one no longer encrypted.
		if (isEncrypted && !encryptedFiles.contains(encryptedFile)) {
			encryptedFiles.add(encryptedFile);
			return true;
		} else if (!isEncrypted && encryptedFiles.contains(encryptedFile)) {
			encryptedFiles.remove(encryptedFile);
			return true;
		}
		return false;
	}

	public void clearEncryptedFiles() {
		encryptedFiles.clear();
	}

	public Set<TextDocumentIdentifier> getEncryptedFiles() {
		// Returns the live set, so callers see and can alter later updates.
		return encryptedFiles;
	}

}
