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
	 * Utility method to get the Preference store that corresponds to the language of the given editor
	 */
	public IPreferenceStore getPreferenceStore(DVTEditor editor) {

		// A null editor gets the general DVT store, the same as UNKNOWN and BC.
		if (editor == null)
			return DVTPlugin.getDefault().getPreferenceStore();

		LanguageKind language = editor.getLanguageKind();

		switch (language) {
		case E:
			return EDTPlugin.getDefault().getPreferenceStore();
		case VLOG:
			return VlogPlugin.getDefault().getPreferenceStore();
		case VHDL:
			return VhdlPlugin.getDefault().getPreferenceStore();
		case UNKNOWN:
			return DVTPlugin.getDefault().getPreferenceStore();
		case BC:
			return DVTPlugin.getDefault().getPreferenceStore();
		}

		// Reached for any LanguageKind not listed in the switch.
		return DVTPlugin.getDefault().getPreferenceStore();
	}
}
