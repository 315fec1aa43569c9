package ro.evvono.pssdt.ui.editor.contentassist;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.utils.DVTDocumentCommon;
import ro.evvono.pssdt.core.PSSPlugin;
import ro.evvono.pssdt.ui.editor.PSSSourceViewerConfiguration;

/**
 * Formatting of the text a PSS completion proposal inserts, as the M-SDL twin of this class does
 * it: the text is indented like its target line and formatted by the PSS formatter.
 */
public class RfLazyAutoInstanceProposal {

	/**
	 * Formats one template body for insertion at region, indenting it like the target line and
	 * temporarily changing global formatter preferences. The preference store is shared, so the
	 * values read here are written back before returning, even when formatting fails.
	 */
	protected static String formatReplacementString(String replacementString, IRegion region, ITextViewer viewer, boolean isInstanceTemplate, String additionalIndent, String prefixParam) {

		IPreferenceStore store = PSSPlugin.getDefault().getPreferenceStore();
		boolean prevPreserveSLCommentColumnZero = store.getBoolean("format.indent.preserve_sl_comment_column_zero");
		boolean prevVerticalAlignment = store.getBoolean("format.vertical_align");
		String prevVerticalAlignTokens = store.getString("format.vertical_align.tokens");
		int capitalizationKeyworks = store.getInt("format.capitalization.keywords");
		int capitalizationDataTypes = store.getInt("format.capitalization.data_types");

		// Capitalization follows the case of the typed prefix
		boolean usePrefixCapitalization = capitalizationKeyworks == 1 && capitalizationDataTypes == 1;
		if (usePrefixCapitalization) {
			if (prefixParam != null && !prefixParam.isEmpty() && Character.isUpperCase(prefixParam.charAt(0))) {
				store.setValue("format.capitalization.keywords", 2);
				store.setValue("format.capitalization.data_types", 2);
			} else if (prefixParam != null && !prefixParam.isEmpty() && Character.isLowerCase(prefixParam.charAt(0))) {
				store.setValue("format.capitalization.keywords", 3);
				store.setValue("format.capitalization.data_types", 3);
			} else {
				usePrefixCapitalization = false;
			}
		}

		store.setValue("format.indent.preserve_sl_comment_column_zero", false);
		store.setValue("format.vertical_align", true);
		store.setValue("format.vertical_align.tokens", "=>");

		try {
			IDocument document = viewer.getDocument();
			int offset = region.getOffset();
			int regionLine = document.getLineOfOffset(offset);
			// The instance template takes the indent of its own line, the others that of the line above.
			int indentLine = isInstanceTemplate ? regionLine : regionLine - 1;

			String indentForLine = DVTDocumentCommon.getIndentOfLine(document, indentLine, offset);
			if (indentForLine == null) {
				indentForLine = "";
			}
			if (additionalIndent != null) {
				indentForLine = indentForLine + additionalIndent;
			}

			replacementString = replacementString.trim();

			String tmpReplacementString = Utils.formatText(() -> new PSSSourceViewerConfiguration(null), replacementString, document, indentForLine, isInstanceTemplate);
			if (tmpReplacementString != null) {
				replacementString = tmpReplacementString;
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		store.setValue("format.indent.preserve_sl_comment_column_zero", prevPreserveSLCommentColumnZero);
		store.setValue("format.vertical_align", prevVerticalAlignment);
		store.setValue("format.vertical_align.tokens", prevVerticalAlignTokens);
		if (usePrefixCapitalization) {
			store.setValue("format.capitalization.keywords", 1);
			store.setValue("format.capitalization.data_types", 1);
		}

		return replacementString;
	}
}
