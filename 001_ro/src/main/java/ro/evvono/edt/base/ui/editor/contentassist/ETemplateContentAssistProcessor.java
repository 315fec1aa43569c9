/*
 * Supplies template completions for an editor by gathering templates from the plugin's template
 * store and from an XML file in the project. Only templates whose pattern validates are kept, and
 * only those accepted for the current or the "unknown" context type. They are ranked, then
 * filtered by name against the typed prefix using the user's matching preferences.
 * computeCompletionProposals drives this: extractPrefix finds the identifier before the caret,
 * createProposal wraps each template, and getProjectTemplates rereads the project file on every
 * request. The fCA and fOffset fields carry state between consecutive requests, and an applied
 * proposal formats its pattern with the caret line's indentation before inserting it.
 */
package ro.evvono.edt.base.ui.editor.contentassist;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension4;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension6;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.TemplateCompletionProcessor;
import org.eclipse.jface.text.templates.TemplateContext;
import org.eclipse.jface.text.templates.TemplateContextType;
import org.eclipse.jface.text.templates.TemplateException;
import org.eclipse.jface.text.templates.TemplateProposal;
import org.eclipse.jface.text.templates.persistence.TemplatePersistenceData;
import org.eclipse.jface.text.templates.persistence.TemplateReaderWriter;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.part.FileEditorInput;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.ui.editor.textchanges.DVTFileModificationValidator;
import ro.evvono.dvt.utils.CommentUtils;
import ro.evvono.dvt.utils.DVTDocumentCommon;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.ui.editor.AbstractEEditor;
import ro.evvono.edt.base.ui.editor.ESourceViewerConfiguration;

public class ETemplateContentAssistProcessor extends TemplateCompletionProcessor {

	/**
	 * Names of the project template files, looked up under the project's ".dvt" folder by
	 * getProjectTemplatesFile; the editor's plugin mode picks which one.
	 */
	private final static String EDT_CODE_TEMPLATES = "edt_code_templates.xml";
	private final static String SLNDT_CODE_TEMPLATES = "sln_code_templates.xml";
	private final static String SDLDT_CODE_TEMPLATES = "sdl_code_templates.xml";

	private static final class ProposalComparator implements Comparator<ICompletionProposal> {
		@Override
		public int compare(ICompletionProposal o1, ICompletionProposal o2) {
			// Sorts by descending relevance, so a proposal with relevance 1 comes before one with
			// 0; the casts rely on the list holding only TemplateProposal instances, as
			// computeCompletionProposals builds it.
			return ((TemplateProposal) o2).getRelevance() - ((TemplateProposal) o1).getRelevance();
		}
	}

	private static final Comparator<ICompletionProposal> fgProposalComparator = new ProposalComparator();

	private EContentAssistProcessorManager fProcessor;

	private TextEditor fEditor;
	private IEPluginConfig fPluginConfig;

	public ETemplateContentAssistProcessor(IEPluginConfig pluginConfig, TextEditor editor,
			EContentAssistProcessorManager ecamgr) {
		fProcessor = ecamgr;
		fEditor = editor;
		fPluginConfig = pluginConfig;
	}

	/**
	 * Compares the template's pattern text, not its name, ignoring case: prefix "fo" and pattern
	 * "for (...)" give 1; an empty prefix gives 1 for every template.
	 */
	protected int getRelevance(Template template, String prefix) {
		if (template.getPattern().toLowerCase().startsWith(prefix.toLowerCase())) {
			return 1;
		}
		return 0;
	}

	/**
	 * The context type id is ignored, so the whole store is returned and context filtering happens
	 * later in computeCompletionProposals.
	 */
	protected Template[] getTemplates(String contextTypeId) {
		return fPluginConfig.getTemplateEditor().getTemplateStore().getTemplates();
	}

	/**
	 * The region is ignored; the context type id comes from the processor manager.
	 */
	protected TemplateContextType getContextType(ITextViewer viewer, IRegion region) {
		return fPluginConfig.getTemplateEditor().getContextTypeRegistry().getContextType(fProcessor.getContextType());
	}

	protected Image getImage(Template template) {
		return DVTImages.imageCache.getImage(DVTImages.TEMPLATE_OBJ);
	}

	/**
	 * fCA becomes true only after a request returns proposals, and fOffset holds the last
	 * request's offset; together they detect a request made one character later.
	 */
	private boolean fCA = false;
	private int fOffset;

	@Override
	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {

		try {
			// A request exactly one character after a successful one is checked first: if that
			// character is neither an identifier character nor '#', null ends completion; Math.max
			// keeps offset 0 from reading index -1.
			if (fCA && fOffset + 1 == offset) {
				fCA = false;
				fOffset = offset;
				char c = viewer.getDocument().getChar(Math.max(0, offset - 1));
				if (!Character.isJavaIdentifierPart(c) && c != '#')
					return null;
			}
			fOffset = offset;
			fCA = false;
			ITextSelection selection = fProcessor.getSelection(viewer);
			// When a selection starts at the caret, completion works from the selection's end, so
			// the prefix is read before that end.
			if (selection != null && selection.getOffset() == offset)
				offset = selection.getOffset() + selection.getLength();

			String prefix = extractPrefix(viewer, offset);
			// The region spans only the prefix and ends at the offset, so applying a proposal
			// replaces the typed prefix.
			Region region = new Region(offset - prefix.length(), prefix.length());
			TemplateContext context = createContext(viewer, region);
			if (context == null) {
				return new ICompletionProposal[0];
			}
			if (selection != null) {
				// Makes the selected text available to templates as the "selection" variable.
				context.setVariable("selection", selection.getText());
			}

			Template[] templates = getTemplates(context.getContextType().getId());

			// also add project templates
			Template[] projectTemplates = getProjectTemplates();
			// Project templates go first; the stable sort keeps them ahead of store templates of
			// equal relevance.
			ArrayList<Template> allTemplates = new ArrayList<Template>();
			allTemplates.addAll(Arrays.asList(projectTemplates));
			allTemplates.addAll(Arrays.asList(templates));

			List<CustomTemplateProposal> matches = new ArrayList<>();
			for (Template template : allTemplates) {
				try {
					// A pattern that fails validation for this context type drops the template
					// without logging.
					context.getContextType().validate(template.getPattern());
				} catch (TemplateException e) {
					continue;
				}
				// Template.matches is asked for the current context type id and then the "unknown"
				// id; acceptance by either keeps the template.
				if (template.matches(prefix, context.getContextType().getId())
						|| template.matches(prefix, "ro.evvono.edt.templates.contextType.unknown")) {
					matches.add(createProposal(template, context, (IRegion) region, getRelevance(template, prefix)));
				}
			}

			Collections.sort(matches, fgProposalComparator);

			// The three preferences are read on every request, so changes take effect at the next
			// completion.
			boolean ignoreCase = fPluginConfig.getPlugin().getPreferenceStore().getBoolean("ca.ignore_case");
			boolean camelCase = fPluginConfig.getPlugin().getPreferenceStore().getBoolean("ca.camel_case");
			boolean prefixMatch = fPluginConfig.getPlugin().getPreferenceStore().getBoolean("ca.prefix_match");

			// The preference bits are combined into a flag word for matchesWithFlags. 0x20 is always
			// set, and bit 2 is set whenever camel case is off, so plain matching still works. For
			// example, ignore case on and camel case off gives 0x20|8|2 = 0x2A.
			int matchType = 0x20 | (ignoreCase ? 8 : 0)
					| (camelCase ? 4 : 0)
					| ((prefixMatch || !camelCase) ? 2 : 0);

			ArrayList<CustomTemplateProposal> proposals = new ArrayList<CustomTemplateProposal>();
			for (CustomTemplateProposal match : matches) {
				// Names are lowercased and spaces turned into underscores, so a template named
				// "For Each" is compared as "for_each" with the lowercased prefix.
				String templateName = match.getTemplateName().toLowerCase();
				templateName = templateName.replace(' ', '_');
				if (DVTStringUtil.matchesWithFlags(templateName, prefix.toLowerCase(), matchType))
					proposals.add(match);
			}
			// Set only on success; an exception leaves fCA false, so the next request skips the
			// one-character check.
			fCA = true;

			return proposals.toArray(new ICompletionProposal[0]);
		} catch (Exception e) {
			// Failures are logged and null is returned, which shows no proposals.
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}

	/**
	 * Template proposal with a styled label, HTML-escaped hover text and formatting on insert; the
	 * first constructor leaves pluginConfig null, and that null then reaches the formatting
	 * configuration.
	 */
	static class CustomTemplateProposal extends TemplateProposal implements ICompletionProposalExtension4,
			ICompletionProposalExtension6 {

		private IEPluginConfig pluginConfig;

		public CustomTemplateProposal(Template template, TemplateContext context, IRegion region, Image image,
				int relevance) {
			super(template, context, region, image, relevance);
		}

		public CustomTemplateProposal(IEPluginConfig pluginConfig, Template template, TemplateContext context,
				IRegion region, Image image, int relevance) {
			super(template, context, region, image, relevance);
			this.pluginConfig = pluginConfig;
		}

		@Override
		public String getAdditionalProposalInfo() {
			String additionalProposalInfo = super.getAdditionalProposalInfo();

			// In old verbatim mode newlines become "<br>" with no escaping; otherwise blank text
			// gives "" and other text is escaped and wrapped, so "a<b" becomes <pre
			// class="template">a&lt;b</pre>.
			if (CommentUtils.getInstance().isOldVerbatim()) {
				return additionalProposalInfo.replace("\n", "<br>");
			}
			if (additionalProposalInfo.trim().isEmpty()) {
				return "";
			}
			return DVTStringUtil.concat("<pre class=\"template\">",
					additionalProposalInfo.replace("<", "&lt;").replace(">", "&gt;"), "</pre>");
		}

		@Override
		public void apply(ITextViewer viewer, char trigger, int stateMask, int offset) {
			try {
				// If the viewer isn't editable, the CoreException is logged and nothing is
				// inserted.
				DVTFileModificationValidator.validateEditable(viewer);
				String formattedPattern = formatReplacementString(viewer, offset);
				// The template's pattern is overwritten with the formatted text only while the
				// proposal is applied; the shared Template object gets its own pattern back.
				String originalPattern = getTemplate().getPattern();
				getTemplate().setPattern(formattedPattern);
				try {
					// The finally block restores the pattern even when insertion throws.
					super.apply(viewer, trigger, stateMask, offset);
				} finally {
					getTemplate().setPattern(originalPattern);
				}
			} catch (CoreException e) {
				DVTLogger.INSTANCE.logError(e);
				return;
			}
		}

		private String formatReplacementString(ITextViewer viewer, int offset) {
			final String pattern = getTemplate().getPattern();
			try {
				IDocument d = viewer.getDocument();
				// Indentation of the caret's line up to the offset; null is treated as no
				// indentation.
				int line = d.getLineOfOffset(offset);
				String indent = DVTDocumentCommon.getIndentOfLine(d, line, offset);
				if (indent == null) {
					indent = "";
				}

				// The trimmed pattern is formatted with a configuration built through the
				// supplier; a null result falls back to the trimmed pattern, and the final result
				// is trimmed again.
				String replacementString = pattern.trim();

				String result = Utils.formatText(() -> {
					return new ESourceViewerConfiguration(pluginConfig, null);
				}, replacementString, d, indent, true);

				if (result == null)
					result = replacementString;
				result = result.trim();
				return result;
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
			}

			// Any formatting failure inserts the raw, untrimmed pattern.
			return pattern;
		}

		public String getTemplateName() {
			return super.getTemplate().getName();
		}

		public boolean isAutoInsertable() {
			return getTemplate().isAutoInsertable();
		}

		@Override
		public StyledString getStyledDisplayString() {
			// The label is the name, followed by " - description" in qualifier style when a
			// description exists, e.g. "for - iterate".
			StyledString displayString = new StyledString(getTemplateName());
			String templateDescription = getTemplate().getDescription();
			if (templateDescription != null && !templateDescription.isEmpty()) {
				displayString.append(new StyledString(new StringBuilder(" - ").append(templateDescription).toString(),
						StyledString.QUALIFIER_STYLER));
			}
			return displayString;
		}
	}

	@Override
	protected CustomTemplateProposal createProposal(Template template, TemplateContext context, IRegion region,
			int relevance) {
		// Passing fPluginConfig uses the constructor that gives the proposal a configuration for
		// formatting.
		return new CustomTemplateProposal(fPluginConfig, template, context, region, getImage(template), relevance);
	}

	/**
	 * Walks left while the preceding character is an identifier character: text "x = foo" with the
	 * offset at its end gives "foo"; '#' stops the walk, and an offset past the document end gives
	 * "".
	 */
	protected String extractPrefix(ITextViewer viewer, int offset) {
		int i = offset;
		IDocument document = viewer.getDocument();

		if (i > document.getLength())
			return "";

		try {
			while (i > 0) {
				char ch = document.getChar(i - 1);
				if (!Character.isJavaIdentifierPart(ch))
					break;
				i--;
			}

			return document.get(i, offset - i);
		} catch (BadLocationException e) {
			return "";
		}
	}

	/**
	 * Returns null unless the editor edits a workspace file that has a project.
	 */
	protected IProject getProject() {
		if (fEditor == null)
			return null;
		if (!(fEditor.getEditorInput() instanceof FileEditorInput)) {
			return null;
		}

		IFile file = ((FileEditorInput) fEditor.getEditorInput()).getFile();

		if (file == null)
			return null;

		IProject project = file.getProject();

		if (project == null)
			return null;

		return project;
	}

	private File getProjectTemplatesFile() {

		IProject project = getProject();
		if (project == null) {
			return null;
		}

		if (fEditor instanceof AbstractEEditor) {
			IEPluginConfig pluginConfig = ((AbstractEEditor) fEditor).getEPluginConfig();
			if ((DVTUtilsCommon.INSTANCE.isInSLNMode(pluginConfig))) {
				return project.getLocation().append(".dvt").append(SLNDT_CODE_TEMPLATES).toFile();
			} else if ((DVTUtilsCommon.INSTANCE.isInSDLMode(pluginConfig))) {
				return project.getLocation().append(".dvt").append(SDLDT_CODE_TEMPLATES).toFile();
			}
		}

		return project.getLocation().append(".dvt").append(EDT_CODE_TEMPLATES).toFile();
	}

	private Template[] getProjectTemplates() {
		File file = getProjectTemplatesFile();
		// A missing or unreadable file gives an empty array, so the caller can always add the
		// result.
		if ((file != null) && file.exists()) {
			Template[] result = getTemplatesFromFile(file);
			if (result == null) {
				return new Template[0];
			}
			return result;
		} else {
			return new Template[0];
		}
	}

	private Template[] getTemplatesFromFile(File file) {
		TemplateReaderWriter templateReaderWriter = new TemplateReaderWriter();
		TemplatePersistenceData[] templatePersistenceData = null;

		// Read errors are logged and leave the data null, so null is returned; the reader is
		// closed either way.
		try (Reader templateFileReader = new BufferedReader(new FileReader(file));) {
			templatePersistenceData = templateReaderWriter.read(templateFileReader);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		if (templatePersistenceData == null) {
			return null;
		}

		// collect templates
		ArrayList<Template> result = new ArrayList<Template>();
		for (TemplatePersistenceData tpd : templatePersistenceData) {
			// Only entries that are enabled and not deleted become templates.
			if (tpd.isEnabled() && !tpd.isDeleted()) {
				result.add(tpd.getTemplate());
			}
		}

		return result.toArray(new Template[result.size()]);
	}

}
