/*
 * Vlog search engine whose semantic step hands the pattern, the hits listener and the parser sets
 * per project to VlogRfGUIReferencesUtils.searchByPattern. It also passes settings taken from the
 * common base: the target element, the progress monitor, exact match, declarations only, full
 * search and inherited hits.
 */
package ro.evvono.vlogdt.ui.search.new_engine;

import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.model.reflection.IReportHitsListener;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.ui.search.FileSynchedAndAvailableManager;
import ro.evvono.dvt.ui.search.RWSearchTypeEnum;
import ro.evvono.dvt.ui.search.SearchHit;
import ro.evvono.vlogdt.model.reflection.util.VlogRfGUIReferencesUtils;
import ro.evvono.vlogdt.ui.search.text.FileSearchQuery;

public class NewHidsSearchEngine extends NewHidsSearchEngineCommon {

	public NewHidsSearchEngine(boolean declarationsOnly, FileSearchQuery query, RWSearchTypeEnum rwSearchType,
			IProject project) {
		super(declarationsOnly, query, rwSearchType, project);
	}

	@Override
	void searchSemantic(IReportHitsListener<SearchHit> hitsListener, Pattern pattern, Map<IProject, Set<ParserPath>> projectToParsers,
			FileSynchedAndAvailableManager fileManager) {

		// The project passed on is the one LSManager reports, not the project given to the
		// constructor.
		IProject project = LSManager.INSTANCE.getIProject();
		VlogRfGUIReferencesUtils.searchByPattern(hitsListener, pattern, project, targetElement, progressMonitor, projectToParsers, fileManager, exactMatch, declarationsOnly, fullSearch, includeInherited);
		

	}

}
