/*
 * Builds, holds and clears the view models that one shared enum instance derives from an
 * elaborated model: the component hierarchy, the register tree, the factory override groups, the
 * Config DB call groups and the objects that overrides apply to. buildXModel drives the sequence.
 * Elaborating the root hands this builder to createComponent. Then objects, factory overrides,
 * port connections, registers and Config DB calls are computed in turn, and the test is selected
 * through the model event listener. All state lives in the singleton's fields. Each deepClean*
 * method empties one view's share, and the load* methods replace it from a reloaded session.
 */
package ro.evvono.vlogdt.interpreter.view;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringEscapeUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IDebugTarget;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.debug.core.intrp.model.IntrpDebugTarget;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.DVTRunLaunchCache;
import ro.evvono.dvt.interpreter.DVTXRunBuildPhaseUtils;
import ro.evvono.dvt.interpreter.IDVTXModelManager;
import ro.evvono.dvt.interpreter.IXUVMElaborationBuilder;
import ro.evvono.dvt.interpreter.IXUVMElaborationStarter;
import ro.evvono.dvt.interpreter.IXVHComponent;
import ro.evvono.dvt.interpreter.IXVHObject;
import ro.evvono.dvt.interpreter.IXXVMComponent;
import ro.evvono.dvt.interpreter.IXXVMConfigDBSetGetCallInfo;
import ro.evvono.dvt.interpreter.IXXVMFactoryOverrideElement;
import ro.evvono.dvt.interpreter.IXXVMObject;
import ro.evvono.dvt.interpreter.IXXVMRegBlock;
import ro.evvono.dvt.interpreter.ThreadByViewType;
import ro.evvono.dvt.interpreter.XArrayValueHolder;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.interpreter.XThread;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.interpreter.XValueHolderFactory;
import ro.evvono.dvt.interpreter.XViewsThreadCache;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.ui.views.IBuildEventManagerListener;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.ui.views.config.db.ConfigDBViewFilters;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.VlogBitVector;
import ro.evvono.vlogdt.interpreter.factory.chs.XModel;
import ro.evvono.vlogdt.interpreter.factory.chs.XVHComponent;
import ro.evvono.vlogdt.interpreter.factory.chs.XVHCustomPortComponent;
import ro.evvono.vlogdt.interpreter.factory.chs.XVHObject;
import ro.evvono.vlogdt.interpreter.factory.chs.XVHPortComponent;
import ro.evvono.vlogdt.interpreter.factory.chs.XVlogCHSValueHolderFactory;
import ro.evvono.vlogdt.interpreter.factory.chs.XXVMConfigDBSetValueHolderCallInfo;
import ro.evvono.vlogdt.interpreter.views.registers.XXVMRegBlock;
import ro.evvono.vlogdt.interpreter.views.registers.XXVMRegister;
import ro.evvono.vlogdt.interpreter.views.verification.hierarchy.XCustomPortComponent;
import ro.evvono.vlogdt.interpreter.views.verification.hierarchy.XXVMComponent;
import ro.evvono.vlogdt.interpreter.views.verification.hierarchy.XXVMObject;
import ro.evvono.vlogdt.interpreter.views.verification.hierarchy.XXVMPortComponent;
import ro.evvono.vlogdt.model.reflection.RfClass;

/**
 * The single constant makes every caller share the same fields. Only the clean methods and the
 * Config DB index counter are declared synchronized; the build and load methods are not.
 */
public enum XXVMBuilder implements IXUVMElaborationBuilder {
	INSTANCE;

	/**
	 * registerLastModel and setLoadModelSuccesfully cast this listener to IDVTXModelManager, so
	 * the listener type must implement that interface or those calls throw ClassCastException.
	 */
	private final IBuildEventManagerListener xModelListener = new XVlogXModelEventListener();

	// Hierarchy View specific fields
	private IXXVMComponent rootComponent;
	/**
	 * Keyed by reference identity of the elaboration-side component, not by equals.
	 * createComponent fills it, computeConnections reads it and then clears it, and
	 * deepCleanVerificationHierarchyElements also clears it.
	 */
	private final Map<IXVHComponent, IXXVMComponent> allComponents = new IdentityHashMap<>();

	// Registers View specific fields
	// keeps the root(s) of the register tree
	private final List<IXXVMRegBlock> rootRegisterComponents = new ArrayList<>();

	// Factory Overrides View specific fields
	// overrides are grouped in Direct, Chain and Unused lists
	private final Map<String, List<IXXVMFactoryOverrideElement>> allFactoryOverrides = new LinkedHashMap<>();
	{
		// computeFactoryOverrides, removeDuplicateOverrides and loadFactoryOverrides look these
		// three keys up by name without a null check, so the keys must stay present. A map passed
		// to loadFactoryOverrides must carry at least "Unused".
		allFactoryOverrides.put("Direct", new LinkedList<>());
		allFactoryOverrides.put("Chain", new LinkedList<>());
		allFactoryOverrides.put("Unused", new LinkedList<>());
	}

	// maps component names to View components used for TLM view
	private final Map<String, IXXVMComponent> xComponents = new LinkedHashMap<>();

	// maps object names to View objects used for Factory Overrides view
	private final Map<String, IXXVMObject> xObjects = new LinkedHashMap<>();

	// incremented and reseted at each run
	private int globalIdXVMConfigDBCallEvaluation = 1;

	/**
	 * Reset by computeUVMRegisters and deepCleanRegistersElements and increased once per register
	 * built. computeRegistersFlat overwrites it with the number of leaf registers it finds.
	 */
	private long totalRegistersCount;

	/**
	 * Sum over the Chain and Direct groups of each element's applied-to count, or of its chain
	 * length when it applies to nothing, plus the size of the Unused group after duplicates are
	 * merged.
	 */
	private long totalFactoryOverrides;

	// Config DB specific fields
	private final Map<String, List<IXXVMConfigDBSetGetCallInfo>> allConfigDBCalls = new LinkedHashMap<>();
	{ // group instances based on the filters options
		// One empty list per filter label, except HIDE_READ_ONLY_SETTERS, which gets no group.
		// With N filter values the map holds N-1 lists. Insertion order follows the enum order
		// because the map is linked.
		Arrays.asList(ConfigDBViewFilters.values()).forEach(filterOption -> {
			if (filterOption != ConfigDBViewFilters.HIDE_READ_ONLY_SETTERS) {
				allConfigDBCalls.put(filterOption.getLabel(), new LinkedList<>());
			}
		});
	}
	/**
	 * Set at the end of buildXModel or by setLoadModelSuccesfully. Cleared by deepClean and
	 * resetIsComputed.
	 */
	private boolean isComputed;

	/**
	 * The interface parameters allConfigDBCalls, getCallsInfoData and setConfigDBCalls are passed
	 * by position into computeXVMConfigDBSetCalls, where they are named getCallsInfoData, setCalls
	 * and numericSymbolSetCalls. Read them in that order when tracing. The step order is needed
	 * because each step reads what an earlier one set.
	 */
	@Override
	public void buildXModel(IXVHComponent rootVHComponent, XValueHolderFactory rootVhFactory,
			List<IXXVMFactoryOverrideElement> factoryOverrides, Map<XValueHolder, IXVHComponent> connectedComponents,
			Map<XValueHolder, IXVHObject> allObjectsHolder, String testName, IRfNamedElement rootTestRfElem,
			Map<XValueHolder, GoToInfo> registerToGoToInfo,
			Map<XValueHolder, List<IXXVMConfigDBSetGetCallInfo>> allConfigDBCalls,
			Map<XValueHolder, IXXVMConfigDBSetGetCallInfo> getCallsInfoData,
			List<IXXVMConfigDBSetGetCallInfo> setConfigDBCalls, IRfSingleLangProject project) {
		// Only a contributor of type XVlogCHSValueHolderFactory supplies the file path, XModel and
		// method calls used below. Any other contributor stops the build before any state is
		// touched.
		if (!(rootVhFactory.getContributor() instanceof XVlogCHSValueHolderFactory)) {
			throw new IllegalStateException("Unable to compute data from " + rootVhFactory);
		}
		XVlogCHSValueHolderFactory factory = (XVlogCHSValueHolderFactory) rootVhFactory.getContributor();
		// rootComponent and allComponents are assigned only in createComponent. They must be
		// filled by this elaboration before the CHD path is set, because
		// setRootComponentCHDDiagramPath does nothing while rootComponent is not an XXVMComponent.
		rootVHComponent.elaborate(this, null, null);
		// add CHD diag path to root Vlog Component
		setRootComponentCHDDiagramPath(factory.getFilePath(), factory.getFileName(),
				factory.getTimestamp());
		// Must run before computeFactoryOverrides. It adds objects to each override's applied-to
		// list, and an empty applied-to list is what puts a chainless override into the Unused
		// group.
		computeXVHObjects(allObjectsHolder);
		// transform factory overrides elements
		computeFactoryOverrides(factoryOverrides);

		// Uses the allComponents entries made during elaboration and clears them afterwards, so it
		// has to come after elaborate in this method.
		computeConnections(connectedComponents);

		computeUVMRegisters(testName, rootTestRfElem, rootVhFactory, registerToGoToInfo);

		computeXVMConfigDBSetCalls(allConfigDBCalls, getCallsInfoData, setConfigDBCalls, rootVhFactory, project);

		// Set before the test is registered. An exception thrown by getActualTestName below still
		// leaves the flag true.
		isComputed = true;

		// register the last elaborated element
		String testClassName = getActualTestName(rootVhFactory.getTestName());
		// getActualTestName returns null when the root has no children, and that null is passed on
		// to selectTest.
		registerLastModel(project.getProject(), testClassName);
	}

	/**
	 * Resolves the factory registration id of the test class. When the root's display name is one
	 * of ROOT_NAMES, it scans the root's children for one whose class extends uvm_test or ovm_test
	 * and whose name equals testClassName. When testClassName is null, the first such child is
	 * taken. Otherwise the root itself is used. For example, with a null testClassName and
	 * children env (not a test) and my_test (extends uvm_test), my_test is chosen.
	 */
	public String getActualTestName(String testClassName) {
		String extractedTestClassName = null;

		IXXVMComponent potentialRootXVMComp = rootComponent;
		if (DVTXRunBuildPhaseUtils.ROOT_NAMES
				.contains(rootComponent.getDisplayName(LanguageKind.VLOG, false))) {
			// find the test rfElement under rootComp childComponents list
			List<IXXVMComponent> childComps = ((XXVMComponent)rootComponent).getAllChildren();
			// A root with no children returns null here instead of falling back to the root's own
			// class.
			if(childComps == null || childComps.isEmpty()) {
				return extractedTestClassName;
			}
			// if testClassName is null, take the first test found
			for(IXXVMComponent childComp : childComps) {
				IRfNamedElement rfElem = childComp.getNamedElement();
				if (rfElem instanceof RfClass) {
					RfClass clazz = (RfClass) rfElem;
					if(clazz.isSubClass("uvm_test", true) ||
							clazz.isSubClass("ovm_test", true)) {
						// If no child matches, potentialRootXVMComp stays the root and its own
						// class supplies the id.
						if (testClassName == null || testClassName.equals(childComp.getName())) {
							potentialRootXVMComp = childComp;
							break;
						}
					}
				}
			}
		}
		// The chosen component must carry an RfClass. Otherwise the IllegalStateException below is
		// thrown, even when a test child was found.
		IRfNamedElement rfElem = potentialRootXVMComp.getNamedElement();
		if (rfElem instanceof RfClass) {
			RfClass testClass = (RfClass) rfElem;
			extractedTestClassName = testClass.computeXVMFactoryRegisterId();
		} else {
			throw new IllegalStateException("Unable to register last elaborated model");
		}
		return extractedTestClassName;
	}

	/**
	 * Every value must be an XVHObject or the cast throws. Objects whose override list is null or
	 * empty add nothing.
	 */
	void computeXVHObjects(Map<XValueHolder, IXVHObject> allObjectsHolder) {
		for (Map.Entry<XValueHolder, IXVHObject> entry : allObjectsHolder.entrySet()) {
			XVHObject xvhObject = (XVHObject) entry.getValue();
			List<IXXVMFactoryOverrideElement> factOverUsed = xvhObject.getOverrideElements();
			if (factOverUsed != null && !factOverUsed.isEmpty()) {
				// take xObject names and update tests factories
				for (IXXVMFactoryOverrideElement factOverElem : factOverUsed) {
					// A new XXVMObject is built for each override element. Each override therefore
					// receives its own instance, and xObjects keeps the last one put under that
					// full name.
					String objectName = xvhObject.getFullName();
					IXXVMObject xObject = new XXVMObject(xvhObject, objectName);
					xObjects.put(objectName, xObject);

					// factory override part
					factOverElem.addAppliedTo(xObject);
				}
			}
		}
	}

	/**
	 * Same test selection as setLoadModelSuccesfully, but without setting isComputed.
	 */
	public void registerLastModel(IProject project, String testName) {
		IDVTXModelManager manager = (IDVTXModelManager) xModelListener;
		manager.selectTest(project, testName);
	}

	/**
	 * Picks the view type by testing the elaboration type in this order: custom port, then port,
	 * then plain component. The first match wins. Any other type yields null and registers
	 * nothing. A null parent marks the component as the root, replacing any earlier root.
	 */
	@Override
	public IXXVMComponent createComponent(IXVHComponent xvhComp, IXXVMComponent parent, IXVHComponent xvhParent) {
		XXVMComponent component = null;

		if (xvhComp instanceof XVHCustomPortComponent) {
			component = new XCustomPortComponent((XVHCustomPortComponent) xvhComp, parent);
		} else if (xvhComp instanceof XVHPortComponent) {
			component = new XXVMPortComponent((XVHPortComponent) xvhComp, parent);
		} else if (xvhComp instanceof XVHComponent) {
			component = new XXVMComponent((XVHComponent) xvhComp, parent);
		}
		if (component == null) {
			return null;
		}
		// Only reached for a created component, so rootComponent is never set to null here.
		if (parent == null) {
			// Is root component
			rootComponent = component;
		}
		// Recorded for every created component, including ports and FIFOs that addComponent keeps
		// out of the parent's child list. computeConnections later finds ports through this map.
		allComponents.put(xvhComp, component);
		addComponent(parent, component);
		// Set Rf element
		IRfNamedElement rfElem = computeRfElementFromXVMComponent((XVHComponent) xvhComp, (XVHComponent) xvhParent);
		// Both arguments were cast to XVHComponent above. For the root, xvhParent is null, which
		// casts without error and makes computeRfElementFromXVMComponent return null, so the root
		// gets no element here.
		component.setNamedElement(rfElem);
		return component;
	}

	public IXXVMComponent getXVMRootComponent() {
		return rootComponent;
	}

	/**
	 * A null parent (the root) is ignored. TLM FIFOs, matched on display name, and the two port
	 * kinds are removed from the parent instead of added, so they appear through
	 * computeConnections rather than as hierarchy children.
	 */
	public void addComponent(IXXVMComponent parent, IXXVMComponent child) {
		if (parent == null) {
			return;
		}
		// TLM FIFOs are added as connection components
		if (child instanceof XXVMComponent
				&& checkIsTLMFifo(((XXVMComponent) child).getDisplayName(child.getLanguage(), false))) {
			// removeChild is called even though the child was never added here. It only guarantees
			// the FIFO is absent from the child list.
			parent.removeChild(child);
		} else if (child instanceof XXVMPortComponent || child instanceof XCustomPortComponent) {
			// Connections to parents
			parent.removeChild(child);
		} else {
			if (child != null) {
				parent.addChild(child);
			}
		}
	}

	/**
	 * Prefix match against each entry of FIFO_TYPE_NAMES. A display name that starts with one of
	 * those names, for example followed by parameter text, counts as a FIFO. A null argument
	 * throws NullPointerException.
	 */
	public static boolean checkIsTLMFifo(String xvhCompRfFullName) {
		for (String tlmImplFullName : IXXVMComponent.FIFO_TYPE_NAMES) {
			if (xvhCompRfFullName.startsWith(tlmImplFullName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Finds the declaration in the parent that holds this component. It walks the parent holder's
	 * members and returns the element of the first member whose values object is the very same
	 * instance as the component's. Returns null for the root, when either holder or its values is
	 * missing, or when no member matches.
	 */
	protected IRfNamedElement computeRfElementFromXVMComponent(XVHComponent fullXvhVlogComp, XVHComponent fullXvhParentComp) {
		if (fullXvhVlogComp == null || fullXvhParentComp == null) {
			return null;
		}
		IRfNamedElement rfClass = null;
		if (fullXvhVlogComp.getHolder() != null) {
			XValueHolder xvlogObj = fullXvhVlogComp.getHolder();
			if (xvlogObj == null || xvlogObj.getValues() == null) {
				return null;
			}
			XValueHolder xvlogParent = fullXvhParentComp.getHolder();
			if (xvlogParent == null || xvlogParent.getValues() == null) {
				return null;
			}
			Map<String, IELParamValue> allMembers = xvlogParent.getValues().getValueMap();
			ELParamValues paramValues = xvlogObj.getValues();
			// A port is matched through the holder of its port value rather than through the
			// component's own holder. Without this, no member of the parent would share its values
			// instance.
			if(fullXvhVlogComp instanceof XVHPortComponent) {
				IELParamValue holderValue = ((XVHPortComponent)fullXvhVlogComp).getPort();
				if(holderValue instanceof XValueHolder) {
					paramValues = ((XValueHolder)holderValue).getValues();
				}
			}
			for (Map.Entry<String, IELParamValue> entry : allMembers.entrySet()) {
				IELParamValue value = entry.getValue();
				if (!(value instanceof XValueHolder)) {
					continue;
				}
				XValueHolder vh = (XValueHolder) value;
				// Reference comparison on purpose. Two holders with equal but distinct values must
				// not match.
				if (vh.getValues() == paramValues) {
					// both of them have the same ParamValues
					rfClass = vh.getElement();
					break;
				}
			}
		}
		return rfClass;
	}

	/**
	 * For each port component that has a port view counterpart, adds the counterparts of its
	 * providers as its children. Entries that are not ports, providers without a port counterpart,
	 * and an empty allComponents are skipped. A second call returns at the first check because
	 * allComponents is cleared at the end.
	 */
	@Override
	public void computeConnections(Map<XValueHolder, IXVHComponent> connectedComponents) {
		if(connectedComponents == null || connectedComponents.isEmpty() || allComponents.isEmpty()) {
			return;
		}
		// take the parent and parent contain all the connections 
		for(Map.Entry<XValueHolder, IXVHComponent> entry:connectedComponents.entrySet()) {
			if(!(entry.getValue() instanceof XVHPortComponent)) {
				continue;
			}
			XVHPortComponent portComp = (XVHPortComponent) entry.getValue();
			// get the XVM calculated by the builder
			IXXVMComponent xvmComp = allComponents.get(portComp);

			if(!(xvmComp instanceof XXVMPortComponent)) {
				continue;
			}
			// getProviders is iterated directly, so it must not return null for a port that has a
			// counterpart.
			List<XVHPortComponent> connectedChildren = portComp.getProviders();
			for(XVHPortComponent connectedChild:connectedChildren) {
				IXXVMComponent connectedChildXVM = allComponents.get(connectedChild);
				if(!(connectedChildXVM instanceof XXVMPortComponent)) {
					continue;
				}
				((XXVMPortComponent)xvmComp).addChild((XXVMPortComponent)connectedChildXVM);
			}
		}

		// Drops the identity map once connections are linked. Later lookups through allComponents
		// find nothing until the next elaboration.
		allComponents.clear();
	}

	/**
	 * Returns early when rootComponent is null or not an XXVMComponent. In that case allComponents
	 * and xComponents are also left untouched.
	 */
	@Override
	public synchronized void deepCleanVerificationHierarchyElements() {
		if (!(rootComponent instanceof XXVMComponent)) {
			return;
		}
		((XXVMComponent) rootComponent).clearRecursive();
		rootComponent = null;
		allComponents.clear();
		xComponents.clear();
	}

	@Override
	public synchronized void deepClean() {
		// Cleans every view's state. Objects are cleared last, after the overrides that refer to
		// them.
		isComputed = false;
		deepCleanFactoryOverridesElements();
		deepCleanRegistersElements();
		deepCleanVerificationHierarchyElements();
		deepCleanXVMConfigDBElements();
		xObjects.clear();
	}

	/**
	 * An empty list returns at once, which leaves totalRegistersCount unchanged. Otherwise each
	 * root block is disposed before the list is emptied.
	 */
	@Override
	public synchronized void deepCleanRegistersElements() {
		if (rootRegisterComponents == null || rootRegisterComponents.isEmpty()) {
			return;
		}
		for (IXXVMRegBlock register : rootRegisterComponents) {
			register.dispose();
		}
		rootRegisterComponents.clear();
		totalRegistersCount = 0;
	}

	public List<IXXVMRegBlock> getRootBlockRegisters() {
		return rootRegisterComponents;
	}

	/**
	 * Depth-first collection of leaf registers in tree order. For example, a root block holding
	 * two registers plus a submap block holding three gives a list of five, and the count becomes
	 * 5.
	 */
	public List<XXVMRegister> computeRegistersFlat() {
		List<XXVMRegister> result = new ArrayList<>();
		for (IXXVMRegBlock rootRegister : rootRegisterComponents) {
			collectRegisterLeaves(rootRegister, result);
		}
		totalRegistersCount = result.size();
		return result;
	}

	/**
	 * Every non-register node must be an XXVMRegBlock, or the cast throws.
	 */
	private void collectRegisterLeaves(IXXVMRegBlock node, List<XXVMRegister> result) {
		if (node instanceof XXVMRegister) {
			result.add((XXVMRegister) node);
		} else {
			for (IXXVMRegBlock child : ((XXVMRegBlock) node).getChildren()) {
				collectRegisterLeaves(child, result);
			}
		}
	}

	/**
	 * Looks up the member testName + "_reg_block" on the test element, resolves its holder, and
	 * builds one tree per key of its m_roots array. New roots are appended, not replacing existing
	 * ones. Then, if testName + "_reg" exists, it copies GoTo info onto the built nodes and
	 * attaches registers not yet placed. Any failed lookup returns without error.
	 */
	@Override
	// get all blocks & registers from VLOG
	public void computeUVMRegisters(String testName, IRfNamedElement rfElement, XValueHolderFactory rootVHFactory, Map<XValueHolder, GoToInfo> registerToGoToInfo) {
		totalRegistersCount = 0;
		if (!(rootVHFactory.getContributor() instanceof XVlogCHSValueHolderFactory)) {
			throw new IllegalArgumentException("Factory should be XVlogCHSValueHolderFactory type!");
		}
		XVlogCHSValueHolderFactory factory = (XVlogCHSValueHolderFactory) rootVHFactory.getContributor();
		// For testName "t" this looks for "t_reg_block", and later "t_reg", as local members of
		// rfElement.
		IRfNamedElement test_reg_block = rfElement.getLocalMember(null, testName + "_reg_block", null);
		if (test_reg_block == null) {
			return;
		}
		XNamedElement base = XNamedElement.fromEvaluator(test_reg_block, null, true, false);
		if (base == null) {
			return;
		}
		IELParamValue valueHolder = factory.getFactory().findHolder(base);
		if (!(valueHolder instanceof XValueHolder)) {
			return;
		}
		XValueHolder baseValueHolder = (XValueHolder) valueHolder;
		IELParamValue mRoots = baseValueHolder.getValueDirectly("m_roots");
		if (!(mRoots instanceof XArrayValueHolder)) {
			return;
		}
		XArrayValueHolder mRootsArray = (XArrayValueHolder) mRoots;
		// Filled by buildRegBlock, buildSubmaps and buildRegisters with both blocks and registers.
		// attachUnmappedRegisters uses it to find a register's parent block and to skip registers
		// already placed.
		Map<XValueHolder, IXXVMRegBlock> registerToRegBlock = new HashMap<>();
		// Each root yields one tree; buildRegBlock may return null, in which case the root is
		// skipped.
		mRootsArray.forEachItem((k, v) -> {
			// create empty register block, but we have to create information about it
			IXXVMRegBlock rootBlock = buildRegBlock(k, factory, registerToRegBlock);
			if (rootBlock != null) {
				rootRegisterComponents.add(rootBlock);
			}
			return true;
		});

		IRfNamedElement test_reg = rfElement.getLocalMember(null, testName + "_reg", null);
		if (test_reg == null) {
			return;
		}
		// Re-keyed by the values instance through an IdentityHashMap, so GoTo holders that share a
		// values object with a built node find it. When two holders share one values object, the
		// first entry wins.
		Map<ELParamValues, IXXVMRegBlock> valuesToRegBlock = registerToRegBlock.entrySet().stream()
				.filter(e -> e.getKey().getValues() != null)
				.collect(Collectors.toMap(e -> e.getKey().getValues(), Map.Entry::getValue, (fi, se) -> fi, IdentityHashMap::new));
		// Must run after the trees are built, since it only annotates nodes already in the map.
		// The map is discarded at the end of this method.
		assignBlockInfos(registerToGoToInfo, valuesToRegBlock);
		attachUnmappedRegisters(factory, test_reg, registerToGoToInfo, registerToRegBlock);
		registerToRegBlock.clear(); // temporary to avoid memory leak
	}

	/**
	 * For each holder carrying GoTo info, sets that info on the node built from the same values
	 * instance. Holders without values, or without a matching node, are skipped.
	 */
	private void assignBlockInfos(Map<XValueHolder, GoToInfo> registerToGoToInfo,
			Map<ELParamValues, IXXVMRegBlock> valuesToRegBlock) {
		for (Map.Entry<XValueHolder, GoToInfo> e : registerToGoToInfo.entrySet()) {
			ELParamValues paramValues = e.getKey().getValues();
			if(paramValues == null) {
				continue;
			}
			IXXVMRegBlock xMod = valuesToRegBlock.getOrDefault(paramValues, null);
			if (xMod != null) {
				((XXVMRegBlock) xMod).setGoToInfo(e.getValue());
			}
		}
	}

	/**
	 * Places registers that have GoTo info but were not built from any map, keeping only those
	 * whose element can be cast to the test's _reg type.
	 */
	private void attachUnmappedRegisters(XVlogCHSValueHolderFactory factory, IRfNamedElement test_reg,
			Map<XValueHolder, GoToInfo> registerToGoToInfo, Map<XValueHolder, IXXVMRegBlock> registerToRegBlock) {
		for (Map.Entry<XValueHolder, GoToInfo> e : registerToGoToInfo.entrySet()) {
			XValueHolder currRegHolder = e.getKey();
			if(registerToRegBlock.containsKey(currRegHolder)) {
				continue;
			}
			IRfNamedElement rfElem = currRegHolder.getNamedElement();
			if(rfElem == null || (!rfElem.xCanCastTo(test_reg))) {
				continue;
			}
			addRegister(factory, currRegHolder, registerToRegBlock, e.getValue());
		}
	}

	// get parent's value holder
	private XValueHolder getParentHolder(XVlogCHSValueHolderFactory factory, XValueHolder xValueHolder,
			XThread thread) {
		// Runs get_parent on the holder in the registers-view thread, passing the model's building
		// flag, which stays false without a model. A non-holder result yields null.
		XModel xModel = factory.getXModel();
		boolean isVlogInstance = false;
		if (xModel != null) {
			isVlogInstance = xModel.isBuilding();
		}
		IELParamValue parentMethodVal = factory.callMethod(xValueHolder, "get_parent", null, thread, isVlogInstance);
		if (!(parentMethodVal instanceof XValueHolder)) {
			return null;
		}
		return (XValueHolder) parentMethodVal;
	}

	/**
	 * The register goes under the block built for its parent holder. It is skipped when there is
	 * no parent, the parent has no block, or either name is missing. Unlike buildRegisters, it
	 * gets no sequencer name and is not added to registerToRegBlock.
	 */
	private void addRegister(XVlogCHSValueHolderFactory factory, XValueHolder currRegHolder,
			Map<XValueHolder, IXXVMRegBlock> registerToRegBlock, GoToInfo goToInfo) {
		if (currRegHolder == null) {
			return;
		}
		XThread regViewVlogThread = XViewsThreadCache.getInstance().findOrCreateThread(factory.getFactory().getProject(),
				factory.getFactory().simulator, ThreadByViewType.REGISTERS_VIEW);
		XValueHolder parentRegHolder = getParentHolder(factory, currRegHolder, regViewVlogThread);
		if (parentRegHolder == null) {
			return;
		}
		IXXVMRegBlock parentRegBlock = registerToRegBlock.getOrDefault(parentRegHolder, null);
		if (parentRegBlock == null) {
			return;
		}
		XModel xModel = factory.getXModel();
		boolean isVlogInstance = false;
		if (xModel != null) {
			isVlogInstance = xModel.isBuilding();
		}
		IELParamValue nameMethodVal = factory.callMethod(currRegHolder, "get_full_name", null, regViewVlogThread,
				isVlogInstance);
		String name = ELUtils.toDisplayString(nameMethodVal);
		if (name == null) {
			return;
		}

		IELParamValue leafName = currRegHolder.getValueDirectly("m_leaf_name");
		String leafNameStr = ELUtils.toDisplayString(leafName);
		if (leafNameStr == null) {
			return;
		}
		// No address map entry is available for such registers, so the address is the X bit value
		// and access defaults to "RW".
		IELParamValue address = ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.X_BIT);
		String access = "RW";
		IRfNamedElement field = null;
		XNamedElement xE = null;

		// this is for UVM_REG_FIELD elements
		XValueHolder holderFromParent = getChildHolder(currRegHolder,leafNameStr);
		if(holderFromParent != null) {
			field = holderFromParent.getElement();
			xE = holderFromParent.getXElement();
		}
		XXVMRegister regElement = new XXVMRegister(leafNameStr, name, address, access, "", parentRegBlock, field, xE);
		regElement.setGoToInfo(goToInfo);
		((XXVMRegBlock) parentRegBlock).addChild(regElement);
		totalRegistersCount++;
	}

	/**
	 * The block is named by get_full_name and starts with no parent. It returns null, so the root
	 * is not kept, when get_default_map does not return a holder.
	 */
	private IXXVMRegBlock buildRegBlock(IELParamValue x,
			XVlogCHSValueHolderFactory factory, Map<XValueHolder, IXXVMRegBlock> registerToRegBlock) {
		if (!(x instanceof XValueHolder)) {
			return null;
		}
		XModel xModel = factory.getXModel();
		boolean isVlogInstance = false;
		if (xModel != null) {
			isVlogInstance = xModel.isBuilding();
		}
		XThread regViewVlogThread = XViewsThreadCache.getInstance().findOrCreateThread(factory.getFactory().getProject(),
				factory.getFactory().simulator, ThreadByViewType.REGISTERS_VIEW);
		IELParamValue nameMethodVal = factory.callMethod((XValueHolder) x, "get_full_name", null, regViewVlogThread, isVlogInstance);
		String name = ELUtils.toDisplayString(nameMethodVal);
		XXVMRegBlock regBlock = new XXVMRegBlock(name, null);
		// Recorded before the default-map check. A root without a default map still has a map
		// entry, even though it is dropped from the root list.
		registerToRegBlock.put((XValueHolder) x, regBlock);
		IELParamValue defaultMapValue = factory.callMethod((XValueHolder) x, "get_default_map", null, regViewVlogThread, isVlogInstance);
		if(!(defaultMapValue instanceof XValueHolder)) {
			return null;
		}
		buildSubmaps((XValueHolder)defaultMapValue, regBlock, factory, registerToRegBlock);
		return regBlock;
	}

	/**
	 * Registers of this map are added first, then one child block per submap, recursing into each
	 * submap. The recursion depth equals the submap nesting depth.
	 */
	private void buildSubmaps(XValueHolder defaultMapHolder, IXXVMRegBlock parentRegBlock,
			XVlogCHSValueHolderFactory factory, Map<XValueHolder, IXXVMRegBlock> registerToRegBlock) {
		// registers of this map are built first, then its submaps
		buildRegisters(defaultMapHolder, parentRegBlock, factory, registerToRegBlock);
		IELParamValue mSubmapsVal = defaultMapHolder.getValueDirectly("m_submaps");
		if (!(mSubmapsVal instanceof XArrayValueHolder)) {
			return;
		}
		XArrayValueHolder mSubmaps = (XArrayValueHolder) mSubmapsVal;
		XModel xModel = factory.getXModel();
		// A holder object is used because the lambda below can only capture effectively final
		// locals, and this flag is assigned after its declaration.
		AtomicBoolean isVlogInstance = new AtomicBoolean(false);
		if (xModel != null) {
			isVlogInstance.set(xModel.isBuilding());
		}
		mSubmaps.forEachItem((k, v) -> {
			if(!(k instanceof XValueHolder)) {
				return true;
			}
			// Each submap key's get_parent gives the block that owns that submap, named by its
			// m_leaf_name. Keys that are not holders, or that have no parent or name, are skipped.
			XThread regViewVlogThread = XViewsThreadCache.getInstance().findOrCreateThread(factory.getFactory().getProject(),
					factory.getFactory().simulator, ThreadByViewType.REGISTERS_VIEW);
			IELParamValue parentMethodVal = factory.callMethod((XValueHolder) k, "get_parent", null, regViewVlogThread,
					isVlogInstance.get());
			if (!(parentMethodVal instanceof XValueHolder)) {
				return true;
			}
			XValueHolder currentHolder = (XValueHolder) parentMethodVal;
			IELParamValue nameVal = currentHolder.getValueDirectly("m_leaf_name");
			String name = ELUtils.toDisplayString(nameVal);
			if (name == null) {
				return true;
			}

			// the current is block but it is a parent for the previous level
			IXXVMRegBlock currentLevelRegBlock = createRegBlock(currentHolder, name, parentRegBlock);
			// Recorded so that registers attached later by attachUnmappedRegisters can find this
			// block as their parent.
			registerToRegBlock.put(currentHolder, currentLevelRegBlock);
			((XXVMRegBlock) parentRegBlock).addChild(currentLevelRegBlock);
			buildSubmaps((XValueHolder) k, currentLevelRegBlock, factory, registerToRegBlock);
			return true;
		});

	}

	/**
	 * The class element comes from the holder's own named element. The instance element and its
	 * comment, shortened to 100 characters, come from the field in the holder's "parent" value
	 * whose name matches the block's leaf name.
	 */
	private IXXVMRegBlock createRegBlock(XValueHolder currentHolder, String name, IXXVMRegBlock parentRegBlock) {
		IXXVMRegBlock regBlock = new XXVMRegBlock(name, parentRegBlock);
		IRfNamedElement rfElem = currentHolder.getNamedElement();
		IRfNamedElement fromParentHolder = null;
		ELParamValues values = currentHolder.getValues();
		if(values != null && !values.isEmpty()) {
			Object holderParent = values.getSingle("parent");
			// getSingle is called again rather than casting holderParent, so both calls must
			// return the same value.
			XValueHolder parentHolder = (holderParent instanceof XValueHolder)?(XValueHolder)values.getSingle("parent"):null;
			if(parentHolder != null) {
				XValueHolder childHolder = (XValueHolder)parentHolder.getValueDirectly(name);
				if(childHolder != null) {
					fromParentHolder = childHolder.getElement();
				}
			}
		}
		if(rfElem != null) {
			regBlock.setNamedElementClass(rfElem);
		}
		if(fromParentHolder != null) {
			regBlock.setNamedElement(fromParentHolder);
			regBlock.setComment(ViewsUtils.abbreviateText(fromParentHolder.getComment(), 100, true));
		}
		return regBlock;
	}

	/**
	 * Reads m_regs_info, where each key is a register holder and each value holds its "rights" and
	 * "addr". It builds one register per usable pair under parentRegBlock. Without a sequencer
	 * holder or its m_name, no register of this map is built.
	 */
	private void buildRegisters(XValueHolder defaultMapHolder, IXXVMRegBlock parentRegBlock,
			XVlogCHSValueHolderFactory factory, Map<XValueHolder, IXXVMRegBlock> registerToRegBlock) {
		IELParamValue mRegInfoValue = defaultMapHolder.getValueDirectly("m_regs_info");
		if (!(mRegInfoValue instanceof XArrayValueHolder)) {
			return;
		}
		XArrayValueHolder mRegArray = (XArrayValueHolder) mRegInfoValue;
		XModel xModel = factory.getXModel();
		AtomicBoolean isVlogInstance = new AtomicBoolean(false);
		if (xModel != null) {
			isVlogInstance.set(xModel.isBuilding());
		}
		XThread regViewVlogThread = XViewsThreadCache.getInstance().findOrCreateThread(factory.getFactory().getProject(),
				factory.getFactory().simulator, ThreadByViewType.REGISTERS_VIEW);
		IELParamValue sequencerVal = factory.callMethod(defaultMapHolder, "get_sequencer", null, regViewVlogThread,
				isVlogInstance.get());
		if (!(sequencerVal instanceof XValueHolder)) {
			return;
		}
		XValueHolder sequencerHolder = (XValueHolder) sequencerVal;
		IELParamValue sequencerNameVal = sequencerHolder.getValueDirectly("m_name");
		String sequencerName = ELUtils.toDisplayString(sequencerNameVal);
		if (sequencerName == null) {
			return;
		}
		// The sequencer path's first segment is swapped for the +UVM_TESTNAME or +OVM_TESTNAME
		// option value. For example, "top.env.agent.sqr" with the option set to my_test becomes
		// "my_test.env.agent.sqr".
		String[] splitRegName = DVTStringUtil.splitLiteral(".", sequencerName);

		// replace first value of string array to value specified for +UVM_TESTNAME & +OVM_TESTNAME 
		splitRegName[0] = IXUVMElaborationStarter.extractOptionValue(factory.getFactory().options,
				Arrays.asList(new String[] {"+UVM_TESTNAME","+OVM_TESTNAME"}), false);

		// rebuild the dotted name from the array
		StringBuilder nameBuilder = new StringBuilder();
		// Rejoins the segments with dots and no trailing dot: "a", "b", "c" gives "a.b.c".
		for (int i = 0; i < splitRegName.length; i++) {
			nameBuilder.append(splitRegName[i]);
			if (i == splitRegName.length - 1) {
				break;
			}
			nameBuilder.append(".");
		}
		String correctName = nameBuilder.toString();
		mRegArray.forEachItem((k,v) ->{
			if(!(k instanceof XValueHolder) || (!(v instanceof XValueHolder))) {
				return true;
			}
			XValueHolder valueHolder = (XValueHolder) v;
			XValueHolder registerHolder = (XValueHolder) k;

			IELParamValue nameMethodVal = factory.callMethod(registerHolder, "get_full_name", null, regViewVlogThread,
					isVlogInstance.get());
			String name = ELUtils.toDisplayString(nameMethodVal);
			if (name == null) {
				return true;
			}

			IELParamValue leafName = registerHolder.getValueDirectly("m_leaf_name");
			String leafNameStr = ELUtils.toDisplayString(leafName);
			if (leafNameStr == null) {
				return true;
			}
			IELParamValue rights = valueHolder.getValueDirectly("rights");
			if (rights == null) {
				return true;
			}
			String access = ELUtils.toDisplayString(rights);
			if (access == null) {
				return true;
			}
			IELParamValue addr = valueHolder.getValueDirectly("addr");
			if (!(addr instanceof XArrayValueHolder)) {
				return true;
			}
			XArrayValueHolder address = (XArrayValueHolder) addr;
			List<IELParamValue> localValues2 = address.getItems();
			if (localValues2 == null || localValues2.isEmpty()) {
				return true;
			}
			// Only the first address item is kept. An empty or missing addr array skips the
			// register entirely.
			IELParamValue addressFirstVal = localValues2.get(0);

			IRfNamedElement field = null;
			XNamedElement xE = null;
			// this is for UVM_REG_FIELD elements
			XValueHolder holderFromParent = getChildHolder(registerHolder,leafNameStr);
			if(holderFromParent != null) {
				field = holderFromParent.getElement();
				xE = holderFromParent.getXElement();
			}
			XXVMRegister regElement = new XXVMRegister(leafNameStr, name, addressFirstVal, access, correctName, parentRegBlock, field, xE);
			// Recorded so that attachUnmappedRegisters does not add the same register a second
			// time.
			registerToRegBlock.put(registerHolder, regElement);
			((XXVMRegBlock)parentRegBlock).addChild(regElement);
			totalRegistersCount++;
			return true;
		});
	}

	/**
	 * Returns the member named leafNameStr on the holder's m_parent, which is the declaration that
	 * holds this register or field. Returns null when the name, the parent or that member is
	 * missing or not a holder.
	 */
	private XValueHolder getChildHolder(XValueHolder currentValueHolder, String leafNameStr) {
		if(currentValueHolder == null || leafNameStr == null) {
			return null;
		}
		IELParamValue parentFromVal = currentValueHolder.getValueDirectly("m_parent");
		if(!(parentFromVal instanceof XValueHolder)) {
			return null;
		}
		XValueHolder parentHolder = (XValueHolder)parentFromVal;
		IELParamValue childHolder = parentHolder.getValueDirectly(leafNameStr);
		if(!(childHolder instanceof XValueHolder)) {
			return null;
		}
		return (XValueHolder)childHolder;
	}

	/**
	 * Chained elements go to Chain. Chainless elements with an empty applied-to list go to Unused.
	 * All others go to Direct. For example, a chained element applied to two objects adds 2, and
	 * one applied to none with a chain of three adds 3. The groups are appended to, not cleared,
	 * here.
	 */
	@Override
	public void computeFactoryOverrides(List<IXXVMFactoryOverrideElement> factoryOverrides) {
		totalFactoryOverrides = 0;
		for (IXXVMFactoryOverrideElement xVMFactOverElem : factoryOverrides) {
			if (xVMFactOverElem.hasChain()) {
				allFactoryOverrides.get("Chain").add(xVMFactOverElem);
				if (xVMFactOverElem.getAppliedTo().isEmpty()) {
					totalFactoryOverrides += xVMFactOverElem.getChain().size();
				} else {
					totalFactoryOverrides += xVMFactOverElem.getAppliedTo().size();
				}
			} else if (xVMFactOverElem.getAppliedTo() != null && xVMFactOverElem.getAppliedTo().isEmpty()) {
				// filter overrides that are not used
				allFactoryOverrides.get("Unused").add(xVMFactOverElem);
			} else {
				allFactoryOverrides.get("Direct").add(xVMFactOverElem);
				if (xVMFactOverElem.getAppliedTo().isEmpty()) {
					totalFactoryOverrides += xVMFactOverElem.getChain().size();
				} else {
					totalFactoryOverrides += xVMFactOverElem.getAppliedTo().size();
				}
			}
		}
		// remove duplicate fields from unusedOverrides list
		removeDuplicateOverrides();
		totalFactoryOverrides += allFactoryOverrides.get("Unused").size();
	}

	/**
	 * Merges Unused entries that have the same original and override type names into the first one
	 * as chain neighbours. For example, three identical entries leave one, so it is counted once.
	 */
	private void removeDuplicateOverrides() {
		List<IXXVMFactoryOverrideElement> unusedOverridesList = allFactoryOverrides.get("Unused");
		// The bound is re-read each pass because the inner loop shrinks the list. Entries with a
		// null name are neither merged into nor used as merge targets.
		for (int i = 0; i < unusedOverridesList.size() - 1; i++) {
			IXXVMFactoryOverrideElement unusedOverride = unusedOverridesList.get(i);
			String overrideName = unusedOverride.getOriginalTypeName();
			if(overrideName == null) {
				continue;
			}
			String overrideType = unusedOverride.getOverrideTypeName();
			if(overrideType == null) {
				continue;
			}
			for (int j = i + 1; j < unusedOverridesList.size(); j++) {
				IXXVMFactoryOverrideElement overrideDup = unusedOverridesList.get(j);
				if (overrideName.equals(overrideDup.getOriginalTypeName()) &&
						overrideType.equals(overrideDup.getOverrideTypeName())) {
					// Decrementing j after removal keeps the index on the element that shifted
					// into position j.
					unusedOverride.addChainNeighbour(unusedOverridesList.remove(j));
					j--;
				}
			}
		}
	}

	/**
	 * Only the lists are emptied. The three keys stay, because the compute methods rely on them.
	 */
	public synchronized void deepCleanFactoryOverridesElements() {
		for (Map.Entry<String, List<IXXVMFactoryOverrideElement>> entry : allFactoryOverrides.entrySet()) {
			entry.getValue().clear();
		}
		totalFactoryOverrides = 0;
	}

	public Map<String, List<IXXVMFactoryOverrideElement>> getFactoryOverrides() {
		return allFactoryOverrides;
	}

	/**
	 * Escapes XML special characters through commons-lang's escapeXml.
	 */
	public static String escapeForXML(String literal) {
		return StringEscapeUtils.escapeXml(literal);
	}

	/**
	 * Only an XXVMComponent root stores the diagram path, name and timestamp. Any other root, or
	 * none, is ignored.
	 */
	@Override
	public void setRootComponentCHDDiagramPath(String path, String name, String timeStamp) {
		if(!(rootComponent instanceof XXVMComponent)) {
			return;
		}
		((XXVMComponent) rootComponent).setCHDDiagramPath(path);
		((XXVMComponent) rootComponent).setCHDDiagramName(name);
		((XXVMComponent) rootComponent).setCHDDiagramTimeStamp(timeStamp);
	}

	/**
	 * Appends each argument in order. A null argument is appended as the text "null" by
	 * StringBuilder.
	 */
	public static void appendToSBUtils(StringBuilder sb, String... args) {
		for(String arg:args) {
			sb.append(arg);
		}
	}

	// Reload Session Logic
	public void loadRootComponent(IXXVMComponent rootComponent) {
		this.rootComponent = rootComponent;
	}

	/**
	 * Replaces the groups with the loaded map and merges duplicate Unused entries. The total is
	 * added to rather than reset, so it builds on whatever value it held before.
	 */
	public void loadFactoryOverrides(Map<String, List<IXXVMFactoryOverrideElement>> factoryOverridesModel) {
		for(Map.Entry<String, List<IXXVMFactoryOverrideElement>> entry:allFactoryOverrides.entrySet()) {
			entry.getValue().clear();
		}
		allFactoryOverrides.clear();
		allFactoryOverrides.putAll(factoryOverridesModel);
		removeDuplicateOverrides();
		// Throws NullPointerException if the loaded map has no "Unused" key.
		totalFactoryOverrides += allFactoryOverrides.get("Unused").size();
	}

	/**
	 * Replaces the roots but keeps totalRegistersCount. computeRegistersFlat or
	 * incrementRegisterCount updates it.
	 */
	public void loadRegisters(List<IXXVMRegBlock> regSubElements) {
		rootRegisterComponents.clear();
		rootRegisterComponents.addAll(regSubElements);
	}

	/**
	 * Copies entries into the existing map, so callers that already hold getxComponents see the
	 * new contents.
	 */
	public void loadComponents(Map<String, IXXVMComponent> xComponents) {
		this.xComponents.clear();
		this.xComponents.putAll(xComponents);
	}

	public Map<String, IXXVMComponent> getxComponents(){
		return xComponents;
	}

	public void cleanXComponents() {
		xComponents.clear();
	}

	/**
	 * Adds every get call, every set call, the getters of each, and each numeric set call into the
	 * filter groups through addToFilterGroups. Each call in the first two maps must be an
	 * XXVMConfigDBSetValueHolderCallInfo, or IllegalStateException is thrown partway, after
	 * earlier calls have been added.
	 */
	@Override
	public void computeXVMConfigDBSetCalls(Map<XValueHolder, List<IXXVMConfigDBSetGetCallInfo>> getCallsInfoData,
			Map<XValueHolder, IXXVMConfigDBSetGetCallInfo> setCalls,
			List<IXXVMConfigDBSetGetCallInfo> numericSymbolSetCalls, XValueHolderFactory rootVHFactory, IRfSingleLangProject project) {
		// The map keys are not used; only the call infos in each list matter.
		getCallsInfoData.forEach((xVlogObj, listOfConfigDBCallInfos) -> {
			listOfConfigDBCallInfos.forEach(getCallInfo ->{
				if(!(getCallInfo instanceof XXVMConfigDBSetValueHolderCallInfo)) {
					throw new IllegalStateException("Unknown to build model for Config DB View");
				}
				// add get callsInfo
				getCallInfo.addToFilterGroups(allConfigDBCalls);
				// as the same value holder is used for set calls, use it directly to compute the set calls assigned for the current getCalls
				((XXVMConfigDBSetValueHolderCallInfo) getCallInfo).getGetters().forEach(setCcall -> {
					setCcall.addToFilterGroups(allConfigDBCalls);
				});
			});
		});
		// Set calls are handled like get calls: the call and each of its getters are added to the
		// groups.
		setCalls.forEach((xvlogObj, setCallInfo) -> {
			if(!(setCallInfo instanceof XXVMConfigDBSetValueHolderCallInfo)) {
				throw new IllegalStateException("Unknown to build model for Config DB View");
			}
			setCallInfo.addToFilterGroups(allConfigDBCalls);
			((XXVMConfigDBSetValueHolderCallInfo) setCallInfo).getGetters().forEach(setCcall ->{
				setCcall.addToFilterGroups(allConfigDBCalls);
			});
		});
		// add numeric set calls to the Config DB calls
		numericSymbolSetCalls.forEach(setCallNumeric -> {
			// Numeric set calls have no type check and no getters to follow.
			setCallNumeric.addToFilterGroups(allConfigDBCalls);
		});
	}

	/**
	 * The call index restarts at 1 only when there is no launch or its debug target has
	 * terminated. During a live session, indexes keep growing across rebuilds. A live target must
	 * be an IntrpDebugTarget for the cast.
	 */
	@Override
	public synchronized void deepCleanXVMConfigDBElements() {
		allConfigDBCalls.forEach((filterKey, callsList) -> callsList.clear());
		ILaunch launch = DVTRunLaunchCache.getInstance().peekLaunch();
		IDebugTarget target = launch != null ? launch.getDebugTarget() : null;
		if (target == null || ((IntrpDebugTarget) target).isTerminated()) {
			globalIdXVMConfigDBCallEvaluation = 1;
		}
	}

	public Map<String, List<IXXVMConfigDBSetGetCallInfo>> getConfigDBCalls() {
		return allConfigDBCalls;
	}

	/**
	 * Returns the current value and then increments it, so the first call after a reset returns 1.
	 */
	public synchronized int incrementAndGetXVMConfigDBCallIndex() {
		return globalIdXVMConfigDBCallEvaluation++;
	}

	/**
	 * Replaces the keys as well as the lists, so the loaded map decides which filter groups exist.
	 */
	public void loadConfigDBCalls(Map<String, List<IXXVMConfigDBSetGetCallInfo>> configDBModelLoaded) {
		allConfigDBCalls.clear();
		allConfigDBCalls.putAll(configDBModelLoaded);
	}

	public IBuildEventManagerListener getXModelEventListener() {
		return xModelListener;
	}

	@Override
	public boolean isComputed() {
		return isComputed;
	}

	@Override
	public void resetIsComputed() {
		isComputed = false;
	}

	/**
	 * Marks the model as computed and selects the test, as registerLastModel does for a fresh
	 * build.
	 */
	void setLoadModelSuccesfully(IProject project, String testName) {
		isComputed = true;
		IDVTXModelManager manager = (IDVTXModelManager) xModelListener;
		manager.selectTest(project, testName);
	}

	public Map<String, IXXVMObject> getXVMObjectsOverrided() {
		return xObjects;
	}

	/**
	 * Copies entries into the existing map, so callers that already hold getXVMObjectsOverrided
	 * see the new contents.
	 */
	public void loadXObjects(Map<String, IXXVMObject> xObjectsModel) {
		xObjects.clear();
		xObjects.putAll(xObjectsModel);
	}

	public long getTotalRegistersCount() {
		return totalRegistersCount;
	}

	public long getTotalFactoryOverrides() {
		return totalFactoryOverrides;
	}

	/**
	 * Raises the count without building a register. It is typically paired with registers restored
	 * by loadRegisters.
	 */
	public void incrementRegisterCount() {
		totalRegistersCount += 1;
	}

	/**
	 * Raises the total by one, independently of the groups held in allFactoryOverrides.
	 */
	public void incrementFactoryOverridesCount() {
		totalFactoryOverrides += 1;
	}
}
