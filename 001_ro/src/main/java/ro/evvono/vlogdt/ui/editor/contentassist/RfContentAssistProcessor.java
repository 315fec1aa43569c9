/*
 * Computes content-assist proposals for the editor tracked by a VlogContentAssistProcessorManager.
 * computeCompletionProposals checks for a project and an enabled feature. getProposals then runs
 * an R2LProposalManager at the offset and turns its result container into either file-path
 * proposals or lazy element proposals. The manager's cancel flag is checked between steps, so a
 * cancelled request returns null. Exceptions are logged and also yield null. CompletionProposal is
 * a plain replacement proposal that can reopen content assist after it is applied.
 */
package ro.evvono.vlogdt.ui.editor.contentassist;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension4;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.progress.UIJob;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.editor.DVTProjectionViewer;
import ro.evvono.dvt.ui.editor.contentasisst.IKeywordProposal;
import ro.evvono.dvt.ui.editor.contentasisst.IRfContentAssistProcessor;
import ro.evvono.dvt.ui.editor.textchanges.DVTFileModificationValidator;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.vlogdt.core.VlogPlugin;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.r2lparser.R2LProposalManager;
import ro.evvono.vlogdt.r2lparser.R2LResultContainer;

public class RfContentAssistProcessor implements IContentAssistProcessor, IRfContentAssistProcessor {

	/**
	 * Supplies the project, editor, file, scope, instance and cancel state that getProposals and
	 * createElementProposals read.
	 */
	private VlogContentAssistProcessorManager manager;
	/**
	 * Set from the result container of the last proposal computation.
	 */
	public boolean inFileContext;


	public RfContentAssistProcessor(VlogContentAssistProcessorManager manager) {
		this.manager = manager;
	}


	public VlogContentAssistProcessorManager getManager() {
		return manager;
	}


	/**
	 * Returns null when there is no project, when the feature is disabled for the project, or when
	 * getProposals yields nothing. Any exception is logged and also gives null.
	 */
	@Override
	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int contentOffset) {
		try {
			RfProject project = manager.getProject();
			if (project == null) {
				return null;
			}

			// Proposals are computed only when this feature is enabled for the underlying project.
			if (!DVTPlugin.getInstance().getFeatureManager().isFeatureEnabled(project.getProject(), "F7376")) {
				return null;
			}

			ICompletionProposal[] proposals = getProposals(viewer, contentOffset);
			if (proposals != null) {
				return proposals;
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}


	/**
	 * No context information is offered. The auto-activation methods below also return null, so no
	 * typed character opens content assist automatically.
	 */
	@Override
	public IContextInformation[] computeContextInformation(ITextViewer viewer, int contentOffset) {
		return null;
	}


	@Override
	public char[] getCompletionProposalAutoActivationCharacters() {
		return null;
	}


	@Override
	public char[] getContextInformationAutoActivationCharacters() {
		return null;
	}


	@Override
	public String getErrorMessage() {
		return null;
	}


	@Override
	public IContextInformationValidator getContextInformationValidator() {
		return null;
	}


	/**
	 * Returns an array containing the completion proposals for a given content offset.
	 * 
	 * @param viewer
	 * @param contentOffset
	 * @return the completion proposals.
	 */
	protected ICompletionProposal[] getProposals(ITextViewer viewer, int contentOffset) {
		// Each early return gives null, meaning no proposals. These cover a missing editor, a
		// cancelled request, no document, a file with no parser path, or an empty result.
		if (manager.getEditor() == null)
			return null;
		IDocument document = viewer.getDocument();
		try {
			if (manager.isCanceled())
				return null;
			if (document == null)
				return null;

			ParserPath parserPath = DVTFileUtils.getInstance().toParserPath(manager.getFile());
			if (parserPath == null)
				return null;

			// The proposal manager does the actual analysis of the document at contentOffset. Only
			// its result container is kept.
			R2LResultContainer resultContainer = new R2LProposalManager(manager.getEditor(), manager.getProject(),
					manager.getScope(), manager.getInstance(), parserPath, document, contentOffset).getResultContainer();

			if (resultContainer == null)
				return null;

			if (manager.isCanceled())
				return null;

			IRfNamedElement[] currentElements = resultContainer.elements;
			File[] currentFiles = resultContainer.files;
			// The value is stored in the public field so callers can read it after this call.
			inFileContext = resultContainer.hasNoMessages();

			if (manager.isCanceled())
				return null;

			// File results take precedence over element results. alreadyInside is false here, so
			// file names are wrapped in double quotes.
			if (currentFiles != null) {
				return createFileProposals(viewer, currentFiles, contentOffset, resultContainer.name, false, false);
			} else if (currentElements != null && currentElements.length != 0) {
				// Removes only adjacent duplicates, where both name and signature match the last
				// kept element. For example, [a(int), a(int), b(), a(int)] gives [a(int), b(),
				// a(int)].
				ArrayList<IRfNamedElement> res = new ArrayList<>();
				res.add(currentElements[0]);
				IRfNamedElement previous = currentElements[0];
				for (int i = 1; i < currentElements.length; i++) {
					if (manager.isCanceled())
						return null;
					IRfNamedElement current = currentElements[i];
					if (!current.getName().equals(previous.getName()) || !current.getSignature().equals(previous.getSignature())) {
						res.add(current);
						previous = current;
					}
				}

				if (manager.isCanceled())
					return null;

				return createElementProposals(resultContainer.resolver, viewer, document, res,
						resultContainer.name, contentOffset, resultContainer.omitArguments, resultContainer.uvmFieldEditor, resultContainer.kind);
			} else
				return null;

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}


	/**
	 * Entry point for callers whose caret is already inside a quoted string. closeQuote decides
	 * whether a closing quote follows each file name.
	 */
	public ICompletionProposal[] getFileProposals(ITextViewer viewer, File[] currentFiles, int contentOffset, String scope, boolean closeQuote) {
		return createFileProposals(viewer, currentFiles, contentOffset, scope, true, closeQuote);
	}


	/**
	 * Returns an array with the proposals for files.
	 * 
	 * @param viewer
	 * @param currentFiles
	 * @param contentOffset
	 * @param alreadyInside specifies whether we're already inside a double quote.
	 * @return the <code>ICompletionProposal[] </code> array for files.
	 */
	protected ICompletionProposal[] createFileProposals(ITextViewer viewer, File[] currentFiles, int contentOffset, String scope, boolean alreadyInside, boolean assumeCloseQuote) {
		ArrayList<ICompletionProposal> res = new ArrayList<>();
		// A null scope is treated as "", so replacement offsets fall back to contentOffset itself.
		if (scope == null) {
			scope = "";
		}
		// Keeps the scope up to and including its last separator. On '/', "src/ab" gives "src/",
		// and a scope without a separator gives "".
		String nonFileScope = scope.contains(File.separator) ? scope.substring(0, scope.lastIndexOf(File.separator) + File.separator.length()) : "";

		// Marker files are recognised by identity with the manager's shared instances, not by
		// name.
		for (File file : currentFiles) {
			String fileName = file.getName();
			if (file == R2LProposalManager.TIMEOUT_MARKER_FILE) {
				String displayString = "For performance reasons, only showing a limited set of results...";
				String illustrationText = "The time needed for this task exceeds 2000 ms.";

				// Informational entry that replaces the typed scope with itself, leaving the text
				// unchanged. For example, with contentOffset 120 and scope "src/ab", the range 114
				// to 120 is rewritten with "src/ab" and the caret stays at 120.
				CompletionProposal proposal = new CompletionProposal(
						viewer, scope, contentOffset - scope.length(), scope.length(), scope.length(), DVTImages.imageCache.get(DVTImages.INFORMATION),
						illustrationText, null, displayString, false);
				res.add(0, proposal);// always show at beginning of list
			} else if (file == R2LProposalManager.LIMIT_MARKER_FILE) {
				// If both markers appear, the one met later ends up first, because each is
				// inserted at index 0.
				String displayString = "For performance reasons, only showing a limited set of results...";

				String illustrationText = "Only showing 20 entries per folder.";
				CompletionProposal proposal = new CompletionProposal(
						viewer, scope, contentOffset - scope.length(), scope.length(), scope.length(), DVTImages.imageCache.get(DVTImages.INFORMATION),
						illustrationText, null, displayString, false);
				res.add(0, proposal);// always show at beginning of list
			} else {
				String suggestedCompletion;
				Image img;
				if (file.isDirectory()) {
					// For example, with nonFileScope "src/" and directory "rtl", the result is
					// "src/rtl/" when the separator is '/'. triggerAssist is true for directories,
					// so assist reopens to list the directory's contents.
					suggestedCompletion = new StringBuilder(nonFileScope).append(fileName).append(File.separator).toString();
					img = DVTImages.imageCache.get(DVTImages.DESC_FOLDER);
				} else {
					// For example, "src/top.v" becomes "src/top.v\"" when assumeCloseQuote is set.
					// It becomes "\"src/top.v\"" when not alreadyInside.
					suggestedCompletion = new StringBuilder(nonFileScope).append(fileName).append(assumeCloseQuote ? "\"" : "").toString();
					if (!alreadyInside) {
						suggestedCompletion = new StringBuilder("\"").append(suggestedCompletion).append("\"").toString();
					}

					img = DVTImages.imageCache.get(DVTImages.DESC_VLOG_MODULE);
				}
				// Replaces the typed scope before the caret and leaves the caret at the end of the
				// suggestion. The list shows the bare file name, and the additional info shows the
				// absolute path, with "/" appended for directories.
				CompletionProposal proposal = new CompletionProposal(
						viewer, suggestedCompletion, contentOffset - scope.length(), scope.length(), suggestedCompletion.length(), img, fileName,
						null,
						new StringBuilder(file.getAbsolutePath()).append(file.isDirectory() ? "/" : "").toString(),
						file.isDirectory());
				res.add(proposal);
			}
		}
		// Marker entries come first, followed by files in the order they were given.
		return res.toArray(new ICompletionProposal[res.size()]);
	}


	/**
	 * Returns an array with the proposal elements.
	 * 
	 * @param res
	 * @param viewer
	 * @param document
	 * @param prefix
	 * @param start
	 * @param omitArguments
	 * @param uvmFieldEditor
	 * @param kind
	 * @return the <code>ICompletionProposal[] </code> array for proposals.
	 */
	protected ICompletionProposal[] createElementProposals(RfTypesResolver resolver, ITextViewer viewer, IDocument document, ArrayList<IRfNamedElement> res, String prefix, int start, boolean omitArguments, boolean uvmFieldEditor, int kind) {
		// A null list gives null. An empty list gives an empty array.
		if (res == null) {
			return null;
		}
		ICompletionProposal[] proposals;

		// Both preferences are read once and passed unchanged to every proposal.
		boolean typeCompatibleArgument = VlogPlugin.getInstance().getLspStore().getBoolean("ca.type_compatible_argument");
		boolean insertOptionalArguments = VlogPlugin.getInstance().getLspStore().getBoolean("ca.insert_optional_arguments");
		RfLazyCompletionProposal[] lazyProposals = new RfLazyCompletionProposal[res.size()];

		IFile file = manager.getFile();
		ParserPath parserPath = DVTFileUtils.getInstance().toParserPath(file);

		// Computed once, since every proposal shares the same start offset.
		int replacementStartLine = VlogContentAssistUtilCommon.getLineOfOffset(document, start);
		for (int i = 0; i < res.size(); i++) {
			// Only the inputs are stored here. Each proposal computes its own strings later, when
			// the list asks for them, and receives no context information.
			lazyProposals[i] = new RfLazyCompletionProposal(
					RfTypesResolver.copyOf(resolver), viewer, document, manager.getScope(),
					res.get(i), prefix, start,
					omitArguments, uvmFieldEditor, kind, typeCompatibleArgument, insertOptionalArguments,
					null, replacementStartLine, parserPath);

		}

		proposals = lazyProposals;
		return proposals;
	}

	/**
	 * Simple Implementation of ICompletionProposal.
	 */
	public static final class CompletionProposal implements ICompletionProposal, ICompletionProposalExtension4, IKeywordProposal {
		private String displayString;
		private String replacementString;
		private int replacementOffset;
		private int replacementLength;
		/**
		 * Holds the caret position relative to replacementOffset, not a selection length.
		 * getSelection uses it with a zero-length selection.
		 */
		private int selectionLength;
		private Image image;
		private IContextInformation contextInformation;
		private String additionalInfo;
		private boolean triggerAssist;
		private ITextViewer viewer;


		/**
		 * Constructor for CompletionProposal.
		 * 
		 * @param replacementString the actual string to be inserted into the document
		 * @param replacementOffset the offset of the text to be replaced
		 * @param replacementLength the length of the text to be replaced
		 * @param cursorPosition the position of the cursor following the insert relative to replacementOffset
		 * @param image the image to display for this proposal
		 * @param displayString the string to be displayed for the proposal
		 * @param contextInformation the context information associated with this proposal
		 * @param additionalInfo the additional information associated with this proposal
		 * @param triggerAssist whether content assist is triggered again after applying
		 */
		private CompletionProposal(
				ITextViewer viewer, String replacementString, int replacementOffset, int replacementLength, int cursorPosition,
				Image image, String displayString, IContextInformation contextInformation, String additionalInfo, boolean triggerAssist) {

			// A negative offset, length or cursor position fails these assertions and throws. File
			// proposals therefore need contentOffset to be at least scope.length().
			Assert.isNotNull(replacementString);
			Assert.isTrue(replacementOffset >= 0);
			Assert.isTrue(replacementLength >= 0);
			Assert.isTrue(cursorPosition >= 0);
			this.replacementString = replacementString;
			this.replacementOffset = replacementOffset;
			this.replacementLength = replacementLength;
			this.selectionLength = cursorPosition;
			this.image = image;
			this.displayString = displayString;
			this.contextInformation = contextInformation;
			this.additionalInfo = additionalInfo;
			this.triggerAssist = triggerAssist;
			this.viewer = viewer;
		}


		/**
		 * @see ICompletionProposal#apply(IDocument)
		 */
		@Override
		public void apply(IDocument document) {
			try {
				// Checked before editing. If it throws a CoreException, the replacement is
				// skipped, but a requested reassist still runs below.
				DVTFileModificationValidator.validateEditable(viewer);
				document.replace(replacementOffset, replacementLength, replacementString);
			} catch (BadLocationException | CoreException e) {
				// ignore
			}
			// Reassist works only for DVTProjectionViewer. It runs as a system UI job scheduled
			// 100 ms later, so it starts after apply has returned.
			if (triggerAssist) {
				if (!(viewer instanceof DVTProjectionViewer))
					return;
				Job job = new UIJob("CA Trigger") {

					@Override
					public IStatus runInUIThread(IProgressMonitor monitor) {
						((DVTProjectionViewer) viewer).doOperation(ProjectionViewer.CONTENTASSIST_PROPOSALS);
						return Status.OK_STATUS;
					}

				};
				job.setSystem(true);
				job.schedule(100);
			}
		}


		/**
		 * @see ICompletionProposal#getSelection(IDocument)
		 */
		@Override
		public Point getSelection(IDocument document) {
			// For file proposals cursorPosition is the suggestion length, so the caret lands right
			// after the inserted path.
			return new Point(replacementOffset + selectionLength, 0);
		}


		/**
		 * @see ICompletionProposal#getContextInformation()
		 */
		@Override
		public IContextInformation getContextInformation() {
			return contextInformation;
		}


		/**
		 * @see ICompletionProposal#getImage()
		 */
		@Override
		public Image getImage() {
			return image;
		}


		/**
		 * @see ICompletionProposal#getDisplayString()
		 */
		@Override
		public String getDisplayString() {
			// Falls back to the replacement text when no display string was given.
			return displayString != null ? displayString : replacementString;
		}


		/**
		 * @see ICompletionProposal#getReplacementString()
		 */
		@Override
		public String getReplacementString() {
			return replacementString;
		}


		/**
		 * @see ICompletionProposal#getAdditionalProposalInfo()
		 */
		@Override
		public String getAdditionalProposalInfo() {
			return additionalInfo;
		}


		/**
		 * @see org.eclipse.jface.text.contentassist.ICompletionProposalExtension4#isAutoInsertable()
		 */
		@Override
		public boolean isAutoInsertable() {
			// Lets the platform insert this proposal directly when it is the only one, without
			// showing the list.
			return true;
		}


		@Override
		public int getReplacementOffset() {
			return replacementOffset;
		}


		@Override
		public int getReplacementLength() {
			return replacementLength;
		}

	}

}
