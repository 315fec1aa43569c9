package ro.evvono.dvt.diagrams.netlist.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import ro.evvono.dvt.diagrams.DProgressMonitor;
import ro.evvono.dvt.diagrams.exceptions.DCanceledException;
import ro.evvono.dvt.diagrams.netlist.model.NLAbstractBase;
import ro.evvono.dvt.diagrams.netlist.model.NLBundleGate;
import ro.evvono.dvt.diagrams.netlist.model.NLConnection;
import ro.evvono.dvt.diagrams.netlist.model.NLConnection.NLConnectionKind;
import ro.evvono.dvt.diagrams.netlist.model.NLFactory;
import ro.evvono.dvt.diagrams.netlist.model.NLGate;
import ro.evvono.dvt.diagrams.netlist.model.NLInstanceGate;
import ro.evvono.dvt.diagrams.netlist.model.NLParameters.NLParametersFlag;
import ro.evvono.dvt.diagrams.netlist.model.NLPort;
import ro.evvono.dvt.diagrams.netlist.model.NLPort.NLPortDirection;
import ro.evvono.dvt.model.reflection.IRfCompositeTypeElement;
import ro.evvono.dvt.model.reflection.util.DesignUtils;

/**
 * Netlist structure bus and bundle utils
 */
public enum NLBusUtils {
	INSTANCE;

	/** The outputPortPrefix for bus ports */
	private static final String outputPortPrefix = "OUTPUT_BUS_PORT_OR_CONNECTION_"; //$NON-NLS-N$
	/** The suffix for a mirror dummy port */
	public static final String MIRROR_DUMMY_PORT_SUFFIX = "_MIRROR_DUMMY_PORT_SUFFIX"; //$NON-NLS-N$

	/**
	 * 
	 * @param element
	 *          element example connection which behaves like an output to the entry bus gate <code>busGate</code>
	 * @return Returns an output port or connection's name corresponding to the driver of the bus entry port
	 */
	public static String getOutputPortOrConnectionName(NLAbstractBase element) {
		// Adding a fixed prefix gives a name that cannot equal the element's own name;
		// getCleanPortName removes it again.
		return outputPortPrefix + element.getName();
	}

	/**
	 * 
	 * @param elementName
	 *          the element name
	 * @return Returns an output port or connection's name corresponding to the driver of the bus entry port
	 */
	public static String getOutputPortOrConnectionName(String elementName) {
		return outputPortPrefix + elementName;
	}

	/**
	 * Marks bus ports to belong to a fake dummy port, needed by mirrored drivers
	 * 
	 * @param busPortName
	 *          the corresponding literal name of a bus element
	 * @return Returns dummy port name to be used during rendering
	 */
	private static String mirrorDummyName(String busPortName) {
		return busPortName + MIRROR_DUMMY_PORT_SUFFIX;
	}

	/**
	 * Cuts all the useless content out of the port name avoiding collision with other literal names due to custom added prefixes or suffixes
	 * 
	 * @param port
	 *          the processed port
	 * @return the cleaned port name
	 */
	public static String getCleanPortName(NLPort port) {
		if (port == null || port.getName() == null) {
			return "";
		}
		String name = port.getName();
		if (name == null) {
			return "";
		}
		// Strips every prefix and suffix added by this class, so an original port and its dummy or
		// mirror share a key; for example "OUTPUT_BUS_PORT_OR_CONNECTION_a" and
		// "a_MIRROR_DUMMY_PORT_SUFFIX" both map to "a".
		return name.replace(outputPortPrefix, "") //$NON-NLS-N$
				.replace("__dvt__internal__me__port", "") //$NON-NLS-N$
				.replace(MIRROR_DUMMY_PORT_SUFFIX, ""); //$NON-NLS-N$
	}

	/**
	 * Adjust bundle gate within another instance gate
	 * 
	 * @param gate
	 *          the instanceGate
	 * @param monitor
	 *          the progress monitor
	 * @throws DCanceledException
	 *           exception when the operation is canceled
	 */
	static void adjustBusBundleGates(NLInstanceGate gate, DProgressMonitor monitor) throws DCanceledException {
		// Iterates over a copy, as adjusting a bundle may change the inner gates.
		for (NLGate igate : new ArrayList<>(gate.getGates())) {
			if (igate instanceof NLBundleGate) {
				NLBundleGate bundleGate = (NLBundleGate) igate;
				if (bundleGate.isCompositeSignal()) {
					adjustBundleGate(bundleGate, monitor);
				}
			}
		}
	}

	/**
	 * Adjusts a bundle with another one in the parent.
	 * 
	 * @param bundleGate
	 *          the added bundleGate gate
	 * @param monitor
	 *          the progress monitor
	 * 
	 * @throws DCanceledException
	 */
	static void adjustBundleGate(NLBundleGate bundleGate, DProgressMonitor monitor) throws DCanceledException {

		// The adjusted flag makes this run at most once per bundle, since rewiring a second time
		// would add duplicate dummy ports.
		if (!bundleGate.isCompositeSignal() || bundleGate.isSplit()) {
			return;
		}
		NLInstanceGate instanceGate = bundleGate.getParentGate();
		if (bundleGate == null || instanceGate == null) {
			return;
		}

		// Rewiring must come first: ordering sorts the dummy output ports it creates.
		rewireBundlePorts(bundleGate, instanceGate);
		orderBundlePorts(bundleGate, monitor);

		bundleGate.setSplit(true);
	}

	/**
	 * Redirects from existing bundle gate, through new driven bundle outputs, all its ports to the parent bundle gate
	 * 
	 * @param bundleGate
	 *          the bundle gate that is included
	 * @param parent
	 *          the parent gate
	 */
	private static void rewireBundlePorts(NLBundleGate bundleGate, NLInstanceGate parent) {

		// the reference port, if any
		NLPort referencePort = bundleGate.getSameNamedPort();

		// A copy is iterated because ports are added and removed inside the loop.
		for (NLPort bus : new ArrayList<NLPort>(bundleGate.getPorts())) {
			// output bus ports are never rewritten

			if (bus.getDirection() == NLPortDirection.DIR_OUT) {
				continue;
			}

			// this port is the reference port
			if (bus == referencePort) {
				// the field needs to be painted accurately
				bus.setConnectionKind(NLConnectionKind.COMMON_SIGNAL);
			}

			// bus ports are correctly transformed to IN for better searches
			bus.setDirection(NLPortDirection.DIR_IN);

			Collection<NLPort> bitFields = bus.getInputPorts();
			// A port with no bit fields is not split; it is kept only if it still has connections.
			if (bitFields.isEmpty()) {

				// remove bus ports that are dangling (INTERNAL ONLY)
				if (bus.getConnections().isEmpty()) {
					bundleGate.removePort(bus);
				}

				// no more analysis on this port is needed
				continue;
			}

			String dummyOutputPortName = getOutputPortOrConnectionName(bus);

			// look up the dummy output port in the bundle gate, create it if it does not exist
			NLPort dummyOutputPort = bundleGate.getPortByName(dummyOutputPortName);
			if (dummyOutputPort == null) {
				// create the necessary virtual port that will have the output direction for a proper identification
				dummyOutputPort = NLFactory.createPort(dummyOutputPortName, bus.getViewLabel(), bus.getGate(), NLPortDirection.DIR_OUT, bus.getConnectionKind(), false, bus.getGoToInfos(), new NLParametersFlag[] { NLParametersFlag.OUTER_VISIBLE });
			}

			bundleGate.addPort(dummyOutputPort);

			for (NLConnection out : new ArrayList<>(bus.getConnections())) {
				String dummyConnectionName = getOutputPortOrConnectionName(out);
				// Looked up in the parent first so that one connection serves each original
				// connection.
				NLConnection dummyConnection = parent.findConnection(dummyConnectionName);
				if (dummyConnection == null) {
					dummyConnection = NLFactory.createConnection(dummyConnectionName, out.getName(), out.getGate(), out.getKind(), out.getGoToInfos());
				}
				NLFactory.connectPortToConnection(dummyOutputPort, dummyConnection);

				// Each bit field is moved from the original connection to the dummy connection, so
				// the bit fields are driven from the dummy output port.
				for (NLPort bitField : bitFields) {
					bitField.setFlag(NLParametersFlag.INNER_VISIBLE);

					NLFactory.disconnectPortFromConnection(bitField, out);

					// the original bus port will no longer be connected to the bitFields
					NLFactory.disconnectPortFromConnection(bus, out);

					// create new connections to the parent's connections or reassign the existing ones
					NLFactory.connectPortToConnection(bitField, dummyConnection);
				}

				// add the new connection to the parent gate, where the bundle is used and this needs to support all
				// internal connections
				parent.addConnection(dummyConnection);

			}

			// In some cases the bus port might not be even driver and dangles as well - this needs to be removed
			if (bus.getConnections().isEmpty()) {
				bundleGate.removePort(bus);
			}
		}
	}

	/**
	 * Orders the ports corresponding to a bundle gate
	 * 
	 * @param bundleGate
	 *          bundleGate the bundle gate
	 * @param monitor
	 *          the progress monitor
	 * @throws DCanceledException
	 *           the exception when canceled
	 */
	private static void orderBundlePorts(NLBundleGate bundleGate, DProgressMonitor monitor) throws DCanceledException {
		NLUtils.checkCanceled(monitor);
		if (!bundleGate.isCompositeSignal()) {
			return;
		}

		Collection<NLPort> allPorts = bundleGate.getPorts();
		if (allPorts == null || allPorts.isEmpty()) {
			return;
		}

		NLPort referenceReceiverPort = bundleGate.getSameNamedPort();
		NLPort referenceDriverPort = bundleGate.getOutputPort();

		// Assumes the resolved type is a composite type; any other type makes this cast fail.
		List<String> orderedBundleNames = ((IRfCompositeTypeElement) DesignUtils.getResolvedType(bundleGate.getUserData())).getOrderedBitFieldNames();

		// Hidden ports are dropped from both lists and so vanish when the port list is rebuilt.
		List<NLPort> busInputPorts = allPorts.stream().filter((p) -> p.hasFlag(NLParametersFlag.IS_VISIBLE)).filter((p) -> p.getDirection() != NLPortDirection.DIR_OUT).collect(Collectors.toList());
		List<NLPort> busOutputPorts = allPorts.stream().filter((p) -> p.hasFlag(NLParametersFlag.IS_VISIBLE)).filter((p) -> p.getDirection() == NLPortDirection.DIR_OUT).collect(Collectors.toList());

		// remove the reference ports from the input and output port list to have a clean group of inputs and outputs
		if (referenceReceiverPort != null) {
			busInputPorts.remove(referenceReceiverPort);
		}
		if (referenceDriverPort != null) {
			busOutputPorts.remove(referenceDriverPort);
		}

		alignBundlePorts(bundleGate, busInputPorts, busOutputPorts, orderedBundleNames, monitor);

		// restore now the reference ports
		if (referenceDriverPort != null) {
			// add the driver port to the output ports, keeping it in the first place
			busOutputPorts.add(0, referenceDriverPort);

			// has a natural mirror, the input port that it drives
			if (referenceReceiverPort == null) {
				// mirror dummy port names are not imposed
				busInputPorts
						.add(0,
								NLFactory.createPort(referenceDriverPort.getName() + MIRROR_DUMMY_PORT_SUFFIX, null, bundleGate, NLPortDirection.DIR_IN,
										NLConnectionKind.COMMON_SIGNAL, false, Collections.emptyList(), new NLParametersFlag[] { NLParametersFlag.OUTER_VISIBLE }));
			}
		}

		if (referenceReceiverPort != null) {
			// add the receiver port to the input ports, keeping it in the first place
			busInputPorts.add(0, referenceReceiverPort);

			// has a natural mirrored port, the output port that is driven
			if (referenceDriverPort == null) {
				// mirror dummy port names are not imposed
				busOutputPorts
						.add(0,
								NLFactory.createPort(referenceReceiverPort.getName() + MIRROR_DUMMY_PORT_SUFFIX, null, bundleGate, NLPortDirection.DIR_OUT,
										NLConnectionKind.COMMON_SIGNAL, false, Collections.emptyList(), new NLParametersFlag[] { NLParametersFlag.OUTER_VISIBLE }));
			}
		}

		/*
		 * We add the lists in incrementally different order to mirror the structure The reference - if any - needs to be placed exactly in the middle
		 */
		// we need to invert the input list
		Collections.reverse(busInputPorts);

		// add the recomposed lists to the original gate
		bundleGate.getPorts().clear();

		for (NLPort port : busOutputPorts) {
			NLUtils.checkCanceled(monitor);
			bundleGate.addPort(port);
		}
		for (NLPort port : busInputPorts) {
			NLUtils.checkCanceled(monitor);
			bundleGate.addPort(port);
		}
	}

	/**
	 * Reorganizes the ports by mirroring each input port side with an output port side, in the associated order
	 * 
	 * @param bundleGate
	 *          the bundle
	 * @param inputPorts
	 *          the list of input ports from the bundle
	 * @param outputPorts
	 *          the list of output ports from the bundle
	 * @param orderedNamesList
	 *          ordered names that needs to be considered if not <code>null</code>
	 * @param monitor
	 *          the monitor
	 * @throws DCanceledException
	 */
	private static void alignBundlePorts(NLBundleGate bundleGate, List<NLPort> inputPorts, List<NLPort> outputPorts, List<String> orderedNamesList, DProgressMonitor monitor)
			throws DCanceledException {

		// prepare a map containing only the literal names associated to their corresponding ports
		Map<String, NLPort> inputPortsMap = new HashMap<String, NLPort>();
		for (NLPort port : inputPorts) {
			NLUtils.checkCanceled(monitor);
			// Names are keyed after cleaning; two ports with the same cleaned name keep only the
			// last one.
			inputPortsMap.put(getCleanPortName(port), port);
		}

		// prepare a map containing only the literal names associated to their corresponding ports
		Map<String, NLPort> outputPortsMap = new HashMap<String, NLPort>();
		for (NLPort port : outputPorts) {
			NLUtils.checkCanceled(monitor);
			outputPortsMap.put(getCleanPortName(port), port);
		}

		// create a set that contains all names on the ports
		Set<String> namesList = new HashSet<>();
		namesList.addAll(inputPortsMap.keySet());
		namesList.addAll(outputPortsMap.keySet());

		List<String> filteredNamesList = new ArrayList<>();
		// we have a well-defined internal order
		if (orderedNamesList != null && !orderedNamesList.isEmpty()) {
			// preferably use the ordered list of bit-fields' names
			for (String name : orderedNamesList) {
				NLUtils.checkCanceled(monitor);
				// the bit field is included in the ports list
				if (namesList.contains(name)) {
					filteredNamesList.add(name);
				}
			}
		} else {
			// this is the order of the literals
			filteredNamesList.addAll(namesList);
			// order the list
			Collections.sort(filteredNamesList);
		}

		// create the new list of all names with a dummy port for each of the missing ports to guarantee port mirroring
		List<NLPort> sortedInputs = new ArrayList<>(filteredNamesList.size());
		List<NLPort> sortedOutputs = new ArrayList<>(filteredNamesList.size());
		for (String key : filteredNamesList) {
			NLUtils.checkCanceled(monitor);
			NLPort inputPort = inputPortsMap.get(key);
			NLPort outputPort = outputPortsMap.get(key);

			// A missing side gets a dummy port, so the input and output lists always have equal
			// length and pair up by index.
			sortedInputs.add(inputPort != null ? inputPort : createDummyPort(bundleGate, key, NLPortDirection.DIR_IN));
			sortedOutputs.add(outputPort != null ? outputPort : createDummyPort(bundleGate, key, NLPortDirection.DIR_OUT));
		}
		// recreate the ports list for the gate
		inputPorts.clear();
		inputPorts.addAll(sortedInputs);

		outputPorts.clear();
		outputPorts.addAll(sortedOutputs);
	}

	/**
	 * Creates a dummy input position for a given field of a bundle gate if needed for mirroring both input and output bundle sides
	 * 
	 * @param bundleGate
	 *          the dundle gate
	 * @param bitField
	 *          the bitfield which needs to exist on a bunle gate mirror leg
	 * @param dir
	 *          directional positioning on the bundle gate
	 * @return the dummy port
	 */
	private static NLPort createDummyPort(NLBundleGate bundleGate, String bitField, NLPortDirection dir) {
		return NLFactory.createPort(mirrorDummyName(bitField), null, bundleGate, dir, NLConnectionKind.COMMON_SIGNAL, false, Collections.emptyList(), new NLParametersFlag[] { NLParametersFlag.OUTER_VISIBLE });
	}

	/**
	 * Appends the (bus) label to the element label.
	 * 
	 * @param busGate
	 *          the element
	 * @param currentLabel
	 *          current label
	 */
	public static void appendBusLabel(NLBundleGate busGate, StringBuilder currentLabel) {
		currentLabel.append("\n("); //$NON-NLS-N$

		// With no driver name the label reads "(bus)".
		String driver = busGate.getBusName();
		if (driver != null) {
			currentLabel.append(driver).append(" ");
		}
		currentLabel.append("bus)");
	}

}
