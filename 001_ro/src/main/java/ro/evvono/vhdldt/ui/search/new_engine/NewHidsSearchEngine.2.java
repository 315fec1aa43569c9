/*
 * Concrete engine whose semantic search delegates to
 * VHDLRfReferencesUtils.computeMatchesForSemanticSearch. It supplies the target, monitor and scope
 * files that runSearch in the base class stores before dispatching, so computeMatches only has
 * valid inputs during a runSearch call.
 */
package ro.evvono.vhdldt.ui.search.new_engine;

import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.model.reflection.IReportHitsListener;
import ro.evvono.dvt.ui.search.FileSynchedAndAvailableManager;
import ro.evvono.dvt.ui.search.RWSearchTypeEnum;
import ro.evvono.dvt.ui.search.SearchHit;
import ro.evvono.vhdldt.model.reflection.util.VHDLRfReferencesUtils;
import ro.evvono.vhdldt.ui.search.text.FileSearchQuery;

public class NewHidsSearchEngine extends NewHidsSearchEngineCommon {

	public NewHidsSearchEngine(boolean caseSensitive, String operationName, RWSearchTypeEnum accessType, IProject project, FileSearchQuery searchQuery) {
		super(caseSensitive, operationName, accessType, project, searchQuery);
	}
	
	@Override
	void computeMatches(IReportHitsListener<SearchHit> hitsListener, Pattern pattern,
			FileSynchedAndAvailableManager fileManager) throws Exception {
		// The project passed here comes from LSManager, not from the project given to the
		// constructor.
		VHDLRfReferencesUtils.computeMatchesForSemanticSearch(hitsListener, pattern, LSManager.INSTANCE.getIProject(), 
							target, progressMonitor, scopeCalculator.getFilesAndProjects(), fileManager, caseSensitive);
	}

	
}
