package ro.evvono.vlogdt.interpreter.factory;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.IntConsumer;
import java.util.function.IntSupplier;
import java.util.regex.Pattern;

import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.IXValueHolderFactoryContributor;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.interpreter.XArrayValueHolder;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XMethodValueHolder;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.interpreter.XThread;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.interpreter.XValueHolderFactory;
import ro.evvono.dvt.interpreter.dpi.IXSystemCFactory;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.VlogBitVector;
import ro.evvono.dvt.utils.VlogIntegerNumberFactory;
import ro.evvono.dvt.utils.VlogRealNumber;
import ro.evvono.vlogdt.interpreter.factory.XVlogMethodValueHolder.SeverityTask;
import ro.evvono.vlogdt.interpreter.factory.methods.*;
import ro.evvono.vlogdt.interpreter.factory.systemc.XSystemCFactory;
import ro.evvono.vlogdt.interpreter.factory.dpi.XVlogNativeCallbackValueHolder;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfInterface;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfPackage;
import ro.evvono.vlogdt.model.reflection.RfProgram;
import ro.evvono.vlogdt.model.reflection.predefined.RfNativeCallbackElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension2.STransformer;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.interpreter.XUtils;

/**
 * Value holder factory contributor for SystemVerilog: gives the system tasks and functions
 * ($display, $finish, $fopen, $dumpvars ...) their interpreter implementations and keeps the state
 * they share (the VCD dump variables).
 */
public class XVlogValueHolderFactory implements IXValueHolderFactoryContributor {

	/** kinds of the scopes whose holders own DPI-C export declarations (the nearest one is searched) */
	public static final Set<Class<? extends IRfNamedElement>> OWNER_HOLDER_CLASS = Set.of(RfModule.class, RfInterface.class,
			RfProgram.class, RfPackage.class, RfClass.class);

	/**
	 * A variable registered for dumping ($dumpvars), with the evaluator it is read from.
	 */
	public static class DumpVarInfo {
		public final String name;
		public final int level;
		public final IELParamValue value;
		public final IHidEvaluator evaluator;
		public final int changeIndex;
		public final List<Integer> indexes;

		public DumpVarInfo(String name, int level, IELParamValue value, IHidEvaluator evaluator, int changeIndex, List<Integer> indexes) {
			this.name = name;
			this.level = level;
			this.value = value;
			this.evaluator = evaluator;
			this.changeIndex = changeIndex;
			this.indexes = indexes;
		}
	}

	/**
	 * A dumped variable as written in the VCD definitions section of its instance scope.
	 */
	public static class DumpVar {
		public final Hid hid;
		public final IELParamValue value;
		public final int depth;

		public DumpVar(Hid hid, IELParamValue value, int depth) {
			this.hid = hid;
			this.value = value;
			this.depth = depth;
		}
	}

	/** the value holder factory of the running interpreter */
	protected XValueHolderFactory holderFactory;

	/** names of the system tasks this factory implements */
	protected final Set<String> handledSystemTasks = new HashSet<>();

	private final Map<String, DumpVarInfo> dumpVars = new LinkedHashMap<>();
	private final Map<IHidEvaluator, List<DumpVar>> newVars = new LinkedHashMap<>();
	/** run once when the run ends (the dump writes its last time) */
	private final List<Runnable> endOfRunListeners = new ArrayList<>();
	private boolean recording;
	private boolean dumpOn;
	private boolean dumpOff;
	private boolean dumpAll;
	private final Map<String, String> identifierMap = new HashMap<>();
	private int identifierCount;
	private String fileName;
	private FileOutputStream outputStream;
	private Writer writer;

	private XSystemCFactory systemC;
	/** files opened by $fopen, by descriptor (channel bit of a multichannel descriptor, or the descriptor with the top bit set) */
	private final Map<Integer, RandomAccessFile> openFiles = new HashMap<>();
	/** characters given back by $ungetc, by descriptor */
	private final Map<Integer, Deque<Integer>> pushedBack = new HashMap<>();
	private int channelCount;
	private int descriptorCount = 2;
	/** $monitoron / $monitoroff */
	private boolean monitorOn = true;
	private final Map<String, Pattern> patternCache = new HashMap<>();
	/** patterns of uvm_dpi_regcomp, by the chandle returned for each */
	private final Map<IELParamValue, com.google.re2j.Pattern> handlePatterns = new HashMap<>();
	/** generators of the seeded random calls, by call site and seed */
	private final Map<List<Object>, Random> seededRandoms = new HashMap<>();

	public XVlogValueHolderFactory() {
	}

	public XValueHolderFactory getHolderFactory() {
		return holderFactory;
	}

	public XValueHolderFactory getCoreFactory() {
		return holderFactory;
	}

	public XValueHolderFactory getXValueHolderFactory() {
		return holderFactory;
	}

	public XValueHolderFactory getContext() {
		return holderFactory;
	}

	/**
	 * Logs the message as an error and ends the simulation.
	 */
	public void reportFatal(String message) {
		IHidEvaluationGuardian guardian = holderFactory.getGuardian(false);
		guardian.logError(message);
		guardian.dollar_finish(true);
	}

	/**
	 * The SystemC/DPI-C side of the simulation, created on first use.
	 */
	public XSystemCFactory getSystemC() {
		if (systemC == null) {
			systemC = new XSystemCFactory(this);
		}
		return systemC;
	}

	public XSystemCFactory getSystemFactory() {
		return getSystemC();
	}

	@Override
	public IXSystemCFactory getSystemCFactory() {
		return getSystemC();
	}

	/**
	 * The generator of a seeded $random / $urandom call: made from the seed at the call site's first
	 * call with that seed, then kept, so the calls of one site draw one sequence.
	 */
	public Random getRandom(HidEvalCenter.MethodCallStatement callSite, DVTNumber seed) {
		// The key is the call site plus the seed as a BigInteger, so seed objects with equal
		// values share one generator. The generator is seeded with the low 64 bits of the seed.
		return seededRandoms.computeIfAbsent(List.of(callSite, seed.bigIntegerValue()), k -> new Random(seed.bigIntegerValue().longValue()));
	}

	public Pattern getCachedPattern(String regex) {
		return patternCache.get(regex);
	}

	public void cachePattern(String regex, Pattern pattern) {
		patternCache.put(regex, pattern);
	}

	/** @return the pattern uvm_dpi_regcomp compiled for the chandle it returned, or null */
	public com.google.re2j.Pattern getPattern(IELParamValue handle) {
		return handlePatterns.get(handle);
	}

	/** @return a pattern uvm_dpi_regcomp compiled from this regex text and not freed, or null */
	public com.google.re2j.Pattern getPatternForRegex(String regex) {
		// The search is linear over a HashMap. If several handles hold the same regex, the one
		// returned has no fixed order.
		for (com.google.re2j.Pattern pattern : handlePatterns.values()) {
			if (pattern.pattern().equals(regex)) {
				return pattern;
			}
		}
		return null;
	}

	public void cachePattern(IELParamValue handle, com.google.re2j.Pattern pattern) {
		handlePatterns.put(handle, pattern);
	}

	/** uvm_dpi_regfree: the chandle names no pattern any more */
	public void removeChandleCachedRegexPattern(IELParamValue handle) {
		handlePatterns.remove(handle);
	}

	@Override
	public XValueHolderFactory getFactory() {
		return holderFactory;
	}

	@Override
	public void setFactory(XValueHolderFactory xValueHolderFactory) {
		initFrom(xValueHolderFactory);
	}

	public void initFrom(XValueHolderFactory original) {
		this.holderFactory = original;
	}

	public boolean isDpiEnabled() {
		return holderFactory != null && !holderFactory.hasOption(XValueHolderFactory.NATIVE_NO_GEN_OPTION);
	}

	@Override
	public XValueHolder createValueHolder(XNamedElement owner, IELParamValue level1, XInstValueHolder holder, boolean flag) {
		return createHolder(owner, level1, holder, flag);
	}

	/**
	 * Holder for a method call: the system tasks get their own implementation, the other methods
	 * the interpreter's default one.
	 */
	public XValueHolder createHolder(XNamedElement holderElem, IELParamValue evalElem, XInstValueHolder parentHolder, boolean assign) {
		IRfNamedElement element = holderElem.getNamedElement();
		String name = (element != null) ? element.getName() : null;
		// Native callbacks are checked before the name, whatever the callback is named.
		if (element instanceof RfNativeCallbackElement) {
			return new XVlogNativeCallbackValueHolder(holderFactory, holderElem, evalElem, parentHolder, assign);
		}
		// A '$' name that has no case in createSystemTaskHolder gets the default method holder.
		if (name != null && name.startsWith("$")) {
			XValueHolder systemTask = createSystemTaskHolder(name, holderElem, evalElem, parentHolder, assign);
			if (systemTask != null) {
				return systemTask;
			}
		}
		return new XMethodValueHolder(holderFactory, holderElem, evalElem, parentHolder, assign);
	}

	/**
	 * Runs a SystemVerilog export that native code called: the argument values are put into the
	 * method's holder and a call of the method, bound to that holder, is evaluated from the caller.
	 *
	 * @return the value the method returns, or null when the call gives none
	 */
	public IELParamValue invokeMethod(RfFunction method, XValueHolder methodHolder, IHidEvaluator caller,
			Map<String, IELParamValue> args, HidEvalCenter.MethodCallStatement callSite) {
		// The argument values must be in the holder before the call is evaluated, because the
		// statement is bound to this holder.
		args.forEach(methodHolder::putValueDirectly);
		Hid hid = STransformer.BUILDERS.buildHid(method.getName(), method, HidOccurrence.DUMMY_OCCURRENCE, 0);
		MethodCall call = new MethodCall(hid, method, null, java.util.Collections.emptyMap(), HidOccurrence.DUMMY_OCCURRENCE);
		call.methodValueHolder = methodHolder;
		HidEvalCenter.MethodCallStatement stmt = (HidEvalCenter.MethodCallStatement) HidEvalCenter.INSTANCE.createMethodCall(call, hid,
				caller, false);
		return XUtils.getScopeValue(stmt.evaluate(caller, null, holderFactory.getGuardian(false)));
	}

	protected XValueHolder createSystemTaskHolder(String name, XNamedElement e, IELParamValue v, XInstValueHolder p, boolean a) {
		switch (name) {
		case "$display":
			return new XVlogDollarDisplay(this, e, v, p, 10, a, true);
		case "$displayb":
			return new XVlogDollarDisplay(this, e, v, p, 2, a, true);
		case "$displayo":
			return new XVlogDollarDisplay(this, e, v, p, 8, a, true);
		case "$displayh":
			return new XVlogDollarDisplay(this, e, v, p, 16, a, true);
		case "$write":
			return new XVlogDollarDisplay(this, e, v, p, 10, a, false);
		case "$writeb":
			return new XVlogDollarDisplay(this, e, v, p, 2, a, false);
		case "$writeo":
			return new XVlogDollarDisplay(this, e, v, p, 8, a, false);
		case "$writeh":
			return new XVlogDollarDisplay(this, e, v, p, 16, a, false);
		case "$strobe":
			return new XVlogDollarDisplay(this, e, v, p, 10, a, true);
		case "$dvt_display":
			return new XVlogDollarDvtDisplay(this, e, v, p, 10, a, true);
		case "$fdisplay":
			return new XVlogDollarFdisplay(this, e, v, p, 10, a, true, name);
		case "$fdisplayb":
			return new XVlogDollarFdisplay(this, e, v, p, 2, a, true, name);
		case "$fdisplayo":
			return new XVlogDollarFdisplay(this, e, v, p, 8, a, true, name);
		case "$fdisplayh":
			return new XVlogDollarFdisplay(this, e, v, p, 16, a, true, name);
		case "$fwrite":
			return new XVlogDollarFdisplay(this, e, v, p, 10, a, false, name);
		case "$fwriteb":
			return new XVlogDollarFdisplay(this, e, v, p, 2, a, false, name);
		case "$fwriteo":
			return new XVlogDollarFdisplay(this, e, v, p, 8, a, false, name);
		case "$fwriteh":
			return new XVlogDollarFdisplay(this, e, v, p, 16, a, false, name);
		case "$fstrobe":
			return new XVlogDollarFdisplay(this, e, v, p, 10, a, true, name);
		case "$monitor":
			return new XVlogDollarMonitor(this, e, v, p, 10, a);
		case "$monitorb":
			return new XVlogDollarMonitor(this, e, v, p, 2, a);
		case "$monitoro":
			return new XVlogDollarMonitor(this, e, v, p, 8, a);
		case "$monitorh":
			return new XVlogDollarMonitor(this, e, v, p, 16, a);
		case "$fmonitor":
			return new XVlogDollarFmonitor(this, e, v, p, 10, a);
		case "$monitoroff":
			return new XVlogDollarMonitorOff(this, e, v, p, a);
		case "$monitoron":
			return new XVlogDollarMonitorOn(this, e, v, p, a);
		case "$info":
			return new XVlogDollarMessage(this, e, v, p, a, SeverityTask.INFO);
		case "$warning":
			return new XVlogDollarMessage(this, e, v, p, a, SeverityTask.WARNING);
		case "$error":
			return new XVlogDollarMessage(this, e, v, p, a, SeverityTask.ERROR);
		case "$fatal":
			return new XVlogDollarFatal(this, e, v, p, a);
		case "$finish":
			return new XVlogDollarFinish(this, e, v, p, a);
		case "$stop":
			return new XVlogDollarStop(this, e, v, p, a);
		case "$swrite":
			return new XVlogDollarSwrite(this, e, v, p, 10, a);
		case "$swriteb":
			return new XVlogDollarSwrite(this, e, v, p, 2, a);
		case "$swriteo":
			return new XVlogDollarSwrite(this, e, v, p, 8, a);
		case "$swriteh":
			return new XVlogDollarSwrite(this, e, v, p, 16, a);
		case "$sformat":
			return new XVlogDollarSformat(this, e, v, p, a);
		case "$sformatf":
			return new XVlogDollarSformatf(this, e, v, p, a);
		case "$sscanf":
			return new XVlogDollarScanf(this, e, v, p, a, false);
		case "$fscanf":
			return new XVlogDollarScanf(this, e, v, p, a, true);
		case "$fopen":
			return new XVlogDollarFopen(this, e, v, p, a);
		case "$fclose":
			return new XVlogDollarFclose(this, e, v, p, a);
		case "$feof":
			return new XVlogDollarFeof(this, e, v, p, a);
		case "$ferror":
			return new XVlogDollarFerror(this, e, v, p, a);
		case "$fflush":
			return new XVlogDollarFflush(this, e, v, p, a);
		case "$fgetc":
			return new XVlogDollarFgetc(this, e, v, p, a);
		case "$fgets":
			return new XVlogDollarFgets(this, e, v, p, a);
		case "$fread":
			return new XVlogDollarFread(this, e, v, p, a);
		case "$fseek":
			return new XVlogDollarFseek(this, e, v, p, a);
		case "$ftell":
			return new XVlogDollarFtell(this, e, v, p, a);
		case "$rewind":
			return new XVlogDollarRewind(this, e, v, p, a);
		case "$ungetc":
			return new XVlogDollarUngetc(this, e, v, p, a);
		case "$readmemb":
			return new XVlogDollarReadmem(this, e, v, p, 2, a);
		case "$readmemh":
			return new XVlogDollarReadmem(this, e, v, p, 16, a);
		case "$writememb":
			return new XVlogDollarWritemem(this, e, v, p, 2, a);
		case "$writememh":
			return new XVlogDollarWritemem(this, e, v, p, 16, a);
		case "$time":
			return new XVlogDollarTime(this, e, v, p, a, false);
		case "$stime":
			return new XVlogDollarTime(this, e, v, p, a, true);
		case "$realtime":
			return new XVlogDollarRealtime(this, e, v, p, a);
		case "$dvt_time":
			return new XVlogDollarDvtTime(this, e, v, p, a);
		case "$printtimescale":
			return new XVlogDollarPrintTimeScale(this, e, v, p, a);
		case "$random":
			return new XVlogDollarRandom(this, e, v, p, a);
		case "$urandom":
			return new XVlogDollarUrandom(this, e, v, p, a);
		case "$urandom_range":
			return new XVlogDollarUrandomRange(this, e, v, p, a);
		case "$dist_chi_square":
			return new XVlogDollarDistChiSquare(this, e, v, p, a);
		case "$dist_erlang":
			return new XVlogDollarDistErlang(this, e, v, p, a);
		case "$dist_exponential":
			return new XVlogDollarDistExponential(this, e, v, p, a);
		case "$dist_normal":
			return new XVlogDollarDistNormal(this, e, v, p, a);
		case "$dist_poisson":
			return new XVlogDollarDistPoisson(this, e, v, p, a);
		case "$dist_t":
			return new XVlogDollarDistT(this, e, v, p, a);
		case "$dist_uniform":
			return new XVlogDollarDistUniform(this, e, v, p, a);
		case "$bitstoreal":
			return new XVlogDollarBitstoreal(this, e, v, p, a);
		case "$bitstoshortreal":
			return new XVlogDollarBitstoshortreal(this, e, v, p, a);
		case "$realtobits":
			return new XVlogDollarRealtobits(this, e, v, p, a);
		case "$shortrealtobits":
			return new XVlogDollarShortrealtobits(this, e, v, p, a);
		case "$itor":
			return new XVlogDollarItor(this, e, v, p, a);
		case "$rtoi":
			return new XVlogDollarRtoi(this, e, v, p, a);
		case "$cast":
			return new XVlogDollarCast(this, e, v, p, a);
		case "$typename":
			return new XVlogDollarTypename(this, e, v, p, a);
		case "$uvmtypename":
			return new XVlogDollarUvmtypename(this, e, v, p, a);
		case "$deposit":
			return new XVlogDollarDeposit(this, e, v, p, a);
		case "$system":
			return new XVlogDollarSystem(this, e, v, p, a);
		case "$stacktrace":
			return new XVlogDollarStackTrace(this, e, v, p, a);
		case "$value$plusargs":
			return new XVlogDollarValueDollarPlusargs(this, e, v, p, a);
		case "$past":
			return new XVlogDollarPast(this, e, v, p, a);
		case "$sampled":
			return new XVlogDollarSampled(this, e, v, p, a);
		case "$rose":
		case "$fell":
		case "$stable":
		case "$changed":
			return new XVlogDollarRoseFellStableChange(this, e, v, p, a);
		case "$dvt_assert_true":
			return new XVlogDollarDvtAssertTrue(this, e, v, p, a);
		case "$dumpfile":
			return new XVlogDollarDumpFile(this, e, v, p, a);
		case "$dumpports":
			return new XVlogDollarDumpPorts(this, e, v, p, a);
		case "$dumpvars":
			return new XVlogDollarDumpVars(this, e, v, p, a);
		case "$dumpall":
			return new XVlogDollarDumpAll(this, e, v, p, a);
		case "$dumpon":
			return new XVlogDollarDumpOn(this, e, v, p, a);
		case "$dumpoff":
			return new XVlogDollarDumpOff(this, e, v, p, a);
		default:
			return null;
		}
	}

	@Override
	public boolean isSupported(String string) {
		return handledSystemTasks.contains(string);
	}

	public boolean isActive() {
		return true;
	}

	@Override
	public boolean isEnabled() {
		return isActive();
	}

	public void handleMethodCall(IHidEvaluator evaluator, IRfMethodElement method, MethodCall callInfo, boolean computing) {
	}

	public void handleMethodCallStatement(HidEvalCenter.MethodCallStatement mcs, XThread callingThread) {
	}

	public void handleMethodCallStatement(HidEvalCenter.MethodCallStatement mcs, XThread callingThread, boolean beforeExec) {
	}

	@Override
	public void evaluateCall(IHidEvaluator evaluator, IRfMethodElement inMtd, MethodCall call, boolean flag) {
		handleMethodCall(evaluator, inMtd, call, flag);
	}

	@Override
	public void executeCall(HidEvalCenter.MethodCallStatement callStm, XThread xThread) {
		handleMethodCallStatement(callStm, xThread);
	}

	@Override
	public void executeCallWithFlag(HidEvalCenter.MethodCallStatement callStm, XThread xThread, boolean flag) {
		handleMethodCallStatement(callStm, xThread, flag);
	}

	public void complete() {
	}

	@Override
	public void flush() {
		complete();
	}

	/**
	 * This resets only the dump state, and VCD numbering starts again at "!". Open files,
	 * pushed-back characters, the monitor flag, the pattern caches and the seeded generators are
	 * kept.
	 */
	public void clear() {
		identifierMap.clear();
		identifierCount = 0;
		dumpVars.clear();
		newVars.clear();
		endOfRunListeners.clear();
		recording = false;
		dumpOn = false;
		dumpOff = false;
		dumpAll = false;
	}

	@Override
	public void clearState() {
		clear();
	}

	@Override
	public IELParamValue createParamValue(IHidObject obj, IRfMethodElement inMtd, IHidEvaluator eval1, IHidEvaluator eval2, IHidEvaluator eval3,
			Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> infoMap, IHidEvaluationGuardian guardian) {
		return null;
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onStop() {
		// The loop runs over a copy, so a listener may add listeners without a
		// ConcurrentModificationException. The listeners stay registered until clear().
		for (Runnable listener : new ArrayList<>(endOfRunListeners)) {
			listener.run();
		}
	}

	public void addEndOfRunListener(Runnable listener) {
		endOfRunListeners.add(listener);
	}

	@Override
	public void onReset() {
		clear();
	}

	/*
	 * ==================== VCD dump state
	 */

	/** variables registered for dumping, by their VCD identifier */
	public Map<String, DumpVarInfo> getDumpVars() {
		return dumpVars;
	}

	/** variables registered since the definitions section was last written, by instance scope */
	public Map<IHidEvaluator, List<DumpVar>> getNewVars() {
		return newVars;
	}

	/**
	 * Registers the scope to dump, depth levels down: only the given variables (by hid), or the
	 * whole scope when none are given.
	 */
	public void addDumpScopes(IHidEvaluator scope, int depth, Map<Hid, IELParamValue> variables) {
		// The scope gets its list even when no variables are given. An entry with a null hid
		// stands for the whole scope.
		List<DumpVar> vars = newVars.computeIfAbsent(scope, k -> new ArrayList<>());
		if (variables == null || variables.isEmpty()) {
			vars.add(new DumpVar(null, null, depth));
			return;
		}
		for (Map.Entry<Hid, IELParamValue> entry : variables.entrySet()) {
			vars.add(new DumpVar(entry.getKey(), entry.getValue(), depth));
		}
	}

	public boolean isRecording() {
		return recording;
	}

	public void setRecording(boolean recording) {
		this.recording = recording;
	}

	public boolean isDumpOn() {
		return dumpOn;
	}

	public void setDumpOn(boolean dumpOn) {
		this.dumpOn = dumpOn;
	}

	public boolean isDumpOff() {
		return dumpOff;
	}

	public void setDumpOff(boolean dumpOff) {
		this.dumpOff = dumpOff;
	}

	public boolean isDumpAll() {
		return dumpAll;
	}

	public void setDumpAll(boolean dumpAll) {
		this.dumpAll = dumpAll;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * @return the absolute path of the dump file
	 */
	public String getFilePath() {
		return (fileName == null) ? null : new File(fileName).getAbsolutePath();
	}

	public String resolvePath(String path) {
		return new File(path).toURI().toString();
	}

	/**
	 * Opens the dump file for writing, closing the one opened before.
	 */
	public Writer createWriter(String path) {
		try {
			// The earlier dump file is closed first. If the new file then fails to open, there is
			// no writer at all and null is returned.
			if (writer != null) {
				writer.close();
			}
			outputStream = new FileOutputStream(path);
			writer = new BufferedWriter(new OutputStreamWriter(outputStream, StandardCharsets.UTF_8));
		} catch (IOException e) {
			DVTLogger.INSTANCE.logError(e);
			writer = null;
			outputStream = null;
		}
		return writer;
	}

	public FileOutputStream getOutputStream() {
		return outputStream;
	}

	/**
	 * Writes out what the dump writer holds in memory.
	 */
	public void resetCache() {
		try {
			if (writer != null) {
				writer.flush();
			}
		} catch (IOException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/** VCD identifier of each dumped variable, by its key */
	public Map<String, String> getIdentifierMap() {
		return identifierMap;
	}

	public void registerSymbol(String key, String identifier) {
		identifierMap.put(key, identifier);
	}

	/**
	 * @return the next VCD identifier code: printable ASCII characters '!' to '~', as in a base 94
	 *         number
	 */
	public String nextIdentifier() {
		// The least significant digit comes first. Count 0 gives "!", 93 gives "~", and 94 gives
		// "!\"" (digit 0, then digit 1).
		StringBuilder id = new StringBuilder();
		int n = identifierCount++;
		do {
			id.append((char) ('!' + n % 94));
			n = n / 94;
		} while (n > 0);
		return id.toString();
	}

	public void recordVariable(String name, int level, String key, XValueHolder holder, IELParamValue value, List<Integer> indexes) {
		int changeIndex = holderFactory.getIndex(value, true);
		dumpVars.put(key, new DumpVarInfo(name, level, value, holder, changeIndex, indexes));
	}

	/*
	 * ==================== $dumpon / $dumpoff / $dumpall, $monitoron / $monitoroff
	 */

	/** $dumpon: dumping resumes, with all the dumped values written once */
	public void dumpOn() {
		dumpOff = false;
		dumpOn = true;
	}

	public boolean isMonitorOn() {
		return monitorOn;
	}

	public void monitorOn() {
		monitorOn = true;
	}

	public void monitorOff() {
		monitorOn = false;
	}

	/*
	 * ==================== files of $fopen, $fclose, $fdisplay, $fgetc ...
	 */

	/**
	 * Opens a file. Without a type the file is opened for writing and a multichannel descriptor (one
	 * bit, bit 0 being the standard output) is returned; with a type ("r", "w", "a", "r+", "w+",
	 * "a+", with or without "b") a descriptor with the top bit set. Returns 0 when the file can't be
	 * opened.
	 */
	public IELParamValue dollar_fopen(String name, String type) {
		boolean channel = type == null || type.isEmpty();
		// A "b" is dropped anywhere in the type: "rb" becomes "r" and "r+b" becomes "r+".
		String mode = channel ? "w" : type.replace("b", "");
		int fd;
		if (channel) {
			// Channel bits 1 to 30 can be handed out; bit 0 is the standard output, and bit 31
			// would make the value negative like a descriptor. Once 30 channels are taken, every
			// further open returns 0.
			if (channelCount >= 30) {
				return descriptorValue(0);
			}
			// The first channel open gives 2 (bit 1), and the thirtieth gives 1 << 30.
			fd = 1 << (channelCount + 1);
		} else {
			// descriptorCount starts at 2, so the first file gets 0x80000003. The values
			// 0x80000001 and 0x80000002 are the standard output and error.
			fd = 0x80000000 | (descriptorCount + 1);
		}
		try {
			File file = new File(name);
			// A read mode must not create the file, and "r+" opens as "rw", which would create it.
			// A missing file therefore gives 0.
			if (mode.startsWith("r") && !file.isFile()) {
				return descriptorValue(0);
			}
			// Only plain "r" is read-only; every other mode can write.
			RandomAccessFile raf = new RandomAccessFile(file, mode.equals("r") ? "r" : "rw");
			if (mode.startsWith("w")) {
				// "w" modes truncate the file; "a" modes start writing at its end.
				raf.setLength(0);
			} else if (mode.startsWith("a")) {
				raf.seek(raf.length());
			}
			openFiles.put(fd, raf);
		} catch (IOException e) {
			return descriptorValue(0);
		}
		// The counters move only after a successful open, so a failed open uses up no descriptor.
		if (channel) {
			channelCount++;
		} else {
			descriptorCount++;
		}
		return descriptorValue(fd);
	}

	private static IELParamValue descriptorValue(long value) {
		// The descriptor is returned as a 32-bit value [31:0].
		return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.createWithValue(true, 31, 0, BigInteger.valueOf(value)));
	}

	/** The files a descriptor names: the one of a descriptor with the top bit set, else one per channel bit */
	private List<RandomAccessFile> filesOf(int fd) {
		List<RandomAccessFile> files = new ArrayList<>();
		// A set top bit makes the int negative, so only one exact key can match.
		if (fd < 0) {
			RandomAccessFile raf = openFiles.get(fd);
			if (raf != null) {
				files.add(raf);
			}
			return files;
		}
		// Bit 0 is skipped because the console is not in openFiles; writeToFile sends to it
		// separately.
		for (int bit = 1; bit < 31; bit++) {
			RandomAccessFile raf = openFiles.get(fd & (1 << bit));
			if (raf != null) {
				files.add(raf);
			}
		}
		return files;
	}

	public IELParamValue closeFile(int fd) {
		for (Integer key : new ArrayList<>(openFiles.keySet())) {
			// A descriptor closes only its own file. A multichannel value closes every open
			// channel whose bit it has, and key > 0 keeps descriptor files out of this match. The
			// characters pushed back for the file are dropped with it.
			if (fd < 0 ? key == fd : key > 0 && (fd & key) != 0) {
				try {
					pushedBack.remove(key);
					openFiles.remove(key).close();
				} catch (IOException e) {
					DVTLogger.INSTANCE.logError(e);
				}
			}
		}
		return IELParamValue.EMPTY;
	}

	/**
	 * Writes the text to the files of the descriptor; channel bit 0 and descriptors 1 and 2 (standard
	 * output and error) go to the simulation console.
	 */
	public IELParamValue writeToFile(int fd, String text, String taskName) {
		IHidEvaluationGuardian guardian = holderFactory.getGuardian(false);
		// For example, multichannel 3 goes to the console and to the file of channel bit 1.
		// 0x80000001 and 0x80000002 go to the console only.
		boolean toConsole = fd >= 0 ? (fd & 1) != 0 : (fd & 0x7fffffff) == 1 || (fd & 0x7fffffff) == 2;
		List<RandomAccessFile> files = filesOf(fd);
		// An error is logged only when the text can go nowhere at all.
		if (!toConsole && files.isEmpty()) {
			guardian.logError(taskName + ": invalid file descriptor " + Integer.toHexString(fd));
			return IELParamValue.EMPTY;
		}
		if (toConsole) {
			guardian.dollar_display(text, false);
		}
		for (RandomAccessFile raf : files) {
			try {
				raf.write(text.getBytes(StandardCharsets.UTF_8));
			} catch (IOException e) {
				guardian.logError(taskName + ": " + e.getMessage());
			}
		}
		return IELParamValue.EMPTY;
	}

	/** $fflush: the files of the descriptor, or all the open files when there is none */
	public void flush(IELParamValue fileId) {
		DVTNumber fd = (fileId == null) ? null : fileId.getNumber();
		// A null or undefined id means every open file.
		for (RandomAccessFile raf : DVTNumber.isNullOrUndefined(fd) ? openFiles.values() : filesOf(fd.intValue2())) {
			try {
				// RandomAccessFile writes are not buffered, so sync() is what forces them out to
				// the device.
				raf.getFD().sync();
			} catch (IOException e) {
				DVTLogger.INSTANCE.logError(e);
			}
		}
	}

	/** @return the next character of the file, or -1 (EOF) at its end or for a bad descriptor */
	public long readChar(int fd) {
		RandomAccessFile raf = openFiles.get(fd);
		Deque<Integer> back = pushedBack.get(fd);
		// Characters given back come first, the last one given back being read first. They are
		// used only while the file is still open.
		if (raf != null && back != null && !back.isEmpty()) {
			return back.pop();
		}
		try {
			return (raf == null) ? -1 : raf.read();
		} catch (IOException e) {
			return -1;
		}
	}

	/**
	 * $sscanf / $fscanf: reads the text (or, when it is null, the file of the descriptor fd) as the
	 * format says and adds each converted item to values: a String for %s and %c, a number for the
	 * others (%d %h %x %o %b integers, x and z digits read as 0; %f %e %g reals). White space in the
	 * format skips white space, other characters must match, %* converts without storing, a field
	 * width limits the characters read. widths are the widths of the targets (a wider integer keeps
	 * its bits); path names the caller.
	 *
	 * @return the number of items stored, or -1 (EOF) when the input ends before the first one
	 */
	public int scan(int fd, String text, String format, List<Integer> widths, String path, List<Object> values) {
		// The position is kept in an array so that both lambdas can change it.
		final int[] pos = { 0 };
		IntSupplier read = (text != null) ? () -> (pos[0] < text.length() ? text.charAt(pos[0]++) : -1) : () -> (int) readChar(fd);
		// The end of input (-1) is never given back. Text input steps back one place; file input
		// goes through ungetc.
		IntConsumer unread = c -> {
			if (c < 0) {
				return;
			}
			if (text != null) {
				pos[0]--;
			} else {
				ungetc(fd, String.valueOf((char) c));
			}
		};
		int stored = 0;
		boolean inputEnded = false;
		int len = format.length();
		for (int i = 0; i < len; i++) {
			char f = format.charAt(i);
			// White space in the format skips any run of white space in the input, including none.
			if (Character.isWhitespace(f)) {
				int c = read.getAsInt();
				while (c >= 0 && Character.isWhitespace(c)) {
					c = read.getAsInt();
				}
				unread.accept(c);
				continue;
			}
			// "%%" is left to the literal match below.
			if (f == '%' && i + 1 < len && format.charAt(i + 1) != '%') {
				f = format.charAt(++i);
				boolean skip = (f == '*');
				if (skip) {
					// "%*5d" reads a width after the '*'. A format that ends at the '*' leaves f
					// as 0, which falls to the unsupported branch.
					f = (++i < len) ? format.charAt(i) : 0;
				}
				int maxWidth = 0;
				while (Character.isDigit(f)) {
					maxWidth = maxWidth * 10 + (f - '0');
					f = (++i < len) ? format.charAt(i) : 0;
				}
				// With no width, or a width of 0, the field is unlimited.
				if (maxWidth == 0) {
					maxWidth = Integer.MAX_VALUE;
				}
				int c = read.getAsInt();
				// Leading white space is skipped for every conversion except %c.
				while (f != 'c' && c >= 0 && Character.isWhitespace(c)) {
					c = read.getAsInt();
				}
				if (c < 0) {
					inputEnded = true;
					break;
				}
				StringBuilder item = new StringBuilder();
				Object value = null;
				char kind = Character.toLowerCase(f);
				int radix = (kind == 'd') ? 10 : (kind == 'h' || kind == 'x') ? 16 : (kind == 'o') ? 8 : (kind == 'b') ? 2 : 0;
				if (kind == 'c') {
					value = String.valueOf((char) c);
				} else if (kind == 's') {
					while (c >= 0 && !Character.isWhitespace(c) && item.length() < maxWidth) {
						item.append((char) c);
						c = read.getAsInt();
					}
					unread.accept(c);
					value = item.toString();
				} else if (radix > 0) {
					// A sign is read only for %d, and it counts toward the width: "%3d" on "-123"
					// reads "-12".
					if (radix == 10 && (c == '-' || c == '+')) {
						item.append((char) c);
						c = read.getAsInt();
					}
					// '_' is read but not kept. x, z and ? are read as digits in any radix.
					while (c >= 0 && item.length() < maxWidth && (Character.digit(c, radix) >= 0 || "xXzZ?_".indexOf(c) >= 0)) {
						if (c != '_') {
							item.append((char) c);
						}
						c = read.getAsInt();
					}
					unread.accept(c);
					// For example, %b on "1x_z" collects "1xz", which becomes "100", that is 4.
					String digits = item.toString().replaceAll("[xXzZ?]", "0");
					// A field with no digits, or only a sign, leaves value null, and the scan
					// stops.
					if (!digits.isEmpty() && !digits.equals("-") && !digits.equals("+")) {
						BigInteger number = new BigInteger(digits, radix);
						// Widths are taken by the count of stored items, so %* fields use none. A
						// missing width is taken as 32.
						int width = (stored < widths.size()) ? widths.get(stored) : 32;
						// Only a non-negative number for a target wider than 32 bits becomes a bit
						// vector of that width.
						value = (width > 32 && number.signum() >= 0) ? VlogBitVector.createWithValue(false, width - 1, 0, number)
								: VlogIntegerNumberFactory.create(number);
					}
				} else if (kind == 'f' || kind == 'e' || kind == 'g') {
					while (c >= 0 && item.length() < maxWidth && (Character.isDigit(c) || "+-.eE".indexOf(c) >= 0)) {
						item.append((char) c);
						c = read.getAsInt();
					}
					unread.accept(c);
					try {
						value = VlogRealNumber.of(Double.parseDouble(item.toString()));
					} catch (NumberFormatException e) {
						value = null;
					}
				} else {
					unread.accept(c);
					getHolderFactory().getGuardian(false).logError(path + ": unsupported scan format %" + f);
				}
				// On a failed or unsupported conversion the items stored so far are kept and
				// counted.
				if (value == null) {
					break;
				}
				if (!skip) {
					values.add(value);
					stored++;
				}
				continue;
			}
			// Skipping the first '%' makes the second one match as a literal.
			if (f == '%') {
				// "%%" matches one '%'
				i++;
			}
			int c = read.getAsInt();
			// A mismatch gives the character back and stops the scan. It counts as the end of
			// input only when input really ran out.
			if (c != f) {
				unread.accept(c);
				inputEnded = (c < 0);
				break;
			}
		}
		// -1 is returned only when nothing was stored and the input ran out. A mismatch before the
		// first item returns 0.
		return (stored == 0 && inputEnded) ? -1 : stored;
	}

	/** $ungetc: the character is read again by the next $fgetc; returns 0, or -1 (EOF) on failure */
	public long ungetc(int fd, String c) {
		// Only the first character of c is given back, and only to an exact key of an open file.
		if (!openFiles.containsKey(fd) || c.isEmpty()) {
			return -1;
		}
		// The characters are kept as a stack: the last one given back is read first.
		pushedBack.computeIfAbsent(fd, k -> new ArrayDeque<>()).push((int) c.charAt(0));
		return 0;
	}

	/** @return 1 when the file is read to its end, else 0 */
	public long endOfFile(int fd) {
		RandomAccessFile raf = openFiles.get(fd);
		try {
			Deque<Integer> back = pushedBack.get(fd);
			// A file with characters given back is not at its end. An unknown descriptor, or a
			// failure to read the position, counts as the end.
			return (raf == null || (back == null || back.isEmpty()) && raf.getFilePointer() >= raf.length()) ? 1 : 0;
		} catch (IOException e) {
			return 1;
		}
	}

	/**
	 * $fgets: reads the next line of the file, with its newline, into the string variable; returns
	 * the number of characters read, 0 at the end of the file or for a bad descriptor.
	 */
	public long readLine(int fd, IELParamValue target) {
		if (!openFiles.containsKey(fd)) {
			return 0;
		}
		StringBuilder line = new StringBuilder();
		long c;
		// The newline is kept in the line. A last line with no newline is still returned.
		while ((c = readChar(fd)) >= 0) {
			line.append((char) c);
			if (c == '\n') {
				break;
			}
		}
		if (line.length() == 0) {
			return 0;
		}
		if (target != null) {
			target.applyValue(ELUtils.parseParamValue(line.toString()), holderFactory.getGuardian(false));
		}
		return line.length();
	}

	/**
	 * $ferror: writes the description of the descriptor's error into the string variable and returns
	 * its code; the files open here report no error (0, empty text), a descriptor naming no open
	 * file reports a bad descriptor (9).
	 */
	public long getError(int fd, IELParamValue target) {
		boolean open = !filesOf(fd).isEmpty();
		if (target != null) {
			target.applyValue(ELUtils.parseParamValue(open ? "" : "Bad file descriptor"), holderFactory.getGuardian(false));
		}
		return open ? 0 : 9;
	}

	/**
	 * $fread: reads binary data into the variable, or into the memory's items from address start on
	 * (count items, or up to its last address when count is 0); an item takes its width rounded up
	 * to whole bytes, most significant byte first. Stops at the end of the file; returns the number
	 * of bytes read, 0 for a bad descriptor.
	 */
	public long fread(int fd, IELParamValue target, int start, int count) {
		if (!openFiles.containsKey(fd) || target == null) {
			return 0;
		}
		if (target instanceof XArrayValueHolder) {
			XArrayValueHolder memory = (XArrayValueHolder) target;
			int width = memory.getItemValue().getNumber().getWidth();
			// With count 0, the items fill from start up to the last address of the memory.
			int end = (count > 0) ? start + count : memory.getMaxIndex() + 1;
			long read = 0;
			for (int address = start; address < end; address++) {
				IELParamValue item = readItem(fd, width);
				// When the file ends inside an item, the bytes already read are used up, but the
				// item is neither stored nor counted.
				if (item == null) {
					break;
				}
				memory.setItem(ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.createWithValue(true, 31, 0, BigInteger.valueOf(address))), item);
				// An item of width 12 takes 2 bytes.
				read += (width + 7) / 8;
			}
			return read;
		}
		int width = target.getNumber().getWidth();
		IELParamValue value = readItem(fd, width);
		if (value == null) {
			return 0;
		}
		target.applyValue(value, holderFactory.getGuardian(false));
		return (width + 7) / 8;
	}

	/** The next width bits of the file, in whole bytes most significant first; null when the file ends before */
	private IELParamValue readItem(int fd, int width) {
		// A width of 0 gives no bytes at all.
		byte[] bytes = new byte[(width + 7) / 8];
		for (int i = 0; i < bytes.length; i++) {
			long c = readChar(fd);
			if (c < 0) {
				return null;
			}
			bytes[i] = (byte) c;
		}
		BigInteger bits = new BigInteger(1, bytes);
		// The bits above the width are dropped. For 12 bits, the bytes 0xAB 0xCD give 0xBCD.
		return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.createWithValue(false, width - 1, 0, bits.and(BigInteger.ONE.shiftLeft(width).subtract(BigInteger.ONE))));
	}

	/** $ftell: the offset of the next byte to read or write (characters given back by $ungetc count), or -1 for a bad descriptor */
	public long ftell(int fd) {
		RandomAccessFile raf = openFiles.get(fd);
		try {
			if (raf == null) {
				return -1;
			}
			Deque<Integer> back = pushedBack.get(fd);
			// After reading 5 bytes and giving one back, the result is 4.
			return raf.getFilePointer() - (back == null ? 0 : back.size());
		} catch (IOException e) {
			return -1;
		}
	}

	/**
	 * $fseek: moves to the offset from the start of the file (operation 0), from the current position
	 * (1) or from its end (2); returns 0, or -1 for a bad descriptor or a position before the start.
	 */
	public long fseek(int fd, int offset, int operation) {
		RandomAccessFile raf = openFiles.get(fd);
		try {
			if (raf == null) {
				return -1;
			}
			// The base is computed through ftell, while the characters given back still count.
			// They must therefore be dropped only afterwards.
			long base = (operation == 1) ? ftell(fd) : (operation == 2) ? raf.length() : 0;
			// A position before the start fails and changes nothing. A position past the end is
			// allowed.
			if (base + offset < 0) {
				return -1;
			}
			pushedBack.remove(fd);
			raf.seek(base + offset);
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}

	/** $rewind: back to the start of the file; returns 0, or -1 for a bad descriptor */
	public long rewind(int fd) {
		RandomAccessFile raf = openFiles.get(fd);
		try {
			if (raf == null) {
				return -1;
			}
			// A rewind drops the characters given back, so the next read starts at byte 0.
			pushedBack.remove(fd);
			raf.seek(0);
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}
}
