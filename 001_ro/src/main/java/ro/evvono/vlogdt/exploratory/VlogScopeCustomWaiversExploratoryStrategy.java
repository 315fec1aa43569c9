/*
 * Vlog version of the scope waiver strategy. The constructor passes the scope list read from the
 * custom waivers file to the base, and each hook forwards to VlogCustomWaiversExploratoryUtil. The
 * recursive strategy calls the same util methods, so both apply the same Vlog rules for ancestors,
 * breadcrumb scope and matching.
 */
package ro.evvono.vlogdt.exploratory;

import antlr.Token;

import java.util.LinkedHashMap;
import java.util.List;

import ro.evvono.dvt.exploratory.ScopeCustomWaiversExploratoryStrategy;
import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.editor.DVTEditor;

public class VlogScopeCustomWaiversExploratoryStrategy extends ScopeCustomWaiversExploratoryStrategy {

	public VlogScopeCustomWaiversExploratoryStrategy(List<LinkedHashMap<String, Object>> scopeListFromCustomWaiversFile) {
		super(scopeListFromCustomWaiversFile);
	}

	@Override
	protected List<IRfNamedElement> computeScopeAncestors(IRfBreadcrumbElement scopeBreadcrumb) {
		return VlogCustomWaiversExploratoryUtil.computeScopeAncestors(scopeBreadcrumb);
	}

	@Override
	protected IRfBreadcrumbElement computeScopeForBreadcrumb(DVTEditor dvtEditor, Token token) {
		// Only the token's offset is used, so the scope is found by position in the editor, not by
		// the token's text.
		return VlogCustomWaiversExploratoryUtil.getScopeForBreadcrumb(dvtEditor, token.getOffset());
	}

	@Override
	protected boolean testScopeWaiverMatch(String waiverType, String waiverTypeName, IRfNamedElement elementToMatch) {
		return VlogCustomWaiversExploratoryUtil.testScopeWaiverMatch(waiverType, waiverTypeName, elementToMatch);
	}

}
