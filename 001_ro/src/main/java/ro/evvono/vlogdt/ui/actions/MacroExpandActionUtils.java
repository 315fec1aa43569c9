/*
 * Builds and undoes the commented text blocks used for inline macro expansion, keeping the
 * editor's line separator.
 */
package ro.evvono.vlogdt.ui.actions;

import org.eclipse.ui.IEditorPart;

import ro.evvono.dvt.utils.DVTDocumentCommon;

public class MacroExpandActionUtils {
	
	public static String wrapInlineExpansion(String selectedText, String expandedText, IEditorPart editor){
		String inlineExpansionContent = "";
		String newLine = DVTDocumentCommon.getLineSeparator(editor);

		inlineExpansionContent += prefixLinesWithComment(
				newLine + "@DVT_EXPAND_MACRO_INLINE_START", newLine);

		inlineExpansionContent += prefixLinesWithComment(
				newLine + selectedText, newLine);

		inlineExpansionContent += prefixLinesWithComment(
				newLine + "@DVT_EXPAND_MACRO_INLINE_ORIGINAL", newLine);

		inlineExpansionContent += newLine + expandedText;

		inlineExpansionContent += prefixLinesWithComment(
				newLine + "@DVT_EXPAND_MACRO_INLINE_END", newLine);
		
		inlineExpansionContent += newLine;
		return inlineExpansionContent;
		
	}
	
	/**
	 * Normalises CR and CRLF to LF and adds "// " after each line break, so text before the first
	 * break stays unprefixed. For example, "a\r\nb" with "\r\n" gives "a\r\n// b".
	 */
	public static String prefixLinesWithComment(final String content, final String newLine) {
		return content.replaceAll("\r\n", "\n").replaceAll("\r", "\n").replaceAll("\n", "\n// ")
				.replaceAll("\n", newLine);
	}

	/**
	 * A leading "\n" is added so the first line also matches, then removed. For example, "  //
	 * a\n// b" gives "a\nb".
	 */
	public static String stripCommentPrefixes(final String currentVersionOfReplacedContent, final String newLine) {
		return ("\n" + currentVersionOfReplacedContent.replaceAll("\r\n", "\n").replaceAll("\r", "\n"))
				.replaceAll("\n\\s*// ", "\n").replaceFirst("\n", "").replaceAll("\n", newLine);
	}

}
