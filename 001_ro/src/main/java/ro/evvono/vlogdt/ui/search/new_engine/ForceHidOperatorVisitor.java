/*
 * Reports identifiers on the left side of procedural force assignments as search hits. The
 * traversal must call setParserPath before visiting, because addHit resolves the document through
 * the stored path. visit casts to RfHidOperator and delegates to visitOperator, which checks
 * cancellation, skips operators without the force-assign qualifier or without a Hid on the left,
 * and passes a VlogSearchHit to the listener. Every return path yields true, so this visitor never
 * stops the traversal itself.
 */
package ro.evvono.vlogdt.ui.search.new_engine;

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
import ro.evvono.dvt.model.reflection.util.RfReferencesUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.search.DocumentManager;
import ro.evvono.dvt.ui.search.FileSynchedAndAvailableManager;
import ro.evvono.dvt.ui.search.SearchHit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.ui.search.text.VlogSearchHit;

public class ForceHidOperatorVisitor implements IHidVisitor {

	/**
	 * Stays null until setParserPath is called, and is shared by every hit built afterwards.
	 */
	private ParserPath path;
	/**
	 * Throttles cancellation checks so the monitor is not polled on every operator.
	 */
	private int callCount = 0;
	private IProgressMonitor monitor;
	private DocumentManager documentManager;
	private IReportHitsListener<SearchHit> hitsListener;
	private IProject project;
	private FileSynchedAndAvailableManager fileManager;

	public ForceHidOperatorVisitor(IProgressMonitor monitor, DocumentManager documentManager, FileSynchedAndAvailableManager fileManager,
			IReportHitsListener<SearchHit> hitsListener, IProject project) {
		this.monitor = monitor;
		this.documentManager = documentManager;
		this.hitsListener = hitsListener;
		this.project = project;
		this.fileManager = fileManager;
	}

	public boolean visitOperator(RfHidOperator operator) {
		// The comparison uses the value before the increment, so the monitor is polled on the 21st
		// call and then every 21 calls after the reset.
		if (callCount++ == 20) {
			if (monitor.isCanceled()) {
				// The exception is not caught here and propagates out of the traversal.
				throw new OperationCanceledException("Operation Canceled");
			}
			callCount = 0;
		}
		if (!operator.hasOccurrence(HidQualifierCache.IS_PROCEDURAL_FORCE_ASSIGN_QUALIFIER)) {
			return true;
		}

		IHidObject lhValue = operator.getLHValue();
		if (!HidUtils.isHid(lhValue)) {
			return true;
		}

		addHit((Hid) lhValue);

		return true;
	}

	private void addHit(Hid h) {
		if (h == null || h.getOccurrence() == null) {
			return;
		}

		try {
			HidOccurrence hidOc = h.getOccurrence();

			if (!fileManager.isAvailable(path, project)) {
				return;
			}
			IDocument doc = documentManager.getDocumentForPath(path, project);

			if (doc == null) {
				return;
			}

			int line = hidOc.getLine();
			int offset = hidOc.getOffset();
			// HidOccurrence lines are one-based while IDocument lines are zero-based, hence the
			// subtraction.
			IRegion lineRegion = doc.getLineInformation(line - 1);
			if (lineRegion == null) {
				return;
			}

			String lineContent = doc.get(lineRegion.getOffset(), lineRegion.getLength());
			int start = lineRegion.getOffset();

			SearchHit sh = new VlogSearchHit(path, line, offset, lineContent, h.getName().length(), project,
					null);
			// Check to highlight the match in the search results
			int countStartWS = RfReferencesUtils.countStartWS(doc, lineRegion);
			// A result of -1 leaves the hit without a highlight, but the hit is still reported.
			if (countStartWS >= 0) {
				// With a line starting at 40, an occurrence at offset 46 and 2 leading whitespace
				// characters, the highlight column is 4.
				sh.setContextInfo(h.getName(), offset - start - countStartWS, false);
			}

			hitsListener.addMatch(sh);

		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
		}

	}

	@Override
	public Class<RfHidOperator> getType() {
		return RfHidOperator.class;
	}

	@Override
	public void setParserPath(ParserPath path) {
		this.path = path;
	}

	@Override
	public boolean visit(IHidObject obj) {
		return visitOperator((RfHidOperator) obj);
	}

}
