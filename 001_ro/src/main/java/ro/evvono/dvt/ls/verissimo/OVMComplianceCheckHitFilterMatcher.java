/*
 * Decides whether a single compliance-check hit passes the GUI filters set for the Problems view
 * of the project the hit's check belongs to.
 */
package ro.evvono.dvt.ls.verissimo;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.precompiled.PrecompiledDBUtils;
import ro.evvono.dvt.ui.guifilters.DVTGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.ViewSet;
import ro.evvono.dvt.ui.views.DVTViewManager;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;

public class OVMComplianceCheckHitFilterMatcher extends DVTGUIFilterMatcher {

	/**
	 * Fills the inherited matcher fields from the hit before matches() uses them. The project must
	 * be set first, because the filters are looked up by project and view.
	 */
	private OVMComplianceCheckHitFilterMatcher(final OVMComplianceCheckHit hit) {
		fViewName = ViewSet.ViewName.PROBLEMS;

		// The hit belongs to the project of its check.
		fProject = hit.getCheck().getEclipseProject();

		fFilters = DVTViewManager.getFiltersForView(fProject, fViewName);
		
		final ParserPath parserPath = hit.getPath();
		
		// Hits without a path leave the path and precompiled unset.
		if (parserPath != null) {
			fParserPath = parserPath.path;
			// The precompiled flag depends on both the project and the path, so it is only
			// computed when the hit has a path.
			fPrecompiled = PrecompiledDBUtils.isPrecompiledFile(fProject, fParserPath);
		}
	}

	/**
	 * Builds a throwaway matcher for each hit and returns its match result.
	 */
	public static GUIFilterResult getFilterResult(final OVMComplianceCheckHit hit) {
		return new OVMComplianceCheckHitFilterMatcher(hit).matches();
	}
}
