package ro.evvono.edt.base.diagrams.chd;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.diagrams.DProgressMonitor;
import ro.evvono.dvt.diagrams.ch.ICHDiagram;
import ro.evvono.dvt.diagrams.ch.ICHModel;
import ro.evvono.dvt.diagrams.ch.model.CHConnection;
import ro.evvono.dvt.diagrams.ch.model.CHContainer;
import ro.evvono.dvt.diagrams.ch.model.CHDesign;
import ro.evvono.dvt.diagrams.ch.model.CHInterface;
import ro.evvono.dvt.diagrams.ch.model.CHPort;
import ro.evvono.dvt.diagrams.ch.model.CHRoot;
import ro.evvono.dvt.diagrams.ch.model.CHUVMComponent;
import ro.evvono.dvt.diagrams.ch.model.CHUVMPort;
import ro.evvono.dvt.diagrams.exceptions.DCanceledException;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.model.reflection.Determinant;
import ro.evvono.edt.base.model.reflection.RfBindMethodCall;
import ro.evvono.edt.base.model.reflection.RfDummyElement;
import ro.evvono.edt.base.model.reflection.RfField;
import ro.evvono.edt.base.model.reflection.RfListType;
import ro.evvono.edt.base.model.reflection.RfModule;
import ro.evvono.edt.base.model.reflection.RfSpecman;
import ro.evvono.edt.base.model.reflection.RfStruct;
import ro.evvono.edt.base.model.reflection.RfStructLayer;
import ro.evvono.edt.base.model.reflection.RfStructMember;
import ro.evvono.edt.base.model.reflection.RfType;
import ro.evvono.edt.base.model.reflection.views.AbstractRfTreeElementWrapper;
import ro.evvono.edt.base.model.reflection.views.VHViewUtil;

/**
 * Class responsible with building the Component Hierarchy Diagram.
 * 
 */
public class ECHModel implements ICHModel {

	/**
	 * Must be set through setPluginConfig before createRoot or getLanguageKind runs, since both
	 * dereference it without a null check.
	 */
	private IEPluginConfig pluginConfig;

	static private ECHModel instance;

	/**
	 * Per-build state passed through the recursion. Ports are keyed by full dotted path so bind
	 * calls can be matched to them by text.
	 */
	static class Bundle {
		Map<String, CHPort> ports = new LinkedHashMap<String, CHPort>();
		Collection<RfModule> modules;
		CHDesign design = new CHDesign();
		String pathPrefix = "";
		String parentPath = "";
		IProject project;
	}

	private static final Object lock = new Object();

	/**
	 * The null test is outside the lock, so two threads can both create an instance and each may
	 * receive a different one.
	 */
	public static ECHModel getInstance() {
		if (instance == null) {
			synchronized (lock) {
				instance = new ECHModel();
			}
		}
		return instance;
	}

	public void setPluginConfig(IEPluginConfig pluginConfig) {
		this.pluginConfig = pluginConfig;
	}

	/**
	 * Builds the model for the passed in Component Hierarchy diagram.
	 * 
	 * @param diagram
	 * @return An object representing the model, or null if an error occurred.
	 * @throws DCanceledException
	 */
	@Override
	public CHRoot createRoot(ICHDiagram diagram, DProgressMonitor monitor) throws DCanceledException {
		monitor.checkCanceled();

		IDVTElementWrapper selectedElement = diagram.getWrapper();
		if (selectedElement == null)
			return null;

		Object selectedRfElement = selectedElement.getRfElement();
		if (selectedRfElement == null)
			return null;

		RfStruct chosenElementStruct = getStruct2(selectedRfElement);
		if (chosenElementStruct == null)
			return null;

		Determinant currentDeterminant = getDeterminant2(selectedRfElement);
		if (currentDeterminant == null)
			return null;

		// The element counts as the diagram root only when its parent is the tree's top node, that
		// is, it sits directly under the top of the tree.
		boolean isRootOfDiagram = false;
		if (selectedElement.getParent() != null && selectedElement.getParent().getParent() == null)
			isRootOfDiagram = true;

		AbstractRfTreeElementWrapper hierarchyRoot = pluginConfig
				.createRfTreeElementWrapper(selectedRfElement);

		// Fills hierarchyRoot with its recursive instance children; buildComponent and
		// collectConnections then walk that filled tree.
		VHViewUtil.getRecursiveInstances(pluginConfig, hierarchyRoot, chosenElementStruct, currentDeterminant,
				new LinkedHashSet<>(), false, false, null);

		int maxLevel = diagram.getDepth();
		// the depth level must be given as an array so it will be
		// passed by reference: [0] is the maximum depth, [1] the current depth
		int[] depthArray = new int[] { 1, 0 };

		Bundle mbundle = new Bundle();
		// A struct with no project yields an empty module list, so collectSystemConnections finds
		// no calls instead of failing.
		mbundle.modules = chosenElementStruct.getRfProject_2() != null
				? chosenElementStruct.getRfProject_2().getAllModules() : Collections.emptyList();
		mbundle.project = selectedElement.getProject();

		if (selectedElement.getParent() != null && selectedElement.getParent().getParent() != null) {
			mbundle.parentPath = getDeterminantText(selectedElement.getParent().getRfElement());
		}

		// Everything up to and including the last dot becomes the prefix. For example,
		// "top.env.agent" gives "top.env.", which later paths are prefixed with.
		String test = getElementLabel(selectedElement, "");
		if (test.contains(".")) {
			mbundle.pathPrefix = test.substring(0, test.lastIndexOf('.') + 1);
		}

		CHContainer chRoot = buildComponent(hierarchyRoot, // pass in the
															// builder the
															// wrapper element
				null, // no parent exists
				depthArray, maxLevel, isRootOfDiagram, mbundle, monitor);

		LinkedHashSet<CHConnection> allConnections = new LinkedHashSet<>();

		// connections are only made between ports collected while building
		// the components
		collectConnections(hierarchyRoot, allConnections, mbundle, monitor);
		// Must run last, because it clears bundle.pathPrefix, which addBindConnections relies on.
		collectSystemConnections(allConnections, mbundle, monitor);

		// depthArray[0] starts at 1 and is raised to the deepest level visited, so subtracting 1
		// gives the number of levels below the root.
		CHRoot model = new CHRoot((CHUVMComponent) chRoot, mbundle.design,
				new ArrayList<CHConnection>(allConnections), // unique, in insertion order
				depthArray[0] - 1, pluginConfig.getLanguageKind());
		model.setIndex(maxLevel);
		return model;
	}

	/**
	 * depthArray[1] is raised on entry and lowered by the caller after each child returns.
	 * depthArray[0] keeps the highest value reached. A null node or a dummy node returns
	 * parentCont without touching either counter.
	 */
	private CHContainer buildComponent(IDVTElementWrapper root, CHUVMComponent parentCont, int[] depthArray,
			int maxLevel, boolean isRootOfDiagram, Bundle bundle, DProgressMonitor monitor) throws DCanceledException {
		monitor.checkCanceled();
		if (root == null) {
			return parentCont;
		}

		Object rootRfElement = root.getRfElement();
		// Dummy nodes stand in for truncated or recursive branches. Only these two markers set the
		// parent's label; any other dummy is dropped. A dummy with no parent is built as a normal
		// component.
		if (rootRfElement instanceof RfDummyElement) {
			if (parentCont != null) {
				String dmmyElementName = ((RfDummyElement) rootRfElement).getName();
				if ("[...max_random_depth]".equals(dmmyElementName)
						|| "[...recurrence detected]".equals(dmmyElementName))
					parentCont.setLabel(dmmyElementName);
				return parentCont;
			}
		}
		// Pre-increment: the current depth goes up before it is compared, so the root ends at
		// depth 1 and the running maximum stays at least 1.
		depthArray[0] = Math.max(depthArray[0], ++depthArray[1]);

		String rootRfElementText = null;
		if (!isRootOfDiagram)
			rootRfElementText = getDeterminantText(rootRfElement);

		String structName = getElementName(rootRfElement);

		/**
		 * build the component object, set this component as the parent for
		 * children. If the component is not the root of the diagram, its
		 * determinant text is passed along with the instance name.
		 */
		CHUVMComponent component = new CHUVMComponent(getElementLabel(root, bundle.pathPrefix), structName, // the
																									// name
																									// of
																									// the
																									// returned
																									// component
				rootRfElementText, // determinant in string form
				rootRfElementText,
				parentCont, // parent component if exists
				getLanguageKind(), // language kind
				bundle.parentPath, // determinant of the parent element
				bundle.project, root); // the element related to the component (RfField or RfStructLayer).

		// Levels are zero-based, so the root gets level 0.
		component.setLevel(depthArray[1] - 1);

		/**
		 * Disable component only if maximum level is reached An element can be
		 * disabled if is not "active" at current moment.
		 */
		if (component.getDepth() > maxLevel) {
			component.setVisibleIf(false, true);
			component.setEnabled(false);
		}

		if (parentCont != null) {
			parentCont.addChild(component); // add new component to parent
		} else {
			// The top component is always disabled, whatever its depth.
			component.setEnabled(false); // disable root if it has no parent
		}

		/**
		 * Get ports associated with the component if is an Instance (x_cpu mcpu)
		 */
		if (rootRfElement instanceof RfField) {
			List<RfField> ports = getPortFields(root);
			if (ports != null) {
				for (RfField p : ports) {
					String portName = p.getName();
					String portType = getFieldTypeName(p);
					RfType rfDecl = p.getAssociatedType();
					String portShortType = rfDecl == null ? "" : rfDecl.getName();
					String fullPortName = getElementLabel(root, bundle.pathPrefix) + "." + portName;

					/**
					 * Create the Port and add it to the component and put the
					 * Port in a sharedPorts to be used later for create
					 * connections
					 */
					CHPort port = new CHUVMPort(fullPortName, // component path
																				// + '.'
																				// +
																				// port
																				// name
							portName, // port name
							portShortType, // port type short form
							portType, // port type long form
							CHPort.Kind.fromString(getPortKind(portType), portType), // port kind
							CHPort.DirectionKind.fromString(portType), // port direction
																										// kind
							component, bundle.project, // the component is the parent of
														// the port
							getLanguageKind()); // language kind
					port.buildNameChain();
					port.buildLabelChain();
					component.addPort(port);
					// Overwrites any earlier port with the same path, so the last one built wins
					// for connection matching.
					bundle.ports.put(fullPortName, port);
				}
			}
		}

		if (root.getChildren() != null)
		{
			for (Iterator<IDVTElementWrapper> iterator = root.getChildren().iterator(); iterator.hasNext();) {
				IDVTElementWrapper dvtNodeElement = iterator.next();
				buildComponent(dvtNodeElement, component, depthArray, maxLevel, false, bundle, monitor);
				// Undoes the depth increment made inside the child call. The caller's own depth
				// counter is restored only by its own caller.
				depthArray[1]--;
			}
		}
		return component;
	}

	private String getDeterminantText(Object rfElement) {
		Determinant rfEDeterminant = getDeterminant2(rfElement);
		// Elements with no determinant give an empty string.
		String rfEDeterminantText = rfEDeterminant != null ? rfEDeterminant.toString(false) : "";
		return rfEDeterminantText;
	}

	/**
	 * Collects connections shared by components and system ports.
	 * 
	 * @param element
	 * @param connections
	 * @throws DCanceledException
	 */
	private void collectConnections(IDVTElementWrapper element, Set<CHConnection> connections, Bundle bundle,
			DProgressMonitor monitor) throws DCanceledException {
		monitor.checkCanceled();
		if (element == null || connections == null)
			return;

		Object rfEl = element.getRfElement();
		RfStruct struct = getStruct2(rfEl);
		Determinant determinant = getDeterminant2(rfEl);

		// check to see if rf element was found
		if (struct != null) {
			ArrayList<RfBindMethodCall> bindMethods = new ArrayList<RfBindMethodCall>();
			// A struct that is not null is asked for its bind calls even when determinant is null.
			struct.collectBindMethodCalls(determinant, bindMethods);
			addBindConnections(connections, element, bindMethods, bundle, // point of the connections collected
					monitor); // in this case is the same root node
		}

		List<IDVTElementWrapper> children = element.getChildren();
		if (children == null || children.isEmpty())
			return;

		for (IDVTElementWrapper child : children) {
			collectConnections(child, connections, bundle, monitor);
		}
	}

	/**
	 * This method adds new CH connections according to bind entries in the
	 * code.
	 * 
	 * @param point
	 *            - starting point of the connections collected
	 */
	private void addBindConnections(Set<CHConnection> connections, IDVTElementWrapper point,
			List<RfBindMethodCall> bindMethods, Bundle bundle, DProgressMonitor monitor) throws DCanceledException {
		monitor.checkCanceled();
		if (bindMethods.isEmpty())
			return;

		// if null it won't be possible to form dotted paths as. mcpu.env.vgen
		String pointPathPrefix = getElementLabel(point, bundle.pathPrefix);
		if (pointPathPrefix == null) {
			pointPathPrefix = "";
		}

		for (RfBindMethodCall call : bindMethods) {
			String call_lhs_rt = call.getLHSideText();

			// prefix the left side with the path of the current element unless
			// it already starts with that path or with the diagram path prefix
			if (bundle.pathPrefix.length() == 0 || !call_lhs_rt.startsWith(bundle.pathPrefix)) {
				if (!call_lhs_rt.startsWith(pointPathPrefix)) {
					call_lhs_rt = pointPathPrefix + "." + call_lhs_rt;
				}
			}
			String call_rhs_rt = call.getRHSideText();

			if ("external".equals(call_rhs_rt)) {
				connectToInterfacePort(connections, bundle, call_lhs_rt, call);
			} else {
				/*
				 * If the right side starts with the first segment of the tree
				 * path (and with the diagram path prefix, when there is one),
				 * it is already a full path; otherwise the tree path is
				 * prepended to it.
				 */
				String call_rhs_rt_first = "";
				// Only the first path segment is compared. For example, "top.env" gives "top".
				if (pointPathPrefix.contains("."))
					call_rhs_rt_first = pointPathPrefix.substring(0, pointPathPrefix.indexOf('.'));
				else// it's top level call_lhs_rt
					call_rhs_rt_first = pointPathPrefix;

				// When a diagram prefix is set, the right side must start with it as well;
				// otherwise the node path is prepended.
				if (!call_rhs_rt.startsWith(call_rhs_rt_first)
						|| bundle.pathPrefix.length() != 0 && !call_rhs_rt.startsWith(bundle.pathPrefix))
					call_rhs_rt = pointPathPrefix + "." + call_rhs_rt;

				// Pairs whose paths match no collected port are dropped without notice.
				connectPorts(call_lhs_rt, call_rhs_rt, bundle, connections, call);
			}
		}
	}

	/**
	 * Searches for external bind sys function calls.
	 */
	private void collectSystemConnections(Set<CHConnection> connections, Bundle bundle, DProgressMonitor monitor)
			throws DCanceledException {
		monitor.checkCanceled();
		ArrayList<RfBindMethodCall> bindMethods = new ArrayList<RfBindMethodCall>();

		for (RfModule module : bundle.modules) {
			module.collectBindMethodsCalls(bindMethods, null);
		}

		// System bind text is already absolute ("sys..."), so the prefix is cleared. Any later use
		// of this bundle sees an empty prefix.
		bundle.pathPrefix = "";

		for (RfBindMethodCall call : bindMethods) {
			String call_lhs_rt = call.getLHSideText();
			String call_rhs_rt = call.getRHSideText();
			// Only module-level binds rooted at sys are used. A sys-to-non-sys bind is ignored.
			if (call_lhs_rt.startsWith("sys")) {
				if ("external".equals(call_rhs_rt)) {
					connectToInterfacePort(connections, bundle, call_lhs_rt, call);
				} else if (call_rhs_rt.startsWith("sys")) {
					connectPorts(call_lhs_rt, call_rhs_rt, bundle, connections, call);
				}
			}
		}
	}

	/**
	 * Creates a connection between two ports.
	 * 
	 * @param call_lhs_rt
	 *            - left port in the connection
	 * @param call_rhs_rt
	 *            - right port in the connection
	 */
	private void connectPorts(String call_lhs_rt, String call_rhs_rt, Bundle bundle, Set<CHConnection> connections,
			RfBindMethodCall call) {
		CHPort lPort = bundle.ports.get(call_lhs_rt);
		if (lPort == null)
			return;
		CHPort rPort = bundle.ports.get(call_rhs_rt);
		if (rPort == null)
			return;

		CHConnection connection = new CHConnection(lPort, rPort, getLanguageKind(), bundle.project);

		lPort.addConnection(connection);
		rPort.addConnection(connection);
		// The connection is first linked on both ports and then added to a set; a connection equal
		// to one already in the set does not add a second entry.
		connections.add(connection);

		GoToInfo targetGoTo = GoToInfo.sourceOf(call);
		// The GoTo target is set only when it is not null. connectToInterfacePort sets it without
		// this check.
		if (targetGoTo != null)
			connection.setTargetGoTo(targetGoTo);
	}

	private Determinant getDeterminant2(Object rfElement) {
		Determinant determinant = null;
		if (rfElement instanceof RfField) {
			determinant = ((RfField) rfElement).getAssociatedTypeDeterminant();
		} else if (rfElement instanceof RfStructLayer) {
			determinant = ((RfStructLayer) rfElement).getDeterminant();
		} else if (rfElement instanceof RfStruct) {
			determinant = ((RfStruct) rfElement).getDeterminant();
		}

		return determinant;
	}

	/**
	 * Connects a port to the interface. Interface ports will be created if they
	 * don't exist.
	 * 
	 * @param portName
	 *            - port to be connected
	 */
	private void connectToInterfacePort(Set<CHConnection> connections, Bundle bundle, String portName,
			RfBindMethodCall call) {
		CHPort port = bundle.ports.get(portName);
		if (port == null)
			return;
		CHPort interfacePort = null;

		// Interface ports are reused by short name, so two component ports with the same name
		// share one design port.
		for (CHPort candidate : bundle.design.getPorts()) {
			if (port.getName().equals(candidate.getName())) {
				interfacePort = candidate;
				break;
			}
		}

		if (interfacePort == null) {
			String name = port.getName();
			String fullName = "design" + "." + name;
			interfacePort = new CHInterface(fullName, name, name, bundle.design, bundle.project, getLanguageKind());

			bundle.design.addPort(interfacePort);
		}

		CHConnection connection = new CHConnection(port, interfacePort, getLanguageKind(), bundle.project);
		port.addConnection(connection);
		interfacePort.addConnection(connection);

		connection.setTargetGoTo(GoToInfo.sourceOf(call));

		connections.add(connection);

		// Marks the components on both ends as processed once an external connection is attached.
		port.getParent().markProcessed();
		interfacePort.getParent().markProcessed();
	}

	/**
	 * Return struct field from the specific RF objects supported.
	 * 
	 * @param rfElement
	 * @return
	 */
	private RfStruct getStruct2(Object rfElement) {

		RfStruct rfStruct = null;
		if (rfElement instanceof RfStructLayer) {
			rfStruct = ((RfStructLayer) rfElement).getStruct();
		} else if (rfElement instanceof RfField) {
			if (((RfField) rfElement).getAssociatedType() instanceof RfStruct) {
				rfStruct = (RfStruct) ((RfField) rfElement).getAssociatedType();
			} else {
				// The cast fails at run time when the base type is not an RfStruct.
				rfStruct = (RfStruct) ((RfField) rfElement).getAssociatedBaseType();
			}
		} else if (rfElement instanceof RfStruct) {
			rfStruct = (RfStruct) rfElement;
		}
		return rfStruct;
	}

	/**
	 * Returns the name of the element; list fields get a "[]" suffix.
	 */
	private String getElementName(Object rfElement) {
		String elementName = "";
		if (rfElement instanceof RfField) {
			elementName = ((RfField) rfElement).getName();
			// A field with no type info is treated as not a list.
			boolean isList = ((RfField) rfElement).getTypeInfo() != null
					? ((RfField) rfElement).getTypeInfo().listDepth > 0 : false;
			if (isList) {
				elementName += "[]";
			}

		} else if (rfElement instanceof RfStructLayer) {
			elementName = ((RfStructLayer) rfElement).getName();
		} else if (rfElement instanceof RfStruct) {
			elementName = ((RfStruct) rfElement).getName();
		}
		return elementName;
	}

	/**
	 * Obtains ports from instances.
	 * 
	 * @param element
	 * @return
	 */
	public List<RfField> getPortFields(IDVTElementWrapper element) {
		if (element == null)
			return null;

		Object rfElement = element.getRfElement();
		if (!(rfElement instanceof RfStructMember))
			return null;

		RfStructMember structMember = (RfStructMember) rfElement;

		Determinant determinant = null;
		if (rfElement instanceof RfField) { // example: some_mem is (a) {...};
											// some_mem: [10..100] of uint;
			determinant = ((RfField) rfElement).getAssociatedTypeDeterminant(); // (a)
		}

		RfType fieldRfType = structMember.getAssociatedType();
		RfStruct specificStruct = fieldRfType instanceof RfStruct ? (RfStruct) fieldRfType : null;

		if (specificStruct == null) {
			return null;
		}

		// For a list of structs, the ports are taken from the element struct. A list of non-struct
		// elements has no ports.
		if (specificStruct instanceof RfListType) {
			if (((RfListType) specificStruct).getAssociatedType() instanceof RfStruct) {
				specificStruct = (RfStruct) ((RfListType) specificStruct).getAssociatedType();
			} else {
				return null;
			}
		}

		// all the fields of the struct, grouped by name
		Map<String, ListContainer<RfStructMember>> fieldMap = specificStruct.getRawFields();

		if (fieldMap == null) {
			return null;
		}

		List<RfField> ports = new ArrayList<RfField>(4);

		for (ListContainer<RfStructMember> bloc : fieldMap.values()) {
			for (RfStructMember field : bloc) {
				RfType associatedType = field.getAssociatedType();
				// Casts every member to RfField before the instanceof check below, so a member of
				// any other kind would throw here.
				if (((RfField) field).isInstance()) {
					if (associatedType instanceof RfStruct
							&& (!(associatedType instanceof RfListType)
									|| ((RfListType) associatedType).getAssociatedType() instanceof RfStruct))
					{
						// A null determinant keeps every field. Otherwise only fields whose
						// determinant fits the instance's own are kept.
						if (determinant == null || determinant.contains(field.getFullName().getDeterminant(), true)) {
							if (field instanceof RfField) {
								String structName = ((RfField) field).getAssociatedTypeName();
								// Matches the type name exactly against the built-in port types,
								// or against a TLM port as decided by RfSpecman.
								if (structName.equals("any_simple_port") || structName.equals("any_event_port")
										|| structName.equals("any_buffer_port") || structName.equals("any_method_port")
										|| RfSpecman.isTLMPort(structName)) {
									ports.add((RfField) field);
								}
							}

						}
					}
				}
			}

		}

		return ports;
	}

	@Override
	public String getElementLabel(IDVTElementWrapper selectedElement, String pathPrefix) {
		String path = ViewsUtils.joinPathNames(selectedElement, ".", new ViewsUtils.ITreePathAccessor<Object>() {

			@Override
			public String getNameForPath(Object path) {
				if (!(path instanceof IDVTElementWrapper)) {
					return "";
				}

				StringBuilder sb = new StringBuilder();
				Object element = ((IDVTElementWrapper) path).getRfElement();
				if (element instanceof IRfNamedElement) {
					sb.append(((IRfNamedElement) element).getName());
				}
				// A struct layer that is also a named element adds its name twice.
				if (element instanceof RfStructLayer) {
					sb.append(((RfStructLayer) element).getName());
				}
				return sb.toString();
			}
		});
		// pathPrefix is prepended as is, so it must already end with a dot; createRoot's prefix
		// does.
		return pathPrefix + path;
	}

	@Override
	public String toLabel(Object rfElement) {
		if (rfElement instanceof RfStructLayer) {
			return ((RfStructLayer) rfElement).getName();
		} else {
			return rfElement instanceof IRfNamedElement ? ((IRfNamedElement) rfElement).getName() : "";
		}
	}

	/**
	 * 
	 * @param field
	 * @return The full type name of the field, without its " using " part.
	 */
	private String getFieldTypeName(RfField field) {
		String fieldType = "";
		if (field != null && field.getAssociatedFullTypeName() != null) {
			fieldType = field.getAssociatedFullTypeName();

			// Newlines are turned into spaces first so that a " using " clause split across lines
			// is still found and cut off.
			fieldType = fieldType.replace("\n", " ");

			if (fieldType.contains(" using ")) {
				int i = fieldType.indexOf(" using ");
				fieldType = fieldType.substring(0, i);
			}
		}
		return fieldType;
	}

	/**
	 * 
	 * @param typeName
	 * @return Returns "port", "export" or "implementation".
	 */
	private String getPortKind(String typeName) {
		if (typeName != null) {
			// The trailing space in "in " keeps names like "int" from matching, but "out" has no
			// space, so anything starting with "out" counts as export. Null and unmatched names
			// default to "port".
			if (typeName.startsWith("in "))
				return "port";
			else if (typeName.startsWith("out"))
				return "export";
			else if (typeName.contains("interface"))
				return "implementation";
		}
		return "port";
	}

	public static String getPathSegmentSeparator() {
		return DVTPlugin.getInstance().getLsPreferenceStore()
				.getString("copyHierarchyPathSegmentSeparator");
	}

	@Override
	public LanguageKind getLanguageKind() {
		return pluginConfig.getLanguageKind();
	}

}
