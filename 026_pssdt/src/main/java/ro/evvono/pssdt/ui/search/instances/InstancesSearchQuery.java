package ro.evvono.pssdt.ui.search.instances;

import java.util.Collection;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.search.ui.text.AbstractTextSearchResult;

import ro.evvono.dvt.model.reflection.IReportHitsListener;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.util.RfReferencesUtils;
import ro.evvono.dvt.model.reflection.util.RfSearchUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.search.BaseFileMatch;
import ro.evvono.dvt.ui.search.BaseInstancesSearchQuery;
import ro.evvono.dvt.ui.search.DocumentManager;
import ro.evvono.dvt.ui.search.FileSynchedAndAvailableManager;
import ro.evvono.dvt.ui.search.InstanceMatch;
import ro.evvono.dvt.ui.search.LineElement;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.edt.base.ui.search.constraints.InstancesSearchResult;
import ro.evvono.pssdt.model.reflection.RfDefElement;
import ro.evvono.pssdt.model.reflection.RfField;
import ro.evvono.pssdt.model.reflection.RfFileDef;
import ro.evvono.pssdt.model.reflection.RfNamedElement;
import ro.evvono.pssdt.model.reflection.RfProject;

/**
 * Search of the instances of a PSS type: the fields, anywhere in the project, whose type is the
 * searched type.
 */

public final class InstancesSearchQuery extends BaseInstancesSearchQuery {

	/**
	 *
	 * @param aElement the type whose instances are searched
	 */
	public InstancesSearchQuery(IRfNamedElement aElement) {
		super(aElement);
	}

	@Override
	protected AbstractTextSearchResult createSearchResult() {
		return new InstancesSearchResult(this);
	}

	/**
	 * Core method for computation: the caller method is <code>run</code>. This is
	 * overridden because:
	 * <ul>
	 * <li>We check for cancellation only every 20 visited elements, and not on each one</li>
	 * <li>We use the DefElement model</li>
	 * </ul>
	 */
	@Override
	public void reportInstances(IProgressMonitor aMonitor, IReportHitsListener<InstanceMatch> aInstantiablesReporterListener,
			IRfNamedElement aNamedElement) {

		// Types that cannot be instantiated can have no instance fields, so the whole project walk
		// is skipped.
		if (!RfSearchUtils.isInstantiable(aNamedElement)) {
			return;
		}

		IRfSingleLangProject singleLangProject = aNamedElement.getRfProject();
		// Only this language's project model exposes the RfFileDef index walked below; other
		// project kinds give no matches.
		if (!(singleLangProject instanceof RfProject)) {
			return;
		}
		RfProject rfProject = (RfProject) singleLangProject;

		Collection<RfFileDef> fileIndexes = rfProject.getFiles();
		if(fileIndexes == null || fileIndexes.isEmpty()) {
			return;
		}
		// One counter is shared across all files and nesting levels, so the cancellation check
		// depends on the total number of visited elements, not on the count per file.
		AtomicInteger checkForQueryInterruptionCounter = new AtomicInteger();
		for (RfFileDef def : fileIndexes) {
			if (def == null) {
				continue;
			}
			// visit the children recursively, looking for instance fields of the searched type
			Collection<RfDefElement> children = def.getChildren();
			if(children == null || children.isEmpty()) {
				continue;
			}
			for (RfDefElement child : children) {
				visitDefElement(child, aNamedElement, aInstantiablesReporterListener, aMonitor, checkForQueryInterruptionCounter);
			}
		}

	}

	/**
	 * Depth-first walk of the def tree that reports each instance field whose associated type
	 * equals the searched element. Recursion depth follows the nesting depth of the tree.
	 */
	private void visitDefElement(RfDefElement aChild, IRfNamedElement aNamedElement, IReportHitsListener<InstanceMatch> aInstantiablesReporterListener,
			IProgressMonitor aMonitor, AtomicInteger aCheckForQueryInterruptionCounter) {
		// getAndIncrement returns the old value, so the monitor is polled when it reaches 20 and
		// is then reset to 0. That means one check every 21 visits, including the first pass.
		if (aCheckForQueryInterruptionCounter.getAndIncrement() == 20) {
			if (aMonitor.isCanceled()) {
				throw new OperationCanceledException();
			}
			aCheckForQueryInterruptionCounter.set(0);
		}
		// Children are visited even when this element is not a matching field, so fields nested
		// inside any element are still found.
		RfNamedElement namedElement = aChild.getNamedElement();
		if (namedElement instanceof RfField) {
			RfNamedElement associatedUnit = ((RfField) namedElement).getAssociatedType();
			if (associatedUnit != null && associatedUnit.checkEquals(aNamedElement)) {
				addMatch(aChild, associatedUnit.getName(), aInstantiablesReporterListener);
			}
		}
		Collection<RfDefElement> children = aChild.getChildren();
		if(children == null || children.isEmpty()) {
			return;
		}
		for (RfDefElement child : children) {
			visitDefElement(child, aNamedElement, aInstantiablesReporterListener, aMonitor,aCheckForQueryInterruptionCounter);
		}
	}

	/**
	 * The match takes its file, offsets and lines from the def element. The highlighted text is
	 * the type name, which is what processMatch later searches for in the line.
	 */
	private void addMatch(RfDefElement aChild, String aHighlightedString, IReportHitsListener<InstanceMatch> aInstantiablesReporterListener) {
		if(aChild == null) {
			return;
		}
		aInstantiablesReporterListener.addMatch(new InstanceMatch(aChild.getParserPath(), aChild.getStartOffset(), aChild.getEndOffset(), aChild.getStartLine(),
				aChild.getEndLine(), aHighlightedString, false));
	}

	@Override
	public void processMatch(InstanceMatch aInstantiableMatch, DocumentManager aDocumentManager, FileSynchedAndAvailableManager aFileSynchedManager) {
		ParserPath parserPath = aInstantiableMatch.getParserPath();
		// Matches are buffered per file; a change of file flushes the buffer of the previous file
		// before any new one is added.
		if (!parserPath.equals(this.parserPath)) {
			//flush existing elements
			RfReferencesUtils.flushMatches(matches, searchResult);
		}
		this.parserPath = parserPath;

		int startLine = aInstantiableMatch.getStartLine();
		int endLine = aInstantiableMatch.getEndLine();
		int startOffset = aInstantiableMatch.getStartOffset();
		int endOffset = aInstantiableMatch.getEndOffset();
		// A match in a file that is not synched is dropped, and so is one without a document,
		// because its offsets cannot be mapped to a line.
		boolean synched = aFileSynchedManager.isAvailable(parserPath, project);
		if (!synched) {
			return;
		}
		IDocument doc = aDocumentManager.getDocument(parserPath, project);
		if (doc == null) {
			return;
		}
		String lineContent = "";
		int matchStartLineOffset = 0;

		// obtain the offset and the contents of the matched line
		try {
			// When startLine is 0 this call throws, is logged, and the match is dropped, even
			// though the next call guards against line 0.
			matchStartLineOffset = doc.getLineOffset(startLine - 1); // getLineOffset is 0-indexed, startLine is 1-indexed
			IRegion lineInformation = doc.getLineInformation(startLine < 1 ? 0 : startLine - 1);
			lineContent = doc.get(lineInformation.getOffset(), lineInformation.getLength());
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
			return;
		}

		// Adjust the start and end offsets to be relative to the found line start.
		int startSearchOffset = startOffset - matchStartLineOffset;
		int endSearchOffset = endOffset - matchStartLineOffset;
		// Whenever the match spans lines, or its start is not past its end, the search window runs
		// to the end of the line instead of the element's own end.
		if (startLine != endLine || startOffset <= endOffset) {
			// search up to the end of the line
			endSearchOffset = lineContent.length();
		}

		// locate the highlighted element in the line, skipping hits that are part of another identifier
		int index = lineContent.indexOf(aInstantiableMatch.getText());
		// An escaped hit is moved back one character so the escape prefix is part of what is
		// checked.
		if (aInstantiableMatch.isEscaped()) {
			--index;
		}
		int previousIndex = index;
		boolean res = false;
		// Skips hits that are part of a longer identifier. For example, a type "foo" first seen
		// inside "foobar" moves on to the next "foo". The loop stops past the element's end offset
		// and keeps the last index it accepted.
		while (RfReferencesUtils.isContainedInAnotherIdentifierFromLineContent(aInstantiableMatch.getText(),
				lineContent, startSearchOffset, endSearchOffset, index, aInstantiableMatch.isEscaped())) {
			res = true;
			index = lineContent.indexOf(aInstantiableMatch.getText(),
					index + aInstantiableMatch.getText().length() + 1);
			if (index == -1 || index > endOffset - matchStartLineOffset) {
				break;
			}
			previousIndex = index;
		}
		index = previousIndex;
		if (!res && aInstantiableMatch.isEscaped()) {
			// undo the escape adjustment made above
			++index;
		}
		// From here on, index is an offset in the document, not in the line.
		index += matchStartLineOffset;

		IFile file = DVTFileUtils.getInstance().resolveRelativeFile(project, parserPath.path);
		if (file == null) {
			return;
		}
		LineElement line = new LineElement(file, startLine, index, lineContent);
		// the scope info is gotten based on the line element's line and offset
		String scope = RfSearchUtils.getScopeInfo(project, parserPath, line.getLineNumber(), line.getColumn(), false);

		// The scope is computed from the line element's line and offset, so it must be set after
		// the element is built.
		line.setLabel(scope);
		// compute the number of space characters found at the start of the line
		int count = 0;
		try {
			count = RfReferencesUtils.countStartWS(lineContent);
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		// -1 marks a line whose leading whitespace could not be counted; that match is dropped.
		if (count == -1) { // invalid situation
			return;
		}
		// The highlight offset is relative to the line with its leading whitespace removed, so it
		// lines up with the trimmed line text.
		line.setMatchInfo(aInstantiableMatch.getText(),
				index - matchStartLineOffset - count, false);
		BaseFileMatch fileMatch = new BaseFileMatch(file, index, aInstantiableMatch.getText().length(), false, line);
		matches.add(fileMatch);
	}

}
