package ro.evvono.dvt.ls.highlight;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.highlight.DVTSemanticHighlighter;
import ro.evvono.dvt.ui.editor.highlight.HighlightKind;
import ro.evvono.edt.base.ui.editor.highlight.ESemanticHighlighter;
import ro.evvono.vhdldt.ui.editor.highlight.VhdlSemanticHighlighter;
import ro.evvono.vlogdt.ui.editor.highlight.VlogSemanticHighlighter;

/**
 * Class with helper methods for semantic tokens 
 *
 */
public enum HighlightUtils {
	/**
	 * Stateless helper; the token lists and map are filled once, when the class is initialized.
	 */
	INSTANCE;
	
	/**
	 * env variable used to disable syntactic highlight.
	 */
	public static final String DISABLE_SYNTACTIC_HIGHLIGHT_COMPUTATION = "DVT_LS_DISABLE_SYNTACTIC_HIGHLIGHT";
	
	/**
	 * The {@link List} of token types supported by {@link SemanticTokensLegend}.
	 */
	public static final List<String> TOKEN_TYPES = new ArrayList<>();

	/**
	 * The {@link List} of token modifiers supported by {@link SemanticTokensLegend}.
	 */
	public static final List<String> TOKEN_MODIFIERS = Collections.emptyList();

	/**
	 * The {@link Map} containing a list of {@link String} to be mapped into TokenType, <b>type being a HighlightKind
	 * instance</b>. This list should be bigger than TOKEN_TYPES because it is used to convert also "Legacy" syntactic
	 * highlight.
	 */
	public static final Map<String, HighlightKind> TOKEN_TYPES_MAP = new HashMap<>();

	static {
		// initialize tokens (types)
		for (HighlightKind kind : HighlightKind.values()) {
			// A token type's numeric id is its index in this list, so it follows the declaration
			// order of the HighlightKind constants.
			TOKEN_TYPES.add(kind.toString());
		}

		// initialize Map from Strings to tokens
		// legacy semantic highlight
		TOKEN_TYPES_MAP.put("highlight.semantic_argument", HighlightKind.ARGUMENT);
		TOKEN_TYPES_MAP.put("highlight.semantic_field", HighlightKind.FIELD);
		TOKEN_TYPES_MAP.put("highlight.semantic_types", HighlightKind.TYPE);
		TOKEN_TYPES_MAP.put("highlight.semantic_variable", HighlightKind.VARIABLE);
		TOKEN_TYPES_MAP.put("highlight.semantic_out_port", HighlightKind.OUT_PORT);
		TOKEN_TYPES_MAP.put("highlight.label", HighlightKind.LABEL);

		// legacy syntactic highlight
		TOKEN_TYPES_MAP.put("highlight.default", HighlightKind.DEFAULT);
		TOKEN_TYPES_MAP.put("highlight.openclose", HighlightKind.LS_ONLY_E_OPEN_CLOSE);
		TOKEN_TYPES_MAP.put("highlight.comment", HighlightKind.LS_ONLY_COMMENT);
		TOKEN_TYPES_MAP.put("highlight.comment_task", HighlightKind.LS_ONLY_COMMENT_TAGS);
		TOKEN_TYPES_MAP.put("highlight.javadoc_tags", HighlightKind.LS_ONLY_JAVADOC_TAGS);
		TOKEN_TYPES_MAP.put("highlight.comment_pragma", HighlightKind.LS_ONLY_JAVADOC_TAGS);
		TOKEN_TYPES_MAP.put("highlight.keyword", HighlightKind.KEYWORD);
		TOKEN_TYPES_MAP.put("highlight.keyphrase", HighlightKind.KEYWORD);
		TOKEN_TYPES_MAP.put("highlight.preproc", HighlightKind.LS_ONLY_PREPROC);
		TOKEN_TYPES_MAP.put("highlight.group", HighlightKind.LS_ONLY_GROUP);
		// legacy syntactic highlight for E language
		TOKEN_TYPES_MAP.put("highlight.semantic_constant", HighlightKind.CONSTANT);
		TOKEN_TYPES_MAP.put("highlight.unit", HighlightKind.LS_ONLY_UNIT);
		TOKEN_TYPES_MAP.put("highlight.number", HighlightKind.LS_ONLY_NUMBER);
		TOKEN_TYPES_MAP.put("highlight.string", HighlightKind.LS_ONLY_STRING);
		TOKEN_TYPES_MAP.put("highlight.hdl_path", HighlightKind.LS_ONLY_HDL_PATH);

		// new syntactic highlight
		TOKEN_TYPES_MAP.put("highlight.method", HighlightKind.METHOD);
		TOKEN_TYPES_MAP.put("highlight.port", HighlightKind.PORT);
		TOKEN_TYPES_MAP.put("highlight.event", HighlightKind.EVENT);
	}

	/**
	 * Creates the semantic highlighter pertaining to the type of language and loads it with the given content.
	 * 
	 * @param editor the {@link DVTEditor}
	 * @return new semantic highlighter
	 */
	@SuppressWarnings("rawtypes")
	public DVTSemanticHighlighter<?> getSemanticHighlighter(DVTEditor editor) {
		// check for null values
		if (editor == null) {
			return null;
		}

		LanguageKind languageKind = editor.getLanguageKind();
		if (languageKind == null) {
			return null;
		}

		// instantiate type of highlighters pertaining to type of language and load it with the given content
		DVTSemanticHighlighter highlighter = null;
		final IDocument document = editor.getDocument();
		// Languages other than Verilog, VHDL and E get a null highlighter, as do a null editor and
		// a null language.
		if (LanguageKind.VLOG.equals(languageKind)) {
			highlighter = new VlogSemanticHighlighter(document);
		} else if (LanguageKind.VHDL.equals(languageKind)) {
			highlighter = new VhdlSemanticHighlighter(document);
		} else if (LanguageKind.E.equals(languageKind)) {
			highlighter = new ESemanticHighlighter(document);
		}

		return highlighter;
	}

	/**
	 * Converts the {@link HighlightKind} to token type, if found.
	 *
	 * @param tokenType - the {@link HighlightKind}
	 * @return int token, else -1
	 */
	public int toTokenType(HighlightKind tokenType) {
		// Returns -1 when the kind is not in TOKEN_TYPES; a null kind throws.
		return TOKEN_TYPES.indexOf(tokenType.toString());
	}

	/**
	 * Converts the string into a {@link HighlightKind} and later on into a token type, if found.
	 *
	 * @param string - to be converted into a {@link HighlightKind}
	 * @return int token, else -1
	 */
	public int toTokenType(String string) {
		// Unknown or null keys give -1 rather than an exception.
		HighlightKind tokenType = TOKEN_TYPES_MAP.get(string);
		if (tokenType != null) {
			return toTokenType(tokenType);
		}

		return -1;
	}
	
	/**
	 * Returns true for E editors unless the apposite env variable is set to true, false otherwise.
	 */
	public boolean sendSyntacticHighlight(DVTEditor editor) {
		// An unset or unparsable variable counts as false, so E editors send syntactic highlight
		// by default; all other languages never do.
		if (LanguageKind.E.equals(editor.getLanguageKind())
				&& !Boolean.parseBoolean(System.getenv(DISABLE_SYNTACTIC_HIGHLIGHT_COMPUTATION))) {
			return true;
		} else {
			return false;
		}
	}
}
