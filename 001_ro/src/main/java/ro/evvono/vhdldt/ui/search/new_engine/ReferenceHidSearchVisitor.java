/*
 * Scans the hids of each visited holder for ones that name the searched element and resolve to it,
 * and queues them by the scope of the current holder. When a holder's scope is outside the first
 * queued scope, setHolder calls flushMatches. flushMatches walks that first scope with a
 * SignalReadWriteVisitor to get a read/write kind for each queued hid. It then turns each match
 * into a SearchHit for the listener, skipping declaration lines, constructor declarations and
 * virtual occurrences. Matches still queued when the traversal ends reach the listener only if
 * flushMatches is called again. checkHid and processMatch share one counter for polling the
 * progress monitor.
 */
package ro.evvono.vhdldt.ui.search.new_engine;

import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;

import ro.evvono.dvt.model.reflection.IReportHitsListener;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.util.RfSearchUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.search.DocumentManager;
import ro.evvono.dvt.ui.search.FileSynchedAndAvailableManager;
import ro.evvono.dvt.ui.search.HidMatch;
import ro.evvono.dvt.ui.search.RWKind;
import ro.evvono.dvt.ui.search.SearchHit;
import ro.evvono.dvt.utils.SearchedElementWrapper;
import ro.evvono.vhdldt.model.reflection.RfFunction;
import ro.evvono.vhdldt.model.reflection.RfFunctionsHolder;
import ro.evvono.vhdldt.model.reflection.RfManager;
import ro.evvono.vhdldt.model.reflection.RfNamedElement;
import ro.evvono.vhdldt.model.reflection.RfProject;
import ro.evvono.vhdldt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vhdldt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vhdldt.model.reflection.semantic.extension.RfHidVisitor;
import ro.evvono.vhdldt.model.reflection.util.VHDLRfReferencesUtils;

public class ReferenceHidSearchVisitor extends RfHidVisitor {

	//search params
	private IRfNamedElement searchedElement;
	private IProject project;
	
	//search managers
	private DocumentManager documentManager;
	private IProgressMonitor progressMonitor;
	/**
	 * Shared by checkHid, which polls once the counter reaches 20, and processMatch, which polls
	 * at 10 or more. Each poll that finds no cancel resets the counter to zero.
	 */
	private int checkCounter = 0;
	private IReportHitsListener<SearchHit> hitListener;
	private FileSynchedAndAvailableManager fileManager;
	
	//signal search helpers
	private Map<IRfScopeElement, List<HidMatch>> pendingMatches = new LinkedHashMap<IRfScopeElement, List<HidMatch>> ();
	
	//scope of the holder being visited
	private IRfScopeElement currentScope;
	private RfProject rfProject;

	// misc
	private SearchedElementWrapper searchedWrapper;
	/**
	 * When true, the resolved element must equal the searched one; when false, checkEquals
	 * decides.
	 */
	private boolean exactMatch;
	
	public ReferenceHidSearchVisitor(IReportHitsListener<SearchHit> hitListener,
									 IRfNamedElement searchedElement,
									 IProject project,
									 DocumentManager manager,
									 FileSynchedAndAvailableManager fileManager,
									 IProgressMonitor progressMonitor,
									 SearchedElementWrapper wrapper,
									 boolean exactMatch) {
		this.searchedElement = searchedElement;
		this.project = project;
		// Looked up once here and used by flushMatches to walk the root scope.
		this.rfProject = RfManager.getInstance().getRfProject(project);
		this.documentManager = manager;
		this.fileManager = fileManager;
		this.hitListener = hitListener;
		this.searchedWrapper = wrapper;
		this.progressMonitor = progressMonitor;
		this.exactMatch = exactMatch;
	}

	@Override
	public void setHolder(IHidHolder holder) {
		super.setHolder(holder);
		
		// Holders that are not RfHidHolder leave currentScope and the queue untouched.
		if (!(holder instanceof RfHidHolder))
			return;
		
		RfHidHolder rfHolder = (RfHidHolder) holder;
		this.currentScope = rfHolder.getScope();
		
		if (pendingMatches.isEmpty())
			return;
		
		IRfScopeElement firstScope = pendingMatches.keySet().iterator().next();
		
		// Matches stay batched while each new holder's scope is the first queued scope or nested
		// inside it. For example, a process inside a queued architecture keeps the batch, while an
		// unrelated entity triggers a flush.
		if (!isWithinScope(firstScope, currentScope))
			try {
				this.flushMatches();
			} catch (Exception e) {
				// Cancellation propagates to the caller; any other failure is logged and the
				// traversal goes on.
				if (e instanceof OperationCanceledException)
					throw (OperationCanceledException) e;

				DVTLogger.INSTANCE.logError(e);
			}
	}
	
	/**
	 * Walks from base up through its enclosing scopes and compares each by identity with tip. base
	 * must be non-null, because the loop compares it and calls getEnclosingScope before any null
	 * test.
	 */
	private boolean isWithinScope(IRfScopeElement tip, IRfScopeElement base) {
		do {
			// tip was found in the scope path of base (bottom up)
			if (base == tip)
				return true;
			
			base = base.getEnclosingScope();
		} while (base != null);
		
		return false;
	}
	
	@Override
	public boolean visit(RfHid visitedObject) {
		RfHid hid = visitedObject;
		return checkHid(hid);
	}

	public boolean checkHid(RfHid hid) {
		try {
			// Filtered hids are skipped, but true keeps the traversal going.
			if (hitListener.shouldFilterIHidObject(hid,null))
				return true;

			// With the counter starting at 0, the monitor is first polled on the 21st call.
			if (checkCounter++ == 20) {
				if(progressMonitor.isCanceled()) {
					throw new OperationCanceledException("Operation Canceled");
				} else {
					checkCounter = 0;
				}
			}
			
			if (hid.hasQualifier(HidQualifierCache.ALIAS_TARGET))
				return true;
			
			String name = hid.getName();
			
			if (name == null || searchedElement.getName() == null)
				return true;
			
			// Names are compared ignoring case, so "Clk" matches a searched "clk".
			if (! name.equalsIgnoreCase(searchedElement.getName()))
				return true;
			
			IRfNamedElement element = hid.getElement();
			
			// A hid with a matching name but no resolved element is still queued, flagged partial.
			if(element == null) {
				reportHit(hid,true);
				return true;
			}		
			
			boolean isMultiImplAndName = false;
			
			if(exactMatch) {
				isMultiImplAndName |= element.equals(searchedElement);
			} else {
				isMultiImplAndName |= element.checkEquals(searchedElement);
			}
			if(isMultiImplAndName) {
				// A match is partial when its element is a functions holder that reports multiple
				// functions.
				reportHit(hid, (element instanceof RfFunctionsHolder && ((RfFunctionsHolder) element).hasMultipleFunctions()));
			}
			
			return true;
		} catch (Exception e) {
			if (e instanceof OperationCanceledException)
				throw (OperationCanceledException) e;

			DVTLogger.INSTANCE.logError(e);
		}
		// Only reached after a logged exception, which stops the visit of this holder's remaining
		// hids.
		return false;
	}
	
	private void reportHit(RfHid hid, boolean partial) throws Exception {
		if (hid == null)
			return;
			
		// Nothing is queued unless the visited file is available and its document can be loaded.
		if(!fileManager.isAvailable(parserPath, project))
			return;
		
		IDocument document = documentManager.getDocument(parserPath, project);
		if(document == null)
			return;
		addHit(partial, document, hid);
	}

	private void addHit(boolean partial, IDocument document, RfHid hid) throws Exception {
		addPendingMatch(partial, document, hid);
	}
	
	private void addPendingMatch(boolean partial, IDocument document, RfHid hid) {
		// Matches are grouped under the scope of the holder being visited, with a list created on
		// first use.
		List<HidMatch> scopeMatches = pendingMatches.get(currentScope);
		if (scopeMatches == null) {
			scopeMatches = new ArrayList<HidMatch> ();
			pendingMatches.put(currentScope, scopeMatches);
		}
		// The match stores the parser path current at visit time, and processMatch later reports
		// the hit under that path.
		scopeMatches.add(new HidMatch(partial, document, hid, parserPath, searchedElement));
	}
	
	private void addSearchHit(int offset, int line, IDocument document, boolean partial, RWKind kind, ParserPath parserPath) throws Exception {
		// A line of -1 is derived from the offset as a 1-based line number.
		if (line == -1)
			line = document.getLineOfOffset(offset) + 1;

		IRegion rg = document.getLineInformation(line - 1);
		String lineContent = document.get(rg.getOffset(), rg.getLength());

		int lineOffset = document.getLineOffset(line - 1);
		int offsetInLine = offset - lineOffset;
		int len = searchedElement.getName().length();
		// A backslash at the match offset marks an escaped identifier, so the highlight grows by
		// one; a three-letter name then gets length 4.
		boolean isEscaped = lineContent.charAt(offsetInLine) == '\\';
		if (isEscaped)
			len++;

		// Without a wrapper, the hit's flag defaults to true.
		SearchHit hit = new SearchHit(parserPath, line, offset, lineContent, len, searchedWrapper==null?true:searchedWrapper.isFlag(), null, searchedElement, project);

		// set scope to search hit
		hit.setDescription(RfSearchUtils.getScopeInfo(project, parserPath, line, offset, partial));
		hit.setRWKind(kind);
		
		// The context offset is measured from the line's first non-whitespace character. For
		// example, with the line at offset 100, 4 leading spaces and a match at 110, it is 6, or 7
		// when escaped.
		int posInLine = VHDLRfReferencesUtils.countStartWS(document, rg);
		String searchedStr = searchedElement.getName();
		
		// adjust to handle escaped identifiers 
		int contextOffset = offset;
		if (isEscaped)
			contextOffset++;
		
		// A negative whitespace count leaves the hit without context info.
		if (posInLine >= 0)
			hit.setContextInfo(searchedStr, contextOffset - lineOffset - posInLine , partial);
		
		hitListener.addMatch(hit);

	}
	
	public void flushMatches() throws Exception {
		if (pendingMatches == null || pendingMatches.isEmpty())
			return;
		
		IRfScopeElement rootScopeEl = pendingMatches.keySet().iterator().next();
		
		// If the first scope is not an RfNamedElement, nothing is cleared and the matches remain
		// queued.
		if (!(rootScopeEl instanceof RfNamedElement))
			return;
		
		// Keyed by hid identity, so a hid queued twice keeps only its last match.
		Map<Hid, HidMatch> hid2matchMap = new IdentityHashMap<Hid, HidMatch> ();
		pendingMatches.values().forEach(l -> l.forEach(m -> hid2matchMap.put(m.getHid(), m)));
		// Cleared before classification so later holders start a new batch.
		pendingMatches.clear();
		
		IRfNamedElement rootScopeNel = (IRfNamedElement) rootScopeEl;
		// The earliest queued scope is walked with a visitor built on the match map; each match is
		// then read for its RWKind.
		rootScopeNel.visitHidObject(rfProject, new SignalReadWriteVisitor(hid2matchMap));
		
		for (HidMatch match : hid2matchMap.values()) {
			// Matches still of kind NONE whose element passes the read/write check are marked as
			// read at the hid's own occurrence.
			if (VHDLRfReferencesUtils.checkFoundElementForReadAndWrite(searchedElement, match.getHid().getElement())
					 && match.getRWKind() == RWKind.NONE)
				match.setReadOccurrence(match.getHid().getOccurrence());
			// Hits are reported in IdentityHashMap iteration order, which need not follow the
			// source order.
			processMatch(match);
		}
	
	}
	
	private void processMatch(HidMatch pendingMatch) throws Exception {
		// The match's isDeclaration value is what is passed on as the hit's partial flag.
		boolean partial = pendingMatch.isDeclaration();
		IDocument document = pendingMatch.getDocument();

		HidOccurrence occurrence = pendingMatch.getHid().getOccurrence();
		if (occurrence == null)
			return;

		// skip occurrences on the searched element's declaration lines
		if (isOccurrenceOfElement(occurrence, searchedElement, document))
			return;
		
		if (occurrence.hasQualifier(HidQualifierCache.CONSTRUCTOR_DECLARATION)) {
			return;
		}
		
		// This poll uses a threshold of 10 on the counter shared with checkHid.
		if (checkCounter++ >= 10) {
			if(progressMonitor.isCanceled()) {
				throw new OperationCanceledException("Operation Canceled");
			} else {
				checkCounter = 0;
			}
		}

		int offset = occurrence.getOffset();

		// Any virtual offset other than -1 drops the occurrence.
		if(occurrence.getVirtualOffset() != -1) {
			return;
		}

		int line = occurrence.getLine();

		addSearchHit(offset, line, document, partial, pendingMatch.getRWKind(), pendingMatch.getPath());
	}
	
	private boolean isOccurrenceOfElement(HidOccurrence occurrence, IRfNamedElement destEl, IDocument srcDocument) throws Exception {
		if (isOnDeclarationLine(occurrence, destEl, srcDocument))
			return true;

		return false;
	}
	
	/**
	 * occurrenceLine is the 1-based line of the occurrence start, while occurrenceEndLine is the
	 * 0-based line of the start offset plus the name length. Declarations count only when they lie
	 * in the file of the visitor's current parserPath.
	 */
	private boolean isOnDeclarationLine(HidOccurrence occurrence, IRfNamedElement dst, IDocument srcDoc) throws Exception {
		int occurrenceLine = srcDoc.getLineOfOffset(occurrence.getOffset()) + 1;
		int occurrenceEndLine = srcDoc.getLineOfOffset(occurrence.getOffset() + dst.getName().length());
		// For a named element, all of its declarations are checked. A function also adds the
		// declarations of its implementation or prototype when that counterpart is a different
		// object.
		if (dst instanceof RfNamedElement) {
			Collection<IRfDefElement> dclElements = new ArrayList<IRfDefElement>(
					searchedElement.getDeclarations());

			if (searchedElement instanceof RfFunction) {
				RfFunction searchedFunction = (RfFunction) searchedElement;
				if(searchedFunction.isPrototype()) {
					RfFunction implementation = searchedFunction.getImplementation();
					if(implementation != searchedFunction) {
						dclElements.addAll(implementation.getDeclarations());
					}
				} else {
					RfFunction prototype = searchedFunction.getPrototype();
					if(prototype != searchedFunction) {
						dclElements.addAll(prototype.getDeclarations());
					}
				}
			}

			for (IRfDefElement dclEl : dclElements) {
				if (dclEl.getDefFile() == null)
					continue;
				if (!dclEl.getDefFile().getParserPath().equals(parserPath))
					continue;
				// A declaration matches if its start line equals occurrenceLine or the 0-based
				// line of its end offset equals occurrenceEndLine.
				if (dclEl.getStartLine() != occurrenceLine && 
					srcDoc.getLineOfOffset(dclEl.getEndOffset()) != occurrenceEndLine)
					continue;
				return true;
			}
		} else {
			// For other elements, only the single declaration is checked.
			IRfDefElement dclEl = searchedElement.getDeclaration();
			if (dclEl.getDefFile() == null)
				return false;
			
			if (!dclEl.getDefFile().getParserPath().equals(parserPath))
				return false;
			
			if (dclEl.getStartLine() != occurrenceLine && 
				srcDoc.getLineOfOffset(dclEl.getEndOffset()) != occurrenceEndLine)
				return false;
			
			return true;
		}
		return false;
	}
}
