/*
 * Specializes the lazy element proposal defined in RFLazyCompletionProposalCommon. apply does not
 * edit the document here. It adjusts replacementOffset, formats placeholder replacements through
 * the source formatter, and may prepend a space. computeProposalStrings calls apply right after
 * the superclass fills in the strings, so getDisplayString and getReplacementString return the
 * adjusted text. Tooltips are built on demand and returned as a string or as an object, depending
 * on a CommentUtils setting.
 */
package ro.evvono.vlogdt.ui.editor.contentassist;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.IEditorPart;

import ro.evvono.dvt.ls.LSDocument;
import ro.evvono.dvt.ls.LSEditorsManager;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.ls.preferences.LSPreferencesManager;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.utils.CommentUtils;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.core.VlogPlugin;
import ro.evvono.vlogdt.model.reflection.IRfScope;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.r2lparser.R2LDummyElement;
import ro.evvono.vlogdt.r2lparser.R2LFEBaseOperationProposal;
import ro.evvono.vlogdt.ui.editor.VlogSourceViewerConfiguration;

public class RfLazyCompletionProposal extends RFLazyCompletionProposalCommon {


	public RfLazyCompletionProposal(RfTypesResolver resolver, ITextViewer viewer,
			IDocument document, IRfScope scope, Object res, String prefix, int start,
			boolean omitArguments, boolean uvmFieldEditor, int kind,
			boolean typeCompatible, boolean optionalArgs, IContextInformation contextInformation,
			int replacementStartLine, ParserPath parserPath) {
		super(resolver, viewer, document, scope, res, prefix, start, omitArguments, uvmFieldEditor, kind,
				typeCompatible, optionalArgs, contextInformation, replacementStartLine, parserPath);

	}

	@Override
	public void apply(IDocument document) {
		try {
			// When the typed word ends before replacementOffset + prefix length, the start moves
			// back so the range ends at the word end. For example, prefix "cl", replacementOffset
			// 50 and word end 51 give a replacementOffset of 49.
			if (!prefix.isEmpty() && !overrideFunction && !externFunction && !overrideConstraint) {
				Object[] words = DVTDocumentUtils.getWordAt(document, offset, false, "__vlog_partitioning");
				if (words != null) {
					int endOffset = (int) words[1];
					if (endOffset < replacementOffset + prefix.length()) {
						replacementOffset = endOffset - prefix.length(); //adjust start
					}
				}
			}
			// Dummy elements keep their replacement exactly as computed, with no formatting or
			// spacing.
			if (proposalElement instanceof R2LDummyElement) {
				return;
			}
			if (hasPlaceholders) {
				// When this flag is set the formatter is skipped and only hint-message cleanup
				// applies.
				boolean androidHack = overrideFunction || proposalElement instanceof R2LFEBaseOperationProposal || externFunction;
				boolean fixHintMessage = proposalElement instanceof R2LFEBaseOperationProposal;

				replacement = formatForInsert(replacement, androidHack, fixHintMessage);
			}
			// For example, if the character before offset is "a", a replacement "b" becomes " b"
			// and cursorPosition moves right by one to match.
			if (proposalElement instanceof RfNamedElement && prefix.isEmpty()) {
				if (document != null && Character.isJavaIdentifierPart(document.getChar(offset - 1))) {
					replacement = new StringBuilder(" ").append(replacement).toString(); //separate from the preceding identifier character
					cursorPosition++;
				}
			}
		} catch (BadLocationException e) {
			// ignore
		}
	}

	@Override
	public Point getSelection(IDocument document) {
		return null;
	}

	public int getPrefixLength() {
		return prefix.length();
	}

	@Override
	public IContextInformation getContextInformation() {
		return null;
	}

	@Override
	public Image getImage() {
		return image;
	}

	@Override
	public Object getAdditionalProposalInfo(IProgressMonitor monitor) {
		// The tooltip content is built on first use and reused afterwards.
		if (tooltipContent == null) {
			buildTooltip();
		}
		return CommentUtils.getInstance().useStringTooltips() ? getAdditionalProposalInfo() : tooltipContent;
	}

	@Override
	public String getDisplayString() {
		// Recomputes the strings on every call, which also reruns apply.
		computeProposalStrings();
		if (displayString != null) {
			// Override, extern and constraint proposals are prefixed with the action verb in the
			// list.
			if (overrideFunction || externFunction || overrideConstraint) {
				return new StringBuilder(String.valueOf(getActionVerb())).append(displayString).toString();
			} else {
				return displayString;
			}
		}
		return replacement;
	}

	@Override
	protected void computeProposalStrings() {
		super.computeProposalStrings();
		apply(document);

	}

	/**
	 * The three shared formatting preferences are saved, set only while buildArgumentTemplate
	 * runs, then restored. During that call the formatter sees column-zero comment preservation
	 * off and vertical alignment on "(".
	 */
	private String formatForInsert(String format, boolean androidHack, boolean fixHintMessage) {
		// fix hint messages
		if (fixHintMessage) {
			// Removes every match of the interpolation pattern before any formatting.
			format = DVTStringUtil.replaceAll(DVTStringUtil.interpolationPattern, (CharSequence) format, "");
		}
		if (androidHack) {
			return format;
		}

		IPreferenceStore lspStore = VlogPlugin.getInstance().getLspStore();

		// temporarily override the formatting preferences, then restore them
		boolean indentSLCommentColumnZeroBkp = lspStore.getBoolean("format.indent.preserve_sl_comment_column_zero");
		boolean verticalAlignBkp = lspStore.getBoolean("format.vertical_align");
		String verticalAlignTokensBkp = lspStore.getString("format.vertical_align.tokens");
		lspStore.setValue("format.indent.preserve_sl_comment_column_zero", false);
		lspStore.setValue("format.vertical_align", true);
		lspStore.setValue("format.vertical_align.tokens", "(");

		format = buildArgumentTemplate(format);

		lspStore.setValue("format.indent.preserve_sl_comment_column_zero", indentSLCommentColumnZeroBkp);
		lspStore.setValue("format.vertical_align", verticalAlignBkp);
		lspStore.setValue("format.vertical_align.tokens", verticalAlignTokensBkp);

		return format;
	}

	private String buildArgumentTemplate(String text) {
		// The indent of the line at offset, or "" when there is none, is passed to the formatter
		// with the trimmed text.
		String line = DVTDocumentUtils.getLineIndent(offset, document);
		if (line == null)
			line = "";
		// The supplier builds a fresh viewer configuration that uses the editor's current tab
		// size.
		return Utils.formatText(() -> {
			VlogSourceViewerConfiguration vlogSourceViewerConfiguration = new VlogSourceViewerConfiguration();
			vlogSourceViewerConfiguration.setTabSize(LSPreferencesManager.INSTANCE.getCurrentPreferenceValueAsInt("editor.tabSize"));
			return vlogSourceViewerConfiguration;
		}, text.trim(), null, line, true);
	}

	@Override
	public Object getElement() {
		return proposalElement;
	}

	@Override
	public String getReplacementString() {
		return replacement;
	}

	@Override
	public boolean isTemplate() {
		return hasPlaceholders;
	}

	public String getDisplayText() {
		return suffix;
	}

	public IRfScope getScope() {
		return scope;
	}

	@Override
	protected String getLineDelimiter() {
		// The Java literal holds two characters, a backslash and a dollar sign.
		return "\\$";
	}

	@Override
	protected String toHtmlText(String text) {
		return LSUtils.INSTANCE.partiallyEscapeHTML(text);
	}

	@Override
	protected String getTooltipSeparator() {
		// Gives "" when the tooltip signature is empty, and otherwise the same CommentUtils notice
		// that keyword proposals use.
		return tooltipContent.getSignature().isEmpty() ? "" : CommentUtils.getInstance().trimmedNotice2(CommentUtils.shouldTrimComments());
	}

	@Override
	protected String truncateText(String commentText) {
		// Returns the comment whole, unlike keyword proposals, which cut theirs at 300 characters.
		return commentText;
	}

	@Override
	protected IEditorPart getEditorPart() {
		// An editor can be found only for an LSDocument, looked up by its file path.
		if (!(document instanceof LSDocument)) {
			return null;
		}
		String filePath = ((LSDocument) document).getFilePath();
		return LSEditorsManager.INSTANCE.getEditor(filePath);
	}

	@Override
	public StyledString getStyledDisplayString() {
		return null;
	}

	@Override
	public IRfScopeElement getScopeElement() {
		// The scope passed in at construction also serves as the scope element.
		return getScope();
	}

}
