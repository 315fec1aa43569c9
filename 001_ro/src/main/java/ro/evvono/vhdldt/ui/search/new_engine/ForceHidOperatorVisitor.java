/*
 * Reports as search hits the left-hand hierarchical identifiers of force operators that carry the
 * procedural force-assign qualifier. The caller learns the handled type from getType, sets the
 * current file through setParserPath and then calls visit for each operator. Every visit returns
 * true, so traversal never stops early. Each hit is built from the document of the current
 * searchPath, with the line text and a highlight column corrected for indentation, and is passed
 * to the hits listener. Every 21st call polls the progress monitor, and a cancellation throws
 * OperationCanceledException.
 */
package ro.evvono.vhdldt.ui.search.new_engine;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;

import ro.evvono.dvt.model.reflection.IReportHitsListener;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.search.DocumentManager;
import ro.evvono.dvt.ui.search.FileSynchedAndAvailableManager;
import ro.evvono.dvt.ui.search.SearchHit;
import ro.evvono.vhdldt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vhdldt.model.reflection.util.VHDLRfReferencesUtils;

public class ForceHidOperatorVisitor implements IHidVisitor {

	private IReportHitsListener<SearchHit> hitsListener;
	private DocumentManager documentManager;
	private IProject project;
	/**
	 * Set only by setParserPath; reportForceHit reads it, so it must be set before operators from
	 * a file are visited.
	 */
	private ParserPath searchPath;
	private FileSynchedAndAvailableManager fileManager;
	/**
	 * Counts visits since the last cancellation check; the check runs when the value reaches 20,
	 * which is once every 21 calls.
	 */
	private int callCounter = 0;
	private IProgressMonitor progressMonitor;
	
	public ForceHidOperatorVisitor(IProgressMonitor progressMonitor, DocumentManager documentManager, FileSynchedAndAvailableManager fileManager, IReportHitsListener<SearchHit> hitsListener, IProject project) {
		this.progressMonitor = progressMonitor;
		this.documentManager = documentManager;
		this.hitsListener = hitsListener;
		this.project = project;
		this.fileManager = fileManager;
}
	
	
	public boolean visitForceOperator(RfHidOperator rfForceOperator) {
		if (callCounter++ == 20) {
			if (progressMonitor.isCanceled()) {
				throw new OperationCanceledException("Operation Canceled");
			}
			callCounter = 0;
		}
		
		// Operators without the procedural force-assign qualifier produce no hit, but true is
		// still returned so the visit goes on.
		if (!rfForceOperator.hasOccurrence(HidQualifierCache.IS_PROCEDURAL_FORCE_ASSIGN_QUALIFIER)) {
			return true;
		}
		IHidObject lhValue = rfForceOperator.getLHValue();
		// The cast to Hid below happens only after this check.
		if (!HidUtils.isHid(lhValue)) {
			return true;
		}
		reportForceHit((Hid)lhValue);
		
		return true;
	}


	private void reportForceHit(Hid hidObj) {
		// A hit needs an occurrence for its line and offset; without one, nothing is reported.
		if (hidObj == null || hidObj.getOccurrence() == null) {
			return;
		}
		
		try {
			HidOccurrence occurrence = hidObj.getOccurrence();
			if (!fileManager.isAvailable(searchPath, project)) {
				return;
			}
			IDocument doc = documentManager.getDocumentForPath(searchPath, project);
			if (doc == null) {
				return;
			}
			// The occurrence line is 1-based, hence the - 1 when asking the document for line
			// information.
			int lineNumber = occurrence.getLine();
			int offset = occurrence.getOffset();
			IRegion lineInfo = doc.getLineInformation(lineNumber - 1);
			if (lineInfo == null) {
				return; //something is wrong
			}
			String line = doc.get(lineInfo.getOffset(), lineInfo.getLength());	
	
			int lineOffset = lineInfo.getOffset();
			// The hit's length is the identifier's name length, so only the name is marked.
			SearchHit searchHit = new SearchHit(searchPath, lineNumber, offset, line, hidObj.getName().length(), project);
			int wsLen = VHDLRfReferencesUtils.countStartWS(doc, lineInfo);
			// When the indentation cannot be counted, the hit is still reported, only without
			// highlight context. For example, offset 212 on a line starting at 200 with 3 leading
			// whitespace characters gives column 9.
			if (wsLen >= 0) {
				searchHit.setContextInfo(hidObj.getName(), offset - lineOffset - wsLen, false); 
			}
			hitsListener.addMatch(searchHit);
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		
	}


	@Override
	public Class<RfHidOperator> getType() {
		return RfHidOperator.class;
	}


	@Override
	public void setParserPath(ParserPath parserPath) {
		this.searchPath = parserPath;		
	}


	@Override
	public boolean visit(IHidObject hidObj) {
		return visitForceOperator((RfHidOperator)hidObj);
	}


}
