package ro.evvono.vlogdt.model.reflection.xvm;

import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.builders.DVTBuildConsole;
import ro.evvono.dvt.builders.DVTBuildConsoleRegistry;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfTypeAliasElement;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfElementPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidAccessArgs;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOccurrenceHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISDataType;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPackage;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfSpecializedClass;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;
import ro.evvono.vlogdt.model.reflection.predefined.RfStringType;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmBase.Type;
import ro.evvono.vlogdt.parser.ReparseInfo;

public class RfXvmFactory implements Serializable {

	private static final long serialVersionUID = 2L;

	/** Class names used in port detection */
	private static final List<String> PORT_BASE_CLASSES = Arrays.asList("uvm_port_base", "ovm_port_base");
	private static final List<String> FIFO_BASE_CLASSES = Arrays.asList("uvm_tlm_fifo", "tlm_fifo_base");

	/** The prefix for the field automation macros functions */
	public static final String M_UVM_FIELD_AUTOMATION = "__m_uvm_field_automation";
	/** The prefix for the field automation macros functions */
	public static final String M_OVM_FIELD_AUTOMATION = "m_field_automation";
	/** The prefix for the field automation macros functions */
	public static final String M_UVM_IEEE_FIELD_AUTOMATION = "__m_uvm_execute_field_op";
	/** The name for vital uvm/ovm functions */
	public static final String UVM_OVM_START = "start";

	/** Various classes and names */
	private static final String UVM_ROOT = "uvm_root";
	private static final String OVM_ROOT = "ovm_root";
	private static final List<String> ROOT_CLASSES = Arrays.asList(UVM_ROOT, OVM_ROOT);
	public static final String UVM_TEST = "uvm_test";
	public static final String OVM_TEST = "ovm_test";
	private static final List<String> TEST_CLASSES = Arrays.asList(UVM_TEST, OVM_TEST);
	private static final String TEST_TOP_NAME = "_test_top";

	private static final String UVM_PKG = "uvm_pkg";
	private static final String OVM_PKG = "ovm_pkg";

	/** Bit vector typedefs declared in uvm_pkg */
	public static final Set<String> UVM_BIT_VECTOR_TYPEDEFS = Set.of("uvm_bitstream_t", "uvm_hdl_data_t",
			"uvm_reg_data_t",
			"uvm_reg_data_logic_t", "uvm_reg_addr_t", "uvm_reg_addr_logic_t", "uvm_reg_byte_en_t", "uvm_reg_cvr_t");
	/** Bit vector typedefs declared in ovm_pkg */
	public static final Set<String> OVM_BIT_VECTOR_TYPEDEFS = Set.of("ovm_bitstream_t");

	public static final Set<String> XVM_REGISTRIES = Set.of("uvm_component_registry", "uvm_object_registry",
			"ovm_component_registry", "ovm_object_registry");
	/* List of properties that make an object be part of the XVM */
	private static final Set<String> XVM_BASE_CLASSES = Set.of("uvm_port_base", "uvm_tlm_if_base",
			"uvm_tlm_extension_base",
			"uvm_sqr_if_base", "uvm_tlm_req_rsp_channel", "uvm_tlm_fifo_base",

			"ovm_port_base",
			"tlm_if_base",
			"sqr_if_base",
			"tlm_req_rsp_channel",
			"tlm_fifo_base");

	/** used for uvm create call */
	private static final String TYPE_ID = "type_id";
	private static final String SCOPE_SEPARATOR = "::";
	/** These should be used to detect a create call that significant */
	public static final String CREATE_FUNCTION_NAME = "create";
	private static final String CREATE_CALL_SUFFIX = SCOPE_SEPARATOR + TYPE_ID + SCOPE_SEPARATOR + CREATE_FUNCTION_NAME;
	public static final String CREATE_COMPONENT = "create_component";
	/** The SystemVerilog cast function name */
	private static final String CAST_FUNCTION_NAME = "$cast";

	/** The suffix appended to the package names */
	private static final String PKG_SUFFIX = "_pkg";
	/** The base class for a component in the system */
	private static final String UVM_COMPONENT = "uvm_component";
	private static final String OVM_COMPONENT = "ovm_component";

	/** The rf project */
	private RfProject fRfProject;

	/** The root objects of the component-objects tree */
	private XvmObjectsMap fXvmObjects;

	/** Marker that the init was done, set to true even on failure, will allow for setting to false at the beginning
	 * of init() to guarantee consistency. If this variable is true it does not guarantee that fXvmObjects will
	 * contain topology data, all it guarantees is that an attempt to create it was done after this object was created
	 * and no changes to the RfProject objects corresponding to the XVM Factory were done after that */
	private boolean fInitDone;

	/** The uvm package */
	private Map<RfXvmType, RfPackage> fXvmPkg = new EnumMap<>(RfXvmType.class);

	/** The uvm root object */
	private Map<RfXvmType, RfClass> fXvmRoot = new EnumMap<>(RfXvmType.class);

	/** Cache of the ports from a XVM object */
	private Map<RfClass, List<RfXvmPort>> fPortsCache = new HashMap<>();

	/** A flag, a logical OR of qualifiers marking an assignment as blocking or everything before an
	 * (assignment where the LHS value is a new declaration) or (assignment with the =) */
	public static final long IS_BLOCKING_ASSIGNMENT_QUALIFIER = HidUtils.toQualifiersSet(
			HidOperatorQualifier.IS_DECLARATION_ASSIGN, HidOperatorQualifier.IS_BLOCKING_ASSIGN);

	/** Returns true if the provided hid corresponds to a create call.
	 * Calls this to determine whether a call is or not a xnv factory create call. */
	public static boolean isCreateCall(IHidObject hid) {
		/** The hid is either an assignment, an access or not related to create at all.
		 * when it is an access we should never find something like that in an initial_block or
		 * always_block so it is not necessary that we check the scope */
		final boolean prChecked = HidUtils.isOperator(hid)
				&& ((HidOperator) hid).hasOccurrence(IS_BLOCKING_ASSIGNMENT_QUALIFIER);
		final boolean casting = isCast(hid);
		final boolean plainAccess = !prChecked && !casting && hid instanceof IHidAccessArgs;

		if (prChecked || plainAccess || casting) {
			/** Getting the Hid of the object */
			IHid hidtmp = HidUtils.getHidFrom(hid);
			/** Eliminating the implicit Hids */
			if (hidtmp instanceof IHidImplicit) {
				return false;
			}
			/** In case of cast detecting type of create call */
			if (casting) {
				IHidObject operator = null;
				List<? extends IHidObject> params = ((IHidAccessArgs) hid).getArgumentValues();
				// $cast(dest, src) has exactly two arguments. Any other count leaves hid
				// unchanged, and the following block then finds no operator.
				if (params != null && params.size() == 2) {
					operator = params.get(1);
				}
				if (operator instanceof IHidOperator) {
					hid = HidUtils.getOperatorFrom(operator);
				}
			}
			/** As operator might not be a blocking assignment we need to extract the operator from cast */
			/** The operator Hid */
			IHidObject operator = null;
			// After a cast, hid may have been replaced by the inner operator. The create call is
			// then its single right-hand value.
			if ((prChecked || casting) && hid instanceof HidOperator) {
				ListContainer<IHidObject> values = ((HidOperator) hid).getRHValues();
				operator = values != null && values.size() == 1 ? values.get(0) : null;
				hidtmp = HidUtils.getHidFrom(operator);
			}
			/** Eliminating the implicit Hids */
			if (hidtmp instanceof IHidImplicit) {
				return false;
			}
			/** Done, returning */
			return isCreateComponentHid(hidtmp);
		} else {
			/// Not a operator, access, cast -> no possible create call can happen
			return false;
		}
	}

	public static boolean isConnectCall(IHidObject hid) {
		if (!(hid instanceof IHidAccessArgs)) {
			return false;
		}

		/** The parent hid should be not null */
		final Hid hx = ((HidAccess) hid).getParentHid();
		if (hx == null) {
			return false;
		}

		/** With name equal to connect */
		if (!"connect".equals(hx.getName())) {
			return false;
		}

		/** It is accessed over a port. Can be UVM TLM-1 or TLM-2 ports */
		final IRfNamedElement rfclass = hx.getElement();
		if (rfclass == null) {
			return false;
		}
		if (!checkPort(rfclass.getEnclosingScope())) {
			return false;
		}

		/** The parent hid should be not null */
		if (hx.getParentHid() == null) {
			return false;
		}

		return true;
	}

	public RfXvmFactory(RfProject hvlProject) {
		super();

		this.fRfProject = hvlProject;
	}

	/** Checks if the hid contains a RHS with a call to $cast. Suppose the example:
	 * El f;
	 * cast($cast(c, ...));
	 * In this case it will return the operator containing the cast */
	public static boolean isCast(IHidObject hid) {
		if (!(hid instanceof RfHidAccessArgs))
			return false;

		/** Extract the parent hid */
		final Hid hx = ((RfHidAccessArgs) hid).getParentHid();
		if (hx == null)
			return false;

		/** Determine the hid name */
		final String name = hx.getName();
		if (name == null)
			return false;

		/** Determine if the hid is an access with the correct name */
		return !HidUtils.isHidAccess(hid) ? false : CAST_FUNCTION_NAME.equals(hx.getName());
	}

	public static boolean checkPortFIFO(Hid hid) {
		final IRfNamedElement rfclass = hid.getElement();
		if (rfclass == null) {
			return false;
		}
		final IRfScopeElement rfscope = rfclass.getEnclosingScope();
		if (rfscope == null) {
			return false;
		}
		if (!(rfscope instanceof RfClass)) {
			return false;
		}
		final RfClass rfc = (RfClass) rfscope;
		for (String s : FIFO_BASE_CLASSES) {
			if (rfc.isSubClass(s, true)) {
				return true;
			}
		}
		return false;
	}

	public static boolean checkPort(IRfScopeElement element) {
		if (!(element instanceof RfClass))
			return false;

		final RfClass rfc = (RfClass) element;
		for (final String s : PORT_BASE_CLASSES) {
			if (rfc.isSubClass(s, true)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Initialize the uvm factory info, creating a new instance of the tree
	 */
	public void init() {
		try {
			/// Reset marker, instances created before this call will be lost
			/// Not that it should happen but the setting to true should happen in a finally block
			fInitDone = false;

			/** Get the UVM/OVM Root Instances */
			findXvmRoots(RfXvmType.OVM);
			findXvmRoots(RfXvmType.UVM);

			// Returns without a map when neither package is present. fXvmObjects then keeps
			// whatever it held before.
			if (fXvmPkg.get(RfXvmType.OVM) == null && fXvmPkg.get(RfXvmType.UVM) == null) {
				return;
			}

			if (fXvmRoot.get(RfXvmType.OVM) == null && fXvmRoot.get(RfXvmType.UVM) == null) {
				return;
			}

			/** This is our new object map */
			XvmObjectsMap xvmco = new XvmObjectsMap();

			/** Register the base objects */
			registerBaseObjects(xvmco);

			/** Register the test top */
			registerTestTop(RfXvmType.OVM, xvmco);
			// OVM is handled before UVM here as in the root search, so a project using both gets a
			// test top under each root.
			registerTestTop(RfXvmType.UVM, xvmco);

			/** Bind the create calls to the objects */
			bindCreateCalls(xvmco);

			/** Assign the new map to the field so that the data is published */
			fXvmObjects = xvmco;
		} finally {
			/// We tried
			fInitDone = true;
		}
	}

	/** Returns true if the factory was attempted to be initializeD */
	public boolean isInitDone() {
		return fInitDone;
	}

	/** Returns true if true topology objects were successfully scanned */
	public boolean isInit() {
		if (fXvmObjects != null)
			return true;

		return false;
	}

	/**
	 * Scan every package checking for an uvm_pkg package.<br>
	 * The class to find here can be parameterized to OVM or UVM
	 */
	private void findXvmRoots(RfXvmType type) {
		// The method iterates on all packages and filters out package that
		// don't match the uvm_pkg
		for (final RfPackage pkg : fRfProject.getAllPackages(true)) {
			// The package is matched by exact name, for example UVM to uvm_pkg. Only the first
			// match is kept.
			if ((type.toString().toLowerCase() + PKG_SUFFIX).equals(pkg.getName())) {
				fXvmPkg.put(type, pkg);
				break;
			}
		}
		if (fXvmPkg.get(type) == null) {
			DVTLogger.INSTANCE.logInfo("[XVM Factory] This is not an "
					+ type.toString() + " based environment as it does not contain the " + type.toString().toLowerCase()
					+ "_pkg package declaration.");
			return;
		}
		fXvmRoot.put(type,
				fXvmPkg.get(type).getClassWithPrefix(type.toString().toLowerCase() + "_root", 1, 1));
		if (fXvmRoot.get(type) == null) {
			DVTLogger.INSTANCE.logInfo("[XVM Factory] This is not an "
					+ type.toString() + " based environment as it does not contain the " + type.toString().toLowerCase()
					+ "_root class declaration.");
			return;
		}
	}

	/** All the rf objects hold references */
	public void deepClean() {
		/// Marking as unusable
		fInitDone = false;

		if (fXvmObjects != null) {
			fXvmObjects.deepClean();
		}

		/** Detach the tree */
		fXvmObjects = null;

		/** Detach all rf objects */
		if (fXvmPkg != null) {
			fXvmPkg.clear();
		}

		if (fXvmRoot != null) {
			fXvmRoot.clear();
		}

		if (fPortsCache != null) {
			fPortsCache.clear();
		}
		fRfProject = null;
	}

	private void registerBaseObjects(XvmObjectsMap xvmco) {
		/** Place the XVM OBJECTS as the base ones */
		RfClass uvmObject = fRfProject.getClass(UVM_PKG + SCOPE_SEPARATOR + "uvm_object", true);

		if (uvmObject != null) {
			registerClass(xvmco, RfXvmType.UVM, uvmObject, false);
		}

		/** Place the OVM OBJECT as the base ones */
		RfClass ovmObject = fRfProject.getClass(OVM_PKG + SCOPE_SEPARATOR + "ovm_object", true);
		if (ovmObject != null) {
			registerClass(xvmco, RfXvmType.OVM, ovmObject, false);
		}

	}

	/**
	 * Will register all classes with the XVM factory.
	 *
	 * @param xvmco
	 *                   - the map receiving the xvm objects.
	 * @param type
	 *                   - the xvm flavour of the class.
	 * @param cls
	 *                   - the class that needs to be classified as a xvm object
	 * @param parInComp
	 *                   - true if the parent class is a component.
	 */
	private void registerClass(XvmObjectsMap xvmco, RfXvmType type, RfClass cls, boolean parInComp) {

		// Each class is registered once. This also stops recursion when the same class is reached
		// again.
		if (xvmco.get(cls) != null) {
			return;
		}

		/** Marks the class as a component class if its parent is a component or if the marker was set previously */
		boolean incomp = parInComp
				|| (type.equals(RfXvmType.UVM) ? UVM_COMPONENT : OVM_COMPONENT).equals(cls.getName());

		// See if the factory needs to create an xvm object
		if (!cls.isInsideEncrypted()) {
			if (incomp) {
				xvmco.put(cls,
						new RfXvmComponent(this, // The factory is used later to get the ports
								cls, type, hasTypeIdRegistry(cls)));
			} else {
				xvmco.put(cls,
						new RfXvmObject(this, // The factory is used later to get the ports
								cls, type, hasTypeIdRegistry(cls)));
			}
		}

		// Iterate on the children
		final Collection<RfClass> children = cls.getChildren();
		if (children == null || children.isEmpty()) {
			return;
		}

		for (final RfClass child : children) {
			registerClass(xvmco, type, child, incomp);
		}
	}

	/** Part of the UVM registry. Returns true if this class has a registry*/
	private boolean hasTypeIdRegistry(RfClass cls) {

		/** Uvm ROOTS have type_id but are missing the typedef in UVM */
		if (ROOT_CLASSES.contains(cls.getName())) {
			return true;
		}

		/** For other classes */
		final RfTypeAlias typedef = cls.getLocalMember(RfTypeAlias.class, TYPE_ID, false);
		if (typedef == null || !TYPE_ID.equals(typedef.getName())) {
			return false;
		}

		// The typedef must be declared in this very class. An inherited type_id does not count.
		if (cls != typedef.getEnclosingScope()) {
			return false;
		}

		final RfDefElement dtr = typedef.getDeclaration();
		if (dtr == null) {
			return false;
		}

		final ReparseInfo arseInfo = dtr.getReparseInfo();
		// The typedef must come from a macro expansion, which means a non-empty reparse stack.
		if (arseInfo == null || arseInfo.getReparseStackSize() == 0) {
			return false;
		}

		final RfNamedElement xvmregclass = typedef.getAssociatedTypeNoParams2();
		if (xvmregclass == null || !XVM_REGISTRIES.contains(xvmregclass.getName())) {
			return false;
		}

		/** I guess this is ok, it is an object registration under uvm root for now */
		return true;
	}

	/**
	 * ###########################################################################################
	 *
	 * TEST TOP CONFIG CODE
	 *
	 * ###########################################################################################
	 */

	/** Separately register the test component from the config string */
	private void registerTestTop(RfXvmType type, XvmObjectsMap parentObjectsList) {
		/** Declare variable storing the test name from the config */
		String test_name = null;

		if (type == RfXvmType.UVM) {
			/** Get from project build configurations the uvm test name */
			test_name = BuildConfigManager.getUvmTestName(fRfProject.getProject());
		} else {
			/** Same for OVM */
			test_name = BuildConfigManager.getOvmTestName(fRfProject.getProject());
		}

		/** If none specified skipping */
		if (test_name == null || test_name.isEmpty()) {
			return;
		}

		/** Find the XVM object */
		RfXvmObject xvmo = findObjectByTestName(test_name, parentObjectsList);
		// The test top can only be attached when the root of that flavour was registered.
		if (!parentObjectsList.containsKey(fXvmRoot.get(type))) {
			DVTLogger.INSTANCE.logInfo("[XVM Factory] +" + type.toString() + "_TESTNAME+" + test_name + " specified but this is not an " + type.toString() + " based environment as it does not contain the uvm_root class definition.");
		}
		else if (xvmo == null) {
			DVTLogger.INSTANCE.logInfo("[XVM Factory] +" + type.toString() + "_TESTNAME+" + test_name + " specified but class " + test_name + " is not registered with the factory.");
		}
		else {
			// Adds an instance named, for example, uvm_test_top under the root, with no backing
			// field.
			parentObjectsList.get(fXvmRoot.get(type)).addChildInstance(
					new RfXvmObjectInstance(type.toString().toLowerCase() + TEST_TOP_NAME, null, xvmo));
		}
	}

	/**
	 * ###########################################################################################
	 *
	 * TYPES AND OBJECTS CONFIG CODE
	 *
	 * ###########################################################################################
	 */
	private void bindCreateCalls(XvmObjectsMap parentObjectsList) {
		try {
			/** iterate over the objects */
			for (final RfXvmObject xvmo : parentObjectsList.values()) {
				final Collection<RfFunction> lms = xvmo.getRfClass().getLocalMembers(RfFunction.class);
				if (lms == null) {
					continue;
				}

				for (final RfFunction func : lms) {
					final Collection<XVMCreateCall> calls = collectCreateCalls(func);
					if (calls == null) {
						continue;
					}
					for (final XVMCreateCall call : calls) {
						try {
							processCreateCall(call, func, parentObjectsList);
						} catch (XvmFactoryException e) {
							DVTLogger.INSTANCE.logInfo("[XVM Factory] " + e.getMessage());
						}
					}
				}
			}
		} catch (final Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/** Collect all create calls from the provided element*/
	private Collection<XVMCreateCall> collectCreateCalls(IRfNamedElement element) {
		if (element == null) {
			return null;
		}

		final CreateCallVisitor ivstor = new CreateCallVisitor();

		element.visitHidObject(null, ivstor);
		Collection<XVMCreateCall> rst = ivstor.getCalls();

		if (rst == null) {
			return null;
		}

		/** I usually use a list to sort otherwise use a TreeSet with the proper comparator */
		final List<XVMCreateCall> obs = new LinkedList<>(rst);

		Collections.sort(obs, (o1, o2) -> {
			if (o1 == null && o2 == null) {
				return 0;
			}

			/** the null will be last if any */
			if (o1 == null) {
				return 1;
			}
			if (o2 == null) {
				return -1;
			}

			/** get the hid */
			IHidObject h1 = o1.hidObject;
			IHidObject h2 = o2.hidObject;

			/** Still can be null */
			if (h1 == null && h2 == null) {
				return 0;
			}
			if (h1 == null) {
				return 1;
			}
			if (h2 == null) {
				return -1;
			}

			HidOccurrence oc1 = HidUtils.getOccurrence(o1.hidObject);
			HidOccurrence oc2 = HidUtils.getOccurrence(o2.hidObject);

			/** Still can be null */
			if (oc1 == null && oc2 == null) {
				return 0;
			}
			if (oc1 == null) {
				return 1;
			}
			if (oc2 == null) {
				return -1;
			}

			/** Return the difference between the start offset of the hid */
			return oc1.getOffset() - oc2.getOffset();
		});

		return obs;
	}

	/** Finds an xvm object by the test name. If multiple are discovered to match the same name it will get the first one*/
	private RfXvmObject findObjectByTestName(final String test_name, final XvmObjectsMap parentObjectsList) {
		/** If null then no need to do anything */
		if (test_name == null) {
			return null;
		}

		// Iterate on the objects
		for (final RfXvmObject obj : parentObjectsList.values()) {
			// Not the one searched
			if (!test_name.equals(obj.getName())) {
				continue;
			}

			// Get the XVM object
			return obj;
		}

		return null;
	}

	/** Method called for every factory create found */
	private void processCreateCall(XVMCreateCall call, RfNamedElement topLevelElement,
			XvmObjectsMap parentObjectsList)
			throws XvmFactoryException {

		IHidObject hidObject = call.hidObject;
		/**
		 *  Determine the scope. If none use the parent element
		 */
		RfNamedElement scope = call.scope != null ? call.scope : topLevelElement;

		/**
		 * If this is a component then we can determine the instance name.
		 */
		RfField instance = null;
		String instanceName = "";
		boolean isCast = isCast(hidObject);
		IHid instanceHid = null;
		if (isCast && hidObject instanceof RfHidAccessArgs) {
			List<IHidObject> params = ((RfHidAccessArgs) hidObject).getArgumentValues();

			if (params == null || params.isEmpty()) {
				throw new XvmFactoryException("Create_component call wrong arguments");
			}
			// For a cast the first argument is the destination, and its operator's first
			// right-hand value is the field that receives the created object.
			IHidOperator hidop = HidUtils.getOperatorFrom(params.get(0));

			if (hidop == null || hidop.getRHValues() == null || hidop.getRHValues().isEmpty()) {
				throw new XvmFactoryException("Create_component call wrong arguments");
			}

			IHidObject ho = hidop.getRHValues().get(0);
			instanceHid = HidUtils.getHidFrom(ho);
		}
		else {
			// For an assignment, the left-hand side is the field being created.
			instanceHid = HidUtils.isOperator(hidObject) ? HidUtils.getHidFrom(((HidOperator) hidObject).getLHValue())
					: null;
		}

		IRfNamedElement instanceElem = null;

		if (instanceHid != null) {
			instanceElem = HidUtils.getResolvedElement(instanceHid);

			if (instanceElem == null) {
				// When resolution left the hid unresolved, the name is looked up in the call
				// scope, including inherited members.
				instanceElem = scope.semanticGetMember(instanceHid.getName(), instanceHid, null, scope, null, true,
						true, false);
			}

			// Create calls whose result is not stored in a field, such as local variables or
			// expressions, are reported and skipped.
			if (!(instanceElem instanceof RfField)) {
				throw new XvmFactoryException("Create call not assigned to a component field");
			}

			instance = (RfField) instanceElem;
			instanceName = instanceElem.getName();
		}

		/** The type of component */
		IRfNamedElement typeElem = null;
		/** The string that contains an intersting name, coherent with type_id::create */
		IHidObject actualCreateCall = null;

		/** Extract the create call and its arguments then */
		if (HidUtils.isOperator(hidObject)) {
			/** some_type::type_id::create or 'create_component' */
			final ListContainer<IHidObject> values = ((HidOperator) hidObject).getRHValues();

			if (values == null || values.isEmpty()) {
				throw new XvmFactoryException("Create call not found in assignment");
			}

			actualCreateCall = values.get(0);
		} else if (isCast && hidObject instanceof RfHidAccessArgs) {
			final List<IHidObject> args = ((RfHidAccessArgs) hidObject).getArgumentValues();

			if (args != null && !args.isEmpty()) {
				// Reads args.get(1) whenever the list is non-empty. isCast does not itself
				// guarantee two arguments.
				IHidOperator op = HidUtils.getOperatorFrom(args.get(1));
				if (op != null && op.getRHValues() != null && !op.getRHValues().isEmpty()) {
					actualCreateCall = op.getRHValues().get(0);
				}
			}
		} else {
			/// an access - create call is this one
			actualCreateCall = hidObject;
		}

		/** Determined the create call */
		Hid createCall = (Hid) HidUtils.getHidFrom(actualCreateCall);
		if (createCall == null) {
			throw new XvmFactoryException("Create call not found in assignment");
		}

		/** Returns true if this is a component create. It can be either a create call of create_component */
		final String hname = createCall.getName();
		// For some_type::type_id::create, the create hid's grandparent is some_type, which is the
		// class being created.
		final Hid parent = createCall.getParentHid() != null ? createCall.getParentHid().getParentHid() : null;
		final boolean createComp = hname != null ? hname.contains(CREATE_COMPONENT) : false;

		if (createComp && actualCreateCall instanceof IHidAccessArgs) {
			final List<? extends IHidObject> args = ((IHidAccessArgs) actualCreateCall).getArgumentValues();

			if (args != null && args.size() == 2) {

				Set<IHid> hids = MethodCallUtils.getValueHids(args.get(0), HidFlatteningOption.NONE_EXCLUDED);

				if (hids != null && hids.iterator().hasNext()) {
					IHid harg1 = hids.iterator().next();

					String hv = null;
					if (harg1 != null) {
						hv = harg1.getName();
					}

					// Requires at least 3 characters, that is two quotes and one character. This
					// keeps "" and a lone quote from producing an empty or negative-length
					// substring.
					if (hv != null && hv.length() > 2 && hv.startsWith("\"") && hv.endsWith("\"")) {
						hv = hv.substring(1, hv.length() - 1);

						typeElem = resolveQualifiedMember(scope, hv);
					}
				}
			}
		} else {
			typeElem = HidUtils.getResolvedElement(parent);

			if (typeElem == null && parent != null) {
				typeElem = scope.semanticGetMember(parent.getName(), parent, null, scope, null, true, true, false);
			}
		}

		// Typedefs and specializations are reduced to the generic RfClass, because the object map
		// is keyed per class and not per specialization.
		if (typeElem instanceof RfTypeAlias) {
			typeElem = ((RfTypeAlias) typeElem).getTranslatedType();
		}

		/** Get the element to the base */
		if (typeElem instanceof RfSpecializedClass) {
			typeElem = ((RfSpecializedClass) typeElem).getGenericClass();
		}

		// Classes without a type_id registry are silently ignored. They are not reported as
		// errors.
		if (!(typeElem instanceof RfClass) || !hasTypeIdRegistry((RfClass) typeElem)) {
			return;
		}

		final RfClass type = (RfClass) typeElem;

		RfXvmObject typeXvmo = parentObjectsList.get(type);
		/** The hid should have been registered by now */
		if (typeXvmo == null) {
			throw new XvmFactoryException("Type " + type + " is not registered with the XVM factory");
		}

		final RfXvmType xvmtype = typeXvmo.getType();

		/** For some stupid reason in OVM the class is actually specified as argument */
		if (actualCreateCall instanceof IHidAccessArgs) {
			final List<? extends IHidObject> args = ((IHidAccessArgs) actualCreateCall).getArgumentValues();

			if (args != null && !args.isEmpty()) {

				/** Output to single element */
				Set<IHid> hids = MethodCallUtils.getValueHids(args.get(0), HidFlatteningOption.NONE_EXCLUDED);

				if (hids.isEmpty()) {
					throw new XvmFactoryException("Unexpected number of arguments");
				}

				IHid harg1 = null;
				String hv = null;
				if (hids.iterator().hasNext()) {
					harg1 = hids.iterator().next();
				}
				if (harg1 != null) {
					hv = harg1.getName();
				}

				if (createComp) {
					Set<IHid> hids2 = MethodCallUtils.getValueHids(args.get(1), HidFlatteningOption.NONE_EXCLUDED);

					if (hids2.isEmpty()) {
						throw new XvmFactoryException("Unexpected number of arguments");
					}

					if (hids2.iterator().hasNext()) {
						hv = hids2.iterator().next().getName();
					}
				}

				/** Valid (should have a length of 3 at least, and it should be a valid java identifier) */
				if (hv != null && hv.length() > 2 && hv.startsWith("\"") && hv.endsWith("\"")) {
					hv = hv.substring(1, hv.length() - 1);

					/**
					 * The instance should be named after the s string if dec is not specified
					 */

					if (DVTStringUtil.isJavaIdentifier(hv)) {
						instanceName = hv;
					}
				}
			}
		}

		/** Determine the component to which this belongs */
		RfXvmObject parent2 = null;
		// The owner is the class that encloses the call scope. When there is none, the instance
		// hangs under the xvm root of the created type's flavour.
		parent2 = parentObjectsList.get(scope.getEnclosingScope(RfClass.class));
		if (parent2 == null && xvmtype != null) {
			parent2 = parentObjectsList.get(fXvmRoot.get(xvmtype));
		}

		if (parent2 == null) {
			throw new XvmFactoryException("Could not find parent component" + HidUtils.toNiceString(hidObject));
		}

		/** Should use a hid.equals to detect double counting */
		final RfXvmObjectInstance obji = new RfXvmObjectInstance(instanceName, instance, typeXvmo);

		DataType dt = instance != null ? instance.getDataType() : null;
		if (dt != null && dt.getUnpackedDimension() != null && !dt.getUnpackedDimension().isEmpty()) {
			obji.setArray();
		}

		/** If exists from previous build the use the previous one */
		if (parent2.hasChildInstance(obji)) {
			final RfXvmObjectInstance oldObji = parent2.getChildInstance(obji);
			/** Add one creation call to it, this code handles multiple instance of the same class for now */
			/** Add the create call to it - this is interesting for GoTo create when there are multiple create calls
			 * for the same instance */
			oldObji.getCreateCalls().add(call);
		} else {
			/** First time found this instance */
			parent2.addChildInstance(obji);

			/** Add the create call to it - this is interesting for GoTo create when there are multiple create calls for
			 * the same instance */
			obji.getCreateCalls().add(call);
		}
	}

	/** Determine if a call is a string typed call */
	private static boolean isStringTypedCall(IHid create_componentHid) {
		if (!(create_componentHid instanceof RfHid))
			return false;

		ListContainer<HidAccess> accesses = ((RfHid) create_componentHid).getAccesses();
		if (accesses == null || accesses.isEmpty() || !(accesses.get(0) instanceof RfHidAccessArgs))
			return false;

		final List<IHidObject> typeArgs = ((RfHidAccessArgs) accesses.get(0)).getArgumentValues();
		if (typeArgs == null || typeArgs.size() < 2)
			return false;

		/** Extract the type argument */
		final Set<IHid> htype = MethodCallUtils.getValueHids(typeArgs.get(1),
				HidFlatteningOption.NONE_EXCLUDED);
		if (htype == null || !htype.iterator().hasNext()) {
			return false;
		} else {
			final IHid t = htype.iterator().next();
			if (t == null) {
				return false;
			}

			// The argument type is taken from a field declaration, from the guessed type of a
			// literal, or from the field that an access reads.
			switch (t.getHidKind()) {
				case HID: {
					final IRfNamedElement namedElement = ((Hid) t).getElement();
					if (namedElement instanceof IRfFieldElement) {
						final IRfNamedElement nmi = ((IRfFieldElement) namedElement).getAssociatedType();
						if (nmi instanceof RfStringType && "string".equals(nmi.getName())) {
							return true;
						}
						return false;
					}
				}
					// A HID whose element is not a field falls out of the switch and ends as
					// false.
					break;

				case IMPLICIT: {
					return "string".equals(((RfHidImplicit) t).guessTypeName(true));
				}

				case ACCESS: {
					final IRfNamedElement rfElement = ((HidAccess) t).getParentHid().getElement();
					if (rfElement instanceof IRfFieldElement) {
						/** Literal string types */
						final IRfNamedElement nmi = ((IRfFieldElement) rfElement).getAssociatedType();
						if (nmi instanceof RfStringType && "string".equals(nmi.getName())) {
							return true;
						}
						return false;
					}
				}
				default:
					break;
			}

			return false;
		}
	}

	/**
	 * Resolves a possibly package-qualified name, starting from the given scope.
	 */
	@SuppressWarnings("deprecation")
	private IRfNamedElement resolveQualifiedMember(RfNamedElement scope, String hv) {
		if (scope == null)
			return null;

		RfNamedElement name_space = scope;

		if (hv.contains(SCOPE_SEPARATOR)) {
			String package_name = DVTStringUtil.split2(DVTStringUtil.doubleColonPattern, hv)[0];
			hv = DVTStringUtil.split2(DVTStringUtil.doubleColonPattern, hv)[1];

			Collection<RfPackage> packages = name_space.getRfProject().getAllPackages(true);

			for (RfPackage rp : packages) {
				if (rp.getName().equals(package_name)) {
					name_space = rp;
					break;
				}
			}
		}

		/** Else direct class scoped create */
		return name_space.semanticGetMember(hv, null, null, name_space, null, true, true, false);
	}

	private static boolean isCreateComponentHid(IHid hidtmp) {
		final String ss = HidUtils.toNiceString(hidtmp);
		// Accepts only hids whose printed form ends in ::type_id::create, or that equal
		// create_component exactly.
		if (!HidUtils.isHid(hidtmp) || (!ss.endsWith(CREATE_CALL_SUFFIX) && !ss.equals(CREATE_COMPONENT))) {
			return false;
		}
		/** Covers the old OVM case where the string type was not provided by the argument but by the assignment */
		if (ss.equals(CREATE_COMPONENT) && !isStringTypedCall(hidtmp)) {
			return false;
		}
		return true;
	}

	public static List<RfXvmPort> getAllPorts(RfXvmObject xvmObj) {
		if (xvmObj == null) {
			return Collections.emptyList();
		}

		final List<RfXvmPort> allPorts = new ArrayList<>();
		RfClass current = xvmObj.getRfClass();
		RfXvmFactory factory = xvmObj.getFactory();

		if (factory == null) {
			return Collections.emptyList();
		}

		// Walks the class and all its ancestors, collecting each class's own ports. The own class
		// comes first.
		do {
			final List<RfXvmPort> ops = factory.getOwnPorts(current);
			if (ops != null) {
				allPorts.addAll(ops);
			}
		} while ((current = current.getParent()) != null);

		return allPorts;
	}

	public List<RfXvmPort> getOwnPorts(RfClass cls) {
		if (cls == null) {
			return Collections.emptyList();
		}

		// A cached empty list is also returned as-is. Entries are dropped only by deepClean.
		if (fPortsCache.containsKey(cls)) {
			return fPortsCache.get(cls);
		}

		List<RfXvmPort> ops = collectPorts(cls);

		fPortsCache.put(cls, ops);

		return ops;
	}

	/**
	 * Collects the ports exclusively from this class. Inheritance is not taken into account.
	 */
	private static List<RfXvmPort> collectPorts(RfClass cls) {
		List<RfXvmPort> rst = new ArrayList<>();

		List<RfField> flds = cls.getFields();
		if (flds == null) {
			return rst;
		}

		for (RfField fld : flds) {
			if (!isPortForXvmObject(fld)) {
				continue;
			}

			RfXvmPort port = new RfXvmPort(fld);

			DataType dt = fld.getDataType();
			if (dt != null && dt.getUnpackedDimension() != null && !dt.getUnpackedDimension().isEmpty()) {
				port.setArray();
			}

			rst.add(port);
		}

		return rst;
	}

	/** Determine if the provided {@code field} has some type that makes it part of the xvm hierarchy */
	public static boolean isPortForXvmObject(RfField field) {
		if (field == null) {
			return false;
		}

		/** Calculate type */
		RfNamedElement naele = field.getAssociatedTypeNoParams2();
		// Follows alias chains until a class is reached or resolution ends.
		while (naele != null && !(naele instanceof RfClass) && naele instanceof RfAssociatedType) {
			naele = ((RfAssociatedType) naele).getAssociatedTypeNoParams2();
		}

		if (!(naele instanceof RfClass)) {
			return false;
		}

		RfClass clsf = (RfClass) naele;

		// When no ancestor is in XVM_BASE_CLASSES the loop ends with clsf set to null.
		do {
			if (XVM_BASE_CLASSES.contains(clsf.getName())) {
				break;
			}
		} while ((clsf = clsf.getParent()) != null);

		if (clsf == null) {
			return false;
		}

		return true;
	}

	public static boolean isXVMFieldAutomationFunction(IRfNamedElement func) {
		if (func == null || func.getName() == null)
			return false;

		String name = func.getName();

		if (M_UVM_FIELD_AUTOMATION.equals(name) || M_UVM_IEEE_FIELD_AUTOMATION.equals(name)
				|| M_OVM_FIELD_AUTOMATION.equals(name))
			return true;

		return false;
	}

	public static boolean isXVMBitVectorTypedef(ISDataType dt) {
		/** Fast failing */
		if (dt == null || dt.getAliasType() == null) {
			return false;
		}

		/** check if the type is coming from the typedef */
		IRfTypeAliasElement type = dt.getAliasType();
		String mname = type.getName();

		/** search the new typedef */
		IRfScopeElement scope = type.getEnclosingScope();
		if (scope == null) {
			return false;
		}

		if ((UVM_PKG.equals(scope.getName()) && UVM_BIT_VECTOR_TYPEDEFS.contains(mname))
				|| (OVM_PKG.equals(scope.getName()) && OVM_BIT_VECTOR_TYPEDEFS.contains(mname))) {
			return true;
		}

		return false;
	}

	public static List<RfXvmField> getRegisteredFields(RfXvmObject obj) {
		if (obj == null) {
			return Collections.emptyList();
		}

		if (obj.getRegisteredFields() != null) {
			return obj.getRegisteredFields();
		}

		final List<RfXvmField> rst = new ArrayList<>();
		final RfClass cls = obj.getRfClass();

		// Only the first automation function found is scanned, with UVM-prefixed names ahead of
		// OVM ones.
		List<RfFunction> flds = cls.getFunctionsWithPrefix(M_UVM_FIELD_AUTOMATION, 1, 1,
				IRfNamedElement.AccessModifier.SHOW_PUBLIC);

		if (flds != null) {
			// Appends to the list returned by the model, which therefore has to be mutable.
			flds.addAll(cls.getFunctionsWithPrefix(M_OVM_FIELD_AUTOMATION, 1, 1,
					IRfNamedElement.AccessModifier.SHOW_PUBLIC));
		} else {
			flds = cls.getFunctionsWithPrefix(M_OVM_FIELD_AUTOMATION, 1, 1,
					IRfNamedElement.AccessModifier.SHOW_PUBLIC);
		}

		if (flds == null || flds.isEmpty()) {
			return rst;
		}

		final RfFunction fld = flds.get(0);

		final RfHidVisitor ivstor = new RfHidVisitor() {

			@Override
			public boolean visit(IHidObject hid) {
				// Every visited hid that names a local field of the class is recorded, in visit
				// order. Duplicates are possible.
				return collectField((RfHid) hid);
			}

			public boolean collectField(RfHid hid) {

				/** find the field by name */
				RfField typ = cls.getLocalMember(RfField.class, hid.getName(), false);

				if (typ == null) {
					return true;
				}

				RfXvmField xvmf = new RfXvmField(typ);

				rst.add(xvmf);

				return true;
			}
		};
		fld.visitHidObject(fld.getRfProject(), ivstor);

		/** Cache the registered fields to avoid re-computation */
		obj.setRegisteredFields(rst);

		return rst;
	}

	public RfXvmObject getRegisteredObject(RfClass key) {
		if (fXvmObjects == null)
			return null;

		return fXvmObjects.get(key);
	}

	public RfXvmObject getRegisteredObject(String name) {
		if (name == null || fXvmObjects == null)
			return null;

		for (RfXvmObject obj : fXvmObjects.values()) {
			if (name.equals(obj.getRfClass().getName()))
				return obj;
		}

		return null;
	}

	public Collection<RfXvmObject> getObjects() {
		if (fXvmObjects == null)
			return Collections.emptyList();

		return fXvmObjects.values();
	}

	public boolean isEmpty() {
		if (fXvmObjects == null || fXvmObjects.isEmpty()) {
			return true;
		}

		return false;
	}

	/**
	 * PRETTY PRINT FUNCTIONS
	 */

	private void printInstanceTree(DVTBuildConsole console, String tab, RfXvmObject obj) {
		if (obj == null) {
			return;
		}

		/** The current tabbing string */
		final String tab0 = tab + "    ";

		/** iterate over the instances */
		for (final RfXvmObjectInstance i : getChildInstances(obj)) {
			console.println(tab + i);

			printInstanceTree(console, tab0, i.getObject());
		}
	}

	@NotNull
	public static List<RfXvmObjectInstance> getChildInstances(RfXvmObject obj) {
		if (obj == null) {
			return Collections.emptyList();
		}

		/** This deque will contain the final answer */
		final ArrayDeque<RfXvmObjectInstance> rst = new ArrayDeque<>();

		/** This set is used to prevent double counting of class instances */
		final Set<RfXvmObjectInstance> setInstances = Collections.newSetFromMap(new IdentityHashMap<>());

		/** Collect instances added when the objects was buit */
		if (obj.hasChildInstances()) {
			Collection<RfXvmObjectInstance> instances = obj.getChildInstances();

			/** Add to the set */
			setInstances.addAll(instances);

			/** Queue for iteration */
			rst.addAll(instances);
		}

		/** Get the class from the object */
		if (obj.getRfClass() == null) {
			return new ArrayList<>(rst);
		}

		/** Get the parent of the current class */
		while (obj.getRfClass() != null && obj.getRfClass().getParent() != null) {
			/** Get the factory -> Get the xvmobjects -> From the objectsarray get the parent of this object */
			RfXvmFactory factory = obj.getFactory();

			if (factory == null) {
				break;
			}

			final XvmObjectsMap xvmc = factory.fXvmObjects;

			if (xvmc == null) {
				break;
			}

			/** Iterate over the parent class until null (no parent for this one) */
			obj = xvmc.get(obj.getRfClass().getParent());

			/** For this one */
			if (obj == null) { /** Parent object not declared */
				break;
			}

			/** Get the instances if any */
			if (obj.hasChildInstances()) {

				/** The otherwise. Create a copy in order to iterate in the reverse order */
				final List<RfXvmObjectInstance> instances = new ArrayList<>(obj.getChildInstances());

				/** Iterate in reverse order */
				for (int i = instances.size() - 1; i >= 0; --i) {
					final RfXvmObjectInstance instance = instances.get(i);
					if (setInstances.contains(instance)) { /** The instace was collected twice */
						continue;
					}
					rst.addFirst(instance);

					setInstances.add(instance);
				}
			}
		}

		return new ArrayList<>(rst);
	}

	@NotNull
	public static RfXvmObjectInstance findChildInstance(RfXvmObject obj, RfField field) {
		if (obj == null) {
			return null;
		}
		RfXvmObjectInstance result = obj.getChildInstance(field);
		if (result != null) {
			return result;
		}

		/** Get the class from the object */
		if (obj.getRfClass() == null) {
			return null;
		}

		while (obj.getRfClass() != null && obj.getRfClass().getParent() != null) {
			/** Get the factory -> Get the xvmobjects -> From the objectsarray get the parent of this object */
			RfXvmFactory factory = obj.getFactory();

			if (factory == null) {
				break;
			}

			final XvmObjectsMap xvmc = factory.fXvmObjects;

			if (xvmc == null) {
				break;
			}

			/** Iterate over the parent class until null (no parent for this one) */
			obj = xvmc.get(obj.getRfClass().getParent());

			/** For this one */
			if (obj == null) { /** Parent object not declared */
				break;
			}

			/** Skip if no instances */
			if (!obj.hasChildInstances()) {
				continue;
			}

			result = obj.getChildInstance(field);
			if (result != null) {
				return result;
			}
		}

		return null;
	}

	public static Type getObjectType(RfXvmBase obj) {
		if (obj == null) {
			return Type.UNKNOWN;
		}

		if (obj instanceof RfXvmObjectInstance) {
			// An instance is a component instance only when its object resolves to COMPONENT. A
			// test or root object yields OBJECT_INSTANCE.
			final Type t = getObjectType(((RfXvmObjectInstance) obj).getObject());
			if (Type.COMPONENT.equals(t)) {
				return Type.COMPONENT_INSTANCE;
			}
			return Type.OBJECT_INSTANCE;
		}

		if (obj instanceof RfXvmPort) {
			return Type.PORT;
		}

		if (obj instanceof RfXvmField) {
			return Type.FIELD;
		}

		if (!(obj instanceof RfXvmObject)) {
			return Type.UNKNOWN;
		}

		RfXvmObject xxo = (RfXvmObject) obj;

		if (ROOT_CLASSES.contains(xxo.getName())) {
			return Type.ROOT;
		}

		RfClass clazz = xxo.getRfClass();
		if (clazz != null) {
			// A class counts as a test when it or any ancestor is named uvm_test or ovm_test.
			do {
				if (TEST_CLASSES.contains(clazz.getName())) {
					break;
				}
			} while ((clazz = clazz.getParent()) != null);

			if (clazz != null) {
				return Type.TEST;
			}
		}

		/** Component? */
		if (xxo instanceof RfXvmComponent) {
			return Type.COMPONENT;
		}

		return Type.OBJECT;
	}
	public void prettyPrint() {
		printTopology(RfXvmType.OVM);
		printTopology(RfXvmType.UVM);
	}

	private void printTopology(RfXvmType type) {
		/** Nothing collected */
		if (fXvmObjects == null || fXvmRoot == null) {
			return;
		}

		final RfXvmObject top = fXvmObjects.get(fXvmRoot.get(type));

		if (top == null || !top.hasChildInstances()) {
			return;
		}

		DVTBuildConsole console = DVTBuildConsoleRegistry.getConsole(fRfProject.getProject());
		console.println("");

		console.println("============================================");
		console.println("==== Default " + type.toString() + " Verification Topology ====");
		console.println("============================================");

		printInstanceTree(console, "", top);

		console.println("============================================");
		console.println("");
		console.println("");

		console.println("============================================");
		console.println("==== " + type.toString() + " Classes ====");
		console.println("============================================");

		/** From a classes point of view */
		for (RfXvmObject obj : fXvmObjects.values()) {

			if (obj.getType() != type) {
				continue;
			}

			console.println(obj.toString());
		}

		console.println("============================================");
		console.println("");
	}
	/**
	 *  INNER CLASSES
	 */

	/**
	 * A map from classes to their xvm objects. The classes are stored by their element path, so there is room for
	 * one object per rf class.
	 */
	static class XvmObjectsMap implements Serializable {

		private static final long serialVersionUID = 1L;

		/** The objects map. We store the objects by path in the map to prevent reference to the rf stuff. If the paths
		 * are identical then the rf element is the same */
		private Map<RfElementPath, RfXvmObject> fMap = new LinkedHashMap<>();

		public boolean containsKey(RfClass key) {
			return fMap.containsKey(RfElementPath.path(key));
		}

		public boolean isEmpty() {
			return fMap.isEmpty();
		}

		public void put(RfClass key, RfXvmObject value) {
			fMap.put(RfElementPath.path(key), value);
		}

		public Collection<RfXvmObject> values() {
			return fMap.values();
		}

		public RfXvmObject get(RfClass key) {
			return fMap.get(RfElementPath.path(key));
		}

		public void deepClean() {
			if (fMap == null) {
				return;
			}

			for (Map.Entry<RfElementPath, RfXvmObject> entry : fMap.entrySet()) {
				RfXvmObject obj = entry.getValue();
				obj.deepClean();
			}
			fMap.clear();
		}
	}

	/**
	 * Simple exception class
	 */
	private static class XvmFactoryException extends Exception {
		@Override
		public synchronized Throwable fillInStackTrace() {
			return null;
		}

		public XvmFactoryException(String msg) {
			super(msg);
		}
	}

	/** The xvm path is a sequence of $entity$ -> $relationship$ -> $entity$ connected by $relationship$
	 * At least a starting point is considered. Each point is represented by a string and each relationship
	 * represented by the room between the e1$relationship$e2. This is used to store the path that is used by a goto
	 * call this path is in simple form connecting one node to the other. Additional instance information is stored
	 * About the node and further information is stored about the edge*/
	public static class XVMPath {

		/**
		 * Iterates over the enclosing path's points. copy keeps the position, so two iterators can
		 * advance independently.
		 */
		public class XVMPathIterator implements Iterator {

			int index = 0;

			public XVMPathIterator() {
				this(0);
			}

			public XVMPathIterator(final int index) {
				this.index = index;
			}

			@Override
			public boolean hasNext() {
				if (index < points.size()) {
					return true;
				}

				return false;
			}

			public XVMPathPoint nextPoint() {
				if (index >= points.size()) {
					throw new NoSuchElementException();
				}

				return points.get(index++);
			}

			public XVMPathIterator copy() {
				return new XVMPathIterator(index);
			}

			@Override
			public Object next() {
				return nextPoint();
			}

			@Override
			public Object clone() throws CloneNotSupportedException {
				return copy();
			}
		}

		/** This is a single point of the xvm path . The key contained is the name */
		public static class XVMPathPoint {

			public final String key, value;

			public XVMPathPoint(String key, String value) {
				this.key = key;
				this.value = value;
			}

			public String getKey() {
				return key;
			}

			public String getValue() {
				return value;
			}

			@Override
			public String toString() {
				return key + " : " + value;
			}
		}

		/** The array of points */
		List<XVMPathPoint> points = new ArrayList<>();

		public XVMPath() {
			super();
		}

		public List<XVMPathPoint> getPoints() {
			return points;
		}

		/** This method will fail if the key or value are null*/
		public final boolean addPoint(String key, String value) {
			// Null keys and values are rejected, so every stored point has both set.
			if (key == null || value == null) {
				return false;
			}

			return points.add(new XVMPathPoint(key, value));
		}

		public final XVMPathIterator iterator2() {
			return new XVMPathIterator();
		}

		/** Returns the first point if any */
		public final XVMPathPoint first() {
			return !points.isEmpty() ? points.get(0) : null;
		}

		/** Returns the last point if any */
		public final XVMPathPoint last() {
			return !points.isEmpty() ? points.get(points.size() - 1) : null;
		}

		/**
		 * @see java.util.List#size()
		 */
		public int size() {
			return points.size();
		}

		@Override
		public String toString() {
			return points.toString();
		}

	}

	/** A factory create call found in a function body */
	public static class XVMCreateCall {
		public final IHidObject hidObject;
		public final ParserPath path;
		public final RfNamedElement scope;
		/** array containing the goto information for a create call */
		public GoToInfo[] goToInfos;

		private XVMCreateCall(IHidObject hidObject, ParserPath path, RfNamedElement scope) {
			this.hidObject = hidObject;
			this.path = path;
			this.scope = scope;
		}

		static XVMCreateCall create(IHidObject hidObject, ParserPath path, RfNamedElement scope) {
			// A call without a hid, path or scope is never created, which lets getGoToInfos use
			// path and hidObject without checks.
			if (hidObject == null || path == null || scope == null) {
				return null;
			}

			return new XVMCreateCall(hidObject, path, scope);
		}

		public @NotNull GoToInfo[] getGoToInfos() {
			if (goToInfos == null) {

				// The hidObject itself, or the parent hid of an access without arguments
				IHidObject actual = hidObject;
				switch (actual.getHidKind()) {
					case HID:
					case OPERATOR:
						break;

					case ACCESS:
						/** An access with arguments holds its own occurrence */
						if (actual instanceof IHidAccessArgs) {
							LanguageKind lk = null;

							if (actual instanceof RfHidAccess) {
								lk = ((RfHidAccess) actual).getLanguageKind();
							}
							HidOccurrence occ = ((HidAccess) actual).getOccurrence();

							if (occ != null) {
								this.goToInfos = new GoToInfo[1];

								this.goToInfos[0] = GoToInfo.of(this.path.path, occ.getOffset(), occ.getVirtualOffset(),
										occ.getLine(), "", lk);
							} else {
								this.goToInfos = new GoToInfo[0];
							}

							return this.goToInfos;
						}

						// An access without arguments and without a parent hid has no location, so
						// goToInfos stays null and the next call runs this lookup again.
						if (((HidAccess) actual).getParentHid() == null) {
							return this.goToInfos;
						}
						actual = ((HidAccess) actual).getParentHid();
						break;

					default:
						// Any other hid kind leaves goToInfos null, which is returned despite the
						// @NotNull marker on this method.
						return this.goToInfos;
				}

				LanguageKind lk = null;
				if (actual instanceof RfHidOperator) {
					lk = ((RfHidOperator) actual).getLanguageKind();
				}

				// Operators and plain hids carry their own occurrence; for an argument-less access
				// this is the occurrence of its parent hid. The result is cached in goToInfos, and
				// an empty array means no occurrence was found.
				HidOccurrence occ = ((IHidOccurrenceHolder) actual).getOccurrence();
				if (occ != null) {
					this.goToInfos = new GoToInfo[1];
					this.goToInfos[0] = GoToInfo.of(this.path.path, occ.getOffset(), occ.getVirtualOffset(),
							occ.getLine(), "", lk);
				} else {
					this.goToInfos = new GoToInfo[0];
				}
			}

			return this.goToInfos;
		}
	}

	/** The type of xvm */
	public static enum RfXvmType {
		OVM, UVM, ;
	}

	/**
	 * Pairs an xvm object with a list of object instances.
	 */
	public static class RfXVMPath {

		private RfXvmObject object;
		private List<RfXvmObjectInstance> instances;

		public RfXVMPath(RfXvmObject object, List<RfXvmObjectInstance> instances) {
			this.object = object;
			this.instances = instances;
		}

		public RfXvmObject getObject2() {
			return object;
		}
		public List<RfXvmObjectInstance> getInstances() {
			return instances;
		}
	}

	/**
	 * This class is used to find out create calls in a generic function body
	 */
	static class CreateCallVisitor implements IHidVisitor<IHidObject> {

		/** Maps the creation call object with the XVMcreatecall info so that same call is not collected twice */
		Map<IHidObject, XVMCreateCall> rst;

		ParserPath parserPath;

		/**
		 * Holder scope
		 */
		RfNamedElement scope;

		Map<IHidObject, IHidObject> visit = new IdentityHashMap<>();

		@Override
		public void setHolder(IHidHolder hider) {
			if (HidUtils.isHidHolder(hider)) {
				scope = (RfNamedElement) ((HidHolder) hider).getScope();
			}
		}

		@Override
		public void setParserPath(ParserPath parserPath) {
			this.parserPath = parserPath;
		}

		public Collection<XVMCreateCall> getCalls() {
			if (this.rst == null) {
				return null;
			}
			return this.rst.values();
		}

		@Override
		public boolean visit(IHidObject hid) {
			/** Determine whether we are calling .create, $case nor is it an assignment */
			final boolean prChecked = HidUtils.isOperator(hid)
					&& ((HidOperator) hid).hasOccurrence(IS_BLOCKING_ASSIGNMENT_QUALIFIER);
			final boolean casting = isCast(hid);
			final boolean plainAccess = !prChecked && !casting && hid instanceof IHidAccessArgs;

			// Returning true keeps the visit going into nested hids, so create calls inside other
			// expressions are still found.
			if (!prChecked && !plainAccess && !casting) {
				return true;
			}

			/** Getting the Hid of the object */
			IHid hidtmp = HidUtils.getHidFrom(hid);
			/** The assignment holding the create call; for a cast it is extracted from the cast arguments */
			IHidObject assignment = hid;
			/** In case of cast detecting type of create call */
			if (casting) {
				IHidObject operator = null;

				List<? extends IHidObject> params = ((IHidAccessArgs) hid).getArgumentValues();
				if (params != null && params.size() == 2) {
					operator = params.get(1);
				}
				if (operator instanceof IHidOperator) {
					assignment = HidUtils.getOperatorFrom(operator);
				}
			}
			/** As operator might not be a blocking assignment we need to extract the operator from cast */
			/** The operator Hid */
			IHidObject operator = null;
			// Only a right-hand side with exactly one value is taken as the create call. Any other
			// count leaves operator null, and hidtmp then resolves to null.
			if ((prChecked || casting) && assignment instanceof HidOperator) {
				ListContainer<IHidObject> values = ((HidOperator) assignment).getRHValues();
				operator = values != null && values.size() == 1 ? values.get(0) : null;
				hidtmp = HidUtils.getHidFrom(operator);
			}

			/** The Hid does not correspond to a create call, just exit */
			if (!isCreateComponentHid(hidtmp)) {
				return true;
			}

			/** Determine the key, should be the operator if getting the hid from an operator */
			final IHidObject key = operator != null ? operator : hid;

			/** visit first visit second time will not duplicate the stuff */
			if (operator == null && visit.containsKey(hid)) {
				return true;
			}

			/** If singler hid just add to visit */
			if (operator == null) {
				visit.put(hid, hid);
			} else {/** If chained with hid simply add the operator to the visit */
				visit.put(operator, operator);
			}

			// create returns null when the scope or parser path has not been set by
			// setHolder/setParserPath. Such calls are skipped silently.
			final XVMCreateCall rst = XVMCreateCall.create(hid, parserPath, scope);

			if (rst != null) {
				if (this.rst == null) {
					this.rst = new IdentityHashMap<>();
				}

				this.rst.put(key, rst);
			}

			return true;
		}

		@Override
		public Class<IHidObject> getType() {
			return IHidObject.class;
		}
	}

}
