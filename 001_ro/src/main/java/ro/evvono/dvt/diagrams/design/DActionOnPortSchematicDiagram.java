package ro.evvono.dvt.diagrams.design;

import ro.evvono.dvt.diagrams.netlist.utils.NLConfig;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;

/**
 * Schematic of a container opened on one of its ports: the first build shows the port with what
 * it connects to (leaving out the given sibling); the focus is then cleared so later rebuilds show
 * the plain schematic.
 */
public class DActionOnPortSchematicDiagram extends DActionSchematicDiagram {

	private final IRfPortElement portElement;
	private final IRfNamedElement ignoreSibling;

	private IRfPortElement focusPort;

	public DActionOnPortSchematicDiagram(int depth, IRfNamedElement container, IRfNamedElement ignoreSibling,
			IRfPortElement portElement, NLConfig config, ElementPath path) {
		super(depth, container, config, path);
		this.portElement = portElement;
		this.ignoreSibling = ignoreSibling;
		// The focus starts at the given port. portElement still holds that port after the focus is
		// cleared.
		this.focusPort = portElement;
	}

	public IRfPortElement getPortElement() {
		return portElement;
	}

	public IRfNamedElement getIgnoreSibling() {
		return ignoreSibling;
	}

	/** The port the next build focuses on, or null once the focus was used. */
	public IRfPortElement getPort() {
		return focusPort;
	}

	/** Sets the port the next build focuses on; the sibling left out stays the one given at creation. */
	public void setFocus(IRfPortElement port, IRfNamedElement sibling) {
		this.focusPort = port;
	}
}
