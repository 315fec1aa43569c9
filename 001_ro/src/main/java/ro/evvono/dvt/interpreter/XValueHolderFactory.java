package ro.evvono.dvt.interpreter;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;
import org.eclipse.debug.core.model.IStackFrame;

import ro.evvono.dvt.IDVTConstants;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigParser;
import ro.evvono.dvt.csp.variables.IDomain;
import ro.evvono.dvt.csp.variables.IntVariable;
import ro.evvono.dvt.debug.core.intrp.model.IntrpStackFrame;
import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.ELParamValues.ParamValueNumber;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.IXSim.XSimMode;
import ro.evvono.dvt.interpreter.XInstValueHolder.XBBoxValueHolder;
import ro.evvono.dvt.interpreter.XInstValueHolder.XClockingValueHolder;
import ro.evvono.dvt.interpreter.XInstValueHolder.XEvalOverrideHid;
import ro.evvono.dvt.interpreter.XInstValueHolder.XEvalOverrideHidOperator;
import ro.evvono.dvt.interpreter.XInstValueHolder.XModportValueHolder;
import ro.evvono.dvt.interpreter.XInstValueHolder.XSelectOperator;
import ro.evvono.dvt.interpreter.XValueHolder.XEventValueHolder;
import ro.evvono.dvt.interpreter.constraints.XCModel;
import ro.evvono.dvt.interpreter.constraints.XCValue;
import ro.evvono.dvt.interpreter.sim.IXSimEvent;
import ro.evvono.dvt.interpreter.sim.XResumeThreadEvent;
import ro.evvono.dvt.interpreter.sim.XSimEventScheduler;
import ro.evvono.dvt.interpreter.sim.XSimRegion;
import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.reflection.DummyPort;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfAssertExpectElement;
import ro.evvono.dvt.model.reflection.assertion.AssertTM;
import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfClassElement;
import ro.evvono.dvt.model.reflection.IRfClockingBlockElement;
import ro.evvono.dvt.model.reflection.IRfCovergroup;
import ro.evvono.dvt.model.reflection.IRfCoverpoint;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfCompositeType;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfListType;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.IRfModportElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement.ITypeNameCache;
import ro.evvono.dvt.model.reflection.IRfNamedElement.NetType;
import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSpecializedDesign;
import ro.evvono.dvt.model.reflection.IRfTypeAliasElement;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter.MethodCallStatement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter.MethodCallStatement.ArgumentInfo;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IDataType;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidImplicitConstants;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.UnknownHidObjectEvaluationException;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.IDVTMemberSelectable;
import ro.evvono.dvt.utils.IDVTRangeSelectable;
import ro.evvono.dvt.utils.LRUCache;
import ro.evvono.dvt.utils.OptimizedUtils;
import ro.evvono.dvt.utils.VlogBitVector;
import ro.evvono.dvt.utils.XArrayAssignmentPatternBitVectorContext;
import ro.evvono.dvt.utils.XGlobalCache;
import ro.evvono.dvt.utils.XGlobalCache.TimeScale;
import ro.evvono.dvt.utils.XQueueAssignmentPatternBitVectorContext;
import ro.evvono.dvt.utils.XStructAssignmentPatternBitVectorContext;

/**
 * Value holder factory of the interpreter, also holding various information about the current simulation.
 */
public class XValueHolderFactory {
  
  /**
   * Run options are matched against the strings in options; the helpers below compare some of them
   * ignoring case and some exactly, as each one shows.
   */
  public static final String NATIVE_TRACE_OPTION = "+dvtx_native_trace";
  public static final String NATIVE_VERBOSITY_OPTION = "+dvtx_native_verbosity";
  public static final String NATIVE_NO_GEN_OPTION = "+dvtx_native_no_gen";
  public static final String NATIVE_JIMPL_UVM_OPTION = "+dvtx_native_jimpl_uvm";
  public static final String BIT32_OPTION = "+dvtx_32bit";
  /**
   * Matched by isOptimizationDisabled against the lower-cased option, so the prefix itself is
   * case-insensitive; the text after '=' is compared with "true" ignoring case.
   */
  public static final String DISABLE_OPT_PREFIX = "+dvt_disable_opt=";
  /**
   * Matched by getTopPaths against the lower-cased option, while the path after '=' is taken from
   * the option as written, keeping its case.
   */
  public static final String TOP_PREFIX = "+dvt_top=";
  /**
   * hasTestModeOption compares whole options with this text ignoring case, so a value suffix such
   * as "=1" makes the option not match.
   */
  public static final String TEST_MODE_OPTION = "+dvt_test_mode";
  /**
   * Matches an option that starts with "+UVM_VERBOSITY=" or "+OVM_VERBOSITY=" followed by any
   * text, including none.
   */
  public static final Pattern UVM_VERBOSITY_PATTERN = Pattern.compile("\\+[UO]VM_VERBOSITY=.*");
  
  /** The 'logic' type, used as the type of dummy ports */
  private IRfNamedElement unresolvedElement;
  
  /** Used to determine initialization phase-related semantics */
  protected boolean initPhase;
  
  /** Contributor for Verilog elements */
  private IXValueHolderFactoryContributor contributor;
  
  /** Contributor for VHDL elements */
  private IXValueHolderFactoryContributor contributorAlt;

  /**
   * Can be null; reset checks it before clearing the manager's method operators.
   */
  private final ELManager elManager;
  /**
   * Most run queries are forwarded to the simulator: project, language project, mode, current path
   * and line, thread scheduler, messages and the current instance.
   */
  public IXSim simulator;
  
  /** Current created holders by their hierarchical key, in creation order */
  private final Map<String, XValueHolder> valueHolders;
  
  /** Cache of the member names, by type element */
  private final Map<IRfNamedElement, Set<String>> memberNameCache;
  
  /** Cache for previously computed 'virtual' property of a given method */
  private final Map<IRfMethodElement, Boolean> virtualCache;
  
  /**
   * Next instance counter per owner holder tag, read and advanced by nextInstanceCounter.
   */
  private final Map<Integer, Integer> holderCounters;
  
  /** Instance holders by their full hierarchical path */
  private final Map<ElementPath, XInstValueHolder> instanceHolders;
  
  /**
   * Boolean flags of each owner index by flag key; saveVariableValues copies the inner maps and
   * restoreVariableValues puts a saved copy back.
   */
  private final Map<Integer, Map<String, Boolean>> flagsByIndex;
  
  /**
   * Insertion-ordered; runMonitors keeps XMonitorEvent entries for every later call and removes
   * any other event after its first execution.
   */
  private final Set<IXSimEvent> monitorEvents;
  
  /**
   * Executed by runPendingEvents, which dispose calls; runPendingEvents and reset lock on the list
   * itself while they use it.
   */
  private final List<IXSimEvent> pendingEvents;
  
  /**
   * Created with reflectionVLog true; getTypeName, findHolderByTypeName and getTypeNameCache(true)
   * use it.
   */
  private final TypeNameCache typeNameCache;
  /**
   * Created with reflectionVLog false; only getTypeNameCache(false) hands it out.
   */
  private final TypeNameCache typeNameCacheAlt;
  
  /** Drivers by destination instance holder and by name */
  private final Map<XInstValueHolder, Map<String, List<Driver>>> driverMap;
  
  /** Cache of the associated type by a pair element-value holder */
  private final LRUCache<IdentityHashAssocTypeKey, IRfNamedElement> assocTypeCache;

  /** Contexts computed for a hid (or hid access) in the scope of a holder's element, by element then hid */
  private final Map<XNamedElement, Map<Object, BitVectorContext>> hidContextCache = new IdentityHashMap<>();
  
  /** The threads waiting on event, indexed by the trigger object's index */
  private final Map<Integer, List<WaitingThread>> waitingByIndex;
  
  /** 
   * The threads waiting on event, indexed by the trigger object's index.
   * LinkedHashSet ensures strict ordering. 
   */
  private final Map<Integer, Set<WaitingThread>> waitingSets;
  
  /** Override operators, indexed by the overridden value's index */ 
  private final Map<Integer, Set<XEvalOverrideHidOperator>> overridesByIndex;
  
  /**
   * Override operators in list form per value index, read through getOverrideList and
   * getOverridesListByIndex and cleared by reset.
   */
  private final Map<Integer, List<XEvalOverrideHidOperator>> overridesListByIndex;
  
  /** Override operators evaluated at the end of the initialization phase */
  private final List<XEvalOverrideHidOperator> pendingOverrides;
  
  /**
   * Numbers kept per value index during initialization; cleared at the end of initializeInstances,
   * by clearChanged for one index and by reset.
   */
  private final Map<Integer, ParamValueNumber> numberByIndex;
  /** indexes of the values changed since the dump last read them */
  private final BitSet changedVars = new BitSet();
  
  /** Port references sharing a value */
  private final Map<ParamValueNumber, List<SharedPortReference>> sharedPortRefs;
  
  /**
   * Filled by addClockingHolder; runClocking walks them in insertion order on every time advance.
   */
  private final List<XClockingValueHolder> clockingHolders;
  
  /**
   * Forces per value index, handled by force, release, putForce and removeForce.
   */
  private final Map<Integer, ForceValue> forceByIndex;
  /**
   * Second force table, handled by forceAlt, releaseAlt, putForceAlt and removeForceAlt, kept
   * apart from forceByIndex.
   */
  private final Map<Integer, ForceValue> forceAltByIndex;
  
  /** Solver domains by variable name */
  private final Map<String, IDomain> domains;
  
  /**
   * -1 until nextInstanceCounter first runs, which then starts it from the seed; reset puts it
   * back to -1.
   */
  private int counterMax;
  
  /**
   * Null until setSimTime is first called; getSimTimeOrZero maps null and negative values to zero.
   */
  private BigDecimal simTimeValue;
  /**
   * Only incrementStepCount changes it, and reset leaves it as it is.
   */
  private long stepCount;
  private boolean paused;
  /** The simulation options */
  public final List<String> options;
  /**
   * Public cursor into options, put back to 0 whenever setOptions replaces the list.
   */
  public int argIndex;
  
  /**
   * Backing counter of nextId, shared by thread ids and the lazily assigned positions of numbers;
   * reset puts it back to 0.
   */
  private int threadCounter;
  
  /**
   * Set by createInstanceHolder for the first top-level path created with a thread, null again
   * after reset.
   */
  private XInstValueHolder rootHolder;
  private boolean uvmEnabled;
  
  /**
   * The three optimization flags are read once from the project build configuration in the
   * constructor and only read afterwards.
   */
  private boolean opt1Enabled; 
  private boolean opt2Enabled; 
  private boolean opt3Enabled;

  private boolean testMode;

  /**
   * Both generators are created lazily from getSeed and dropped by configure and reset, so the
   * next call re-creates them from the current seed.
   */
  private Random random;
  private Random randomAlt;
  /** The smallest time scale of the Verilog instances */
  private TimeScale timeScale;
  /** Current seed value, or -1 when not yet computed */
  private int seed;
  /**
   * Read once from the project build configuration in the constructor.
   */
  private boolean extraOptionEnabled;
  /** Definitions used to resolve variables before the environment */
  public final Map<String, BuildConfigParser.Definition> defines;
  /**
   * Default verbosity until setUvmVerbosity is called; getUvmVerbosityOption reads the options
   * separately and does not touch this field.
   */
  private String uvmVerbosity = "UVM_MEDIUM";

  
  /**
   * The simulator must be assigned before createLogicElement and getProject run, because both
   * reach the language project and the project through it; all maps are created here and are never
   * replaced, only cleared.
   */
  public XValueHolderFactory(ELManager elManager, IXSim simulator, boolean initPhase) {
    this.elManager = elManager;
    this.simulator = simulator;
    threadCounter = 0;
    counterMax = -1;
    seed = -1;
    timeScale = null;
    options = new LinkedList<String>();
    // Initialization-phase semantics hold from construction until initializeInstances or
    // finishInitialization clears the flag.
    this.initPhase = true;
    valueHolders = new LinkedHashMap<String, XValueHolder>();
    // Member names are cached per resolved type element; hasMember fills the cache and
    // clearMemberNameCache and reset empty it.
    memberNameCache = new LRUCache<IRfNamedElement, Set<String>>(1024);
    virtualCache = new IdentityHashMap<>();
    holderCounters = new HashMap<>();
    flagsByIndex = new HashMap<>();
    typeNameCache = new TypeNameCache(true);
    typeNameCacheAlt = new TypeNameCache(false);
    instanceHolders = new LinkedHashMap<>();
    monitorEvents = new LinkedHashSet<>();
    pendingEvents = new ArrayList<>();
    // The "logic" element is looked up once here and returned by getAssociatedTypeIn for every
    // DummyPort.
    unresolvedElement = createLogicElement();
    driverMap = new IdentityHashMap<>();
    assocTypeCache = new LRUCache<>(1024);
    waitingSets = new HashMap<>();
    waitingByIndex = new HashMap<>();
    overridesByIndex = new LinkedHashMap<>();
    overridesListByIndex = new LinkedHashMap<>();
    pendingOverrides = new ArrayList<>();
    forceByIndex = new HashMap<>();
    forceAltByIndex = new HashMap<>();
    numberByIndex = new HashMap<>();
    sharedPortRefs = new IdentityHashMap<>();
    domains = new HashMap<>();
    defines = new HashMap<>();
    clockingHolders = new ArrayList<>();
    
    // The project comes from the simulator, so the flags below reflect the build configuration of
    // the simulator's project at construction time.
    IProject p = getProject();
    uvmEnabled = BuildConfigManager.isFlagDf(p);
    opt1Enabled = BuildConfigManager.isFlagDi(p);
    opt2Enabled = BuildConfigManager.isFlagDn(p);
    opt3Enabled = BuildConfigManager.isFlagDo(p);
    extraOptionEnabled = BuildConfigManager.isFlagDe(p);
    
    // Registers the simulator for this project in the global cache; dispose removes it again under
    // the same project.
    XGlobalCache.INSTANCE.setXSim(p, simulator);
  }
  
  protected IRfNamedElement createLogicElement() {
    // The Verilog single-language project is the scope in which the "logic" member is looked up;
    // the trailing boolean arguments select the lookup mode of semanticGetMember.
    IRfNamedElement dummyParent = (IRfNamedElement) simulator.getLanguageProject().getSingleLangProject("ro.evvono.vlogdt.VlogNature");
    return dummyParent.semanticGetMember("logic", null, null, dummyParent, dummyParent, false, true, true);
  }
  
  /**
   * Calling this method, a new internal id is generated
   * @return
   */
  public int nextId() {
    // Pre-increment, so the first id after construction or reset is 1 and 0 is never handed out by
    // this method.
    threadCounter++;
    return threadCounter;
  }
  
  public boolean isUvmEnabled() {
    return uvmEnabled;
  }
  
  /**
   * @return the elManager
   */
  public ELManager getElManager() {
    return elManager;
  }
  
  public IHidEvaluationGuardian getGuardian(boolean throwOnEvalError) {
    // Each call asks the simulator for a new guardian; the flag selects whether evaluation errors
    // are thrown.
    return simulator.createGuardian(throwOnEvalError);
  }
  
  /**
   * Retrieve based on the SV element and instance (the instance can be {@code null})
   * @return
   */
  public XValueHolder getHolder(IRfNamedElement namedElement, XInstValueHolder inst) {
    // The element is first wrapped into an XNamedElement for the given instance, whose key then
    // identifies the static holder.
    return getStaticHolder(XNamedElement.create(namedElement, inst, this), inst);
  }
  
  /**
   * Retrieve based on the SV element and instance (the instance can be {@code null})
   * @return
   */
  public XValueHolder getStaticHolder(XNamedElement xNamed, XInstValueHolder inst) {
    IRfNamedElement namedElement = xNamed.getNamedElement();
    // The instance holder itself stands for its own element, so no separate static holder is built
    // for it.
    if (inst != null && namedElement == inst.getNamedElement())
      return inst;
    
    // The key comes from the XNamedElement, so the same element under different instances can map
    // to different holders.
    String key = xNamed.getKey();
    XValueHolder ret = lookupHolder(key, namedElement);
    if (ret != null)
      return ret;


    // Building the enclosing holder can recursively create holders, including members of that
    // enclosing scope, which may be this very holder, hence the second lookup below.
    final  XValueHolder parent = getEnclosingHolder(namedElement, inst);
    ret = lookupHolder(key, namedElement);
    if (ret != null)
      return ret;


    // Modports get a dedicated holder class; every other static element gets a plain XValueHolder.
    if (namedElement instanceof IRfModportElement)
      ret = new XModportValueHolder(this, xNamed, parent);
    else {
      ret = new XValueHolder(this, xNamed, parent, null, true, false);
    }
    // The holder is registered before its base class holder, variables and members are built, so
    // recursive getStaticHolder calls on the same key find it instead of building a second one.
    valueHolders.put(key, ret);

    
    
    // When the element has a base class, that class's static holder is created as well, under the
    // same instance.
    XNamedElement xNamed2 = ret.getBaseClassElement();
    if (xNamed2 != null)
      getStaticHolder(xNamed2, inst);
    
    // Variables are initialized only after registration, so initializers that refer back to this
    // holder resolve to it.
    ret.initVariables(true);

    // Members are created last, once the holder and its variables exist.
    createMemberHolders(ret, inst);

    
    return ret;
  }
  
  public XValueHolder getEnumHolder(XNamedElement xNamed, XValueHolder parent) {
    // Enum holders share valueHolders with static holders and use the same two lookups around
    // building the enclosing holder.
    String key = xNamed.getKey();
    IRfNamedElement namedElement = xNamed.getNamedElement();
    XValueHolder ret = lookupHolder(key, namedElement);
    if (ret != null)
      return ret;
    
    
    // The enclosing holder is only computed when the caller did not supply one.
    if (parent == null) {
      parent = getEnclosingHolder(namedElement, null);
    }
    ret = lookupHolder(key, namedElement);
    if (ret != null)
      return ret;
    
    
    // The owner is set directly on the new holder instead of being passed to the constructor; the
    // holder is registered but no variables or members are created for it.
    ret = new XEnumValueHolder(this, xNamed, null);
    ret._owner = parent;
    valueHolders.put(key, ret);
    return ret;
  }
  
  /**
   * Creates the holders of the local members of the given holder.
   *  
   * @param h in-construction value holder
   */
  public void createMemberHolders(XValueHolder h, XInstValueHolder evaluator) {
    // Null members means there is nothing to create; an empty collection leaves the loop without
    // work as well.
    Collection<? extends IRfNamedElement> members = h.getNamedElement().xGetLocalMembers();
    if (members == null)
      return;
    
    for (IRfNamedElement member : members) {
      // Packages, action blocks and methods always get a static holder in the scope of h; the
      // evaluator only decides the instance under which holders are built.
      if (member instanceof IRfPackageElement || member instanceof IRfActionBlockElement || 
          member instanceof IRfMethodElement) {
        getStaticHolder(XNamedElement.create(member, h, this), evaluator);
        continue;
      }
      
      // Other members are first resolved through typedef chains in the context of the holders
      // enclosing each alias.
      final IRfNamedElement memberRes = resolveTypeAliasIn(member, h);
      // Only members that resolve to a class get a holder here; the boolean asks xIsClass for its
      // bracketReturn variant.
      if (!isClass(memberRes, true))
        continue;
      
      // Generic classes with port-list parameters are skipped; specialized designs do not count as
      // parameterized, see isParameterizedClass.
      if (isParameterizedClass(memberRes))
        continue;
      
      
      // Unlike the first branch, class members are wrapped in the scope of the evaluator instance
      // and not of h.
      final XNamedElement xNamedMember = XNamedElement.create(memberRes, evaluator, this);
      getStaticHolder(xNamedMember, evaluator);
    }
  }
  
  public static IRfNamedElement resolveTypeAlias(IRfNamedElement item) {
    // resolve the typedef -> basic type
    int ditem = 0;
    // The counter bounds the walk to 1000 steps; after 1000 steps the last element reached is
    // returned even if it is still an alias.
    while ( item instanceof IRfTypeAliasElement && ditem++ < 1000) {
      item = getAssociatedType((IRfTypeAliasElement) item);
    }
    return item;
  }
  
  /**
   * Resolves nested typedefs, in the context of the enclosing holders.
   * @param item
   * @param h the evaluator holder
   * @return
   */
  public IRfNamedElement resolveTypeAliasIn(IRfNamedElement item, XValueHolder h) {
    int ditem = 0;
    // Same 1000-step bound as resolveTypeAlias, but each step also moves h to the static holder of
    // the alias's enclosing scope.
    while ( item instanceof IRfTypeAliasElement && ditem++ < 1000) {
      IRfScopeElement ctx = item.getEnclosingScope();
      XValueHolderFactory factory = h.getFactory();
      final XInstValueHolder holder = h.getInstanceHolder();
      // Each alias is resolved with the holder of its own declaration scope, so a typedef that
      // refers to parameters of another scope sees that scope's values.
      h = factory.getStaticHolder(XNamedElement.create((IRfNamedElement) ctx, holder, factory), holder);
      
      item = getAssociatedTypeIn((IRfTypeAliasElement) item, h);
    }
    return item;
  }
  
  /**
   * Determine if a reflection element is a generic class with parameters.
   * @param element
   * @return
   */
  public boolean isParameterizedClass(IRfNamedElement element) {
    IRfNamedElement elem1 = XValueHolderFactory.resolveTypeAlias(element);
    // Specialized designs are excluded even when they carry port-list parameters.
    if (elem1 instanceof IRfClassElement && !(elem1 instanceof IRfSpecializedDesign)) {
      if (((IRfClassElement) elem1).hasPortListParameters()) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Without evaluation
   * @return
   */
  public XValueHolder findHolder(final XNamedElement xNamed) {
    // Looks up only, never creating a holder; null when none exists under the element's key.
    return lookupHolder(xNamed.getKey(), xNamed.getNamedElement());
  }
  
  public XValueHolder findHolderByTypeName(final IRfNamedElement element, XInstValueHolder evaluator) {
    // Uses the element's type name, computed through the Verilog type name cache, as the key.
    return lookupHolder(element.xGetTypeName(typeNameCache, evaluator, true), element);
  }
  
  private XValueHolder lookupHolder(String key, IRfNamedElement elem) {
    // Library elements are stored under their plain key only.
    if (elem instanceof IRfLibraryElement)
      return valueHolders.get(key);
    
    // design and instance elements are first looked up with the $root prefixed key
    if (elem instanceof IRfDesignElement || elem instanceof IRfInstanceElement) {
      // createInstanceHolder registers instance holders under "$root." plus the path; for example
      // a key "top.u1" is first tried as "$root.top.u1" and then as "top.u1".
      final XValueHolder fastAttemptRet = valueHolders.get(DVTStringUtil.concat("$root.", key));
      if (fastAttemptRet != null)
        return fastAttemptRet;
    }
    
    return valueHolders.get(key);
  }
  
  /**
   * Get the holder of the enclosing scope.
   * @param namedElement
   * @return
   */
  public XValueHolder getEnclosingHolder(IRfNamedElement namedElement, XInstValueHolder evaluator) {
    // Null for a null element and for an element whose enclosing scope is not a named element;
    // otherwise the enclosing static holder, created when missing.
    if (namedElement == null)
      return null;
    
    IRfScopeElement namedEnclosingElement = namedElement.getEnclosingScope();
    if (namedEnclosingElement instanceof IRfNamedElement)
      return getStaticHolder(XNamedElement.create((IRfNamedElement) namedEnclosingElement, evaluator, this), evaluator);
    
    return null;
  }
  
  /**
   * @param namedElement the SV element
   * @param namedEnclosingElement the enclosing value
   * @return
   */
  public IELParamValue createValue(IRfNamedElement namedElement, IELParamValue namedEnclosingElement, XInstValueHolder evaluator) {
    // Wraps the element for the evaluator instance and delegates to createValueFor.
    return createValueFor(XNamedElement.create(namedElement, evaluator, this), namedEnclosingElement, evaluator);
  }
  
  /**
   * @param xNamed the SV element
   * @param namedEnclosingElement the enclosing value
   * @return
   */
  public IELParamValue createValueFor(XNamedElement xNamed, IELParamValue namedEnclosingElement, XInstValueHolder evaluator) {
    // Static value holders are shared and returned from valueHolders; any other element gets a
    // newly built holder on every call.
    if (xNamed == null) {
      return IELParamValue.UNDEFINED;
    }
    
    IRfNamedElement namedElement = xNamed.getNamedElement();
    if (namedElement == null) {
      return IELParamValue.UNDEFINED;
    }
    
    if (namedElement.xIsStaticValueHolder(this))
      return getStaticHolder(xNamed, evaluator);
    
    // An enclosing instance holder replaces the given evaluator, so the new value is built in that
    // instance's scope.
    if (namedEnclosingElement instanceof XInstValueHolder)
      evaluator = (XInstValueHolder) namedEnclosingElement;
    
    // Without an enclosing value one is found or built from the element's enclosing scope by
    // findEnclosingValue.
    if (namedEnclosingElement == null) {
      // find the enclosing value matching the element context
      namedEnclosingElement = findEnclosingValue(namedElement, evaluator);
    }
    
    // For class elements the static holder is ensured first, so static members exist before the
    // object holder is built.
    if (isClassElement(namedElement)) {
      getStaticHolder(xNamed, evaluator);
    }

    return newValueHolder(xNamed, namedEnclosingElement, evaluator, false);
  }
  
  private IELParamValue newValueHolder(XNamedElement xNamed, IELParamValue namedEnclosingElement, XInstValueHolder evaluator, boolean preserveBit) {
    IRfNamedElement namedElement = xNamed.getNamedElement();
    // The tests run in order and the first match wins, so a list type becomes an array holder even
    // when its elements are mailboxes or events.
    if (namedElement instanceof IRfListType)
      return new XArrayValueHolder(this, xNamed, namedEnclosingElement, evaluator);
    
    // A coverpoint field becomes a cross holder when it is a cross coverpoint and a simple
    // coverpoint holder otherwise.
    if (namedElement instanceof IRfFieldElement && ((IRfFieldElement) namedElement).isCoverpoint())
      return (namedElement instanceof IRfCoverpoint && ((IRfCoverpoint) namedElement).isCross())
          ? new XCPointCrossValueHolder(this, xNamed, namedEnclosingElement, evaluator)
          : new XCPointSimpleValueHolder(this, xNamed, namedEnclosingElement, evaluator);
    
    if (namedElement instanceof IRfCovergroup)
      return new XCGroupValueHolder(this, xNamed, namedEnclosingElement, evaluator);
    
    // A mailbox is matched either as the predefined class itself or as a specialized design whose
    // generic class is named "mailbox".
    if ((namedElement.isPredefined() && "mailbox".equals(namedElement.getName())) || 
        (namedElement instanceof IRfSpecializedDesign && "mailbox".equals(((IRfSpecializedDesign) namedElement).getGenericParamElement().getName())))
      return new XMailboxValueHolder(this, xNamed, namedEnclosingElement, evaluator, preserveBit, namedElement.xIsNullableXValueHolder());
    
    // Semaphores, events and chandles are matched only as predefined elements by name; the chandle
    // starts with the value 0.
    if (namedElement.isPredefined() && "semaphore".equals(namedElement.getName()))
      return new XSemaphoreValueHolder(this, xNamed, namedEnclosingElement, evaluator, preserveBit, namedElement.xIsNullableXValueHolder());
    
    if (namedElement.isPredefined() && "event".equals(namedElement.getName()))
      return new XEventValueHolder(this, xNamed, namedEnclosingElement, evaluator);
    
    if (namedElement.isPredefined() && "chandle".equals(namedElement.getName()))
      return new XChandleValueHolder(this, xNamed, namedEnclosingElement, evaluator, preserveBit, 0L);
    
    // Modules are detected by implementation class name, so a renamed reflection class would stop
    // matching. Outside linter analysis and standalone-function mode a module reference is an
    // internal error; EMPTY is returned in every non-exempt mode, but the message is only
    // printed in simulator mode.
    if (namedElement.getClass().toString().endsWith(".RfModule") && !getGuardian(false).isLinterStaticAnalysisMode()
        && getSimMode() != XSimMode.STANDALONE_FUNCTION) {
      // a module reference is not created as a value holder
      if (getGuardian(false).simulatorMode() == XSimMode.SIMULATOR) {
        String message = "Internal error evaluating design '" + namedElement.getName() + "' reference (see error log for thrown exceptions)";
        printError(message);
        DVTLogger.INSTANCE.logError(new Exception(message));
      }
      
      return IELParamValue.EMPTY;
    }
    
    // Any other element falls back to a plain XValueHolder, nullable when the element says so.
    return new XValueHolder(this, xNamed, namedEnclosingElement, evaluator, preserveBit, namedElement.xIsNullableXValueHolder());
  }
  
  private IELParamValue findEnclosingValue(final IRfNamedElement namedElement, XInstValueHolder evaluator) {
    final IRfScopeElement namedEnclosingElement = namedElement.getEnclosingScope();
    // For a design scope the evaluator is reused when it is that design itself; otherwise an
    // existing holder is looked up by type name.
    if (namedEnclosingElement instanceof IRfDesignElement) {
      if (evaluator != null) {
        // the evaluator is the enclosing element itself... use it
        if (evaluator.getNamedElement() == namedEnclosingElement) {
          return evaluator;
        }
      }
      // The lookup does not create anything; when it finds nothing the code falls through to
      // building a value below.
      XValueHolder ret = findHolderByTypeName((IRfNamedElement) namedEnclosingElement, evaluator);
      if (ret != null)
        return ret;
    }
    
    // Any other named scope gets a value from createValueFor with no enclosing value, which climbs
    // the scope chain one level per call until a static holder or a known design is reached.
    if (namedEnclosingElement instanceof IRfNamedElement)
      return createValueFor(XNamedElement.create((IRfNamedElement) namedEnclosingElement, evaluator, this), null, evaluator);
    
    return null;
  }
  
  public ELParamValueScope createMethodScope(XNamedElement xNamed, XValueHolder enclElement, XInstValueHolder evaluator) {
    // A method without an enclosing element has no scope and yields ILLEGAL.
    XNamedElement xNamed2 = xNamed.getEnclosing();
    if (xNamed2 == null) {
      return ELParamValueScope.ILLEGAL;
    }
    
    IRfNamedElement namedElement2 = xNamed2.getNamedElement();
    
    IELParamValue namedEnclosingElement2;
    // Static methods run against the shared static holder of their enclosing class.
    if (xNamed.getNamedElement().xIsStaticMember()) {
      namedEnclosingElement2 = getStaticHolder(xNamed2, evaluator);
    }
    else {
      // For a non-static method, an enclosing object owned by an instance holder makes that
      // instance the evaluator.
      if (enclElement != null && enclElement._owner instanceof XInstValueHolder) {
        evaluator = (XInstValueHolder) enclElement._owner;
      }
      // When the evaluator is itself the enclosing element, it is passed as the enclosing value;
      // otherwise createValueFor finds one.
      if (evaluator != null && evaluator.getNamedElement() == namedElement2) {
        namedEnclosingElement2 = createValueFor(xNamed2, evaluator, evaluator);
      }
      else {
        namedEnclosingElement2 = createValueFor(xNamed2, null, evaluator);
      }
      ((XValueHolder) namedEnclosingElement2).assignFrom(enclElement, true);
    }
    
    // The scope pairs the new method holder with the enclosing value; the method holder's class
    // comes from newMethodHolder.
    return ELParamValueScope.create(newMethodHolder(xNamed, namedEnclosingElement2, evaluator, false), namedEnclosingElement2);
  }
  
  protected XValueHolder newMethodHolder(XNamedElement xNamed, IELParamValue namedEnclosingElement, XInstValueHolder evaluator2, final boolean preserveBit) {
    final IRfNamedElement namedElement = xNamed.getNamedElement();
    // Verilog methods go to the contributor and VHDL methods to contributorAlt when those are set;
    // every other case gets an XMethodValueHolder.
    if (this.contributor != null && namedElement.getLanguageKind() == LanguageKind.VLOG)
      return contributor.createValueHolder(xNamed, namedEnclosingElement, evaluator2, preserveBit);
    if (this.contributorAlt != null && namedElement.getLanguageKind() == LanguageKind.VHDL)
      return contributorAlt.createValueHolder(xNamed, namedEnclosingElement, evaluator2, preserveBit);
    
    return new XMethodValueHolder(this, xNamed, namedEnclosingElement, evaluator2, preserveBit);
  }
  
  public XNamedElement createNamedElement(IRfNamedElement namedElement, List<IHidObject> array, XInstValueHolder evaluator) {
    return XNamedElement.createWithSelects(namedElement, array, evaluator, this);
  }
  
  public XNamedElement createResolvedNamedElement(IRfNamedElement namedElement, XInstValueHolder evaluator) {
    // Typedef chains are resolved with resolveTypeAlias before wrapping, so the XNamedElement
    // refers to the underlying type.
    return XNamedElement.create(
        resolveTypeAlias(namedElement), evaluator, this);
  }
  
  /**
   * Creates the select proxy of an access
   * @return
   */
  public static XSelectProxy createSelectProxy(HidAccess hidAccess, final IELParamValue lhsValue, final BitVectorContext context, 
      final IHidEvaluator evaluator, final boolean forSelf, final IHidEvaluationGuardian guardian, final LanguageKind langKind) {
    // Null when there is no access or the access has no selects; computeSelects receives the left
    // value as array holder only when it is one.
    if (hidAccess == null)
      return null;
    
    final List<IHidObject> selects = hidAccess.getSelects();
    if (selects == null)
      return null;
    
    final ListContainer<XComputedSelect> computedSelects = computeSelects(selects, context, evaluator, forSelf, guardian, 
        lhsValue instanceof XArrayValueHolder ? (XArrayValueHolder) lhsValue : null);
    
    return new XSelectProxy(lhsValue, computedSelects, context, guardian);
  }
  
  /**
   * Evaluate a select operation, given a left value and the selects of an access 
   */
  public static IELParamValue evaluateSelect(final HidAccess hidAccess, final IELParamValue lhsValue, final BitVectorContext context, 
      final IHidEvaluator evaluator, final boolean forSize, final boolean forWriteMode, final IHidEvaluationGuardian guardian, 
      final LanguageKind langKind) {
    // The forSize flag is passed both as the forSelf mode of the select computation and as the
    // self-determined flag of the selection.
    final XSelectProxy selectData = createSelectProxy(hidAccess, lhsValue, context, evaluator, forSize, guardian, langKind);
    if (selectData == null)
      return IELParamValue.UNDEFINED;
    
    return applySelect(lhsValue, selectData, forSize, forWriteMode, langKind);
  }
  
  public static IELParamValue evaluateRangeSelect(final int selectLeft, final int selectRight, final IELParamValue lhsValue, final BitVectorContext context, 
      final boolean selfDetermined, final boolean forWriteMode, final IHidEvaluationGuardian guardian, final LanguageKind langKind) {
    // Both bounds become signed 32-bit vectors with bits 31 down to 0; for selectLeft 7 and
    // selectRight 0 the select holds the values 7 and 0.
    final IELParamValue[] selects = new IELParamValue[] {
        ParamValueNumber.ofNumber( VlogBitVector.createWithValue(true, 31, 0, BigInteger.valueOf(selectLeft))), 
        ParamValueNumber.ofNumber( VlogBitVector.createWithValue(true, 31, 0, BigInteger.valueOf(selectRight)))};
    // The select's hid is an implicit number built from the text of the left bound, so it carries
    // no source expression.
    final XComputedSelect cselect = new XComputedSelect(
        HidUtils.makeStandInImplicit(Integer.toString(selectLeft), IHidImplicitConstants.ImplicitType.QUA_NUMBER.id), 
        selects);
    final XSelectProxy selRet = new XSelectProxy(lhsValue, cselect, context, guardian);
    return applySelect(lhsValue, selRet, selfDetermined, forWriteMode, langKind);
  }
  
  public static IELParamValue applySelect(final IELParamValue lhsValue, XSelectProxy selectData, final boolean selfDetermined,
      final boolean forWriteMode, final LanguageKind langKind) {
    // Plain numbers are selected through selectValue and array holders through their own
    // selectValue; any other left value yields UNDEFINED.
    if (lhsValue instanceof ParamValueNumber)
      return selectValue(selectData, forWriteMode, langKind);
    
    if (lhsValue instanceof XArrayValueHolder)
      return ((XArrayValueHolder) lhsValue).selectValue(selectData, selfDetermined, forWriteMode, langKind);
    
    return IELParamValue.UNDEFINED;
  }
  
  /**
   * @param selects
   * @param context
   * @param evaluator
   * @param forSelf
   * @param guardian
   * @param holder
   * @return
   */
  public static ListContainer<XComputedSelect> computeSelects(
      final List<IHidObject> selects, 
      final BitVectorContext context, 
      final IHidEvaluator evaluator,
      final boolean forSelf,
      final IHidEvaluationGuardian guardian, 
      final XArrayValueHolder holder) {
    // A null list gives the empty container, whereas an empty list leaves the loop without
    // additions and returns null.
    if (selects == null)
      return ListContainer.emptyContainer();
    
    ListContainer<XComputedSelect> computedSelects = null;
    for (IHidObject select : selects) {
      // A select list operator ends the method: its right-hand values become the selects and any
      // selects after it in the list are not processed.
      if (select instanceof IHidOperator && ((IHidOperator) select).isSelectList()) {
        // RHS is an expression list
        final IHidOperator op = (IHidOperator) select;
        // The list values are evaluated in a new context of the scope element, not in the caller's
        // context.
        final BitVectorContext context1 = BitVectorContext.forElement(context != null ? context.getScopeElement() : null, true);
        // Values are evaluated from the last to the first and added in that order; an undefined
        // value still adds a select, one without values.
        for (int iSelect = op.getRHValues().size() - 1; iSelect >= 0; iSelect--) {
          final IHidObject el1 = op.getRHValues().get(iSelect);
          final IELParamValue elVal1 = XUtils.getScopeValue(ELUtils.evaluateHidObject(el1, evaluator, context1, guardian.copy()));
          if (ELUtils.isUndefined(elVal1))
            computedSelects = OptimizedUtils.listHolderAdd(computedSelects, new XComputedSelect(el1));
          else
            computedSelects = OptimizedUtils.listHolderAdd(computedSelects, new XComputedSelect(el1, elVal1));
        }
        
        return computedSelects;
      }
      else {
        // Every other select is computed on its own in the scope element of the context, and the
        // array holder is passed along.
        final XComputedSelect computedSelect = computeSelect(select, evaluator, guardian, forSelf, 
            context != null ? context.getScopeElement() : null, holder);
        
        computedSelects = OptimizedUtils.listHolderAdd(computedSelects, computedSelect);
      }
    }
    return computedSelects;
  }
  
  public static XComputedSelect computeSelect(final IHidObject hid, final IHidEvaluator evaluator, final IHidEvaluationGuardian beforeGuardian, final boolean forSelf, 
      final IRfNamedElement contextElement, XArrayValueHolder holder) {
    // A fresh context is made for the scope element and carries the array holder, so the select
    // expression is evaluated against that array.
    final BitVectorContext context = BitVectorContext.forElement(contextElement, true);
    context.setArrayHolder(holder);
    // When the caller evaluates for size, a RANGE-zone guardian is used for evaluation, while
    // lookups and stores of cached calls still go to beforeGuardian.
    final IHidEvaluationGuardian guardian = beforeGuardian.isEvaluateForSize() ? 
        ELUtils.createHidEvaluationGuardian(ELConstants.EvalExceptionZone.RANGE, contextElement, null, false, evaluator.getManager()) : 
          beforeGuardian;

        IELParamValue[] ranges= null;
        ELParamValueScope pair = null;
        // In forSelf mode results are stored in beforeGuardian's cache; otherwise the cache is
        // read first, so a forSelf pass followed by a normal pass evaluates the shared expressions
        // once.
        switch (hid.getHidKind()) {
          case HID:
          case ACCESS: {
            // special processing for the 'RANGE' attribute access
            if (hid instanceof Hid && ((Hid) hid).getParentAccess() != null && 
                ((Hid) hid).getParentAccess().isAttributeAccess() &&
                "RANGE".equalsIgnoreCase(((Hid) hid).getName())) {
              if (!forSelf) {
                pair = beforeGuardian.getMethodCallFromCache(hid);
                
              }
              
              if (pair == null) {
                pair = ELUtils.evaluateHidObject(hid, evaluator, context, guardian);
              }
              
              if (forSelf)
                beforeGuardian.cacheMethodCall(hid, pair);
              
              if (ELUtils.isUndefined(pair)) {
                return new XComputedSelect(hid);
              }
              
              // When the attribute value is not range-selectable, ranges stays null and the select
              // is returned without values.
              if (pair.getNumber() instanceof IDVTRangeSelectable) {
                int[] sizeInfo = ((IDVTRangeSelectable) pair.getNumber()).getRangeBounds();
                ranges= new IELParamValue[] {
                    ParamValueNumber.ofNumber(VlogBitVector.ofInt(sizeInfo[0])), 
                    ParamValueNumber.ofNumber(VlogBitVector.ofInt(sizeInfo[1]))};
              }
            }
            else {
              // In forSelf mode a plain index does not matter for the width, so a zero index is
              // used without evaluating the hid.
              if (forSelf) {
                return new XComputedSelect(hid, ParamValueNumber.ofNumber( VlogBitVector.UNSIZED_ZERO));
              }

              final ELParamValueScope hidPair = ELUtils.evaluateHidObject(hid, evaluator, context, guardian);
              if (ELUtils.isUndefined(hidPair))
                return new XComputedSelect(hid);
              
              ranges = new IELParamValue[] {
                  XUtils.getScopeValue(hidPair)
              };
            }
            break;
          }
          // An implicit value that evaluates to undefined yields a zero index in forSelf mode and
          // a select without values otherwise.
          case IMPLICIT:
          {
            final ELParamValueScope implicitPair = ELUtils.evaluateHidObject(hid, evaluator, context, guardian);
            if (ELUtils.isUndefined(implicitPair))
              if (forSelf) {
                return new XComputedSelect(hid, ParamValueNumber.ofNumber( VlogBitVector.UNSIZED_ZERO));
              }
              else
                return new XComputedSelect(hid);
            
              ranges = new IELParamValue[] {
                  XUtils.getScopeValue(implicitPair)
              };
            break;
          }
          case OPERATOR: {
            // handle the indexed part selects (+: or -:)
            final HidOperator op = (HidOperator) hid;
            // In forSelf mode an indexed part select evaluates only its width: for a[i +: 4] the
            // select holds the index 0 and the width 4.
            if (forSelf && (op.isPlusIndexPartSelect() || op.isMinusIndexPartSelect())) {
              final IHidObject hidSize = op.getFirstRHValue();
              if (hidSize == null)
                return new XComputedSelect(hid);
              
              final ELParamValueScope paramValueSize = ELUtils.evaluateHidObject(hidSize, evaluator, context, guardian);
              beforeGuardian.cacheMethodCall(hidSize, paramValueSize);
              if (ELUtils.isUndefined(paramValueSize))
                return new XComputedSelect(hid);
              else
                return new XComputedSelect(hid, ParamValueNumber.ofNumber( VlogBitVector.UNSIZED_ZERO), XUtils.getScopeValue(paramValueSize));
            }
            else if (op.isRangeOrPartSelect()) {
              // A range or part select without right-hand values yields a select without values.
              if (op.getRHValues() == null || op.getRHValues().isEmpty())
                return new XComputedSelect(hid);
              
              final IHidObject lhNode = op.getLHValue();
              ELParamValueScope paramValuePair1 = null;
              if (!forSelf)
                paramValuePair1 = beforeGuardian.getMethodCallFromCache(lhNode);
              // The left bound is taken from the cache when one was stored, and evaluated
              // otherwise; the right bound follows below in the same way.
              if (XUtils.getScopeValue(paramValuePair1) == null)
                paramValuePair1 = ELUtils.evaluateHidObject(lhNode, evaluator, context, guardian);
              if (forSelf)
                beforeGuardian.cacheMethodCall(lhNode, paramValuePair1);
              
              final IHidObject rhNode1 = op.getFirstRHValue();
              ELParamValueScope paramValuePair2 = null;
              if (!forSelf)
                paramValuePair2 = beforeGuardian.getMethodCallFromCache(rhNode1);
              if (XUtils.getScopeValue(paramValuePair2) == null)
                paramValuePair2 = ELUtils.evaluateHidObject(rhNode1, evaluator, context, guardian);
              if (forSelf)
                beforeGuardian.cacheMethodCall(rhNode1, paramValuePair2);
              
              // Either bound undefined yields a select without values; otherwise the select holds
              // the left and right bounds in that order.
              if (ELUtils.isUndefined(paramValuePair2) || ELUtils.isUndefined(paramValuePair1))
                return new XComputedSelect(hid);
              else
                ranges = new IELParamValue[] { 
                    XUtils.getScopeValue(paramValuePair1), 
                    XUtils.getScopeValue(paramValuePair2)};
            }
            else {
              // an operator expression evaluation
              if (!forSelf) {
                // Any other operator is evaluated as a single index expression, with the same
                // caching rules as the cases above.
                pair = beforeGuardian.getMethodCallFromCache(op);
              }
              if (pair == null) {
                pair = ELUtils.evaluateHidObject(op, evaluator, context, guardian);
              }
              if (forSelf) {
                beforeGuardian.cacheMethodCall(op, pair);
              }
              if (ELUtils.isUndefined(pair)) {
                if (forSelf)
                  return new XComputedSelect(hid, ParamValueNumber.ofNumber( VlogBitVector.UNSIZED_ZERO));
                else
                  return new XComputedSelect(hid);
              }
              ranges = new IELParamValue[1];
              ranges[0] = XUtils.getScopeValue(pair);
            }
            break;
          }
          // Other hid kinds leave ranges null, so the returned select carries no values.
          default:
            break;
        }

        return new XComputedSelect(hid, ranges);
  }
  
  /**
   * Evaluate a select operation, supposing the selected object is a scalar. 
   * No elaboration exception is thrown, an invalid value is {@link DVTNumber#INVALID}.
   * @return never {@code null}
   */
  private static DVTNumber selectNumber(XSelectProxy selProxy, final boolean forWriteMode, LanguageKind langKind) {
    // A null proxy, and a proxied value whose number is null or undefined, give UNDEFINED.
    if (selProxy == null)
      return DVTNumber.UNDEFINED;
    
    DVTNumber context = selProxy.getValue().getNumber();
    if (DVTNumber.isNullOrUndefined(context))
      return DVTNumber.UNDEFINED;
    
    DVTNumber ret = context;
    // The selects are applied in turn, each to the result of the previous one; a result that is no
    // longer range-selectable stops with UNDEFINED.
    if (ret instanceof IDVTRangeSelectable) {
      for (XComputedSelect sel : selProxy.selects) {
        if (sel == null || sel.values == null)
          return DVTNumber.UNDEFINED;
        
        if (!(ret instanceof IDVTRangeSelectable))
          // next selects are not available
          return DVTNumber.UNDEFINED;
        
        // A named select picks a member and needs a member-selectable value, otherwise an
        // UnknownHidObjectEvaluationException is thrown.
        if (sel instanceof XNamedComputedSelect) {
          if (!(ret instanceof IDVTMemberSelectable))
            throw new UnknownHidObjectEvaluationException(sel.toStandIn());
          
          ret = ((IDVTMemberSelectable) ret).evaluateHid(
              (IHid) sel.toStandIn(), forWriteMode);
        }
        else
          ret = ((IDVTRangeSelectable) ret).selectPart(sel, forWriteMode, langKind);
      }
      // The proxy's converter, when present, is applied once to the final result.
      return selProxy.converter != null ? selProxy.converter.convert(ret) : ret;
    }
    
    // A value whose number is not range-selectable cannot be selected and gives UNDEFINED.
    return DVTNumber.UNDEFINED;
  }
  
  public static IELParamValue selectValue(final XSelectProxy selProxy, final boolean forWriteMode, final LanguageKind langKind) {
    final DVTNumber ret = selectNumber(selProxy, forWriteMode, langKind);
    if (DVTNumber.isNullOrUndefined(ret))
      return IELParamValue.UNDEFINED;
    
    // The result takes the element of the proxied value.
    IELParamValue paramNumber = ParamValueNumber.create(ret, selProxy.getValue().getElement(), null);
    // The proxy stays attached to the result; updateForce reads it back through getSelectProxy to
    // know the selected part.
    paramNumber.setSelectProxy(selProxy);
    return paramNumber;
  }

  /**
   * @param newOptions
   */
  public void setOptions(List<String> newOptions) {
    // The list object is kept and its content replaced; null leaves it empty.
    options.clear();
    if (newOptions != null)
      options.addAll(newOptions);
    
    // getSeed returns a seed computed earlier unchanged; only a seed of -1 is parsed again from
    // the new options.
    seed = getSeed();
    
    argIndex = 0;
  }
  
  /**
   * Takes the run settings from the stored options: the seed is read again from them (setOptions
   * keeps a seed computed earlier) and the random generators are re-created from it on next use.
   */
  public void configure(List<String> runOptions) {
    // Putting the seed back to -1 is what makes getSeed parse the options again.
    seed = -1;
    seed = getSeed();
    random = null;
    randomAlt = null;
  }

  public String getBuildArguments() {
    // The argument is the largest int, so no limit is put on the directive text returned.
    return BuildConfigManager.getStringDirectiveAN(getProject(), Integer.MAX_VALUE);
  }

  public IELParamValue evaluateMethodCall(IHidObject hidOperator, IRfMethodElement methodDecl, IHidEvaluator requester, IHidEvaluator when,
      IHidEvaluator caller, final Map<String, ArgumentInfo> arguments, IHidEvaluationGuardian guardian) {
    // Null when no contributor handles the method's language, VLOG going to contributor and VHDL
    // to contributorAlt.
    if (this.contributor != null && methodDecl.getLanguageKind() == LanguageKind.VLOG)
      return contributor.createParamValue(hidOperator, methodDecl, requester, when, caller, arguments, guardian);
    if (this.contributorAlt != null && methodDecl.getLanguageKind() == LanguageKind.VHDL)
      return contributorAlt.createParamValue(hidOperator, methodDecl, requester, when, caller, arguments, guardian);
    return null;
  }

  public boolean isContributedMethod(String methodFullPath) {
    // Only the Verilog contributor is asked; without it no method counts as contributed.
    if (contributor != null)
      return contributor.isSupported(methodFullPath);
    return false;
  }

  public boolean isVerilogElement(XNamedElement target) {
    if (target == null)
      return false;
    return isVerilog(target.getNamedElement());
  }
  
  /**
   * Returns {@code false} only for VHDL elements.
   * @param namedElement
   * @return
   */
  public static boolean isVerilog(IRfNamedElement namedElement) {
    // A null element counts as Verilog.
    if (namedElement != null && namedElement.getLanguageKind() == LanguageKind.VHDL) 
      return false;
    else
      return true;
  }

  /**
   * The value that carries a method's output formal (hid, built for the formal) back into the
   * actual argument whose current value and element are given: a copy of a struct or union
   * holder (see XValueHolder.copyForScope), any other holder itself, and a plain value as it is.
   * setWatcher then gives it the formal's value.
   */
  public static IELParamValue createValueHolder(IELParamValue value, Hid hid, IRfNamedElement element, XValueHolderFactory factory) {
    return value instanceof XValueHolder ? ((XValueHolder) value).copyForScope() : value;
  }

  public static BitVectorContext emptyContext() {
    return BitVectorContext.forElement(null, false);
  }
  
  /**
   * Creates a context for RHS evaluation.
   * 
   * @param evaluator the destination value
   * @param rhs the RHS
   * @param destContext the destination element
   * @return
   */
  public static BitVectorContext createContext(IELParamValue evaluator, IHidObject rhs, IRfNamedElement destContext) {
    if (destContext instanceof IRfFieldElement) {
      final IRfFieldElement destFld = (IRfFieldElement) destContext;
      // parameter field of implicit type is not sized by context
      final IDataType dataType = destFld.getDataType();
      // A parameter with no data type, or with an implicit type and no packed dimension, gets an
      // element context that is not sized by the destination.
      if (destFld.isParameter() && 
          (dataType == null || (dataType.hasImplicitType() && !dataType.hasPackedDimension()))) {
        return BitVectorContext.forElement(destContext, false);
      }
    }
    
    // use the first branch of conditional operators
    while (rhs instanceof IHidOperator && ((IHidOperator) rhs).isConditionalTernary()) {
      // Nested conditional operators are unwrapped repeatedly, each time taking the first
      // right-hand value, before pattern detection.
      rhs = ((IHidOperator) rhs).getRHValues().get(0);
    }
    
    // Struct and union destinations with an assignment pattern or aggregate get a struct pattern
    // context over the pattern items.
    final ListContainer<IHidObject> rhsSp1 = structPatternValues(evaluator, rhs);
    if (rhsSp1 != null)
      return new XStructAssignmentPatternBitVectorContext(evaluator, rhsSp1);

    // For array destinations a plain hid right-hand side yields an empty item list, so the queue
    // branch is only reached by right-hand sides that are neither operators nor hids, such as an
    // empty queue literal.
    final ListContainer<IHidObject> rhsSp2 = arrayPatternValues(evaluator, rhs);
    if (rhsSp2 != null)
      return new XArrayAssignmentPatternBitVectorContext(evaluator, rhsSp2);
    
    final ListContainer<IHidObject> rhsSp3 = queuePatternValues(evaluator, rhs);
    if (rhsSp3 != null)
      return new XQueueAssignmentPatternBitVectorContext(evaluator, rhsSp3);
    
    // Array holders never give a sized number context; other destinations with a defined number
    // are sized by that number.
    final DVTNumber valCnt = ((evaluator instanceof XArrayValueHolder) ? DVTNumber.UNDEFINED : 
      evaluator.getNumber());
    if (!DVTNumber.isNullOrUndefined(valCnt))
      return BitVectorContext.forNumber(valCnt, destContext); 
    
    // With no pattern and no defined number the context is unsized.
    return BitVectorContext.forElement(destContext, false); // a void context
  }
  
  private static ListContainer<IHidObject> structPatternValues(IELParamValue lhs, IHidObject rhs) {
    if (!isAssignmentPattern(rhs))
      return null;
    
    // Only holders of struct or union elements qualify.
    if (!(lhs instanceof XValueHolder) ||
        !XUtils.isStructOrUnionScope((IRfScopeElement) ((XValueHolder) lhs).getNamedElement()))
      return null;
    
    return ((HidOperator) rhs).getRHValues();
  }
  
  private static ListContainer<IHidObject> queuePatternValues(final IELParamValue lhs, final IHidObject rhs) {
    if (!(lhs instanceof XArrayValueHolder))
      return null;
    
    // Concatenations and patterns give their items; an empty queue literal gives an empty list,
    // but only when the destination is a queue.
    if (isConcatOrPattern(rhs))
      return ((HidOperator) rhs).getRHValues();
    else if (rhs instanceof IHidImplicit && ((IHidImplicit) rhs).isEmptyQueue() && (((XArrayValueHolder) lhs).isQueue()))
      return ListContainer.emptyContainer();
    else
      return null;
  }
  
  private static ListContainer<IHidObject> arrayPatternValues(final IELParamValue lhs, final IHidObject rhs) {
    if (!(lhs instanceof XArrayValueHolder))
      return null;

    // Operators qualify only as concatenations, patterns or aggregates; a plain hid gives an empty
    // list; anything else gives null.
    if (HidUtils.isOperator(rhs)) {
      if (!isConcatOrPattern(rhs))
        return null;
      
      return ((HidOperator) rhs).getRHValues();
    }
    else if (HidUtils.isHid(rhs)) {
      return ListContainer.emptyContainer();
    }
    else
      return null;
  }
  
  private static boolean isAssignmentPattern(IHidObject rhs) {
    if (rhs instanceof HidOperator && (((HidOperator) rhs).isAssignmentPattern() || ((HidOperator) rhs).isAggregate()))
      return true;
    
    return false;
  }

  private static boolean isConcatOrPattern(IHidObject rhs) {
    if (rhs instanceof HidOperator && (((HidOperator) rhs).isConcatOrAssignPatternOperator() || ((HidOperator) rhs).isAggregate()))
      return true;
    
    return false;
  }

  public boolean hasMember(IRfNamedElement typeElement, String memberName) {
    // A null type counts as having every member.
    if (typeElement == null)
      return true;
    
    // VHDL member names are lower-cased before the lookup.
    if (!isVerilog(typeElement))
      memberName = memberName.toLowerCase();
    
    typeElement = XValueHolderFactory.resolveTypeAlias(typeElement);
    // Enum types count as having every member.
    if (XValueHolder.isEnumScope((IRfScopeElement) typeElement))
      return true;
    
    // Classes are replaced by their generic class, so all specializations share one cached name
    // set.
    if (typeElement instanceof IRfClassElement)
      typeElement = ((IRfClassElement) typeElement).getGenericClass();
    
    // Names are collected on the first query of a type and cached under the resolved type element.
    Set<String> memberNames = memberNameCache.get(typeElement);
    if (memberNames != null)
      return memberNames.contains(memberName);
    
    memberNames = new HashSet<String>();
    typeElement.xCollectMemberNames(memberNames, true);
    memberNameCache.put(typeElement, memberNames);
    return memberNames.contains(memberName);
  }
  
  public String getTypeName(final IRfNamedElement namedElement, final XInstValueHolder inst) {
    // Null elements give the empty string without touching the cache.
    if (namedElement == null)
      return "";
    
    return typeNameCache.getOrCompute(namedElement, inst);
  }
  
  /**
   * Clean the type-member names cache only.
   */
  public void clearMemberNameCache() {
    memberNameCache.clear();
  }
  
  /**
   * Clean some run-specific private data
   */
  private void reset() {
    // Contributors are reset first, then the run data; the seed is not put back to -1, so getSeed
    // keeps an already computed seed.
    if (contributor != null)
      contributor.onReset();

    if (contributorAlt != null)
      contributorAlt.onReset();

    rootHolder = null;
    seed = getSeed();
    timeScale = null;
    randomAlt = null;
    random = null;
    threadCounter = 0;
    counterMax = -1;
    memberNameCache.clear();
    virtualCache.clear();
    typeNameCache.clear();
    typeNameCacheAlt.clear();
    holderCounters.clear();
    flagsByIndex.clear();
    valueHolders.clear();
    instanceHolders.clear();
    driverMap.clear();
    assocTypeCache.clear();
    hidContextCache.clear();
    waitingSets.clear();
    waitingByIndex.clear();
    overridesByIndex.clear();
    overridesListByIndex.clear();
    pendingOverrides.clear();
    forceByIndex.clear();
    forceAltByIndex.clear();
    numberByIndex.clear();
    sharedPortRefs.clear();
    domains.clear();
    defines.clear();
    clockingHolders.clear();
    
    monitorEvents.clear();
    // The lock on the list matches the one runPendingEvents takes while it executes the events.
    synchronized (pendingEvents) {
      pendingEvents.clear();
    }
    
    // The method operators of the elaboration manager are cleared too, when a manager is present.
    if (elManager != null) {
      elManager.clearMethodOperators();
    }
  }

  public static IRfNamedElement getAssociatedType(IRfAssociatedTypeElement item) {
    return item.getAssociatedType();
  }
  
  public IRfNamedElement getAssociatedTypeIn(IRfAssociatedTypeElement item, XValueHolder h) {
    // Dummy ports always take the "logic" element looked up at construction.
    if (item instanceof DummyPort)
      return unresolvedElement;

    // Void methods have no type and give null.
    if (item instanceof IRfMethodElement && ((IRfMethodElement) item).isVoid())
      return null;

    // An element that can give its type without a holder context is answered directly and not
    // cached.
    IRfNamedElement t1 = ((IRfNamedElement) item).xGetFastAssocType();
    if (t1 != null)
      return t1;
    
    // An implicit function result field is replaced by its function, so the field and the function
    // share one cache entry.
    if (item instanceof IRfFieldElement && ((IRfFieldElement) item).isFunctionResultImplicit())
      item = (IRfAssociatedTypeElement) ((IRfFieldElement) item).getEnclosingScope();

    // The cache key is the element's identity plus the tag of the holder, or of the owner for
    // method holders; see IdentityHashAssocTypeKey.
    IdentityHashAssocTypeKey key = IdentityHashAssocTypeKey.of((IRfNamedElement) item, h);
    IRfNamedElement ret = assocTypeCache.get(key);
    if (ret != null) {
      return ret;
    }
    
    // The associated type is computed in the holder's context and its typedef chain is resolved in
    // the holders enclosing each alias.
    ret = resolveTypeAliasIn(item.xGetAssociatedType(h), h);
    assocTypeCache.put(key, ret);
    
    return ret;
  }

  /** The context cached for the hid in the scope of the element, or null. */
  public BitVectorContext getCachedContext(XNamedElement element, Object hid) {
    // Both levels are identity maps, so only the same element and hid objects hit an entry, not
    // equal copies.
    Map<Object, BitVectorContext> contexts = hidContextCache.get(element);
    return contexts == null ? null : contexts.get(hid);
  }

  /** Keeps the context computed for the hid in the scope of the element, for the next evaluation there. */
  public void cacheContext(XNamedElement element, Object hid, BitVectorContext context) {
    hidContextCache.computeIfAbsent(element, e -> new IdentityHashMap<>()).put(hid, context);
  }

  /**
   * @param itemResolved
   * @return
   */
  public static boolean isClass(IRfNamedElement itemResolved, boolean bracketReturn) {
    // Null elements are not classes; the flag is passed to xIsClass as its bracketReturn argument.
    if (itemResolved != null && itemResolved.xIsClass(bracketReturn))
      return true;
    
    return false;
  }
  
  /**
   * @param item
   * @return
   */
  public static boolean isClassElement(final IRfNamedElement item) {
    // Same test as isClass with bracketReturn false.
    if (item != null && item.xIsClass(false))
      return true;
    
    return false;
  }
  
  public static boolean isClassNamed(final XNamedElement xNamed) {
    if (xNamed != null && isClass(xNamed.getNamedElement(), false))
      return true;
    
    return false;
  }

  public boolean isContributorEnabled() {
    if (contributor != null)
      return contributor.isEnabled();
    
    return false;
  }

  /**
   * @param engine
   * @param itemResolved
   * @param thread
   * @param blockingCall
   */
  public void callMethod(IHidEvaluator engine, IRfMethodElement itemResolved, MethodCall thread, boolean blockingCall) {
    if (contributor != null)
      contributor.evaluateCall(engine, itemResolved, thread, blockingCall);
  }

  public void updateContributor() {
    if (contributor != null)
      contributor.reinit();
  }

  public long nextInstanceCounter(XValueHolder xObj) {
    // The first call starts counterMax from the seed: with seed 5, the first new owner gets
    // counter 6 and its next call gets 7.
    counterMax = counterMax >= 0 ? counterMax : getSeed();
    
    // The owner of the given holder must itself be an XValueHolder; its tag identifies the
    // counter.
    int objIndex = ((XValueHolder) xObj._owner).getTag();
    Integer counter = holderCounters.get(objIndex);
    if (counter == null)
      counter = ++counterMax;
    // The next value for the owner is stored before the current one is returned.
    holderCounters.put(objIndex, counter+1);
    return counter;
  }
  
  /**
   * @return {@code null} if there are no options
   */
  public List<ElementPath> getTopPaths() {
    // Null when there are no options at all; an empty list when no option carries a top path.
    if (options == null || options.isEmpty())
      return null;
    
    List<ElementPath> ret = new ArrayList<>();
    try {
      for (String option : options) {
        // The prefix is compared against the lower-cased option, but the path is cut from the
        // original, so "+DVT_TOP=Top.u1" gives the path "Top.u1".
        if (!option.toLowerCase().startsWith(XValueHolderFactory.TOP_PREFIX))
          continue;
        
        // An empty path after the prefix is skipped.
        final String path = option.substring(XValueHolderFactory.TOP_PREFIX.length());
        if (path.isEmpty())
          continue;
        
        // A parse failure is logged by the catch below, and the paths collected before it are
        // still returned.
        final ElementPath parsedPath = ElementPath.join(null, path);
        ret.add(parsedPath);
      }
    }
    catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
    }
    
    return ret;
  }
  
  /**
   * @param optionName the option name, without the '+' sign
   * @return
   */
  public boolean hasOption(final String optionName) {
    if (options == null || options.isEmpty())
      return false;
    
    try {
      for (String option : options) {
        // Options shorter than the name plus '+' cannot match; the comparison is case-sensitive.
        if (option.length() < optionName.length() + 1) // with the sign (+)
          continue;
        
        // Exact match: for the name "foo" the option "+foo" matches.
        if (option.length() == optionName.length() + 1 && option.charAt(0) == '+' && option.regionMatches(1, optionName, 0, optionName.length()))
          return true;
        
        // Value match: for "foo", "+foo=1" matches because the character after the name is '=',
        // while "+foobar" does not.
        if (!(option.charAt(0) == '+' && option.regionMatches(1, optionName, 0, optionName.length()) && 
            (option.charAt( optionName.length() ) == '=' || option.charAt(optionName.length()+1) == '=')))
          continue;
        
        return true;
      }
      return false;
    }
    catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
      return false;
    }
  }

  public boolean isOptimizationDisabled() {
    if (options == null || options.isEmpty())
      return false;
    
    try {
      for (String option : options) {
        // The first option with the prefix decides; later ones are not read.
        if (!option.toLowerCase().startsWith(XValueHolderFactory.DISABLE_OPT_PREFIX))
          continue;
        
        return "true".equalsIgnoreCase(option.substring(XValueHolderFactory.DISABLE_OPT_PREFIX.length()));
      }
      return false;
    }
    catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
      return false;
    }
  }

  public boolean hasTestModeOption() {
    if (options == null || options.isEmpty())
      return false;
    
    try {
      for (String option : options) {
        // The whole option must equal the test mode option ignoring case.
        if (!option.equalsIgnoreCase(XValueHolderFactory.TEST_MODE_OPTION))
          continue;
        
        return true;
      }
      return false;
    }
    catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
      return false;
    }
  }

  public void setFlag(final int owner, final String flagKey, final boolean flagValue) {
    // The owner's map is created on the first flag set for it.
    Map<String, Boolean> flags = flagsByIndex.get(owner);
    if (flags == null) {
      flags = new HashMap<>();
      flagsByIndex.put(owner, flags);
    }
    
    flags.put(flagKey, flagValue);
  }
  
  /**
   * An element that holds a plain value: a field, variable, net or port.
   */
  public static boolean isValueElement(IRfNamedElement element) {
    return element instanceof IRfFieldElement;
  }

  /**
   * An element whose holder owns a scope of its own: a design, a package or a class.
   */
  public static boolean isOwnScope(IRfNamedElement element) {
    return element instanceof IRfDesignElement || element instanceof IRfPackageElement || element instanceof IRfClassElement;
  }

  /**
   * A type whose values are held by a holder of their own: a struct, union or enum, and with
   * withClasses also a class or design.
   */
  public static boolean isScopeOf(IRfNamedElement element, boolean withClasses) {
    if (element instanceof IRfCompositeType)
      return true;
    return withClasses && (element instanceof IRfClassElement || element instanceof IRfDesignElement);
  }

  /**
   * A scope that is a library: elements declared there sit outside any design or class.
   */
  public boolean isLibraryScope(IRfNamedElement scope) {
    return scope instanceof IRfLibraryElement;
  }

  /**
   * A method the language predefines (a built-in method of a predefined class).
   */
  public boolean isPredefinedMethod(IRfMethodElement method) {
    return method != null && method.isPredefined();
  }

  /**
   * A copy of every holder's flags (rand modes), which a randomize call puts back with
   * restoreVariableValues when it ends: its argument mode changes them only for the solve.
   */
  public Map<Integer, Map<String, Boolean>> saveVariableValues() {
    final Map<Integer, Map<String, Boolean>> copy = new HashMap<>();
    // Inner maps are copied, so flag changes during the solve do not reach the saved copy.
    flagsByIndex.forEach((owner, flags) -> copy.put(owner, new HashMap<>(flags)));
    return copy;
  }

  public void restoreVariableValues(Map<Integer, Map<String, Boolean>> saved) {
    flagsByIndex.clear();
    // The saved inner maps become the live ones, so later setFlag calls change that saved copy as
    // well.
    flagsByIndex.putAll(saved);
  }

  /**
   * Sets the flag only where the owner already holds it.
   * @return true if the flag was found and set
   */
  public boolean setFlagIfPresent(final int owner, final String flagKey, final boolean flagValue) {
    final Map<String, Boolean> flags = flagsByIndex.get(owner);
    // Nothing is created: a missing owner or key leaves the table unchanged.
    if (flags == null || !flags.containsKey(flagKey))
      return false;

    flags.put(flagKey, flagValue);
    return true;
  }

  /**
   * @param owner
   * @param flagKey
   * @param jvmFalse the default value
   * @return the default value when flags for the owner are not found, or when the given flag is not found
   */
  public boolean getFlag(final int owner, final String flagKey, final boolean jvmFalse) {
    final Map<String, Boolean> flags = flagsByIndex.get(owner);
    // The default is returned when the owner has no flags and when the key is absent; a stored
    // false is returned as false.
    if (flags == null)
      return jvmFalse;
    
    if (flags.containsKey(flagKey)) {
      return flags.get(flagKey);
    }
    else {
      return jvmFalse;
    }
  }

  /**
   * Finish the context.
   */
  public void dispose() {
    try {
      // Contributors clear their state before the pending events run and the maps are reset.
      if (contributor != null)
        contributor.clearState();

      if (contributorAlt != null)
        contributorAlt.clearState();

      // Pending events still run with the run data in place, since reset comes only after them.
      runPendingEvents();
      reset();

      // Any exception is logged and ends the disposal, skipping the steps after the failing one.
      final IProject p = getProject();
      XGlobalCache.INSTANCE.removeXSim(p);
    }
    catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
    }
  }
  
  public ITypeNameCache getTypeNameCache(boolean forNamedElementOnly) {
    return forNamedElementOnly ? typeNameCache : typeNameCacheAlt;
  }

  public XInstValueHolder createInstanceHolder(ElementPath path, ELInstance instance, XThread thread) {
    // Each path gets one instance holder; asking again for the same path returns the existing
    // holder.
    XInstValueHolder existingInst = instanceHolders.get(path);
    if (existingInst != null) {
      return existingInst;
    }
    
    // The parent must already exist, otherwise getParentInstance reports an error and throws;
    // callers create paths from the top down.
    final XInstValueHolder parentInstance = getParentInstance(path);
    IELParamValue enclosingHolderOfDesignElement = null;
    if (parentInstance != null) {
      // A child's enclosing value is the parent holder's owner; a top-level instance uses the
      // static holder of its design's enclosing library.
      enclosingHolderOfDesignElement = parentInstance._owner;
    }
    else {
      enclosingHolderOfDesignElement = getStaticHolder(XNamedElement.create(instance.getNamedElement(false).getEnclosingLibrary(), null, this), null);
    }

    XInstValueHolder holder;
    // Black-box instances and clocking blocks get their own holder classes; any other instance
    // gets a plain XInstValueHolder.
    if (instance.getElement() == XSimEventScheduler.BLACK_BOX_INSTANCE)
      holder = new XBBoxValueHolder(this, enclosingHolderOfDesignElement, instance);
    else if (instance.getNamedElement(false) instanceof IRfClockingBlockElement)
      holder = XClockingValueHolder.create2(this, enclosingHolderOfDesignElement, instance);
    else
      holder = new XInstValueHolder(this, enclosingHolderOfDesignElement, instance);
    
    // The time scale is updated before the holder is registered, for every instance created here.
    updateTimeScale(instance);
    holder.findConstructor(parentInstance);
    instanceHolders.put(path, holder);
    // The "$root." key is the form lookupHolder tries first for design and instance elements.
    valueHolders.put("$root." + path.toString(), holder);
    
    // A path of length 0 or 1 created with a thread becomes the root holder and is set as that
    // thread's instance values.
    if (path.length() <= 1 && thread != null) {
      this.rootHolder = holder;
      thread.setInstValues(this.rootHolder);
    }
    
    return holder;
  }
  
  private XInstValueHolder getParentInstance(final ElementPath path) {
    // Top-level paths have no parent and give null.
    final ElementPath parentPath = ElementPath.upperPathOf(path);
    if (parentPath == null || parentPath.isEmpty())
      return null;
    
    final XInstValueHolder parentInstance = instanceHolders.get(parentPath);
    if (parentInstance != null)
      return parentInstance;
    
    // A missing parent is reported through the simulator and then an UnsupportedOperationException
    // is thrown.
    printError("Child instance created before parent instance for path '" + path + "' (internal error)");
    throw new UnsupportedOperationException();
  }

  public IProject getProject() {
    return simulator.getProject();
  }

  public XInstValueHolder getInstanceHolder(final ElementPath absPath) {
    return instanceHolders.get(absPath);
  }

  public void setSimTime(final BigDecimal timeValue) {
    this.simTimeValue = timeValue;
  }
  
  /**
   * Runs the clocking blocks, whatever the time change was.
   * @param timeValue
   */
  public void onTimeAdvance(final BigDecimal timeValue) {
    // The time value itself is not read here; clocking holders run on every call.
    runClocking();
  }
  
  /**
   * Can be {@code null} at the very beginning.
   */
  public BigDecimal getSimTime() {
    return simTimeValue;
  }

  public long getStepCount() {
    return stepCount;
  }

  public void incrementStepCount() {
    stepCount++;
  }
  
  /**
   * @return the simulation time, or zero if not set or negative
   */
  public BigDecimal getSimTimeOrZero() {
    // Null and negative times both read as zero.
    if (simTimeValue == null || simTimeValue.signum() < 0)
      return BigDecimal.ZERO;
    
    return simTimeValue;
  }

  public void setPaused(boolean paused) {
    this.paused = paused;
  }
  public boolean isPaused() {
    return paused;
  }
  
  /**
   * @param methodHandles
   */
  public void initializeInstances(List<Runnable> methodHandles, boolean isStaticGeneration, IHidEvaluationGuardian guardian) {
    try {
      // Inout ports are coerced only for dynamic generation, deepest instances first.
      if (!isStaticGeneration) {
        // deepest instances first
        List<XInstValueHolder> instValues = new ArrayList<>( instanceHolders.values() );
        // The comparator subtracts the first path length from the second, so lengths 1, 3 and 2
        // are visited as 3, 2, 1.
        Collections.sort(instValues, (o1, o2) -> {
          final ElementPath p1 = o1.getElementPath();
          final ElementPath p2 = o2.getElementPath();
          return p2.length () - p1.length();
        });
        for (XInstValueHolder instValue : instValues) {
          // Every per-instance step makes that instance current on the simulator first; the
          // finally block clears it again.
          this.setCurrentInstance(instValue);
          instValue.coerceInoutPorts();
        }
      }
      
      for (XInstValueHolder instValue : instanceHolders.values()) {
        this.setCurrentInstance(instValue);
        instValue.hasForkJoinAncestor();
      }
      
      // Variables are initialized for all instances before instance arrays are registered and
      // assignments gathered, so those steps see initialized variables.
      for (XInstValueHolder instValue : instanceHolders.values()) {
        this.setCurrentInstance(instValue);
        instValue.initVariables(true);
      }
      
      for (XInstValueHolder instValue : instanceHolders.values()) {
        this.setCurrentInstance(instValue);
        final IRfInstanceElement instElement = instValue.getELInstance().getElement();
        if (instElement == null)
          continue;
        
        // The instance element is pushed as the current scope for the array registration below.
        simulator.pushScope(instElement);
        
        final IRfNamedElement instType = instElement.xGetAssociatedType(instValue);
        // An instance whose type is a list is an instance array; its array holder is resolved by
        // name in the enclosing instance and stored there under that name.
        if (instType instanceof IRfListType) {
          // register the instance array in the enclosing instance holder
          final XInstValueHolder enclValue = instValue.resolveThisValue();
          
          IELParamValue dimListRet = XUtils.getScopeValue( enclValue.resolveMember(
              instElement.getName(), instElement, false, false, false, true, guardian) );
          if (dimListRet instanceof XArrayValueHolder) {
            enclValue.collectNumbers().put(instElement.getName(), (XArrayValueHolder) dimListRet);
          }
        }
      }
      
      // The initialization phase ends before numbers and local assignments are gathered, so those
      // steps run with post-initialization semantics.
      initPhase = false;
      
      for (XInstValueHolder instValue : instanceHolders.values()) {
        this.setCurrentInstance(instValue);
        instValue.isRootNamed();
      }
      
      for (XInstValueHolder instValue : instanceHolders.values()) {
        this.setCurrentInstance(instValue);
        // Numbers are gathered only for dynamic generation; local assignments are collected in
        // both modes.
        if (!isStaticGeneration)
          instValue.gatherNumbers(methodHandles);
        instValue.collectLocalAssigns(methodHandles, isStaticGeneration);
      }
      
      // Drivers are resolved after all instances have registered their drivers during the previous
      // steps.
      for (XInstValueHolder instValue : instanceHolders.values()) {
        this.setCurrentInstance(instValue);
        resolveDrivers(instValue);
      }
      
      // These maps only serve initialization; once cleared, getDrivers and getNumber return null
      // until new entries are added.
      driverMap.clear();
      sharedPortRefs.clear();
      numberByIndex.clear();
    }
    finally {
      setCurrentInstance((XInstValueHolder) null);
    }
  }
  
  /**
   * Final step in the initialization process 
   * @param methodHandles
   */
  public void finishInitialization(List<Runnable> methodHandles) {
    try {
      // The flag is cleared here as well, for callers that reach this step without clearing it
      // earlier.
      initPhase = false;
      
      // Struct holders are located for all instances before any override is evaluated.
      for (XInstValueHolder instValue : instanceHolders.values()) {
        this.setCurrentInstance(instValue);
        instValue.findStructHolder();
      }
      
      // Pending overrides come first: declaration assignments run now and the others are
      // scheduled; then registered overrides run, outer instances first.
      evaluatePendingOverrides();
      evaluateOverrides();
      
      // Member holders of each instance are created after the overrides have run.
      for (XInstValueHolder instValue : instanceHolders.values()) {
        this.setCurrentInstance(instValue);
        createMemberHolders(instValue, instValue);
      }
      
      // The method handles collected by initializeInstances run last, in list order.
      for (Runnable code : methodHandles) {
        code.run();
      }
    }
    finally {
      setCurrentInstance((XInstValueHolder) null);
    }
  }

  private void updateTimeScale(ELInstance instValue) {
    IRfNamedElement timeScaleHolder = instValue.getNamedElement(true);
    // Only Verilog instances take part in the time scale.
    if (timeScaleHolder == null || timeScaleHolder.getLanguageKind() != LanguageKind.VLOG)
      return;

    TimeScale instanceTimeScale = XUtils.getElementTimeScale(timeScaleHolder);
    // The smallest precision exponent wins: instances with exponents -9 and -12 leave -12.
    if (this.timeScale == null || instanceTimeScale.precisionExponent < this.timeScale.precisionExponent)
      this.timeScale = instanceTimeScale;
  }

  /**
   * Invoke monitors and remove the other events
   */
  public void runMonitors() {
    final Iterator<IXSimEvent> itMonitors = monitorEvents.iterator();
    while (itMonitors.hasNext()) {
      final IXSimEvent timedEvent = itMonitors.next();
      timedEvent.execute();
      // Monitor events stay for later calls; any other event runs once and is removed.
      if (timedEvent instanceof XMonitorEvent)
        continue;
      
      itMonitors.remove();
    }
  }

  public void runPendingEvents() {
    // The list is not cleared here; reset clears it.
    synchronized (pendingEvents) {
      for (IXSimEvent timedEvent : pendingEvents) {
        timedEvent.execute();
      }
    }
  }

  /**
   * Add a new monitor 
   * @param operator
   */
  public void addMonitor(final IHidOperator operator) {
    // Each monitor is evaluated in an empty context with a guardian that does not throw on
    // evaluation errors.
    monitorEvents.add( 
        new XMonitorEvent(operator, emptyContext(), getGuardian(false)));
  }
  
  /**
   * @param timedEvent
   */
  public void addMonitorEvent(final IXSimEvent timedEvent) {
    monitorEvents.add(timedEvent);
  }

  public void addPendingEvent(IXSimEvent timedEvent) {
    pendingEvents.add(timedEvent);
  }

  public XThread getActiveThread() {
   return simulator.getThreadScheduler().getCurrentThread();
  }

  public Map<ElementPath, XInstValueHolder> getInstanceHolders() {
    return instanceHolders;
  }

  public void report(String errorMessage) {
    simulator.unregisterName(errorMessage);
  }
  
  public void printError(String errorMessage) {
    simulator.setBooleanOverride(errorMessage, true);
  }
  
  /**
   * @param string
   */
  public void printMessage(String string) {
    simulator.printMessage(string, true);
  }

  /**
   * @param message
   * @param typeErrorData element of the error
   */
  public void reportAt(String message, IRfDefElement typeErrorData) {
    simulator.unregisterDefinition(message, typeErrorData);
  }

  /**
   * @param message
   * @param typeErrorData element of the error
   * @param warningId
   */
  public void reportAtWithId(String message, IRfDefElement typeErrorData, int warningId) {
    simulator.registerDefinitionAt(message, typeErrorData, warningId);
  }

  public void setCurrentInstance(XInstValueHolder valueHolder) {
    // A null holder clears the current instance, as the finally blocks above rely on.
    simulator.pushInstance(valueHolder);
  }

  /**
   * @param methodCall
   * @param thread
   */
  public void onMethodCall(MethodCallStatement methodCall, XThread thread) {
    if (contributor != null)
      contributor.executeCall(methodCall, thread);
  }
 
  /**
   * @param asyncCall
   * @param thread
   * @param internalTimer
   */
  public void onMethodCallAsync(MethodCallStatement asyncCall, XThread thread, boolean internalTimer) {
    if (contributor != null) {
      contributor.executeCallWithFlag(asyncCall, thread, internalTimer);
    }
  }

  /**
   * Evaluates the drivers of values driven from several places whose selects overlap.
   * @param evaluator
   */
  private void resolveDrivers(final XInstValueHolder evaluator) {
    // The instance's drivers are removed from the map as they are resolved, so each instance is
    // resolved at most once.
    final Map<String, List<Driver>> drivers = driverMap.remove(evaluator);
    if (drivers == null || drivers.isEmpty())
      return;
      
    setParserPath(evaluator.getParserPath2());
    
    List<List<Driver>> drvSire = null;
    for (List<Driver> allDrivers : drivers.values()) {
      // Names with a single driver are never checked.
      if (allDrivers.size() < 2)
        continue;
      
      // Each driver pair is compared select by select up to the shorter select list; a dimension
      // in which the two selects do not intersect makes the pair disjoint.
      drv1:
      for (int iDrv1 = 0; iDrv1 < allDrivers.size(); ++iDrv1) {
        final Driver drv1 = allDrivers.get(iDrv1);
        setLine(drv1.operator.getLine());
        drv1.computedSelects = getDriverSelects(drv1.operator.getOverrideEvaluator(), drv1);
        
        drv2:
        for (int iDrv2 = iDrv1 + 1; iDrv2 < allDrivers.size(); ++iDrv2) {
          final Driver drv2 = allDrivers.get(iDrv2);
          drv2.computedSelects = getDriverSelects(drv2.operator.getOverrideEvaluator(), drv2);
          // A driver with no selects drives the whole value, so pairing it with any other driver
          // counts as an overlap.
          if (drv1.computedSelects != null && drv2.computedSelects != null) {
            // test the selects for crossing items
            final int minSize = Math.min(drv1.computedSelects.size(), drv2.computedSelects.size());
            for (int iSize = 0; iSize < minSize; ++iSize) {
              final XComputedSelect item1 = drv1.computedSelects.get(iSize);
              final XComputedSelect item2 = drv2.computedSelects.get(iSize);
              if (item1.intersect(item2) == null)
                // disjoint selects, check the next driver
                continue drv2;
            }
          }
          
          // The first overlapping pair marks the whole driver list and the scan moves on to the
          // next name; for example a[3:0] and a[2] overlap, while a[3:0] and a[7:4] do not.
          if (drvSire == null)
            drvSire = new ArrayList<>();
          
          drvSire.add(allDrivers);
          break drv1; // continue in top loop
        }
      }
    }
    
    if (drvSire == null || drvSire.isEmpty())
      return;
      
    // Marked lists are handled after the scan, each driver's hid being evaluated in its own scope
    // with a copy of a guardian that does not throw.
    final IHidEvaluationGuardian guardian = getGuardian(false);
    for (List<Driver> allDrivers : drvSire) {
      for (Driver currDriver : allDrivers) {
        // evaluate in scope the value, get the holder and the type name
        final ELParamValueScope hidRet = ELUtils.evaluateHidObject(
            (IHidObject) currDriver.hid, 
            (IHidEvaluator) null, 
            (BitVectorContext) null, 
            guardian.copy());
        if (ELUtils.isUndefined(hidRet)) {
          this.printError("Fail to evaluate '" + currDriver.hid + "' in scope of '" + currDriver.hid.getOverrideEvaluator() + "' (id:0010).");
          continue;
        }
        
        IELParamValue resultEvaluation = hidRet.value;
        // For an array, each item other than a tristate value is replaced by a copy, and every
        // port reference sharing the original item is pointed at the copy; the loop stops after
        // the first array driver.
        if (resultEvaluation instanceof XArrayValueHolder) {
          final XArrayValueHolder arr = (XArrayValueHolder) resultEvaluation;
          if (arr.isEmpty())
            break;
          
          final List<IELParamValue> members = arr.getItems();
          for (int iMem = 0; iMem < members.size(); ++iMem) {
            final IELParamValue currMem = members.get(iMem);
            if (currMem instanceof ParamValueNumber.ParamValueNumber_Tristate)
              continue;
            // The shared references are looked up with the original item, because the map compares
            // keys by identity.
            final IELParamValue tmpVal = ParamValueNumber.copyOf(currMem);
            members.set(iMem, tmpVal);
            final List<SharedPortReference> allRefsToSim = sharedPortRefs.get(currMem); // currMem by reference, NOT value
            if (allRefsToSim == null || allRefsToSim.isEmpty())
              continue;
            
            for (SharedPortReference shareRef : allRefsToSim) {
              shareRef.holder.putValueDirectly(shareRef.name, tmpVal);
            }
          }
          break;
        }
        else if (resultEvaluation instanceof XValueHolder)
          break;
        
        // For a number value, the driving operator is registered as an override on the index of
        // that value.
        XUtils.addToSetMap(getIndex(XUtils.unwrapValue(hidRet.value, true), true), currDriver.operator, overridesByIndex);
        
        if (resultEvaluation instanceof ParamValueNumber.ParamValueNumber_Tristate)
          continue;
        // The stored value is replaced by a copy in its holder, and the port references that
        // shared the original are pointed at the copy.
        final IELParamValue tmpVal = ParamValueNumber.copyOf(resultEvaluation);
        final String fldName = XUtils.getHidName((IHid) currDriver.hid);
        hidRet.evaluator.putValueDirectly(fldName, tmpVal);
        
        final List<SharedPortReference> allRefsToSim = sharedPortRefs.get(resultEvaluation); // resultEvaluation by reference, NOT value
        if (allRefsToSim == null || allRefsToSim.isEmpty())
          continue;
        
        for (SharedPortReference shareRef : allRefsToSim) {
          shareRef.holder.putValueDirectly(shareRef.name, tmpVal);
        }
      }
    }
  }

  private ListContainer<XComputedSelect> getDriverSelects(IHidEvaluator evaluator, Driver driver) {
    // Without select objects the driver stands for the entire variable, or for the selects an
    // XSelectOperator supplied.
    if (driver.selectObjects == null)
      // entire variable
      return driver.computedSelects;
    
    // already computed selects are reused
    if (driver.computedSelects != null)
      return driver.computedSelects;
      
    // The result is not stored here; resolveDrivers stores it in the driver after the call.
    return computeSelects(driver.selectObjects, null, evaluator, false, getGuardian(true), null);
  }

  /**
   * Registers the net drivers of an override operator.
   * @param overrideEvaluator the holder where the overrides are defined
   * @param operands the driven operands
   */
  public void registerDrivers(final XInstValueHolder overrideEvaluator, final List<IHidObject> operands, XEvalOverrideHidOperator hidOper) {
    for (IHidObject operand : operands) {
      final Hid override = XUtils.asHid(operand);
      // Only operands that are hids of a net are registered; other operands are skipped.
      if (override == null || XUtils.getNetTypeOfHid(override) == NetType.NONE)
        // not a net value
        continue;
      
      final IHidEvaluationGuardian guardian = getGuardian(true);
      
      // The hid is wrapped in the override's evaluator unless it already is such a wrapper, so it
      // evaluates in the scope where the override is written.
      final Hid elabMapKey = override instanceof XEvalOverrideHid ? override : new XEvalOverrideHid(overrideEvaluator, override);
      final ELParamValueScope hidRet = ELUtils.evaluateHidObject((IHidObject) elabMapKey, (IHidEvaluator) overrideEvaluator, (BitVectorContext) null, guardian.copy());
      if (ELUtils.isUndefined(hidRet)) {
        this.printError("Fail to evaluate '" + elabMapKey + "' in scope of '" + overrideEvaluator + "' (id:0013)");
        continue;
      }
      
      // The driver is filed under the instance holder that owns the evaluated net; nets not owned
      // by an instance holder are skipped.
      if (!(hidRet.evaluator instanceof XInstValueHolder))
        continue;
      
      final XInstValueHolder hidHolder = (XInstValueHolder) hidRet.evaluator;
      final Map<String, List<Driver>> oldDrvMap = driverMap.get(hidHolder);
      Map<String, List<Driver>> drvMap = oldDrvMap;
      if (drvMap == null) {
        drvMap = new HashMap<>();
        driverMap.put(hidHolder, drvMap);
      }
      
      // Only accesses carry select objects; a plain hid drives the whole net.
      final List<IHidObject> allDimensions = HidUtils.isHidAccess(operand) ? ((HidAccess) operand).getSelects() : null;
      
      final String mapKey = XUtils.getHidName((IHid) elabMapKey);
      List<Driver> allDrivers = drvMap.get(mapKey);
      if (allDrivers == null) {
        allDrivers = new LinkedList<>();
        drvMap.put(mapKey, allDrivers);
      }
      // The list keeps registration order per net name.
      final Driver driver = new Driver((XEvalOverrideHid) elabMapKey, allDimensions, hidOper);
      // Select operators bring precomputed selects, which getDriverSelects then reuses.
      if (operand instanceof XSelectOperator)
        driver.computedSelects = ((XSelectOperator) operand).getComputedSelects();
      
      allDrivers.add(driver);
    }
  }
  
  public List<Driver> getDrivers(final XInstValueHolder evaluator, final String hidName, ListContainer<XComputedSelect> computedSelects) {
    // Null when the instance or the name has no drivers.
    final Map<String, List<Driver>> allDrivers = driverMap.get(evaluator);
    if (allDrivers == null)
      return null;
    
    final List<Driver> selDrivers = allDrivers.get(hidName);
    if (selDrivers == null)
      return null;
    
    // the hid is accessed at once
    if (computedSelects == null)
      return selDrivers;
    
    // a driver without selects drives the entire value
    for (Driver selDriver : selDrivers) {
      if (selDriver.computedSelects == null)
        return selDrivers;
    }
    
    // Only first-dimension selects are compared; the set starts with the requested one and
    // compares by identity.
    final Set<XComputedSelect> tmpSel = Collections.newSetFromMap(new IdentityHashMap<XComputedSelect, Boolean>());
    tmpSel.add(computedSelects.get(0));
    final List<Driver> retDrivers = new ArrayList<>();
    
    // The set grows until stable: a driver's first select that intersects a select in the set is
    // added and the scan restarts.
    loop:
    while (true) {
      retDrivers.clear();
      for (Driver selDriver : selDrivers) {
        // the first dimension
        final XComputedSelect csel = selDriver.computedSelects.get(0);
        // With request [3:0] and drivers [2:1], [5:2] and [7:6], the first two join and are
        // returned, while [7:6] meets none of them and is left out.
        if (tmpSel.contains(csel)) {
          retDrivers.add(selDriver);
          continue;
        }

        // Each restart adds a select not yet in the set, so the loop ends after at most one
        // restart per driver.
        for (XComputedSelect computedSel : tmpSel) {
          if (csel.intersect(computedSel) != null) {
            // expand intersection and start over
            tmpSel.add(csel);
            continue loop;
          }
        }
      }
      
      return retDrivers;
    }
  }

  public XSimMode getSimMode() {
    return simulator.getSimMode();
  }
  
  public boolean isExtendedMode() {
    return simulator.isInteractive();
  }
  
  public void setParserPath(final ParserPath parserPath) {
    simulator.setCurrentPath(parserPath);
  }
  
  public void setLine(final int line) {
    simulator.setCurrentLine(line);
  }

  public ParserPath getParserPath() {
    return simulator.getCurrentPath();
  }

  public int getLine() {
    return simulator.getCurrentLine();
  }

  public int getInstanceCount() {
    return instanceHolders.size();
  }

  public void schedule(final XSimRegion.XRegionKind region, final IXSimEvent timedEvent) {
    // Zero delay: the event runs in the given region of the current time step.
    simulator.getThreadScheduler().scheduleEvent(BigDecimal.ZERO, region, timedEvent);
  }

  public void beforeRun() {
    if (contributor != null) 
      contributor.onStart();
    if (contributorAlt != null)
      contributorAlt.onStart();
  }

  public void afterRun() {
    if (contributor != null) 
      contributor.onStop();
    if (contributorAlt != null)
      contributorAlt.onStop();
  }

  public IXValueHolderFactoryContributor getContributor() {
    return contributor;
  }

  public IXValueHolderFactoryContributor getContributorAlt() {
    return contributorAlt;
  }
  
  public void setContributor(IXValueHolderFactoryContributor contributor) {
    this.contributor = contributor;
  }
  
  public void setContributorAlt(IXValueHolderFactoryContributor contributorAlt) {
    this.contributorAlt = contributorAlt;
  }

  public void resumeWaiting(int index) {
    // The list is removed before its threads resume, so a later trigger on the index finds no
    // waiters.
    if (waitingByIndex.isEmpty())
      return;
    
    final List<WaitingThread> waiting = waitingByIndex.remove(index);
    if (waiting == null)
      return;
    
    for (WaitingThread toRemove : waiting) {
      toRemove.resume();
    }
  }

  /**
   * Adds a thread to the waiting list of a value index. 
   * 
   * @param index the trigger element
   * @param activeCount the waiting thread
   */
  public void addWaiting(int index, WaitingThread activeCount) {
    List<WaitingThread> threadsWaiting = waitingByIndex.get(index); 
    // Waiters are kept in call order, and the same thread may appear more than once; resume acts
    // once per WaitingThread object.
    if (threadsWaiting == null) {
      threadsWaiting = new ArrayList<>();
      waitingByIndex.put(index, threadsWaiting);
    }
    threadsWaiting.add(activeCount);
  }
  
  /**
   * Schedules the resume of the threads waiting on a value index.
   * 
   * @param index
   * @param beforeTrigger the region in which the resume is scheduled
   */
  public void scheduleResume(int index, final XSimRegion.XRegionKind beforeTrigger) {
    // Negative indexes have no value behind them and are ignored.
    if (index < 0)
      return;
    // The change is recorded even when no thread waits on the index.
    changedVars.set(index);
    
    if (waitingSets.isEmpty())
      return;
    
    // A resume event is scheduled only when a waiting set exists for the index; waitingByIndex is
    // not consulted here.
    if (!waitingSets.containsKey(index))
      return;
    
    schedule(beforeTrigger, new XResumeThreadEvent(index, this));
  }
  
  /**
   * @return the indexes of the values changed since the last call
   */
  public BitSet getChangedVars() {
    // Returns a snapshot and clears the record, so each change is reported to one caller only.
    BitSet changed = (BitSet) changedVars.clone();
    changedVars.clear();
    return changed;
  }

  /**
   * Resumes the threads waiting on a value index, immediately.
   */
  public void resumeWaitingSet(int index) {
    if (index < 0)
      return;

    if (waitingSets.isEmpty())
      return;
    
    // The set is kept after resuming; each WaitingThread resumes at most once, so a repeated
    // trigger does not reschedule the same entry.
    final Set<WaitingThread> threadsWaiting = waitingSets.get(index);
    if (threadsWaiting == null)
      return;
    
    for (WaitingThread toRemove : threadsWaiting) {
      toRemove.resume();
    }
  }
  
  /**
   * @param destElement the value to register the thread to
   * @param thread
   */
  public void addWaitingOn(IELParamValue destElement, WaitingThread thread) {
    // The index of a number is created on demand, so any value can be waited on.
    final int index = getIndex(destElement, true);
    
    Set<WaitingThread> threadsWaiting = waitingSets.get(index);
    if (threadsWaiting == null) {
      threadsWaiting = new LinkedHashSet<>();
      waitingSets.put(index, threadsWaiting);
    }
    // Removing first drops an equal older entry, so the new, not yet resumed object takes its
    // place at the end of the order.
    threadsWaiting.remove(thread);
    threadsWaiting.add(thread);
  }
  
  /**
   * @param destElement
   * @return >=0 if available, -1 otherwise
   */
  public int getIndex(final IELParamValue destElement, boolean createIntegralHandle) {
    // Holders use their stamp, numbers their position, black-box values -1; other values throw
    // UnsupportedOperationException.
    if (destElement instanceof XValueHolder)
      return ((XValueHolder) destElement).getStamp();
    else if (destElement instanceof ParamValueNumber)
      return getNumberIndex((ParamValueNumber) destElement, createIntegralHandle);
    else if (destElement instanceof IELParamValue.BBoxValue)
      return -1;
    else
      throw new UnsupportedOperationException();
  }

  private int getNumberIndex(ParamValueNumber valueNumber, boolean createIntegralHandle) {
    final DVTNumber value = valueNumber.getNumber();
    int index = value.getPosition();
    // A number without a position gets the next id when asked to; the number is replaced by one
    // that carries it, so later calls read the same index.
    if (index < 0 && createIntegralHandle) {
      index = nextId();
      valueNumber.setNumber( value.withPosition(index, true) );
    }
    
    return index;
  }

  public Collection<XEvalOverrideHidOperator> getOverrides(int index) {
    return overridesByIndex.get(index);
  }
  
  public Map<Integer, Set<XEvalOverrideHidOperator>> getOverridesByIndex() {
    return overridesByIndex;
  }
  
  /**
   * Add an assignment evaluated when the initialization is done.
   * @param indexLHS 
   * @param driver
   */
  public void addPendingOverride(final int indexLHS, final XEvalOverrideHidOperator driver) {
    // Queued in call order and handled by evaluatePendingOverrides during finishInitialization.
    pendingOverrides.add(driver);
  }
  

  public List<XEvalOverrideHidOperator> getPendingOverrides() {
    return pendingOverrides;
  }

  public Map<Integer, List<XEvalOverrideHidOperator>> getOverridesListByIndex() {
    return overridesListByIndex;
  }

  /**
   * Evaluate the pending override operators: declaration assignments at once, the others delayed
   * in the active region.
   */
  public void evaluatePendingOverrides() {
    if (pendingOverrides == null)
      return;

    final IHidEvaluationGuardian evaluationGuardian = getGuardian(false);

    for (XEvalOverrideHidOperator op : pendingOverrides) {
      // Declaration assignments and declaration expressions are evaluated at once.
      boolean isDeclaration = op.hasOccurrence(HidOperatorQualifier.IS_DECLARATION_ASSIGN) || 
          op.hasOccurrence(HidOperatorQualifier.IS_DECLARATION_EXPRESSION);
      if (isDeclaration) {
        evaluateOverride(op);
        continue;
      }
      
      // make it pending into the active queue just after this moment
      final ParserPath parserPath = this.getParserPath();
      // The evaluation is delayed by zero time into the Active region; the list itself is not
      // cleared here.
      evaluationGuardian.callbackDelayedAssign(BigDecimal.ZERO, XSimRegion.XRegionKind.Active, () -> {
        setParserPath(parserPath);
        setLine(op.getLine());

        evaluateOverride(op);
      });
    }
    
  }

  /**
   * Evaluate the registered override operators, outer instances first.
   */
  public void evaluateOverrides() {
    if (this.overridesByIndex == null)
      return;
    
    // eliminate duplicates
    final Set<XEvalOverrideHidOperator> opsSet = new LinkedHashSet<>();
    // The same operator can be registered under several indexes; the linked set keeps one copy of
    // each in first-seen order.
    for (Set<XEvalOverrideHidOperator> opValues : overridesByIndex.values()) {
      for (XEvalOverrideHidOperator opValue : opValues) {
        opsSet.add(opValue);
      }
    }

    final List<XEvalOverrideHidOperator> ops = new ArrayList<>(opsSet);
    // Sorted by path length, shortest first; the sort is stable, so operators at the same depth
    // keep the order in which they were first seen.
    Collections.sort(ops, (o1, o2) -> {
      XValueHolder context1 = o1.getOverrideEvaluator();
      XValueHolder context2 = o2.getOverrideEvaluator();
      final ElementPath path1 = context1.getElementPath();
      final ElementPath path2 = context2.getElementPath();
      return path1.length() - path2.length();
    });
    
    for (XEvalOverrideHidOperator op : ops) {
      evaluateOverride(op);
    }
  }

  /**
   * Evaluate an override operator in its own evaluation scope
   */
  private void evaluateOverride(final XEvalOverrideHidOperator op) {
    // The label names the kind of statement shown for the evaluation frame.
    final String evalMode = op.hasQualifier(HidOperatorQualifier.IS_PORT_CONNECTION.value()) ? "port connection" : "assign";

    final IHidEvaluationGuardian guardian = getGuardian(true);
    final ParserPath parserPath = op.getParserPath();
    final int line = op.getLine();
    // The operator's own parser path and line become current, so messages from the evaluation
    // point to its source.
    setParserPath(parserPath);
    setLine(line);

    final XFrameBlockEvalScope contextFrame = new XFrameBlockEvalScope(
        null, op.getOverrideEvaluator(), null, guardian, null, op.getParserPath(), evalMode, true);
    try {
      // The evaluation frame is entered only in UVM mode, and ended in the finally block under the
      // same test.
      if (isUvmEnabled())
        guardian.startEvalScope(contextFrame);

      final XThread domainThread = guardian.getActiveThread();
      // When the active thread has an interpreter stack frame, it is pointed at the operator's
      // location and the statement start and end callbacks bracket the evaluation.
      IntrpStackFrame frame = domainThread != null ? getStackFrame(domainThread) : null;
      try {
        if (frame != null) {
          frame.setPath(parserPath);
          frame.setDefaultPath(parserPath);
          frame.lineNumber = line;

          // A canceled build throws here and is rethrown by the catch below.
          guardian.checkBuildCanceled();
          guardian.callbackStartStatement(domainThread, op);
        }
        // The operator is evaluated with no evaluator argument or context, using a copy of a
        // guardian that throws on evaluation errors.
        ELUtils.evaluateHidObject(
            (IHidObject) op, 
            (IHidEvaluator) null, 
            (BitVectorContext) null, 
            guardian.copy());
      }
      finally {
        if (frame != null) {
          guardian.callbackEndStatement(domainThread, op);
        }
      }
    }
    catch (XThread.XSuspendThreadException suspend) {
    }
    catch (BuildCancelException e) {
      throw e;
    }
    catch (Exception e) {
      // A thread suspension is ignored, a canceled build is passed on, and any other failure is
      // logged without stopping the caller.
      DVTLogger.INSTANCE.logError(e);
    }
    finally {
      if (isUvmEnabled()) {
        guardian.endEvalScope(contextFrame);
      }
    }

  }

  private IntrpStackFrame getStackFrame(final XThread domainThread) {
    final XEvalScope top = domainThread.findScope(false);
    if (top == null)
      return null;

    final IStackFrame frame = top.getStackFrame();
    if (!(frame instanceof IntrpStackFrame))
      return null;

    return (IntrpStackFrame) frame;
  }

  /**
   * Applies the forces of both given values (any can be {@code null}), the second one first.
   * @param newFrame
   * @param oldFrame
   * @param destElement
   * @param evaluationGuardian
   */
  public void applyForces(final ForceValue newFrame, final ForceValue oldFrame, IELParamValue destElement, IHidEvaluationGuardian evaluationGuardian) {
    if (newFrame == null && oldFrame == null)
      return;
    
    // The old force is applied before the new one, so where both write the same part the new
    // force's value remains.
    if (oldFrame != null)
      oldFrame.apply(destElement, evaluationGuardian);
    if (newFrame != null)
      newFrame.apply(destElement, evaluationGuardian);
  }
  
  public ForceValue removeForce(int index) {
    // An empty table is answered without a lookup.
    if (forceByIndex.isEmpty())
      return null;
    
    return forceByIndex.remove(index);
  }
  
  public ForceValue removeForceAlt(int index) {
    if (forceAltByIndex.isEmpty())
      return null;
    
    return forceAltByIndex.remove(index);
  }
  
  public List<XEvalOverrideHidOperator> getOverrideList(int index) {
    if (overridesListByIndex.isEmpty())
      return null;
    
    return overridesListByIndex.get(index);
  }
  
  public void putForce(final int index, final ForceValue frame) {
    // A null force is ignored and never stored.
    if (frame == null)
      return;
    
    forceByIndex.put(index, frame);
  }
  
  public void putForceAlt(final int index, final ForceValue frame) {
    if (frame == null)
      return;
    
    forceAltByIndex.put(index, frame);
  }
  
  public void force(XEvalOverrideHidOperator frameOperator) {
    // Force and release differ only in the release flag; the Alt variants use the second table.
    updateForce(frameOperator, false, forceByIndex);
  }
  
  public void release(XEvalOverrideHidOperator frameOperator) {
    updateForce(frameOperator, true, forceByIndex);
  }
  
  public void forceAlt(XEvalOverrideHidOperator frameOperator) {
    updateForce(frameOperator, false, forceAltByIndex);
  }
  
  public void releaseAlt(XEvalOverrideHidOperator frameOperator) {
    updateForce(frameOperator, true, forceAltByIndex);
  }
  
  /**
   * @param frameOperator
   * @param isRelease
   * @param driverMap the force values by index
   */
  public void updateForce(XEvalOverrideHidOperator frameOperator, boolean isRelease, Map<Integer, ForceValue> driverMap) {
    final IHidEvaluationGuardian evaluationGuardian = getGuardian(false);
    
    final IHidObject lhValue = frameOperator.getLHValue();
    final XValueHolder context = frameOperator.getOverrideEvaluator();

    // A concatenated left-hand side is split into its operands, each forced or released on its
    // own.
    final List<IHidObject> objects = XUtils.flattenObjects(lhValue);
    
    // the hids of the right-hand side
    final Set<IHid> driverValues;
    // A release collects no right-hand side hids; a force collects the hids its right-hand side
    // refers to.
    if (isRelease)
      driverValues = Collections.emptySet();
    else
      driverValues = XUtils.collectReferencedHids(frameOperator.operator, XUtils.implicitAndConstantFlattening, context, evaluationGuardian.copy());
    
    int nOffset = 0;
    
    for (IHidObject obj : objects) {
      // Operands that are not hids, and hids that evaluate to undefined, are skipped.
      final Hid lhs = XUtils.asHid(obj);
      if (lhs == null)
        continue;
      
      final ELParamValueScope hidRet = ELUtils.evaluateHidObject(obj, (IHidEvaluator) context, (BitVectorContext) null, evaluationGuardian.copy());
      final IELParamValue destElement = XUtils.getScopeValue(hidRet);
      if (ELUtils.isUndefined(destElement))
        continue;

      // The index of the forced value is created when needed, so any value can carry a force.
      int index = getIndex(XUtils.unwrapValue(destElement, true), true);
      
      boolean noSelects = true;
      // The driver's hid is wrapped in the holder where the left-hand side was found.
      ForceValue.ForceDriver ldriver = new ForceValue.ForceDriver(
          new XEvalOverrideHid((XValueHolder) XUtils.getScopeEvaluator(hidRet), lhs), null, frameOperator, isRelease);
      
      // Selects come from the proxy of a selected value or from a select operator; either one
      // marks the driver as partial.
      final XSelectProxy lhSelectProxy = destElement.getSelectProxy();
      if (lhSelectProxy != null) {
        ldriver.computedSelects = lhSelectProxy.selects;
        noSelects = false;
      }
      
      if (obj instanceof XSelectOperator) {
        ldriver.computedSelects = ((XSelectOperator) obj).getComputedSelects();
        noSelects = false;
      }
      
      // With several operands each gets its slice of the right-hand side in flattened order:
      // widths 4 then 8 give bits [3:0] and [11:4].
      if (objects.size() > 1) {
        // each operand gets its slice of the right-hand side
        final int selSize = XUtils.getScopeValue(ELUtils.evaluateHidObjectForSize(obj, (IHidEvaluator) context, (IRfNamedElement) null,
            evaluationGuardian.copy())).getNumber().width();
        // A copy of the operator gets the operand as left-hand side and the slice as right-hand
        // side, so the original operator is left unchanged.
        final HidOperator rhsOp = frameOperator.operator.shallowCopy();
        rhsOp.setLHValue(obj);
        final XSelectOperator rhsOpSelect = new XSelectOperator(frameOperator.operator.getFirstRHValue(), 
            selSize - 1 + nOffset, nOffset);
        rhsOp.setRHValues(rhsOpSelect);
        ldriver.operator = new XEvalOverrideHidOperator(frameOperator.getOverrideEvaluator(), rhsOp, frameOperator.getParserPath());
        nOffset += selSize;
      }

      // The entry is updated for the forced value itself and then, below, for each referenced
      // right-hand side value.
      updateForceEntry(index, isRelease, noSelects, ldriver, driverMap, evaluationGuardian);

      for (IHid hid : driverValues) {
        final IELParamValue hidVal = XUtils.getScopeValue(ELUtils.evaluateHidObject((IHidObject) hid, (IHidEvaluator) context,
            (BitVectorContext) null, evaluationGuardian.copy()));
        // Instance holders among the right-hand side values are skipped.
        if (hidVal instanceof XInstValueHolder)
          continue;
        
        updateForceEntry(getIndex(XUtils.unwrapValue(hidVal, false), true), isRelease, noSelects, ldriver, driverMap, evaluationGuardian);        
      }
    } // for LHS
  }
  
  private void updateForceEntry(
      final int index, 
      final boolean isRelease, 
      final boolean noSelects, 
      final ForceValue.ForceDriver ldriver, 
      final Map<Integer, ForceValue> driverMap,
      IHidEvaluationGuardian evaluationGuardian) {
    // Releasing the whole value removes its entry and the entries of every index its drivers own.
    if (isRelease && noSelects) {
      // remove the entire entry
      removeForceEntry(index, driverMap);
      return;
    }
    
    final ForceValue frame = driverMap.get(index);
    // A partial release of an index without a force does nothing; otherwise the driver is released
    // and an entry left with no drivers is removed.
    if (isRelease) {
      if (frame == null)
        // already removed
        return;
      
      frame.releaseDriver(index, ldriver, frame, evaluationGuardian);
      if (frame.drivers.isEmpty())
        removeForceEntry(index, driverMap);
    }
    else {
      // A force creates the entry on first use, or adds the driver to the existing one.
      if (frame == null) {
        driverMap.put(index, new ForceValue( ).addDriver(ldriver, index));
      }
      else
        frame.addDriver(ldriver, index);
    }
  }

  private void removeForceEntry(final int index, final Map<Integer, ForceValue> driverMap) {
    // Each driver records every index it was added under, so removing one entry also removes those
    // other indexes from the table.
    final ForceValue externalFree = driverMap.remove(index);
    if (externalFree == null)
      return;

    // remove also the entries of all the indexes driven by the same drivers
    for (ForceValue.ForceDriver driver : externalFree.drivers) {
      for (Integer integer : driver.owners) {
        driverMap.remove(integer);
      }
    }
  }

  public XInstValueHolder getRootHolder() {
    return rootHolder;
  }

  public boolean isVirtual(final IRfMethodElement methodElem) {
    if (methodElem == null)
      return false;
    
    // Cached by method identity for the life of the run; reset clears it.
    Boolean virtual = virtualCache.get(methodElem);
    if (virtual == null) {
      virtual = methodElem.isVirtual();
      virtualCache.put(methodElem, virtual);
    }
    return virtual;
  }

  public boolean hasEncryptedCode(IRfScopeElement unitScope) {
    final RfMixedLangProject lp = simulator.getLanguageProject();
    // Without a language project no scope counts as encrypted.
    if (lp != null && lp.xHasEncryptedCode(unitScope))
      return true;
    
    return false;
  }
  
  public boolean isOpt1Enabled() {
    return opt1Enabled;
  }
  
  public boolean isOpt2Enabled() {
    return opt2Enabled;
  }
  
  /**
   * @param index
   * @return
   */
  public ParamValueNumber getNumber(int index) {
    return numberByIndex.get(index);
  }
  
  /**
   * @param index
   * @param paramValue
   */
  public void putNumber(int index, ParamValueNumber paramValue) {
    numberByIndex.put(index, paramValue);
  }
  
  /**
   * Drops the number kept under a value index once that value has changed.
   */
  public void clearChanged(int index) {
    numberByIndex.remove(index);
  }
  
  /**
   * Register a port reference sharing the given value.
   * 
   * @param settingPort the port name
   * @param implied the shared value
   * @param instance the instance holding the port
   */
  public void addSharedPortReference(final String settingPort, final ParamValueNumber implied, final XInstValueHolder instance) {
    // Keyed by the number object's identity, so only references to that same object are found
    // later by resolveDrivers.
    XUtils.addToListMap(
        implied, 
        new SharedPortReference(settingPort, instance), 
        sharedPortRefs);
  }
  
  public void completeContributor() {
    if (contributor != null)
      contributor.flush();
  }
  
  /**
   * A port name together with the instance holder whose port shares a value.
   */
  private static class SharedPortReference {
    private String name;
    private XInstValueHolder holder; 
    
    public SharedPortReference(final String id, final XInstValueHolder host) {
      name = id;
      holder = host;
    }
  }
  
  public void enableTestMode() {
    testMode = true;
  }
  
  public boolean isTestModeEnabled() {
    return testMode;
  }

  /**
   * Builds, through the contributor of the language (the alternate one for VHDL), the select
   * access on base that picks one instance's slice of a port connection.
   */
  public HidAccess createSelectAccess(IHidObject base, int width, int offset, boolean plus, LanguageKind lang) {
    // VHDL uses contributorAlt and every other language uses the Verilog contributor; null when
    // that contributor is absent.
    IXValueHolderFactoryContributor c = lang == LanguageKind.VHDL ? contributorAlt : contributor;
    return c == null ? null : c.createAccess(base, width, offset, plus);
  }

  /**
   * As createSelectAccess, for a slice that starts from the constant index low.
   */
  public HidAccess createIndexedSelectAccess(int low, int width, int offset, boolean plus, LanguageKind lang) {
    IXValueHolderFactoryContributor c = lang == LanguageKind.VHDL ? contributorAlt : contributor;
    return c == null ? null : c.createAccessRange(low, width, offset, plus);
  }

  public HidOperator createOperator(IHidObject hsObject, IHidObject rhsObject) {
    // Without a Verilog contributor operators cannot be built and an UnsupportedOperationException
    // is thrown.
    if (contributor == null)
      throw new UnsupportedOperationException();
    
    return contributor.createOperator(hsObject, rhsObject);
  }

  /**
   * @return
   */
  public Random getRandom() {
    // Both generators are seeded from the same seed, so each produces the same sequence as the
    // other from its creation on.
    if (random == null)
      random = new Random( getSeed() );
    return random;
  }
  
  public Random getRandomAlt() {
    if (randomAlt == null)
      randomAlt = new Random( getSeed() );
    return randomAlt;
  }
  
  /**
   * @return the value of the first '+UVM_TESTNAME=' or '+OVM_TESTNAME=' run option, or null
   */
  public String getTestName() {
    return IXUVMElaborationStarter.extractOptionValue(options, List.of("+UVM_TESTNAME", "+OVM_TESTNAME"), false);
  }

  /**
   * @return The value of the last '+UVM_VERBOSITY=' or '+OVM_VERBOSITY=' option, when available, 
   *         or 'UVM_MEDIUM'
   */
  public String getUvmVerbosityOption() {
    String verboseLevel = "UVM_MEDIUM";
    if (options == null || options.isEmpty())
      return verboseLevel;
    
    try {
      for (String option : options) {
        // Options are matched case-sensitively, and the last non-empty value wins.
        if (!(option.startsWith("+UVM_VERBOSITY=") || option.startsWith("+OVM_VERBOSITY=")))
          continue;
        
        // Both prefixes have the same length, so one substring serves both:
        // "+OVM_VERBOSITY=UVM_HIGH" gives "UVM_HIGH".
        final String level = option.substring("+UVM_VERBOSITY=".length());
        if (level.isEmpty())
          continue;
        
        // the latter wins
        verboseLevel = level; 
      }
    }
    catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
    }
    
    return verboseLevel;
  }
  
  /**
   * @return 0 for no '+SEED' option
   */
  public int getSeed() {
    // A computed seed is kept; the options are parsed only while the seed is -1.
    if (seed >= 0)
      return seed;
    else
      seed = 0;
    
    // The seed is set to 0 before parsing, so without a usable option, or after a parse error, it
    // stays 0 and is not parsed again.
    final String seedPrefix = "+SEED=";
    if (options == null || options.isEmpty())
      return seed;
    
    try {
      for (String option : options) {
        // Only the first "+SEED=" option with a non-empty value is used; for example "+SEED=17"
        // gives 17.
        if (!option.startsWith(seedPrefix))
          continue;
        
        final String seedString = option.substring(seedPrefix.length());
        if (seedString.isEmpty())
          continue;
        
        // "random" ignoring case takes the absolute value of the current time in milliseconds cut
        // to an int.
        if (seedString.equalsIgnoreCase("random")) {
          seed = Math.abs( (int) System.currentTimeMillis() );
          break;
        }
        
        seed = Integer.parseInt(seedString);
        break;
      }
    }
    catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
    }
    
    return seed;
  }

  /**
   * @return the smallest time scale of the Verilog instances, or the default one
   */
  @NotNull
  public TimeScale getTimeScale() {
    // Before any Verilog instance is created, or after reset, the default time scale is returned.
    return timeScale == null ? TimeScale.DEFAULT : timeScale;
  }
  
  @SuppressWarnings("boxing")
  public void debug(boolean enabled, String message, long startTime) {
    // Nothing is printed when disabled; a negative start time leaves out the elapsed part,
    // otherwise the elapsed milliseconds are appended.
    if (!enabled)
      return;

    final String nice;
    if (startTime < 0)
      nice = DVTStringUtil.concat("DEBUG: ", message);
    else
      nice = DVTStringUtil.concat("DEBUG: ", message, " (done after ", System.currentTimeMillis() - startTime, " ms)");

    this.simulator.printMessage(nice, false);
  }

  public boolean isOpt3Enabled() {
    return opt3Enabled;
  }
  
  private static IRfScopeElement getEnclosingNonBlockScope(IRfNamedElement namedElm) {
    // Null for elements that are not action blocks; otherwise it climbs out of all nested action
    // blocks to the first enclosing scope that is not one.
    if (!(namedElm instanceof IRfActionBlockElement))
      return null;
    
    do {
      namedElm = (IRfNamedElement) namedElm.getEnclosingScope();
    } while (namedElm instanceof IRfActionBlockElement);
    
    return (IRfScopeElement) namedElm;
  }
  
  /**
   * @param kind
   * @param currentThread
   */
  public void reportAssert(final IRfAssertExpectElement.AssertKind kind, final XThread currentThread) {
    simulator.reportAssert(kind, currentThread);
  }

  /**
   * Outcome counts of each assertion, keyed by instance path and assertion name.
   */
  private final Map<String, AssertTM.AssertResultHolder> assertResults = new HashMap<>();

  /**
   * Assertion state machines, keyed by the path of the instance that evaluates them.
   */
  private final Map<ElementPath, Set<AssertTM>> assertStates = new LinkedHashMap<>();

  /**
   * Records the state machine under the instance of its statement evaluator; evaluators that are
   * not value holders have no instance and are skipped.
   */
  public void pushStatementEvaluator(IHidEvaluator statementEvaluator, AssertTM tm) {
    if (!(statementEvaluator instanceof XValueHolder)) {
      return;
    }
    // Sets are insertion-ordered per instance path, so canStartCover checks the machines recorded
    // for the evaluator's instance.
    assertStates.computeIfAbsent(((XValueHolder) statementEvaluator).getInstanceHolder().getElementPath(),
        k -> new LinkedHashSet<AssertTM>()).add(tm);
  }

  public Map<ElementPath, Set<AssertTM>> getAssertStates() {
    return assertStates;
  }

  /**
   * State machines of the concurrent assertions, keyed by the path of the instance that holds them
   * and by the assertion; filled when an assertion is converted to its state machine.
   */
  private final Map<ElementPath, Map<IRfAssertExpectElement, AssertTM>> assertTMs = new LinkedHashMap<>();

  public void registerAssertTM(XInstValueHolder instance, IRfAssertExpectElement assertion, AssertTM tm) {
    // A second registration of the same assertion in the same instance replaces the first machine.
    assertTMs.computeIfAbsent(instance.getElementPath(), k -> new LinkedHashMap<>()).put(assertion, tm);
  }

  /**
   * A concurrent cover starts unless its state machine is already recorded (by
   * pushStatementEvaluator, on a pass) under the instance of the evaluator; evaluators that are not
   * value holders have no instance and always start.
   */
  public boolean canStartCover(IHidEvaluator evaluator, AssertTM tm) {
    if (!(evaluator instanceof XValueHolder)) {
      return true;
    }
    Set<AssertTM> covered = assertStates.get(((XValueHolder) evaluator).getInstanceHolder().getElementPath());
    // The cover starts when its instance has no recorded machines or this machine is not among
    // them.
    return covered == null || !covered.contains(tm);
  }

  /**
   * Counts one outcome (disabled, finished, failed or error) of the assertion in the instance at
   * the given path.
   */
  public void reportAssertResult(ElementPath path, IRfAssertExpectElement assertion, AssertTM.AssertResult result) {
    // Counts are kept under the text "path.name" and created with the first outcome of an
    // assertion.
    AssertTM.AssertResultHolder counts = assertResults.computeIfAbsent(
        DVTStringUtil.concat(String.valueOf(path), ".", assertion.getName()), k -> new AssertTM.AssertResultHolder());
    switch (result) {
      case DISABLED:
        counts.disabledCount++;
        break;
      case FINISH:
        counts.finishedCount++;
        break;
      case FAILED:
        counts.failedCount++;
        break;
      case ERROR:
        counts.errorCount++;
        break;
    }
  }

  public void complete() {
    simulator.finish();
  }

  public boolean isExtraOptionEnabled() {
    return extraOptionEnabled;
  }

  /**
   * @param funCall
   * @param lhs
   * @param modContainer
   * @param guardian
   */
  public HidOperator transformOperator(HidOperator funCall, IHidObject lhs, IHidEvaluator modContainer, IHidEvaluationGuardian guardian) {
    if (contributor == null)
      return null;
    
    return contributor.createOperatorFor(funCall, lhs, modContainer, guardian);
  }

  public void constrainDomain(final String fullPath, final XCModel model, final XCValue var) {
    // The variable is named by its full path before the domain lookup.
    var.setValueName(fullPath);
    IDomain domain = domains.get(fullPath);
    // The first call for a path, or a call finding an empty domain, stores a copy of the
    // variable's domain.
    if (domain == null || domain.isEmpty()) {
      // place the initial domain
      domain = var.getVariable().getDomain().copy();
      this.domains.put(fullPath, domain);
    }
    else {
      // add a soft constraint to the stored domain
      final IntVariable oldVar = var.getVariable();
      // Later calls add a soft constraint that the variable equals a fresh variable over the
      // stored domain, preferring values from that domain without requiring them.
      final IntVariable refVar = new IntVariable(model, oldVar.isSigned(), oldVar.nofBits());
      refVar.setDomain( domain.copy() );
      
      oldVar.eq(refVar).reify().soft().ne( 
          model.getCachedConstant(true, 32, BigInteger.ZERO));
    }
  }

  /**
   * Removes the solved value from the stored domain.
   * 
   * @param identStr identifying variable name
   * @param retVar current solved value
   */
  public void excludeFromDomain(final String identStr, final IELParamValue retVar) {
    if (identStr == null)
      return;
    
    // A domain must already be stored for the name; the solved value is removed from it and the
    // result stored back.
    IDomain domain = this.domains.remove(identStr);
    final IDomain current = domain.remove( retVar.getBigValue() );
    domains.put(identStr, current);
  }

  /**
   * Replaces the variable references in the given path, using the definitions first and then the environment.
   * 
   * @param originalPath2 the path to be resolved
   * @return the resolved path, or the given path if a variable could not be resolved
   */
  public @NotNull String resolveVariables(final String originalPath2) {
    try {
      final Matcher refMatcher = IDVTConstants.VariableReferenceRegex.matcher(originalPath2);
      // A path with no variable reference is returned as given.
      if (!refMatcher.find())
        return originalPath2;

      final StringBuffer pathValue = new StringBuffer();
      do {
        String varName = null;
        // The variable name is the first non-null capture group of the match.
        for (int i = 1; i <= refMatcher.groupCount(); i++) {
          varName = refMatcher.group(i);
          if (varName != null) {
            break;
          }
        }
        
        // Definitions are consulted before the environment.
        String varValue = getVariableValue(varName);
        boolean allowStr = true;
        // An unresolved variable is reported through the simulator and the whole path is returned
        // unchanged, even if earlier references were resolved.
        if (varValue == null) {
          simulator.setBooleanOverride( DVTStringUtil.concat("System variable ", varName, " could not be resolved."), allowStr );
          return originalPath2;
        }
        
        // The value is quoted, so '$' and '\' inside it are copied literally instead of being read
        // as group references.
        refMatcher.appendReplacement(pathValue, Matcher.quoteReplacement(varValue));
      }
      while (refMatcher.find());
      // The text after the last reference is appended before the result is returned.
      refMatcher.appendTail(pathValue);
      return pathValue.toString();
    }
    catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
      return originalPath2;
    }
  }
  
  private String getVariableValue(final String varName) {
    final BuildConfigParser.Definition dtfDef = defines.get(varName);
    if (dtfDef != null)
      return dtfDef.value;
    
    return System.getenv(varName);
  }

  /**
   * Keeps a copy of the current value of the named member on the holder; asserts read it back
   * through getSampledValue.
   */
  public void registerSampledValue(XValueHolder holder, String name) {
    IELParamValue current = holder.getValueDirectly(name);
    // A member with no current value is not sampled.
    if (current == null)
      return;
    // The sample map of a holder is created on its first sample.
    if (holder._sampled == null)
      holder._sampled = new HashMap<>();
    holder._sampled.put(name, current.copyValue());
  }

  /**
   * @param hldr
   */
  public void addClockingHolder(final XClockingValueHolder hldr) {
    clockingHolders.add(hldr);
  }

  /**
   * Runs the clocking holders, immediately.
   */
  public void runClocking() {
    // Each clocking holder has its dirty state cleared, in registration order.
    for (XClockingValueHolder hldr : clockingHolders) {
      hldr.clearDirty();
    }
  }
  
  /**
   * @param value
   */
  public void setUvmVerbosity(String value) {
    uvmVerbosity = value;
  }
  public String getUvmVerbosity() {
    return uvmVerbosity;
  }
  
  /**
   * A driver of a value
   */
  public static class Driver {
    /** The driven hid */
    public XEvalOverrideHid hid;
    /** The computed selects, if any */
    public ListContainer<XComputedSelect> computedSelects;
    /** The driving operator */
    public XEvalOverrideHidOperator operator;
    /** The selects of the driven hid */
    protected List<IHidObject> selectObjects;
    
    /**
     * Select objects are kept as written; computedSelects is filled later from them or set
     * directly by callers.
     */
    public Driver(XEvalOverrideHid hid, List<IHidObject> hidSelects, XEvalOverrideHidOperator op) {
      this.hid = hid;
      selectObjects = hidSelects;
      operator = op;
    }
    
    @Override
    public String toString() {
      final StringBuilder ret = new StringBuilder();
      ret.append("'").append(hid.getName());
      // Only the first two select objects are printed, as "[s0]" or "[s0:s1]"; a driver without
      // selects prints just its name.
      if (selectObjects == null || selectObjects.isEmpty()) {
      
      }
      else {
        ret.append("[");
        ret.append(selectObjects.get(0).toString());
        if (selectObjects.size() == 2) {
          ret.append(":");
          ret.append(selectObjects.get(1).toString());
        }
        ret.append("]");
      }
      ret.append("': ");
      ret.append(operator.toString());
      return ret.toString();
    }
  }
  
  public static class ForceValue {
    static class ForceDriver extends Driver {
      private boolean release;
      private List<Integer> owners;
      
      public ForceDriver(XEvalOverrideHid hid, List<IHidObject> hidSelects, XEvalOverrideHidOperator op, boolean release) {
        super(hid, hidSelects, op);
        this.release = release;
        owners = new ArrayList<>();
      }
      
      /**
       * Select objects are computed again on every call, in the operator's override evaluator;
       * without them the stored selects are returned.
       */
      public ListContainer<XComputedSelect> resolveSelects(IHidEvaluationGuardian evaluationGuardian) {
        if (selectObjects == null)
          return computedSelects;
        
        return XValueHolderFactory.computeSelects(selectObjects, null, operator.getOverrideEvaluator(), false, evaluationGuardian.copy(), null);
      }
    }
    /**
     * Force drivers are unique by operator identity within one force value.
     */
    private List<ForceDriver> drivers = new ArrayList<>();
    
    /**
     * The owner index is recorded on the driver even when a driver with the same operator is
     * already present; returns this so a new force value can be created and filled in one
     * expression.
     */
    public ForceValue addDriver(ForceDriver driver, int owner) {
      driver.owners.add(owner);
      for (ForceDriver prevDriver : drivers) {
        if (prevDriver.operator == driver.operator)
          return this;
      }
      drivers.add(driver);
      return this;
    }

    /**
     * @param driver
     * @param oldValue
     * @param evaluationGuardian
     */
    public void releaseDriver(int owner, ForceDriver driver, ForceValue oldValue, IHidEvaluationGuardian evaluationGuardian) {
      // Only the first dimension of the selects is compared; drivers with no selects cover the
      // whole value and are passed over.
      final ListContainer<XComputedSelect> myPos = driver.resolveSelects(evaluationGuardian);

      final Iterator<ForceDriver> itDrivers = drivers.iterator();
      while (itDrivers.hasNext()) {
        final ForceDriver item = itDrivers.next();
        final ListContainer<XComputedSelect> other = item.resolveSelects(evaluationGuardian);
        if (other == null)
          continue; // whole bits
        
        // An earlier release driver whose first select does not intersect ends the call without
        // recording; an intersecting one lets the scan go on.
        if (item.release) {
          if (other.get(0).intersect(myPos.get(0)) == null)
            return;
          continue;
        }
        
        // A force driver whose first select does not intersect is removed and the call ends.
        if (other.get(0).intersect(myPos.get(0)) == null) {
          itDrivers.remove();
          return;
        }
      }
      
      // When the scan ends without returning, the release driver is added to the given force value
      // under the owner index.
      oldValue.addDriver(driver, owner);
    }

    public void apply(IELParamValue destElement, IHidEvaluationGuardian evaluationGuardian) {
      for (ForceDriver driver : drivers) {
        // A release driver's operator gets as right-hand side a hid that holds the destination
        // value, so evaluating it assigns the value the destination currently has.
        if (driver.release) {
          // the right-hand side becomes the given value
          driver.operator.operator.setRHValues(new Hid("", null, -1, -1, 0L) {
            @Override
            public IHidObject.HidKind getHidKind() {
              return IHidObject.HidKind.HOLDER;
            }

            public IELParamValue getHeldValue() {
              return destElement;
            }
          }); 
        }
        // Every driver, released or not, evaluates its operator in the operator's override
        // evaluator with a copy of the guardian.
        ELUtils.evaluateHidObject((IHidObject) driver.operator, (IHidEvaluator) driver.operator.getOverrideEvaluator(), (BitVectorContext) null, evaluationGuardian.copy());
      }
    }
  }
  
  public enum XTestHelperCheckDisable {
    DISABLE_NULL_CHECK
  }
  
  /**
   * A thread waiting on an event
   */
  public static class WaitingThread {
    /** The waiting thread */
    private final XThread thread;
    private final boolean hasTimeout;
    /** Set to {@code true} when resumed */
    private boolean resumed;
    
    @Override
    public int hashCode() {
      final int prime = 31;
      int result = 1;
      // The hash uses the timeout flag and the thread number, while equality compares the thread
      // by identity; the resumed flag takes no part.
      result = prime * result + (hasTimeout ? 1231 : 1237);
      result = prime * result + ((thread == null) ? 0 : thread.getThreadNumber());
      return result;
    }
    
    @Override
    public boolean equals(Object obj) {
      if (this == obj)
        return true;
      if (!(obj instanceof WaitingThread))
        return false;
      final WaitingThread other = (WaitingThread) obj;
      if (hasTimeout != other.hasTimeout)
        return false;
      if (thread != other.thread)
        return false;
      return true;
    }

    public WaitingThread(XThread activeThread, boolean hasTimeout) {
      thread = activeThread;
      this.hasTimeout = hasTimeout;
    }
    
    /**
     * Resumes the thread, only once
     */
    public void resume() {
      // The thread is rescheduled at most once per object; setResumed can clear the flag again.
      if (resumed)
        return;
      
      resumed = true;
      thread.reschedule();
    }
    
    public boolean isResumed() {
      return resumed;
    }

    /**
     * @return
     */
    public XThread getThread() {
      return thread;
    }

    public boolean hasTimeout() {
      return hasTimeout;
    }

    /**
     * @param chainRunner
     */
    public void setResumed(boolean chainRunner) {
      this.resumed = chainRunner;
    }
  }
  
  public static class XMonitorEvent implements IXSimEvent {
    private IHidOperator operator;
    private BitVectorContext context;
    private IHidEvaluationGuardian guardian;
    
    public XMonitorEvent(IHidOperator monitor, BitVectorContext evaluaterContext, IHidEvaluationGuardian evaluationGuardian) {
      operator = monitor;
      context = evaluaterContext;
      guardian = evaluationGuardian;
    }

    @Override
    public void execute() {
      // Each execution evaluates the monitor with a new copy of the guardian taken at
      // registration.
      ELUtils.evaluateHidObject(operator, (IHidEvaluator) null, context, guardian.copy());
    }
  }
  
  /**
   * Type name cache, global and per instance
   */
  private static final class TypeNameCache implements ITypeNameCache {
    /**
     * Names are cached globally when there is no evaluator, and per elaborated instance otherwise;
     * get only reads and never computes.
     */
    private final boolean reflectionVLog;
    private final LRUCache<IdentityHashTypeNameKey, String> globalNames;
    private final Map<ELInstance, LRUCache<IdentityHashTypeNameKey, String>> namesByInstance;
    
    public TypeNameCache(boolean reflectionVLog) {
      this.reflectionVLog = reflectionVLog;
      globalNames = new LRUCache<IdentityHashTypeNameKey, String>(1024);
      namesByInstance = new IdentityHashMap<>();
    }

    @Override
    public String get(final IRfNamedElement namedElement, XInstValueHolder evaluator) {
      final IdentityHashTypeNameKey key = IdentityHashTypeNameKey.of(namedElement);
      // A null evaluator reads the global cache; an instance without a cache gives null.
      if (evaluator == null)
        return globalNames.get(key);
      
      final Map<IdentityHashTypeNameKey, String> names = namesByInstance.get(evaluator.instance);
      return names != null ? names.get(key) : null;
    }
    
    protected String getOrCompute(final IRfNamedElement namedElement, XInstValueHolder evaluator) {
      final IdentityHashTypeNameKey key = IdentityHashTypeNameKey.of(namedElement);
      // Without an evaluator the name is computed and cached globally on a miss.
      if (evaluator == null) {
        String retTypeName = globalNames.get(key);
        if (retTypeName == null) {
          retTypeName = namedElement.xGetTypeName(this, evaluator, reflectionVLog);
          globalNames.put(key, retTypeName);
        }
        return retTypeName;
      }
      
      LRUCache<IdentityHashTypeNameKey, String> names = namesByInstance.get(evaluator.instance);
      // The first name asked for an instance creates that instance's cache with capacity 32 and
      // fills it.
      if (names == null) {
        names = new LRUCache<IdentityHashTypeNameKey, String>(32);
        final String retTypeName = namedElement.xGetTypeName(this, evaluator, reflectionVLog);
        names.put(key, retTypeName);
        namesByInstance.put(evaluator.instance, names);
        return retTypeName;
      }
      
      // Later misses for the instance compute the name and add it to the instance cache.
      String retTypeName2 = names.get(key);
      if (retTypeName2 == null) {
        retTypeName2 = namedElement.xGetTypeName(this, evaluator, reflectionVLog);
        names.put(key, retTypeName2);
      }
      return retTypeName2;
    }

    public void clear() {
      globalNames.clear();
      namesByInstance.clear();
    }
    
  }
  
  private static class IdentityHashTypeNameKey {
    private IRfNamedElement element;
    private IRfScopeElement scope;
    
    public static IdentityHashTypeNameKey of(final IRfNamedElement namedElement) {
      return new IdentityHashTypeNameKey(namedElement);
    }
    
    private IdentityHashTypeNameKey(final IRfNamedElement namedElement) {
      element = namedElement;
      
      // The scope is derived from the element itself, so two keys for the same element always hold
      // the same scope.
      scope = XValueHolderFactory.getEnclosingNonBlockScope(namedElement);
    }
    
    @Override
    public int hashCode() {
      final int prime = 31;
      int result = 1;
      // Both parts use identity hashes, matching the identity comparison in equals.
      result = prime * result + ((element == null) ? 0 : System.identityHashCode(element));
      result = prime * result + ((scope == null) ? 0 : System.identityHashCode(scope));
      return result;
    }
    
    @Override
    public boolean equals(Object obj) {
      if (this == obj)
        return true;
      if (!(obj instanceof IdentityHashTypeNameKey))
        return false;
      
      final IdentityHashTypeNameKey other = (IdentityHashTypeNameKey) obj;
      if (element != other.element)
        return false;
      if (scope != other.scope)
        return false;
      return true;
    }
  }
  
  private static class IdentityHashAssocTypeKey {
    private IRfNamedElement element;
    private int holderId;
    
    public static IdentityHashAssocTypeKey of(IRfNamedElement thisElement, XValueHolder tpHolder) {
      final ELInstance evaluatorElaboratedInstance = tpHolder.getELInstance();

      // Method holders are keyed by their owner's tag, so every method holder of the same owner
      // shares cache entries.
      if (tpHolder instanceof XMethodValueHolder) {
        // for method holders, the id of the owner holder is used
        int objUID = tpHolder.getOwner().getTag();
        return new IdentityHashAssocTypeKey(thisElement, objUID, evaluatorElaboratedInstance);
      }
      
      // Other holders are keyed by their own tag together with the element's identity.
      return new IdentityHashAssocTypeKey(thisElement, tpHolder.getTag(), evaluatorElaboratedInstance);
    }
    
    private IdentityHashAssocTypeKey(IRfNamedElement thisElement, int methodUID, ELInstance instance) {
      element = thisElement;
      holderId = methodUID;
    }
    
    @Override
    public int hashCode() {
      final int prime = 31;
      int result = 1;
      result = prime * result + holderId;
      result = prime * result + ((element == null) ? 0 : System.identityHashCode(element));
      return result;
    }
    
    @Override
    public boolean equals(Object obj) {
      if (this == obj)
        return true;
      if (!(obj instanceof IdentityHashAssocTypeKey))
        return false;
      
      final IdentityHashAssocTypeKey other = (IdentityHashAssocTypeKey) obj;
      if (holderId != other.holderId)
        return false;
      if (element != other.element)
        return false;
      return true;
    }
  }

  
}
