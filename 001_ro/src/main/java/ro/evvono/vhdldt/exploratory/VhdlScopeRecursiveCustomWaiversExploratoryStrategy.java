/*
 * Recursive variant of the VHDL scope waiver strategy. It differs from the plain strategy only in
 * its base class, which supplies the recursive handling. Its three hooks delegate to the same
 * utility calls as the plain strategy, so position lookup, ancestor lists and type/name matching
 * stay the same for both waiver kinds.
 */
package ro.evvono.vhdldt.exploratory;

import antlr.Token;

import java.util.LinkedHashMap;
import java.util.List;

import ro.evvono.dvt.exploratory.ScopeRecursiveCustomWaiversExploratoryStrategy;
import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.editor.DVTEditor;

public class VhdlScopeRecursiveCustomWaiversExploratoryStrategy extends ScopeRecursiveCustomWaiversExploratoryStrategy {
	public VhdlScopeRecursiveCustomWaiversExploratoryStrategy(List<LinkedHashMap<String, Object>> scopeListFromCustomWaiversFile) {
		super(scopeListFromCustomWaiversFile);
	}

	@Override
	protected List<IRfNamedElement> computeScopeAncestors(IRfBreadcrumbElement scopeBreadcrumb) {
		// Keep this and the plain strategy's delegation in step, or the two waiver kinds would
		// resolve scopes differently.
		return VhdlCustomWaiversExploratoryUtil.computeScopeAncestors(scopeBreadcrumb);
	}

	@Override
	protected IRfBreadcrumbElement computeScopeForBreadcrumb(DVTEditor contextEditor, Token token) {
		return VhdlCustomWaiversExploratoryUtil.getScopeForBreadcrumb(contextEditor, token.getOffset());
	}

	@Override
	protected boolean testScopeWaiverMatch(String waiverType, String waiverTypeName, IRfNamedElement elementToMatch) {
		return VhdlCustomWaiversExploratoryUtil.testScopeWaiverMatch(waiverType, waiverTypeName, elementToMatch);
	}

}
