/*
 * Adapts the shared menu-command base class to e-language elements. It supplies the plugin
 * configuration and the vertical-hierarchy breadcrumb utilities. Every per-element command it
 * overrides is turned off except scope walking, and canWalkScope is the only one that looks at its
 * argument.
 */
package ro.evvono.edt.ui.actions;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.editor.breadcrumb.AbstractBreadcrumbUtils;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.model.reflection.RfField;
import ro.evvono.edt.base.ui.actions.AbstractMenuCommandDelegate;
import ro.evvono.edt.core.EPluginConfig;
import ro.evvono.edt.ui.editor.EVHBreadcrumbUtils;

public class MenuCommandDelegate extends AbstractMenuCommandDelegate {

	@Override
	public IEPluginConfig getPluginConfig() {
		return EPluginConfig.getInstance();
	}

	@Override
	protected AbstractBreadcrumbUtils getBreadcrumbUtils() {
		return EVHBreadcrumbUtils.getInstance();
	}

	/**
	 * From here on, each can* override returns false whatever element or project it is given, so
	 * these commands stay unavailable for these elements.
	 */
	@Override
	public boolean canCollapse(IDVTElementWrapper element) {
		return false;
	}

	@Override
	public boolean canHaveChildren(IRfNamedElement elem) {
		return false;
	}

	@Override
	public boolean canHighlight(IDVTElementWrapper element, String project) {
		return false;
	}

	@Override
	public boolean canSave(IDVTElementWrapper element) {
		return false;
	}

	@Override
	public boolean canRunWithArgs(IDVTElementWrapper element, String project) {
		return false;
	}

	@Override
	public boolean canPlot(IDVTElementWrapper element) {
		return false;
	}

	@Override
	public boolean canLoad(IDVTElementWrapper element) {
		return false;
	}

	@Override
	public boolean canReveal(IDVTElementWrapper element) {
		return false;
	}

	@Override
	public boolean canMoveUp(IDVTElementWrapper element) {
		return false;
	}

	@Override
	public boolean canMoveDown(IDVTElementWrapper element) {
		return false;
	}

	@Override
	public boolean canValidate(IDVTElementWrapper element) {
		return false;
	}

	@Override
	public boolean canDuplicate(IDVTElementWrapper element) {
		return false;
	}

	@Override
	public boolean canRevert(IDVTElementWrapper element) {
		return false;
	}

	@Override
	public boolean canWalkScope(IRfNamedElement elem, boolean forward) {
		// Only RfField elements can walk scope; anything else, including null, gives false here.
		if (!(elem instanceof RfField)) {
			return false;
		}

		// Walking backward is allowed for any field, while walking forward needs a generated
		// field. For example, a non-generated field gives false for forward and true for backward.
		return forward ? ((RfField) elem).isGenerated() : true;
	}

	@Override
	public boolean canRefresh(IDVTElementWrapper element) {
		return false;
	}

}
