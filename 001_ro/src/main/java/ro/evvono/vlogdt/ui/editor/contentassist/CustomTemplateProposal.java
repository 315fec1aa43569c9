/*
 * A template completion proposal for the Vlog editor. Before inserting, apply expands the template
 * pattern against the editor at the insertion offset using a new source viewer configuration,
 * stores the result as the template pattern, and then lets TemplateProposal perform the insertion.
 * The display string shows the template name followed by its description styled as a qualifier.
 * Hover info is either converted newline by newline into line breaks or escaped and wrapped in a
 * pre block, depending on the CommentUtils setting.
 */
package ro.evvono.vlogdt.ui.editor.contentassist;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension4;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension6;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.TemplateContext;
import org.eclipse.jface.text.templates.TemplateProposal;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTProjectionViewer;
import ro.evvono.dvt.ui.editor.textchanges.DVTFileModificationValidator;
import ro.evvono.dvt.ui.views.templates.TemplatesViewUtils;
import ro.evvono.dvt.utils.CommentUtils;
import ro.evvono.vlogdt.ui.editor.VlogSourceViewerConfiguration;

public class CustomTemplateProposal extends TemplateProposal implements ICompletionProposalExtension4,
		ICompletionProposalExtension6 {

	public CustomTemplateProposal(Template template, TemplateContext context, IRegion region, Image image,
			int relevance) {
		super(template, context, region, image, relevance);
	}

	public CustomTemplateProposal(Template template, TemplateContext context, IRegion region, Image image) {
		super(template, context, region, image);
	}

	@Override
	public void apply(ITextViewer viewer, char trigger, int stateMask, int offset) {
		try {
			// Viewers other than DVTProjectionViewer insert nothing, because the expansion needs
			// their editor.
			if (!(viewer instanceof DVTProjectionViewer)) {
				return;
			}
			// Runs before expansion; a CoreException from it or from the expansion is logged and
			// the template is not inserted.
			DVTFileModificationValidator.validateEditable(viewer);
			//always create a new configuration
			String formattedPattern = TemplatesViewUtils.expandTemplate(() -> new VlogSourceViewerConfiguration(null, false), this.getTemplate(), ((DVTProjectionViewer) viewer).getEditor(), offset);
			// The expanded text replaces the pattern on this Template object, so super.apply
			// inserts the expanded form, and the change remains on the template afterwards.
			getTemplate().setPattern(formattedPattern);

			super.apply(viewer, trigger, stateMask, offset);
		} catch (CoreException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	@Override
	public StyledString getStyledDisplayString() {
		StyledString displayString = new StyledString(getTemplateName());
		String description = getTemplate().getDescription();
		// A null or empty description leaves only the template name.
		if (description != null && !description.isEmpty()) {
			displayString.append(new StyledString(" - " + description, StyledString.QUALIFIER_STYLER));
		}
		return displayString;
	}

	public String getTemplateName() {
		return super.getTemplate().getName();
	}

	@Override
	public boolean isAutoInsertable() {
		return getTemplate().isAutoInsertable();
	}

	/**
	 * For the old tooltip the new lines are replaced with <br>; otherwise the text is escaped and wrapped in a
	 * <pre> block.
	 */
	@Override
	public String getAdditionalProposalInfo() {
		String additionalProposalInfo = super.getAdditionalProposalInfo();

		if (CommentUtils.getInstance().isOldVerbatim()) {
			// In the old verbatim mode, the text is neither escaped nor checked for blank content.
			return additionalProposalInfo.replace("\n", getNewLineReplacement());
		}

		// Whitespace-only info yields an empty string instead of an empty pre block.
		if (additionalProposalInfo.trim().isEmpty()) {
			return "";
		}

		// Angle brackets are escaped so template text such as "<name>" shows literally inside the
		// HTML hover.
		return getConvertedAdditionalInfo(additionalProposalInfo.replace("<", "&lt;").replace(">", "&gt;"));
	}

	private String getConvertedAdditionalInfo(String additionalProposalInfo) {
		// wrap it in <pre></pre> to keep the new lines
		return "<pre class=\"template\">" + additionalProposalInfo + "</pre>";
	}

	/** The replacement to be used for new lines in the additional proposal info. */
	private String getNewLineReplacement() {
		return "<br>";
	}

}
