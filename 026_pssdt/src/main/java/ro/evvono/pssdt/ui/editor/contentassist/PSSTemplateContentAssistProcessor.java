package ro.evvono.pssdt.ui.editor.contentassist;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.IRegion;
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
import ro.evvono.pssdt.templates.TemplateEditorUI;
import ro.evvono.pssdt.ui.editor.PSSEditor;

/**
 * Computes the template proposals of the PSS editor: the templates of the PSS template store and
 * those of the project (.dvt/pssdt_code_templates.xml) that match the prefix at the offset.
 */
public class PSSTemplateContentAssistProcessor extends DVTTemplateContentAssistProcessorManager {

	private static final String PSS_NATURE = "ro.evvono.pssdt.pssnature";
	private static final String UNKNOWN_CONTEXT_TYPE = "ro.evvono.pssdt.templates.contextType.unknown";

	public PSSTemplateContentAssistProcessor(PSSEditor editor, PSSContentAssistProcessorManager manager) {
		super(manager, editor);
	}

	@Override
	protected IProject getProject() {
		// editor is the superclass field; with no editor there is no project.
		return editor == null ? null : editor.getProject();
	}

	@Override
	protected File getTemplateFile() {
		return getTemplateFileFor(PSS_NATURE);
	}

	/**
	 * The enabled templates of the PSS template store followed by those of the project.
	 */
	@Override
	public Template[] getTemplates(String contextTypeId) {
		List<Template> templates = new ArrayList<>();
		// With no template store, only the project templates are offered; otherwise the store
		// templates come first in the result.
		if (TemplateEditorUI.getDefault().getTemplateStore() != null) {
			templates.addAll(Arrays.asList(TemplateEditorUI.getDefault().getTemplateStore().getTemplates()));
		}
		templates.addAll(Arrays.asList(loadTemplates()));
		return templates.toArray(new Template[templates.size()]);
	}

	@Override
	protected TemplateContextType getContextType(ITextViewer viewer, IRegion region) {
		// The viewer and region are ignored, so the same registry entry is used for every offset.
		return TemplateEditorUI.getDefault().getContextTypeRegistry().getContextType(UNKNOWN_CONTEXT_TYPE);
	}

	@Override
	protected TemplateProposal createTemplateProposal(Template template, TemplateContext context, IRegion region,
			int relevance) {
		return new TemplateProposal(template, context, region, getImage(template), relevance);
	}

	@Override
	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
		try {
			String prefix = extractPrefix(viewer, offset);
			// A missing or disallowed prefix yields null, while a missing context yields an empty
			// array.
			if (prefix == null || !isPrefixAllowed(prefix)) {
				return null;
			}
			Region region = new Region(offset - prefix.length(), prefix.length());
			TemplateContext context = createContext(viewer, region);
			if (context == null) {
				return new ICompletionProposal[0];
			}
			String contextTypeId = context.getContextType().getId();
			List<ICompletionProposal> proposals = new ArrayList<>();
			for (Template template : getTemplates(contextTypeId)) {
				try {
					// A template whose pattern fails validation for the context type is skipped
					// without logging.
					context.getContextType().validate(template.getPattern());
				} catch (TemplateException e) {
					continue;
				}
				// Templates for the unknown context type are offered in every context.
				if ((template.matches(prefix, contextTypeId) || template.matches(prefix, UNKNOWN_CONTEXT_TYPE))
						&& template.getName().toLowerCase().startsWith(prefix.toLowerCase())) {
					proposals.add(createProposal(template, context, region, getRelevance(template, prefix)));
				}
			}
			proposals.sort(proposalComparator);
			return proposals.toArray(new ICompletionProposal[proposals.size()]);
		} catch (Exception e) {
			// Any failure is logged and yields no proposals instead of breaking the editor.
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}
}
