package ro.evvono.dvt.diagrams.netlist;

import de.cau.cs.kieler.kiml.options.Direction;

import ro.evvono.dvt.diagrams.klay.model.KLaySize;

/**
 * Port sizes, port spacings and the default flow direction the netlist adapter lays gates out with.
 * Signal (flow connection) ports are drawn smaller and closer together than ordinary ports.
 */
public interface NLDiagramAdapterConstants {

	/** Horizontal flow, as the importer creates the adapter. */
	Direction DEFAULT_DIRECTION = Direction.RIGHT;

	/**
	 * Signal ports take a third of this spacing (5 against 15).
	 */
	float DEFAULT_PORT_SPACING = 15f;
	KLaySize DEFAULT_PORT_SIZE = KLaySize.create(8f, 8f);

	float SIGNAL_PORT_SPACING = 5f;
	/**
	 * Signal ports are a quarter of the default size on each side (2 against 8).
	 */
	KLaySize SIGNAL_PORT_SIZE = KLaySize.create(2f, 2f);
}
