package ro.evvono.dvt.diagrams.ch.editor.actions.menu;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.ch.CHActionDiagram;
import ro.evvono.dvt.diagrams.ch.CHDiagram;
import ro.evvono.dvt.diagrams.ch.CHDiagram2;
import ro.evvono.dvt.diagrams.ch.ICHDiagram;
import ro.evvono.dvt.diagrams.ch.draw.obj.CHDLabel;
import ro.evvono.dvt.diagrams.ch.draw.obj.CHDPort;
import ro.evvono.dvt.diagrams.ch.model.CHContainer;
import ro.evvono.dvt.diagrams.ch.model.CHPort;
import ro.evvono.dvt.diagrams.ch.model.CHUVMPort;
import ro.evvono.dvt.diagrams.ch.utils.CHAdapters;
import ro.evvono.dvt.diagrams.ch.utils.CHConfig;
import ro.evvono.dvt.diagrams.editor.DMenuAction;
import ro.evvono.dvt.diagrams.editor.DiagramBreadcrumbUtils;
import ro.evvono.dvt.diagrams.editor.VHDiagramBreadcrumbUtils;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbInput;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbSegment;
import ro.evvono.dvt.ui.editor.breadcrumb.IDVTBreadcrumbHost;
import ro.evvono.dvt.ui.editor.vhbreadcrumb.VHBreadcrumbUtils;
import ro.evvono.dvt.ui.editor.vhbreadcrumb.VHBreadcrumbViewer;
import ro.evvono.dvt.ui.views.DVTTreeElementWrapper;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;

/**
 * Abstract implementation for show actions. Displays destinations or sources
 * for a port (selectable label) of an instance
 * 
 */
public abstract class AbstractDCHShowAction extends DMenuAction {

	private static final int MIN_PORT_COUNT = 10;

	/**
	 * The port that is stored in the label that was clicked
	 */
	private CHUVMPort port;

	/**
	 * The type of port
	 */
	private CHDPort.Type portType;

	/**
	 * Default constructor init parameters
	 * 
	 * @param diagram
	 * @param set
	 * @param _title
	 */
	protected AbstractDCHShowAction(DDiagram diagram, Set<DSelectable> set, String _title) {
		super(diagram, _title);

		// Only the first selected element is used, so the set must not be empty. A selection that
		// is not a selectable label leaves port null and run does nothing.
		DSelectable selectable = set.iterator().next();
		if (selectable instanceof CHDLabel.CHDSelectableLabel) {
			port = CHAdapters.adaptTo(((CHDLabel.CHDSelectableLabel) selectable).getPort(), CHUVMPort.class);
			portType = ((CHDLabel.CHDSelectableLabel) selectable).getPort().getProperty(CHDPort.type);
		}
	}

	@Override
	public void run() {
		//protections
		if (port == null) {
			return;
		}
		IDVTBreadcrumbHost breadcrumbHost = getBreadcrumbHost();
		if (breadcrumbHost == null) {
			return;
		}
		DDiagram activeDiagram = getDiagram();
		if (activeDiagram == null) {
			return;
		}
		LanguageKind lk = resolveLanguageKind(activeDiagram);
		if (lk == null) {
			return;
		}
		VHBreadcrumbUtils vhBreadcrumbUtils = VHDiagramBreadcrumbUtils.forLanguage(lk);

		BreadcrumbInput vhBreadcrumbInput = DiagramBreadcrumbUtils.getBreadcrumbInput(VHBreadcrumbViewer.class, breadcrumbHost);
		if (vhBreadcrumbInput == null) {
			return;
		}
		
		// Only the first breadcrumb segment is kept, so the new diagram is rooted at the top of
		// the current breadcrumb path.
		if (vhBreadcrumbInput.getSegments2() == null || vhBreadcrumbInput.getSegments2().isEmpty()) {
			return;
		} else {
			
			//keep only the first segment of the breadcrumb
			List<BreadcrumbSegment> segments = new ArrayList<>(1);
			segments.add(vhBreadcrumbInput.getSegments2().get(0));

			// The cast assumes every diagram reaching this action is an ICHDiagram.
			ICHDiagram chDiagram = (ICHDiagram) activeDiagram;
			CHConfig baseConfig = chDiagram.getConfig();
			if (baseConfig == null) {
				return;
			}
			
			// This replaces the breadcrumb input on the current diagram's config object, not on a
			// copy.
			baseConfig.setBreadcrumbInput(new BreadcrumbInput(breadcrumbHost.getProject(), segments, vhBreadcrumbUtils.getSerializer()));
			IDVTElementWrapper wrapper = new DVTTreeElementWrapper(baseConfig.getBreadcrumbInput().getElement(0));
			// The project is filled in only when the wrapper has none and the action has one.
			if (wrapper.getProject() == null && getProject() != null) {
				wrapper.setProject(getProject());
			}
			ArrayList<CHPort> destinationPorts = new ArrayList<CHPort>();
			ArrayList<CHPort> sourcePorts = new ArrayList<CHPort>();
			int depth = 0;
			// Other diagram kinds keep depth 0 and the action stops below.
			if (activeDiagram instanceof CHDiagram2) {
				depth = ((CHDiagram2) activeDiagram).getDepth();
			} else if (activeDiagram instanceof CHActionDiagram) {
				depth = ((CHActionDiagram) activeDiagram).getDepth();
			}

			if (depth < 1) {
				return;
			}
			// The depth passed on is never below MIN_PORT_COUNT; for example depth 3 becomes 10
			// and depth 15 stays 15.
			showPorts(wrapper, baseConfig, destinationPorts, sourcePorts, depth > MIN_PORT_COUNT ? depth : MIN_PORT_COUNT);
		}
	}

	/**
	 * Opens the diagram showing the ports related to the selected port.
	 * 
	 * @param iDVTElementWrapper the element the diagram is built for
	 * @param baseConfig the config of the current diagram
	 * @param destinationPorts the destination ports
	 * @param sourcePorts the source ports
	 * @param depth the depth of the diagram
	 */
	public abstract void showPorts(IDVTElementWrapper iDVTElementWrapper, CHConfig baseConfig, ArrayList<CHPort> destinationPorts,
			ArrayList<CHPort> sourcePorts, int depth);

	/**
	 * Resolves the language kind for the given diagram.
	 * 
	 * @param activeDiagram the diagram
	 * @return the language kind, or {@code null} if it cannot be resolved
	 */
	public LanguageKind resolveLanguageKind(DDiagram activeDiagram) {
		// Other diagrams take the language from the wrapper of the port's parent container, so
		// port must be non-null here; null is returned when either link is missing.
		if (activeDiagram instanceof CHDiagram) {
			// CHDiagram is always Verilog
			return LanguageKind.VLOG;
		} else {
			CHContainer parent = port.getParent();
			if (parent == null) {
				return null;
			}

			IDVTElementWrapper wrapper = parent.getWrapper();
			if (wrapper == null) {
				return null;
			}
			return wrapper.getLanguageKind();
		}
	}

	public CHUVMPort getPort() {
		return port;
	}

	public void setPort(CHUVMPort port) {
		this.port = port;
	}

	public CHDPort.Type getPortType() {
		return portType;
	}

	public void setPortType(CHDPort.Type portType) {
		this.portType = portType;
	}
}
