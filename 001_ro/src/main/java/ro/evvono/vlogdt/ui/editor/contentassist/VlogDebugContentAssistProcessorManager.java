/*
 * Drives content assist for a breakpoint condition viewer rather than a source editor. init takes
 * the file and line from the breakpoint's marker, converts the line to an offset in that file and
 * hands it to the inherited init, so completion resolves in the breakpoint's scope.
 * computeRfProject likewise derives the project from the breakpoint's resource.
 * nonUiComputeCompletionProposals runs the registered processors, falls back to template and
 * keyword proposals when the file or project is unknown, and adds the 'no proposal' marker when
 * nothing was collected. Context information and selection tracking are disabled.
 */
package ro.evvono.vlogdt.ui.editor.contentassist;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.source.ISourceViewer;

import ro.evvono.dvt.debug.core.model.breakpoints.LineBreakpoint;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.r2lparser.R2LBusy;

public class VlogDebugContentAssistProcessorManager extends	VlogContentAssistProcessorManager {
	
	private LineBreakpoint breakpoint;
	private ISourceViewer viewer;
	
	public VlogDebugContentAssistProcessorManager(ContentAssistant assistant, LineBreakpoint breakpoint,
		ISourceViewer viewer) {
		super(null, assistant);
		
		this.breakpoint = breakpoint;
		this.viewer = viewer;
	}
	
	/**
	 * Returns the document of the source viewer, or <code>null</code> if there
	 * is no viewer.
	 * 
	 * @return the document
	 */
	@Override
	public IDocument getDocument() {
		if (viewer == null)
			return null;
	
		return viewer.getDocument();
	}
	
	@Override
	public IContextInformation[] computeContextInformation(ITextViewer viewer,
		int offset) {
		return null;
	}
	
	/**
	 * Computes completion proposals without invoking the UI. If the file or
	 * the project is unknown, only template and keyword proposals are
	 * collected.
	 */
	@Override
	public ICompletionProposal[] nonUiComputeCompletionProposals(
		ITextViewer viewer, int offset) {
	
		try {
			
			if (viewer == null)
				return null;
	
			// The caret offset passed here is not used for position; init resolves the position
			// from the breakpoint instead.
			if (!init(viewer, offset)) {
				return null;
			}
	
			setContextType();
	
			// Without a file or project, only processors that need no model are consulted.
			if (fFile == null || fRfProject == null) {
	
				List<ICompletionProposal> result = new ArrayList<ICompletionProposal>();
	
				for (IContentAssistProcessor proc : fProcessors) {
	
					if ((proc instanceof VlogTemplateContentAssistProcessor)
							|| (proc instanceof VlogKeywordContentAssistProcessor)) {
	
						addProposalsToList(proc.computeCompletionProposals(viewer, offset), result);
					}
				}
	
				if (result.isEmpty()) {
					result.add(getNoProposal(viewer, offset));
				}
	
				return getProposalArray(result);
			}
	
			ArrayList<ICompletionProposal> result = new ArrayList<ICompletionProposal>();
	
			boolean isNoProposal = false;
	
			for (IContentAssistProcessor proc : fProcessors) {
	
				// The auto-instance processor is skipped for conditions.
				if (proc instanceof VlogAutoInstanceContentAssistProcessor) {
					continue;
				}
	
				addProposalsToList(proc.computeCompletionProposals(viewer, offset), result);
	
				if (proc instanceof RfContentAssistProcessor) {
					// Breaking here also skips every processor after this one.
					if (!((RfContentAssistProcessor) proc).fAllowProposals) {
						// this processor does not allow proposals (e.g. inside a comment)
						break;
					}
	
					// remember whether the first proposal is the 'no proposal' marker
					if (!result.isEmpty()) {
						// Only the first collected proposal is checked, and once the flag is set
						// it stays set.
						if (result.get(0) instanceof RfLazyCompletionProposal) {
							if (((RfLazyCompletionProposal) result.get(0)).isNoProposal())
								isNoProposal = true;
						}
					}
				}
			}
	
			// For example [marker, a, b] becomes [a, b], while a lone marker is kept.
			if (isNoProposal && result.size() > 1) {
				// drop the 'no proposal' marker when there are other proposals
				result.remove(0);
			}
			
			if (result.isEmpty()) {
				result.add(getNoProposal(viewer, offset));
			}
	
			return getProposalArray(result);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			// On any error the caller still gets a single 'no proposal' entry.
			return getProposalArray(Arrays.asList(new ICompletionProposal[]{getNoProposal(viewer, offset)}));
		}
	}
	
	@Override
	public boolean init(ITextViewer editorViewer, int conditionCaretOffset) {
		// fDocument is the condition viewer's document, while fFile below is the breakpoint's
		// source file.
		fDocument = editorViewer.getDocument();
		if (fDocument == null)
			return false;
	
		if (breakpoint == null)
			return false;
		
		// The cast requires the breakpoint marker to sit on a file.
		fFile = (IFile) breakpoint.getMarker().getResource();
		
		int breakpointOffset = 0;
		
		try {
			fLine = breakpoint.getLineNumber();
			breakpointOffset = DVTFileUtils.getInstance().getLineOffset(fFile, fLine - 1);
		} catch (CoreException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	
		return init(breakpointOffset);
	}
	
	@Override
	public void selectionChanged(ICompletionProposal proposal, boolean smartToggle) {}
	
	@Override
	public int getTabWidth()
	{
		// Unlike getDocument, this assumes a non-null viewer.
		return viewer.getTextWidget().getTabs();
	}
	
	@Override
	protected RfProject computeRfProject()
	{
		if (breakpoint == null)
			return null;
		
		// Also sets fFile and fRfProject as side effects, matching what init derives.
		fFile = (IFile) breakpoint.getMarker().getResource();
	
		if (fFile == null)
			return null;
	
		IProject project = fFile.getProject();
	
		if (project == null)
			return null;
	
		fRfProject = RfManager.getInstance().getRfProject(project);
		return fRfProject;
	}
	
	@Override
	protected ICompletionProposal getBusyProposal(ITextViewer viewer, int fOffset) {
		// Placeholder proposal shown while work is pending, built on an R2LBusy element with an
		// empty prefix at the given offset.
		RfLazyCompletionProposal lazyProposal = new RfLazyCompletionProposal(RfTypesResolver.forProject(
			fInitialScope, fRfProject, 14), viewer, viewer.getDocument(),
			fInitialScope, new R2LBusy(), "", fOffset, false, false, -1, false, true, null, 0, null);
			
		lazyProposal.fEditor = null;
		
		return lazyProposal;
	}
}
