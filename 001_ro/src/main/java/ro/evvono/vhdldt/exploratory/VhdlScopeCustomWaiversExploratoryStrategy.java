/*
 * Scope waiver strategy for VHDL. It keeps the scope entries from the waivers file in the base
 * class and sends its three hooks to the shared VHDL utility: finding the element at a token's
 * position, listing that element's named ancestors, and testing a waiver's type and name against
 * one element.
 */
package ro.evvono.vhdldt.exploratory;

import antlr.Token;

import java.util.LinkedHashMap;
import java.util.List;

import ro.evvono.dvt.exploratory.ScopeCustomWaiversExploratoryStrategy;
import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.editor.DVTEditor;

public class VhdlScopeCustomWaiversExploratoryStrategy extends ScopeCustomWaiversExploratoryStrategy {
	public VhdlScopeCustomWaiversExploratoryStrategy(List<LinkedHashMap<String, Object>> scopeListFromCustomWaiversFile) {
		super(scopeListFromCustomWaiversFile);
	}

	@Override
	protected List<IRfNamedElement> computeScopeAncestors(IRfBreadcrumbElement scopeBreadcrumb) {
		return VhdlCustomWaiversExploratoryUtil.computeScopeAncestors(scopeBreadcrumb);
	}

	@Override
	protected IRfBreadcrumbElement computeScopeForBreadcrumb(DVTEditor contextEditor, Token token) {
		// Only the token's character offset in the editor is used to find the scope. The token
		// text plays no part.
		return VhdlCustomWaiversExploratoryUtil.getScopeForBreadcrumb(contextEditor, token.getOffset());
	}

	@Override
	protected boolean testScopeWaiverMatch(String waiverType, String waiverTypeName, IRfNamedElement elementToMatch) {
		// Delegated unchanged, so plain and recursive scope waivers match elements by the same
		// rule.
		return VhdlCustomWaiversExploratoryUtil.testScopeWaiverMatch(waiverType, waiverTypeName, elementToMatch);
	}

}
