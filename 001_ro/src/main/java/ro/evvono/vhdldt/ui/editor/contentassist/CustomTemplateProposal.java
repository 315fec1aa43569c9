/*
 * Inserts a VHDL template proposal after formatting and indenting its text for the target editor.
 * In apply, when both capitalization settings hold 1, they are set to 2 or 3 depending on the
 * prefix's first letter. The template is then expanded, and the settings are put back to 1. The
 * expanded text replaces the template's pattern only for the call to the inherited apply. The
 * proposal also builds the list label with its description and an HTML tooltip.
 */
package ro.evvono.vhdldt.ui.editor.contentassist;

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
import ro.evvono.vhdldt.core.VhdlPlugin;
import ro.evvono.vhdldt.ui.editor.VhdlSourceViewerConfiguration;

public class CustomTemplateProposal extends TemplateProposal implements ICompletionProposalExtension4, ICompletionProposalExtension6 {

	/**
	 * Not set in this class; apply reads it to choose uppercase (2) or lowercase (3)
	 * capitalization while expanding.
	 */
	public boolean firstLetterOfPrefixIsUppercase;

	// Constructors //
	public CustomTemplateProposal(Template template, TemplateContext context,
			IRegion region, Image image) {
		super(template, context, region, image);
	}

	public CustomTemplateProposal(Template template, TemplateContext context,
			IRegion region, Image image, int relevance) {
		super(template, context, region, image, relevance);
	}

	@Override
	public void apply(ITextViewer viewer, char trigger, int stateMask, int offset) {
		try {

			// A CoreException thrown anywhere in this try is logged below, and the rest of apply
			// is skipped.
			DVTFileModificationValidator.validateEditable(viewer);

			// Get capitalization patterns
			DVTProjectionViewer dvtProjectionViewer = (DVTProjectionViewer) viewer;
			// The cast above throws if the viewer is not a DVTProjectionViewer; that exception is
			// not caught here.
			int keywordCap = VhdlPlugin.getInstance().getPreferenceStore().getInt("format.capitalization.keywords");
			int dataTypeCap = VhdlPlugin.getInstance().getPreferenceStore().getInt("format.capitalization.data_types");
			// Example: keywords 1 and data types 2 leaves this false, so both settings stay as
			// they are.
			final boolean usePrefixCapitalization =  keywordCap == 1 
					&& dataTypeCap == 1;

			// If capitalization based on prefix is active...
			if (usePrefixCapitalization)
			{
				// Compute capitalization based on prefix
				if (firstLetterOfPrefixIsUppercase)
				{
					// Set capitalization patterns for uppercase
					VhdlPlugin.getInstance().getPreferenceStore().setValue("format.capitalization.keywords", 2);
					// The settings are changed before expandTemplate so that the expansion formats
					// with the prefix-based case.
					VhdlPlugin.getInstance().getPreferenceStore().setValue("format.capitalization.data_types", 2);
				}
				else
				{
					// Set capitalization patterns for lowercase
					VhdlPlugin.getInstance().getPreferenceStore().setValue("format.capitalization.keywords", 3);
					VhdlPlugin.getInstance().getPreferenceStore().setValue("format.capitalization.data_types", 3);
				}
			}

			// Do indentation and formatting operation
			String formattedValue = TemplatesViewUtils.expandTemplate(
					() -> new VhdlSourceViewerConfiguration(null), this.getTemplate(), dvtProjectionViewer.getEditor(), offset);
			// This overwrites the pattern of the Template object itself only while the proposal
			// is applied; the original pattern is put back afterwards.
			String originalPattern = this.getTemplate().getPattern();
			// Swapping the pattern makes the inherited apply insert the formatted text rather than
			// the raw template.
			this.getTemplate().setPattern(formattedValue);

			// If capitalization based on prefix is active...
			if (usePrefixCapitalization)
			{
				// Restore capitalization patterns
				VhdlPlugin.getInstance().getPreferenceStore().setValue("format.capitalization.keywords", 1);
				// Restored right after expansion, since formatting is already done and the user's
				// setting must be 1 again.
				VhdlPlugin.getInstance().getPreferenceStore().setValue("format.capitalization.data_types", 1);
			}

			// Do the regular apply operation
			try {
				super.apply(viewer, trigger, stateMask, offset);
			} finally {
				// Restoring in finally keeps the shared Template's original pattern for later
				// proposals, even if insertion throws.
				this.getTemplate().setPattern(originalPattern);
			}
		} catch (CoreException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	@Override
	public StyledString getStyledDisplayString() 
	{
		StyledString displayString = new StyledString(getTemplateName());
		String description = getTemplate().getDescription();
		// Example: name "entity" and description "Entity declaration" give "entity - Entity
		// declaration", with the suffix in qualifier style; a null or empty description leaves
		// just the name.
		if (description != null && description.isEmpty() == false) 
		{
			displayString.append(" - " + description, StyledString.QUALIFIER_STYLER);
		}
		return displayString;
	}

	@Override
	public String getAdditionalProposalInfo() {
		String additionalProposalInfo = super.getAdditionalProposalInfo();
		if (CommentUtils.getInstance().isOldVerbatim())
		{
			// Old verbatim mode keeps the text unescaped and only turns each newline into a line
			// break.
			return additionalProposalInfo.replace("\n", CustomTemplateProposal.this.getNewLineReplacement());
		}
		else
		{
			if (additionalProposalInfo.trim().isEmpty() == false) {
				// Angle brackets are escaped before wrapping, so "a<b" becomes "<pre
				// class=\"template\">a&lt;b</pre>".
				return CustomTemplateProposal.this.getConvertedAdditionalInfo(additionalProposalInfo.replace("<", "&lt;").replace(">", "&gt;"));
			} else {
				// Whitespace-only info yields an empty tooltip rather than an empty pre block.
				return "";
			}
		}
	}

	@Override
	public boolean isAutoInsertable() {
		// Defers to the template's own flag, so templates marked auto-insertable can be inserted
		// without showing the list.
		return getTemplate().isAutoInsertable();
	}

	public String getTemplateName() {
		return getTemplate().getName();
	}

	private String getConvertedAdditionalInfo(String tooltipText) {
		return "<pre class=\"template\">" + tooltipText + "</pre>";
	}

	// Line breaks are shown as HTML in the tooltip
	private String getNewLineReplacement() {
		return "<br>";
	}

}
