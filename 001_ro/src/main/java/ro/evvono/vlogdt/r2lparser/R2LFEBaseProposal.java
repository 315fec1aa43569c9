package ro.evvono.vlogdt.r2lparser;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.utils.CommentUtils;
import ro.evvono.dvt.utils.DVTDocumentCommon;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;

/**
 * Base proposal for field editors.Contains the replacement string and provides
 * templates for showing information in the description widget of FE proposal
 * dialog. Completion proposal named by its display string; subclasses must set
 * replacementString.
 */
public abstract class R2LFEBaseProposal extends RfNamedElement {

	private static final long serialVersionUID = 1L;

	/**
	 * String to be used when replacing the prefix.
	 */
	protected String replacementString;

	protected String lineDelimiter;

	/**
	 * Without a project the platform line separator is used, otherwise the project's own
	 * separator, which dedentLines needs to split lines correctly.
	 */
	protected R2LFEBaseProposal(RfProject project) {
		// The name passed up is empty because getName is overridden to return the display string.
		super("", false);
		if (project == null) {
			lineDelimiter = System.lineSeparator();
		} else {
			lineDelimiter = DVTDocumentCommon.getLineSeparatorForProject(project.getProject());
		}
	}

	@Override
	public String getName() {
		return getDisplayString();
	}

	/**
	 * Gets text displayed in the popup's doc area for this proposal, containing
	 * the description and code.
	 * 
	 * @return tooltip contents
	 */
	public String getTooltipComment() {
		StringBuilder tc = new StringBuilder();
		// description
		tc.append(CommentUtils.getInstance().toItalic(getDescription()));
		// code
		tc.append(CommentUtils.getInstance().getStartMarker());
		// Template variables are stripped so the tooltip shows plain code rather than placeholder
		// syntax.
		String comment = DVTStringUtil.replaceAll2(DVTStringUtil.interpolationPattern, (CharSequence) getReplacementString(), "");
		// Dedenting keeps the code block aligned at column zero regardless of the indentation in
		// the replacement text.
		comment = DVTStringUtil.dedentLines(comment, lineDelimiter);
		tc.append(CommentUtils.getInstance().toCodeBlock(comment, CommentUtils.shouldTrimComments()));
		return tc.toString();
	}

	/**
	 * Gets the text shown as a preview of the replacement.
	 */
	public String getReplacementPreview() {
		return getReplacementString();
	}

	public String getReplacementString() {
		return replacementString;
	}

	/**
	 * Gets the label to be displayed for the proposal.
	 * 
	 * @return the label
	 */
	public abstract String getDisplayString();

	/**
	 * Gets the description of the proposal
	 */
	public abstract String getDescription();

	@Override
	public abstract Image getImage();
}
