/*
 * Generates a getter or setter function for a field from the method template and writes it into
 * the document. insertGetterSetter checks its inputs, asks buildGetterSetterText for the text, and
 * replaces a region at the offset. buildGetterSetterText takes its indentation from the enclosing
 * class or the current line, expands the template, and indents every line after the first.
 * Exceptions are logged instead of thrown.
 */
package ro.evvono.vlogdt.ui.editor.override;

import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.TextUtils;
import ro.evvono.dvt.utils.DVTDocumentCommon;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.core.VlogPlugin;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.ui.views.templates.VlogMethodTemplateConfig;
import ro.evvono.vlogdt.ui.views.templates.VlogMethodTemplateInserter;
import ro.evvono.vlogdt.utils.VlogFileUtils;

public class VlogGetterSetterElementInserter {


	public static void insertGetterSetter(ITextEditor editor, int replacementOffset, String replacementString, RfField field, int offset, boolean select) {
		if (editor == null || replacementString == null || offset < 0) {
			return;
		}
		IDocument document = DVTFileUtils.getInstance().getDocument2(editor);
		if (document == null) {
			return;
		}
		try {
			String s = buildGetterSetterText(replacementString, field, document, offset, select, editor);
			// The replaced region starts at offset and is replacementOffset characters long.
			document.replace(offset, replacementOffset, s);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Builds the getter or setter text to be inserted for the given field
	 */
	public static String buildGetterSetterText(String replacementString, RfField field, IDocument document, int offset, boolean paramSelection, ITextEditor editor) {
		String indent = "";
		RfNamedElement enclosingScope = field.getEnclosingScope();
		// Uses the class indent when the field lies in a class and the editor is a DVTEditor;
		// otherwise uses the whitespace before offset on the current line.
		String leading = enclosingScope instanceof RfClass && editor instanceof DVTEditor ?
				VlogFileUtils.getClassIndent((RfClass) enclosingScope, (DVTEditor) editor) : getLeadingWhitespace(document, offset);
		String delim = DVTDocumentCommon.getLineSeparator(editor);

		int tabWidth = 4;
		boolean spacesForTabs = false;
		// A DVTEditor supplies both the tab size and the spaces-for-tabs choice; other editors
		// keep a width of 4 and read the choice from the LSP preferences.
		if (editor instanceof DVTEditor) {
			tabWidth = ((DVTEditor) editor).getTabSize();
			spacesForTabs = ((DVTEditor) editor).applyPreferences(VlogPlugin.getInstance().getLspPreferences());
		} else {
			spacesForTabs = TextUtils.isSpacesForTabs(VlogPlugin.getInstance().getLspPreferences());
		}

		String tab = TextUtils.makeIndent(spacesForTabs, tabWidth);
		// Falls back to four spaces when no indent unit could be made.
		if (tab == null) {
			tab = "    ";
		}

		String newIndent = leading + tab;
		// Configures the template as a function closed by "endfunction", placed at offset and
		// starting from an empty line text.
		VlogMethodTemplateConfig context = new VlogMethodTemplateConfig().setPrefix("method_implementation").setEditor(editor).setDocument(document).setOffset(offset).setKind("function").setEndKeyword("endfunction").setLineText("").setTrailingBlankLines(-1);
		// Names starting with "get" produce a getter; everything else produces a setter.
		if (replacementString.startsWith("get")) {
			context.generateGetter(field);
		} else {
			context.generateSetter(field);
		}


		VlogMethodTemplateInserter inserter = new VlogMethodTemplateInserter(context);
		String template = inserter.expand();
		// every line except the first one is indented with the new indentation
		StringBuilder s = new StringBuilder(DVTStringUtil.mapLines(template, delim, (line, idx) -> idx > 0 ? newIndent + line : line)).append(delim).append(delim);

		// previousIndent is the part of newIndent beyond the existing leading whitespace; e.g.
		// existing "\t" and newIndent "\t\t" give "\t", and it stays empty when the existing
		// whitespace is as long or longer.
		String previousIndent = "";
		String prevLeading = getLeadingWhitespace(document, offset);
		if (prevLeading.length() < newIndent.length()) {
			previousIndent = newIndent.substring(prevLeading.length());
		}
		// With paramSelection the full newIndent is prepended instead of the difference.
		if (paramSelection) {
			// keep the leading
			return newIndent + s.toString();
		}
		return previousIndent + s.toString();
	}

	/**
	 * Computes the indentation at the current line
	 */
	private static String getLeadingWhitespace(IDocument document, int offset) {
		String in = "";
		try {
			int line = document.getLineOfOffset(offset);
			int startLineOffset = document.getLineOffset(line);
			int offsetPosition = offset - startLineOffset;
			if (offset > startLineOffset) {
				for (int i = 0; i < offsetPosition; i++) {
					char ch = document.getChar(offset - offsetPosition + i);
					if (Character.isWhitespace(ch)) {
						in = in + ch;
					} else {
						break;
					}
				}
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return in;
	}
}
