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
 * <p>
 * Singleton that maps a file to its LanguageKind and an editor to the preference store of that
 * language.
 */
public enum LanguageKindDispatcher {
	INSTANCE;


	/**
	 * A null path string yields UNKNOWN rather than failing in the ParserPath constructor.
	 */
	public LanguageKind getLanguageKindForFile(String filePathString) {
		
		if (filePathString == null) {
			return LanguageKind.UNKNOWN;
		}
		
		return getLanguageKindForFile(new ParserPath(filePathString));
	}
	
	public LanguageKind getLanguageKindForFile(ParserPath path) {
		
		if (path == null || path.path == null) {
			return LanguageKind.UNKNOWN;
		}
		
		String filePathString = path.path;
		
		// Build config files are recognised before any cache lookup, so a mapping for their
		// extension never overrides BC.
		if (LSUtils.INSTANCE.isBuildConfigFile(filePathString)) {
			return LanguageKind.BC;
		}
		Map<String, String> extensionsMappingCache = WorkspaceMetadataManager.INSTANCE.getExtensionsMappingCache();
		Map<String, FileAttributes> currentMetadata = WorkspaceMetadataManager.INSTANCE.getCurrentMetadata();

		String languageSyntax = null;
		// first try the extension mapping cache
		String fileExtension = "." + FilenameUtils.getExtension(filePathString);
		// The extension cache wins over per-file metadata; a file URI is computed only when no
		// extension mapping exists.
		if (extensionsMappingCache.containsKey(fileExtension)) {
			languageSyntax = extensionsMappingCache.get(fileExtension);
		}
		
		// fall back to the current metadata cache, keyed by file URI
		if (languageSyntax == null) {
			String fileURI = LSUtils.INSTANCE.convertFilePathToFileURI(filePathString);
			
			if (currentMetadata.containsKey(fileURI)) {
				FileAttributes fileAttributes =  currentMetadata.get(fileURI);
				languageSyntax = fileAttributes.getLanguageSyntax();
			}
		}
		if (languageSyntax != null) {
			// A syntax string that LanguageSyntax.from does not recognise yields null here and the
			// file falls through to UNKNOWN.
			IBuildConfigParserConstants.LanguageSyntax language = IBuildConfigParserConstants.LanguageSyntax.from(languageSyntax);
			if (language != null) {
				return language.languageKind;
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
