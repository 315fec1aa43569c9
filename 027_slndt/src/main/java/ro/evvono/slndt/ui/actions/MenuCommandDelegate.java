/*
 * Adapts the shared menu command base class to SLN. It points the base at the SLN plugin
 * configuration and gives no breadcrumb helper. Every capability query shown here answers false:
 * collapse, children, highlight, save, run with arguments, plot, load, reveal, move up or down,
 * validate, duplicate and revert.
 */
package ro.evvono.slndt.ui.actions;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.editor.breadcrumb.AbstractBreadcrumbUtils;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.ui.actions.AbstractMenuCommandDelegate;
import ro.evvono.slndt.core.SLNPluginConfig;

/**
 * Menu command delegate for SLN; none of the diagram, TLM or wave viewer
 * actions are supported.
 */
@SuppressWarnings("restriction")
public class MenuCommandDelegate extends AbstractMenuCommandDelegate {

	/**
	 * Ties the inherited command logic to the SLN plugin's shared configuration instance.
	 */
	public IEPluginConfig getPluginConfig() {
		return SLNPluginConfig.getInstance();
	}

	/**
	 * Returns null, so any caller must cope with SLN menus having no breadcrumb helper.
	 */
	@Override
	protected AbstractBreadcrumbUtils getBreadcrumbUtils() {
		return null;
	}

	@Override
	public boolean canCollapse(IDVTElementWrapper selectedElement) {
		return false;
	}

	/**
	 * Unlike the other queries, this one takes a model element rather than a view wrapper.
	 */
	@Override
	public boolean canHaveChildren(IRfNamedElement currentElement) {
		return false;
	}

	@Override
	public boolean canHighlight(IDVTElementWrapper selectedElement, String diagramId) {
		return false;
	}

	@Override
	public boolean canSave(IDVTElementWrapper selectedElement) {
		return false;
	}

	@Override
	public boolean canRunWithArgs(IDVTElementWrapper selectedElement, String diagramId) {
		return false;
	}

	@Override
	public boolean canPlot(IDVTElementWrapper selectedElement) {
		return false;
	}

	@Override
	public boolean canLoad(IDVTElementWrapper selectedElement) {
		return false;
	}

	@Override
	public boolean canReveal(IDVTElementWrapper selectedElement) {
		return false;
	}

	@Override
	public boolean canMoveUp(IDVTElementWrapper selectedElement) {
		return false;
	}

	@Override
	public boolean canMoveDown(IDVTElementWrapper selectedElement) {
		return false;
	}

	@Override
	public boolean canValidate(IDVTElementWrapper selectedElement) {
		return false;
	}

	@Override
	public boolean canDuplicate(IDVTElementWrapper selectedElement) {
		return false;
	}

	@Override
	public boolean canRevert(IDVTElementWrapper selectedElement) {
		return false;
	}

}
