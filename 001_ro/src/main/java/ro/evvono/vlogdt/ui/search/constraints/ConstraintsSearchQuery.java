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
import ro.evvono.edt.base.ui.search.constraints.ConstraintsSearchResult;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.util.VlogRfReferencesUtils;
import ro.evvono.vlogdt.ui.search.text.FileMatch;

public class ConstraintsSearchQuery extends BaseConstraintsSearchQuery {

	public ConstraintsSearchQuery(RfField element) {
		super(element);
	}
	
	@Override
	protected String getElementLabel(){
		RfField rfField = resolveElement();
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
	@Override
	protected int getTotalWork() {
		RfProject rfProject = (RfProject) getRfProject();
		HidCountVisitor hidCountVisitor = new HidCountVisitor();
		rfProject.visitHidObject(null, hidCountVisitor);

		return hidCountVisitor.getNoHids();
	}

	@Override
	protected void doSearch() {
		RfProject rfProject = (RfProject) getRfProject();
		RfField rfField = resolveElement();
		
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
						ParserPath matchPath = match.getPath();
						if (matchPath == null)
							return;

						// flush the matches gathered for the previous file
						if (!matchPath.equals(parserPath)) {
							parserPath = matchPath;
							VlogRfReferencesUtils.flushMatches(cachedMatches, getTextSearchResult());
						}

						// The visitor builds each hit with its line, offset, line text and highlight
						// length in the start offset, end offset, search text and occurrence index
						// slots, its scope in the description, and its mode call as its semantic
						// scope; the name it highlights is its context.
						// A hit whose path does not map to a project file is dropped after the
						// flush, so it never reaches the results.
						IFile file = DVTFileUtils.getInstance().getFile(match.getProject(), matchPath.path);
						if (file == null)
							return;

						ConstraintLineElement lineElement = 
	                        new ConstraintLineElement(file, match.getStartOffset(), match.getEndOffset(), match.getSearchText(), match.getDescription(), match.checkSemanticScope());

						lineElement.setMatchInfo(match.getContextText(),
								                       match.getContextIndex(), match.isContextual());
						lineElement.setRWKind(match.getRWKind());

						FileMatch fm = 
								new FileMatch(file, match.getEndOffset(), match.getOccurrenceIndex(),
								        match.isContextual(), lineElement);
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
				new ConstraintsVisitor(rfField, getProgressMonitor(), matchListener, documentManager);
			rfProject.visitHidObject(null, constraintsVisitor);
			// This flushes the matches of the last file, which no later path change would flush.
			VlogRfReferencesUtils.flushMatches(cachedMatches, getTextSearchResult());
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		} finally {
			// The document manager is deactivated even when the visit throws, balancing the
			// activate call above.
			documentManager.deactivate();
		}

	}

	@Override
	protected AbstractTextSearchResult createSearchResult() {
		return new ConstraintsSearchResult(this);
	}

	@Override
	protected boolean usesScaledProgress() {
		return true;
	}

}
