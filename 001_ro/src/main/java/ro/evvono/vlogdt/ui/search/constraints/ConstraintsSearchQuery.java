package ro.evvono.vlogdt.ui.search.constraints;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.search.ui.text.AbstractTextSearchResult;

import ro.evvono.dvt.model.reflection.IReportHitsListener;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.search.BaseConstraintsSearchQuery;
import ro.evvono.dvt.ui.search.BaseFileMatch;
import ro.evvono.dvt.ui.search.DocumentManager;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.util.VlogRfReferencesUtils;
import ro.evvono.vlogdt.ui.search.text.FileMatch;

public class ConstraintsSearchQuery extends BaseConstraintsSearchQuery {

	public ConstraintsSearchQuery(RfField element) {
		super(element);
	}
	
	public String getFieldNameForLabel(){
		RfField rfField = (RfField) getField();
		if(rfField == null)
			return null;
		// This builds a prefix from the randomization kind, for example "rand " plus the full
		// name. A field that is neither rand nor randc gets no prefix.
		return ((rfField.isRand()?"rand ": rfField.isRandc()?"randc ":"") + rfField.getFullName());
	}

	/**
	 * The tick count is the number of hid objects the visitor counts, so it matches one tick per
	 * object that the constraints visitor walks.
	 */
	protected int computeMonitorTicks() {
		RfProject rfProject = (RfProject) getRfProject();
		HidCountVisitor hidCountVisitor = new HidCountVisitor();
		rfProject.visitHidObject(null, hidCountVisitor);

		return hidCountVisitor.getNoHids();
	}

	protected void computeMatches() {
		RfProject rfProject = (RfProject) getRfProject();
		RfField rfField = (RfField) getField();
		
		if (rfField == null)
			return;
		DocumentManager documentManager = new DocumentManager();

		try {
			documentManager.activate();

			// Matches are held here per file and handed to the search result each time the parser
			// path changes, and once more after the visit.
			final Set<BaseFileMatch> cachedMatches = new HashSet<BaseFileMatch>();
			IReportHitsListener<ConstraintSearchHit> matchListener = new IReportHitsListener<ConstraintSearchHit>() {

				@Override
				public void addMatch(ConstraintSearchHit match) {
					try {
						ParserPath parserPath = match.getParserPath();
						if (parserPath == null)
							return;

						// flush the matches gathered for the previous file
						if (!parserPath.equals(fCurrentParserPath)) {
							fCurrentParserPath = parserPath;
							VlogRfReferencesUtils.flushMatches(cachedMatches, getSearchResult());
						}

						// A hit whose path does not map to a project file is dropped after the
						// flush, so it never reaches the results.
						IFile file = DVTFileUtils.getInstance().getFile(match.getProject(), parserPath.path);
						if (file == null)
							return;

						ConstraintLineElement lineElement = 
	                        new ConstraintLineElement(file, match.getLine(), match.getOffset(), match.getContents(), match.getExtraInfo(), match.getMode());

						lineElement.setSearchedElement(match.getSearchedElement(),
								                       match.getSearchedElementOffset(), match.isPossibleMatch());
						lineElement.setWriteAccess(match.getAccess());

						FileMatch fm = 
								new FileMatch(file, match.getOffset(), match.getMatchLength(),
								        match.isPossibleMatch(), lineElement, match.isInsideMacroCall(), match.isRenamed());
						cachedMatches.add(fm);
					} catch (Exception e) {
						DVTLogger.INSTANCE.logError(e);
					}
				}

				@Override
				public Set<ConstraintSearchHit> getMatches() {
					// This listener only pushes matches; it never collects them, so callers get
					// null here.
					return null;
				}
			};

			ConstraintsVisitor constraintsVisitor = 
				new ConstraintsVisitor(rfField, getMonitor(), matchListener, documentManager);
			rfProject.visitHidObject(null, constraintsVisitor);
			// This flushes the matches of the last file, which no later path change would flush.
			VlogRfReferencesUtils.flushMatches(cachedMatches, getSearchResult());
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		} finally {
			// The document manager is deactivated even when the visit throws, balancing the
			// activate call above.
			documentManager.deactivate();
		}

	}

	protected AbstractTextSearchResult makeSearchResult() {
		AbstractTextSearchResult vlogSearchResult = new ConstraintsSearchResult(this);
		return vlogSearchResult;
	}

	@Override
	protected boolean useScaledMonitor() {
		return true;
	}

}
