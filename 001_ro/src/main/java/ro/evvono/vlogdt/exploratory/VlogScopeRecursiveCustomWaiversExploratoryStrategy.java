/*
 * Recursive counterpart of the Vlog scope waiver strategy. It extends the recursive base and
 * forwards to the same three VlogCustomWaiversExploratoryUtil methods as the plain strategy, so
 * the two differ only in the behaviour they inherit from their base classes.
 */
package ro.evvono.vlogdt.exploratory;

import antlr.Token;

import java.util.LinkedHashMap;
import java.util.List;

import ro.evvono.dvt.exploratory.ScopeRecursiveCustomWaiversExploratoryStrategy;
import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.editor.DVTEditor;

public class VlogScopeRecursiveCustomWaiversExploratoryStrategy extends ScopeRecursiveCustomWaiversExploratoryStrategy {

	public VlogScopeRecursiveCustomWaiversExploratoryStrategy(
			List<LinkedHashMap<String, Object>> scopeListFromCustomWaiversFile) {
		super(scopeListFromCustomWaiversFile);
	}

	@Override
	protected List<IRfNamedElement> computeScopeAncestors(IRfBreadcrumbElement scopeBreadcrumb) {
		return VlogCustomWaiversExploratoryUtil.computeScopeAncestors(scopeBreadcrumb);
	}

	@Override
	protected IRfBreadcrumbElement computeScopeForBreadcrumb(DVTEditor dvtEditor, Token token) {
		return VlogCustomWaiversExploratoryUtil.getScopeForBreadcrumb(dvtEditor, token.getOffset());
	}

	@Override
	protected boolean testScopeWaiverMatch(String waiverType, String waiverTypeName, IRfNamedElement test) {
		// The result is the util's verdict as returned. Only the parameter name differs from the
		// plain strategy; the call is the same.
		return VlogCustomWaiversExploratoryUtil.testScopeWaiverMatch(waiverType, waiverTypeName, test);
	}

}
