/*
 * Gathers the contents of an instance-holding design element for the documentation templates:
 * parameters, ports, variables, functions, tasks, clocking blocks and events. Items the Verilog
 * language contributor filters out are dropped, and each remaining one is wrapped in a typed
 * wrapper. The constructor fetches the element's elaborated instances from the project once.
 * getInstances walks their paths through the elaboration memory to build per-parent lists of
 * sub-instances. addLinks reuses the function, task, event and clocking block lists to register
 * links.
 */
package ro.evvono.vlogdt.specador;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfBlockElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.specador.LanguageContributor;
import ro.evvono.dvt.specador.templates.IDesignInstanceWrapper;
import ro.evvono.dvt.specador.templates.IFreeMarkerWrapper;
import ro.evvono.dvt.wizards.specador.SpecadorModel;
import ro.evvono.vlogdt.model.reflection.RfClockingBlock;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfInstanceHolder;
import ro.evvono.vlogdt.model.reflection.RfPort;

/**
 * Abstract class which wraps the methods used to get data about Modules, Interfaces and Arrays, to be passed to the FreeMarker
 * templates
 */
public abstract class DesignElementWrapper extends Wrapper {

	RfInstanceHolder instanceHolder;
	/**
	 * Holds the elaborated instances of this element; the constructor replaces this list with the
	 * one the project reports, and getInstances iterates it.
	 */
	List<ELInstance> instances = new LinkedList<>();

	DesignElementWrapper(SpecadorModel project, RfInstanceHolder elem) {
		super(project, elem);
		instanceHolder = elem;
		instances = project.getInstances(elem);
	}

	public int getNumberOfSubInstances() {
		int count = instanceHolder.getLocalInstances() == null ? 0 : instanceHolder.getLocalInstances().size();

		// take into consideration also the instances in 'if' or 'for' statements
		Collection<? extends IRfBlockElement> generateBlocks = instanceHolder.getLocalGenerateBlocks();

		if (generateBlocks == null) {
			return count;
		}

		// Each generate block adds the size of its own local instance list, and a null block or
		// null list adds zero. For example, 3 local instances plus blocks holding 2 and none give
		// 5.
		return count + generateBlocks.stream().mapToInt(block -> {
			if (block != null && block.getLocalInstances() != null) {
				return block.getLocalInstances().size();
			}

			return 0;
		}).sum();
	}

	public List<IFreeMarkerWrapper> getParameters() {

		List<RfField> parameters = instanceHolder.getParametersWithPrefix("", 384, 2, 1);

		if (parameters == null || parameters.isEmpty()) {
			return Collections.emptyList();
		}

		// Only regular parameters are kept here; getLocalparams returns the local ones.
		return parameters.stream().filter((p) -> {
			return !LanguageContributor.get(LanguageKind.VLOG).shouldFilter(p);
		}).filter(p -> {
			if (p.isRegularParameter()) {
				return true;
			} else {
				return false;
			}
		}).map((p) -> new ParameterWrapper(getModel(), p)).collect(Collectors.toList());
	}

	public List<IFreeMarkerWrapper> getLocalparams() {

		List<RfField> parameters = instanceHolder.getLocalParameters();

		if (parameters == null || parameters.isEmpty()) {
			return Collections.emptyList();
		}

		// After the language filter, only local parameters are kept.
		return parameters.stream().filter((p) -> {
			return !LanguageContributor.get(LanguageKind.VLOG).shouldFilter(p);
		}).filter(p -> {
			if (p.isLocalParameter()) {
				return true;
			} else {
				return false;
			}
		}).map((p) -> new ParameterWrapper(getModel(), p)).collect(Collectors.toList());
	}

	public List<IFreeMarkerWrapper> getPorts() {

		List<RfPort> ports = instanceHolder.getPortsWithPrefix("", 2);

		if (ports == null || ports.isEmpty()) {
			return Collections.emptyList();
		}

		return ports.stream().filter((p) -> {
			return !LanguageContributor.get(LanguageKind.VLOG).shouldFilter(p);
		}).map((p) -> new PortWrapper(getModel(), p)).collect(Collectors.toList());
	}

	public List<IFreeMarkerWrapper> getVariables() {
		List<IFreeMarkerWrapper> arrRes = new LinkedList<>();
		// Ports are excluded because getPorts lists them, and a null field list gives an empty
		// result.
		List<RfField> fields = instanceHolder.getFields();

		if (fields == null) {
			return Collections.emptyList();
		}

		for (RfField f : fields) {
			if (!(f instanceof RfPort) && !LanguageContributor.get(LanguageKind.VLOG).shouldFilter(f)) {
				arrRes.add(new VariableWrapper(getModel(), f));
			}
		}

		return arrRes;
	}

	public List<IFreeMarkerWrapper> getFunctions() {

		// Private functions are included too. Tasks below use the same arguments, and both are
		// wrapped as FunctionWrapper.
		List<RfFunction> functions = instanceHolder.getFunctionsWithPrefix("", 2, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE);

		if (functions == null || functions.isEmpty()) {
			return Collections.emptyList();
		}

		return functions.stream().filter((p) -> {
			return !LanguageContributor.get(LanguageKind.VLOG).shouldFilter(p);
		}).map((f) -> {
			return new FunctionWrapper(getModel(), f);
		}).collect(Collectors.toList());
	}

	public List<IFreeMarkerWrapper> getTasks() {

		List<RfFunction> functions = instanceHolder.getTasksWithPrefix("", 2, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE);

		if (functions == null || functions.isEmpty()) {
			return Collections.emptyList();
		}

		return functions.stream().filter((p) -> {
			return !LanguageContributor.get(LanguageKind.VLOG).shouldFilter(p);
		}).map((f) -> {
			return new FunctionWrapper(getModel(), f);
		}).collect(Collectors.toList());
	}

	public List<IFreeMarkerWrapper> getClockingBlocks() {
		Collection<RfClockingBlock> clockingBlocks = instanceHolder.getLocalMembers(RfClockingBlock.class);

		if (clockingBlocks == null || clockingBlocks.isEmpty()) {
			return Collections.emptyList();
		}

		return clockingBlocks.stream().filter((p) -> {
			return !LanguageContributor.get(LanguageKind.VLOG).shouldFilter(p);
		}).map((cb) -> new MemberWrapper(getModel(), cb)).collect(Collectors.toList());
	}

	public List<IFreeMarkerWrapper> getEvents() {
		Collection<RfField> events = instanceHolder.getEvents();

		if (events == null || events.isEmpty()) {
			return Collections.emptyList();
		}

		return events.stream().filter((p) -> {
			return !LanguageContributor.get(LanguageKind.VLOG).shouldFilter(p);
		}).map((event) -> new MemberWrapper(getModel(), event)).collect(Collectors.toList());
	}

	public Map<String, List<IDesignInstanceWrapper>> getInstances(List<IRfDesignElement> designs) {
		// Without an elaboration manager for the project no instance can be resolved, so the
		// result is an empty map.
		final ELManager manager = RfMixedLangManager.getInstance().getELManager(getModel().getProject());

		if (manager == null) {
			return Collections.emptyMap();
		}

		// This local map shadows the instances field. Its keys are "top" and the link IDs of
		// parent designs, kept in insertion order.
		Map<String, List<IDesignInstanceWrapper>> instances = new LinkedHashMap<>();

		IELMemory memory = manager.getMemory();

		// build each used instance name, from its origin path
		for (ELInstance inst : this.instances) {

			// The path is split on literal dots, which is why the regex needs the escape. It is
			// then rebuilt one segment at a time, skipping "$root", so every prefix is looked up
			// in turn; for example, "$root.top.u1.u2" checks "top", then "top.u1", then
			// "top.u1.u2".
			String[] segments = inst.getPath().toString().split("\\.");

			ElementPath path = ElementPath.EMPTY_PATH;

			for (String seg : segments) {
				if (seg != null && !"$root".equals(seg)) {
					path = ElementPath.join(path, seg);

					ElementPath newPath = path;/** instInstPath of each comp inst found */
					IRfNamedElement module = memory.getElement(newPath, false);

					// An entry is recorded only when both the element at this prefix and the
					// element one segment up are design elements. For example, at "top.u1" the
					// module is the element at that path and the parent is the one at "top".
					if (module instanceof IRfDesignElement) {
						ElementPath parentPath = path.removeLastSegment();

						IRfNamedElement parent = memory.getElement(parentPath, false);

						if (parent instanceof IRfDesignElement) {

							// Only parents that appear in the designs argument are added to the
							// "top" list.
							if (designs.contains((IRfDesignElement) parent)) {
								// The "top" list is made on the first match and kept after; a top
								// design already listed at this instance name is not listed again.
								instances.putIfAbsent("top", new LinkedList<>());
								if (instances.get("top").stream().noneMatch(f -> f.getNamedElement() == parent && f.getInstanceName().equals(newPath.getName()))) {
									// The entry wraps the parent design, but under the child's
									// path and name.
									instances.get("top").add(LanguageContributor.get(((IRfDesignElement) parent).getLanguageKind()).getInstance((IRfDesignElement) parent, newPath, newPath.getName()));
								}
							}

							// Each parent design gets its own list, keyed by its link ID and
							// created the first time that parent is seen.
							if (!instances.containsKey(SpecadorVlogLinkResolver.getInstance().getID((IRfDesignElement) parent))) {
								instances.put(SpecadorVlogLinkResolver.getInstance().getID((IRfDesignElement) parent), new LinkedList<>());
							}

							// skip blocks already listed under this parent by name and instances already listed by instance name
							if ((!(DesignUtils.isBlock(module)) || !(((instances.get(SpecadorVlogLinkResolver.getInstance().getID((IRfDesignElement) parent))).stream().anyMatch(f -> f.getName().equals(module.getName()))))) && (((instances.get(SpecadorVlogLinkResolver.getInstance().getID((IRfDesignElement) parent)).stream().allMatch(f -> !f.getInstanceName().equals(newPath.lastSegment())))))) {
								// The wrapper comes from the module's own language contributor, so
								// each child is wrapped according to its own language kind.
								instances.get(SpecadorVlogLinkResolver.getInstance().getID((IRfDesignElement) parent)).add(LanguageContributor.get(((IRfDesignElement) module).getLanguageKind()).getInstance((IRfDesignElement) module, newPath, newPath.getName()));
							}
						}
					}
				}
			}
		}
		return instances;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addLinks(List<String> links, List<String> ids, File path) {
		// Links are added for functions, tasks, events and clocking blocks, in that order;
		// parameters, ports and variables get none here.
		addLinksToAPI(links, ids, getFunctions(), path);
		addLinksToAPI(links, ids, getTasks(), path);
		addLinksToAPI(links, ids, getEvents(), path);
		addLinksToAPI(links, ids, getClockingBlocks(), path);
	}
	
	@Override
	public String getScopeName() {
		return "";
	}
}
