package ro.evvono.dvt.ls.build;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.resources.IProject;
import org.eclipse.lsp4j.TextDocumentIdentifier;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.ls.extendedDataTypes.DecorationKind;
import ro.evvono.dvt.ls.extendedDataTypes.FileAttributes;
import ro.evvono.dvt.ls.extendedDataTypes.FileDecorationsParams;
import ro.evvono.dvt.ls.extendedDataTypes.WorkspaceMetadataParams;
import ro.evvono.dvt.nature.DVTNatureContributorAdapter;
import ro.evvono.dvt.precompiled.PrecompiledDBUtilsCommon;
import ro.evvono.dvt.utils.ICompiledFilesContributor;

/**
 * Keeps the metadata of the workspace that the client listens to: the language of each compiled
 * file (by file URI), the extension mappings of the build, the build config files and the encrypted
 * files. After a full build the metadata is computed again and the difference sent to the client.
 */
public enum WorkspaceMetadataManager {
	INSTANCE;

	/**
	 * Languages whose compiled files make up the metadata.
	 */
	private static final LanguageKind[] COMPILED_LANGUAGES = { LanguageKind.VLOG, LanguageKind.VHDL, LanguageKind.E };

	/**
	 * Keyed by file URI, not file path; callers convert paths with LSUtils before lookup or
	 * removal.
	 */
	private final Map<String, FileAttributes> currentMetadata = new ConcurrentHashMap<>();

	/**
	 * Always replaced as a whole, never changed in place, so readers keep a consistent map without
	 * locking.
	 */
	private volatile Map<String, String> extensionsMappingCache = Collections.emptyMap();

	/**
	 * Only grows: each update adds files and none are taken out here.
	 */
	private final Set<String> buildConfigFiles = ConcurrentHashMap.newKeySet();

	/**
	 * @return file URI to the file's language
	 */
	public Map<String, FileAttributes> getCurrentMetadata() {
		return currentMetadata;
	}

	/**
	 * @return extension (with the dot) to language syntax id
	 */
	public Map<String, String> getExtensionsMappingCache() {
		return extensionsMappingCache;
	}

	public void updateFileExtensionsMapping(Map<String, String> mappings) {
		// Copied before wrapping so later changes to the caller's map do not reach the cache. A
		// null argument throws from the HashMap constructor.
		extensionsMappingCache = Collections.unmodifiableMap(new HashMap<>(mappings));
	}

	public Set<String> getBuildConfigFiles() {
		return buildConfigFiles;
	}

	public void updateBuildConfigFiles(Set<String> files) {
		// Files from earlier calls stay in the set.
		buildConfigFiles.addAll(files);
	}

	/**
	 * @return the paths of the files last reported encrypted
	 */
	public Set<String> getEncryptedFiles() {
		// A new set on each call, so callers may change it; two URIs that convert to the same path
		// collapse into one entry.
		Set<String> paths = new HashSet<>();
		for (TextDocumentIdentifier file : FileDecorationsManager.INSTANCE.getEncryptedFiles()) {
			paths.add(LSUtils.INSTANCE.convertFileURIToFilePath(file.getUri()));
		}
		return paths;
	}

	public void clearEncryptedFiles() {
		FileDecorationsManager.INSTANCE.clearEncryptedFiles();
	}

	public void deleteFile(String uri) {
		currentMetadata.remove(uri);
	}

	public boolean isPrecompiledFile(String filePath) {
		IProject project = LSManager.INSTANCE.getIProject();
		// With no open project, every file counts as not precompiled.
		return project != null && PrecompiledDBUtilsCommon.isPrecompiledFile(project, filePath);
	}

	/**
	 * @return the paths of the files of the given language
	 */
	public List<String> getCurrentFileForLanguage(LanguageKind kind) {
		// Kinds with no client language id in the map get an empty list rather than null.
		String languageId = WorkspaceMetadataUtils.LANGUAGE_TO_LANGUAGE_KIND_MAP.inverse().get(kind);
		List<String> files = new ArrayList<>();
		if (languageId == null) {
			return files;
		}
		currentMetadata.forEach((uri, attributes) -> {
			if (languageId.equals(attributes.getLanguageId())) {
				files.add(LSUtils.INSTANCE.convertFileURIToFilePath(uri));
			}
		});
		return files;
	}

	/**
	 * Computes the metadata again from the compiled files of the project and their decorations,
	 * and keeps it.
	 *
	 * @return the files added, deleted and changed since the previous metadata, with the extension
	 *         mappings
	 */
	public synchronized WorkspaceMetadataParams updateWorkspaceMetadata() {
		// Synchronized so that two rebuilds cannot interleave between reading the old metadata and
		// replacing it, which would report the same difference twice or lose one.
		Map<String, FileAttributes> newMetadata = new HashMap<>();
		IProject project = LSManager.INSTANCE.getIProject();
		FileDecorationsParams decorationsParams = FileDecorationsManager.INSTANCE.getFileDecorations();
		// Missing decorations are handled as an empty map, so every compiled file then gets a null
		// decoration kind.
		Map<String, DecorationKind> decorations = decorationsParams == null ? Collections.emptyMap()
				: decorationsParams.getDecorations();
		// Without a project, only decorated files survive, and every other file previously known
		// is reported deleted.
		if (project != null) {
			// A file compiled for more than one language keeps the entry of the last kind in
			// COMPILED_LANGUAGES, since later puts overwrite earlier ones.
			for (LanguageKind kind : COMPILED_LANGUAGES) {
				ICompiledFilesContributor contributor = new DVTNatureContributorAdapter(kind).createCompiledFilesContributor();
				// A language with no contributor adds no files.
				if (contributor == null) {
					continue;
				}
				String languageId = WorkspaceMetadataUtils.LANGUAGE_TO_LANGUAGE_KIND_MAP.inverse().get(kind);
				for (File file : contributor.getCompiledFiles(project)) {
					String path = file.getPath();
					String uri = LSUtils.INSTANCE.convertFilePathToFileURI(path);
					// The language syntax comes from the current extension mappings. It is null
					// when the extension is unmapped, while the language id comes from the
					// compiling language.
					newMetadata.put(uri, new FileAttributes(WorkspaceMetadataUtils.INSTANCE.computeFileLanguageSyntax(path), languageId,
							decorations.get(uri)));
				}
			}
		}
		// Decorated files that no language compiles are still listed. Their language is guessed
		// from the extension and is "" when no client language matches.
		decorations.forEach((uri, decorationKind) -> {
			if (!newMetadata.containsKey(uri)) {
				String path = LSUtils.INSTANCE.convertFileURIToFilePath(uri);
				newMetadata.put(uri, new FileAttributes(WorkspaceMetadataUtils.INSTANCE.computeFileLanguageSyntax(path),
						WorkspaceMetadataUtils.INSTANCE.computeAssociatedFileLanguage(path), decorationKind));
			}
		});

		Map<String, FileAttributes> addedFiles = new HashMap<>();
		Map<String, FileAttributes> changedFiles = new HashMap<>();
		List<String> deletedFiles = new ArrayList<>();
		// FileAttributes.equals compares syntax, language id and decoration, so a decoration
		// change alone marks a file changed.
		newMetadata.forEach((uri, attributes) -> {
			FileAttributes old = currentMetadata.get(uri);
			if (old == null) {
				addedFiles.put(uri, attributes);
			} else if (!old.equals(attributes)) {
				changedFiles.put(uri, attributes);
			}
		});
		// Must run before currentMetadata is replaced, because deletion is found by comparing
		// against the old keys.
		for (String uri : currentMetadata.keySet()) {
			if (!newMetadata.containsKey(uri)) {
				deletedFiles.add(uri);
			}
		}

		// Cleared and refilled rather than reassigned, because the field is final and callers of
		// getCurrentMetadata hold this same map.
		currentMetadata.clear();
		currentMetadata.putAll(newMetadata);
		// The full extension mappings are sent with every difference, even when no file changed.
		return new WorkspaceMetadataParams(addedFiles, deletedFiles, changedFiles, extensionsMappingCache);
	}
}
