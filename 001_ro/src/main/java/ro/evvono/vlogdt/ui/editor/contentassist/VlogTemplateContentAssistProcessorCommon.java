/*
 * Supplies code-template completion proposals for a Verilog-family editor on top of a shared
 * processor manager. computeCompletionProposals takes the word before the caret and gathers
 * templates from two sources: the context type's store and loadTemplates. It drops templates whose
 * pattern fails validation for the context and keeps those whose prefix matches in the current,
 * unknown or file-content context. It then sorts them and filters them again by name, using match
 * flags read from preferences. The inherited active and offset fields carry state between calls,
 * so a request made one character after a successful one stops early when that character cannot
 * extend a word.
 */
package ro.evvono.vlogdt.ui.editor.contentassist;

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

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.contentasisst.DVTTemplateContentAssistProcessorManager;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.core.VlogPlugin;
import ro.evvono.vlogdt.templates.TemplateEditorUI;

public abstract class VlogTemplateContentAssistProcessorCommon extends DVTTemplateContentAssistProcessorManager {

	/**
	 * Path of the template file
	 */
	public static final String templateFilePath = "/templates/vlog.xml";

	protected VlogTemplateContentAssistProcessorCommon(VlogContentAssistProcessorManager manager) {
		super(manager);
	}

	@Override
	protected File getTemplateFile() {
		return getTemplateFileFor("ro.evvono.vlogdt.VlogNature");
	}

	/**
	 * Returns the template context type of the current context
	 */
	@Override
	protected TemplateContextType getContextType(ITextViewer viewer, IRegion region) {
		return TemplateEditorUI.getDefault().getContextTypeRegistry().getContextType(processorManager.getContextType());
	}

	/**
	 * Computes the template proposals and keeps only the ones matching the typed prefix.
	 */
	@Override
	public ICompletionProposal[] computeCompletionProposals(final ITextViewer viewer, final int lineOffset) {
		try {
			// proposals were just computed and one more character was typed
			if (active && offset + 1 == lineOffset) {
				// Active is cleared before the check, so a second character typed without a new
				// successful call no longer counts as a continuation. Math.max keeps the read in
				// bounds at document offset 0.
				active = false;
				offset = lineOffset;
				final char ch = viewer.getDocument().getChar(Math.max(0, lineOffset - 1));
				if (!Character.isJavaIdentifierPart(ch) && ch != '`') {
					return null; // not part of an identifier or a macro name
				}
			}

			// Each call records its offset and starts inactive, so an early return or failure is
			// never treated as a continuation.
			offset = lineOffset;
			active = false;

			if (!((VlogContentAssistProcessorManager) processorManager).templatesEnabled) {
				return null; // no templates enabled
			}

			// Text selection
			final ITextSelection selection = processorManager.getSelection(viewer);
			int startOffset;
			// When a selection starts at the caret, the prefix is read back from the selection's
			// end; a selection at 20 with length 5 gives startOffset 25.
			if ((selection != null) && (selection.getOffset() == lineOffset)) {
				startOffset = selection.getOffset() + selection.getLength();
			} else {
				startOffset = lineOffset;
			}

			// The prefix which was used to ask for completions
			final String prefix = extractPrefix(viewer, startOffset);
			if ((prefix == null) || !(isPrefixAllowed(prefix))) {
				return null;
			}

			// The region spans the typed prefix, so an applied proposal replaces it; prefix "alw"
			// ending at 30 gives a region starting at 27 with length 3.
			final Region linePartition = new Region(startOffset - prefix.length(), prefix.length());
			final TemplateContext context = createContext(viewer, linePartition);
			if (context == null) {
				// An empty array is returned here, unlike the null returned by the other early
				// exits.
				return new ICompletionProposal[0];
			}

			if (selection != null) {
				// Lets template patterns insert the selected text through the selection variable.
				context.setVariable("selection", selection.getText());
			}

			// Get the templates based on the current context
			final Template[] templates1 = getTemplates(context.getContextType().getId());
			final Template[] templates2 = loadTemplates();

			final ArrayList<Template> temp = new ArrayList<Template>();
			// Loaded templates come first; duplicates between the two sources are kept.
			temp.addAll(Arrays.asList(templates2));
			temp.addAll(Arrays.asList(templates1));

			// Add them to the list "proposals"
			List<CustomTemplateProposal> proposals = new ArrayList<CustomTemplateProposal>();
			for (final Template template : temp) {
				try {
					context.getContextType().validate(template.getPattern());
				} catch (TemplateException e) {
					// templates which do not compile in the current context (based on the template context type)
					continue;
				}
				if (template.matches(prefix, context.getContextType().getId()) || template.matches(prefix, "ro.evvono.vlogdt.templates.contextType.unknown")
						|| template.matches(prefix, "ro.evvono.vlogdt.templates.contextType.file_content")) {
					proposals.add(createCustomProposal(template, context, linePartition, getRelevance(template, prefix)));
				}
			}

			Collections.sort(proposals, VlogTemplateContentAssistProcessorCommon.proposalComparator);

			// Filter the proposals by the current prefix
			boolean ignoreCase = VlogPlugin.getInstance().getLspPreferences().getBoolean("ca.ignore_case");
			boolean camelCase = VlogPlugin.getInstance().getLspPreferences().getBoolean("ca.camel_case");
			// Bit 0x20 is always set, 8 is added for ignore case and 4 for camel case. Bit 2 is
			// added when prefix match is enabled or camel case is off; ignore case alone gives
			// 0x2A.
			int flags = 0x20;
			flags |= ignoreCase ? 8 : 0;
			flags |= camelCase ? 4 : 0;
			flags |= VlogPlugin.getInstance().getLspPreferences().getBoolean("ca.prefix_match") || !camelCase ? 2 : 0;

			List<CustomTemplateProposal> filterProposals = new ArrayList<CustomTemplateProposal>();
			for (CustomTemplateProposal prop : proposals) {
				// Names are lowercased and spaces become underscores before matching, so "Always
				// Block" is tested as "always_block" against the lowercased prefix.
				if (DVTStringUtil.matchesWithFlags(prop.getTemplateName().toLowerCase().replace(' ', '_'), prefix.toLowerCase(), flags)) {
					filterProposals.add(prop);
				}
			}
			// Reached only after a full pass, so only this path lets the next keystroke use the
			// continuation check.
			this.active = true;

			return filterProposals.toArray(new ICompletionProposal[0]);
		} catch (Exception e) {
			// Any failure is logged and yields no proposals, leaving active false.
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}

	protected CustomTemplateProposal createCustomProposal(Template template, TemplateContext context, IRegion region, int relevance) {
		return new CustomTemplateProposal(template, context, region, getImage(template), relevance);
	}

	@Override
	protected IProject getProject() {
		IFile file = ((VlogContentAssistProcessorManager) processorManager).getFile();
		// Without an editor file there is no project, and null is passed on.
		if (file == null) {
			return null;
		}
		return file.getProject();
	}

	/**
	 * Both base-class factory hooks route to createCustomProposal, so every proposal gets the
	 * template image and the given relevance.
	 */
	@Override
	protected TemplateProposal createTemplateProposal(Template template, TemplateContext context, IRegion region, int relevance) {
		return createCustomProposal(template, context, region, relevance);
	}

	@Override
	protected ICompletionProposal createProposal(Template template, TemplateContext context, IRegion region, int relevance) {
		return createCustomProposal(template, context, region, relevance);
	}
}
