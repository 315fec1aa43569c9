package ro.evvono.vlogdt.model.reflection.predefined;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.elaboration.model.IELDesign;
import ro.evvono.dvt.model.reflection.DummyField;
import ro.evvono.dvt.model.reflection.DummyPort;
import ro.evvono.dvt.model.reflection.DummyPort.DummyPortDirection;
import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfBlockElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.IRfPredefinedGate;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPort;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;

/**
 * A built-in gate or switch primitive (and, bufif0, nmos, tran, pullup, ...). Its terminals are
 * not declared: they are the connections of each instance, in order, with the direction the
 * gate kind gives to each position.
 */
public class RfPredefinedGate extends RfNamedElement implements IRfPredefinedGate, IELDesign {
	private static final long serialVersionUID = 1L;

	/**
	 * How the terminals of a gate kind are laid out.
	 */
	private enum TerminalLayout {
		/** one output, then any number of inputs (and, or, xor, ...) */
		N_INPUT,
		/** any number of outputs, then one input (buf, not) */
		N_OUTPUT,
		/** output, input and one or two control terminals (bufif0, nmos, cmos, ...) */
		CONTROLLED,
		/** two bidirectional terminals, then an optional control (tran, tranif0, ...) */
		PASS,
		/** outputs only (pullup, pulldown) */
		PULL
	}

	/** The gates by name, as an instance's type names them. */
	public static final Map<String, RfPredefinedGate> PREDEFINED_GATES = new HashMap<String, RfPredefinedGate>();

	static {
		// These names are the map keys and must match the type name an instance uses. Each gate
		// kind gets one shared instance, built once when the class is initialized.
		for (String name : new String[] { "and", "nand", "or", "nor", "xor", "xnor" }) {
			add(name, TerminalLayout.N_INPUT, "enable");
		}
		for (String name : new String[] { "buf", "not" }) {
			add(name, TerminalLayout.N_OUTPUT, "enable");
		}
		for (String name : new String[] { "bufif0", "bufif1", "notif0", "notif1" }) {
			add(name, TerminalLayout.CONTROLLED, "enable");
		}
		for (String name : new String[] { "nmos", "pmos", "rnmos", "rpmos" }) {
			add(name, TerminalLayout.CONTROLLED, "control");
		}
		for (String name : new String[] { "cmos", "rcmos" }) {
			add(name, TerminalLayout.CONTROLLED, "ncontrol", "pcontrol");
		}
		for (String name : new String[] { "tran", "rtran", "tranif0", "tranif1", "rtranif0", "rtranif1" }) {
			add(name, TerminalLayout.PASS, "control");
		}
		for (String name : new String[] { "pullup", "pulldown" }) {
			add(name, TerminalLayout.PULL, "enable");
		}
	}

	/**
	 * Only the static block calls this. A second call with the same name would replace the earlier
	 * gate in the map.
	 */
	private static void add(String name, TerminalLayout layout, String... controlNames) {
		PREDEFINED_GATES.put(name, new RfPredefinedGate(name, layout, controlNames));
	}

	private final TerminalLayout layout;

	private final String[] controlNames;

	private RfPredefinedGate(String name, TerminalLayout layout, String[] controlNames) {
		super(name, false);
		this.layout = layout;
		this.controlNames = controlNames;
	}

	@Override
	public Set<DummyPort> getDummyPorts(IRfInstanceElement instance, List<IHidOperator> operationsList) {
		// A null operations list counts as no connections and gives an empty set. Each terminal's
		// name and direction follow from its position and from the total count.
		int count = operationsList == null ? 0 : operationsList.size();
		Set<DummyPort> ports = new LinkedHashSet<DummyPort>();
		for (int i = 0; i < count; i++) {
			String name;
			DummyPortDirection direction;
			switch (layout) {
			case N_INPUT:
				// Example: an and with three connections gives out (output), then in1 and in2
				// (inputs).
				direction = i == 0 ? DummyPortDirection.OUTPUT : DummyPortDirection.INPUT;
				name = i == 0 ? "out" : "in" + i;
				break;
			case N_OUTPUT:
				// The input is the last connection: a buf with three connections gives out1 and
				// out2 (outputs), then in (input).
				direction = i == count - 1 ? DummyPortDirection.INPUT : DummyPortDirection.OUTPUT;
				name = i == count - 1 ? "in" : "out" + (i + 1);
				break;
			case CONTROLLED:
				direction = i == 0 ? DummyPortDirection.OUTPUT : DummyPortDirection.INPUT;
				// The clamp keeps the index inside controlNames. A cmos with four connections
				// gives out, in, ncontrol and pcontrol, and any further position reuses the last
				// control name.
				name = i == 0 ? "out" : i == 1 ? "in" : controlNames[Math.min(i - 2, controlNames.length - 1)];
				break;
			case PASS:
				// Only the first two terminals are bidirectional. A tranif1 with three connections
				// gives inout1, inout2 and control; a tran with two gives no control. Any later
				// position is also named after controlNames[0].
				direction = i < 2 ? DummyPortDirection.INOUT : DummyPortDirection.INPUT;
				name = i < 2 ? "inout" + (i + 1) : controlNames[0];
				break;
			default:
				// PULL: every connection is an output, named out1, out2 and so on.
				direction = DummyPortDirection.OUTPUT;
				name = "out" + (i + 1);
				break;
			}
			ports.add(new DummyPort(name, name, direction, instance, getPortImage(direction)));
		}
		return ports;
	}

	private static ImageDescriptor getPortImage(DummyPortDirection direction) {
		switch (direction) {
		case INPUT:
			return DVTImages.OUTLINE_INPUT_PORT;
		case OUTPUT:
			return DVTImages.OUTLINE_OUTPUT_PORT;
		default:
			return DVTImages.OUTLINE_INOUT_PORT;
		}
	}

	/**
	 * Gates take delays and strengths, not parameters: there are no generics.
	 */
	@Override
	public Set<DummyField> getDummyGenerics(IRfInstanceElement instance, List<IHidOperator> operationsList) {
		return Collections.emptySet();
	}

	@Override
	public String getSignature(RfTypesResolver context) {
		return getName();
	}

	@Override
	public boolean isPredefined() {
		return true;
	}

	@Override
	public String getComment() {
		return "PREDEFINED: Built-in gate " + getName();
	}

	@Override
	public Image getImage() {
		return DVTImages.imageCache.getImage(DVTImages.OUTLINE_PRIMITIVE);
	}

	@Override
	public ElementKind getKind() {
		return IRfNamedElement.ElementKind.VLOG_PRIMITIVE;
	}

	/**
	 * The getters from here on return null where a gate has nothing (instances, generate blocks,
	 * signals, action blocks, lookups), while the port lists are empty; callers must handle both.
	 */
	@Override
	public Collection<? extends IRfInstanceElement> getLocalInstances() {
		return null; // no instances inside
	}

	@Override
	public Collection<? extends IRfInstanceElement> getLocalInstancesWithPrefix(String content, int flags) {
		return null;
	}

	@Override
	public Collection<? extends IRfBlockElement> getLocalGenerateBlocks() {
		return null;
	}

	/**
	 * The terminals belong to each instance, see {@link #getDummyPorts}.
	 */
	@Override
	public List<? extends IRfPortElement> getLocalPorts() {
		return Collections.emptyList();
	}

	@Override
	public List<RfPort> getPortsWithPrefix(String name, int flags) {
		return Collections.emptyList();
	}

	@Override
	public Collection<? extends IRfFieldElement> getLocalSignals() {
		return null;
	}

	@Override
	public Collection<? extends IRfActionBlockElement> getLocalActionBlocks() {
		return null;
	}

	@Override
	public RfPort getPortWithPrefix(String name, int kind) {
		return null;
	}

	@Override
	public IRfNamedElement getParameterWithPrefix(String name, int count) {
		return null;
	}

	@Override
	public IRfBlockElement getBlockWithPrefix(String name, int flags) {
		return null;
	}
}
