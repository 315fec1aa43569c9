/*
 * Builds a keyword completion proposal whose inserted text is the keyword, a space, and a
 * description taken from an optional model element. The constructor works out the description at
 * once, which fixes both the text to insert and the caret position. The description is then
 * cached. For unnamed action blocks, the description comes from the block's kind and expression,
 * written as a line comment. apply replaces the typed word, and getSelection puts the caret at the
 * end of the inserted text. Tooltip content is built on first request and returned as a string cut
 * to 300 characters or as the tooltip object, depending on a CommentUtils setting.
 */
package ro.evvono.vlogdt.ui.editor.contentassist;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension5;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension6;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.editor.contentasisst.IKeywordProposal;
import ro.evvono.dvt.ui.editor.hover.DVTTooltipContent;
import ro.evvono.dvt.utils.CommentUtils;
import ro.evvono.vlogdt.model.reflection.util.RfUtils;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfNamedActionBlock;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

public abstract class KeywordProposalCommon
		implements ICompletionProposal, ICompletionProposalExtension5, ICompletionProposalExtension6, IKeywordProposal {

	/**
	 * Optional model element. When it is null the description is empty and the tooltip holds only
	 * the "Keyword" signature.
	 */
	protected RfNamedElement element;
	/**
	 * Text inserted by apply: the keyword, one space, then the description. It keeps the trailing
	 * space even when the description is empty.
	 */
	protected String proposalText;
	protected int replacementOffset;
	/**
	 * Set only by actionBlockLabel for do-while blocks. It tells initTooltip to strip the
	 * placeholder braces.
	 */
	protected boolean hasPlaceholder;
	private String description;
	protected String keyword;
	protected int replacementLength;
	/**
	 * Caret position relative to replacementOffset. It equals the length of proposalText, so the
	 * caret lands after the inserted text.
	 */
	protected int cursorOffset;
	/**
	 * Created lazily by initTooltip the first time tooltip information is asked for.
	 */
	private DVTTooltipContent tooltip;


	/**
	 * Keyword-only proposal. With no element the description is "", so proposalText is the word
	 * followed by a space.
	 */
	protected KeywordProposalCommon(int documentOffset, int wordLength, String word) {
		this(documentOffset, wordLength, word, null);
	}


	protected KeywordProposalCommon(int documentOffset, int wordLength, String word, RfNamedElement actionBlock) {
		this.element = actionBlock;
		this.replacementOffset = documentOffset;
		this.replacementLength = wordLength;
		this.keyword = word;
		// element must be assigned before this line because getDescription reads it. For example,
		// the word "end" with a named element "foo" gives "end : foo", and cursorOffset becomes 9.
		this.proposalText = new StringBuilder(String.valueOf(word)).append(" ").append(getDescription()).toString();
		this.cursorOffset = proposalText.length();
	}


	/**
	 * Maps the block kind to a label, and the first matching test wins. A null expression is
	 * treated as "". A kind that matches none of the tests gives "".
	 */
	private String actionBlockLabel() {
		RfActionBlock actionBlock = (RfActionBlock) element;
		String expression = actionBlock.getExpression();
		if (expression == null)
			expression = "";
		String label = "";
		if (actionBlock.isIf()) {
			// For example, the expression "a > b" gives the label "if (a > b)", which becomes "//
			// if (a > b)" at the end.
			label = new StringBuilder("if (").append(expression).append(")").toString();
		} else if (actionBlock.isElse()) {
			// substring(1) drops the first character; an empty expression contributes "".
			label = new StringBuilder("else: !if").append(expression.isEmpty() ? "" : expression.substring(1)).toString();
		} else if (actionBlock.isElsIf()) {
			// Unlike the other kinds, no space or parentheses are added, so the expression is
			// appended directly after "elsif".
			label = new StringBuilder("elsif").append(expression).toString();
		} else if (actionBlock.isFor()) {
			label = new StringBuilder("for ").append(expression).toString();
		} else if (actionBlock.isForEach()) {
			label = new StringBuilder("foreach (").append(expression).append(")").toString();
		} else if (actionBlock.isWhile()) {
			label = new StringBuilder("while (").append(expression).append(")").toString();
		} else if (actionBlock.isDoWhile()) {
			// Returns before the "// " prefix is added, so the inserted text is a statement
			// template with a ${condition} placeholder instead of a comment.
			hasPlaceholder = true;
			label = "while (${condition});";
			return label;
		} else if (actionBlock.isForever()) {
			label = new StringBuilder("forever (").append(expression).append(")").toString();
		} else if (actionBlock.isRepeat()) {
			label = new StringBuilder("repeat (").append(expression).append(")").toString();
		} else if (actionBlock.isCaseItem()) {
			label = new StringBuilder("caseitem ").append(expression).toString();
		} else if (actionBlock.isCasex()) {
			label = new StringBuilder("casex (").append(expression).append(")").toString();
		} else if (actionBlock.isCasez()) {
			label = new StringBuilder("casez (").append(expression).append(")").toString();
		} else if (actionBlock.isRandCase()) {
			label = new StringBuilder("randcase (").append(expression).append(")").toString();
		} else if (actionBlock.isSimpleCase()) {
			label = new StringBuilder("case (").append(expression).append(")").toString();
		} else if (actionBlock.isInitial()) {
			label = "initial";
		} else if (actionBlock.isAlways()) {
			label = new StringBuilder("always ").append(expression).toString();
		}
		// An empty label gives an empty description rather than a bare "// ".
		return label.isEmpty() ? "" : new StringBuilder("// ").append(label).toString();
	}


	/**
	 * Computed once and cached in description. Later calls return the cached value even if element
	 * has changed since.
	 */
	public String getDescription() {
		if (description != null)
			return description;
		if (element == null) {
			description = "";
		} else {
			// Named action blocks are excluded here, so they take the ": name" form below like any
			// other element. A null name gives "".
			if (element instanceof RfActionBlock && !(element instanceof RfNamedActionBlock)) {
				description = actionBlockLabel();
			} else {
				description = element.getName() != null ? new StringBuilder(": ").append(element.getName()).toString() : "";
			}
		}
		return description;
	}


	@Override
	public void apply(IDocument document) {
		try {
			// Replaces replacementLength characters at replacementOffset, that is, the typed word.
			// A BadLocationException leaves the document unchanged.
			document.replace(replacementOffset, replacementLength, proposalText);
		} catch (BadLocationException e) {
			// ignore
		}
	}


	@Override
	public Point getSelection(IDocument document) {
		// Zero-length selection, so the caret sits just after the inserted text.
		return new Point(replacementOffset + cursorOffset, 0);
	}


	@Override
	public String getAdditionalProposalInfo() {
		if (tooltip == null)
			initTooltip();
		String signature = getCommentSummary();

		// Joins the tooltip signature, the comment summary, and the remaining tooltip parts in
		// this fixed order, then truncates the result.
		String info =
			new StringBuilder(String.valueOf(tooltip.getSignature())).append(signature).append(tooltip.getShallow()).append(tooltip.getComment())
					.append(tooltip.getUpfSignature()).append(tooltip.getDebugInfo()).toString();
		return truncateInfo(info);
	}


	@Override
	public String getDisplayString() {
		// Shows the bare keyword in the list, or the full proposalText when keyword is null.
		return keyword != null ? keyword : proposalText;
	}


	@Override
	public Image getImage() {
		return DVTImages.imageCache.get(DVTImages.KEYWORD_OBJ);
	}


	@Override
	public IContextInformation getContextInformation() {
		return null;
	}


	@Override
	public Object getAdditionalProposalInfo(IProgressMonitor monitor) {
		if (tooltip == null)
			initTooltip();
		// Builds the tooltip first if needed. It then returns either the string form or the
		// tooltip object itself, depending on a global CommentUtils setting.
		return CommentUtils.getInstance().useStringTooltips() ? getAdditionalProposalInfo() : tooltip;
	}


	protected void initTooltip() {
		tooltip = new DVTTooltipContent();
		// The signature is always "Keyword". The comment is added only when an element exists.
		tooltip.setContent(DVTTooltipContent.TooltipContent.SIGNATURE, "Keyword");
		if (element == null)
			return;
		// For the do-while template the braces are stripped, so with keyword "do" the text "do
		// while (${condition});" is shown as "do while (condition);".
		String actionBlockLabel = hasPlaceholder ? proposalText.replace("${", "").replace("}", "") : proposalText;
		tooltip.setContent(DVTTooltipContent.TooltipContent.COMMENT,
			new StringBuilder(String.valueOf(CommentUtils.getInstance().toCodeBlock(actionBlockLabel, false))).append(RfUtils.getLineBreak()).toString());
	}


	@Override
	public String getReplacementString() {
		return proposalText;
	}


	@Override
	public int getReplacementOffset() {
		return replacementOffset;
	}


	@Override
	public int getReplacementLength() {
		return replacementLength;
	}


	protected String truncateInfo(String doc) {
		// Strings shorter than 300 characters are returned unchanged. Longer ones keep their first
		// 300 characters plus "...", so a 300-character string becomes 303 characters.
		return doc.length() < 300 ? doc : new StringBuilder(String.valueOf(doc.substring(0, 300))).append("...").toString();
	}


	protected String getCommentSummary() {
		// Requires the tooltip to be initialised first. It gives "" when the tooltip signature is
		// empty, and otherwise a notice from CommentUtils.
		return tooltip.getSignature().isEmpty() ? "" : CommentUtils.getInstance().trimmedNotice2(CommentUtils.shouldTrimComments());
	}

}
