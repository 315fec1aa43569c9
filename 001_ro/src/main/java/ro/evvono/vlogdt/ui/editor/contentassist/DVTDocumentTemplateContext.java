/*
 * Evaluates a template into a TemplateBuffer for insertion at the completion offset. The pattern
 * is translated by DVTTemplateTranslator, the context type resolves the variables, and the text is
 * then formatted against the target document. Variable offsets are shifted in place after every
 * formatting edit so that they still point at the right characters. The formatting step runs with
 * a few plugin preference values temporarily overridden and then written back. When
 * disableFormatting is set, the translated text is kept as it is and no whitespace is trimmed.
 */
package ro.evvono.vlogdt.ui.editor.contentassist;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.templates.DocumentTemplateContext;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.TemplateBuffer;
import org.eclipse.jface.text.templates.TemplateContextType;
import org.eclipse.jface.text.templates.TemplateException;
import org.eclipse.jface.text.templates.TemplateVariable;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.utils.DVTDocumentCommon;
import ro.evvono.vlogdt.core.VlogPlugin;
import ro.evvono.vlogdt.ui.editor.VlogSourceViewerConfiguration;

public class DVTDocumentTemplateContext extends DocumentTemplateContext {
	/**
	 * When true, the proposal text is neither trimmed nor passed to the formatter. The
	 * four-argument constructor leaves it false.
	 */
	private boolean disableFormatting;
	public DVTDocumentTemplateContext(TemplateContextType type, IDocument doc, int completionOffset, int completionLength) {
		super(type, doc, completionOffset, completionLength);
	}
	public DVTDocumentTemplateContext(TemplateContextType type, IDocument doc, int completionOffset, int completionLength, boolean disableFormatting) {
		super(type, doc, completionOffset, completionLength);
		this.disableFormatting = disableFormatting;
	}

	@Override
	public TemplateBuffer evaluate(Template template) throws BadLocationException, TemplateException {
		if (!canEvaluate(template)) {
			return null;
		}

		// DVTTemplateTranslator is used so that dvt_function_call_arg variables insert their bare
		// argument name as text.
		final DVTTemplateTranslator translator = new DVTTemplateTranslator();
		final TemplateBuffer buffer = translator.translate(template);
		getContextType().resolve(buffer, this);
		// A null result means formatting threw an exception, which has already been logged; in
		// that case the resolved but unformatted text is kept.
		String bufferString = internalComputeProposal(buffer.getString(), buffer.getVariables());
		if (bufferString == null) {
			bufferString = buffer.getString();
		}
		// The variables passed to setContent are the same objects whose offsets formatting shifted
		// in place, so their offsets match the new string.
		buffer.setContent(bufferString, buffer.getVariables());
		return buffer;
	}
	
	private String internalComputeProposal(String replacementString, TemplateVariable[] variables) {
		// Temporarily override some formatting preferences while formatting the
		// proposal, then restore the previous values.
		IPreferenceStore store = VlogPlugin.getInstance().getPreferenceStore();
		boolean prevPreserveSLCommentColumnZero = store.getBoolean("format.indent.preserve_sl_comment_column_zero");
		boolean prevVerticalAlignment = store.getBoolean("format.vertical_align");
		String prevVerticalAlignTokens = store.getString("format.vertical_align.tokens");
		boolean prevTrimEmptyLine = store.getBoolean("format.whitespace.trim_whitespace_line");

		// Vertical alignment is on only when formatting is enabled, and it is restricted to the
		// "(" token.
		store.setValue("format.indent.preserve_sl_comment_column_zero", false);
		store.setValue("format.vertical_align", !disableFormatting);
		store.setValue("format.vertical_align.tokens", "(");
		// Trimming of whitespace-only lines is switched off only in the no-formatting case;
		// otherwise the user's setting stays in force.
		if (disableFormatting){
			store.setValue("format.whitespace.trim_whitespace_line", false);
		}
		// formatReplacementString catches every Exception and returns null, so the restore steps
		// below are reached after a failure too.
		String result = formatReplacementString(replacementString, variables);
		store.setValue("format.indent.preserve_sl_comment_column_zero", prevPreserveSLCommentColumnZero);
		store.setValue("format.vertical_align", prevVerticalAlignment);
		store.setValue("format.vertical_align.tokens", prevVerticalAlignTokens);
		store.setValue("format.whitespace.trim_whitespace_line", prevTrimEmptyLine);
		return result;
	}
	private String formatReplacementString(String replacementString, TemplateVariable[] variables) {
		String bufferString;

		try {
			IDocument doc = getDocument();
			int offset = getCompletionOffset();
			int line = doc.getLineOfOffset(offset);
						
			// The indent of the line that holds the completion offset is passed to the formatter.
			// A null indent becomes the empty string.
			String indent = DVTDocumentCommon.getIndentOfLine(doc, line, offset);
			if ( indent == null ) {
				indent = "";
			}

			String trimmedString = disableFormatting ? replacementString : replacementString.trim();
			
			bufferString = disableFormatting ? trimmedString : Utils.formatText(
					() -> {
						VlogSourceViewerConfiguration configuration = new VlogSourceViewerConfiguration(null, false);
						// shift the template variable offsets located after each formatting change
						configuration.setApplyActionListener((changedOffset, delta) -> {
							for (TemplateVariable templateVariable : variables) {
								int[] variableOffsets = templateVariable.getOffsets();
								for (int offs = 0; offs < variableOffsets.length; offs++) {
									if (variableOffsets[offs] >= changedOffset) {
										variableOffsets[offs] += delta;
									}
								}
							}
						});
						return configuration;
					}, 
					trimmedString, doc, indent, false);
			
			if (!disableFormatting) {
				// Leading whitespace left by the formatter is cut only if every variable offset
				// can move back by that amount without going below zero. The offsets are lowered
				// in the same pass. For example, "\t\tcall(a)" with a variable at 7 becomes
				// "call(a)" with the variable at 5.
				int trimIndex = lTrimIndex(bufferString);
				if (bufferString != null && trimIndex > 0) {
					boolean shouldTrim = true;
					OUTER_FOR: 
						for (TemplateVariable templateVariable : variables) {
							if (!shouldTrim) {
								break OUTER_FOR;
							}
							int[] variableOffsets = templateVariable.getOffsets();
							INNER_FOR: 
								for (int offs = 0; offs < variableOffsets.length; offs++) {
									if (variableOffsets[offs] - trimIndex < 0) {
										shouldTrim = false;
										break INNER_FOR;
									}
									variableOffsets[offs] -= trimIndex;
								}
						}

					if (shouldTrim) {
						bufferString = bufferString.substring(trimIndex);
					}
				}
			}
			return bufferString;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}
	/**
	 * Counts leading characters at or below the space character, which covers spaces, tabs,
	 * newlines and other control characters. It returns 0 if there are none and -1 for null. For
	 * example, "\n  x" gives 3.
	 */
	private int lTrimIndex(String s) {
		if (s == null) {
			return -1;
		}
		int st = 0;
		while (st < s.length() && s.charAt(st) <= ' ') {
			st++;
		}
		return st > 0 ? st : 0;
	}

}
