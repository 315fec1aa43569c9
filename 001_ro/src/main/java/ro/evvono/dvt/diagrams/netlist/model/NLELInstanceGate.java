/*
 * Builds and expands netlist gates from the elaborated design held by a DMemoryAccessor, with a
 * DiagramInstanceWrapper as each gate's user data. expandInstance adds the instance's outer ports.
 * expandDesign, reached through collapse, fills in the gate's inside: inner ports, signals, port
 * connections and one child gate per elaborated instance at the wrapper's path. It then calls
 * onRefresh on each child so that child's ports join this gate's signals. Generate blocks collect
 * all their wrappers under the nearest non-generate ancestor and prefix child names with the
 * generate hierarchy; nested generate instances become one gate each, added last.
 */
package ro.evvono.dvt.diagrams.netlist.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.PatternSyntaxException;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.ui.trace.connections.model.TCConnSignal;
import ro.evvono.dvt.diagrams.klay.KLayDiagramDebug;
import ro.evvono.dvt.diagrams.netlist.DMemoryAccessor;
import ro.evvono.dvt.diagrams.netlist.utils.NLUtils;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.model.DiagramInstanceWrapper;
import ro.evvono.dvt.model.reflection.DummyInstance;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.IRfBlockElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * A gate backed by the elaborated instances of a memory accessor.
 * @see NLInstanceGate
 */
public class NLELInstanceGate extends NLInstanceGate {

	//from where to get info about instances
	private DMemoryAccessor memoryAccessor;

	protected NLELInstanceGate(String name, NLInstanceGate parent, DMemoryAccessor memoryAccessor) {
		super(name, parent);
		this.memoryAccessor = memoryAccessor;
	}

	@Override
	protected NLGateKind gateKindOf(Object userData) {
		// Example: a real instance gives INSTANCE, a generate DummyInstance gives BLOCK, and any
		// other DummyInstance gives DESIGN; anything other than a wrapper with an instance element
		// gives null.
		if (!(userData instanceof DiagramInstanceWrapper)) {
			return null;
		}

		DiagramInstanceWrapper wrapper = (DiagramInstanceWrapper) userData;
		IRfInstanceElement element = wrapper.getInstanceElement();
		if (element == null) {
			return null;
		}

		if (!(element instanceof DummyInstance)) {
			return NLGateKind.INSTANCE;
		}

		if (((DummyInstance) element).isGenerateInstance()) {
			return NLGateKind.BLOCK;
		} else {
			return NLGateKind.DESIGN;
		}
	}

	@Override
	protected NLInstanceGate expandInstance(Object source) {
		if (!(source instanceof DiagramInstanceWrapper)) {
			return this;
		}
		DiagramInstanceWrapper wrapper = (DiagramInstanceWrapper) source;
		IRfInstanceElement element = wrapper.getInstanceElement();
		ElementPath path = wrapper.getElementPath();
		// Only the instance's outer-visible ports are added here; the inside is filled by
		// expandDesign.
		addPorts(element, NLParameters.NLParametersFlag.OUTER_VISIBLE, path);
		updatePrimitiveFlag();
		return this;
	}

	@Override
	public IRfDesignElement getDesign() {
		// The cached design is reused unless hasNoDefs(false) reports it empty, in which case it
		// is resolved again from the wrapper.
		if (design != null && !design.hasNoDefs(false)) {
			return design;
		}
		DiagramInstanceWrapper wrapper = getUserDataAs(DiagramInstanceWrapper.class);
		if (wrapper == null) {
			return null;
		}
		IRfNamedElement namedElement = wrapper.getNamedElement(false);
		
		if (!(namedElement instanceof IRfDesignElement)) {
			return null;
		}
		design = (IRfDesignElement) namedElement;
		return design;
	}

	@Override
	protected NLInstanceGate expandDesign(Object source) {
		if (!(source instanceof DiagramInstanceWrapper)) {
			return this;
		}
		DiagramInstanceWrapper wrapper = (DiagramInstanceWrapper) source;
		IRfDesignElement design = null;
		IRfNamedElement namedElement = wrapper.getNamedElement(false);
		if (namedElement instanceof IRfDesignElement) {
			design = (IRfDesignElement) namedElement;
		} else {
			return this;
		}

		ElementPath path = wrapper.getElementPath();
		// Ports are added before the block check, so a gate shown as a block still gets its inner
		// ports but nothing else.
		addPorts(design, NLParameters.NLParametersFlag.INNER_VISIBLE, path);

		if (hasFlag(NLParameters.NLParametersFlag.IS_GATE_AS_BLOCK)) {
			return this;
		}
		addSignals(design, path);//add signals that define the design
		//connect all ports (created so far) in the design
		addPortConnections(getPorts());
		// A generate block is drawn from every wrapper of the same block under its visible
		// ancestor, and any other design only from its own wrapper.
		List<DiagramInstanceWrapper> instances = new LinkedList<>();
		//add gates for every instance from memory
		if (wrapper.getInstanceElement() instanceof DummyInstance
			&& ((DummyInstance) wrapper.getInstanceElement()).isGenerateInstance()) {
			instances = getGenerateWrappers(wrapper);
		} else {
			instances.add(wrapper);
		}
		// Shared by all paths so each generate instance found below becomes one deferred gate,
		// keyed by its named element.
		Map<IRfNamedElement, ELInstance> cachedInstances = new LinkedHashMap<>();
		for (DiagramInstanceWrapper instance : instances) {
			ElementPath instPath = instance.getElementPath();
			addInstancesAtPath(instPath, cachedInstances, this);
		}
		// explode gates inside
		List<NLGate> gates = new ArrayList<>(getGates());
		// Iterates a copy taken before the cached generate gates are added, so those gates are not
		// refreshed here.
		for (NLGate instanceGate : gates) {
			if (instanceGate instanceof NLELInstanceGate) {
				((NLELInstanceGate) instanceGate).onRefresh();
			}
		}
		//explode myself
		expandInstance(design);
		//add gates for the cached generate instances
		addCachedInstances(cachedInstances, this);
		return this;
	}

	@Override
	protected void onRefresh() {
		DiagramInstanceWrapper wrapper = getUserDataAs(DiagramInstanceWrapper.class);
		// Refresh needs a wrapper, a gate not shown as a block and a parent gate; otherwise it
		// does nothing.
		if (wrapper == null) {
			return;
		}

		if (hasFlag(NLParameters.NLParametersFlag.IS_GATE_AS_BLOCK)) {
			return;
		}

		//connect all explicit ports
		IRfInstanceElement instance = wrapper.getInstanceElement();
		ElementPath path = wrapper.getElementPath();
		NLInstanceGate parent = getParentGate();
		if (parent == null) {
			return;
		}
		IRfNamedElement parentDesign = findNamedElement(parent);
		//decompose a.b.c into a.b, because we need to get the instance b
		//and then design c will be resolved
		ElementPath parentPath = path != null ? path.removeLastSegment() : null;
		// Example: for path a.b.c the parent path is a.b, whose instance resolves the parent
		// design; a null path gives a null parent path.
		ELInstance parentInstance = memoryAccessor.findInstance(parentPath);
		//this map looks like: named element (port) -> {connected elements}
		Map<IRfPortElement, Set<TCConnSignal>> connections = DesignUtils.mapInstancePortConnections(
			DesignUtils.DesignRequest.of(instance, path, null, true, getMemoryAccessor()),
			NLCache.INSTANCE.getDummyPortMap(),
			(NLUtils.isShowingConstants(parent) ?
				HidFlatteningOption.IMPLICITS_IN_SELECTS_AND_ARGS_EXCLUDED :
				DesignUtils.PORT_CONNECTION_HID_FLATTENING));
		// Each instance port is joined to the parent-side signals it maps to. When the parent
		// shows constants, a different flattening option is used so that constant connections are
		// kept.
		for (Map.Entry<IRfPortElement, Set<TCConnSignal>> port : connections.entrySet()) {
			connectPort(port.getKey(), port.getValue(), parent, parentDesign, parentPath, parentInstance);
		}
	}

	private List<DiagramInstanceWrapper> getGenerateWrappers(DiagramInstanceWrapper wrapper) {
		DiagramInstanceWrapper parentWrapper = wrapper;
		// Only block elements have generate wrappers; anything else yields an empty list.
		if (!(parentWrapper.getNamedElement(false) instanceof IRfBlockElement)) {
			return Collections.emptyList();
		}
		ElementPath refreshPath = trimToVisibleAncestor(parentWrapper.getElementPath());
		if (refreshPath.isEmpty()) {
			return Collections.emptyList();
		}
		return memoryAccessor.getInstancesOf(refreshPath, parentWrapper.getNamedElement(false));
	}

	private ElementPath trimToVisibleAncestor(ElementPath path) {
		// Example: for a block at top.u.g1.g2 where g1 is a generate and u is not, the last
		// segment is dropped to give top.u.g1, then g1 is dropped, leaving top.u.
		path = path.removeLastSegment();
		while (memoryAccessor.isGenerateInstance2(path)) {
			path = path.removeLastSegment();
		}
		return path;
	}

	/**
	 * Creates gates for all instances at a given path.
	 */
	private void addInstancesAtPath(ElementPath path, Map<IRfNamedElement, ELInstance> gates, NLGate gate) {
		// Whether the path is a generate decides if child names receive the hierarchy prefix.
		boolean isGenerate = memoryAccessor.isGenerateInstance2(path);
		List<ELInstance> instances = memoryAccessor.getInstancesAt(path, Integer.MAX_VALUE);

		String hierarchyPrefix = "";
		if (isGenerate && !instances.isEmpty()) {
			hierarchyPrefix = buildHierarchyPrefix(path);
		}

		for (ELInstance instance : instances) {
			// Encrypted instances and instances without a design element get no gate.
			if (instance.isEncrypted()) {
				continue;
			}
			IRfNamedElement namedElement = instance.getNamedElement(false);
			if (!(namedElement instanceof IRfDesignElement)) {
				continue;
			}
			DiagramInstanceWrapper wrapper = new DiagramInstanceWrapper(instance);
			// An interface instance whose display string is already a key of this gate's own gate
			// map is not created again.
			if (IRfNamedElement.ElementKind.VLOG_INTERFACE == ((IRfDesignElement) namedElement).getKind()
				&& this.gates != null && this.gates.containsKey(NLUtils.toDisplayString(wrapper))) {
				//Skip instances inside interfaces that are already created
				continue;
			}

			IRfInstanceElement instEl = instance.getElement();

			if (instEl instanceof DummyInstance && ((DummyInstance) instEl).isGenerateInstance()) {
				// putIfAbsent keeps the first instance per named element; its gate is created
				// later by addCachedInstances.
				gates.putIfAbsent(instance.getNamedElement(false), instance);
				continue;
			}

			if (isGenerate) {
				wrapper.setPrefix(hierarchyPrefix);
			}
			// Each remaining instance becomes a child gate through NLFactory, with this accessor
			// and the given gate as parent.
			addGate(NLFactory.createGateForSource(wrapper, gate, memoryAccessor));
		}
	}

	/**
	 * Builds a dot-terminated prefix from the names of the generate instances
	 * enclosing the given path, outermost first. A generate instance whose name
	 * equals its design's diagram name contributes the design name instead.
	 *
	 * @param path the path whose segments lead down to the generate instances
	 * @return a dot-terminated prefix string (empty when there is no generate
	 *         instance at the path)
	 */
	private String buildHierarchyPrefix(ElementPath path) {
		// Find the ELInstance at the given path
		ELInstance elInstance = memoryAccessor.findInstance(path);
		// With no instance at the path there are no names to collect, so the prefix is empty.
		if (elInstance == null) {
			return "";
		}

		// Collect the names upward through the generate DummyInstance wrappers.
		List<String> segments = new ArrayList<>();
		IRfInstanceElement inst = elInstance.getElement();
		// Walks outward while the element is a generate DummyInstance, and stops at the first
		// other element or at a missing parent.
		while (inst instanceof DummyInstance dummy && dummy.isGenerateInstance()) {
			String designName = dummy.design.getName();
			String instName = dummy.getName();
			// Anonymous generates have the design's diagram name
			if (instName.equals(dummy.design.getNameForDiagram())) {
				segments.add(designName);
			} else {
				segments.add(instName);
			}
			// Walk up to parent instance
			path = path.removeLastSegment();
			ELInstance parentElInst = memoryAccessor.findInstance(path);
			if (parentElInst == null) {
				break;
			}
			inst = parentElInst.getElement();
		}

		if (segments.isEmpty()) {
			return "";
		}

		// Build "outer.inner." prefix (segments are collected inner→outer, so reverse)
		StringBuilder sb = new StringBuilder();
		// Example: starting inside gen_b nested in gen_a, segments are [gen_b, gen_a] and the
		// result is "gen_a.gen_b.".
		for (int i = segments.size() - 1; i >= 0; i--) {
			sb.append(segments.get(i)).append(".");
		}
		return sb.toString();
	}

	private void addCachedInstances(Map<IRfNamedElement, ELInstance> cachedInstances,
		NLELInstanceGate parent) {
		for (Map.Entry<IRfNamedElement, ELInstance> entry : cachedInstances.entrySet()) {
			// Gates are added in the map's insertion order, one per distinct named element.
			addGate(NLFactory.createGateForSource(new DiagramInstanceWrapper(entry.getValue()), parent, memoryAccessor));
		}
	}

	@Override
	protected IRfNamedElement findNamedElement(NLInstanceGate gate) {
		DiagramInstanceWrapper wrapper = gate.getUserDataAs(DiagramInstanceWrapper.class);
		if (wrapper == null) {
			return null;
		}
		IRfInstanceElement instEl = wrapper.getInstanceElement();
		// A real instance is its own named element; for a DummyInstance its design field is used.
		if (!(instEl instanceof DummyInstance)) {
			return instEl;
		}
		return ((DummyInstance) instEl).design;
	}

	@Override
	protected DMemoryAccessor getMemoryAccessor() {
		return memoryAccessor;
	}

	@Override
	public NLInstanceGate collapse(Set<Object> currentSources) {
		// Only a gate not already EXPANDED, of kind INSTANCE, BUNDLE, BLOCK or DESIGN, with a
		// wrapper not listed in currentSources, is expanded; every path returns this gate.
		if (getExpandState() == NLInstanceGateExpandState.EXPANDED) {
			return this;
		}

		if (getKind2() != NLGateKind.INSTANCE
			&& getKind2() != NLGateKind.BUNDLE
			&& getKind2() != NLGateKind.BLOCK
			&& getKind2() != NLGateKind.DESIGN) {
			return this;
		}

		DiagramInstanceWrapper wrapper = getUserDataAs(DiagramInstanceWrapper.class);
		if (wrapper == null) {
			return this;
		}

		if (currentSources != null && currentSources.contains(wrapper)) {
			return this;
		}

		expandDesign(wrapper);
		return this;
	}

	@Override
	public NLGate copyWithParent(NLInstanceGate parent) {
		// The copy shares the memory accessor and gets parameters, label, kind and user data; no
		// ports or child gates are copied.
		NLGate instance = new NLELInstanceGate(getName(), parent, memoryAccessor);
		instance.setParameters(getParameters().copy());
		instance.setViewLabel(getViewLabel());
		instance.setKind(getKind2());
		instance.setUserData(getUserData());
		return instance;
	}

	@Override
	public void openDeclaration(IProject project, boolean forImplicitWire) {
		DiagramInstanceWrapper wrapper = getUserDataAs(DiagramInstanceWrapper.class);
		if (wrapper == null) {
			return;
		}

		// Go to infos come from the design plus the wrapper's path, and every one of them is
		// opened.
		Collection<GoToInfo> goToInfos = NLFactory.goToInfoOf(getDesign(), wrapper.getElementPath());

		if (goToInfos == null || goToInfos.isEmpty()) {
			KLayDiagramDebug.logError(KLayDiagramDebug.DebugRegion.NL_DIAGRAM_ACTION, "Go to declaration null for", this);
			return;
		}

		for (GoToInfo info : goToInfos) {
			info.open(project, forImplicitWire);
		}
	}

	@Override
	public IRfSingleLangProject getRfProject() {
		DiagramInstanceWrapper wrapper = getUserDataAs(DiagramInstanceWrapper.class);

		if (wrapper == null) {
			return null;
		}

		IRfNamedElement element = wrapper.getNamedElement(false);

		if (element == null) {
			return null;
		}
		return element.getRfProject();
	}

	@Override
	public String getTitle() {
		try {
			String name = super.getName();

			DiagramInstanceWrapper src = getUserDataAs(DiagramInstanceWrapper.class);
			if (src == null) {
				return name;
			}

			// With a wrapper, only the last dot-separated part is shown. For example, "top.u1.u2"
			// gives "u2", and a name made only of dots splits to nothing and is returned whole.
			String[] parts = name.split("\\.");
			if (parts.length == 0) {
				return name;
			}
			return parts[parts.length - 1];
		} catch (PatternSyntaxException e) {
			DVTLogger.INSTANCE.logError(e);
			return super.getName();
		}
	}

	@Override
	public DMemoryAccessor getOuterMemoryAccessor() {
		return memoryAccessor;
	}
}
