package ro.evvono.vlogdt.r2lparser;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.utils.CommentUtils;
import ro.evvono.dvt.utils.DVTDocumentCommon;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;

/**
 * Completion proposal named by its display string; subclasses must set replacementString.
 */
public abstract class R2LFEBaseProposal extends RfNamedElement {

	private static final long serialVersionUID = 1L;

	protected String replacementString;

	protected String lineDelimiter;

	protected R2LFEBaseProposal(RfProject project) {
		// Empty name; getName is overridden to return the display string instead.
		super("", false);

		if (project == null) {
			// With no project the platform line separator is used.
			lineDelimiter = System.lineSeparator();
		} else {
			lineDelimiter = DVTDocumentCommon.getLineDelimiter(project.getProject());
		}
	}

	@Override
	public String getName() {
		return getDisplayString();
	}

	public String getTooltipComment() {
		StringBuilder result = new StringBuilder();

		result.append(CommentUtils.getInstance().formatParagraph(getDescription()));
		result.append(CommentUtils.getInstance().getSeparator());

		// strip template variables from the replacement text before showing it
		String cleanedReplacementString = DVTStringUtil.replaceAll(DVTStringUtil.VARIABLE_PATTERN,
				(CharSequence) getReplacementString(), "");

		result.append(CommentUtils.getInstance().formatCode(
				DVTStringUtil.replaceLineDelimiters(cleanedReplacementString, lineDelimiter),
				CommentUtils.defaultCodeStyle()));

		return result.toString();
	}

	public String getReplacementPreview() {
		return getReplacementString();
	}

	public String getReplacementString() {
		return replacementString;
	}

	@Override
	public abstract Image getImage();

	public abstract String getDisplayString();

	public abstract String getDescription();

}
