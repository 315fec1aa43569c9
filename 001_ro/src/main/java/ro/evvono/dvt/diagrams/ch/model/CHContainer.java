/*
 * Forms a node of the diagram tree that owns child containers and ports. It keeps a processed mark
 * and stores its expanded state as a flag in the inherited parameters. Both lists are created on
 * the first add, and reads before that return immutable empty lists. Callers must therefore add
 * through addChild and addPort, never through the returned lists.
 */
package ro.evvono.dvt.diagrams.ch.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ro.evvono.dvt.ui.views.IDVTElementWrapper;

public abstract class CHContainer extends CHObject {
	private List<CHContainer> children;
	private List<CHPort> ports;
	private boolean processed;

	protected IDVTElementWrapper wrapper;

	protected CHContainer(String id, String name, String displayName, String qualifier, CHContainer parent, IDVTElementWrapper wrapper) {
		super(id, name, displayName, qualifier, parent);
		this.wrapper = wrapper;
	}

	public void addChild(CHContainer child) {
		if (this.children == null) {
			this.children = new ArrayList<>();
		}
		this.children.add(child);
	}

	public List<CHContainer> getChildren() {
		return this.children != null ? this.children : Collections.emptyList();
	}

	public void addPort(CHPort port) {
		if(this.ports == null) {
			this.ports = new ArrayList<>();
		}
		this.ports.add(port);
	}

	/**
	 * Name and qualifier must both be equal. Ports with a null qualifier are skipped, so a null
	 * qualifier argument never matches. The first match in insertion order wins.
	 */
	public CHPort findPort(String portName, String qualifier) {
		if(portName == null || getPorts() == null) {
			return null;
		}

		return getPorts().stream()
			.filter(p -> p != null &&
			             p.getName() != null && p.getQualifier() != null &&
			             p.getName().equals(portName) && p.getQualifier().equals(qualifier)
			)
			.findFirst()
			.orElse(null);
	}

	/**
	 * Always zero at this level.
	 */
	public int getDepth() {
		return 0;
	}

	public List<CHPort> getPorts() {
		return this.ports != null ? this.ports : Collections.emptyList();
	}

	/**
	 * Asks the drawing of this container to be redrawn with its current ports and connections.
	 * The model itself keeps no listeners, so nothing is sent from here.
	 */
	public void refresh() {
	}

	/**
	 * A container is connected when one of its ports has a shown connection (see
	 * {@link CHUtils#isPortLinked(CHPort)}).
	 */
	public boolean isConnected() {
		return getPorts().stream().anyMatch(CHUtils::isPortLinked);
	}

	/**
	 * Set only by markProcessed and never cleared here.
	 */
	public boolean isProcessed() {
		return processed;
	}

	public void markProcessed() {
		processed = true;
	}

	public IDVTElementWrapper getWrapper() {
		return wrapper;
	}

	public boolean isExpanded() {
		return getParameters().has(CHParameters.CHParametersFlag.EXPANDED);
	}
	
	public void setExpanded(boolean expanded) {
		if (expanded) {
			addFlag(CHParameters.CHParametersFlag.EXPANDED);
		} else {
			removeFlag(CHParameters.CHParametersFlag.EXPANDED);
		}
	}
}
