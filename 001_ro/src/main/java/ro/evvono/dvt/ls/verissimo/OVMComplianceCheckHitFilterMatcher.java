package ro.evvono.dvt.ls.verissimo;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.precompiled.PrecompiledDBUtils;
import ro.evvono.dvt.ui.guifilters.DVTGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.ViewSet;
import ro.evvono.dvt.ui.views.DVTViewManager;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;

/**
 * Filter matcher for a single lint hit, evaluated against the problems views.
 */
public class OVMComplianceCheckHitFilterMatcher extends DVTGUIFilterMatcher {

	private OVMComplianceCheckHitFilterMatcher(final OVMComplianceCheckHit hit) {
		viewName = ViewSet.ViewName.PROBLEMS;

		// normalizeDetails() is called again lazily inside the cancel check, so cancellation
		// reflects the state at evaluation time.
		project = hit.normalizeDetails().getProject();

		cancelledSupplier = () -> hit.normalizeDetails().isCancelled();
		views = DVTViewManager.findViews(project, viewName);
		
		final ParserPath parserPath = hit.getPath();
		
		// Hits without a path leave pathString and precompiled unset.
		if (parserPath != null) {
			pathString = parserPath.path;
			precompiled = PrecompiledDBUtils.isPrecompiledFile(project, pathString);
		}
	}

	public static GUIFilterResult getFilterResult(final OVMComplianceCheckHit hit) {
		return new OVMComplianceCheckHitFilterMatcher(hit).evaluate();
	}
}
