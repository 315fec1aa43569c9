/*
 * Runs a discrete-event simulation of an elaborated design over a queue of time slots kept sorted
 * by time. Each slot holds evaluation events for interpreter threads, and runSimulation takes
 * slots from the front until the queue is empty, the run is stopped or cancelled, or, outside
 * simulator mode, the first slot after initialization ends. Before that loop, collectActionBlocks
 * queues a global-init thread whose scope gathers design instances, builds their value holders and
 * turns initial, always, always_comb, process and final blocks into scheduled threads. Threads are
 * registered by number in a lock-guarded map and suspended or resumed through evaluation events
 * added to the current slot or to later slots. Value changes from scheduleOperator are
 * de-duplicated, then pushed to override operators with forces lifted around the update.
 */
package ro.evvono.dvt.interpreter.sim;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.ELParamValues.ParamValueNumber;
import ro.evvono.dvt.elaboration.model.ELParamValues.ParamValueNumber.PackedStructMember;
import ro.evvono.dvt.elaboration.model.IELDesign;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.elaboration.model.IELMemory.IELMemoryVisitor;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.IXSim;
import ro.evvono.dvt.interpreter.IXSim.XSimMode;
import ro.evvono.dvt.interpreter.IXThreadImpl;
import ro.evvono.dvt.interpreter.IXThreadListener;
import ro.evvono.dvt.interpreter.IXThreadScheduler;
import ro.evvono.dvt.interpreter.XAlwaysBlockEvalScope;
import ro.evvono.dvt.interpreter.XComputedSelect;
import ro.evvono.dvt.interpreter.XConcurrentAssertBlockEvalScope;
import ro.evvono.dvt.interpreter.XConcurrentAssertThread;
import ro.evvono.dvt.interpreter.XEvalScope;
import ro.evvono.dvt.interpreter.XFrameBlockEvalScope;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XInstValueHolder.XEvalOverrideHid;
import ro.evvono.dvt.interpreter.XInstValueHolder.XEvalOverrideHidOperator;
import ro.evvono.dvt.interpreter.XMethodBlockEvalScope;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.interpreter.XSeqBlockEvalScope;
import ro.evvono.dvt.interpreter.XStopThreadException;
import ro.evvono.dvt.interpreter.XThread;
import ro.evvono.dvt.interpreter.XThreadDefinition;
import ro.evvono.dvt.interpreter.XUVMElaborationStarters;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.interpreter.XValueHolderFactory;
import ro.evvono.dvt.interpreter.XValueHolderFactory.ForceValue;
import ro.evvono.dvt.interpreter.sim.XSimRegion.XRegionKind;
import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.reflection.DummyInstance;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.ErrorDesignElement;
import ro.evvono.dvt.model.reflection.IReflectionContributor;
import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfAssertExpectElement.AssertKind;
import ro.evvono.dvt.model.reflection.IRfClockingBlockElement;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfInterface;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement.ElementKind;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfDummyElement;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.model.reflection.assertion.AssertTMCursor;
import ro.evvono.dvt.model.reflection.assertion.SVAInfo;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter.ConcurrentAssertStatement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalConverter;
import ro.evvono.dvt.model.reflection.semantic.extension.HidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants.OperatorType;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.optimized.collections.ArrayListContainer;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.optimized.collections.Stack;
import ro.evvono.dvt.optimized.collections.fast.IdentityHSet;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * Implements a discrete simulation scheduler: groups events into time slots and
 * regions; runs them in order.
 */
public class XSimEventScheduler implements IXThreadScheduler {
  /**
   * Parser path of the global-init thread; getCurrentPath compares a thread's path to this exact
   * object to fall back to the simulator's path, and getSummary prints its text when the simulator
   * has no path.
   */
  public static final ParserPath CONSTRUCTOR_PATH = new ParserPath("<init>");
  /**
   * True only when the variable holds exactly "true"; it is passed as stop-on-first to the first
   * thread created during elaboration and to none after it.
   */
  public static final boolean BREAK_ON_FIRST_STATEMENT = "true".equals(System.getenv("DVTX_BREAK_ON_FIRST_THREAD_STATEMENT"));
  /**
   * Shared instance placed at every path that collectRelevantInstances finds irrelevant; each use
   * wraps it in a new ELInstance whose design is the instance's associated base type.
   */
  public static final IRfInstanceElement BLACK_BOX_INSTANCE = DummyInstance.of("bbox", ErrorDesignElement.BLACK_BOX_TYPE);
  /**
   * Written under the project location, and only when the factory's extra option is enabled.
   */
  public static final String DEBUG_LOG_FILE_NAME = "dvt_debug_uvmre.log";

  /** Simulation environment */
  IXSim sim;

  /** Execution threads */
  private Map<Integer, XThread> threads;
  /**
   * Guards the threads map, the counter increment in removeThread and listener notification in
   * wakeThread.
   */
  private Object lock;
  /**
   * Insertion-ordered; killThreads and flushQueue add one-shot listeners here that remove
   * themselves once their wait condition holds.
   */
  private Set<IXThreadListener> listeners = new LinkedHashSet<IXThreadListener>();

  /** Pending time slots, ordered by time */
  private List<XSimTimeSlot> timeSlots = new ArrayList<XSimTimeSlot>();
  /** Current time slot */
  XSimTimeSlot currentSlot;

  /** Current simulation time */
  private BigDecimal currentTime;

  /** Thread running right now */
  private XThread currentThread;
  
  /** Id counter for new threads */
  protected int threadCounter = 0;

  /** Set when the current simulation should stop */
  protected volatile boolean stopped = false;

  /**
   * Holds either a start timestamp or an accumulated duration, depending on paused; startScheduler
   * and dispatchNext convert between the two.
   */
  private long elapsedMillis;
  
  /**
   * True while elapsedMillis holds an accumulated duration rather than a start timestamp.
   */
  private boolean paused;
  /**
   * Counts scheduleOperator calls in progress; recentChanges is cleared each time the count drops
   * back to zero.
   */
  private int reentryDepth;
  /** List of value changes to avoid re-propagation */
  private Set<Change> recentChanges;
  
  /**
   * How a collected action block is turned into a thread; ALWAYS covers both sensitivity-driven
   * and free-running procedural blocks.
   */
  static enum ActionKind {
    INITIAL, ALWAYS_COMB, ALWAYS, PROCESS, FINAL
  }
  
  /**
   * Pairs a design action block with the instance holder it runs in and the operator converted
   * from it, which is what the created thread evaluates.
   */
  static class XActionBlock {
    ActionKind kind;
    IRfActionBlockElement element;
    XInstValueHolder holder;
    IHidOperator operator;
    public XActionBlock(ActionKind kind, IRfActionBlockElement element, XInstValueHolder holder, IHidOperator operator) {
      this.kind = kind;
      this.element = element;
      this.holder = holder;
      this.operator = operator;
    }
  }
  
  /**
   * Set to the list returned by collectActionBlocks; that list receives final blocks only when the
   * global-init thread runs, and runFinalBlocks sets the field to null after use.
   */
  private List<XActionBlock> actionBlocks;
  
  /**
   * May be null, in which case hasPendingThreads reports no cancellation.
   */
  private final IProgressMonitor progressMonitor;

  /** Set while force values are re-applied */
  private boolean inForcedUpdate;

  /** Events of the regions run once per time slot around the region loop (see XSimTimeSlot.run) */
  final Map<XRegionKind, Set<IXSimEvent>> regionEventSets = new EnumMap<XRegionKind, Set<IXSimEvent>>(XRegionKind.class);
  {
    // Only these three regions get sets, so executeRegion and cancelEvent leave every other region
    // to the time slots.
    regionEventSets.put(XRegionKind.Preponed, new LinkedHashSet<IXSimEvent>());
    regionEventSets.put(XRegionKind.PrePostponed, new LinkedHashSet<IXSimEvent>());
    regionEventSets.put(XRegionKind.Postponed, new LinkedHashSet<IXSimEvent>());
  }

  /**
   * Starts with one initialization slot at a negative time, which is both the current slot and the
   * only queued slot.
   */
  public XSimEventScheduler(IXSim sim, IProgressMonitor progressMonitor) {
    this.sim = sim;
    this.threads = new LinkedHashMap<Integer, XThread>();
    this.lock = new Object();
    this.recentChanges = new HashSet<Change>();
    
    // runSimulation treats any negative slot time as initialization and runs it with currentTime
    // set to zero.
    currentSlot = new XSimTimeSlot(this, XUtils.minusOne);
    timeSlots.add(currentSlot);
    // Stays negative until runSimulation takes the first slot.
    currentTime = currentSlot.getTime();
    this.progressMonitor = progressMonitor;
  }
  
  /** Runs current simulation. */
  public void runSimulation() {
    try {
      XUtils.resetStats();
      final XValueHolderFactory factory = sim.getValueHolderFactory();
      this.elapsedMillis = System.currentTimeMillis();
      // Must run before the loop: it queues the global-init event in the initialization slot, and
      // the list it returns is filled with final blocks only once that event runs.
      actionBlocks = collectActionBlocks();
      paused = false;
      ObjectionManager.getInstance().raise(Objection.RUN_SIM_STARTED);
      while (true) {
        // Set by runScheduler, which also clears the slot queue.
        if (stopped) {
          return;
        }
        
        // check if the run was canceled
        if (hasPendingThreads()) {
          // A cancelled progress monitor ends the run here; clearThreads catches this exception
          // and stops the elaboration starter.
          throw new BuildCancelException();
        }

        // With no slots left, final blocks run once before returning.
        if (timeSlots.isEmpty()) {
          // Nothing more to evaluate; run final blocks
          runFinalBlocks();
          return;
        }

        // Take the next time slot and execute it
        currentSlot = timeSlots.remove(0);
        // The slot has already left the queue, so events added through currentSlot while it runs
        // go into the running slot, and findOrCreateTimeSlot never returns it.
        final BigDecimal newTime = currentSlot.getTime();
        // The factory gets the raw slot time, negative for the initialization slot.
        factory.setSimTime(newTime);
        // a negative time marks the initialization slot, which runs at time zero
        final boolean stopSim = newTime.signum() < 0;
        // Example: the initialization slot at a negative time runs with currentTime zero, so
        // delays scheduled during elaboration count from zero.
        currentTime = stopSim ? BigDecimal.ZERO : newTime;
        recentChanges.clear();

        // Pending factory events run first, then the slot's events, then monitors, and last the
        // factory is told that time advanced.
        factory.runPendingEvents();
        currentSlot.run(factory);
        factory.runMonitors();
        factory.onTimeAdvance(newTime);
        // In simulator mode the loop continues until the queue empties; in other modes the
        // initialization slot and the next slot run, then the loop ends without running final
        // blocks.
        if (sim.getSimMode() != XSimMode.SIMULATOR && !stopSim) {
          // outside simulator mode, stop after the first slot following initialization
          break;
        }
      }
    } finally {
      // Statistics are printed and cleared even when the run is cancelled or throws.
      XUtils.printStatsAndClear();
    }
  }
  
  /**
   * Stops the run timer: elapsedMillis becomes the duration so far. Example: started at 1000,
   * called at 1500, so it becomes 500; a second call while paused changes nothing.
   */
  @Override
  public void startScheduler() {
    if (!paused) {
      elapsedMillis = System.currentTimeMillis() - elapsedMillis;
    }
    paused = true;
  }

  @Override
  public void dispatchNext() {
    // Restarts the run timer by turning the stored duration into a shifted start. Example: 500
    // resumed at 2000 becomes 1500, and pausing again at 2300 yields 800.
    if (paused) {
      elapsedMillis = System.currentTimeMillis() - elapsedMillis;
    }
    paused = false;
  }

  /**
   * Pauses the timer first so elapsedMillis holds a duration, then prints it unless running in
   * test mode.
   */
  public void printDuration() {
    // Stop time measurement and put the total time to console.
    startScheduler();
    if ( TestHelper.isTestMode() ) {
      return;
    }
    sim.emitOutput("Duration: " + elapsedMillis + " ms\n");
  }

  /** @return Current time slot */
  public XSimTimeSlot getCurrentSlot() {
    return currentSlot;
  }

  /** @return A list of final blocks collected from the design */
  public List<XActionBlock> collectActionBlocks() {
    // get manager
    final ELManager manager = sim.getElaborationManager();
    // Without an elaboration manager no global-init thread is queued and no final blocks will be
    // collected.
    if (manager == null) {
      return Collections.emptyList();
    }
    final XValueHolderFactory factory = sim.getValueHolderFactory();

    // Create and prepare thread for elaboration
    XValueHolder dummy = factory.getStaticHolder(XNamedElement.create(new RfDummyElement("[global init]"), null, factory), null);
    // Thread definition with no operator or holder; all elaboration work is done by the scope
    // pushed below.
    final XThreadDefinition impl = sim.createThread(null, null, CONSTRUCTOR_PATH, "elaborate", XThreadDefinition.ThreadKind.GLOBAL_INIT);
    // The index is threadCounter, which matches the map key removeThread assigns at the end of
    // this method; parent number -2 sets it apart from the -1 used for threads without a parent.
    final XThread thread = new XThread(impl, threadCounter, -2, null, this, null);
    impl.attachThread(thread, false);

    // Filled with initial, free-running always and VHDL process blocks; their threads go into the
    // slot at time zero.
    final List<XActionBlock> threadBlocks = new ArrayList<XActionBlock>();
    // Filled with event-controlled always blocks and always_comb or always_latch blocks.
    final List<XActionBlock> sensitiveBlocks = new ArrayList<XActionBlock>();
    // Returned to the caller; it is the same list object, so it gains entries only when the
    // scope's evaluate runs.
    final List<XActionBlock> finalBlocks = new ArrayList<XActionBlock>();
    // A level of zero or less disables the UVM run-mode optimization below.
    final int maxHierarchyLevel = BuildConfigManager.getIntDl(sim.getProject());
    final boolean debugOn = factory.isExtraOptionEnabled();
    // push elaboration scope
    thread.pushScope(new XFrameBlockEvalScope(null, dummy, null, impl.getGuardian(), null, impl.getParserPath(), null, false) {
      // initial block guard
      boolean breakOnFirst = XSimEventScheduler.BREAK_ON_FIRST_STATEMENT;

      // Runs when the initialization slot first evaluates the global-init thread. It gathers
      // instances, creates holders, initializes values, classifies action blocks and creates their
      // threads, then finishes the global-init thread.
      @Override
      public ELParamValueScope evaluate(XThread eThread) {
        // collect elab instances
        List<IELMemory> topMemories = selectTopMemories(manager, factory);
        // Top memories come from the factory's top paths, or the registry root when none are
        // given.
        RfMixedLangProject project = sim.getLanguageProject();
        
        // add implicit Vlog project scope
        final IRfSingleLangProject vlogProject = project.getSingleLangProject(LanguageKind.VLOG.NATURE_ID);
        // Without a Verilog project nothing is elaborated and no block threads are created.
        if (vlogProject == null) {
          // no Vlog project
          return ELParamValueScope.NOT_SET;
        }
        
        // Only registers a static holder for the Verilog project; the returned holder is not kept.
        factory.getStaticHolder(XNamedElement.create((IRfNamedElement) vlogProject, null, factory), null);
        // add implicit VHDL std library
        final IRfSingleLangProject vhdlProject = project.getSingleLangProject(LanguageKind.VHDL.NATURE_ID);
        if (vhdlProject != null) {
          // The std library gets a static holder only when a VHDL project exists and defines it.
          IRfLibraryElement library = vhdlProject.getLibraryWithPrefix("std", 9);
          if (library != null) {
            factory.getStaticHolder(XNamedElement.create(library, null, factory), null);
          }
        }

        // in UVM runtime elaboration mode, optimize only when a hierarchy level is set
        boolean uvmElaboration = guardian.simulatorMode() == IXSim.XSimMode.UVM_RUNTIME_ELAB;
        // Example: UVM runtime elaboration with a hierarchy level of 3 and optimization not
        // disabled enables it; a level of 0 leaves uvmElaboration true but the optimization off.
        boolean enableUvmOptimization = uvmElaboration
            && (maxHierarchyLevel > 0)
            && !factory.isOptimizationDisabled();
        
        // collect implicit instances
        final IProject formalProject = project.getProject();
        // Paths from the build configuration; collectRelevantInstances receives them in optimized
        // mode, and non-optimized UVM gathering skips every instance under one of them.
        final List<ElementPath> formalPath = BuildConfigManager.getElementPathListDr(formalProject);
        final List<ELInstance> instances = new ArrayList<ELInstance>();
        long start = System.currentTimeMillis();
        for (IELMemory top : topMemories) {
          if (enableUvmOptimization) {
            // collect runtime relevant instances, instances with initial blocks and virtual interface instances
            collectRelevantInstances(instances, top, manager, formalPath, maxHierarchyLevel, formalProject, factory);
          } else {
            // Only UVM elaboration passes the paths, so in plain simulation every instance is
            // gathered.
            if (uvmElaboration) {
              // this is UVM optimized gathering
              gatherInstances(instances, top, formalPath, guardian);
            } else {
              // standard instance gather; formalPaths do not apply
              gatherInstances(instances, top, null, guardian);
            }
          }
        }
        factory.debug(debugOn, "Collect relevant instances", start);
        // Both warnings report the ratio of included to visited instances counted during
        // gathering.
        if (uvmElaboration && !enableUvmOptimization) {
            guardian.logWarning("UVM runtime elaboration optimizations are disabled (using " + XUtils.getInlineRatio() + " instances).", false);  
        } else if (uvmElaboration && enableUvmOptimization) {
          guardian.logWarning("UVM runtime elaboration optimizations are enabled (using " + XUtils.getInlineRatio() + " instances).", false);
        }

        // sort instances by their path
        List<ELInstance> collectionOfInstances = new ArrayList<>(instances);
        // Holders are created in path order from this sorted copy; block selection later walks the
        // unsorted list reordered children-first.
        Collections.sort(collectionOfInstances, (i1, i2) -> {
          ElementPath p1 = i1.getPath();
          ElementPath p2 = i2.getPath();
          return p1.compareTo(p2);
        });

        // register elements
        start = System.currentTimeMillis();
        // Every holder, including those of clocking blocks, exists before initializeInstances runs
        // on them.
        for (final ELInstance inst : collectionOfInstances) {
          IRfNamedElement member = inst.getNamedElement(false);
          sim.pushScope(member);
          final ElementPath path = inst.getPath();
          factory.createInstanceHolder(path, inst, thread);
          final List<? extends IRfClockingBlockElement> clBlocks = member.xGetClockingBlocks();
          if (null == clBlocks ||clBlocks.isEmpty() ) {
            continue;
          }
          // create dedicated entries for clocking blocks
          for (final IRfClockingBlockElement cbInst : clBlocks) {
            // A clocking block gets its own holder at the instance path extended by its name,
            // backed by a dummy instance whose design is the clocking block.
            final ElementPath cbPath = ElementPath.join(path, cbInst.getName());

            // create a dummy element for the current element
            final IRfInstanceElement dInst = DummyInstance.of(cbInst.getName(), cbInst);
            final ELInstance info = ELInstance.create(dInst, cbPath, manager);
            info.setDesign(cbInst);
            factory.createInstanceHolder(cbPath, info, thread);
          }
        }
        factory.debug(debugOn, "Create all instances", start);

        // Collects the changes produced by initialization; they are propagated only after all
        // action blocks are selected, in finishInitialization.
        final List changeList = new ArrayList();
        start = System.currentTimeMillis();
        factory.initializeInstances(changeList, enableUvmOptimization, guardian);
        factory.debug(debugOn, "Variable declaration, assigns, port connections, multiple-drivers", start);

        // Maps a canonical event-control key to the statement list of the first block with that
        // key; later blocks with the same key append their statements to it.
        final Map<String, ListContainer<IHidObject>> eventControlMap = new LinkedHashMap<String, ListContainer<IHidObject>>();
        // select action blocks (always, always_XXX, initial, final)
        start = System.currentTimeMillis();
        // Children are visited before their parents, so blocks of deeper instances are classified
        // and queued first.
        for (final ELInstance instInfo : sortByPathDepth(instances)) {
          IRfNamedElement elem = instInfo.getNamedElement(false);
          if (null == elem) {
            continue;
          }
          // store symbol for processing
          sim.pushScope(elem);

          // extract act block
          final boolean primitive = DesignUtils.getDesignKind(elem) == ElementKind.VLOG_PRIMITIVE;
          final IRfInstanceElement inst = instInfo.getElement();
          // Primitive cells pass their first drive-strength and delay operators so their exec
          // blocks carry them; other elements pass null.
          final HidOperator topDrive = primitive ? findDriveStrengthOperator(inst) : null;
          final HidOperator topDelay = primitive ? findFirstHidOperator(inst) : null;
          // Failures are caught per instance, so one bad instance does not stop the others from
          // being processed.
          try {
            final ElementPath path = instInfo.getPath();
            final XInstValueHolder holder = factory.getInstanceHolder(path);
            // primitive cells must be synchronized with their drive/delay
            final List<IRfActionBlockElement> actBlocks = elem.xGetExecBlocks(topDrive, topDelay, false, holder, guardian);
            // Instances with no exec blocks add nothing and skip the wave contributor step.
            if (null == actBlocks || actBlocks.isEmpty()) {
              continue;
            }

            // pre-processing: wave
            if (sim.isInteractive() && instInfo.isTopLevel() ) {
              // In interactive runs each top-level instance gets at most one VCD block, from the
              // first enabled contributor that returns one.
              List<IReflectionContributor> contributors = RfMixedLangManager.getInstance().getEnabledContributors(formalProject);
              for (final IReflectionContributor c : contributors) {
                // only one active supported
                final IRfActionBlockElement block = c.createVcdActionBlock(elem);
                if (null == block) {
                  continue;
                }
                actBlocks.add(block);
                break; // add one, not more
              }
            }

            // select action blocks from list
            for (final IRfActionBlockElement act : actBlocks) {
              // With the UVM optimization only initial blocks become threads; always, always_comb
              // and final blocks are dropped.
              if (enableUvmOptimization && !XUtils.isInitialBlock(act)) {
                // avoid processing other procedural blocks at this point
                continue;
              }
              // Converted once here; the resulting operator is what the thread evaluates and what
              // sensitivity handling edits in place.
              IHidOperator op = HidEvalConverter.INSTANCE.convertElement(act, guardian, holder, null);
              // Checked in this order; a block matching none of these kinds is dropped.
              if (act.isInitial()) {
                threadBlocks.add(new XActionBlock(ActionKind.INITIAL, act, holder, op));
              } else if (act.isFinal()) {
                finalBlocks.add(new XActionBlock(ActionKind.FINAL, act, holder, op));
              } else if (XUtils.isAlwaysComb(act) || XUtils.isAlwaysLatch(act)) {
                sensitiveBlocks.add(new XActionBlock(ActionKind.ALWAYS_COMB, act, holder, op));
              } else if (XUtils.isProcedural(act)) {
                // process block - detect sensitivity list and place in the appropriate list
                final ListContainer<IHidObject> rhs = op.getRHValues();
                // A procedural block with no statement list is dropped.
                if (null == rhs) {
                  continue;
                }
                // First case: the leading statement carries event-control sensitivity, so a new
                // event-control operator is built from it, tagged as a sensitivity list and put
                // back at the front.
                if (!rhs.isEmpty() && XUtils.hasEventControlSensitivity(rhs.get(0))) {
                  // event control - create new operator
                  HidOperator expr = (HidOperator) rhs.get(0);
                  expr = act.xGetSnsvtEventControlOperator(expr, false, holder, guardian);
                  expr.addQualifier(HidQualifierCache.IS_ALWAYS_SENSITIVITY_LIST_QUALIFIER);
                  // A one-statement body is replaced as a whole; a longer body has only its first
                  // entry swapped, which assumes an ArrayListContainer.
                  if (rhs.size() == 1) {
                    ((HidOperator) op).setRHValues(expr);
                  } else {
                    ((ArrayListContainer<IHidObject>) rhs).set(0, expr);
                  }
                  // Merged blocks create no thread of their own; their statements run in the
                  // thread of the first block with the same key.
                  if (tryMergeBlock(eventControlMap, expr, rhs, holder, act)) {
                    XUtils.countHit("concat blocks");
                    continue;
                  }
                } else if (!rhs.isEmpty() && XUtils.isEventControlOperator(rhs.get(0))) {
                  // Second case: the leading statement is already an event-control operator and is
                  // reused as the sensitivity list after tagging.
                  final HidOperator expr = (HidOperator) rhs.get(0);
                  expr.addQualifier(HidQualifierCache.IS_ALWAYS_SENSITIVITY_LIST_QUALIFIER);
                  // use the already found sensitivity list
                  if (tryMergeBlock(eventControlMap, expr, rhs, holder, act)) {
                    XUtils.countHit("concat blocks");
                    continue;
                  }
                  // VHDL processes are run as their own threads
                  if (expr.getLanguageKind() == LanguageKind.VHDL) {
                    // VHDL processes that were not merged run as PROCESS threads in the time-zero
                    // slot rather than as sensitive always threads.
                    threadBlocks.add(new XActionBlock(ActionKind.PROCESS, act, holder, op));
                    continue;
                  } 
                } else {
                  // no sensitivity set - add as always
                  threadBlocks.add(new XActionBlock(ActionKind.ALWAYS, act, holder, op));
                  // Third case: a procedural block with no sensitivity runs as a free-running
                  // always thread in the time-zero slot.
                  continue;
                }

                // add the operator as sensitive to all signals updates
                sensitiveBlocks.add(new XActionBlock(ActionKind.ALWAYS, act, holder, op));
              }
            }
          } catch (BuildCancelException | XStopThreadException e) {
            // ignored
          } catch (Exception ex) {
            // Other errors are logged and processing moves on to the next instance.
            DVTLogger.INSTANCE.logError(ex);
          }
        }
        factory.debug(debugOn, "Collect initial, always and final blocks", start);

        // prepare thread to be executed
        start = System.currentTimeMillis();
        // propagate all values
        factory.finishInitialization(changeList);
        // Values are initialized and propagated before any block thread is created.
        factory.debug(debugOn, "Initialize and propagate values", start);

        // create threads for sensitive always blocks
        for (XActionBlock block : sensitiveBlocks) {
          IRfDefElement declaration = block.element.getDeclaration();
          sim.setCurrentPath(declaration.getParserPath());
          sim.setCurrentLine(declaration.getStartLine());
          // Only ALWAYS blocks are handled here, and because currentSlot is still the
          // initialization slot, their threads are scheduled there; ALWAYS_COMB blocks are handled
          // after the switch below.
          switch (block.kind) {
            case ALWAYS: {
              XThreadDefinition alwaysProc = sim.createThread(block.operator, block.holder, declaration.getParserPath(), "always", XThreadDefinition.ThreadKind.ALWAYS);
              createOperatorThread(null, XUtils.getElementName((IRfNamedElement) block.element), alwaysProc, true, breakOnFirst, block.holder);
              // Each of the four creation loops clears this flag after creating a thread, so only
              // the first thread created gets stop-on-first.
              breakOnFirst = false; // only break on first
            }
            break;
          }
        }

        // threads for the remaining blocks are scheduled in the time slot at zero;
        // the current slot is restored afterwards
        XSimTimeSlot savedTimeSlot = currentSlot;
        // While the initialization slot runs currentTime is zero, so this finds or creates the
        // slot at time zero.
        currentSlot = findOrCreateTimeSlot(BigDecimal.ZERO);

        start = System.currentTimeMillis();
        for (XActionBlock block : threadBlocks) {
          final IRfActionBlockElement act = block.element;
          IRfDefElement declaration = act.getDeclaration();
          sim.setCurrentPath(declaration.getParserPath());
          sim.setCurrentLine(declaration.getStartLine());
          switch (block.kind) {
            case INITIAL: {
              XThreadDefinition initProc = sim.createThread(block.operator, block.holder, declaration.getParserPath(), "initial", XThreadDefinition.ThreadKind.INITIAL);
              createOperatorThread(null, XUtils.getElementName((IRfNamedElement) block.element), initProc, false, breakOnFirst, block.holder);
              breakOnFirst = false; // only break on first
            }
            break;
            case ALWAYS: {
              XThreadDefinition initProc = sim.createThread(block.operator, block.holder, declaration.getParserPath(), "always", XThreadDefinition.ThreadKind.ALWAYS);
              createOperatorThread(null, XUtils.getElementName((IRfNamedElement) block.element), initProc, true, breakOnFirst, block.holder);
              breakOnFirst = false; // only break on first
            }
            break;
            case PROCESS: {
              final ListContainer<IHidObject> rhs = block.operator.getRHValues();
              // Example: a process body [sensitivity, s1, s2] becomes [s1, s2] and the sensitivity
              // operator is given to the operator through addRHValue; a one-entry body is left
              // unchanged.
              if ( (rhs instanceof  ArrayListContainer) && (rhs.size() > 1) && (rhs.get(0) instanceof HidOperator) 
                  && ((HidOperator) rhs.get(0)).hasOccurrence(HidQualifierCache.IS_ALWAYS_SENSITIVITY_LIST_QUALIFIER)) {
                // move entry to op HID list
                final IHidObject event = ((ArrayListContainer<IHidObject>) rhs).remove(0);
                ((HidOperator) block.operator).addRHValue(event, false);
              }
              // use process to have the process as potential sensitive holder
              final XThreadDefinition procUnit = sim.createThread(block.operator, block.holder, declaration.getParserPath(), "process", XThreadDefinition.ThreadKind.PROCESS);
              createOperatorThread(null, XUtils.getElementName((IRfNamedElement) block.element), procUnit, true, breakOnFirst, block.holder);
              breakOnFirst = false; // only break on first
              } break;
          }
        }

        // create threads for always_comb blocks
        for (XActionBlock block : sensitiveBlocks) {
          IRfDefElement declaration = block.element.getDeclaration();
          sim.setCurrentPath(declaration.getParserPath());
          sim.setCurrentLine(declaration.getStartLine());
          if (block.kind == ActionKind.ALWAYS_COMB) {
            final ListContainer<IHidObject> rhs = block.operator.getRHValues();
            // An always_comb body gets a tagged event-control operator appended so it re-runs when
            // its inputs change; an empty body gets none.
            if (!rhs.isEmpty()) {
              // add an edge control operator as sensitivity list
              final HidOperator edge = block.element.xCreateEventControlOperator(block.holder, guardian);
              edge.addQualifier(HidQualifierCache.IS_ALWAYS_SENSITIVITY_LIST_QUALIFIER);
              ((ArrayListContainer<IHidObject>) rhs).add(edge);
            }
            XThreadDefinition combProc = sim.createThread(block.operator, block.holder, declaration.getParserPath(), "always_comb", XThreadDefinition.ThreadKind.ALWAYS_COMB);
            createOperatorThread(null, XUtils.getElementName((IRfNamedElement) block.element), combProc, true, breakOnFirst, block.holder);
            breakOnFirst = false; // only break on first
          }
        }

        factory.debug(debugOn, "Create threads for initial and always blocks", start);
        
        // restore scheduler context
        sim.setCurrentPath((ParserPath)null);
        currentSlot = savedTimeSlot;

        // pop symbol scope
        thread.popScope();
        // Finishing the evaluating thread ends elaboration; the same scope is not evaluated again.
        eThread.finish(false);
        return ELParamValueScope.NOT_SET;
      }
      
      /** @return <i>true</i> if the selected code block has been handled */
      private boolean tryMergeBlock(Map<String, ListContainer<IHidObject>> map, HidOperator op, ListContainer<IHidObject> rhs, XInstValueHolder holder, IRfActionBlockElement act) {
        // merge sensitive blocks, if possible
        if (!sim.createGuardian(false).isRunMode()) {
          // only run mode
          return false;
        }
        // Blocks with timing controls keep their own thread and are not registered in the map.
        if (XUtils.hasTimingControl(rhs)) {
          // cannot concatenate in the presence of timing controls
          return false;
        }
        // No canonical key means the sensitivity cannot be matched, so the block keeps its own
        // thread.
        final String key = op.xGetCanonicEventControlKey(holder, guardian);
        if (null == key) {
          return false;
        }
        // The first block with a key registers its own statement list and keeps its thread; later
        // blocks append into that list. A registered list that is not an ArrayListContainer is
        // replaced instead.
        final ListContainer<IHidObject> combined = map.get(key);
        if (null == combined || !(combined instanceof ArrayListContainer)) {
          // new list - no merge necessary
          map.put(key, rhs);
          return false;
        }
        // store/concatenate code in registered list
        final ParserPath path = XUtils.getDeclarationPath(act, null);
        // Sensitivity-list operators are skipped; each other statement is wrapped with this
        // block's holder and declaration path so it evaluates in its own instance while running in
        // the first block's thread.
        for (final IHidObject obj : rhs) {
          if ( (obj instanceof HidOperator) && ((HidOperator) obj).hasOccurrence(HidOperatorQualifier.IS_ALWAYS_SENSITIVITY_LIST)) {
            continue;
          }
          ((ArrayListContainer<IHidObject>) combined).add(new XEvalOverrideHidOperator(holder, (HidOperator) obj, path));
        }
        // store modified list
        map.put(key, combined);
        // merged
        return true;
      }

      // Visits the instance's HID holder for operators with delay-control qualifiers and returns
      // the first one found, or null.
      private HidOperator findFirstHidOperator(IRfInstanceElement inst) {
        if (null == inst) {
          return null;
        }
        final IHidHolder parent = inst.getHidHolder();
        if (null == parent) {
          return null;
        }
        final HidOperatorVisitor visitor = new HidOperatorVisitor(ELConstants.delayControlQualifiers, false);
        parent.visitHidObject(null, visitor);
        final List<?> delays = visitor.getObjects();
        return (delays.isEmpty() ? null : (HidOperator) delays.get(0));
      }
      
      // Same search as findFirstHidOperator, but for drive-strength operators.
      private HidOperator findDriveStrengthOperator(IRfInstanceElement inst) {
        if (null == inst) {
          return null;
        }
        final IHidHolder parent = inst.getHidHolder();
        if (null == parent) {
          return null;
        }
        
        final HidOperatorVisitor visitor = new HidOperatorVisitor(OperatorType.DRIVE_STRENGTH.id, false);
        parent.visitHidObject(null, visitor);
        final List<?> ops = visitor.getObjects();
        return (ops.isEmpty() ? null : (HidOperator) ops.get(0));        
      }
      
      // Each requested top path must name a populated sub-memory of the root; missing ones are
      // logged and skipped, so all-invalid paths leave the list empty and no instances are
      // gathered.
      private List<IELMemory> selectTopMemories(ELManager manager,
          XValueHolderFactory factory) {
        List<IELMemory> topMemories = new ArrayList<IELMemory>();
        List<ElementPath> topModulePaths = factory.getTopPaths();
        IELMemory root = manager.getMemory();
        if ((null != topModulePaths) && !topModulePaths.isEmpty()) {
          for (ElementPath p : topModulePaths) {
            IELMemory topMemory = root.getSubMemory(p);
            if ((null == topMemory) || !topMemory.isPopulated()) {
              this.guardian.logError("Top module '" + p + "' specified as " + "+dvt_top=" + " argument "
                                     + "does not exist.");
            } else {
              topMemories.add(topMemory);
            }
          }
        } else {
          // no specific top module definition: use registry root
          topMemories.add(root);
        }
        return topMemories;
      }
    });
    // register thread
    removeThread(thread);

    // add event to schedule
    XSimEvaluationEvent evt = new XSimEvaluationEvent(thread);
    // When called from runSimulation, currentSlot is the initialization slot, so elaboration runs
    // in the first slot taken.
    currentSlot.addEvent(evt);
    // The list is still empty at this point and is filled when the queued elaboration event runs.
    return finalBlocks;
  }

  /**
   * Collects instances significant for UVM run-mode elaboration. The conditions are:
   * <ul>
   *  <li>all instances with an initial block under it</li>
   *  <li>all virtual interface instances and their direct sub-interfaces</li>
   * </ul>
   * Other instances up to one level below the hierarchy limit are replaced by black boxes.
   */
  private void collectRelevantInstances(final List<ELInstance> instances, final IELMemory top, final ELManager manager, 
      final List<ElementPath> formalPath, final int maxHierarchyLevel, final IProject formalProject, final XValueHolderFactory factory) {
    // Any exception is logged and leaves whatever instances were collected so far.
    try {
      // collect virtual interface definitions
      final IdentityHSet<IRfNamedElement> virtualInterfaces = new IdentityHSet<IRfNamedElement>(64);
      final RfMixedLangProject project = sim.getLanguageProject();
      if (null != project) {
        // Virtual interfaces are collected only from the Verilog project, if present.
        final IRfSingleLangProject vlog =  project.getSingleLangProject("ro.evvono.vlogdt.VlogNature");
        if (null != vlog) {
          vlog.xCollectVirtualInterfaces(virtualInterfaces);
        }
      }
      // Maps each included path to a label stating why it was included; the labels appear only in
      // the debug file.
      final TreeMap<ElementPath, String> includedPaths = new TreeMap<ElementPath, String>();

      // Collect a list of scopes that have initial blocks
      top.visitAll( new IELMemory.IELMemoryVisitor() {
        // First pass: decides which paths at or above the hierarchy limit are relevant.
        @Override
        public boolean visitInstance(ElementPath path, ELInstance inst) {
          // keep statistics for findings
          XUtils.incrementInlineAttempts();
          // collect up to maxLevel
          if (path.length() > maxHierarchyLevel) {
            // Deeper instances are not examined, but the visit continues into them.
            return true;
          }
          IRfNamedElement defn = inst.getNamedElement(false);
          // A virtual interface instance is included together with its parent paths.
          if ( (defn instanceof IRfInterface) && virtualInterfaces.contains(defn)) {
            // include all virtual interface instances
            XUtils.addPathWithParents(includedPaths, path, formalPath, "virtual_interface");
            return true;
          } 
          // add immediate child of vif as vif sub-objects. Only works with one hierarchy level
          if ( (defn instanceof IRfInterface) && includedPaths.containsKey(path.removeLastSegment()) ) {
            // subinstance of a collected interface - include
            includedPaths.put(path, "subinstance_interface");
            // Only direct children of an included interface path are added, without their parents.
            return true;
          }
          // Exec blocks are fetched without drive or delay operators and without a holder.
          List<IRfActionBlockElement> abs = defn.xGetExecBlocks(null, null, true, null, factory.getGuardian(false));
          if (null != abs && !abs.isEmpty()) {
            boolean processed = true;
            for (final IRfActionBlockElement elem : abs) {
              if (processed) {
                // Hierarchical references of each block are collected in turn; after the first
                // failure the remaining blocks are not examined.
                if (!XUtils.collectHierarchicalIds(elem, top, inst, includedPaths, formalPath)) {
                  processed = false;
                }
              } else {
                // no need to continue 
                break;
              }
            }
            // If any block's references could not be collected, the instance is included with its
            // parents, labelled by its block count.
            if (!processed) {
              // safe mode
              XUtils.addPathWithParents(includedPaths, path, formalPath, "initial_blocks_" + abs.size());
            }
          }
          // continue visitor
          return true;
        }
      });
      
      // Collect scopes that are direct children or in sub-hierarchy levels of a scope with an initial block
      final Set<ElementPath> collectedPaths = new TreeSet<ElementPath>();
      // Second pass: emits instances up to one level below the limit, replacing irrelevant ones
      // with black boxes.
      top.visitAll(new IELMemoryVisitor() {
        @Override
        public boolean visitInstance(ElementPath path, ELInstance inst) {
          // Example: with a limit of 2, paths of length 3 are still emitted, as real instances
          // only if the first pass included them, and longer paths are never emitted.
          if (path.length() > (maxHierarchyLevel + 1)) {
            // only consider up to 1 level below hierarchy
            return true;
          }
          ElementPath parent = path.removeLastSegment();
          // Once a path is boxed, its whole subtree is recorded here and emits nothing.
          if (collectedPaths.contains(parent)) {
            // parent already replaced - skip the subtree
            collectedPaths.add(path);
            return true;
          }

          // search in the initial blocks list
          if (!includedPaths.containsKey(path)) {
            // not a relevant scope - swap instance
            ELInstance dummy = ELInstance.create(BLACK_BOX_INSTANCE, path, manager);
            // Each black box gets the black-box type as its design so it can still receive an
            // instance holder.
            dummy.setDesign((IELDesign) BLACK_BOX_INSTANCE.getAssociatedBaseType());
            instances.add(dummy);
            // add to parent list
            collectedPaths.add(path);
          } else {
            // instance on paths amongst init blocks
            instances.add(inst);
            // statistics for success
            XUtils.incrementInlineSuccess();
          }
          return true;
        }
      });
      
      // write debug on selected paths
      boolean debugOn = factory.isExtraOptionEnabled();
      // Writes one line per emitted instance with path, element name and inclusion label;
      // black-box paths show a null label.
      if (debugOn) {
        StringBuilder BUFFER = new StringBuilder();
        for (ELInstance inst : instances) {
          IRfNamedElement element = inst.getNamedElement(true);
          if (null == element) {
            continue;
          }
          ElementPath path = inst.getPath();
          if (null == path) {
            continue;
          }
          BUFFER.append(path.toString()).append(", ").append(element.getName()).append(", ").append(includedPaths.get(path)).append("\n");
        }
        IPath logFile = formalProject.getLocation().append(DEBUG_LOG_FILE_NAME);
        // The third argument is false on every write, and the file is written again on each call.
        DVTFileUtils.getInstance().writeToFile(logFile.toFile(), BUFFER.toString(), false);
        factory.debug(true, "Write info to debug file '" + logFile.toOSString() + "' done", -1);
      }
    } catch (Exception ex) {
      DVTLogger.INSTANCE.logError(ex);
    }
  }

  /** @return The instances reordered so that children come before their parents */
  private List<ELInstance> sortByPathDepth(List<ELInstance> instances) {
    // Example: visit order a, a.b, a.b.c, a.d yields a.b.c, a.b, a.d, a, so each instance appears
    // after all of its descendants, provided the input follows a depth-first visit order.
    final List<ELInstance> result = new ArrayList<ELInstance>(instances.size());
    final Stack<ELInstance> stack = new Stack<ELInstance>();
    for (final ELInstance inst : instances) {
      final int level = getPathDepth(inst);
      if (stack.isEmpty()) {
        // init
        stack.push(inst);
        continue;
      }
      // A deeper instance is pushed; otherwise every stacked instance at the same depth or deeper
      // is emitted before the new one is pushed.
      if (getPathDepth(stack.peek()) < level) {
        // go inside - instance is deeper than the last one
        stack.push(inst);
      } else {
        // go up until finding a shallower instance
        while (!stack.isEmpty() && getPathDepth(stack.peek()) >= level) {
          result.add(stack.pop());
        }
        stack.push(inst);
      }
    }
    // flush results
    while (!stack.isEmpty()) {
      result.add(stack.pop());
    }    
    return result;
  }

  /**
   * Collects instances from the visitor in visit order, skipping any instance under one of the
   * given paths; unresolved instances are logged as errors but still collected.
   */
  final void gatherInstances(final List<ELInstance> instances, final IELMemory top, final List<ElementPath> formalPaths, final IHidEvaluationGuardian guardian) {
    try {
      top.visitAll(new IELMemoryVisitor() {
        @Override
        public boolean visitInstance(ElementPath path, ELInstance inst) {
          IRfNamedElement defn = inst.getNamedElement(false);
          IRfInstanceElement iel = inst.getElement();
          if (defn instanceof ErrorDesignElement) {
            guardian.logError("Instance '" + path + "' could not be resolved.", iel.getDeclaration());
          }
          XUtils.incrementInlineAttempts();
          // No paths given means every instance is taken and counted as included.
          if ((null == formalPaths) || formalPaths.isEmpty()) {
            XUtils.incrementInlineSuccess();
            instances.add(inst);
            return true;
          }
          // skip instances under any of the given paths
          for (final ElementPath formal : formalPaths) {
            // A skipped instance still lets the visit continue; its descendants share the prefix
            // and are skipped as well.
            if (formal.isPrefixOf(path)) {
              return true;
            }
          }
          XUtils.incrementInlineSuccess();
          instances.add(inst);
          return true; // continue traversing
        }
      });
    } catch (Exception ex) {
      DVTLogger.INSTANCE.logError(ex);
    }
  }

  /**
   * @param inst Extract path depth from instance information
   * @return the corresponding depth
   */
  private int getPathDepth(ELInstance inst) {
    // Instances without a path count as depth zero.
    return inst == null || inst.getPath() == null ? 0 : inst.getPath().length();
  }
  
  /**
   * Brackets the run with the factory's before and after hooks; the after hook and simulator stop
   * run even when the run fails or is cancelled.
   */
  @Override
  public void clearThreads() {
    try {
      prepareFactory();
      runSimulation();
    } catch (BuildCancelException ex) {
      // Cancellation is passed to the Verilog elaboration starter only when the simulator has a
      // run-phase handler.
      if ((sim != null) && (sim.getRunBuildPhaseHandler() != null)) {
        // notify the elaboration starter about the cancellation
        XUVMElaborationStarters.findStarter(LanguageKind.VLOG).stopElaboration(sim.getRunBuildPhaseHandler().getElaborationSetup());
      }
    } catch (Exception ex) {
      DVTLogger.INSTANCE.logError(ex);
    } finally {
      finishFactory();
    }
  }
  
  /**
   * Throws rather than returning null, so callers can use the factory directly.
   */
  protected XValueHolderFactory getFactory() {
    XValueHolderFactory result;
    if (null == (result = this.sim.getValueHolderFactory())) {
      throw new IllegalStateException("Unable to locate factory in sim environment");
    }
    return result;
  }

  private void prepareFactory() {
    getFactory().beforeRun();
  }
  
  /**
   * Stops the simulator right after the factory's after-run hook.
   */
  private void finishFactory() {
    getFactory().afterRun();
    sim.stop();  
  }

  /**
   * Null when no thread is current, for example between events or after a thread has woken.
   */
  @Override
  public IXThreadImpl getThreadImpl() {
    final XThread current = getCurrentThread();
    if (null == current) {
      return null;
    }
    return current.getDefinition().getImpl();
  }

  /**
   * Returns -1 when no thread is current.
   */
  protected int getCurrentThreadId() {
    final XThread result = getCurrentThread();
    if (null == result) {
      return -1;
    } else {
      return result.getThreadNumber();
    }
  }

  public void addListener(IXThreadListener listener) {
    this.listeners.add(listener);
  }

  public void removeListener(IXThreadListener listener) {
    this.listeners.remove(listener);
  }

  @Override
  public boolean isFinished() {
    // True once runScheduler has stopped the run.
    return stopped;
  }

  /**
   * Clears events of queued slots and of the current slot; registered threads, the slot list
   * itself and the stopped flag are left as they are.
   */
  @Override
  public void reset() {
    try {
      // clean up currently gathered slots
      for (XSimTimeSlot slot : timeSlots) {
        slot.clear();
      }
      // clear current state
      currentSlot.clear();
    } catch (Exception ex) {
      DVTLogger.INSTANCE.logError(ex);
    }
  }

  /**
   * Shuts the run down: every live thread is finished, queues and registrations are cleared, final
   * blocks run once, then the run is marked stopped and the timer and factory are paused.
   */
  @Override
  public void runScheduler(boolean aborted, boolean force) {
    if (stopped) {
      return;
    }

    // kill all threads
    synchronized (lock) {
      final Collection<XThread> _list = getThreads();
      // Iterates a copy, since finishing a thread can reach wakeThread, which removes it from the
      // map.
      for (XThread _th : new ArrayList<XThread>(_list)) {
        if (_th.isTerminated()) {
          continue;
        }
        try {
          _th.finish(false);
        } catch (Exception e) {
          DVTLogger.INSTANCE.logError(e);
        }
      }
    }
    // Slots are cleared before final blocks run, so final-block threads run without any other
    // pending events.
    timeSlots.clear();
    currentSlot.clear();
    threads.clear();

    recentChanges.clear();
    
    // clean up all pending events
    for (XSimTimeSlot slot : timeSlots) {
      slot.clear();
    }
    // Must run before stopped is set, because runFinalBlocks returns immediately once stopped is
    // true.
    runFinalBlocks();
    if (stopped) {
      // no more calls
      return;
    }
    // reset state
    stopped = true;
    final XValueHolderFactory factory = sim.getValueHolderFactory();
    // The factory is paused and the duration printed once; a second call returns at the first
    // check.
    factory.setPaused(true);
    printDuration();
  }

  /**
   * Runs each collected final block directly on the calling thread rather than queuing it, and
   * only once per run.
   */
  private void runFinalBlocks() {
    if (stopped) {
      // no more calls
      return;
    }
    // UVM runtime elaboration runs no final blocks at all.
    if (sim.getSimMode() == XSimMode.UVM_RUNTIME_ELAB) {
      // no final blocks
      return;
    }
    if (null == actionBlocks || actionBlocks.isEmpty()) {
      return;
    }
    // The list is copied and the field nulled before the blocks run, so any later call finds
    // nothing to run.
    final XActionBlock[] finals = actionBlocks.toArray(new XActionBlock[actionBlocks.size()]);
    // only handle final blocks once
    actionBlocks.clear();
    actionBlocks = null;
    for (final XActionBlock block : finals) {
      // prepare thread to be executed
      IRfDefElement declaration = block.element.getDeclaration();
      XThreadDefinition impl = sim.createThread(block.operator, block.holder, declaration.getParserPath(), "final", XThreadDefinition.ThreadKind.FINAL);
      // Final-block threads are not registered, have parent -1 and the single name "final", so
      // thread walks such as getThreads, resumeScheduler and flushQueue do not see them.
      XThread thread = new XThread(impl, threadCounter, -1, Collections.singleton("final"), this, block.holder);
      impl.attachThread(thread, false);
      // push symbol scope
      thread.pushScope(new XFrameBlockEvalScope(null, impl.getEvaluator(), null, impl.getGuardian(), impl.getOperator(), impl.getParserPath(), null, false));
      setCurrentThread(thread);
      // Becomes the current thread and runs its scopes directly inside this call.
      thread.runScopes();
    }
  }

  /**
   * Forwards the flag to the current thread's suspend; does nothing without a current thread.
   */
  @Override
  public void setStopped(boolean value) {
    XThread thread = getCurrentThread();
    if (thread == null) {
      return;
    }
    thread.suspend(value);
  }

  /**
   * Finishes every registered descendant of the current thread, leaving the current thread
   * running. Example: current 4, thread 7 with parent 4 and thread 9 with parent 7: the first pass
   * finishes 7, the second finishes 9, the third finds nothing.
   */
  @Override
  public void resumeScheduler() {
    XThread thread = getCurrentThread();
    if (thread == null) {
      return;
    }

    Set<Integer> ids = new HashSet<Integer>();
    ids.add(thread.getThreadNumber());

    Collection<XThread> threads = new ArrayList<XThread>(getThreads());
    while (true) {
      boolean modified = false;
      for (Iterator<XThread> iterator = threads.iterator(); iterator.hasNext();) {
        XThread otherThread = iterator.next();
        if (thread == otherThread) {
          continue;
        }
        int parent = otherThread.getParentNumber();
        int depth = otherThread.getThreadLevel();
        // A thread matches when its parent number or its thread level is one of the collected ids.
        if (ids.contains(parent) || ids.contains(depth)) {
          otherThread.finish(true);
          iterator.remove();
          int currId = otherThread.getThreadNumber();
          if (!ids.contains(currId)) {
            ids.add(currId);
            modified = true;
            // The scan restarts whenever a new id is added, because threads already passed over
            // may descend from it.
            break;
          }
        }
      }
      if (!modified) {
        break;
      }
    }
  }

  /**
   * Every registered thread with an active scope named after the source HID unwinds back to that
   * scope; all but the current thread are then queued again in the current slot.
   */
  @Override
  public void scheduleHid(IHid source, IHidEvaluator owner) {
    XThread thread = getCurrentThread();
    if (thread == null) {
      return;
    }

    String sourceName = XUtils.getHidName(source);
    Collection<XThread> threads = getThreads();
    for (XThread item : threads) {
      if (!item.hasActiveScope(sourceName)) {
        continue;
      }
      item.killScopesUntil(sourceName);
      // The current thread is not queued, since it continues from the unwound scope.
      if (item == thread) {
        continue;
      }

      XSimEvaluationEvent evt = new XSimEvaluationEvent(item);
      currentSlot.addEvent(evt);
    }
  }

  /**
   * Finishes the given thread and all registered descendants; timed, forked and daemon threads,
   * and unknown ids, are left alone.
   */
  @Override
  public void setTimeUnit(int threadId) {
    XThread thread = getThreadById(threadId);
    if (null == thread || thread.isTimed() || thread.isForked() || thread.isDaemon()) {
      return;
    }

    Set<XThread> killList = new LinkedHashSet<XThread>();
    Set<Integer> ids = new HashSet<Integer>();
    ids.add(thread.getThreadNumber());
    // Unlike resumeScheduler, the thread itself is finished too.
    killList.add(thread);

    Collection<XThread> threads = new ArrayList<XThread>(getThreads());
    while (true) {
      boolean modified = false;
      for (Iterator<XThread> iterator = threads.iterator(); iterator.hasNext();) {
        XThread otherThread = iterator.next();
        if (thread == otherThread) {
          // avoid re-killing current thread
          continue;
        }
        int parent = otherThread.getParentNumber();
        int depth = otherThread.getThreadLevel();
        // Unlike resumeScheduler, a match counts only while the matched parent or depth thread is
        // still registered.
        if (ids.contains(parent) && (getThreadById(parent) != null) || ids.contains(depth) && (getThreadById(depth) != null)) {
          killList.add(otherThread);
          iterator.remove();
          int currId = otherThread.getThreadNumber();
          if (!ids.contains(currId)) {
            ids.add(currId);
            modified = true;
            break;
          }
        }
      }
      if (!modified) {
        break;
      }
    }

    // Threads are finished only after the whole tree is collected, so the registration checks
    // above still see them during the scan.
    for (XThread killedThread : killList) {
      killedThread.finish(true);
    }
  }
  
  /**
   * Lists each registered thread's stack trace under a header; the header appears even when the
   * trace is null.
   */
  @Override
  public String getStateName() {
    final StringBuilder buffer = new StringBuilder();
    for (final XThread thread : getThreads()) {
      buffer.append("Thread ").append(thread.getThreadNumber()).append(" Stack Trace:\n");
      final String trace = thread.getStackTraceText();
      if (null == trace) {
        continue;
      }
      buffer.append(trace);
    }
    return buffer.toString();
  }

  @Override
  public String getSummary() {
    XThread thread = getCurrentThread();
    if (thread != null) {
      return thread.getStackTraceText();
    }
    final ParserPath path = this.sim.getCurrentPath();
    int depth = this.sim.getCurrentLine();
    String pathText = (path == null ? CONSTRUCTOR_PATH.toString() : path.toString());
    return DVTStringUtil.concat("    ", "[global init]", " at line ", depth > -1 ? depth : 0, " in ", pathText);
  }

  /**
   * Null when no thread is current; otherwise the label of that thread's implementation.
   */
  @Override
  public String getDebugInfo() {
    IXThreadImpl impl = getThreadImpl();
    if (impl == null) {
      return null;
    }
    return impl.getLabel();
  }

  @Override
  public void pushEvalScope(XEvalScope scope) {
    if (null == scope) {
      return;
    }
    // A method scope whose nextValue is null is neither pushed nor, in popEvalScope, popped, so
    // both sides stay matched.
    if ( (scope instanceof XMethodBlockEvalScope) && (null == ((XMethodBlockEvalScope) scope).nextValue()) ) {
      // ignore empty method scope
      return;
    }
    XThread thread = getCurrentThread();
    if (null == thread) {
      return;
    }
    thread.addScope(scope);
  }

  @Override
  public void popEvalScope(XEvalScope scope) {
    if (null == scope) {
      return;
    }
    if ( (scope instanceof XMethodBlockEvalScope) && (null == ((XMethodBlockEvalScope) scope).nextValue()) ) {
      // ignore empty method scope
      return;
    }
    XThread thread = getCurrentThread();
    if (null == thread) {
      return;
    }
    thread.removeScope(scope);
  }

  /**
   * Creates a child of the current thread, or a parentless thread with parent number -1, gives it
   * a block scope and queues it in the current slot.
   */
  @Override
  public XThread createOperatorThread(IHidOperator operator, String scopeName, XThreadDefinition definition, boolean alwaysBlock, boolean stopOnFirst, XInstValueHolder valueHolder) {
    XThread parent = getCurrentThread();
    // Without an explicit holder, the child runs in its parent's instance holder.
    if ((null == valueHolder) && (null != parent)) {
      valueHolder = parent.getInstValues();
    }
    // The index equals threadCounter here and removeThread uses the same counter as the map key,
    // so thread number and key match while no other registration happens in between.
    XThread thread = new XThread(
        definition, // impl
        threadCounter,  // th index
        (parent == null ? -1 : parent.getThreadNumber()),  // parent
        XUtils.withThreadNames(scopeName, parent),  // name set
        this, valueHolder);

    definition.attachThread(thread, stopOnFirst);

    XFrameBlockEvalScope blockScope = null;
    // Always blocks get an XAlwaysBlockEvalScope; other threads get a plain frame scope.
    if (alwaysBlock) {
      blockScope = (new XAlwaysBlockEvalScope(operator, definition.getEvaluator(), null, definition.getGuardian(),
          definition.getOperator(), definition.getParserPath(), null, false));
    } else {
      blockScope = (new XFrameBlockEvalScope(operator, definition.getEvaluator(), null, definition.getGuardian(),
          definition.getOperator(), definition.getParserPath(), null, false));
    }

    // push scope to enable allocation of thread values
    thread.pushScope(blockScope);

    // register thread
    removeThread(thread);
    if (parent != null) {
      // The parent records the child as one it waits for.
      parent.addWaitingThread(thread);
    }
    // schedule thread for execution
    XSimEvaluationEvent evt = new XSimEvaluationEvent(thread);
    // Queued in the current slot's default region; during elaboration's later loops this is the
    // time-zero slot.
    currentSlot.addEvent(evt);
    return thread;
  }

  @Override
  public XThread createInstanceThread(XThreadDefinition definition, XInstValueHolder valueHolder) {
    // Sequential threads use -3 as index and parent and are not registered, so they never appear
    // in getThreads, setTimeUnit or flushQueue; they run in the given instance holder.
    XThread thread = new XThread(
        definition, // impl
        -3,  // th index
        -3,  // parent
        null,  // name set
        this, valueHolder);
    definition.attachThread(thread, false);
    // push scope to enable allocation of thread values
    thread.pushScope(new XSeqBlockEvalScope(null, definition.getEvaluator(), null, definition.getGuardian(), definition.getOperator()));
    // schedule thread for execution
    XSimEvaluationEvent evt = new XSimEvaluationEvent(thread);
    currentSlot.addEvent(evt);
    return thread;
  }

  /**
   * Registers the thread under the current counter value and advances the counter; it adds, rather
   * than removes, an entry.
   */
  @Override
  public void removeThread(XThread thread) {
    synchronized (lock) {
      threads.put(threadCounter, thread);
      threadCounter++;
    }
  }

  /**
   * Returns the map's live values view; callers that finish or wake threads while iterating copy
   * it first.
   */
  @Override
  public Collection<XThread> getThreads() {
    synchronized (lock) {
      return threads.values();
    }
  }

  @Override
  public XThread getThreadById(int id) {
    synchronized (lock) {
      return threads.get(id);
    }
  }

  /**
   * Only a waiting thread is queued; others are ignored.
   */
  @Override
  public void addThread(XThread thread) {
    if (!thread.isWaiting()) {
      return;
    }
    XSimEvaluationEvent evt = new XSimEvaluationEvent(thread);
    currentSlot.addEvent(evt);
  }

  /**
   * Suspends the current thread with true so other threads get to run.
   */
  @Override
  public void processEvents() {
    // release thread control so that other threads execute
    XThread thread = getCurrentThread();
    if (null == thread) {
      return;
    }
    thread.suspend(true);
  }

  /**
   * Suspends the current thread after queuing its wake-up event; the current thread is cleared
   * first, so code run in between sees none.
   */
  @Override
  public void advanceTime(BigDecimal delay) {
    XThread thread = getCurrentThread();
    if (null == thread) {
      return;
    }

    setCurrentThread(null);
    XSimEvaluationEvent evt = new XSimEvaluationEvent(thread);
    // A delay passed as the BigDecimal.ZERO constant goes to the Inactive region of the current
    // slot.
    if (delay == BigDecimal.ZERO) {
      currentSlot.scheduleEvent(XSimRegion.XRegionKind.Inactive, evt);
    } else {
      // Example: at time 10 a delay of 5 queues the thread in the slot at 15, creating it if
      // needed.
      XSimTimeSlot slot = findOrCreateTimeSlot(delay);
      slot.addEvent(evt);
    }
    thread.suspend(false);
  }

  /**
   * Suspends the current thread until the listed threads wake: with oneMustYield set, until all
   * have woken; otherwise, as soon as any one of them wakes.
   */
  @Override
  public void killThreads(final Set<XThread> waiting, final boolean oneMustYield) {
    final XThread current = getCurrentThread();
    if (current == null) {
      return;
    }
    addListener(new IXThreadListener() {
      @Override
      public void onThreadEvent(XThread th) {
        int oldSize = waiting.size();
        waiting.remove(th);
        // Example with waiting {A, B} and oneMustYield set: A waking leaves {B}, so nothing
        // happens; B waking empties the set and the current thread is queued.
        if (oneMustYield && (!waiting.isEmpty())) {
          return;
        }
        // Without oneMustYield, a notification for a thread outside the set changes nothing and is
        // ignored.
        if (!oneMustYield && (oldSize == waiting.size())) {
          return;
        }
        removeListener(this);
        // let main thread process now
        XSimEvaluationEvent evt = new XSimEvaluationEvent(current);
        currentSlot.addEvent(evt);
      }
    });
    // wait for all
    current.suspend(false);
  }

  /**
   * Suspends the current thread until every registered direct child has woken; with no children it
   * returns at once without suspending.
   */
  @Override
  public void flushQueue() {
    final XThread current = getCurrentThread();
    if (current == null) {
      return;
    }
    final Set<XThread> children = new IdentityHSet<XThread>(16);
    for (final XThread th : getThreads()) {
      // Only direct children match by parent number; grandchildren are not waited for.
      if ((current == th) || (current.getThreadNumber() != th.getParentNumber())) {
        continue;
      }
      children.add(th);
    }
    if (children.isEmpty()) {
      // no need to wait
      return;
    }
    addListener(new IXThreadListener() {
      @Override
      public void onThreadEvent(XThread th) {
        children.remove(th);
        if (!children.isEmpty()) {
          return;
        }

        removeListener(this);
        // let main thread process now
        XSimEvaluationEvent evt = new XSimEvaluationEvent(current);
        // The current thread is queued in whatever slot is current when the last child wakes.
        currentSlot.addEvent(evt);
      }
    });
    // wait for all direct children
    current.suspend(false);
  }

  /**
   * Finds or inserts the slot at currentTime plus delta, keeping the queue sorted. Example: queue
   * [5, 10] at time 2 with delta 5 targets 7, which is inserted before 10; delta 3 returns the
   * existing slot at 5; delta 20 appends at 22.
   */
  protected XSimTimeSlot findOrCreateTimeSlot(BigDecimal delta) {
    final BigDecimal time = delta.add(currentTime);
    int insertIndex = -1;
    for (int i = 0; i < timeSlots.size(); i++) {
      XSimTimeSlot slot = timeSlots.get(i);
      int v = slot.getTime().compareTo(time);

      if (v == 0) {
        // identical slot, return it
        return slot;
      }

      if (v > 0) {
        // this is the insertion point
        insertIndex = i;
        break;
      }
    }

    // new time slot; create it and add it in the queue
    XSimTimeSlot slot = new XSimTimeSlot(this, time);
    if (insertIndex < 0) {
      timeSlots.add(slot);
    } else {
      timeSlots.add(insertIndex, slot);
    }
    return slot;
  }
  
  @Override
  public void scheduleEvent(BigDecimal delay, XSimRegion.XRegionKind region, IXSimEvent event) {
    XSimTimeSlot slot = currentSlot;
    // A positive delay, or any call while the initialization slot is current, targets the slot at
    // currentTime plus delay; a zero delay otherwise uses the current slot.
    if (delay != null && delay.signum() > 0 || slot.getTime().signum() < 0) {
      // add based on delay
      slot = findOrCreateTimeSlot(delay);
    }

    // put event in required slot/row
    slot.scheduleEvent(region, event);
  }

  /**
   * Called when an operator writes a new value for id. Unless forced, a change equal to one
   * already recorded during the current outermost call is not propagated again, which stops
   * repeated propagation through the same id.
   */
  @Override
  public void scheduleOperator(int id, IHidOperator operator, IHidEvaluator element, IELParamValue value) {
    try {
      if (stopped) {
        return;
      }
      
      reentryDepth++;
      
      // ignore negative ids
      if (id < 0) {
        // Negative ids are not propagated.
        return;
      }
      
      // Only value-holder evaluators can receive propagated values.
      if (!(element instanceof XValueHolder)) {
        return;
      }
      
      // The changed target is the operator's left-hand side, taken whole (no selection).
      final IHidObject target = operator.getLHValue();
      final Hid holder = (target instanceof Hid) ? (Hid) target : null;
      final ListContainer<XComputedSelect> select = null;

      // For an override HID the value is propagated in the override's own evaluator rather than
      // the caller's.
      if (holder instanceof XEvalOverrideHid) {
        element = ((XEvalOverrideHid) holder).getOverrideEvaluator();
      }

      // Re-propagation is allowed when the operator is a processed procedural force assignment.
      boolean processForce = operator.hasOccurrence(HidQualifierCache.IS_PROCESSED_PROCEDURAL_FORCE_ASSIGN_QUALIFIER);
      Change c = new Change(id, value);
      
      // ignore if there is a similar change and re-propagation is not forced
      if (recentChanges.contains(c) && !processForce) {
        return;
      }
      
      recentChanges.add(c);
      
      propagateValue(id, value, operator, (XValueHolder) element, holder, select);
    } finally {
      // clear recorded changes when leaving the outermost call
      reentryDepth--;
      // The record is emptied when the counter reaches zero, so a later change with the same id
      // and value propagates again.
      if (reentryDepth == 0) {
        recentChanges.clear();
      }
    }
  }
  
  /** Runs, in order, the events queued for one of the regions in {@link #regionEventSets}; events added meanwhile wait for the next call */
  void executeRegion(XRegionKind region) {
    final Set<IXSimEvent> events = regionEventSets.get(region);
    if ((null == events) || events.isEmpty()) {
      return;
    }
    // The batch is taken and the set cleared before running, so events queued while the batch runs
    // wait for the next call.
    final List<IXSimEvent> batch = new ArrayList<IXSimEvent>(events);
    events.clear();
    final XSimRegion runner = new XSimRegion(this, region);
    for (IXSimEvent event : batch) {
      runner.addLast(event);
    }
    runner.drain();
  }

  /**
   * Removes the event from the three region sets, the current slot and every queued slot, wherever
   * it was scheduled.
   */
  @Override
  public void cancelEvent(IXSimEvent event) {
    for (Set<IXSimEvent> events : regionEventSets.values()) {
      events.remove(event);
    }
    currentSlot.removeEvent(event);
    for (XSimTimeSlot slot : timeSlots) {
      slot.removeEvent(event);
    }
  }

  /**
   * Runs the code as a plain, non-always thread in the scope's instance holder, or in the parent's
   * holder when scope is null.
   */
  @Override
  public XThread createDefinitionThread(String threadName, XThreadDefinition initialCode, XValueHolder scope) {
    return createOperatorThread(null, threadName, initialCode, false, false, (null == scope) ? null : scope.getInstanceHolder());
  }

  /**
   * Starts a cursor of a concurrent assertion's state machine in a thread of its own; the cursor
   * carries the runtime information of the assertion attempt. Returns null when the definition holds
   * no concurrent assertion or no cursor could be spawned.
   */
  @Override
  public XThread createSvaThread(String threadName, XThreadDefinition code, XValueHolder scope, SVAInfo svaInfo) {
    // Definitions whose operator is not a concurrent assertion statement get no thread.
    if (!(code.getOperator() instanceof ConcurrentAssertStatement)) {
      return null;
    }
    final ConcurrentAssertStatement statement = (ConcurrentAssertStatement) code.getOperator();
    final XThread parent = getCurrentThread();
    final XConcurrentAssertBlockEvalScope blockScope = new XConcurrentAssertBlockEvalScope(code.getEvaluator(), null, code.getGuardian(),
        statement, code.getParserPath(), false);
    final XThread thread = new XConcurrentAssertThread(blockScope, code, threadCounter, (parent == null ? -1 : parent.getThreadNumber()),
        XUtils.withThreadNames(threadName, parent), this, (null == scope) ? null : scope.getInstanceHolder());
    code.attachThread(thread, false);
    // The cursor is spawned with the new thread; if none is spawned, null is returned before the
    // thread is registered or queued.
    final AssertTMCursor cursor = statement.getAssertTM().spawnCursor(thread, svaInfo);
    if (null == cursor) {
      return null;
    }
    blockScope.setCursor(cursor);
    thread.pushScope(blockScope);
    // register thread
    removeThread(thread);
    // schedule thread for execution
    currentSlot.addEvent(new XSimEvaluationEvent(thread));
    return thread;
  }

  /**
   * Creates a plain frame-scope thread, then reports it to the simulator under the given assertion
   * kind.
   */
  @Override
  public XThread createAssertThread(String threadName, XThreadDefinition tdf, XInstValueHolder scope, AssertKind assertKind) {
    final XThread thread = createOperatorThread(null, threadName, tdf, false, false, scope);
    sim.reportAssert(assertKind, thread);
    return thread;
  }

  /** Adds a new event in the current time slot */
  @Override
  public void enqueueEvent(XRegionKind region, IXSimEvent event) {
    // Unlike scheduleEvent, always uses the current slot regardless of time.
    currentSlot.scheduleEvent(region, event);
  }

  /**
   * Propagates a value change to the override operators registered for idx. Both force values are
   * taken off for the duration and put back afterwards, even on exceptions.
   */
  protected void propagateValue(int idx, IELParamValue value, final IHidOperator expr, XValueHolder context, Hid holder, ListContainer<XComputedSelect> select) {
    final XValueHolderFactory factory = this.sim.getValueHolderFactory();
    final IHidEvaluationGuardian guardian = this.sim.createGuardian(false);

    // Get the force values for this id; they are set back after propagation.
    final ForceValue f0 = factory.removeForce(idx);
    final ForceValue f1 = factory.removeForceAlt(idx);
    try {
      // When at least one force exists, constant-driven overrides are re-evaluated, the forces
      // re-applied, and then the other overrides re-evaluated; inForcedUpdate keeps nested
      // propagations from scheduling updates meanwhile.
      final Collection<XEvalOverrideHidOperator> overrides = factory.getOverrides(idx);
      if ((f0 != null) || (f1 != null)) {
        try {
          // propagated value - skip force
          inForcedUpdate = true;
          // Re-evaluate the operators driven by constants
          reEvaluateOverrides(overrides, expr, context, true, guardian);
          // re-apply the forces
          factory.applyForces(f0, f1, value, guardian);
        } finally {
          inForcedUpdate = false;
        }
        // Runs after inForcedUpdate is reset, so updates from these evaluations are scheduled
        // normally.
        reEvaluateOverrides(overrides, expr, context, false, guardian);
      } else if (!inForcedUpdate) {
        // new value - apply it on overridden ports
        updateOverriddenOperators(expr, value, context, guardian, overrides, holder, select);
      }
    } finally {
      // set back the force values
      factory.putForce(idx, f0);
      factory.putForceAlt(idx, f1);
    }
  }
  
  /** Schedules updates for the override operators affected by the modified value */
  private void updateOverriddenOperators(IHidOperator expr, IELParamValue value, XValueHolder context, IHidEvaluationGuardian guardian, Collection<XEvalOverrideHidOperator> overrides,
      Hid holder, ListContainer<XComputedSelect> select) {
    // No registered overrides means nothing to update.
    if ((null == overrides) || overrides.isEmpty()) {
      return;
    }
    
    // Port connections and expressions get an extra check below that skips overrides sharing this
    // driver's right-hand side and target.
    boolean driverLogic = XUtils.isPortConnectionOrExpr(expr);
    Hid parent = null;
    IELParamValue ref = value;
    // The alternate value is used when present, so packed struct members are recognised through the
    // value they came from.
    if (value.getAlternateValue() != null) {
      ref = value.getAlternateValue();
    }

    // for packed struct members use the member selection and also check the parent Hid
    if (ref instanceof PackedStructMember) {
      // A packed struct member narrows the change to its member selection, and the parent HID is
      // checked as well.
      select = ref.getSelectProxy().selects;
      parent = holder.getParentHid();
    }
    
    // apply new value on each registered HID
    for (XInstValueHolder.XEvalOverrideHidOperator item : overrides) {
      // The override belonging to the writing operator in the same evaluator is skipped; it
      // already holds the value.
      if ((item.getOverrideOperator() == expr) && (context == item.getOverrideEvaluator())) {
        // associated with this operator - skip evaluation (will already be evaluated)
        continue;
      }

      if (driverLogic && (expr.getRHValues() == item.getRHValues())) {
        // check if driver is also the driven signal
        IHidObject t = expr.getLHValue();
        if (t instanceof XInstValueHolder.XEvalOverrideHid) {
          t = ((XInstValueHolder.XEvalOverrideHid) t).getOverrideHid();
        }
        IHidObject itemLhs = item.getLHValue();
        if (itemLhs instanceof XInstValueHolder.XEvalOverrideHid) {
          itemLhs = ((XInstValueHolder.XEvalOverrideHid) itemLhs).getOverrideHid();
        }
        // A driver that shares its right-hand side with the item and writes the same target, after
        // unwrapping override HIDs, is not re-scheduled.
        if (t == itemLhs) {
          continue;
        }
      }

      if (!isAffectedOverride(holder, parent, select, item, guardian)) {
        continue;
      }

      // Each affected override is re-evaluated by an update event in the Active region of the
      // current slot.
      enqueueEvent(XRegionKind.Active, new XSimUpdateEvent(item, guardian));
    }
  }

  /** Returns <i>true</i> if the override operator may be affected by a change of the given selection */
  private boolean isAffectedOverride(Hid holder, Hid parent, ListContainer<XComputedSelect> select, XEvalOverrideHidOperator overrideOp, IHidEvaluationGuardian guardian) {
    // Without a selection, the whole value changed, so every override is affected.
    if (null == select) {
      // no name selection
      return true;
    }

    // An implicit driver cannot be matched by selection and is treated as affected.
    final IHidObject driver = XUtils.getDriverDestination(overrideOp);
    if (driver instanceof HidImplicit) {
      return true;
    }
    // Selections are computed in the evaluator of the driver when it is an override, otherwise in
    // the override operator's own evaluator.
    XValueHolder context = overrideOp.getOverrideEvaluator();
    if (driver instanceof XEvalOverrideHidOperator) {
      context = ((XEvalOverrideHidOperator) driver).getOverrideEvaluator();
    } else if (driver instanceof XEvalOverrideHid) {
      context = ((XEvalOverrideHid) driver).getOverrideEvaluator();
    }
    List<IHidObject> overrides = XUtils.flattenObjects(driver);
    // find overrides for the target HID
    ListContainer<XComputedSelect> other = null;
    for (IHidObject oi : overrides) {
      other = null;
      if (HidUtils.isHid(oi)) {
        IHid oiHid = (IHid) oi;
        // A driver object naming the changed HID, or its parent, overlaps fully.
        if (XUtils.isSameHid(oiHid, holder) || XUtils.isSameHid(oiHid, parent)) {
          // exact overlap - affected override
          return true;
        } else {
          // evaluate the hid object to get the packed member selection
          ELParamValueScope t = ELUtils.evaluateHidObject(oi, context, (BitVectorContext) null, guardian.copy());
          // Other HIDs count only when they evaluate to a packed struct member; their member
          // selection is then compared.
          IELParamValue v = XUtils.getScopeValue(t);
          if (v instanceof PackedStructMember) {
            other = t.value.getSelectProxy().selects;
          }
        }
      } else if (HidUtils.isHidAccess(oi)) {
        Hid oiHid = XUtils.asHid(oi);
        if (XUtils.isSameHid(oiHid, parent)) {
          // exact overlap - affected override
          return true;
        }
        // An access to the changed HID is compared through the selection it applies.
        if (XUtils.isSameHid(oiHid, holder)) {
          // compute the selection of the access
          other = XValueHolderFactory.computeSelects(((HidAccess) oi).getSelects(), null, context, false, guardian.copy(), null);
        }
      }
      // An object whose selection could not be determined is treated as affected.
      if (null == other) {
        // unknown overlap - assume affected
        return true;
      }
      boolean disjoint = false;
      // Levels are compared up to the shorter selection. Example: a 2-level change against a
      // 3-level access compares two levels, and one empty intersection makes that object disjoint.
      for (int i = 0, limit = Math.min(select.size(), other.size()); i < limit; i++) {
        if (select.get(i).intersect(other.get(i)) == null) {
          // disjoint selection - check the next object
          disjoint = true;
          break;
        }
      }
      if (!disjoint) {
        // overlaps on all levels - affected override
        return true;
      }
    }
    // Reached only when every driver object is disjoint from the changed selection.
    return false;
  }

  /**
   * Re-evaluates the override operators around a force: with <i>applyForce</i> set, the operators
   * driven by constants are evaluated; otherwise, the remaining ones.
   */ 
  private void reEvaluateOverrides(Collection<XInstValueHolder.XEvalOverrideHidOperator> overrides, IHidOperator expr, XValueHolder context, boolean applyForce, IHidEvaluationGuardian guardian) {
    if ((null == overrides) || overrides.isEmpty()) {
      return;
    }
    
    for (XInstValueHolder.XEvalOverrideHidOperator item : overrides) {
      final IHidOperator itemExpr = item.getOverrideOperator();
      final XValueHolder itemContext = item.getOverrideEvaluator();
      // The operator that triggered the propagation is not re-evaluated in its own evaluator.
      if ((itemExpr == expr) && (context == itemContext)) {
        // associated with processed operator - skip evaluation
        continue;
      }

      // Each other override is evaluated exactly once across the two calls: in the force pass if
      // driven by a constant, otherwise in the second pass.
      boolean forcedDriver = item.hasOccurrence(HidOperatorQualifier.IS_DRIVEN_BY_CONSTANT.value());
      if (forcedDriver && applyForce) {
        ELUtils.evaluateHidObject(itemExpr, itemContext, (BitVectorContext) null, guardian.copy());
      } else if (!forcedDriver && !applyForce) {
        ELUtils.evaluateHidObject(itemExpr, itemContext, (BitVectorContext) null, guardian.copy());
      }  
    }
  }

  /**
   * Queues a removal of the force for id in the current slot instead of removing it immediately;
   * does nothing without a current slot.
   */
  @Override
  public void setThreadLimit(final int id) {
    if (this.currentSlot == null) {
      return;
    }
    // schedule the release in the current time slot
    final XValueHolderFactory factory = this.sim.getValueHolderFactory();
    this.currentSlot.addEvent(() -> {
      factory.removeForce(id);
    });
  }

  /**
   * A new current thread also sets the simulator's path; clearing it leaves the path unchanged.
   */
  @Override
  public void setCurrentThread(XThread thread) {
    if (thread != null) {
      sim.setCurrentPath(thread.getParserPath());
    }
    this.currentThread = thread;
  }

  @Override
  public XThread getCurrentThread() {
    return currentThread;
  }

  /**
   * Called when a thread wakes or ends: waiting listeners are told first, then the thread is
   * unregistered and, if current, cleared.
   */
  @Override
  public void wakeThread(XThread item) {
    synchronized (lock) {
      // The listener set is copied because killThreads and flushQueue listeners remove
      // themselves from inside onThreadEvent.
      for (IXThreadListener listener : new ArrayList<IXThreadListener>(this.listeners)) {
        listener.onThreadEvent(item);
      }
      threads.remove(item.getThreadNumber());
      if (currentThread == item) {
        currentThread = null;
      }
    }
  }

  @Override
  public BigDecimal getCurrentTime() {
    return currentTime;
  }

  @Override
  public ParserPath getCurrentPath() {
    if (currentThread != null) {
      ParserPath path = currentThread.getParserPath();
      // The global-init thread's path is the CONSTRUCTOR_PATH object itself, so the simulator's
      // current path is reported instead.
      if (path != CONSTRUCTOR_PATH) {
        return path;
      }
    }
    return sim.getCurrentPath();
  }
  
  /**
   * Returns the simulator's current line number.
   */
  @Override
  public int getQueueSize() {
    return sim.getCurrentLine();
  }

  @Override
  public void setCurrentPath(ParserPath path) {
    sim.setCurrentPath(path);
  }

  /**
   * Reports whether the progress monitor is cancelled; runSimulation checks this before each slot.
   */
  @Override
  public boolean hasPendingThreads() {
    if ( progressMonitor != null ) {
      // check if progress cancel is pressed
      return progressMonitor.isCanceled();
    }
    return false;
  }

  /**
   * Class that uniquely identifies a value change 
   */
  private static class Change {
    /**
     * Id of the changed value.
     */
    private int index;
    /**
     * Null for every non-numeric value, so any two non-numeric changes to the same id compare
     * equal.
     */
    private DVTNumber number;
    public Change(int index, IELParamValue v) {
      this.index = index;
      // only numeric values are compared
      this.number = (v instanceof ParamValueNumber) ? v.getNumber() : null;
    }
    
    /**
     * Only the index is hashed; the number is compared in equals.
     */
    @Override
    public int hashCode() {
      final int prime = 31;
      int result = 1;
      result = prime * result + index;
      return result;
    }
    
    @Override
    public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }
      if (obj == null) {
        return false;
      }
      if (getClass() != obj.getClass()) {
        return false;
      }
      final Change other = (Change) obj;
      if (index != other.index) {
        return false;
      }
      // Example: changes (5, 3) and (5, 3) are equal, (5, 3) and (5, 4) are not, and two
      // non-numeric changes to 5 are equal.
      if (number == null) {
        if (other.number != null) {
          return false;
        }
      } else if (!number.equals(other.number)) {
        return false;
      }
      return true;
    }
  }
}
