/*
 * Language-specific engine that supplies the semantic search step left abstract by
 * NewHidsSearchEngineCommon; reference search, hit handling and result flushing are inherited
 * unchanged.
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
    public NewHidsSearchEngine(boolean includeReaders, String searchKind,
            RWSearchTypeEnum rwSearchType, IProject project,
            FileSearchQuery query) {
        super(includeReaders, searchKind, rwSearchType, project, query);
    }
    
    /**
     * Hands the pattern, target element, monitor, per-project file map and availability manager to
     * VHDLRfReferencesUtils, taking the project from LSManager rather than the one given to the
     * constructor.
     */
    @Override
    void searchSemantic(IReportHitsListener<SearchHit> reportHitsListener, Pattern searchPattern,
            FileSynchedAndAvailableManager synchedAndAvailableFiles) throws Exception {
        VHDLRfReferencesUtils.computeMatchesForSemanticSearch(reportHitsListener, searchPattern, LSManager.INSTANCE.getIProject(), targetElement, progressMonitor,
                scopeCalculator.getFilesByProject(), synchedAndAvailableFiles, includeReaders);
    }

}
