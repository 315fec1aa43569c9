package ro.evvono.vhdldt.ui.search.new_engine;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;

import ro.evvono.dvt.model.reflection.IReportHitsListener;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.search.DocumentManager;
import ro.evvono.dvt.ui.search.FileSynchedAndAvailableManager;
import ro.evvono.dvt.ui.search.SearchHit;
import ro.evvono.vhdldt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vhdldt.model.reflection.util.VHDLRfReferencesUtils;

/**
 * Visitor for hid objects; checks if we deal with a report call, and adds all
 * operators that match (to the hit list that is shown in Const Search View)
 * 
 */
public class ReportHidOperatorVisitor implements IHidVisitor {

	// the name of the "report" keyword to search for
	private static final String REPORT_KEYWORD = "report";
	// count the number of called "accept" methods
	private int callCount = 0;
	// the current parser path
	private ParserPath parserPath;
	// the current progress monitor
	private IProgressMonitor progressMonitor;
	// the document manager
	private DocumentManager documentManager;
	// hits listener
	private IReportHitsListener<SearchHit> hitsListener;
	// the current project
	private IProject project;
	// tests if a file is available for scanning
	private FileSynchedAndAvailableManager fileManager;

	/**
	 * Constructor
	 * 
	 * @param progressMonitor
	 * @param documentManager
	 * @param fileManager
	 * @param hitsListener
	 * @param project
	 */
	public ReportHidOperatorVisitor(IProgressMonitor progressMonitor,
			DocumentManager documentManager,
			FileSynchedAndAvailableManager fileManager,
			IReportHitsListener<SearchHit> hitsListener, IProject project) {
		this.progressMonitor = progressMonitor;
		this.documentManager = documentManager;
		this.hitsListener = hitsListener;
		this.project = project;
		this.fileManager = fileManager;
	}

	/**
	 * Handle RfHidOperator
	 * 
	 * @param operatorRef
	 * @return always true, so that visiting continues
	 */
	public boolean acceptOperator(RfHidOperator operatorRef) {
		// operation is canceled in case callCount achieves 20 and
		// progressMonitor has been canceled
		if (callCount++ == 20) {
			if (progressMonitor.isCanceled()) {
				throw new OperationCanceledException("Operation Canceled");
			}
			callCount = 0;
		}

		// not interested in anything that is not a report; continue visiting
		if (!operatorRef.isReport()) {
			return true;
		}

		addReportHit(operatorRef);
		return true;
	}

	/**
	 * Adds a hit to the global search result
	 * 
	 * @param operator
	 */
	private void addReportHit(RfHidOperator operator) {
		try {

			if (!fileManager.isAvailable(parserPath, project)) {
				return;
			}

			// get the current IDocument
			IDocument doc = documentManager.getDocumentForPath(parserPath,
					project);
			if (doc == null) {
				return;
			}

			// get information about the current hid operator
			// first off, adjust line info
			int line = operator.getOccurrence().getLine();
			// Occurrence lines are 1-based while IDocument lines are 0-based.
			IRegion lineRegion = doc.getLineInformation(line - 1);
			if (lineRegion == null) {
				return;
			}
			// get the IDocument string of the line
			String lineString = doc.get(lineRegion.getOffset(),
					lineRegion.getLength());

			// get offset of "report" word
			int offset = lineRegion.getOffset();
			// Searching a lower-case copy keeps indexes the same as the original line, so idx maps
			// straight onto document offsets.
			int idx = lineString.toLowerCase().indexOf(REPORT_KEYWORD);

			// keyword not found
			if (idx == -1) {
				return;
			}

			int startHit = idx + offset;
			int hitLength = REPORT_KEYWORD.length();
			SearchHit hit = new SearchHit(parserPath, line, startHit,
					lineString, hitLength, project);

			int wSpaceCount = VHDLRfReferencesUtils.countStartWS(doc,
					lineRegion);

			// correct highlight start; count the number of white spaces in
			// the occurrence - see "setContextInfo" method - SearchHit class
			if (wSpaceCount >= 0) {
				// startHit - offset equals idx, the column within the line, reduced by the leading
				// whitespace that the shown line drops.
				hit.setContextInfo(REPORT_KEYWORD, startHit - offset - wSpaceCount, false);
			}

			// and finally add the match to "SearchView"
			hitsListener.addMatch(hit);

			return;
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * The type of objects this visitor will be dealing with
	 * 
	 * @return the RfHidOperator class
	 */
	@Override
	public Class<RfHidOperator> getType() {
		return RfHidOperator.class;
	}

	/**
	 * Sets the current parser path
	 * 
	 * @param parserPath
	 */
	@Override
	public void setParserPath(ParserPath parserPath) {
		this.parserPath = parserPath;
	}

	@Override
	public boolean visit(IHidObject obj) {
		// Only RfHidOperator objects are expected here, matching the type returned by getType.
		return acceptOperator((RfHidOperator) obj);
	}

}
