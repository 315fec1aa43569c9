/*
 * Holds connections, interface connections and ports as three separate public lists.
 */
package ro.evvono.dvt.diagrams.ch;

import java.util.ArrayList;

import ro.evvono.dvt.diagrams.ch.model.CHConnection;
import ro.evvono.dvt.diagrams.ch.model.CHPort;

public class NecessaryComponents {
	public ArrayList<CHConnection> connections;
	public ArrayList<CHConnection> interfaceConnections;
	public ArrayList<CHPort> ports;

	/**
	 * Each list starts empty and non-null, so callers can add without checks.
	 */
	public NecessaryComponents() {
		this.connections = new ArrayList<CHConnection>();
		this.interfaceConnections = new ArrayList<CHConnection>();
		this.ports = new ArrayList<CHPort>();
	}
}
