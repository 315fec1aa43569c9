/*
 * Connects the Verilog interpreter to a native DPI-C/SystemC bridge server. It maps DPI `sv*` and
 * VPI routine names to value-holder objects and generates the DPI stubs and native user library.
 * It then starts the server and, over pipe 0, sends the native-trace flag and reads the server's
 * system task names, system function names and callback registrations. Its integer-keyed
 * registries for array holders, VPI iterators, VPI entities and callback ids are shared with the
 * custom method objects it creates. Options and `addDpiSources` must be set before
 * `buildAndStart`. Most server accessors assume `buildAndStart` got as far as starting the server,
 * and `shutdown` ends that life cycle.
 */
package ro.evvono.vlogdt.interpreter.factory.systemc;

import java.io.IOException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.IXSim;
import ro.evvono.dvt.interpreter.XArrayValueHolder;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XMethodValueHolder;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.interpreter.XValueHolderFactory;
import ro.evvono.dvt.interpreter.console.XConsoleRegistry;
import ro.evvono.dvt.interpreter.dpi.IXCServer;
import ro.evvono.dvt.interpreter.dpi.IXSystemCFactory;
import ro.evvono.dvt.interpreter.sim.IXSimEvent;
import ro.evvono.dvt.interpreter.sim.XSimRegion;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.UnknownMethodEvaluationException;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTPair;
import ro.evvono.vlogdt.interpreter.factory.XVlogValueHolderFactory;
import ro.evvono.vlogdt.interpreter.factory.dpi.XCBuilder;
import ro.evvono.vlogdt.interpreter.factory.dpi.XCServer;
import ro.evvono.vlogdt.interpreter.factory.dpi.XCServerUtils;
import ro.evvono.vlogdt.interpreter.factory.dpi.XVlogDPICEngine;
import ro.evvono.vlogdt.interpreter.factory.dpi.XVlogDPICTypeMapperManager;
import ro.evvono.vlogdt.interpreter.factory.dpi.XVlogNativeCallbackValueHolder;
import ro.evvono.vlogdt.interpreter.factory.dpi.XVlogSystfValueHolder;
import ro.evvono.vlogdt.interpreter.factory.dpi.custom.methods.XAbstractSVDPIMethod;
import ro.evvono.vlogdt.interpreter.factory.dpi.custom.methods.XDPICSVCustomMethodsUtils;
import ro.evvono.vlogdt.interpreter.factory.dpi.custom.methods.XDPICSVDimensions;
import ro.evvono.vlogdt.interpreter.factory.dpi.custom.methods.XDPICSVGetArrElemPtr;
import ro.evvono.vlogdt.interpreter.factory.dpi.custom.methods.XDPICSVGetArrayPtr;
import ro.evvono.vlogdt.interpreter.factory.dpi.custom.methods.XDPICSVGetBitLogicArrElem;
import ro.evvono.vlogdt.interpreter.factory.dpi.custom.methods.XDPICSVGetBitLogicArrElemVecVal;
import ro.evvono.vlogdt.interpreter.factory.dpi.custom.methods.XDPICSVGetNameFromScope;
import ro.evvono.vlogdt.interpreter.factory.dpi.custom.methods.XDPICSVGetScope;
import ro.evvono.vlogdt.interpreter.factory.dpi.custom.methods.XDPICSVGetScopeFromName;
import ro.evvono.vlogdt.interpreter.factory.dpi.custom.methods.XDPICSVHigh;
import ro.evvono.vlogdt.interpreter.factory.dpi.custom.methods.XDPICSVIncrement;
import ro.evvono.vlogdt.interpreter.factory.dpi.custom.methods.XDPICSVLeft;
import ro.evvono.vlogdt.interpreter.factory.dpi.custom.methods.XDPICSVLow;
import ro.evvono.vlogdt.interpreter.factory.dpi.custom.methods.XDPICSVPutBitLogicArrElem;
import ro.evvono.vlogdt.interpreter.factory.dpi.custom.methods.XDPICSVPutBitLogicArrElemVecVal;
import ro.evvono.vlogdt.interpreter.factory.dpi.custom.methods.XDPICSVRight;
import ro.evvono.vlogdt.interpreter.factory.dpi.custom.methods.XDPICSVSetScope;
import ro.evvono.vlogdt.interpreter.factory.dpi.custom.methods.XDPICSVSize;
import ro.evvono.vlogdt.interpreter.factory.dpi.custom.methods.XDPICSVSizeOfArray;
import ro.evvono.vlogdt.interpreter.factory.systemc.vpi.XVPIEntity;
import ro.evvono.vlogdt.interpreter.factory.systemc.vpi.XVPIIterator;
import ro.evvono.vlogdt.interpreter.factory.vpi.custom.methods.XVPIGet;
import ro.evvono.vlogdt.interpreter.factory.vpi.custom.methods.XVPIGetStr;
import ro.evvono.vlogdt.interpreter.factory.vpi.custom.methods.XVPIGetTime;
import ro.evvono.vlogdt.interpreter.factory.vpi.custom.methods.XVPIGetValue;
import ro.evvono.vlogdt.interpreter.factory.vpi.custom.methods.XVPIGetVlogInfo;
import ro.evvono.vlogdt.interpreter.factory.vpi.custom.methods.XVPIHandle;
import ro.evvono.vlogdt.interpreter.factory.vpi.custom.methods.XVPIHandleByIndex;
import ro.evvono.vlogdt.interpreter.factory.vpi.custom.methods.XVPIHandleByName;
import ro.evvono.vlogdt.interpreter.factory.vpi.custom.methods.XVPIIterate;
import ro.evvono.vlogdt.interpreter.factory.vpi.custom.methods.XVPIPrintf;
import ro.evvono.vlogdt.interpreter.factory.vpi.custom.methods.XVPIPutValue;
import ro.evvono.vlogdt.interpreter.factory.vpi.custom.methods.XVPIRegisterCB;
import ro.evvono.vlogdt.interpreter.factory.vpi.custom.methods.XVPIScan;
import ro.evvono.vlogdt.model.reflection.RfLibrary;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.predefined.RfNativeCallbackElement;
import ro.evvono.vlogdt.model.reflection.predefined.RfUserDefinedSystemFunction;
import ro.evvono.vlogdt.model.reflection.semantic.extension2.STransformer;
import ro.evvono.vlogdt.model.reflection.util.NullProtectedList;

public class XSystemCFactory implements IXSystemCFactory {

	/* Native server message keys */
	private static final String SYSTEM_TASKS_KEY = "system_tasks"; //$NON-NLS-1$
	/**
	 * These section headers arrive on pipe 0 after start; readSystemNames accepts the two
	 * name-list headers in either order, and readCallbackEvents expects the callback header after
	 * them.
	 */
	private static final String SYSTEM_FUNCTIONS_KEY = "system_functions"; //$NON-NLS-1$
	private static final String CALLBACK_EVENTS_KEY = "callback_events"; //$NON-NLS-1$

	/* LD variables */
	private static final String ENV_LD_LIBRARY_PATH = "LD_LIBRARY_PATH"; //$NON-NLS-1$
	/**
	 * Each LD_* name below is a key in ldEnvDefaults.
	 */
	private static final String ENV_LD_PRELOAD = "LD_PRELOAD"; //$NON-NLS-1$
	private static final String ENV_LD_RUN_PATH = "LD_RUN_PATH"; //$NON-NLS-1$
	private static final String ENV_LD_DEBUG = "LD_DEBUG"; //$NON-NLS-1$
	private static final String ENV_LD_CONFIG = "LD_CONFIG"; //$NON-NLS-1$
	private static final String ENV_LD_BIND_NOW = "LD_BIND_NOW"; //$NON-NLS-1$
	/**
	 * Built once per factory with all six LD_* names, each mapped to the same default value;
	 * putLdEnvDefaults merges caller entries over these, replacing a value when the key already
	 * exists.
	 */
	private final Map<String, String> ldEnvDefaults =
			Stream.of(new AbstractMap.SimpleImmutableEntry<>(ENV_LD_LIBRARY_PATH, ""), //$NON-NLS-1$
					new AbstractMap.SimpleImmutableEntry<>(ENV_LD_PRELOAD, ""), //$NON-NLS-1$
					new AbstractMap.SimpleImmutableEntry<>(ENV_LD_RUN_PATH, ""), //$NON-NLS-1$
					new AbstractMap.SimpleImmutableEntry<>(ENV_LD_DEBUG, ""), //$NON-NLS-1$
					new AbstractMap.SimpleImmutableEntry<>(ENV_LD_CONFIG, ""), //$NON-NLS-1$
					new AbstractMap.SimpleImmutableEntry<>(ENV_LD_BIND_NOW, "") //$NON-NLS-1$
			).collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
	/**
	 * Cleared to null by shutdown; registerCallback, applyCallbacks and init test it and bail out,
	 * but prepareDpiBuild, createVpiMethod and invokeCallback dereference it directly.
	 */
	private XVlogValueHolderFactory valueHolderFactory;
	/**
	 * Stays null until startNativeServer and is reset to null by shutdown; the pass-through
	 * methods further down dereference it without a null check.
	 */
	private XCServer server;
	private XVlogDPICEngine dpiEngine;
	private boolean autoBuild;
	protected int nativeStatus;
	/**
	 * Library and object paths handed to XCServer.create; filled by addDpiSources and by the
	 * shared objects that XCBuilder produces during prepareDpiBuild.
	 */
	private final List<String> dpiSourceFiles = new NullProtectedList<>();
	/**
	 * The list index of each holder is the key packArray returns, and entries are only removed by
	 * shutdown, so a key stays valid until then.
	 */
	private final List<XArrayValueHolder> arrayHolders = new ArrayList<>();
	/**
	 * Filled from the server's task and function lists; isLoaded, isSystemTask and findMethod
	 * consult them to recognise natively provided system methods.
	 */
	private final Set<String> systemTaskNames = new HashSet<>();
	private final Set<String> systemFunctionNames = new HashSet<>();
	/**
	 * Keys run from 0 upward because registerIterator uses the current size as the next id.
	 */
	private Map<Integer, XVPIIterator> vpiIterators = new HashMap<>();
	/**
	 * Keys run from 1 upward because registerEntity uses size plus one as the next id.
	 */
	private Map<Integer, XVPIEntity> vpiEntities = new HashMap<>();
	/**
	 * Event type mapped to callback ids in registration order; the same id can appear more than
	 * once for one event type.
	 */
	private Map<Integer, List<Integer>> callbackRegistrations = new HashMap<>();
	/**
	 * Also passed to the DPI engine as its use-stubs setting, and its negation tells
	 * cleanBinDirectory whether to clean the bin directory.
	 */
	private boolean keepArtifacts;
	private boolean nativeTraceEnabled;
	private boolean dpiDebug;
	private boolean verboseLogging;

	public XSystemCFactory(XVlogValueHolderFactory valueHolderFactory) {
		super();
		this.valueHolderFactory = valueHolderFactory;
	}

	/**
	 * Maps a DPI `sv*` routine name to the object that emulates it; any other name yields null, so
	 * callers must handle a missing result.
	 */
	public XAbstractSVDPIMethod createSVDPIMethod(String methodName, XNamedElement baseElement,
												  IELParamValue baseValue, XInstValueHolder scopeHolder, int cpuIndex) {
		XAbstractSVDPIMethod ret;
		switch (methodName) {
			case "svGetScope":
				ret = new XDPICSVGetScope(this.valueHolderFactory, baseElement, baseValue, scopeHolder, cpuIndex);
				break;
			case "svSetScope":
				ret = new XDPICSVSetScope(this.valueHolderFactory, baseElement, baseValue, scopeHolder, cpuIndex);
				break;
			case "svGetNameFromScope":
				ret = new XDPICSVGetNameFromScope(this.valueHolderFactory, baseElement, baseValue, scopeHolder, cpuIndex);
				break;
			case "svGetScopeFromName":
				ret = new XDPICSVGetScopeFromName(this.valueHolderFactory, baseElement, baseValue, scopeHolder, cpuIndex);
				break;
			case "svGetArrayPtr":
				ret = new XDPICSVGetArrayPtr(this.valueHolderFactory, baseElement, baseValue, scopeHolder, cpuIndex);
				break;
			case "svGetArrElemPtr":
				ret = new XDPICSVGetArrElemPtr(this.valueHolderFactory, baseElement, baseValue, scopeHolder, cpuIndex);
				break;
			case "svSizeOfArray":
				ret = new XDPICSVSizeOfArray(this.valueHolderFactory, baseElement, baseValue, scopeHolder, cpuIndex);
				break;
			case "svDimensions":
				ret = new XDPICSVDimensions(this.valueHolderFactory, baseElement, baseValue, scopeHolder, cpuIndex);
				break;
			case "svLeft":
				ret = new XDPICSVLeft(this.valueHolderFactory, baseElement, baseValue, scopeHolder, cpuIndex);
				break;
			case "svRight":
				ret = new XDPICSVRight(this.valueHolderFactory, baseElement, baseValue, scopeHolder, cpuIndex);
				break;
			case "svLow":
				ret = new XDPICSVLow(this.valueHolderFactory, baseElement, baseValue, scopeHolder, cpuIndex);
				break;
			case "svHigh":
				ret = new XDPICSVHigh(this.valueHolderFactory, baseElement, baseValue, scopeHolder, cpuIndex);
				break;
			case "svIncrement":
				ret = new XDPICSVIncrement(this.valueHolderFactory, baseElement, baseValue, scopeHolder, cpuIndex);
				break;
			case "svSize":
				ret = new XDPICSVSize(this.valueHolderFactory, baseElement, baseValue, scopeHolder, cpuIndex);
				break;
			// The bit and logic routines share one class per operation; the last argument is false
			// for the bit forms and true for the logic forms further down.
			case "svPutBitArrElem":
				ret = new XDPICSVPutBitLogicArrElem(this.valueHolderFactory, baseElement, baseValue, scopeHolder, cpuIndex, false);
				break;
			case "svGetBitArrElem":
				ret = new XDPICSVGetBitLogicArrElem(this.valueHolderFactory, baseElement, baseValue, scopeHolder, cpuIndex, false);
				break;
			case "svPutBitArrElemVecVal":
				ret = new XDPICSVPutBitLogicArrElemVecVal(this.valueHolderFactory, baseElement, baseValue, scopeHolder, cpuIndex, false);
				break;
			case "svGetBitArrElemVecVal":
				ret = new XDPICSVGetBitLogicArrElemVecVal(this.valueHolderFactory, baseElement, baseValue, scopeHolder, cpuIndex, false);
				break;
			case "svPutLogicArrElem":
				ret = new XDPICSVPutBitLogicArrElem(this.valueHolderFactory, baseElement, baseValue, scopeHolder, cpuIndex, true);
				break;
			case "svGetLogicArrElem":
				ret = new XDPICSVGetBitLogicArrElem(this.valueHolderFactory, baseElement, baseValue, scopeHolder, cpuIndex, true);
				break;
			case "svPutLogicArrElemVecVal":
				ret = new XDPICSVPutBitLogicArrElemVecVal(this.valueHolderFactory, baseElement, baseValue, scopeHolder, cpuIndex, true);
				break;
			case "svGetLogicArrElemVecVal":
				ret = new XDPICSVGetBitLogicArrElemVecVal(this.valueHolderFactory, baseElement, baseValue, scopeHolder, cpuIndex, true);
				break;
			default:
				ret = null;
				break;
		}
		return ret;
	}

	/**
	 * The finally block runs cleanup even if stopping throws. After this the value-holder factory
	 * is null, so build, VPI-method creation and callback invocation cannot be used again. The VPI
	 * maps, name sets and callback registrations are not cleared.
	 */
	public void shutdown() {
		try {
			stopNativeServer();
		} finally {
			if (this.server != null) {
				this.server.closePipes();
				this.server = null;
			}
			if (this.dpiEngine != null) {
				this.dpiEngine.reset();
				this.dpiEngine = null;
			}
			this.dpiSourceFiles.clear();
			this.arrayHolders.clear();
			this.valueHolderFactory = null;
		}
	}

	/**
	 * Returns the Protocol class needed for sending commands to DPI-C/SC.
	 *
	 * @return protocol object
	 */
	public XCPipeProtocol getProtocol(int cpuIndex) {
		// Returns null when there is no server or it is disconnected; otherwise returns the pipe
		// for the given CPU index.
		if (this.server == null || !this.server.isConnected()) {
			return null;
		}
		return this.server.openPipe(cpuIndex);
	}

	/**
	 * Returns true only when stubs, the native user library and any auto-detected C/C++ sources
	 * all built. It returns false when there is nothing to build, so buildAndStart skips the
	 * server entirely.
	 */
	private boolean prepareDpiBuild() {
		IXSim.XSimMode xSimMode = valueHolderFactory.getCoreFactory().getSimMode();
		IProject project = valueHolderFactory.getCoreFactory().getProject();
		// initialize console for build system interaction
		XConsoleRegistry.getConsole(project,
				xSimMode == IXSim.XSimMode.SIMULATOR || xSimMode == IXSim.XSimMode.STANDALONE_FUNCTION,
				false);

		// obtain xsim instance
		IXSim sim = valueHolderFactory.getCoreFactory().simulator;

		// Detect if there are c/cpp dpi sources to be compiled
		// Check & Build C/CPP sources
		XCBuilder dpiSrcBuilder = new XCBuilder(project, valueHolderFactory);
		// Detection runs before any generation so that a project with neither explicit sources nor
		// buildable invocations costs no stub generation.
		boolean dpiSrcDetected = dpiSrcBuilder.hasBuildableInvocations();
		// Both conditions must fail to skip: with no added sources and nothing detected it returns
		// false, but a single detected invocation or one added path continues to generation.
		if (dpiSourceFiles == null || dpiSourceFiles.isEmpty()) {
			if (!dpiSrcDetected) {
				// no dpi sources
				return false;
			}
		}

		// The finally block cleans the bin directory even when generation or the library build
		// fails; a full clean is requested only when artifacts are not being kept.
		try {
			// Create and generate DPI stubs (but do not compile them!)
			dpiEngine = new XVlogDPICEngine(project);
			dpiEngine.setDebug(dpiDebug);
			dpiEngine.setUseStubs(keepArtifacts);

			// On failure the simulator gets a message with a false override and the method stops
			// before building the library.
			if (!dpiEngine.generate()) {
				sim.setBooleanOverride("Unable to generate all stubs needed for DPI-C execution", false); //$NON-NLS-1$
				return false;
			}

			// build the native server library
			if (XCServerUtils.buildUserLib(sim) != 0) {
				// Any nonzero status from the user-library build is treated as failure.
				sim.setBooleanOverride("DVT System C server build failed", false); //$NON-NLS-1$
				return false;
			}
		} finally {
			XCServerUtils.cleanBinDirectory(project, !this.keepArtifacts);
		}
		// Auto-detected sources are compiled only after stubs and the user library; the resulting
		// shared objects join dpiSourceFiles so the server started next loads them.
		if (dpiSrcDetected) {
			// Compile any c/cpp files found in project
			boolean autoBuildSuccess = dpiSrcBuilder.build();
			// Add any created obj target files
			if (autoBuildSuccess) {
				this.dpiSourceFiles.addAll(dpiSrcBuilder.listSharedObjects());
			}
			// A failed compile leaves the server unstarted even though the stubs and library were
			// built.
			return autoBuildSuccess;
		}
		// Reached when only explicitly added sources exist, so nothing is compiled here.
		return true;
	}

	/**
	 * The three steps consume pipe 0 in sequence: trace flag out, then two name sections, then the
	 * callback section. Reordering them would parse a section with the wrong reader.
	 */
	private void startNativeServer() {
		server = XCServer.create(valueHolderFactory.getCoreFactory().simulator, dpiSourceFiles);
		enableNativeTrace();
		readSystemNames();
		readCallbackEvents();
	}

	/**
	 * Sends the command name followed by 1 or 0. A missing or disconnected server is logged, not
	 * thrown, so startup continues to the next step.
	 */
	private void enableNativeTrace() {
		try {
			if (this.server == null) {
				throw new IllegalStateException("Native Bridge Error: Server is Null!"); //$NON-NLS-1$
			}
			if (this.server.isConnected()) {
				this.server.openPipe(0)
						.packer
						.packString("dvt_enable_native_trace").packInt(this.nativeTraceEnabled ? 1 : 0).flush(); //$NON-NLS-1$
			} else {
				throw new IllegalStateException("Native Bridge Error: Server is not alive!"); //$NON-NLS-1$
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Reads exactly two headers. For example, "system_functions", 2, "f1", "f2" then
	 * "system_tasks", 0 fills two function names and no task names. A header that matches neither
	 * key is skipped without its body being read.
	 */
	private void readSystemNames() {
		try {
			if (this.server == null) {
				throw new IllegalStateException("Native Bridge Error: Server was not found!"); //$NON-NLS-1$
			}
			if (this.server.isConnected()) {
				final XCPipeProtocol pdp = this.server.openPipe(0);
				String type = pdp.unpacker.unpackString();
				if (SYSTEM_TASKS_KEY.equals(type) || SYSTEM_FUNCTIONS_KEY.equals(type)) {
					readNameList(pdp, type);
				}
				type = pdp.unpacker.unpackString();
				if (SYSTEM_TASKS_KEY.equals(type) || SYSTEM_FUNCTIONS_KEY.equals(type)) {
					readNameList(pdp, type);
				}
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * The body after the header is a count followed by that many (event type, callback id) pairs.
	 * Each pair goes through registerCallback with no holder, so it is both recorded and, where
	 * the type maps to a region, scheduled.
	 */
	private void readCallbackEvents() {
		try {
			if (this.server == null) {
				throw new IllegalStateException("Native Bridge Error: Server was not found!"); //$NON-NLS-1$
			}
			if (this.server.isConnected()) {
				final XCPipeProtocol pdp = this.server.openPipe(0);
				String type = pdp.unpacker.unpackString();
				if (CALLBACK_EVENTS_KEY.equals(type)) {
					int count = pdp.unpacker.unpackInt();
					for (int i = 0; i < count; i++) {
						int eventType = pdp.unpacker.unpackInt();
						int callbackId = pdp.unpacker.unpackInt();
						registerCallback(eventType, callbackId, null);
					}
				}
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Reads a count, then that many strings; any type other than the task key lands in the
	 * function set, but callers only pass the two known keys.
	 */
	private void readNameList(final XCPipeProtocol pdp, final String type) throws IOException {
		final int nameCount = pdp.unpacker.unpackInt();
		for (int i = 0; i < nameCount; i++) {
			final String name = pdp.unpacker.unpackString();
			final Set<String> collection;
			if (SYSTEM_TASKS_KEY.equals(type)) {
				collection = systemTaskNames;
			} else {
				collection = systemFunctionNames;
			}
			collection.add(name);
		}
	}

	/**
	 * Does nothing when there is no server or it is not connected.
	 */
	private void stopNativeServer() {
		if (this.server != null) {
			if (server.isConnected()) {
				this.server.start();
			}
		}
	}

	/**
	 * Returns {@link XVlogDPICEngine} engine object
	 *
	 * @return object
	 */
	public XVlogDPICEngine getDpiEngine() {
		return this.dpiEngine;
	}

	/**
	 * Returns global SystemC/DPIC type mapper manager
	 */
	public XVlogDPICTypeMapperManager getTypeMapperManager() {
		// Dereferences dpiEngine directly, so it is usable only after prepareDpiBuild has created
		// the engine and before shutdown resets it.
		return this.dpiEngine.getTypeMapper();
	}

	/**
	 * Checks to see if the received protocol is IDLE, eg it is not processing anymore
	 *
	 * @param cpu
	 * @return true if protocol is IDLE
	 */
	public boolean isProtocolIdle(int cpu) {
		// A missing server, a disconnected server or a missing pipe all count as not idle.
		if (this.server == null || !this.server.isConnected()) {
			return false;
		}
		XCPipeProtocol pdp = this.server.openPipe(cpu);
		if (pdp == null) {
			return false;
		}
		return !pdp.isBusy();
	}

	/**
	 * Add direct dpi obj/c/cpp files to be compiled
	 */
	public void addDpiSources(List<String> dpiSources) {
		// Has an effect only if called before buildAndStart, since the list is read when the
		// server is created.
		this.dpiSourceFiles.addAll(dpiSources);
	}

	/**
	 * Build c/cpp dpi files if autobuild and start native dpi systemC server
	 */
	public void buildAndStart() {
		// The server is started only when the build step reports success.
		if (!prepareDpiBuild()) {
			return;
		}
		//start dpi native execution
		startNativeServer();
	}

	/**
	 * Waits for the bridge server to send data; false when there is no server or it stopped
	 * before sending any.
	 */
	public boolean hasPendingData() {
		return this.server != null && this.server.hasPendingData();
	}

	/**
	 * Return if local bridge server is running
	 */
	public boolean isServerRunning() {
		// Requires a connected server; the answer then comes from whether the server has pending
		// data.
		return this.server == null || !this.server.isConnected() ? false : this.server.hasPendingData();
	}

	@Override
	public int packArray(XArrayValueHolder val) {
		int ret;
		arrayHolders.add(val);
		ret = arrayHolders.size() - 1;
		return ret;
	}

	public XArrayValueHolder getArrayHolder(int key) {
		// A key not returned by packArray throws IndexOutOfBoundsException from the list.
		return this.arrayHolders.get(key);
	}

	public String getServerMessage() {
		// This and the following pass-through methods need a started server; they throw
		// NullPointerException before start or after shutdown.
		return this.server.readString();
	}

	public DVTPair<String, Integer> getServerInfo() {
		return this.server.readStringAndInt();
	}

	public void resetPipe(int cpu) {
		this.server.writeInt(cpu);
	}

	@Override
	public void setIntOption(String optionCode, int value) {
		this.server.writeStringAndInt(optionCode, value);
	}

	@Override
	public void setStringOption(String optionCode, String value) {
		this.server.writeStrings(optionCode, value);
	}

	@Override
	public void setIntValue(String valueCode, int value) {
		this.server.sendStringAndInt(valueCode, value);
	}

	@Override
	public IXCServer getServer() {
		return this.server;
	}

	public boolean isAutoBuild() {
		return this.autoBuild;
	}

	public void setAutoBuild(boolean autoBuild) {
		this.autoBuild = autoBuild;
	}

	public boolean isVerboseLogging() {
		return this.verboseLogging;
	}

	public void setVerboseLogging(boolean verboseLogging) {
		this.verboseLogging = verboseLogging;
	}

	public boolean isKeepArtifacts() {
		return this.keepArtifacts;
	}

	public void setKeepArtifacts(boolean keepArtifacts) {
		this.keepArtifacts = keepArtifacts;
	}

	public XMethodValueHolder createVpiMethod(String methodName, XNamedElement baseElement,
											  IELParamValue baseValue, XInstValueHolder scopeHolder, int cpuIndex) {
		XMethodValueHolder res;
		switch (methodName) {
			case "vpi_printf":
				res = new XVPIPrintf(valueHolderFactory, baseElement, baseValue, scopeHolder, cpuIndex);
				break;
			case "vpi_get":
				res = new XVPIGet(valueHolderFactory, baseElement, baseValue, scopeHolder, cpuIndex);
				break;
			case "vpi_get_vlog_info":
				res = new XVPIGetVlogInfo(valueHolderFactory, baseElement, baseValue, scopeHolder, cpuIndex);
				break;
			case "vpi_handle":
				res = new XVPIHandle(valueHolderFactory, baseElement, baseValue, scopeHolder, cpuIndex);
				break;
			case "vpi_iterate":
				res = new XVPIIterate(valueHolderFactory, baseElement, baseValue, scopeHolder, cpuIndex);
				break;
			case "vpi_scan":
				res = new XVPIScan(valueHolderFactory, baseElement, baseValue, scopeHolder, cpuIndex);
				break;
			case "vpi_get_str":
				res = new XVPIGetStr(valueHolderFactory, baseElement, baseValue, scopeHolder, cpuIndex);
				break;
			case "vpi_get_time":
				res = new XVPIGetTime(valueHolderFactory, baseElement, baseValue, scopeHolder, cpuIndex);
				break;
			case "vpi_get_value":
				res = new XVPIGetValue(valueHolderFactory, baseElement, baseValue, scopeHolder, cpuIndex);
				break;
			case "vpi_put_value":
				res = new XVPIPutValue(valueHolderFactory, baseElement, baseValue, scopeHolder, cpuIndex);
				break;
			case "vpi_register_cb":
				res = new XVPIRegisterCB(valueHolderFactory, baseElement, baseValue, scopeHolder, cpuIndex);
				break;
			case "vpi_handle_by_name":
				res = new XVPIHandleByName(valueHolderFactory, baseElement, baseValue, scopeHolder, cpuIndex);
				break;
			case "vpi_handle_by_index":
				res = new XVPIHandleByIndex(valueHolderFactory, baseElement, baseValue, scopeHolder, cpuIndex);
				break;
			default:
				// Unknown names fall back to a generic system task/function holder, unlike
				// createSVDPIMethod which returns null.
				res = new XVlogSystfValueHolder(valueHolderFactory.getCoreFactory(), baseElement, baseValue, scopeHolder, false, methodName);
				break;
		}
		return res;
	}

	public XCServer.XCServerState getServerState() {
		if (this.server == null) {
			// Reported both before buildAndStart and after a failed build or shutdown, since all
			// three leave the server null.
			return XCServer.XCServerState.BUILD_NOT_TRIGGERED;
		}
		return this.server.getState();
	}

	@Override
	public boolean isLoaded(String sysMethName) {
		return this.systemTaskNames.contains(sysMethName)
				|| this.systemFunctionNames.contains(sysMethName);
	}

	@Override
	public IELParamValue evaluateCall(HidEvalCenter.MethodCallStatement stmt,
									  IHidEvaluator evaluator, Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> args) {
		// Only method elements are evaluated; anything else yields null. The chosen evaluator
		// serves as both the scope and the instance holder, so it must be an XInstValueHolder or
		// the cast fails.
		IRfNamedElement methodElement = stmt.getNamedElement();
		if (!(methodElement instanceof IRfMethodElement)) {
			return null;
		}
		IHidEvaluator thizz = XUtils.pickEvaluator(XUtils.asHid(stmt.getHidObject()), stmt.getCurrentEvaluator());
		IHid ihid = (IHid) XUtils.asHid(stmt.getHidObject());
		String methodName = XUtils.getHidName(ihid);
		return new XVlogSystfValueHolder(valueHolderFactory.getCoreFactory(),
				XNamedElement.fromEvaluator(methodElement, thizz,
						true,
						valueHolderFactory.getCoreFactory().getGuardian(false).isLinterStaticAnalysisMode()),
				(XInstValueHolder) thizz, (XInstValueHolder) thizz, false,
				methodName
		).invokeOn(stmt, thizz, args);
	}

	public boolean isSystemTask(String sysMethName) {
		return this.systemTaskNames.contains(sysMethName);
	}

	/**
	 * Ids are the map size at registration, so the first iterator gets 0 and the next gets 1.
	 */
	public int registerIterator(int type, List<ELParamValueScope> singVal) {
		int id = this.vpiIterators.size();
		XVPIIterator iter =
				new XVPIIterator(id, type, singVal);
		this.vpiIterators.put(id, iter);
		return id;
	}

	public void setNativeTrace(boolean nativeTraceEnabled) {
		this.nativeTraceEnabled = nativeTraceEnabled;
	}

	public XVPIEntity registerEntity(int type, ELParamValueScope singVal, int index) {
		XVPIEntity entity = null;
		// An empty scope is rejected before an id is consumed.
		if (ELUtils.isEmptyScope(singVal)) {
			throw new UnknownMethodEvaluationException("Illegal value null when register vpiHandle"); //$NON-NLS-1$
		}
		int id = this.vpiEntities.size() + 1;
		// An index of -1 means the whole object; any other index creates an array-element entity.
		if (index != -1) {
			entity = new XVPIEntity.XVPIEntity_ArrayElement(id, type, singVal, index);
		} else {
			entity = new XVPIEntity(id, type, singVal);
		}
		vpiEntities.put(id, entity);
		return entity;
	}

	public XVPIIterator getIterator(int id) {
		return vpiIterators.get(id);
	}

	public XVPIEntity getEntity(int id) {
		return vpiEntities.get(id);
	}

	@Override
	public IRfMethodElement findMethod(String hidName) {
		// The task set is checked first, so a name in both sets is treated as a task with flag 1;
		// functions get 0; unknown names return null. The declared return type is void in every
		// case.
		int val = -1;
		if (this.systemTaskNames.contains(hidName)) {
			val = 1;
		} else if (this.systemFunctionNames.contains(hidName)) {
			val = 0;
		} else {
			return null;
		}
		return new RfUserDefinedSystemFunction(hidName, RfProject.getSimpleDataType("void"), val); //$NON-NLS-1$
	}

	public Map<String, String> getLdEnvDefaults() {
		return this.ldEnvDefaults;
	}

	public void putLdEnvDefaults(Map<String, String> defaultEnvMods) {
		this.ldEnvDefaults.putAll(defaultEnvMods);
	}

	public void setDpiDebug(boolean dpiDebug) {
		this.dpiDebug = dpiDebug;
	}

	public boolean isDpiDebug() {
		return this.dpiDebug;
	}

	/**
	 * The id is recorded before any check, so it is kept even when -1 is returned (no value-holder
	 * factory, or no Verilog RfProject). An event type with no simulator region returns 0 without
	 * scheduling, but applyCallbacks can still fire it later.
	 */
	public int registerCallback(int eventType, int callbackId, XValueHolder cvh) {
		List<Integer> callbacks = callbackRegistrations.get(eventType);
		if (callbacks == null) {
			callbacks = new LinkedList<>();
			callbackRegistrations.put(eventType, callbacks);
		}
		callbacks.add(callbackId);
		if (this.valueHolderFactory == null) {
			return -1;
		}
		XValueHolderFactory vhFactory = this.valueHolderFactory.getCoreFactory();
		IRfSingleLangProject sThis = vhFactory.simulator.getLanguageProject().getSingleLangProject(LanguageKind.VLOG.NATURE_ID);
		if (!(sThis instanceof RfProject)) {
			return -1;
		}
		RfProject vlogProj = (RfProject) sThis;
		// The shared "<native>" library is fetched or created and used as the enclosing scope of
		// every native callback element.
		RfLibrary libr = vlogProj.getOrCreateLibrary("<native>"); //$NON-NLS-1$
		XSimRegion.XRegionKind kind = XDPICSVCustomMethodsUtils.toRegionKind(eventType);
		if (kind == null) {
			return 0;
		}
		scheduleCallback(kind, callbackId, vhFactory, libr);
		return 0;
	}

	/**
	 * Runs every callback registered for the event type immediately and in registration order,
	 * without going through the scheduler.
	 */
	public void applyCallbacks(int eventType) {
		if (this.valueHolderFactory == null) {
			return;
		}
		List<Integer> callbacks = callbackRegistrations.get(eventType);
		if (callbacks == null || callbacks.isEmpty()) {
			return;
		}
		XValueHolderFactory vhFactory = this.valueHolderFactory.getCoreFactory();
		IRfSingleLangProject sThis = vhFactory.simulator.getLanguageProject().getSingleLangProject(LanguageKind.VLOG.NATURE_ID);
		if (!(sThis instanceof RfProject)) {
			return;
		}
		RfProject vlogProj = (RfProject) sThis;
		RfLibrary libr = vlogProj.getOrCreateLibrary("<native>"); //$NON-NLS-1$
		for (int cb : callbacks) {
			invokeCallback(cb, vhFactory, libr);
		}
	}

	@Override
	public void init() {
		if (this.valueHolderFactory == null) {
			return;
		}
		if (callbackRegistrations == null || callbackRegistrations.isEmpty()) {
			return;
		}
		XValueHolderFactory vhFactory = this.valueHolderFactory.getCoreFactory();
		IRfSingleLangProject sThis = vhFactory.simulator.getLanguageProject().getSingleLangProject(LanguageKind.VLOG.NATURE_ID);
		if (!(sThis instanceof RfProject)) {
			return;
		}
		RfProject vlogProj = (RfProject) sThis;
		RfLibrary libr = vlogProj.getOrCreateLibrary("<native>"); //$NON-NLS-1$
		for (Map.Entry<Integer, List<Integer>> entry : this.callbackRegistrations.entrySet()) {
			final int eventType = entry.getKey();
			final List<Integer> callbacks = entry.getValue();
			XSimRegion.XRegionKind kind = XDPICSVCustomMethodsUtils.toRegionKind(eventType);
			if (kind == null) {
				continue;
			}
			for (int cb : callbacks) {
				scheduleCallback(kind, cb, vhFactory, libr);
			}
		}
	}

	/**
	 * The event is never deferred, so once scheduled it always runs.
	 */
	private void scheduleCallback(XSimRegion.XRegionKind kind, final int callbackId,
									final XValueHolderFactory vhFactory, final RfLibrary libr) {
		// The event reports itself as never deferred.
		vhFactory.schedule(kind,
				new IXSimEvent() {

					@Override
					public void execute() {
						invokeCallback(callbackId, vhFactory, libr);
					}

					@Override
					public boolean isDeferred() {
						return false;
					}
				}
		);
	}

	/**
	 * Wraps the id in a callback element scoped to the native library and asks the factory for a
	 * holder. Only a native-callback holder is invoked, through a dummy HID and method call with
	 * no arguments; any other holder type is reported as a failure.
	 */
	private void invokeCallback(int callbackId, XValueHolderFactory vhFactory, RfLibrary libr) {
		RfNativeCallbackElement cb = new RfNativeCallbackElement(callbackId);
		cb.setEnclosingScope(libr);
		IELParamValue val = this.valueHolderFactory.createValueHolder(XNamedElement.create(cb, libr), (XValueHolder) null,
				(XInstValueHolder) null, false);
		if (val instanceof XVlogNativeCallbackValueHolder) {
			XVlogNativeCallbackValueHolder callbackHolder = (XVlogNativeCallbackValueHolder) val;
			Hid callbackHid = STransformer.BUILDERS.buildHid(cb.getName(), null, HidOccurrence.DUMMY_OCCURRENCE, -1L);
			MethodCall methodCall = new MethodCall(callbackHid, cb, null, Collections.emptyMap(), HidOccurrence.DUMMY_OCCURRENCE);
			methodCall.methodValueHolder = callbackHolder;
			HidEvalCenter.MethodCallStatement statement = (HidEvalCenter.MethodCallStatement) HidEvalCenter.INSTANCE.createMethodCall(methodCall, callbackHid, callbackHolder, false);
			callbackHolder.invokeOn(statement, callbackHolder, Collections.emptyMap());
		} else {
			vhFactory.report("Fail to evaluate callback event!"); //$NON-NLS-1$
		}
	}

	public XVlogValueHolderFactory getValueHolderFactory() {
		return valueHolderFactory;
	}
}
