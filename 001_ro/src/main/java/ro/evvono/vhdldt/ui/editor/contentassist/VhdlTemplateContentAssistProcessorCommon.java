/*
 * Shared base for VHDL template content assist. computeCompletionProposals turns a cursor position
 * into sorted template proposals. It reads the word before the cursor as a prefix and builds a
 * template context over that prefix. It then merges the core templates with the subclass's
 * getTemplates and keeps those that validate and match the context. Finally it sorts them and
 * filters their names by the user's matching preferences. The inherited offset and active fields
 * carry state from one call to the next, so that typing on right after a computation can be cut
 * short.
 */
package ro.evvono.vhdldt.ui.editor.contentassist;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.TemplateContext;
import org.eclipse.jface.text.templates.TemplateContextType;
import org.eclipse.jface.text.templates.TemplateException;
import org.eclipse.jface.text.templates.TemplateProposal;
import org.eclipse.ui.part.FileEditorInput;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.contentasisst.DVTTemplateContentAssistProcessorManager;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vhdldt.core.VhdlPlugin;
import ro.evvono.vhdldt.templates.TemplateEditorUI;
import ro.evvono.vhdldt.ui.editor.VhdlEditor;

public abstract class VhdlTemplateContentAssistProcessorCommon extends DVTTemplateContentAssistProcessorManager {

	/** Path of the bundled VHDL templates file. */
	public static final String TEMPLATES_PATH = "/templates/vhdl.xml";

	protected VhdlTemplateContentAssistProcessorCommon(VhdlEditor editor, VhdlContentAssistProcessorManager manager) {
		super(manager, editor);
	}

	@Override
	protected File getTemplateFile(){
		return  getTemplateFileFor("ro.evvono.vhdldt.VhdlNature");
	}
	
	@Override
	protected TemplateContextType getContextType(final ITextViewer viewer, final IRegion region) {
		// The context type comes from the id the processor manager reports; viewer and region are
		// not consulted.
		return TemplateEditorUI.getInstance().getContextTypeRegistry().getContextType(processorManager.getContextType());
	}

	@Override
	public ICompletionProposal[] computeCompletionProposals(final ITextViewer viewer, int documentOffset) {
		try {
			// right after a previous computation, only continue if the previous character belongs to a word
			if (active && offset + 1 == documentOffset) {
				active = false;
				offset = documentOffset;
				// Math.max keeps the index at 0 when documentOffset is 0.
				final char prevChar = viewer.getDocument().getChar(Math.max(0, documentOffset - 1));
				if (!Character.isJavaIdentifierPart(prevChar) && prevChar != '`') {
					return null;
				}
			}

			// Both fields are reset here, so every early return below leaves active false.
			offset = documentOffset;
			active = false;

			String prefix = null;

			final ITextSelection selection = processorManager.getSelection(viewer);

			// extend the offset to the end of the selection
			if (selection != null && (selection.getOffset() == documentOffset)) {
				documentOffset = selection.getOffset() + selection.getLength();
			}

			prefix = extractPrefix(viewer, documentOffset);
			if (prefix == null) {
				// A null or disallowed prefix yields null, not an empty array.
				return null;
			}

			if (!isPrefixAllowed(prefix)) {
				return null;
			}

			// The region spans the prefix: documentOffset 8 and prefix "en" give Region(6, 2), the
			// text a chosen proposal replaces.
			final IRegion region = new Region(documentOffset - prefix.length(), prefix.length());
			// Collect data for template context
			final TemplateContext context = createContext(viewer, region);
			if (context == null) {
				return new ICompletionProposal[0];
			}

			if (selection != null) {
				// Templates can use the selected text through the variable "selection".
				context.setVariable("selection", selection.getText());
			}

			final Template[] specificTemplates = getTemplates(context.getContextType().getId());
			final Template[] coreTemplates = loadTemplates();
			final ArrayList<Template> allTemplates = new ArrayList<>();
			allTemplates.addAll(Arrays.asList(coreTemplates));
			allTemplates.addAll(Arrays.asList(specificTemplates));

			// I have complete list of templates, now proceed with matching
			final List<CustomTemplateProposal> allProposals = new ArrayList<>();
			for (final Template template : allTemplates) {
				// we check if template is a template for context
				try {
					// A template whose pattern fails validation for this context type is skipped.
					context.getContextType().validate(template.getPattern());
				} catch (final TemplateException e) {
					continue;
				}
				// A template also qualifies if it matches the unknown context id.
				if (template.matches(prefix, context.getContextType().getId())
						|| template.matches(prefix, "ro.evvono.vhdldt.templates.contextType.unknown")) {
					final CustomTemplateProposal proposal = createProposal(template, context,
							region, getRelevance(template, prefix));

					// flag on if prefix starts with uppercase
					proposal.firstLetterOfPrefixIsUppercase = prefix.isEmpty() ? false : Character.isUpperCase(prefix.charAt(0));
					allProposals.add(proposal);
				}
			}

			// The filter below keeps this sorted order.
			Collections.sort(allProposals, proposalComparator);

			// check if we really need to filter the results
			final boolean ignoreCase = VhdlPlugin.getInstance().getLsPreferenceStore().getBoolean("ca.ignore_case");
			final boolean camelCase = VhdlPlugin.getInstance().getLsPreferenceStore().getBoolean("ca.camel_case");
			final boolean prefixMatch = VhdlPlugin.getInstance().getLsPreferenceStore().getBoolean("ca.prefix_match");

			// Matching flags for DVTStringUtil.matchesWithFlags: 0x20 always, 8 for ignore case, 4 for
			// camel case, 2 for prefix match; prefix matching is forced on when camel case is off.
			int flags = 0x20;
			flags |= ignoreCase ? 8 : 0;
			flags |= camelCase ? 4 : 0;
			// With camel case off and ignore case on, this gives 0x20 | 8 | 2 = 0x2A.
			flags |= prefixMatch || !camelCase ? 2 : 0;

			final List<CustomTemplateProposal> prefProposals;
			prefProposals = new ArrayList<>();
			
			for (final CustomTemplateProposal proposal : allProposals) {
				// Names are lowercased with spaces turned to underscores, so "For Loop" is
				// compared as "for_loop" against the lowercased prefix.
				if (DVTStringUtil.matchesWithFlags(proposal.getTemplateName().toLowerCase().replace(' ', '_'),
						prefix.toLowerCase(), flags)) {
					prefProposals.add(proposal);
				}
			}

			// This arms the continuation check for a call one character later.
			active = true;
			return prefProposals.toArray(new ICompletionProposal[0]);
		} catch (final Exception e) {
			// Any exception is logged and the method returns null.
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}

	protected CustomTemplateProposal createProposal(final Template template, final TemplateContext context, final IRegion region,
			final int relevance) {
		return new CustomTemplateProposal(template, context, region, getImage(template), relevance);
	}
	
	/**
	 * Gets the project that this content assist is for
	 * 
	 * @return the IProject, or null if project is not defined
	 */
	@Override
	protected IProject getProject() {
		// Null is returned for a missing editor, a non-file input, a null file or a null project.
		if ( editor == null) {
			return null;
		}
	
		if ( !(editor.getEditorInput() instanceof FileEditorInput)) {
			return null;
		}
	
		final IFile iFile = ((FileEditorInput)editor.getEditorInput()).getFile();
		if (iFile == null) {
			return null;
		}
	
		final IProject iProject = iFile.getProject();
		if (iProject == null) {
			return null;
		}

		return iProject;
	}

	@Override
	protected TemplateProposal createTemplateProposal(final Template template, final TemplateContext context, 
			final IRegion region, final int relevance) {
		// Both factory methods delegate to createProposal, so a subclass overriding it changes
		// every proposal built here.
		return createProposal(template, context, region, relevance);
	}

	protected ICompletionProposal createCompletionProposal(final Template template, final TemplateContext context,
			final IRegion region, final int relevance) {
		return createProposal(template, context, region, relevance);
	}

}
