package ro.evvono.dvt.ls.build;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;

import com.google.common.collect.BiMap;
import com.google.common.collect.ImmutableBiMap;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants.LanguageSyntax;

/**
 * Helpers of the workspace metadata: the client's language ids and the extension mappings.
 */
public enum WorkspaceMetadataUtils {
	INSTANCE;

	/**
	 * Language ids of the client, with the language each names.
	 */
	public static final BiMap<String, LanguageKind> LANGUAGE_TO_LANGUAGE_KIND_MAP = ImmutableBiMap.<String, LanguageKind> builder()
			.put("systemverilog", LanguageKind.VLOG)
			.put("vhdl", LanguageKind.VHDL)
			.put("e", LanguageKind.E)
			.put("pss", LanguageKind.PSS)
			.put("sln", LanguageKind.SLN)
			.put("msdl", LanguageKind.MSDL)
			.build();

	/**
	 * Merges the extension mappings of a tool compatibility mode with those an invocation sets:
	 * the invocation's mapping of an extension wins, and an extension mapped to no syntax takes
	 * the syntax for unmapped extensions.
	 *
	 * @return extension to language syntax id
	 */
	public Map<String, String> crossReferenceMappings(Map<String, String> toolCompatMappings,
			Map<String, String> invocationMappings, String unmappedSyntaxId) {
		// Copy first so neither input map is changed. The invocation entries are put afterwards so
		// they overwrite the compatibility entries for the same extension. For example, {".v":
		// "a", ".sv": null} merged with {".v": "b"} gives {".v": "b", ".sv": unmappedSyntaxId}.
		Map<String, String> result = new HashMap<>(toolCompatMappings);
		result.putAll(invocationMappings);
		// A null from either input is replaced, including one the invocation map sets over a
		// non-null compatibility value.
		result.replaceAll((extension, syntaxId) -> syntaxId == null ? unmappedSyntaxId : syntaxId);
		return result;
	}

	/**
	 * @return the language syntax id that the extension mappings give the file, or null
	 */
	public String computeFileLanguageSyntax(String filePath) {
		// Keys in the cache carry the leading dot, so "rtl/top.sv" looks up ".sv". A file with no
		// extension looks up ".", because FilenameUtils returns "" then.
		String extension = "." + FilenameUtils.getExtension(filePath);
		return WorkspaceMetadataManager.INSTANCE.getExtensionsMappingCache().get(extension);
	}

	/**
	 * @return the client's language id of the file, from its extension; "" when the file is of
	 *         no language the client listens to
	 */
	public String computeAssociatedFileLanguage(String filePath) {
		LanguageSyntax syntax = LanguageSyntax.from(computeFileLanguageSyntax(filePath));
		// Either the extension has no mapping or the syntax belongs to no LanguageKind.
		if (syntax == null || syntax.languageKind == null) {
			return "";
		}
		String language = LANGUAGE_TO_LANGUAGE_KIND_MAP.inverse().get(syntax.languageKind);
		return language == null ? "" : language;
	}
}
