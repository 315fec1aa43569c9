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
	 * SLN actions read their settings from the shared SLN plugin configuration.
	 */
	public IEPluginConfig getPluginConfig() {
		return SLNPluginConfig.getInstance();
	}

	/**
	 * A null result means no breadcrumb support is offered for this hierarchy.
	 */
	@Override
	protected AbstractBreadcrumbUtils getVHBreadcrumbUtils() {
		return null;
	}

	/**
	 * Every TLM, diagram and wave viewer hook below returns false, so these actions never run or
	 * show for SLN elements.
	 */
	@Override
	public boolean showConnectedTLMPorts(IDVTElementWrapper selectedElement) {
		return false;
	}

	@Override
	public boolean canShowConnectedTLMPorts(IRfNamedElement currentElement) {
		return false;
	}

	@Override
	public boolean showScenarioDiagram(IDVTElementWrapper selectedElement, String diagramId) {
		return false;
	}

	@Override
	public boolean canShowScenarioDiagram(IDVTElementWrapper selectedElement) {
		return false;
	}

	@Override
	public boolean showActivityDiagram(IDVTElementWrapper selectedElement, String diagramId) {
		return false;
	}

	@Override
	public boolean canShowActivityDiagram(IDVTElementWrapper selectedElement) {
		return false;
	}

	/**
	 * The wave viewer "can show" checks also return false, so their menu entries are never
	 * offered.
	 */
	@Override
	public boolean canShowWaveViewerFieldActions(IDVTElementWrapper selectedElement) {
		return false;
	}

	@Override
	public boolean addToWaveViewer(IDVTElementWrapper selectedElement) {
		return false;
	}

	@Override
	public boolean addWithDriversToWaveViewer(IDVTElementWrapper selectedElement) {
		return false;
	}

	@Override
	public boolean addWithLoadsToWaveViewer(IDVTElementWrapper selectedElement) {
		return false;
	}

	@Override
	public boolean canShowWaveViewerInstanceActions(IDVTElementWrapper selectedElement) {
		return false;
	}

	@Override
	public boolean addInstancePortsToWaveViewer(IDVTElementWrapper selectedElement) {
		return false;
	}

	@Override
	public boolean addAllInstanceSignalsToWaveViewer(IDVTElementWrapper selectedElement) {
		return false;
	}

}
