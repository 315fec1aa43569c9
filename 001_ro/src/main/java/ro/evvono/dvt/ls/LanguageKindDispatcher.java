package ro.evvono.dvt.ls;

import java.util.Map;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.jface.preference.IPreferenceStore;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.ls.build.WorkspaceMetadataManager;
import ro.evvono.dvt.ls.extendedDataTypes.FileAttributes;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.edt.core.EDTPlugin;
import ro.evvono.vhdldt.core.VhdlPlugin;
import ro.evvono.vlogdt.core.VlogPlugin;

/**
 * Utility used to retrieve file's language kind
 * 
 *
 */
public enum LanguageKindDispatcher {
	
	INSTANCE;
	
	/**
	 * Retrieve language kind based on file path.
	 * Extension based verify, then cache is checked for specific file URI
	 * @param filePath - file path
	 * @return {@link LanguageKind}
	 */
	public LanguageKind getLanguageKindForFile(final String filePath) {
		// A null path yields UNKNOWN instead of building a ParserPath from null.
		if (filePath == null) {
			return LanguageKind.UNKNOWN;
		}
		
		return getLanguageKindForFile(new ParserPath(filePath));
	}

	/**
	 * Retrieve language kind based on file path.
	 * Extension based verify, then cache is checked for specific file URI
	 * @param path - file path
	 * @return {@link LanguageKind}
	 */
	public LanguageKind getLanguageKindForFile(final ParserPath path) {
		if (path == null || path.path == null) {
			return LanguageKind.UNKNOWN;
		}
		
		final String filePath = path.path;
		// Build config files are recognised before any extension mapping, so a mapping cannot
		// override BC.
		if (LSUtils.INSTANCE.isBuildConfigFile(filePath)) {
			return LanguageKind.BC;
		}
		
		// Both maps are read once per call; lookups below assume neither is null.
		final Map<String, String> extensionsMappingCache = WorkspaceMetadataManager.INSTANCE.getExtensionsMappingCache();
		final Map<String, FileAttributes> currentMetadata = WorkspaceMetadataManager.INSTANCE.getCurrentMetadata();
		
		String languageName = null;
		
		/* 1. Retrieve language kind based on file extension */
		final String extensionKey = new StringBuilder(".").append(FilenameUtils.getExtension(filePath)).toString();
		// The key is the extension with a leading dot, so a path with no extension looks up "."
		// and normally falls through to the per-file metadata.
		if (extensionsMappingCache.containsKey(extensionKey)) {
			languageName = extensionsMappingCache.get(extensionKey);
		}
		
		/* 2. If not found by extension, verify in cache */
		if (languageName == null) {
			// Metadata is keyed by file URI, not by raw path, so the path must be converted before
			// the lookup.
			final String fileUri = LSUtils.INSTANCE.convertFilePathToFileURI(filePath);
			if (currentMetadata.containsKey(fileUri)) {
				languageName = currentMetadata.get(fileUri).getLanguageSyntax();
			}
		}
		
		if (languageName != null) {
			// A language name with no matching syntax yields UNKNOWN rather than failing.
			final IBuildConfigParserConstants.LanguageSyntax syntax = IBuildConfigParserConstants.LanguageSyntax.from(languageName);
			if (syntax != null) {
				return syntax.languageKind;
			}
		}

		return LanguageKind.UNKNOWN;
	}

	/**
	 * Retrieve LS specific preference store
	 * @param editor - editor to be used for verification
	 * @return the preference store matching the editor's language kind
	 */
	public IPreferenceStore getPreferenceStore(final DVTEditor editor) {
		if (editor == null) {
			return DVTPlugin.getInstance().getLsPreferenceStore();
		}
		
		IPreferenceStore langSpecificPS;
		final LanguageKind langKind = editor.getLanguageKind();
		switch (langKind) {
		case VHDL:
			langSpecificPS = VhdlPlugin.getInstance().getLsPreferenceStore();
			break;
			
		case VLOG:
			// The VLOG plugin exposes its store under a different accessor name from the others.
			langSpecificPS = VlogPlugin.getInstance().getLspStore();
			break;
			
		case E:
			langSpecificPS = EDTPlugin.getInstance().getLsPreferenceStore();
			break;

		// Editors of any other language kind share the general LS store, the same one used for a
		// null editor.
		default:
			langSpecificPS = DVTPlugin.getInstance().getLsPreferenceStore();
			break;
		}
		
		return langSpecificPS;
	}
}
