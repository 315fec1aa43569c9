/*
 * Writes a VCD waveform file during simulation. invokeOn resolves the file name, opens a writer
 * through factory2, and registers an anonymous $monitor operator plus an end-of-run listener. Each
 * time the monitor is evaluated, it first writes the header and the $scope/$var declarations for
 * any newly registered dump variables. It then writes one of three things: an initial $dumpvars
 * snapshot, a $dumpoff/$dumpon/$dumpall section, or a timestamp followed by only the values that
 * differ from the monitor's last stored copies. Declarations register each variable's key and
 * identifier with factory2, and value writing later looks identifiers up by key. The scope walk is
 * depth-limited, guided by per-evaluator paths and level maps, and uses a visited set shared
 * across one header pass.
 */
package ro.evvono.vlogdt.interpreter.factory.methods;

import java.io.IOException;
import java.io.Writer;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XArrayValueHolder;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.model.reflection.DummyInstance;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.VlogBitVector;
import ro.evvono.dvt.utils.VlogRealNumber;
import ro.evvono.dvt.utils.XGlobalCache;
import ro.evvono.vlogdt.interpreter.factory.XVlogMethodValueHolder;
import ro.evvono.vlogdt.interpreter.factory.XVlogValueHolderFactory;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.RfClockingBlock;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfGenerateBlock;
import ro.evvono.vlogdt.model.reflection.RfInstanceHolder;
import ro.evvono.vlogdt.model.reflection.RfNamedActionBlock;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPort;
import ro.evvono.vlogdt.model.reflection.semantic.extension2.STransformer;

public class XVlogDollarDumpFile extends XVlogMethodValueHolder {

	/**
	 * Maps each dump control state to the VCD keyword that opens its section; writeDumpSection
	 * writes this keyword, then the values, then $end.
	 */
	private enum DumpKind {
		DUMPON("$dumpon"),
		DUMPOFF("$dumpoff"),
		DUMPALL("$dumpall"),
		DUMPPORTSON("$dumpportson"),
		DUMPPORTSOFF("$dumpportsoff"),
		DUMPPORTSALL("$dumpportsall");

		private String kind;

		private DumpKind(String k) {
			this.kind = k;
		}

		public String getKind() {
			return this.kind;
		}
	}

	/**
	 * Counts timestamps written by writeTimestamp; once it passes 2000 it is reset to zero, and a
	 * cache reset and a viewer refresh objection are triggered.
	 */
	private int writeCount = 0;
	/**
	 * Upper bound on the total number of leaf elements of an array variable, read from the project
	 * build configuration; declareVariable skips larger arrays with a warning.
	 */
	private final int maxArraySize;
	/**
	 * Collapses a run of leading zeros to one zero, e.g. 00101 becomes 0101; the possessive
	 * quantifier avoids backtracking.
	 */
	private static final Pattern leadingZerosPattern = Pattern.compile("^(0)0*+");
	/**
	 * Collapses a leading run of x or X characters to its first character, keeping its case, e.g.
	 * XXX1 becomes X1.
	 */
	private static final Pattern leadingXPattern = Pattern.compile("^([xX])[xX]*+");

	public XVlogDollarDumpFile(final XVlogValueHolderFactory factory, final XNamedElement element, final IELParamValue paramValueByName,
			final XInstValueHolder xvalueHolder, final boolean isStatic) {
		super(factory, element, paramValueByName, xvalueHolder, isStatic);
		// Read once at construction and kept in a final field, so this instance uses the same
		// limit for its whole lifetime.
		maxArraySize = BuildConfigManager.getIntDm(factory.getContext().getProject());
	}

	/**
	 * Used by invokeOn when the filename argument is absent, null or has an undefined number;
	 * subclasses can override it to supply another default.
	 */
	protected String getDefaultFileName()
	{
		return "dump.vcd";
	}

	/**
	 * When overridden to return true, output switches to port-dump form: $dumpports instead of
	 * $dumpvars, 'port' var types, 'p'-prefixed values with strength fields, and only RfPort
	 * members declared.
	 */
	protected boolean hasForkJoinAncestor() {
		return false;
	}

	@Override
	public IELParamValue invokeOn(final IHidOperator operator, final IHidEvaluator eval,
			final Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> convertArgumentsInOrder) {
		// The filename is read by name from this method's own argument values; a null value or a
		// null/undefined number falls back to getDefaultFileName.
		IELParamValue filenameExpr = getValueDirectly("filename");
		String filename = null;
		if (ELUtils.isNullValue(filenameExpr)|| DVTNumber.isNullOrUndefined(filenameExpr.getNumber())) {
			filename = getDefaultFileName();
		} else {
			filename = ELUtils.toDisplayString(filenameExpr);
		}
		getFactory().completeContributor();
		factory2.setFileName(filename);
		// factory2 returns the path it resolved for the name just set, and the writer is opened on
		// that path rather than on the raw argument.
		filename = factory2.getFilePath();

		final Writer writer = factory2.createWriter(filename);

		scheduleMonitor(eval, writer);

		// The task's own result is a single zero bit; all dumping happens later, when the
		// scheduled monitor is evaluated.
		return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ZERO_BIT);
	}

	/**
	 * Each call builds a new monitor that captures the calling evaluator (used for timescale and
	 * header lookups) and the writer, and keeps its own previous-value map.
	 */
	protected void scheduleMonitor(final IHidEvaluator evaluator, final Writer writer)
	{
		final HidOperator monitor =
				new HidOperator(IHidOperatorConstants.OperatorType.INTR_DUMMY_STATEMENT.id,
						IHidOperatorConstants.OperatorKind.VARIADIC_OPERATOR, "$monitor", -1, -1,
						-1, -1, 0L) {
					private static final long serialVersionUID = 1L;

					private IHidEvaluator argumentsEvaluator;

					// Holds the last written copy of each dumped variable, keyed like factory2's
					// dump vars; an empty map means the initial $dumpvars snapshot has not been
					// taken yet.
					private Map<String, IELParamValue> prevValues;

					private Writer vcdFileWriter;

					{
						// An anonymous class cannot declare a constructor, so this instance
						// initializer copies the enclosing method's parameters into fields.
						argumentsEvaluator = evaluator;
						prevValues = new HashMap<>();
						vcdFileWriter = writer;
					}

					@Override
					public ELParamValueScope evaluate(final IHidEvaluator currentEvaluator,
							final BitVectorContext ctx, final IHidEvaluationGuardian guardian) {
						// Pending declarations are grouped by evaluator. Each non-empty batch
						// produces a full header and definitions block, and clearing the map
						// afterwards keeps the same batch from being written again.
						final Map<IHidEvaluator, List<XVlogValueHolderFactory.DumpVar>> sigs = factory2.getNewVars();
						if (!sigs.isEmpty()) {
							writeHeader(argumentsEvaluator, vcdFileWriter);
							Set<IHidEvaluator> visited = new HashSet<>();
							writeInstanceScopes(sigs, visited, vcdFileWriter);
							writeEndDefinitions(vcdFileWriter);
							sigs.clear();
						}

						// Read before this evaluation stores anything, so it only reflects
						// snapshots taken by earlier evaluations.
						boolean initial = prevValues.isEmpty();
						Map<String, XVlogValueHolderFactory.DumpVarInfo> vcds = factory2.getDumpVars();
	
						// Identity-keyed, so several dump variables backed by the same array
						// holder share one copy within this evaluation.
						Map<IELParamValue, XArrayValueHolder> xArrayValueHolderCopies = new IdentityHashMap<>();
	
						// While dumping is off, each evaluation writes a $dumpoff section listing
						// every known variable. formatValueChange prints non-array values as X.
						// Variables with no stored value are null here and are skipped by
						// writeValueChanges. prevValues is left unchanged.
						if (factory2.isDumpOff()) {
							Map<String, IELParamValue> orderedFiltered = new LinkedHashMap<>();
							for (Map.Entry<String, XVlogValueHolderFactory.DumpVarInfo> entry : vcds.entrySet()) {

								IELParamValue oldV = prevValues.get(entry.getKey());
								orderedFiltered.put(entry.getKey(), oldV);
							}
	
							if (orderedFiltered.isEmpty()) {
								return ELParamValueScope.ILLEGAL;
							}
							writeDumpSection(vcds, orderedFiltered, DumpKind.DUMPOFF);
	
							return ELParamValueScope.ILLEGAL;
						}
	
						// Nothing is written while not recording, and the stored snapshots are
						// kept as they are.
						if (!factory2.isRecording()) {
							return ELParamValueScope.ILLEGAL;
						}
	
						// This is the first recording evaluation. It writes a timestamp (skipped
						// when simulation time equals BigDecimal.ZERO) and a full $dumpvars block.
						// It then stores a copy of every value so later evaluations can detect
						// changes; arrays are copied through the shared identity cache.
						if (initial) {
	
							if (!getFactory().getSimTime().equals(BigDecimal.ZERO)) {
								writeTimestamp(writer, (XValueHolder) argumentsEvaluator);
							}
							writeDumpVars(new HashSet<>(), vcds, vcdFileWriter);
	
							for (Map.Entry<String, XVlogValueHolderFactory.DumpVarInfo> entry : vcds.entrySet()) {
	
								XVlogValueHolderFactory.DumpVarInfo dumpVarInfo = entry.getValue();
								IELParamValue origValue = dumpVarInfo.value;
	
								if (!(origValue instanceof XArrayValueHolder)) {

									prevValues.put(entry.getKey(), origValue.copyValue());
								} else {
									prevValues.put(entry.getKey(), copyArrayHolder(xArrayValueHolderCopies, origValue));
	
								}
	
							}
	
							return ELParamValueScope.ILLEGAL;
						}
	
						final boolean dumpOn = factory2.isDumpOn();
						Map<String, IELParamValue> orderedFiltered = new LinkedHashMap<>();
	
						// Change flags are indexed by each DumpVarInfo.changeIndex and are
						// consulted only when neither $dumpall nor $dumpon is active.
						BitSet savedChanges = getFactory().getChangedVars();
						boolean dumpAll = factory2.isDumpAll();
						for (Map.Entry<String, XVlogValueHolderFactory.DumpVarInfo> entry : vcds.entrySet()) {
							XVlogValueHolderFactory.DumpVarInfo dumpVarInfo = entry.getValue();
							// A variable passes when $dumpall or $dumpon is active or its change
							// bit is set; the $time, $stime and $realtime pseudo-variables never
							// produce value changes here.
							if ((dumpAll || (dumpOn || savedChanges.get(dumpVarInfo.changeIndex))) && !"$time".equals(dumpVarInfo.name) && !"$stime".equals(dumpVarInfo.name) && !"$realtime".equals(dumpVarInfo.name)) {
								IHidEvaluator evaluator = dumpVarInfo.evaluator;
								IELParamValue oldV = prevValues.get(entry.getKey());
								// The current value is read live from the variable's evaluator by
								// name. It falls back to the value stored at registration when
								// there is no evaluator or the lookup returns null.
								IELParamValue newV = evaluator != null ? evaluator.getValueDirectly(dumpVarInfo.name) : null;
								if (newV == null) {
									newV = dumpVarInfo.value;
								}
	
								// Under $dumpall or $dumpon every passing variable is written.
								// Arrays are copied with deepCopy, other values with copyValue,
								// and the copy becomes the new stored value.
								if (dumpAll || dumpOn) {

									if (newV instanceof XArrayValueHolder) {
										newV = ((XArrayValueHolder) newV).deepCopy();
									} else {
										newV = newV.copyValue();
									}

									orderedFiltered.put(entry.getKey(), newV);
									prevValues.put(entry.getKey(), newV);
									continue;
								}

								boolean changed = dumpOn;
								if (!dumpOn) {
									// For ordinary steps, a variable counts as changed when its
									// live value differs from the stored copy according to equals.
									changed = !newV.equals(oldV);
								}
	
								if (!(newV instanceof XArrayValueHolder)) {
									if (changed) {

										newV = newV.copyValue();
										orderedFiltered.put(entry.getKey(), newV);
										prevValues.put(entry.getKey(), newV);
									}

								} else {
	
									// With no stored copy yet for an array variable, the whole
									// array is copied through the cache and stored when it
									// compares unequal.
									if (oldV == null) {
										if (changed) {

											newV = copyArrayHolder(xArrayValueHolderCopies, newV);
	
											orderedFiltered.put(entry.getKey(), newV);
	
											prevValues.put(entry.getKey(), newV);
										}

									} else {
	
										// An array-backed variable may denote one element of a
										// nested array, so the recorded indexes are applied level
										// by level. For example, indexes [2, 1] turn a holder into
										// item(2).item(1). When the stored copy is already an
										// element, only the live holder is walked.
										List<Integer> indexesList = dumpVarInfo.indexes;
	
										if (oldV instanceof XArrayValueHolder) {
											for (Integer index : indexesList) {
	
												oldV = ((XArrayValueHolder) oldV).getItem(index);
												newV = ((XArrayValueHolder)newV).getItem(index);
	
											}
	
										} else {
											for (Integer index : indexesList) {
	
												newV = ((XArrayValueHolder)newV).getItem(index);
	
											}
	
										}
	
										// If the walk reaches an element, only that element is
										// copied and stored. From then on prevValues holds the
										// element rather than the array.
										if (newV != null) {

											changed = !newV.equals(oldV);
											if (changed) {

												newV = newV.copyValue();
	
												orderedFiltered.put(entry.getKey(), newV);
	
												prevValues.put(entry.getKey(), newV);
											}
	
										}
	
	
	
	
									}
								}
	
							}
						}
	
					
						// When nothing qualifies, no timestamp is written for this step.
						if (orderedFiltered.isEmpty()) {
							return ELParamValueScope.ILLEGAL;
						}
	
						// $dumpall takes priority over $dumpon. An ordinary step writes a plain
						// #time line followed by the changed values, with no section keyword.
						if (dumpAll) {
							writeDumpSection(vcds, orderedFiltered, DumpKind.DUMPALL);
						} else if (dumpOn) {
							writeDumpSection(vcds, orderedFiltered, DumpKind.DUMPON);
						} else {
							writeTimestamp(vcdFileWriter, (XValueHolder) argumentsEvaluator);
							writeValueChanges(vcds, orderedFiltered, vcdFileWriter, false);
						}
	
	
	
						return ELParamValueScope.ILLEGAL;
					}
	
					// Writes '#time', the section keyword, the values and a closing $end, with
					// non-array values printed as X for DUMPOFF. An IOException ends the write
					// without logging; other exceptions are logged to the guardian and to the DVT
					// log.
					private void writeDumpSection(Map<String, XVlogValueHolderFactory.DumpVarInfo> vcds,
							Map<String, IELParamValue> orderedFiltered, DumpKind kind) {
						try {
							writeTimestamp(vcdFileWriter, (XValueHolder) argumentsEvaluator);
	
							vcdFileWriter.write(System.lineSeparator() + kind.getKind());
							writeValueChanges(vcds, orderedFiltered, vcdFileWriter, kind == DumpKind.DUMPOFF);
							vcdFileWriter.write(System.lineSeparator() + "$end");
						} catch (IOException e) {
						} catch (Exception e) {
							getFactory().getGuardian(false).logError("$dumpvars: " + e.getMessage());
							DVTLogger.INSTANCE.logError(e);
						}
					}
	
					// Returns the copy already made for this holder during the current evaluation;
					// otherwise it makes one with copy() and caches it by identity.
					private XArrayValueHolder copyArrayHolder(
							Map<IELParamValue, XArrayValueHolder> xArrayValueHolderCopies,
							IELParamValue origValue) {
						XArrayValueHolder value = xArrayValueHolderCopies.get(origValue);
						if (value != null) {
							return value;
						}
	
						value = ((XArrayValueHolder)origValue).copy();
						xArrayValueHolderCopies.put(origValue, value);
						return value;
					}
	
					// Invoked by the end-of-run listener to write a closing timestamp through the
					// captured writer. Unlike writeTimestamp, it does not count writes or flush.
					@Override
					public ELParamValueScope xPostMethodExecute(final IELParamValue self,
							final BitVectorContext ctx, final IHidEvaluationGuardian guardian) {
						try {
							BigDecimal now = getFactory().getSimTime();
							XGlobalCache.TimeScale timeScale = XUtils.getTimeScale((XValueHolder) argumentsEvaluator);
	
							// Converts simulation time into timescale units, rounding half up,
							// e.g. 2500 with a unit/precision ratio of 1000 gives 2.5, written as
							// #3.
							now = now.divide(timeScale.ratio)
									.setScale(0, RoundingMode.HALF_UP);
	
							writer.write(System.lineSeparator() + "#" + now.longValueExact());
	
						} catch (IOException e) {
						} catch (Exception e) {
							getFactory().getGuardian(false).logError("$dumpvars: " + e.getMessage());
							DVTLogger.INSTANCE.logError(e);
						}
	
						return super.xPostMethodExecute(self, ctx, guardian);
					}
	
					@Override
					public int getVirtualOffset() {
						return -1;
					}
	
					@Override
					public int getUsageIndex() {
						return -1;
					}

					@Override
					public LanguageKind getLanguageKind() {
						return LanguageKind.VLOG;
					}
				};
		// Registered with the factory as a monitor; the end-of-run listener calls
		// xPostMethodExecute with a null context and null guardian.
		getFactory().addMonitor(monitor);
		factory2.addEndOfRunListener(() -> {
			monitor.xPostMethodExecute(this, null, null);
		});
	}

	/**
	 * Converts simulation time to timescale units, rounding half up, and writes '#n' on a new
	 * line. For example, time 7 with ratio 2 gives 3.5, written as #4. If the rounded value does
	 * not fit in a long, longValueExact throws and the general catch logs the error.
	 */
	protected void writeTimestamp(Writer writer, XValueHolder evaluator)
	{
		try {
			BigDecimal now = getFactory().getSimTime();

			XGlobalCache.TimeScale timeScale = XUtils.getTimeScale(evaluator);

			now = now.divide(timeScale.ratio).setScale(0, RoundingMode.HALF_UP);
			writer.write(System.lineSeparator() + "#" + now.longValueExact());
			// The post-increment compares the old count, so the reset fires on the 2002nd call and
			// the count then starts again from zero.
			if (writeCount++ > 2000) {
				factory2.resetCache();
				writeCount = 0;
				ObjectionManager.getInstance().raise(Objection.WAVEFORM_VIEWER_REFRESH_RUN_ALL);
			}
			// When the run was asked to open the wave viewer (a request read once), the data is
			// flushed and synced to disk before the viewer opens the file, so it sees the content.
			if (getFactory().simulator.isVerbose()) {
				writer.flush();
				factory2.getOutputStream().getFD().sync();
				String name = factory2.getFilePath();
				String uri = factory2.resolvePath(name);
				getFactory().simulator.logDebug(uri);
			}

		} catch (IOException e) {
		} catch (Exception e) {
			getFactory().getGuardian(false).logError("$dumpvars: " + e.getMessage());
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Writes entries in the map's iteration order, looking up each key's VCD identifier and
	 * skipping null values and keys without a DumpVarInfo. Array values are narrowed to the
	 * recorded element by formatArrayValue, and the identifier is appended after it. The return
	 * value is always null.
	 */
	protected IELParamValue writeValueChanges(
			Map<String, XVlogValueHolderFactory.DumpVarInfo> vcds,
			Map<String, IELParamValue> orderedMap,
			Writer dumpStream, boolean dumpOff) {
		try {
			for (Map.Entry<String, IELParamValue> entry : orderedMap.entrySet()) {
				String key = entry.getKey();
				IELParamValue value = entry.getValue();

				XVlogValueHolderFactory.DumpVarInfo dumpVarInfo = vcds.get(key);

				if (value != null && dumpVarInfo != null) {
					if (value instanceof XArrayValueHolder) {
						List<Integer> indexesList = dumpVarInfo.indexes;
						String result = formatArrayValue((XArrayValueHolder) value, indexesList);

						String variableVCDId = factory2.getIdentifierMap().get(key);

						dumpStream.write(DVTStringUtil.concat(result, variableVCDId));
					} else {
						dumpStream
								.write(formatValueChange(dumpOff, factory2.getIdentifierMap().get(key), value));
					}

				}
			}
		} catch (IOException e) {
		} catch (Exception e) {
			getFactory().getGuardian(false).logError("$dumpvars: " + e.getMessage());
			DVTLogger.INSTANCE.logError(e);
		}

		return null;
	}

	/**
	 * Builds one value-change line from the binary string given by toRadixString(2), a type prefix
	 * and the identifier. Width-1 vectors get no prefix and no space, e.g. 1 with id a gives '1a'.
	 * A 4-bit vector 0011 gives 'b011 a' once leading zeros are collapsed. Real values use prefix
	 * 'r'.
	 */
	private String formatValueChange(boolean dumpOff, String identifier,
							   IELParamValue value) {

		String prefix = "";
		DVTNumber valueNumber = value.getNumber();

		boolean inputPort = false;
		boolean outputPort = false;
		boolean inoutPort = false;
		String valueDumpMin = "";
		String valueDumpMax = "";

		String result;

		if (hasForkJoinAncestor()) {
			prefix = "p";
		} else if (valueNumber instanceof VlogRealNumber) {
			prefix = "r";
		} else if (valueNumber instanceof VlogBitVector && valueNumber.width() > 1) {
			prefix = "b";
		}

		if (hasForkJoinAncestor()) {

			if (value.getElement() instanceof IRfPortElement) {
				IRfPortElement portElement = (IRfPortElement) value.getElement();
				inputPort = portElement.isInput();
				outputPort = portElement.isOutput();
				inoutPort = portElement.isInout();
			}
		}

		result = value.toRadixString(2);

		// port dumps carry strength values next to the state character
		if (hasForkJoinAncestor()) {
			// Strength fields are derived character by character. The max string maps 0 and X to 6
			// and maps 1 and Z to 0; the min string maps 1 and X to 6. So an input port holding 1
			// is written as 'U 0 6'.
			valueDumpMax = result.replace('0', '6').replace('1', '0').replace('X', '6')
					.replace('Z', '0');
			valueDumpMin = result.replace('0', '0').replace('1', '6').replace('X', '6')
					.replace('Z', '0');
		}

		if (inputPort) {

			result = result.replace('0', 'D').replace('1', 'U').replace('X', 'N').replace('Z', 'Z');
			result = DVTStringUtil.concat(result, " ", valueDumpMax, " ", valueDumpMin);
		} else if (outputPort) {

			result = result.replace('0', 'L').replace('1', 'H').replace('X', 'X').replace('Z', 'T');
			result = DVTStringUtil.concat(result, " ", valueDumpMax, " ", valueDumpMin);
		} else if (inoutPort) {
			result = result.replace('Z', 'f').replace('X', '?');
			result = DVTStringUtil.concat(result, " ", valueDumpMax, " ", valueDumpMin);

		} else {
			// Outside port mode, DUMPOFF replaces the whole value with a single X; otherwise
			// leading zeros collapse to one. A leading run of X collapses in both cases.
			if (dumpOff) {
				result = "X";
			} else {
				result = DVTStringUtil.replaceFirst2(leadingZerosPattern, result, "$1");
			}
    		result = DVTStringUtil.replaceFirst2(leadingXPattern, result, "$1");
		}

		// A space precedes the identifier only for prefixed values. formatArrayValue passes an
		// empty identifier, so its result ends with that space and the caller appends the
		// identifier.
		result = DVTStringUtil.concat(System.lineSeparator(), prefix, result, prefix.isEmpty() ? "" : " ", identifier); 

		return result;
	}

	/**
	 * Writes the initial value block for declared variables not already in usedIds. In port mode
	 * it writes '#0' and $dumpports instead of $dumpvars. usedIds is filled in place.
	 */
	protected void writeDumpVars(Set<String> usedIds,Map<String, XVlogValueHolderFactory.DumpVarInfo> vcds, Writer writer) {
		try {
			String s;
			if (hasForkJoinAncestor()) {
				s = DVTStringUtil.concat(System.lineSeparator(), "#0", System.lineSeparator(),
						"$dumpports", buildDumpVarsBody(usedIds, vcds), System.lineSeparator(), "$end");
			} else {
				s = DVTStringUtil.concat(System.lineSeparator(), "$dumpvars", buildDumpVarsBody(usedIds, vcds),
						System.lineSeparator(), "$end");
			}

			writer.write(s);

		} catch (IOException e) {
		} catch (Exception e) {
			getFactory().getGuardian(false).logError("$dumpvars: " + e.getMessage());
			DVTLogger.INSTANCE.logError(e);
		}

	}

	/**
	 * Output follows the iteration order of factory2's identifier map, and values are read live
	 * from each variable's evaluator. Each key is added to usedIds before the checks. So a key
	 * with no DumpVarInfo or no current value is also treated as handled for this set.
	 */
	private String buildDumpVarsBody(Set<String> usedIds,
			Map<String, XVlogValueHolderFactory.DumpVarInfo> vcds) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : factory2.getIdentifierMap().entrySet()) {
			String key = entry.getKey();
			if (usedIds.contains(key)) {
				continue;
			}

			usedIds.add(key);
			if (vcds.get(key) == null) {
				continue;
			}
			XVlogValueHolderFactory.DumpVarInfo dumpVarInfo = vcds.get(key);
			IELParamValue valueDirectly = dumpVarInfo.evaluator.getValueDirectly(dumpVarInfo.name);
			if (valueDirectly == null) {

				continue;
			}
			String variableVCDId = entry.getValue();
			if (valueDirectly instanceof XArrayValueHolder) {
				List<Integer> indexesList = dumpVarInfo.indexes;
				String result = formatArrayValue((XArrayValueHolder) valueDirectly, indexesList);

				sb.append(result).append(variableVCDId);
			} else {

				sb.append(formatValueChange(false, variableVCDId, valueDirectly));
			}

		}
		return sb.toString();
	}

	/**
	 * Descends through the recorded indexes while the value is still an array holder, then formats
	 * the reached value with an empty identifier. On failure it prints an error and returns an
	 * empty string.
	 */
	private String formatArrayValue(XArrayValueHolder valueDirectly,
			List<Integer> indexesList) {
		try {
			IELParamValue value = (IELParamValue)valueDirectly;
			for (Integer index : indexesList) {
				if (!(value instanceof XArrayValueHolder)) {
					continue;
				}
				value = ((XArrayValueHolder)value).getItem(index);
			}

			return formatValueChange(false, "", value);
		} catch (Exception e) {
			getFactory().printError(("$dumpvars: " + e.getMessage()));
			DVTLogger.INSTANCE.logError(e);
		}

		return "";
	}

	/**
	 * Builds a dummy-occurrence Hid named after the element and bound to it, so the element can be
	 * evaluated by name in a holder's context. A null element or an empty name gives null.
	 */
	protected Hid isInterfaceOrList(IRfNamedElement namedElement) {
		if (namedElement == null) {
			return null;
		}

		String name = namedElement.getName();
		if ((name == null) || name.isEmpty()) {
			return null;
		}

		final Hid result =
				STransformer.BUILDERS.buildHid(name, null, HidOccurrence.DUMMY_OCCURRENCE, 0L);

		result.setElement(namedElement);

		return result;
	}


	/**
	 * Iterates over a snapshot of the entries. For each evaluator it builds a hid-to-value path
	 * and a map from instance values to requested depths. A var with no hid or value means the
	 * whole scope was requested: path becomes null and that var's depth applies. When the
	 * evaluator itself has a level, that level is the depth and writeAll is set.
	 */
	private void writeInstanceScopes(final Map<IHidEvaluator, List<XVlogValueHolderFactory.DumpVar>> sigs,
									 final Set<IHidEvaluator> visited,
									 final Writer vcd) {
		for (final Map.Entry<IHidEvaluator, List<XVlogValueHolderFactory.DumpVar>> entry :
				new LinkedHashSet<>(sigs.entrySet())) {
			final IHidEvaluator eval = entry.getKey();
			if (!(eval instanceof XValueHolder)) {
				continue;
			}

			final List<XVlogValueHolderFactory.DumpVar> vars = entry.getValue();
			Map<Hid, IELParamValue> path = new LinkedHashMap<>(); 
			final Map<IELParamValue, Integer> levels = new HashMap<>(); 
			int depth = 1;

			for (final XVlogValueHolderFactory.DumpVar var : vars) {
				if (var.value instanceof XInstValueHolder) {
					levels.put(var.value, var.depth);
				}

				if ((var.hid == null) || var.value == null) {
					path = null;
					depth = var.depth;
					break;
				}

				path.put(var.hid, var.value);
			}

			if (levels.containsKey(eval)) {
				depth = levels.get(eval);
			}

			writeScope(depth, visited, (XValueHolder) eval, vcd, path, levels, levels.containsKey(eval) || path == null);
		}
	}

	/**
	 * Writes one $scope block, where depth is the number of levels still allowed. At 0 or below,
	 * the scope is passed to writeChangedScope, which opens it only to reach sub-scopes listed in
	 * levels, and nothing happens when levels is empty. Otherwise it writes the header, variables,
	 * static locals, child scopes for instances and generate blocks, then $upscope. The visited
	 * set stops a holder from being opened twice.
	 */
	private void writeScope(final int depth, final Set<IHidEvaluator> visited, final XValueHolder holder, final Writer vcd,
			final Map<Hid, IELParamValue> path, final Map<IELParamValue, Integer> levels, final boolean writeAll) {
		try {
			if (!(holder instanceof XInstValueHolder)) {

				return;
			}

			if (depth - 1 < 0) {
				if (!levels.isEmpty()) {
					writeChangedScope(visited, holder, vcd, path, levels);
				}

				return;
			}

			if (visited.contains(holder)) {
				return;
			}

			visited.add(holder);
			writeScopeHeader(holder, vcd);

			ELParamValues innerParamValues = holder.getValues();
			writeVariables(depth, visited, holder, vcd, path, levels, innerParamValues, writeAll);
			writeScopeLocals(holder, vcd);

			final IRfNamedElement named = holder.getNamedElement();
			// The encrypted check comes after variables are written but before child scopes, and
			// closes the scope here without walking its children.
			if (named != null && named.isInsideEncrypted()) {
				vcd.write("$upscope $end" + System.lineSeparator() + System.lineSeparator());
				return;
			}

			// Only module instances and generate blocks (including a DummyInstance wrapping one)
			// have their child instances walked; other scopes end after their own variables and
			// nested blocks.
			if (named instanceof RfInstanceHolder || named instanceof RfGenerateBlock
					|| (named instanceof DummyInstance
					&& ((DummyInstance) named).design instanceof RfGenerateBlock)) {
				writeChildScopes(depth, visited, (IHidEvaluator)holder, vcd, path, levels, writeAll);
			}
			vcd.write("$upscope $end" + System.lineSeparator() + System.lineSeparator());
		} catch (IOException e) {
		} catch (Exception e) {
			getFactory().getGuardian(false).logError("$dumpvars: " + e.getMessage());
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Child instances come from collectNumbers, skipping ones without an elaborated instance or
	 * that are encrypted. With writeAll, every child is written in full with depth minus one, or
	 * with its own level if listed, which is then consumed. Otherwise each child is matched
	 * against each path entry: an exact match on an instance value is written in full. A
	 * non-instance exact match, or a child whose path prefixes the entry's path, is descended into
	 * with the same depth and writeAll false.
	 */
	private void writeChildScopes(final int depth, final Set<IHidEvaluator> visited, final IHidEvaluator eval, final Writer vcd,
			final Map<Hid, IELParamValue> path, final Map<IELParamValue, Integer> levels, final boolean writeAll) {
		if (!(eval instanceof XInstValueHolder)) {
			return;
		}

		final Map<String, XValueHolder> scopes =
				((XInstValueHolder) eval).collectNumbers();
		if (scopes == null) {
			return;
		}

		for (final XValueHolder subInstance : scopes.values()) {
			if (!(subInstance instanceof XInstValueHolder)) {
				continue;
			}

			final ELInstance elabInstance = subInstance.getELInstance();
			if (elabInstance == null || elabInstance.isEncrypted())
				continue;

			if (writeAll) {
					final int innerDepth;
					if (levels.containsKey(subInstance)) {
						innerDepth = removeDepth(levels, subInstance);
					} else {
						innerDepth = depth - 1;
					}

					writeScope(innerDepth, visited, subInstance, vcd, path, levels, true);

				continue;
			}

			if (path == null) {
				continue;
			}

			ElementPath subInstancePath = subInstance.getElementPath();
			for (final Map.Entry<Hid, IELParamValue> entry : path.entrySet()) {
				IELParamValue value = entry.getValue();
				ElementPath hidPath = entryElementPath(entry, value);

				if (hidPath.equals(subInstancePath)
						&& (value instanceof XInstValueHolder)) {
					final int innerDepth;
					// A child's own level replaces the inherited depth only when the inherited
					// depth is used up, i.e. depth - 1 is 0 or less; for example, depth 3 always
					// passes 2 to the child.
					if (levels.containsKey(subInstance) && (depth - 1) <= 0) {
						innerDepth = removeDepth(levels, subInstance);
					} else {
						innerDepth = depth - 1;
					}

					writeScope(innerDepth, visited, subInstance, vcd, path, levels, true);
				} else if (hidPath.equals(subInstancePath) || subInstancePath.isPrefixOf(hidPath)) {
					writeScope(depth, visited, subInstance, vcd, path, levels, false);
				}
			}
		}
	}


	/**
	 * Instance values are compared by their elaborated element path, other values by the hid's
	 * hierarchical name.
	 */
	private ElementPath entryElementPath(Map.Entry<Hid, IELParamValue> entry, IELParamValue value) {
		Hid path = entry.getKey();
		if (value instanceof XInstValueHolder) {
			return ((XInstValueHolder) value).getElementPath();
		} else {
			return path.getHierarchicalName();
		}
	}

	/**
	 * Gets and removes in one step, so each level entry is applied to at most one scope write.
	 */
	private Integer removeDepth(final Map<IELParamValue, Integer> levels, final IELParamValue key) {
		final Integer depth = levels.get(key);
		levels.remove(key);
		return depth;
	}


	/**
	 * Functions contribute static arguments and static local fields, and named action blocks
	 * contribute their static local fields; any other scope adds nothing.
	 */
	private void writeScopeLocals(final XValueHolder holder, final Writer vcd) throws IOException {
		final IRfNamedElement named = holder.getNamedElement();
		if (named instanceof RfFunction) {
			writeStaticVariables(((RfFunction)named).getArguments(), holder, vcd);
			writeStaticVariables(((RfFunction)named).getLocalFields(), holder, vcd);
		} else if (named instanceof RfNamedActionBlock) {
			writeStaticVariables(((RfNamedActionBlock)named).getLocalFields(), holder, vcd);
		}
	}

	/**
	 * Pairs a member name with its declaration text, so static declarations can be sorted by name
	 * before they are written.
	 */
	static class VarSectionContainer {
		String name;
		String text;

		public VarSectionContainer(String name, String text) {
			this.name = name;
			this.text = text;
		}
	}

	/**
	 * Each static member is evaluated by name in the holder's context through a dummy hid, then
	 * wrapped in a select proxy; members whose value is null are skipped. Declarations are sorted
	 * case-insensitively by name, so output order does not follow the member list.
	 */
	private void writeStaticVariables(final List<? extends IRfNamedElement> scopeMembers, final XValueHolder holder,
			final Writer vcd) throws IOException {
		if (scopeMembers == null) {
			return;
		}

		final List<VarSectionContainer> statics = new ArrayList<>();
		for (final IRfNamedElement member : scopeMembers) {
			if (!member.xIsStaticMember()) {
				continue;
			}

			final IELParamValue memberValue =
					XUtils.getSelectProxy(
							ELUtils.evaluateHidObject(
									isInterfaceOrList(member),
									holder,
									(BitVectorContext) null,
									getFactory().getGuardian(true)
							)
					);
			if (ELUtils.isNullValue(memberValue)) {
				continue;
			}

			final String name = member.getName();

			String variable = declareVariable(memberValue, name, -1, new ArrayList<>(), member, holder, new AtomicInteger(1));

			statics.add(new VarSectionContainer(name, variable));
		}

		Collections.sort(statics, (a, b) -> a.name.compareToIgnoreCase(b.name));
		for (VarSectionContainer container : statics) {
			vcd.write(container.text);
		}
	}

	
	/**
	 * Named action blocks and generate blocks, direct or wrapped in a DummyInstance, become
	 * 'begin' scopes. Functions and tasks use their kind, clocking blocks use 'clocking', and
	 * anything else is 'module'. The scope name is the last segment of the holder's element path.
	 */
	private void writeScopeHeader(final IHidEvaluator eval, final Writer vcd) throws IOException {

		String scopeType = "module";
		final IRfNamedElement namedElement = eval.getNamedElement();
		if (namedElement instanceof RfNamedActionBlock ||
				namedElement instanceof RfGenerateBlock ||
				(namedElement instanceof DummyInstance &&
						((DummyInstance) namedElement).design instanceof RfGenerateBlock)) {
			scopeType = "begin" ;
		} else if (namedElement instanceof RfFunction && ((RfFunction)namedElement).isFunction()) {
			scopeType = "function";
		}else if (namedElement instanceof RfFunction && ((RfFunction)namedElement).isTask()) {
			scopeType = "task";
		} else if (namedElement instanceof RfClockingBlock) {
			scopeType = "clocking";
		}
		final String scopeName = ((XInstValueHolder) eval).getElementPath().lastSegment();
		vcd.write(DVTStringUtil.concat(System.lineSeparator(), "$scope ", scopeType, " ", scopeName, " ", "$end",
				System.lineSeparator()));
	}


	/**
	 * Iterates over a snapshot of the holder's values. While XUtils.alwaysFalse() is false, names
	 * in angle brackets and names the holder does not report as members are skipped. A value
	 * without an element is resolved as a local member of the holder's element. Unless writeAll is
	 * set, only variables whose element is the element of some hid in path are declared.
	 */
	private void writeVariables(final int depth, final Set<IHidEvaluator> visited, final XValueHolder holder, final Writer vcd,
			final Map<Hid, IELParamValue> path, final Map<IELParamValue, Integer> levels,
			final ELParamValues innerParamValues, final boolean writeAll) throws IOException {
		for (Map.Entry<String, IELParamValue> entry : new LinkedHashSet<>(innerParamValues.getValueMap().entrySet())) {
			final String name = entry.getKey();
			if (!XUtils.alwaysFalse() && (XUtils.isAngleBracketed(name) || !holder.hasMember(name))) {
				continue;
			}

			IELParamValue evaluator = entry.getValue();
			IRfNamedElement namedElement = evaluator.getElement();
			IRfNamedElement holderNamedElement = holder.getNamedElement();

			if ((namedElement == null) && (holderNamedElement != null)) {
				namedElement = holderNamedElement.getLocalMember(null, name, null);
			}

			if (hasForkJoinAncestor() && !(namedElement instanceof RfPort)) {
				continue;
			}

			if (!writeAll && ((namedElement == null && !path.containsValue(evaluator)) ||
					!containsElement(path, namedElement))) {
				continue;
			}
			// Only fields outside encrypted regions get $var lines. Nested action blocks, generate
			// blocks and functions among the values are then written as sub-scopes with depth
			// minus one.
			if ((namedElement instanceof RfField) && !namedElement.isInsideEncrypted()) {
				vcd.write(declareVariable(evaluator, name, -1, new ArrayList<>(), namedElement, holder, new AtomicInteger(1)));
			}

			if (!(evaluator instanceof XValueHolder)) {
				continue;
			}

			final IRfNamedElement nestedNamedElement = ((XValueHolder) evaluator).getNamedElement();
			if (nestedNamedElement instanceof IRfActionBlockElement ||
					nestedNamedElement instanceof RfGenerateBlock ||
					nestedNamedElement instanceof RfFunction) {
				writeScope(depth - 1, visited, (XValueHolder) evaluator, vcd, path, levels, writeAll);
			}
		}
	}


	/**
	 * Returns true when some hid in the path refers to an element equal to this one; a null
	 * element or a null path gives false.
	 */
	private boolean containsElement(Map<Hid, IELParamValue> path, IRfNamedElement namedElement) {
		if (namedElement == null || path == null) {
			return false;
		}

		Set<Hid> hids = path.keySet();
		for (Hid hid : hids) {
			if (namedElement.equals(hid.getElement())) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Used when the depth budget is spent. It opens this scope only if it was not visited yet,
	 * writes no variables, and looks for sub-instances that still need output. Without a path,
	 * only sub-instances listed in levels are written, each with its own depth. With a path, an
	 * exact match on an instance with a level is written in full, while a sub-instance prefixing
	 * an entry whose value has a level is descended into. $upscope is written only if the header
	 * was opened here.
	 */
	private void writeChangedScope(final Set<IHidEvaluator> visited, final IHidEvaluator eval, final Writer vcd,
			final Map<Hid, IELParamValue> path, final Map<IELParamValue, Integer> levels) throws IOException {
		final boolean writeHeader = !visited.contains(eval);
		if (writeHeader) { 
			visited.add(eval);
			writeScopeHeader(eval, vcd);
		}

		if (!(eval instanceof XInstValueHolder)) {
			return;
		}

		final Map<String, XValueHolder> scopes =
				((XInstValueHolder) eval).collectNumbers();
		if (scopes == null) {
			if (writeHeader) {
				vcd.write("$upscope $end" + System.lineSeparator() + System.lineSeparator());
			}
			return;
		}

		for (final XValueHolder subInstance : scopes.values()) {

			if (path == null || path.isEmpty()) {
				if (levels.containsKey(subInstance)) {
					writeScope(removeDepth(levels, subInstance), visited, subInstance, vcd, path, levels, true);
				}

				continue;
			}

			ElementPath subInstancePath = ((XInstValueHolder) subInstance).getElementPath();

			for (final Map.Entry<Hid, IELParamValue> entry : path.entrySet()) {
				IELParamValue value = entry.getValue();
				ElementPath hidPath = entryElementPath(entry, value);

				if (hidPath.equals(subInstancePath)) {
					if (value instanceof XInstValueHolder && levels.containsKey(subInstance)) {
						final int depth = removeDepth(levels, subInstance);
						writeScope(depth, visited, subInstance, vcd, path, levels, true);
					}
				} else if (subInstancePath.isPrefixOf(hidPath) && levels.containsKey(value)) {
					final int depth = levels.get(value);
					writeScope(depth, visited, subInstance, vcd, path, levels, false);
				}
			}
		}

		if (writeHeader) {
			vcd.write("$upscope $end" + System.lineSeparator() + System.lineSeparator());
		}
	}


	/**
	 * Returns the $var lines for a value and registers each one with factory2. Arrays recurse into
	 * every item, appending the item's index so names read like mem[0][3]; indexing starts at the
	 * smaller bound. numberOfInnerVars carries the product of the enclosing sizes: a 10 by 20
	 * array with limit 100 reaches 10, then 200, and is dropped with a warning. Empty arrays,
	 * signed numbers, dynamic arrays and queues produce nothing; on failure, what was built so far
	 * is returned.
	 */
	private String declareVariable(IELParamValue evaluator, String name, int width, List<Integer> indexes,
			IRfNamedElement namedElement, XValueHolder holder, AtomicInteger numberOfInnerVars) {
		StringBuilder totalVariablesDeclaration = new StringBuilder();

		try {
			if (evaluator instanceof XArrayValueHolder) {

				XArrayValueHolder arrayValueHolder = (XArrayValueHolder) evaluator;

				int size = arrayValueHolder.getSize();

				if (size == 0) {
					return "";
				}
				numberOfInnerVars.set(size * numberOfInnerVars.get());

				if (numberOfInnerVars.get() > maxArraySize) {
					getFactory().getGuardian(false).logMessage(DVTStringUtil.concat(
							"*** Warning: VCD skip for variable '",
							holder.getElementPath().toString("."),
							".",
							namedElement.getName(),
							"' of array type (size > ",
							maxArraySize,
							") \n\u2007\n"));
					return "";
				}

				int arrayValueHolderLeftBound = arrayValueHolder.getLeftBound();
				int arrayValueHolderRightBound = arrayValueHolder.getRightBound();

				int iteratorIndex = Math.min(arrayValueHolderLeftBound, arrayValueHolderRightBound);

				IELParamValue unwrapped = XUtils.unwrapValue(evaluator, true);

				// The element width is computed once from the unwrapped value and passed down, so
				// nested items reuse it.
				int elementWidth = width < 0 ? getFactory().getIndex(unwrapped, true) : width;

				for (IELParamValue value : arrayValueHolder.getItems()) {
					indexes.add(iteratorIndex);

					totalVariablesDeclaration.append(declareVariable(value, name, elementWidth, indexes, namedElement, holder, numberOfInnerVars));
					if (numberOfInnerVars.get() > maxArraySize) {
						return "";
					}
					indexes.remove(indexes.size() - 1);

					iteratorIndex++;
				}

				// Divides back out this array's size after its items, so sibling arrays start from
				// the enclosing level's product.
				numberOfInnerVars.set(numberOfInnerVars.get() / size);
			}

			if (!(evaluator instanceof ELParamValues.ParamValueNumber)) {
				return totalVariablesDeclaration.toString();
			}

			DVTNumber valueNumber = evaluator.getNumber();

			if (valueNumber.isSigned()) {

				return "";
			}

			int numberWidth = valueNumber.width();

			DataType dataType = ((RfField) namedElement).getDataType();

			if (dataType.isDynamicArray() || dataType.isQueue()) {

				return "";
			}

			String varType = "";

			// Chooses the var type in this order: port mode, real, parameter, then the element's
			// net type in lower case, with 'reg' when it has none.
			if (hasForkJoinAncestor()) {
				varType = "port";
			} else if (valueNumber instanceof VlogRealNumber) {
				varType = "real";
			} else if (((RfField) namedElement).isParameter()) {
				varType = "parameter";
			} else {
				IRfNamedElement.NetType netTypeOf = XUtils.getNetTypeOf(namedElement);
				if (netTypeOf == IRfNamedElement.NetType.NONE) {
					varType = "reg";
				} else {
					varType = netTypeOf.toString().toLowerCase();
				}
			}

			String variableVCDId = factory2.nextIdentifier();

			IELParamValue unwrapped = XUtils.unwrapValue(evaluator, true);
			int maxDVTLevel = width < 0 ? getFactory().getIndex(unwrapped, true) : width;

			StringBuilder replacedName = new StringBuilder(name);
			for (int index : indexes) {
				replacedName.append("[").append(index).append("]");
			}

			String str = holder.getElementPath().toString();

			// The key is the holder's element path, a dot, then the name with its bracketed
			// indexes, so each array element gets its own identifier.
			String varKey = DVTStringUtil.concat(str, ".", replacedName.toString());
			factory2.registerSymbol(varKey, variableVCDId);

			String bounds = "";

			// A range is written for vectors wider than one bit or with a packed dimension. With
			// range bounds {7, 0} and width 8 the second bound is lower, giving [7:0]; with {0, 7}
			// the result is [0:7].
			boolean dataTypeArrayDim = numberWidth > 1 || (dataType != null && dataType.getPackedDimension() != null);

			if (dataTypeArrayDim && valueNumber instanceof VlogBitVector) {
				int dataTypeLowBound = ((VlogBitVector)valueNumber).getRangeBounds()[0];
				int dataTypeRightBound = ((VlogBitVector)valueNumber).getRangeBounds()[1];
				if (dataTypeRightBound < dataTypeLowBound) {
					bounds = DVTStringUtil.concat(" [", (numberWidth + dataTypeRightBound - 1), ":", dataTypeRightBound, "]");
				} else {
					bounds = DVTStringUtil.concat(" [", dataTypeLowBound, ":", (numberWidth + dataTypeLowBound) - 1, "]");
				}
			}

			totalVariablesDeclaration
					.append(DVTStringUtil.concat("$var ", varType, " ", numberWidth, " ", variableVCDId, " ",
							replacedName.toString(), bounds, " $end",
							System.lineSeparator()));

			// A copy of indexes is recorded because the array walk keeps adding and removing
			// entries in the shared list.
			factory2.recordVariable(name, maxDVTLevel, varKey, holder, evaluator, new ArrayList<>(indexes));


		} catch (Exception e) {
			getFactory().getGuardian(false).logError(("$dumpvars: " + e.getMessage()));
			DVTLogger.INSTANCE.logError(e);
		}

		return totalVariablesDeclaration.toString();
	}


	/**
	 * Writes $date, $version and, when the evaluator's element is an RfNamedElement, $timescale,
	 * in that order; it runs for each new batch of declarations.
	 */
	private void writeHeader(final IHidEvaluator eval, final Writer vcd) {
		try {
			vcd.write(isRootNamed());
			vcd.write(versionSection());
			final IRfNamedElement named = eval.getNamedElement();
			if (named instanceof RfNamedElement) {
				vcd.write(timescaleSection((RfNamedElement) named));
			}
		} catch (IOException e) {
		} catch (Exception e) {
			getFactory().getGuardian(false).logError("$dumpvars: " + e.getMessage());
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Produces the $date section from the local clock, formatted in the US locale as full month
	 * name, day, year and 24-hour time.
	 */
	private String isRootNamed() {
		StringBuilder dateSectionBuilder = new StringBuilder();
		dateSectionBuilder.append("$date").append(System.lineSeparator());
		dateSectionBuilder.append(
				DateTimeFormatter.ofPattern("MMMM dd, yyyy HH:mm:ss", Locale.US)
						.format(LocalDateTime.now()))
				.append(System.lineSeparator());
		dateSectionBuilder.append("$end").append(System.lineSeparator());
		return dateSectionBuilder.toString();
	}

	/**
	 * Builds the $version section from a fixed run name and the plugin version reported at
	 * runtime.
	 */
	private String versionSection() {
		StringBuilder versionBuilder = new StringBuilder();
		versionBuilder.append(System.lineSeparator()).append("$version").append(System.lineSeparator());
		versionBuilder.append("DVT Run All").append(" ").append(DVTPlugin.getInstance().getVersion()).append(System.lineSeparator());
		versionBuilder.append("$end").append(System.lineSeparator());
		return versionBuilder.toString();
	}

	/**
	 * Writes only the second entry of the element's effective timescale, on the same line as
	 * $timescale.
	 */
	private String timescaleSection(RfNamedElement named) {
		StringBuilder timeScaleBuilder = new StringBuilder();
		timeScaleBuilder.append(System.lineSeparator()).append("$timescale").append(" ");
		timeScaleBuilder.append(named.getEffectiveTimescale()[1]).append(" ").append("$end")
				.append(System.lineSeparator());

		return timeScaleBuilder.toString();
	}

	/**
	 * Closes the definitions part of the file; all value sections written afterwards refer to the
	 * identifiers declared before it.
	 */
	private void writeEndDefinitions(final Writer vcd) {
		try {
			vcd.write(
					DVTStringUtil.concat(System.lineSeparator(), "$enddefinitions $end", System.lineSeparator()));
		} catch (IOException e) {
		} catch (Exception e) {
			getFactory().getGuardian(false).logError("$dumpvars: " + e.getMessage());
			DVTLogger.INSTANCE.logError(e);
		}
	}
}
