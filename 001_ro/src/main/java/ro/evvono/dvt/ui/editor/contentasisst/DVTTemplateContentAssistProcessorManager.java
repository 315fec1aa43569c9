/*
 * Base for template-based content assist in the editor. It reads templates from a file in the
 * project, drops disabled or deleted entries, extracts the identifier prefix before the cursor and
 * ranks templates by whether their pattern starts with that prefix. Subclasses supply the project,
 * the template file, the context type, proposal creation and proposal computation. loadTemplates
 * asks getTemplateFile for the file, then calls readTemplates, and falls back to an empty array
 * when the file is absent, empty or unreadable. The editor can be given after construction through
 * setEditor.
 */
package ro.evvono.dvt.ui.editor.contentasisst;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Comparator;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.TemplateCompletionProcessor;
import org.eclipse.jface.text.templates.TemplateContext;
import org.eclipse.jface.text.templates.TemplateContextType;
import org.eclipse.jface.text.templates.TemplateProposal;
import org.eclipse.jface.text.templates.persistence.TemplatePersistenceData;
import org.eclipse.jface.text.templates.persistence.TemplateReaderWriter;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTStartupConstants;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.views.templates.TemplatesViewUtils;
import ro.evvono.dvt.utils.DVTUtilsCommon;

public abstract class DVTTemplateContentAssistProcessorManager extends TemplateCompletionProcessor {

	protected DVTContentAssistProcessorManager processorManager;
	protected DVTEditor editor;
	/**
	 * Shared by all instances. It puts higher relevance first and casts each element to
	 * TemplateProposal, so it only suits lists of template proposals.
	 */
	protected static final Comparator<ICompletionProposal> proposalComparator = new ProposalComparator();

	protected boolean active;
	protected int offset;

	/**
	 * Created from a contentAssistProcessorManager use this constructor. The
	 * editor has to be set afterwards.
	 */
	protected DVTTemplateContentAssistProcessorManager(DVTContentAssistProcessorManager processorManager) {
		this.processorManager = processorManager;
	}

	protected DVTTemplateContentAssistProcessorManager(
			DVTContentAssistProcessorManager processorManager,
			DVTEditor editor) {
		this.processorManager = processorManager;
		this.editor = editor;
	}

	public void setProcessorManager(DVTContentAssistProcessorManager processorManager) {
		this.processorManager = processorManager;
	}

	/**
	 * Sets the editor
	 *
	 * @param editor
	 */
	public void setEditor(DVTEditor editor) {
		this.editor = editor;
	}

    @Override
    protected int getRelevance(Template template, String prefix) {
        // Compares the template pattern, not its name, ignoring case. For example, prefix "fo"
        // against pattern "For ${x}" gives 1. An empty prefix gives 1 for every template.
        return template.getPattern().toLowerCase().startsWith(prefix.toLowerCase()) ? 1 : 0;
    }

	@Override
	protected Image getImage(Template template) {
		return DVTImages.imageCache.getImage(DVTImages.TEMPLATE_OBJ);
	}

	protected boolean isPrefixAllowed(String prefix) {
		// While the language server runs, a null or empty prefix is rejected unless in test mode.
		// Otherwise every prefix is allowed.
		if (DVTStartupConstants.isLSRunning.get()) {
			if (TestHelper.isTestMode())
				return true;
			else
				return !(prefix == null || prefix.isEmpty());
		}
		return true;
	}

	/**
	 * Loads the templates from the template file if the file
	 * exists, otherwise an empty array is returned
	 *
	 * @return the loaded templates
	 */
	protected Template[] loadTemplates() {

		File tmpFile = getTemplateFile();

		// A zero-length file is treated like a missing one, so the reader never parses an empty
		// stream.
		if (tmpFile == null || !tmpFile.exists() || tmpFile.length() == 0)
			return new Template[0];

		Template[] read = readTemplates(tmpFile);
		// A null result means reading failed. The error has already been logged by readTemplates.
		if (read == null) {
			return new Template[0];
		}
		return read;
	}

	/**
	 * @param templateTypeID
	 * @return configuration file dedicated for templates
	 */
	protected File getTemplateFileFor(String templateTypeID) {
		final IProject project = getProject();
		if(project == null)
			return null;
		IPath projectPath = project.getLocation();
		if (projectPath == null)
			return null; // if resource was removed the filepath is NULL

		String fileName = TemplatesViewUtils.TEMPLATE_FILE_NAMES.get(templateTypeID);
		final IPath templateFilePath = projectPath.append(".dvt").append(fileName);
		return templateFilePath.toFile();
	}


	public Template[] readTemplates(File file) {
		TemplateReaderWriter reader = new TemplateReaderWriter();
		TemplatePersistenceData[] templatesData = null;
		BufferedReader fileReader = null;
		try {
			fileReader = new BufferedReader(new FileReader(file));
			templatesData = reader.read(fileReader);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		// Runs after the catch, so the reader is closed both after a successful read and after a
		// failure.
		DVTUtilsCommon.INSTANCE.closeClosable(fileReader);

		// A null return signals a read failure, while a file whose templates are all disabled or
		// deleted yields an empty array.
		if (templatesData == null)
			return null;

		final ArrayList<Template> templates = new ArrayList<Template>();
		for (TemplatePersistenceData templateData : templatesData) {
			// deleted or disabled templates should not be regarded
			if (!templateData.isEnabled() || templateData.isDeleted())
				continue;
			templates.add(templateData.getTemplate());
		}
		return templates.toArray(new Template[templates.size()]);
	}

	@Override
	protected String extractPrefix(ITextViewer viewer, int offset) {
		int i = offset;
        final IDocument document = viewer.getDocument();
        // An offset past the end of the document yields an empty prefix instead of a
        // BadLocationException.
        if (i > document.getLength()) {
            return "";
        }

        try {
            // Walks left over identifier characters and backticks. For "x = `def|" the scan stops
            // at the space, giving "`def". For "obj.fo|" it meets the dot right before the
            // identifier and returns null, so member accesses get no template prefix.
            while (i > 0) {
                char ch = document.getChar(i - 1);
                if (ch == '.') {
                    return null;
                }

                // Any other character ends the prefix. A dot further left, behind such a
                // character, therefore does not matter.
                if (!Character.isJavaIdentifierPart(ch) && ch != '`') {
                    break;
                }

                i--;
            }

            // The prefix is the text from the first accepted character up to the offset. It is
            // empty when the cursor follows a non-identifier character.
            return document.get(i, offset - i);
        } catch (BadLocationException e) {
            return "";
        }
	}

	/**
	 * @return project where to load templates from
	 */
	protected abstract IProject getProject();

	/**
	 * @return file where the templates are stored
	 */
	protected abstract File getTemplateFile();

	@Override
	public abstract Template[] getTemplates(String templateTypeID);

	@Override
	protected abstract TemplateContextType getContextType(ITextViewer viewer,
			IRegion region);

	protected abstract TemplateProposal createTemplateProposal(Template template,
			TemplateContext context, IRegion region, int relevance);

	@Override
	public abstract ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset);

	@Override
	protected ICompletionProposal createProposal(Template template,
			TemplateContext context, IRegion region, int relevance) {
		// Routes the framework's proposal creation to the subclass hook, which receives the
		// relevance computed by getRelevance.
		return createTemplateProposal(template, context, region, relevance);
	}

	protected static final class ProposalComparator implements Comparator {


		public int compareRelevance(ICompletionProposal o1, ICompletionProposal o2) {
			// The subtraction is reversed (o2 minus o1) to give descending order. For relevances 1
			// and 0, the result puts the 1 first.
			return ((TemplateProposal) o2).getRelevance() - ((TemplateProposal) o1).getRelevance();
		}


		@Override
		public int compare(Object o1, Object o2) {
			return compareRelevance((ICompletionProposal) o1,(ICompletionProposal) o2);
		}
	}
}
