/*
 * Finds instance fields whose type is the searched element and turns them into file matches.
 * reportInstances walks every module of the element's project, and scanElement recurses through
 * each definition tree. It reports fields whose type, after list types are unwrapped, equals the
 * searched element, and a shared counter polls for cancellation. processMatch takes one reported
 * match, reads its line from the document and finds the type name in it case-insensitively. It
 * then buffers a BaseFileMatch and flushes the buffered matches whenever the parser path changes.
 */
package ro.evvono.edt.base.ui.search.constraints;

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
import ro.evvono.edt.base.model.reflection.RfDefElement;
import ro.evvono.edt.base.model.reflection.RfField;
import ro.evvono.edt.base.model.reflection.RfListType;
import ro.evvono.edt.base.model.reflection.RfModule;
import ro.evvono.edt.base.model.reflection.RfNamedElement;
import ro.evvono.edt.base.model.reflection.RfProject;

public class InstancesSearchQuery extends BaseInstancesSearchQuery {

	public InstancesSearchQuery(IRfNamedElement element) {
		super(element);
	}

	@Override
	protected AbstractTextSearchResult createSearchResult() {
		return new InstancesSearchResult(this);
	}

	@Override
	public void reportInstances(IProgressMonitor monitor, IReportHitsListener<InstanceMatch> installer, IRfNamedElement base) {
		// Elements that cannot be instantiated have no instances, and only an RfProject can list
		// its modules, so both cases end the search with nothing reported.
		if (!RfSearchUtils.isInstantiable(base)) {
			return;
		}

		if (!(base.getRfProject() instanceof RfProject project)) {
			return;
		}

		@SuppressWarnings("unchecked")
		Collection<RfModule> modules = project.getAllModules();

		// One counter is shared across the whole recursive walk, so cancellation is polled at a
		// steady rate regardless of module boundaries.
		AtomicInteger count = new AtomicInteger();

		if (modules == null || modules.isEmpty()) {
			return;
		}

		for (RfModule currentModule : modules) {
			if (currentModule == null) {
				continue;
			}

			@SuppressWarnings("unchecked")
			Collection<RfDefElement> children = currentModule.getChildren();

			if (children == null || children.isEmpty()) {
				continue;
			}

			for (RfDefElement child : children) {
				scanElement(child, base, installer, monitor, count);
			}
		}
	}

	/**
	 * Reports the instance fields of this element typed with the searched
	 * element, then goes on with its children
	 * 
	 * @param elem
	 * @param base
	 * @param installer
	 * @param monitor
	 * @param count
	 */
	private void scanElement(RfDefElement elem, IRfNamedElement base, IReportHitsListener<InstanceMatch> installer, IProgressMonitor monitor,
			AtomicInteger count) {

		// getAndIncrement returns the old value, so the monitor is checked once every 21 visited
		// elements (values 0 through 20) before the counter restarts at 0; cancellation surfaces
		// as OperationCanceledException.
		if (count.getAndIncrement() == 20) {
			if (monitor.isCanceled()) {
				throw new OperationCanceledException();
			}
			count.set(0);
		}

		RfNamedElement named = elem.getNamedElement();

		if (named instanceof RfField) {
			if (((RfField) named).isInstance()) {
				// we only consider instance fields

				RfNamedElement fieldType = ((RfField) named).getAssociatedType();
				// Each RfListType layer is replaced by its associated type until a non-list type
				// is left, so nested list fields are compared by their innermost type.
				while (fieldType instanceof RfListType) {
					fieldType = ((RfListType) fieldType).getAssociatedType();
				}

				if (fieldType != null && fieldType.checkEquals(base)) {
					// The reported text is the type's name, which processMatch later searches for
					// within the field's line.
					reportInstance(elem, fieldType.getName(), installer);
				}
			}
		}

		// Children are scanned even when the element itself matched, so nested definitions are
		// reached at any depth.
		@SuppressWarnings("unchecked")
		Collection<RfDefElement> children = elem.getChildren();
		if (children == null || children.isEmpty()) {
			return;
		}

		for (RfDefElement child : children) {
			scanElement(child, base, installer, monitor, count);
		}

	}

	private void reportInstance(RfDefElement elem, String text, IReportHitsListener<InstanceMatch> installer) {
		if (elem == null) {
			return;
		}

		ParserPath path = elem.getParserPath();
		InstanceMatch match = new InstanceMatch(path, elem.getStartOffset(), elem.getEndOffset(), elem.getStartLine(), elem.getEndLine(), text, false);
		installer.addMatch(match);
	}

	/**
	 * Locates the match inside its line and adds it to the pending matches,
	 * flushing the ones of the previous file when the file changes
	 */
	@Override
	public void processMatch(InstanceMatch match, DocumentManager documentManager, FileSynchedAndAvailableManager fileAvailableManager) {

		ParserPath path = match.getParserPath();
		if (path == null) {
			return;
		}

		// Matches are buffered per file. parserPath is updated before the availability checks, so
		// a match whose file turns out unavailable still becomes the current path.
		if (!path.equals(this.parserPath)) {
			// flush the matches collected for the previous path
			RfReferencesUtils.flushMatches(this.matches, searchResult);
		}

		this.parserPath = path;

		int startLine = match.getStartLine();
		int endLine = match.getEndLine();
		int startOffset = match.getStartOffset();
		int endOffset = match.getEndOffset();

		if (!fileAvailableManager.isAvailable(path, project)) {
			return;
		}

		IDocument document = documentManager.getDocumentForPath(path, project);
		if (document == null) {
			return;
		}

		String lineContent = ""; //$NON-NLS-1$
		int lineOffset, matchStartOffset, matchEndOffset;

		try {
			// startLine is one-based, so startLine - 1 selects the document line; a
			// BadLocationException drops this match after logging.
			lineOffset = document.getLineOffset(startLine - 1);
			int lineInfoLine = startLine < 1 ? 0 : startLine - 1;
			IRegion region = document.getLineInformation(lineInfoLine);
			lineContent = document.get(region.getOffset(), region.getLength());

		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
			return;
		}

		matchStartOffset = startOffset - lineOffset;
		matchEndOffset = endOffset - lineOffset;
		// The search window is widened to the rest of the first line unless the match is
		// single-line with startOffset greater than endOffset.
		if (startLine != endLine || startOffset <= endOffset) {
			// search up to the end of the first line
			matchEndOffset = lineContent.length();
		}

		String elementName = match.getText();
		String lowerLineContent = lineContent.toLowerCase();
		// The name is searched from the match's start column, and the match is dropped when it is
		// absent. For an escaped match, offset steps back one position here and moves forward
		// again at the end unless some occurrence was inside another identifier.
		int offset = lowerLineContent.indexOf(elementName.toLowerCase(), matchStartOffset);
		if (offset == -1) {
			return;
		}
		if (match.isEscaped()) {
			offset--;
		}
		int initialOffset = offset;
		boolean containedInAnotherIdentifier = false;
		boolean overtake = false;

		// look outside of comment, if there is a comment
		int commentOffset = lineContent.indexOf("--"); //$NON-NLS-1$

		// The loop keeps the last occurrence that is a standalone identifier and lies before any
		// "--". For example, with "ab" in "ab ab -- ab" and no occurrence inside another
		// identifier, offsets 0 and 3 are accepted, 9 lies past the "--" at 6, and the result is
		// 3.
		while (offset < matchEndOffset) {
			containedInAnotherIdentifier = RfReferencesUtils.isContainedInAnotherIdentifierFromLineContent(elementName, lineContent, matchStartOffset,
					matchEndOffset, offset, match.isEscaped());

			if (!containedInAnotherIdentifier) {
				if (commentOffset == -1 || (commentOffset != -1 && offset < commentOffset)) {
					initialOffset = offset;
				}
			}
			// overtake records that at least one occurrence sat inside another identifier, which
			// suppresses the final +1 for escaped matches.
			if (containedInAnotherIdentifier) {
				overtake = true;
			}
			offset = lowerLineContent.indexOf(elementName.toLowerCase(), offset + elementName.length() + 1);
			if (offset == -1 || offset > matchEndOffset) {
				break;
			}

		}

		if (!overtake && match.isEscaped()) {
			initialOffset = initialOffset + 1;
		}

		// initialOffset is a column within the line; adding lineOffset turns it back into a
		// document offset.
		offset = initialOffset + lineOffset;
		IFile file = DVTFileUtils.getInstance().getFile(project, path.path);
		if (file == null) {
			return;
		}

		LineElement lineElement = new LineElement(file, startLine, offset, lineContent);

		lineElement.setLabel(RfSearchUtils.getScopeInfo(project, path, lineElement.getLineNumber(), lineElement.getColumn(), false));
		int firstWsCount = 0;
		try {
			firstWsCount = RfReferencesUtils.countStartWS(lineContent);
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		// A -1 from countStartWS ends processing without adding a match; after an exception the
		// count stays 0.
		if (firstWsCount == -1) {
			return;
		}

		// The highlight column is relative to the line without its leading whitespace, so offset
		// 107 on a line starting at 100 with 4 leading spaces gives 3.
		lineElement.setMatchInfo(elementName, offset - lineOffset - firstWsCount, false);

		BaseFileMatch fileMatch = new BaseFileMatch(file, offset, elementName.length(), false, lineElement);
		// The match is only buffered here; within this method it reaches searchResult when a later
		// match arrives with a different path.
		this.matches.add(fileMatch);
	}

}
