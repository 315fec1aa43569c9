/*
 * Stores named parameter and variable values in a map keyed by string and nests the value classes
 * kept in such maps. For case-insensitive instances, the methods that take a key lowercase it
 * before use. ParamValueNumber wraps a DVTNumber; its subclasses add a declaring element, an enum
 * wrapper, build-config or defparam provenance, several-driver net resolution, write-back into
 * concatenation parts, debugger array slices or packed struct members. ParamValueType and
 * ParamValueExpression hold a type element or an unevaluated expression instead. toCompacts turns
 * entries into compact key-value objects and fromArray rebuilds them with keys kept exactly as
 * stored. BuildConfigDefparams indexes build-config defparams by hierarchy path.
 */
package ro.evvono.dvt.elaboration.model;

import it.unimi.dsi.fastutil.objects.Object2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectMap;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.StringJoiner;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.msgpack.core.MessagePacker;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.interpreter.DVTXVariableInfo;
import ro.evvono.dvt.interpreter.DVTXVariableType;
import ro.evvono.dvt.interpreter.IXArrayValues;
import ro.evvono.dvt.interpreter.IXIterator;
import ro.evvono.dvt.interpreter.IXLoopAction;
import ro.evvono.dvt.interpreter.IXSim;
import ro.evvono.dvt.interpreter.XArrayValueHolder;
import ro.evvono.dvt.interpreter.XComputedSelect;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XMethodValueHolder;
import ro.evvono.dvt.interpreter.XNamedComputedSelect;
import ro.evvono.dvt.interpreter.XSelectProxy;
import ro.evvono.dvt.interpreter.XThread;
import ro.evvono.dvt.interpreter.XUVMElaborationStarters;
import ro.evvono.dvt.interpreter.XUnknownSizeIterator;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.interpreter.XValueHolderFactory;
import ro.evvono.dvt.interpreter.sim.XSimRegion;
import ro.evvono.dvt.interpreter.sim.XSimUpdateEvent;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfListType;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvaluationGuardianCacheImpl;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IDataType;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IllegalRangeException;
import ro.evvono.dvt.model.reflection.semantic.extension.UnknownEvaluationException;
import ro.evvono.dvt.model.reflection.semantic.extension.UnknownHidObjectEvaluationException;
import ro.evvono.dvt.optimized.collections.ArrayListContainer;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.DVTUnpackedArray;
import ro.evvono.dvt.utils.DVTUnpackedStruct;
import ro.evvono.dvt.utils.IDVTRangeSelectable;
import ro.evvono.dvt.utils.MaskType;
import ro.evvono.dvt.utils.OptimizedLinkedHashMap;
import ro.evvono.dvt.utils.StructMemberContextInfo;
import ro.evvono.dvt.utils.UnpackedArrayContext;
import ro.evvono.dvt.utils.VlogAbstractRealNumber;
import ro.evvono.dvt.utils.VlogBitVector;

/**
 * Thin holder around one map plus a case flag. wrap keeps the given map without copying it, so
 * changes made through either reference are seen through both.
 */
public class ELParamValues implements IELGraphVertexValues {

	/**
	 * The shared empty instances are backed by an unmodifiable map, so put2, set, remove and the
	 * other writers throw UnsupportedOperationException on them; callers must copy them before
	 * adding entries.
	 */
	public static final ELParamValues EMPTY_CASE_SENSITIVE = new ELParamValues(
			Collections.unmodifiableMap(new LinkedHashMap<String, IELParamValue>()), true);

	public static final ELParamValues EMPTY_CASE_INSENSITIVE = new ELParamValues(
			Collections.unmodifiableMap(new LinkedHashMap<String, IELParamValue>()), false);

	/**
	 * Returned by toCompacts for an empty map, so no new zero-length array is allocated per call.
	 */
	public static final IELParamKeyValueCompact[] EMPTY_COMPACTS = new IELParamKeyValueCompact[0];

	/**
	 * For case-insensitive instances, keys written through the normalizing methods are lower case,
	 * while putExact, putAll, putAllIfAbsent, copy and fromArray store keys exactly as they are
	 * given.
	 */
	private final Map<String, IELParamValue> valueMap;
	private final boolean caseSensitive;

	/**
	 * Records the five arguments of one callbackValueChanged call, so that a concatenation update
	 * can replay the call on the real guardian later, unchanged.
	 */
	private static class ChangedValue {
		private int index;
		private IHidOperator operator;
		private IHidEvaluator evaluator;
		private IELParamValue param;
		private IELParamValue xArrayValues;

		public ChangedValue(int index, IHidOperator operator, IHidEvaluator evaluator, IELParamValue param, IELParamValue xArrayValues) {
			super();
			this.index = index;
			this.operator = operator;
			this.evaluator = evaluator;
			this.param = param;
			this.xArrayValues = xArrayValues;
		}

	}

	/**
	 * Delegates to the given guardian, but collects value changes and thread
	 * wake-ups instead of forwarding them.
	 */
	private static class PostponedNotificationGuardian extends HidEvaluationGuardianCacheImpl {

		/**
		 * Receives every call except value-change and thread wake-up notifications, which are
		 * collected in the two containers below.
		 */
		private IHidEvaluationGuardian guardian;
		/**
		 * The set and the list are supplied by the creator, which reads them after the part
		 * updates; a LinkedHashSet there merges duplicate thread ids and keeps the order they were
		 * first seen in.
		 */
		private Set<Integer> waitForResume;
		private List<ChangedValue> changedValues;

		public PostponedNotificationGuardian(IHidEvaluationGuardian guardian, Set<Integer> waitForResume, List<ChangedValue> changedValues) {
			this.guardian = guardian;
			this.waitForResume = waitForResume;
			this.changedValues = changedValues;
		}

		@Override
		public void callbackValueChanged(int index, IHidOperator operator, IHidEvaluator evaluator, IELParamValue param, IELParamValue xArrayValues) {
			// isDisableChangeUpdates is read from this wrapper's own inherited state, not from the
			// wrapped guardian. Notifications raised while it is set are dropped, not queued.
			if (!isDisableChangeUpdates()) {
				changedValues.add(new ChangedValue(index, operator, evaluator, param, xArrayValues));
			}
		}

		@Override
		public void scheduleWaitingThreads(int threadId, XSimRegion.XRegionKind kind) {
			if (!isDisableChangeUpdates())
				waitForResume.add(threadId);
		}

		/**
		 * This override and the rest of the overrides forward straight to the wrapped guardian, so
		 * step limits, cancellation, error reports, thread creation and the value factory behave
		 * as if no wrapper were present.
		 */
		@Override
		public ELManager getManager() {
			return guardian.getManager();
		}

		@Override
		public void checkEvaluationStepLimit(IHidObject elementUsedForAnnotation) {
			guardian.checkEvaluationStepLimit(elementUsedForAnnotation);
		}

		@Override
		public void checkBuildCanceled() {
			guardian.checkBuildCanceled();
		}

		@Override
		public boolean shouldSkip(IHidObject elementUsedForAnnotation) {
			return guardian.shouldSkip(elementUsedForAnnotation);
		}

		@Override
		public void incrementStepCount(int steps) {
			guardian.incrementStepCount(steps);
		}

		@Override
		public void resetStepCount() {
			guardian.resetStepCount();
		}

		@Override
		public void report(UnknownEvaluationException ex) {
			guardian.report(ex);
		}

		@Override
		public void report(IllegalRangeException ex) {
			guardian.report(ex);
		}

		@Override
		public XValueHolderFactory getFactory() {
			return guardian.getFactory();
		}

		@Override
		public XThread callbackNewThread(IHidObject obj, IHidEvaluator evaluator, ParserPath parserPath) {
			return guardian.callbackNewThread(obj, evaluator, parserPath);
		}

		@Override
		public void callbackStartAssignmentRhSide(IHidOperator op) {
			guardian.callbackStartAssignmentRhSide(op);
		}

		@Override
		public boolean isInterpreter() {
			return guardian.isInterpreter();
		}

		@Override
		public IXSim.XSimMode simulatorMode() {
			return guardian.simulatorMode();
		}

	}

	/**
	 * Private; instances come from wrap, createEmpty, createWithCapacity, copy, fromArray and the
	 * two shared empty constants.
	 */
	private ELParamValues(Map<String, IELParamValue> valueMap, boolean caseSensitive) {
		this.valueMap = valueMap;
		this.caseSensitive = caseSensitive;
	}

	/**
	 * Keys already in the given map are not normalized. For a case-insensitive instance, get and
	 * containsKey will only find entries whose stored key is lower case or contains a quote.
	 */
	public static ELParamValues wrap(Map<String, IELParamValue> valueMap, boolean caseSensitive) {
		return new ELParamValues(valueMap, caseSensitive);
	}

	/**
	 * Identical to set: stores the value under the normalized key and returns the previous value,
	 * or null.
	 */
	public IELParamValue put2(String key, IELParamValue val) {
		return valueMap.put(normalizeKey(key), val);
	}

	/**
	 * Skips normalization; copy and fromArray use it because their keys come straight from another
	 * map's stored keys.
	 */
	private IELParamValue putExact(String key, IELParamValue val) {
		return valueMap.put(key, val);
	}

	public IELParamValue remove(String key) {
		return valueMap.remove(normalizeKey(key));
	}

	public IELParamValue get(String key) {
		return valueMap.get(normalizeKey(key));
	}

	public IELParamValue set(String key, IELParamValue val) {
		return valueMap.put(normalizeKey(key), val);
	}

	/**
	 * Unlike set, this can keep the old value reachable through a shadow holder instead of
	 * overwriting it; see putShadowing for the cases.
	 */
	public IELParamValue addShadowing(String key, IELParamValue newElement) {
		return putShadowing(normalizeKey(key), newElement);
	}

	/**
	 * Puts the new value under the given key. If the existing value is a shadow
	 * holder, the new value is added to it. Method values are not stored. If
	 * both the old and the new value belong to class members, the old value is
	 * kept shadowed by the new one.
	 */
	private IELParamValue putShadowing(String key, IELParamValue newElement) {

		// An existing shadow holder takes the new value in place. The map entry itself is
		// untouched, and the new value is returned, not the previous one.
		IELParamValue oldElement = valueMap.get(key);
		if (oldElement instanceof XValueHolder.XShadowHolder) {
			XValueHolder.XShadowHolder shadowHolder = (XValueHolder.XShadowHolder) oldElement;
			shadowHolder.setValue(newElement);
			return newElement;
		}
		if (oldElement != null) {

			// If either side is a method value, the new value is returned without being stored,
			// and the old entry stays in the map.
			if (oldElement instanceof XMethodValueHolder || newElement instanceof XMethodValueHolder) {
				return newElement;
			} else {
				IRfNamedElement oldNamedElement = oldElement.getElement();
				IRfNamedElement newNamedElement = newElement.getElement();

				if (oldNamedElement != null && newNamedElement != null) {
					IRfNamedElement oldScope = (IRfNamedElement) oldNamedElement.getEnclosingScope();
					IRfNamedElement newScope = (IRfNamedElement) newNamedElement.getEnclosingScope();

					// Only when both elements have a non-null enclosing scope that passes
					// xIsClass(true) is the new value stored wrapped together with the old one.
					// getVisible later asks that holder for the value matching the reading
					// element.
					if (oldScope != null && newScope != null && oldScope.xIsClass(true) && newScope.xIsClass(true)) {
						newElement = new XValueHolder.XShadowHolder(oldElement, newElement);
					}
				}
			}
		}
		// All other cases, including no old value or elements without class scopes, replace the
		// entry plainly and return the previous value.
		return valueMap.put(key, newElement);
	}

	/**
	 * Gets the value with the given name, as visible from the given element.
	 * Returns null if there is none.
	 */
	public IELParamValue getVisible(String key, IRfNamedElement hintisReadByElement) {
		// Lookup order: a shadow holder chooses for itself. A value with no element, a null reader
		// hint or a static element is visible to everyone. Otherwise the reader must be the
		// element itself, or have the same class element as found by
		// XValueHolder.findClassElement. If none of these holds, null is returned even though the
		// key exists.
		IELParamValue ret = valueMap.get(normalizeKey(key));

		if (ret == null)
			return null;

		if (ret instanceof XValueHolder.XShadowHolder) {
			XValueHolder.XShadowHolder shadowHolder = (XValueHolder.XShadowHolder) ret;
			return shadowHolder.findValue(hintisReadByElement);
		}

		IRfNamedElement gotElement = ret.getElement();

		if (gotElement == null || hintisReadByElement == null || gotElement.isObjectStatic())
			return ret;

		if (gotElement == hintisReadByElement)
			return ret;
		
		if (XValueHolder.findClassElement(hintisReadByElement) == XValueHolder.findClassElement(gotElement)) {
			return ret;
		}

		return null;
	}

	/**
	 * Throws UnsupportedOperationException when the key holds a shadow holder, because no single
	 * value can be chosen without a reading element; getVisible handles that case.
	 */
	public IELParamValue getSingle(String key) {
		IELParamValue ret = valueMap.get(normalizeKey(key));
		if (ret instanceof XValueHolder.XShadowHolder) {
			throw new UnsupportedOperationException();
		}
		return ret;
	}

	/**
	 * The empty check returns false before normalizeKey runs, so no lowercased string is built for
	 * an empty map.
	 */
	public boolean containsKey(String key) {
		if (valueMap.isEmpty())
			return false;
		return valueMap.containsKey(normalizeKey(key));
	}

	/**
	 * The new map is sized to the current entry count and receives the stored keys unchanged. The
	 * values are shared, not copied, so mutating a ParamValueNumber in the copy also changes the
	 * original.
	 */
	public ELParamValues copy() {
		ELParamValues copy = ELParamValues.createWithCapacity(valueMap.size(), caseSensitive);

		for (Iterator<? extends Map.Entry<String, IELParamValue>> iter = entryIterator(); iter.hasNext();) {
			Map.Entry<? extends String, ? extends IELParamValue> entry = iter.next();
			String key = entry.getKey();
			IELParamValue value = entry.getValue();
			copy.putExact(key, value);
		}

		return copy;
	}

	/**
	 * Copies the other instance's stored keys unchanged and overwrites existing entries. Keys are
	 * not renormalized, even when the two instances differ in case sensitivity.
	 */
	public void putAll(ELParamValues xAlreadyEvaluated) {
		valueMap.putAll(xAlreadyEvaluated.valueMap);
	}
	
	/**
	 * Keeps the existing entries and adds only keys that are missing here. Again the other map's
	 * keys are taken as stored, with no renormalization.
	 */
	public void putAllIfAbsent(ELParamValues xAlreadyEvaluated) {

		if (xAlreadyEvaluated.valueMap == null || xAlreadyEvaluated.valueMap.isEmpty())
			return;

		for (Map.Entry<String, IELParamValue> entry : xAlreadyEvaluated.valueMap.entrySet()) {
			valueMap.putIfAbsent(entry.getKey(), entry.getValue());
		}
	}

	/**
	 * Base number value. It holds a DVTNumber plus an optional wrapped value and select proxy. The
	 * wrapped value, when set, supplies the element, the enum wrapper and tristate update
	 * behaviour. The select proxy ties this value to selected bits of a base value, and applyValue
	 * writes changes back through it.
	 */
	public static class ParamValueNumber implements IELParamValue {

		/**
		 * Mutable: setNumber and applyValue replace it, and the concatenation subclasses recompute
		 * it after every update.
		 */
		protected DVTNumber number;

		/**
		 * Set through setWrapped. getElement, setElement, getEnumTypeWrapper and updateHidValue
		 * look through it, and applyValue forwards new values to it when the guardian is an
		 * interpreter.
		 */
		protected IELParamValue wrapped;

		/**
		 * When set, getBaseValue returns the proxy's resolved value instead of this value, and
		 * applyValue writes the new number into that base value at the proxy's selects.
		 */
		protected XSelectProxy selectProxy;

		/**
		 * Builds a fresh value from the source's number, element and enum wrapper only. The
		 * wrapped value, select proxy, config or defparam provenance and tristate drivers are not
		 * carried over.
		 */
		public static IELParamValue copyOf(IELParamValue source) {
			return create(source.getNumber(), source.getElement(), source.getEnumTypeWrapper());
		}
		
		public static IELParamValue ofNumber(DVTNumber number) {
			return create(number,null,null);
		}

		/**
		 * Picks the narrowest class for the inputs. (n, null, null) gives ParamValueNumber and (n,
		 * elem, null) gives ParamValueNumber_Element. Any non-null enum wrapper gives
		 * ParamValueNumber_Element_Enum, even with a null element. A null or UNDEFINED number
		 * yields the shared UNDEFINED value, never a new object.
		 */
		public static IELParamValue create(DVTNumber number, IRfNamedElement namedElement, ELEnumTypeWrapper enumTypeWrapper) {
			if (number == null || number == DVTNumber.UNDEFINED)
				return IELParamValue.UNDEFINED;
			else if (namedElement == null && enumTypeWrapper == null)
				return new ParamValueNumber(number);
			else if (enumTypeWrapper == null)
				return new ParamValueNumber_Element(number, namedElement);
			else
				return new ParamValueNumber_Element_Enum(number, namedElement, enumTypeWrapper);
		}

		private ParamValueNumber(DVTNumber number) {
			super();
			this.number = number;
		}

		/**
		 * Derives a reset value of the same shape. A real-valued bit vector keeps its value but
		 * gets an all-X mask of its own width. A signed vector is passed through asSigned(false).
		 * An unsigned vector keeps its shape with value zero. A real number goes through
		 * asSigned(false). Any other number kind gives EMPTY.
		 */
		public IELParamValue defaultValue() {
			if (number instanceof VlogBitVector) {
				if (number.isRealValued()) {
					int w = number.width();
					EnumMap m = VlogBitVector.maskOfWidth(MaskType.X, w);
					return ParamValueNumber.ofNumber(VlogBitVector.withValueAndMasks((VlogBitVector) number, number.bigIntegerValue(), m));
				}

				if (number.isSigned()) {
					return ofNumber(number.asSigned(false));
				} else {
					return ofNumber(VlogBitVector.withValue((VlogBitVector) number, BigInteger.ZERO));
				}
			} else if (number instanceof VlogAbstractRealNumber) {
				return ofNumber(number.asSigned(false));
			}
			return IELParamValue.EMPTY;
		}

		/**
		 * Assignments go to a tristate value when one is reached through the wrapped value, first
		 * two levels deep and then one level, so that writes to a net pass through driver
		 * resolution. All other values use the interface's default update.
		 */
		@Override
		public IELParamValue updateHidValue(IHidOperator op, IELParamValue xValue, int currentIndex, AtomicBoolean pipeBlocked, int updateThreadId, IHidEvaluator evaluator, IHidObject operand, IHidEvaluationGuardian guardian) {
			if (wrapped != null && wrapped.getWrapped() instanceof ParamValueNumber_Tristate) {
				ParamValueNumber_Tristate tri = (ParamValueNumber_Tristate) wrapped.getWrapped();
				return tri.updateHidValue(op, xValue, currentIndex, pipeBlocked, updateThreadId, evaluator, operand, guardian);
			}
			
			if (wrapped instanceof ParamValueNumber_Tristate) {
				return wrapped.updateHidValue(op, xValue, currentIndex, pipeBlocked, updateThreadId, evaluator, operand, guardian);
			} else {
				return IELParamValue.super.updateHidValue(op, xValue, currentIndex, pipeBlocked, updateThreadId, evaluator, operand, guardian);
			}
		}

		/**
		 * Hash and equality use only the number. The element and enum wrapper of the plain
		 * subclasses are ignored, while the config and defparam subclasses add their own fields
		 * and a class check on top.
		 */
		@Override
		public int hashCode() {
			return number.hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (!(obj instanceof ParamValueNumber))
				return false;
			ParamValueNumber other = (ParamValueNumber) obj;
			return this.number.equals(other.number);
		}

		@Override
		public DVTNumber getNumber() {
			return number;
		}

		public void setNumber(DVTNumber number) {
			this.number = number;
		}

		/**
		 * In recursive mode, an unsigned number delegates the member lookup to the wrapped value,
		 * or gives EMPTY when there is none. Signed numbers and non-recursive calls use the
		 * three-argument lookup, which reads struct members from the number itself.
		 */
		@Override
		public ELParamValueScope getValue(IHid obj, IHidEvaluator evaluator, BitVectorContext currentContext, boolean recursive, IHidEvaluationGuardian guardian) {
			if (recursive && !number.isSigned()) {
				if (wrapped != null)
					return wrapped.getValue(obj, evaluator, currentContext, true, guardian);
				else
					return ELParamValueScope.EMPTY;
			}

			return getValue(obj, currentContext, guardian);
		}

		/**
		 * A NaN number has no known range, so iteration falls back to an unknown-size iterator
		 * whose valueOf supplies the value 0. Otherwise XIterator walks the number's range bounds.
		 */
		@Override
		public IXIterator iterateHids(List<IHidObject> indexes, IHidEvaluator evaluator, IHidEvaluationGuardian guardian) {
			return number.isNaN() ? new XUnknownSizeParamIterator(indexes, evaluator, guardian)
					: new XIterator(number, indexes, evaluator, guardian);
		}

		/**
		 * Eager counterpart of iterateHids. It binds the first loop variable to each index in the
		 * number's range bounds and runs the action at the innermost level. The first entry must
		 * be a hid and the number must have range bounds, otherwise
		 * UnknownHidObjectEvaluationException is thrown.
		 */
		@Override
		public void collectHids(List<IHidObject> indexes, IHidEvaluator evaluator, IXLoopAction action, IHidEvaluationGuardian guardian) {
			IHidObject next = indexes.get(0);
			if (!HidUtils.isHid(next)) {
				throw new UnknownHidObjectEvaluationException(next);
			}
			if (!(number instanceof IDVTRangeSelectable)) {
				throw new UnknownHidObjectEvaluationException(next);
			}
			int[] dim = ((IDVTRangeSelectable) number).getRangeBounds();
			if (dim == null) {
				throw new UnknownHidObjectEvaluationException(next);
			}
			// Example: bounds [0,3] bind 0, 1, 2, 3; bounds [7,0] bind 7 down to 0. Equal bounds
			// take the descending branch, so [0,0] still runs once.
			if (dim[0] < dim[1]) {
				for (int i = dim[0]; i <= dim[1]; i++) {
					loopIteration((Hid) next, i, number, action, indexes, evaluator, guardian);
				}
				return;
			}
			for (int i = dim[0]; i >= dim[1]; i--) {
				loopIteration((Hid) next, i, number, action, indexes, evaluator, guardian);
			}
		}

		/**
		 * Binds the loop variable to the index in the evaluator. With more loop variables left, it
		 * selects that index from the value and recurses over the rest with the selected part. An
		 * undefined part silently skips the remaining variables for this index.
		 */
		private void loopIteration(Hid hid, int index, DVTNumber value, IXLoopAction action, List<IHidObject> indexes, IHidEvaluator evaluator, IHidEvaluationGuardian guardian) {
			VlogBitVector indexVector = VlogBitVector.ofInt(index);
			evaluator.updateValue(hid.getName(), null, ofNumber(indexVector), false);
			if (indexes.size() > 1) {
				XComputedSelect xComputedSlice = new XComputedSelect(null, ofNumber(indexVector));
				DVTNumber slice = ((IDVTRangeSelectable) value).selectPart(xComputedSlice, false, LanguageKind.VLOG);
				if (DVTNumber.isNullOrUndefined(slice)) {
					return;
				}
				ofNumber(slice).collectHids(indexes.subList(1, indexes.size()), evaluator, action, guardian);
			} else {
				action.runIteration();
			}
		}

		/**
		 * Lazy, resumable form of collectHids. Each advance binds the next index of the first
		 * variable, and for nested variables drains a sub-iterator over that index's part before
		 * moving on. The direction is fixed in the constructor, but the end bound is read again on
		 * each advance.
		 */
		private static class XIterator implements IXIterator {

			private DVTNumber value;
			private List<IHidObject> indexes;
			private IHidEvaluationGuardian evaluationGuardian;
			private IHidEvaluator evaluator;
			private int index;
			private IXIterator subIndexIterator;
			private boolean inc;

			public XIterator(DVTNumber value, List<IHidObject> indexes, IHidEvaluator evaluator, IHidEvaluationGuardian evaluationGuardian) {
				this.value = value;
				this.indexes = indexes;
				this.evaluator = evaluator;
				this.evaluationGuardian = evaluationGuardian;

				IHidObject next = indexes.get(0);
				if (!HidUtils.isHid(next)) {
					throw new UnknownHidObjectEvaluationException(next);
				}
				if (value instanceof IDVTRangeSelectable) {
					IDVTRangeSelectable bitVector = (IDVTRangeSelectable) value;
					int[] dim = bitVector.getRangeBounds();
					if (dim == null) {
						throw new UnknownHidObjectEvaluationException(next);
					}
					// inc is false for equal bounds as well, so a [0,0] range counts down and
					// stops after one step.
					inc = dim[0] < dim[1];
					index = dim[0];
				} else {
					throw new UnknownHidObjectEvaluationException(next);
				}
			}

			@Override
			public boolean advance() {
				// No loop variables means there is nothing to iterate.
				if (indexes == null || indexes.isEmpty())
					return false;
				// The nested loop for the current index is finished before the next index of this
				// variable is taken.
				if (subIndexIterator != null) {
					if (subIndexIterator.advance())
						return true;
				}
				// A signed value marked as an empty string has no positions, so iteration ends at
				// once.
				if(value.isSigned() && ((VlogBitVector)value).isEmptyString()) {
					return false;
				}
				subIndexIterator = null;

				IHidObject next = indexes.get(0);
				IDVTRangeSelectable bitVector = (IDVTRangeSelectable) value;// checked in ctor

				int[] dim = bitVector.getRangeBounds();
				if (dim == null) {
					throw new UnknownHidObjectEvaluationException(next);
				}
				// Example with bounds [3,0]: successive calls bind 3, 2, 1 and 0, and the fifth
				// call finds index -1 below 0 and returns false.
				if (inc && index <= dim[1] || !inc && index >= dim[1]) {
					IELParamValue indexVal = ParamValueNumber.ofNumber(VlogBitVector.ofInt(index));
					XComputedSelect xComputedSlice = new XComputedSelect(null, indexVal);
					DVTNumber slice = bitVector.selectPart(xComputedSlice, false, LanguageKind.VLOG);
					IELParamValue sliceVal = ParamValueNumber.ofNumber(slice);
					// The index is stepped before the binding and any recursion, so the next call
					// resumes at the following position.
					index = inc ? index + 1 : index - 1;

					// The evaluator receives a separate copy of the index value, not the object
					// used in the select above.
					evaluator.updateValue(((IHid) next).getName(), null, ParamValueNumber.copyOf(indexVal), false);

					if (indexes.size() > 1) {
						if (sliceVal == null)
							return false;

						// For nested variables, the result of the sub-iterator's first advance is
						// returned directly.
						subIndexIterator = sliceVal.iterateHids(indexes.subList(1, indexes.size()), evaluator, evaluationGuardian);
						return subIndexIterator.advance();
					}
					return true;
				}
				return false;
			}
		}

		/**
		 * Used when the number is NaN. The superclass drives the iteration, and this class only
		 * supplies the value 0 for every index.
		 */
		static class XUnknownSizeParamIterator extends XUnknownSizeIterator {

			public XUnknownSizeParamIterator(List<IHidObject> indexes, IHidEvaluator evaluator, IHidEvaluationGuardian guardian) {
				super(indexes, evaluator, guardian, null);
			}

			@Override
			protected IELParamValue valueOf(IHidObject index) {
				return ELUtils.wrapValue(ParamValueNumber.ofNumber(VlogBitVector.ofInt(0)));
			}
		}

		/**
		 * Value standing for a concatenation target. Its number joins the numbers of its parts,
		 * and an assignment to it is split into slices that are written back into each part.
		 */
		public static class ParamValueNumber_ConcatList extends ParamValueNumber {

			/**
			 * Part scopes in source order; their current numbers are read again every time the
			 * joined value is recomputed.
			 */
			private List<ELParamValueScope> values;

			public ParamValueNumber_ConcatList(@NotNull List<ELParamValueScope> values) {
				super(VlogBitVector.ZERO_32);
				this.values = values;
				// Assigned after values is set because computeConcatValue reads that list; the
				// ZERO_32 given to super is replaced right here.
				this.number = computeConcatValue();
			}

			/**
			 * Each VlogBitVector part adds its width to the total. The accumulated value is passed
			 * through shiftLeftWidth by the new part's width and ORed with that part. The result
			 * is rebuilt unsigned with range [totalWidth-1:0], real-valued if any part is.
			 * Example: parts of widths 4 and 2 give a [5:0] vector. Parts that are not bit vectors
			 * add no width, and with no such part the range passed is [-1:0].
			 */
			private DVTNumber computeConcatValue() {

				int totalWidth = 0;
				boolean isReal = false;

				DVTNumber newNum = VlogBitVector.ZERO_32;

				for (ELParamValueScope valueScope : values) {

					DVTNumber valNum = valueScope.getNumber();
					if (!(valNum instanceof VlogBitVector)) {
						continue;
					}

					int partWidth = valNum.width();
					totalWidth += partWidth;
					isReal |= valNum.isRealValued();
					
					newNum = DVTNumber.bitOr(valNum, DVTNumber.shiftLeftWidth(newNum, partWidth, totalWidth));
				}

				newNum = VlogBitVector.createFull(false, totalWidth - 1, 0, null, isReal, false, false, false, null, newNum.getMaskMap(), newNum.bigIntegerValue());

				return newNum;
			}

			/**
			 * Splits an assigned value across the parts. Each part takes the next slice of its own
			 * width, starting at offset 0, converted strictly to the part's type, and applied with
			 * an indexed concat operator. The parts' notifications are held back and released only
			 * if the whole concatenation evaluates differently afterwards.
			 */
			@Override
			public IELParamValue updateHidValue(IHidOperator op, IELParamValue xValue, int currentIndex, AtomicBoolean pipeBlocked, int updateThreadId, IHidEvaluator evaluator, IHidObject operand, IHidEvaluationGuardian guardian) {
				try {
					if (HidUtils.isOperator(operand) && HidUtils.isOperator(op)) {
						IHidOperator _operand = (IHidOperator) operand;

						ListContainer rhs_list = _operand.getRHValues();
						// right-hand values are taken in reverse order when there is one per part
						boolean rightToLef = rhs_list.size() == values.size();

						IELParamValue value = xValue;
						DVTNumber newNum = value.getNumber();
						if (!(newNum instanceof IDVTRangeSelectable)) {
							throw new UnknownHidObjectEvaluationException(_operand);
						}

						int maxI = values.size();

						Set<Integer> waitForResume = new LinkedHashSet<>();
						List<ChangedValue> changedValues = new ArrayList<>();

						IHidEvaluationGuardian newGuardian = new PostponedNotificationGuardian(guardian, waitForResume, changedValues);

						// The old value of the whole operand is read through the real guardian
						// before any part changes, for the comparison after the loop.
						IELParamValue _old = XUtils.getScopeValue(ELUtils.evaluateHidObject(operand, evaluator, (BitVectorContext) null, guardian));

						for (int i = 0, offset = 0; i < values.size(); i++) {
							ELParamValueScope scope = values.get(i);

							int partWidth = scope.getNumber().width();
							DVTNumber partVal = newNum.slice(offset, partWidth);

							if (DVTNumber.isNullOrUndefined(partVal)) {
								throw new UnknownHidObjectEvaluationException(_operand);
							}

							BitVectorContext target = BitVectorContext.forNumber(scope.getNumber(), scope.getElement());
							target.setStrict(true);
							IELParamValue partVal2 = ELParamValues.ParamValueNumber.ofNumber(target.resolveNumber(partVal));
							if (!ELUtils.isEmptyParamValue(partVal2)) {

								// The operand passed to each part is the matching right-hand value
								// in reverse. Example: with three parts, part 0 gets rhs[2] and
								// part 2 gets rhs[0]. Otherwise every part gets rhs[0].
								scope.apply(new XInstValueHolder.XIndexedCopyConcatOperator((HidOperator) op, i), partVal2, 1, evaluator, (IHidObject) (rightToLef ? rhs_list.get(maxI - i - 1) : rhs_list.get(0)), newGuardian);

								// The offset advances only for applied parts, so a part whose
								// converted value is empty leaves its slice to the next part.
								offset += partWidth;
							}
						}

						IELParamValue _new = XUtils.getScopeValue(ELUtils.evaluateHidObject(operand, evaluator, (BitVectorContext) null, guardian));

						// forward the postponed notifications only if the whole concatenation changed
						if (_new != null && _old != null && !_new.equals(_old)) {
							// Waiting threads are scheduled in the Active region before the
							// recorded value changes are replayed, in the order they were
							// collected.
							for (Integer threadId : waitForResume) {
								guardian.scheduleWaitingThreads(threadId, XSimRegion.XRegionKind.Active);
							}
							for (ChangedValue changedValue : changedValues) {
								guardian.callbackValueChanged(changedValue.index, changedValue.operator, changedValue.evaluator, changedValue.param, changedValue.xArrayValues);
							}
						}

						// Returns the assigned value itself, not the recombined number.
						return xValue;
					}
					throw new UnknownHidObjectEvaluationException(operand);
				} finally {
					// Runs even when an exception escapes, so the joined number reflects whichever
					// parts were already updated.
					number = computeConcatValue();
				}

			}
		}

		/**
		 * Target of a streaming concatenation. Like the plain concatenation it joins its parts'
		 * numbers, but a part may be a dynamic array or queue that is resized to take the leftover
		 * width, and the source can be shifted right first.
		 */
		public static class ParamValueNumber_StreamConcatList extends ParamValueNumber {

			private List<IELParamValue> values;
			private int shift;
			private boolean rightShift;

			/**
			 * computeConcatValue runs before rightShift and shift are assigned; it reads neither
			 * field.
			 */
			public ParamValueNumber_StreamConcatList(boolean rightShift, List<IELParamValue> values, int shift) {
				super(VlogBitVector.ZERO_32);
				this.values = values;
				this.number = computeConcatValue();
				this.rightShift = rightShift;
				this.shift = shift;
			}

			/**
			 * Returns the live part list, not a copy.
			 */
			public List<IELParamValue> getParts() {
				return values;
			}

			/**
			 * Same joining rule as the plain concatenation's computeConcatValue, applied to
			 * IELParamValue parts instead of scopes.
			 */
			private DVTNumber computeConcatValue() {

				int totalWidth = 0;
				boolean isReal = false;

				DVTNumber newNum = VlogBitVector.ZERO_32;

				for (IELParamValue partValueScope : values) {

					DVTNumber valNum = partValueScope.getNumber();
					if (!(valNum instanceof VlogBitVector)) {
						continue;
					}

					int partWidth = valNum.width();
					totalWidth += partWidth;
					isReal |= valNum.isRealValued();
					
					newNum = DVTNumber.bitOr(valNum, DVTNumber.shiftLeftWidth(newNum, partWidth, totalWidth));
					
				}

				newNum = VlogBitVector.createFull(false, totalWidth - 1, 0, null, isReal, false, false, false, null, newNum.getMaskMap(), newNum.bigIntegerValue());

				return newNum;
			}

			@Override
			public IELParamValue updateHidValue(IHidOperator op, IELParamValue xValue, int currentIndex, AtomicBoolean pipeBlocked, int updateThreadId, IHidEvaluator evaluator, IHidObject operand, IHidEvaluationGuardian guardian) {

				try {
					if (HidUtils.isOperator(operand) && HidUtils.isOperator(op)) {

						// An empty array value as the source means flattening. The
						// range-selectable check is skipped, a non-vector source becomes a single
						// zero bit, and every dynamic array or queue part is cleared.
						boolean flatten = xValue instanceof XArrayValueHolder && ((XArrayValueHolder) xValue).isEmpty();

						DVTNumber value = xValue.getNumber();
						if (!flatten && !(value instanceof IDVTRangeSelectable)) {
							throw new UnknownHidObjectEvaluationException(operand);
						}

						VlogBitVector newHolder;
						// Unpacked arrays and structs are flattened to a bit vector first. Any
						// other number that is neither a vector nor a flattening case returns
						// null, and no part is updated.
						if (value instanceof DVTUnpackedArray || value instanceof DVTUnpackedStruct) {
							newHolder = value.asBitVector();
						} else if (value instanceof VlogBitVector) {
							newHolder = (VlogBitVector) value;
						} else if (flatten) {
							newHolder = VlogBitVector.ZERO_BIT;
						} else {
							return null;
						}

						// The shift is applied to the whole source before any slicing.
						if (rightShift) {
							newHolder = newHolder.shiftRight(shift, false);
						}

						List<ChangedValue> changedValues = new ArrayList<>();

						// Part updates report through a PostponedNotificationGuardian, which
						// collects rather than forwards their notifications.
						IHidEvaluationGuardian newGuardian = new PostponedNotificationGuardian(guardian, new LinkedHashSet<>(), changedValues);

						int offsetCollection = 0;
						int newHolderWidth = newHolder.width();
						boolean leftToRight = true;

						List<IELParamValue> partValues = new ArrayList<IELParamValue>();

						int size = values.size();
						// widths[i] is the total width of the non-array parts from i to the end
						int[] widths = new int[size + 1];

						// Example: parts a (8 bits), q (queue), b (4 bits) give widths = [12, 4,
						// 4, 0], because arrays count as 0.
						for (int i = size - 1; i >= 0; i--) {

							IELParamValue arrayValue = values.get(i);

							boolean array = arrayValue instanceof XArrayValueHolder && (((XArrayValueHolder) arrayValue).isDynamicArray() || ((XArrayValueHolder) arrayValue).isQueue());

							widths[i] = widths[i + 1] + (array ? 0 : arrayValue.getWidth());

						}

						for (int i = 0; i < size; i++) {

							IELParamValue arrayValue = values.get(i);

							boolean array = arrayValue instanceof XArrayValueHolder && (((XArrayValueHolder) arrayValue).isDynamicArray() || ((XArrayValueHolder) arrayValue).isQueue());

							if (array) {
								if (!flatten && leftToRight) {
									leftToRight = false;
									// Only the first dynamic array or queue takes the remaining
									// width: the source width minus the fixed parts already seen
									// minus the fixed parts after it. With a 20-bit source in the
									// example above, q gets resizeTo(20 - 8 - 4 = 8). Later arrays
									// are cleared.
									int arrayWidth = newHolderWidth - offsetCollection - widths[i + 1];
									((XArrayValueHolder) arrayValue).resizeTo(arrayWidth, newGuardian);
									// The array's items replace it in partValues, so each item
									// takes its own slice in the loop below.
									partValues.addAll(((XArrayValueHolder) arrayValue).getItems());
								} else {
									((XArrayValueHolder) arrayValue).clearItems();
								}
							} else {
								partValues.add(arrayValue);
								offsetCollection += arrayValue.getWidth();
							}
						}

						int offset = 0;
						XValueHolderFactory factory = guardian.getFactory();

						// Slices are taken in partValues order from offset 0, each as wide as its
						// part; an undefined slice aborts with an exception.
						for (int oI = 0; oI < partValues.size(); oI++) {

							IELParamValue partValue = partValues.get(oI);

							int width = partValue.getWidth();

							DVTNumber partVal = newHolder.slice(offset, width);

							if (DVTNumber.isNullOrUndefined(partVal)) {
								throw new UnknownHidObjectEvaluationException(operand);
							}

							IELParamValue arrayValue;

							// Array items are rebuilt from their slice through an
							// UnpackedArrayContext for the item's element; scalar parts are
							// resolved strictly into their own type.
							if (partValue instanceof XArrayValueHolder) {
								XArrayValueHolder arrayHolder = (XArrayValueHolder) partValue;
								IRfNamedElement type = arrayHolder.getNamedElement();

								UnpackedArrayContext context = new UnpackedArrayContext(factory, type, type, false);

								arrayValue = context.unpackVector((VlogBitVector) partVal, null, arrayHolder.getOuterValue(), op, null);

							} else {
								BitVectorContext target = BitVectorContext.forNumber(partValue.getNumber(), partValue.getElement());
								target.setStrict(true);
								arrayValue = ParamValueNumber.ofNumber(target.resolveNumber(partVal));
							}

							// Each part is updated with an indexed concat operator carrying its
							// position, a fresh AtomicBoolean, thread id -1 and no operand.
							partValue.updateHidValue(new XInstValueHolder.XIndexedCopyConcatOperator((HidOperator) op, oI), arrayValue, 1, new AtomicBoolean(), -1, evaluator, null, newGuardian);

							offset += width;

						}

						return xValue;
					}
					throw new UnknownHidObjectEvaluationException(operand);
				} finally {
					// Recomputed even on failure, so the joined number matches the parts as they
					// now stand.
					number = computeConcatValue();
				}

			}
		}

		/**
		 * Either side undefined gives UNDEFINED. Otherwise the equality result is converted
		 * through def_context when one is given.
		 */
		@Override
		public IELParamValue compareEq(IELParamValue indexValue, BitVectorContext def_context) {
			DVTNumber num = getNumber();

			if (DVTNumber.isNullOrUndefined(num)) {
				return IELParamValue.UNDEFINED;
			}

			DVTNumber indexNum = indexValue.getNumber();
			if (DVTNumber.isNullOrUndefined(indexNum)) {
				return IELParamValue.UNDEFINED;
			}

			VlogBitVector equal = DVTNumber.equal(num, indexNum);

			IELParamValue ret = ParamValueNumber.ofNumber(equal);

			if (def_context != null) {
				ret = def_context.convertValue(ret);
			}

			return ret;
		}

		@Override
		public IELParamValue compareNeq(IELParamValue indexValue, BitVectorContext def_context) {
			DVTNumber num = getNumber();

			if (DVTNumber.isNullOrUndefined(num)) {
				return IELParamValue.UNDEFINED;
			}

			DVTNumber indexNum = indexValue.getNumber();
			if (DVTNumber.isNullOrUndefined(indexNum)) {
				return IELParamValue.UNDEFINED;
			}

			VlogBitVector equal = DVTNumber.equal(num, indexNum);

			// A result with unknown bits is returned unnegated, so comparing with X stays X; a
			// known result is flipped between ONE_BIT and ZERO_BIT.
			DVTNumber negated;
			if (equal.hasUnknownBits())
				negated = equal;
			else if (equal == VlogBitVector.ONE_BIT)
				negated = VlogBitVector.ZERO_BIT;
			else
				negated = VlogBitVector.ONE_BIT;

			IELParamValue ret = ParamValueNumber.ofNumber(negated);

			if (def_context != null) {
				ret = def_context.convertValue(ret);
			}

			return ret;
		}

		@Override
		public void setWrapped(IELParamValue cached) {
			wrapped = cached;
		}

		@Override
		public IELParamValue getWrapped() {
			return wrapped;
		}

		/**
		 * Adds the declaring element; getManager reaches the ELManager through that element's
		 * project, and returns null when the project is null.
		 */
		public static class ParamValueNumber_Element extends ParamValueNumber {

			private IRfNamedElement element;

			private ParamValueNumber_Element(DVTNumber number, IRfNamedElement element) {
				super(number);
				this.element = element;
			}
			
			public DVTNumber getNumber() {
				return number;
			}

			@Override
			public IRfNamedElement getElement() {
				return element;
			}

			@Override
			public IRfNamedElement setElement(IRfNamedElement element) {
				IRfNamedElement old = this.element;
				this.element = element;
				return old;
			}

			@Override
			public ELManager getManager() {
				IRfSingleLangProject prj = element.getRfProject();
				return prj != null ? prj.getELManager() : null;
			}

		}

		/**
		 * Adds an enum type wrapper. getNamedElement reports the enum's own element rather than
		 * the declaring element, and null when there is no wrapper.
		 */
		public static class ParamValueNumber_Element_Enum extends ParamValueNumber_Element {

			private ELEnumTypeWrapper enumTypeWrapper;

			private ParamValueNumber_Element_Enum(DVTNumber number, IRfNamedElement element,ELEnumTypeWrapper enumTypeWrapper) {
				super(number, element);
				this.enumTypeWrapper = enumTypeWrapper;
			}

			@Override
			public IRfNamedElement getNamedElement() {
				if(enumTypeWrapper != null)
					return enumTypeWrapper.getEnumElement();
				return null;
			}

			@Override
			public ELParamValueScope getValue(IHid obj, IHidEvaluator evaluator, BitVectorContext currentContext, boolean recursive,
					IHidEvaluationGuardian guardian) {
				return super.getValue(obj, evaluator, currentContext, recursive, guardian);
			}

			@Override
			public ELEnumTypeWrapper getEnumTypeWrapper() {
				return enumTypeWrapper;
			}
			
			public void setEnumWrapper(ELEnumTypeWrapper wrapper) {
				this.enumTypeWrapper = wrapper;
			}

		}
		
		/**
		 * Value of a net that may have several drivers. Each assignment is recorded per driver for
		 * the current simulation time, and the drivers are merged with the net type's resolution
		 * rules. An X-containing driver value is rescheduled instead of recorded until the
		 * per-time-step retry budget is spent.
		 */
		public static class ParamValueNumber_Tristate extends ParamValueNumber {
			
			/**
			 * Latest value from one driver, plus whether the guardian reported it as forced; a
			 * forced value overrides every other driver when merging.
			 */
			static class DriverValue {
				
				private IELParamValue value;
				private boolean force;
				
				public DriverValue(IELParamValue value, boolean force) {
					super();
					this.value = value;
					this.force = force;
				}
				
			}
	
			private IRfNamedElement element;
			/**
			 * Simulation time the recorded drivers belong to; -1 makes the first call clear the
			 * map and start a new time step.
			 */
			private long stamp;
			/**
			 * LinkedHashMap keyed by pseudo-operator, so merges and the choice of the first forced
			 * driver follow the order in which drivers were first recorded.
			 */
			private Map<XInstValueHolder.XEvalOverrideHidOperator,DriverValue> drivers; 
			/**
			 * Retry count for the current time step, shared by all drivers of this net and reset
			 * when the time changes.
			 */
			private int sleep;
			
			private static final int MAX_RETRIES = 20;
	
			private ParamValueNumber_Tristate(DVTNumber number, IRfNamedElement element) {
				super(number);
				this.element = element;
				stamp = -1L;
				drivers = new LinkedHashMap<>(4);
			}
	
			@Override
			public boolean isTristate() {
				return true;
			}
	
			@Override
			public IRfNamedElement getElement() {
				return element;
			}
			
			/**
			 * A null result from resolveDrivers means the driver was rescheduled or its X value
			 * already matches the merge. A result equal to this value also returns UNCHANGED.
			 * Otherwise the merged value goes through the base update.
			 */
			@Override
			public IELParamValue updateHidValue(IHidOperator op, IELParamValue xValue, int currentIndex, AtomicBoolean pipeBlocked, int updateThreadId, IHidEvaluator evaluator, IHidObject operand, IHidEvaluationGuardian evaluationGuardian) {
				
				IELParamValue valueChanged = resolveDrivers(op, evaluator, xValue, evaluationGuardian);
				
				if(valueChanged == null)
					return UNCHANGED;
				else if(valueChanged.equals(this))
					return UNCHANGED;
				
				return super.updateHidValue(op, valueChanged, currentIndex, pipeBlocked, updateThreadId, evaluator, operand, evaluationGuardian);
			}
			
			IELParamValue resolveDrivers(IHidOperator op, IHidEvaluator evaluator, IELParamValue xValue, IHidEvaluationGuardian guardian) {
				
				// Driver resolution is not supported once this tristate has a wrapped value.
				if(wrapped != null)
					throw new UnsupportedOperationException();
				
				XValueHolderFactory factory = guardian.getFactory();
				// The factory's simulation time, or zero, decides whether the recorded drivers are
				// still current.
				long time = factory.getSimTimeOrZero().longValue();
				
				// drivers are collected per time step
				if(stamp != time) {
					stamp = time;
					drivers.clear();
					sleep = 0;
				}
				
				// The driver is identified by a pseudo-operator built from the evaluator, the
				// assigning operator and the evaluator's parser path; this key is used in the map
				// and when rescheduling.
				XInstValueHolder.XEvalOverrideHidOperator pseudoOperator = XInstValueHolder.XEvalOverrideHidOperator.create((XValueHolder)evaluator, (HidOperator) op, ((XValueHolder)evaluator).getParserPath2());
				IELParamValue xAssignmentValue = resolveTristate(pseudoOperator, xValue, guardian);
				
				// An X-containing value from a port connection or expression that already equals
				// the current merge is dropped. Other X values are rescheduled in the Active
				// region and not recorded until the retry budget is used up.
				if(XUtils.hasXBits(xAssignmentValue)) {
					
					if(XUtils.isPortConnectionOrExpr(pseudoOperator) && xAssignmentValue.equals(combineDrivers(pseudoOperator))) {
						return null;
					}
					
					// Example: with MAX_RETRIES at 20, the first 20 X-valued assignments in a time
					// step are rescheduled, and the next one is recorded.
					if(sleep < MAX_RETRIES) {
						// reschedule this driver in the active region
						factory.schedule(XSimRegion.XRegionKind.Active, new XSimUpdateEvent(pseudoOperator, guardian));
						++sleep;
						return null;
					}
				}
				
				drivers.put(pseudoOperator, new DriverValue(xAssignmentValue, guardian.isForce()));
				// With a single recorded driver, its value is the net value.
				if(drivers.size() == 1) {
					// only one driver
					return xAssignmentValue;
				}
				
				// All drivers are merged with no inout exclusion. A merge without X is the result,
				// and once the budget is spent an X merge is returned as it is.
				IELParamValue value = combineDrivers((IHidOperator)null);
				if(value == null)
					return null;
				else if(XUtils.hasXBits(value) && drivers.size() != 1) {
					
					if(sleep >= MAX_RETRIES) {
						return value;
					}
					++sleep;
				} else
					return value;
				
				// Otherwise the merge is redone starting from this driver's value. Each other
				// driver whose value would introduce X is dropped, and only the first dropped
				// driver is rescheduled. A null element means the WIRE resolution rules apply.
				IRfNamedElement.NetType netType = element == null ? IRfNamedElement.NetType.WIRE : XUtils.getNetTypeOf(element);
				
				Iterator<Map.Entry<XInstValueHolder.XEvalOverrideHidOperator, DriverValue>> iter = drivers.entrySet().iterator();
				IELParamValue mergeValue = xAssignmentValue;
				
				boolean firstSchedule = true;
				
				while (iter.hasNext()) {
					Map.Entry<XInstValueHolder.XEvalOverrideHidOperator, DriverValue> entry = iter.next();
					
					if(pseudoOperator == entry.getKey())
						continue;
					
					DriverValue v = entry.getValue();
					if(v.force)
						return v.value; // return first force value found
					IELParamValue old = mergeValue;
					mergeValue = mergeValue.resolveNetValue(netType, v.value, null);
					
					// drop drivers that make the merged value unknown
					if(XUtils.hasXBits(mergeValue)) {
						mergeValue = old;
						iter.remove();
						if(firstSchedule) {
							factory.schedule(XSimRegion.XRegionKind.Active, new XSimUpdateEvent(entry.getKey(), guardian));
						}
						firstSchedule = false;
					}
				}
				return mergeValue;
			}
	
			/**
			 * If the assigned value comes from another tristate net, the source net's merged
			 * drivers are used instead of the single stored value. That net is found through the
			 * wrapped value, two levels of wrapping, or the base of a select proxy. For a select,
			 * the same selects are applied again to the merged value.
			 */
			private IELParamValue resolveTristate(IHidOperator op, IELParamValue xValue, IHidEvaluationGuardian guardian) {
	
				// resolve given Value to its support tristate parameter
				IELParamValue container = xValue.getWrapped();
				if(container instanceof ParamValueNumber_Tristate) {
					IELParamValue ret = ((ParamValueNumber_Tristate) container).combineDrivers(op);
					if(ret != null)
						xValue = ret;
				} else if(container != null && container.getWrapped() instanceof ParamValueNumber_Tristate) {
					IELParamValue ret = ((ParamValueNumber_Tristate) container.getWrapped()).combineDrivers(op);
					if(ret != null)
						xValue = ret;
				} else if(xValue.getSelectProxy() != null && xValue.getBaseValue().getWrapped() instanceof ParamValueNumber_Tristate) {
					IELParamValue ret = ((ParamValueNumber_Tristate) xValue.getBaseValue().getWrapped()).combineDrivers(op);
					if(ret != null) {
						XSelectProxy selectProxy = xValue.getSelectProxy();
						xValue = XValueHolderFactory.applySelect(this, new XSelectProxy(ret,selectProxy.selects, selectProxy.bitVectorContext, guardian), false, false, LanguageKind.VLOG);
					}
				} 
				
				return xValue;
			}
			
			/**
			 * Merges every recorded driver except one forming an inout pair with op, and returns
			 * the first forced value found or the net-resolved merge. Returns null when there are
			 * no drivers or all were skipped.
			 */
			public IELParamValue combineDrivers(IHidOperator op) {
	
				if(drivers.isEmpty())
					return null;
				
				IRfNamedElement.NetType netType = element == null ? IRfNamedElement.NetType.WIRE : XUtils.getNetTypeOf(element); 
				IELParamValue result = null;
				
				for (Map.Entry<XInstValueHolder.XEvalOverrideHidOperator, DriverValue> entry : drivers.entrySet()) {
					
					if(XUtils.isInoutPair(op, (entry.getKey().getOverrideOperator())))
						continue;
					
					DriverValue v = entry.getValue();
					if(v.force)
						return v.value; // return first force value found
					
					if(result == null)
						result = v.value;
					else {
						result = result.resolveNetValue(netType, v.value, null);
					}
				}
				return result;
			}
			
		}

		/**
		 * Debugger node for index range [low, high] of an array, so that large arrays expand as
		 * nested groups instead of one long list.
		 */
		public static class ArraySliceHolder extends ParamValueNumber {

			public static final int SLICE_SIZE = 100;
			
			private IXArrayValues values;
			private int offset;
			/**
			 * low and high are passed as they are to values.getSliceVariables; offset is added
			 * only in rangeLabel.
			 */
			private int low;
			private int high;
			
			public ArraySliceHolder(IXArrayValues values, int offset, int low, int high) {
				super(VlogBitVector.ZERO_32);
				this.values = values;
				this.offset = offset;
				this.low = low;
				this.high=high;
			}

			public int getLow() {
				return low;
			}

			public int getHigh() {
				return high;
			}

			/**
			 * Example: low 0, high 99 and offset 1 give "[1..100]". The sorter in
			 * debuggerGetVariables parses the number between the first character and the first
			 * dot.
			 */
			public String rangeLabel() {
				return  DVTStringUtil.concat("[",low + offset,"..",high + offset,"]");
			}

			/**
			 * The group size starts at 100 and grows by factors of 100 until at most 100 groups
			 * are needed. Example: 25000 items give 25000/100 = 250 > 100, so the size becomes
			 * 10000. 25000/10000 = 2 with a remainder, which gives 3 groups for low 0: [0..9999],
			 * [10000..19999] and [20000..24999].
			 */
			@Override
			public Map<DVTXVariableInfo, IELParamValue> debuggerGetVariables(boolean childEnclosingScope, boolean sort) {
				int size = SLICE_SIZE;
				 int sliceSize = high - low + 1;
				 while(sliceSize / size > 100) {
					 size *= 100;
				 }	
				 
				// large ranges are split into nested slices
				if (sliceSize > size) {
					// Groups are sorted by the start number parsed from their label, so they
					// appear in numeric rather than string order.
					Map<DVTXVariableInfo, IELParamValue> ret = new TreeMap<>((o1, o2) -> {
						return Integer.parseInt(o1.getName().substring(1, o1.getName().indexOf('.'))) - Integer.parseInt(o2.getName().substring(1, o2.getName().indexOf('.')));
					});
					
					int divide = (sliceSize % size == 0) ? sliceSize / size : sliceSize / size + 1;
					
					for (int i = 0; i < divide; i++) {
						
						ArraySliceHolder arraySlice = new ArraySliceHolder(values, offset, low + i * size, low + Math.min(sliceSize, (i + 1) * size) - 1);
						ret.put(new DVTXVariableInfo(arraySlice.rangeLabel(), DVTXVariableType.NO_TYPE), arraySlice);
						
					}
					return ret;
				} else {
					// A range within the group size lists its items directly.
					return values.getSliceVariables(low, high);
				}
			}

			@Override
			public IELParamValue debuggerGetVariable(String varName, IRfNamedElement filtered) {
				return super.debuggerGetVariable(varName, filtered);
			}

			/**
			 * Always reported as expandable, even for a range that yields no items.
			 */
			@Override
			public boolean debuggerHasVariables(boolean filtered) {
				return true;
			}

			/**
			 * Group nodes show no value text, only their range label.
			 */
			@Override
			public String debuggerGetValueString(String varName, IELParamValue paramValue) {
				if (paramValue instanceof ArraySliceHolder) {
					return ""; 
				} else {
					return super.debuggerGetValueString(varName, paramValue);
				}

			}

		}

		/**
		 * Result of selecting a member of a packed struct. It carries the member's converted value
		 * together with the member element, the member's bit context and the proxy that locates
		 * its bits.
		 */
		public static class PackedStructMember extends ParamValueNumber_Element_Enum {

			private IRfNamedElement	memberElement;

			private BitVectorContext memberContext;

			private XSelectProxy memberProxy;

			public PackedStructMember(IELParamValue value, IRfNamedElement element, BitVectorContext memberContext, XSelectProxy memberProxy) {
				super(value.getNumber(), value.getElement(),value.getEnumTypeWrapper());
				// The source's wrapped value is taken over, and getSelectProxy reads its proxy, so
				// the source must have a wrapped value for that call to work. The number, element
				// and enum wrapper come from the source value.
				this.wrapped = value.getWrapped();
				  this.memberElement = element;
				  this.memberContext = memberContext;
				  this.memberProxy = memberProxy;
			}
			

			@Override
			public XSelectProxy getSelectProxy() {
				return wrapped.getSelectProxy();
			}

			public IRfNamedElement getMemberElement() {
				return memberElement;
			}

			public BitVectorContext getMemberContext() {
				return memberContext;
			}

			public XSelectProxy getMemberProxy() {
				return memberProxy;
			}


		}

		/**
		 * snapshot, copyValue and shallowCopy all go through copyOf, so they drop the wrapped
		 * value, the select proxy and any subclass-only state.
		 */
		public IELParamValue snapshot() {
			return ParamValueNumber.copyOf(this);
		}

		@Override
		public IELParamValue copyValue() {
			return ParamValueNumber.copyOf(this);
		}

		public IELParamValue shallowCopy() {
			return ParamValueNumber.copyOf(this);
		}

		/*
		 * methods from interface using the fields of sub-type
		 */

		@Override
		public ELEnumTypeWrapper getEnumTypeWrapper() {
			// getEnumTypeWrapper, getElement and setElement read and write the fields of the
			// wrapped value. The subclasses that hold these fields themselves override the
			// getters.
			if (wrapped instanceof ParamValueNumber_Element_Enum) {
				return ((ParamValueNumber_Element_Enum) wrapped).enumTypeWrapper;
			}
			return IELParamValue.super.getEnumTypeWrapper();
		}

		@Override
		public IRfNamedElement getElement() {
			if (wrapped instanceof ParamValueNumber_Element)
				return ((ParamValueNumber_Element) wrapped).element;
			return IELParamValue.super.getElement();
		}

		@Override
		public IRfNamedElement setElement(IRfNamedElement element) {
			if (wrapped instanceof ParamValueNumber_Element) {
				IRfNamedElement old = ((ParamValueNumber_Element) wrapped).element;
				((ParamValueNumber_Element) wrapped).element = element;
				return old;
			}
			return IELParamValue.super.setElement(element);
		}

		@Override
		public XSelectProxy getSelectProxy() {
			return this.selectProxy;
		}

		@Override
		public void setSelectProxy(XSelectProxy select) {
			this.selectProxy = select;
		}

		@Override
		public IELParamValue getBaseValue() {
			if(selectProxy != null)
				return selectProxy.getResolvedValue();
			return IELParamValue.super.getBaseValue();
		}

		/**
		 * Only the number is kept. The element, enum wrapper, wrapped value and proxy are lost,
		 * and getValues later rebuilds a plain ParamValueNumber.
		 */
		@Override
		public IELParamKeyValueCompact toCompact(String variableName) {
			return new ParamKeyValueNumberCompact(variableName, number);
		}

		/**
		 * Member lookup by name. An unpacked struct answers directly. A packed vector needs the
		 * struct flag and a member entry, and the member's bits are counted from the left bound.
		 * Example: left 15, bitIndex 4 and width 8 give msb 11 and lsb 15 - 12 + 1 = 4, that is
		 * bits [11:4]. Ascending vectors (left < right) give EMPTY.
		 */
		@Override
		public ELParamValueScope getValue(IHid obj, BitVectorContext currentContext, IHidEvaluationGuardian guardian) {
			if (this.number instanceof DVTUnpackedStruct) {
				DVTNumber memberNum = ((DVTUnpackedStruct) this.number).evaluateHid(obj, false);
				if (DVTNumber.isNullOrUndefined(memberNum)) {
					return ELParamValueScope.EMPTY;
				}
				return ELParamValueScope.create(ofNumber(memberNum), this);
			}
			if (this.number instanceof VlogBitVector) {
				VlogBitVector vector = (VlogBitVector) this.number;
				if (!vector.hasFlag(true)) {
					return ELParamValueScope.EMPTY;
				}
				Map<String, StructMemberContextInfo> members = vector.getMembers();
				if (members != null && members.containsKey(obj.getName())) {
					StructMemberContextInfo info = members.get(obj.getName());
					int left = vector.getLeft();
					if (left < vector.getRight()) {
						return ELParamValueScope.EMPTY;
					}
					int msb = left - info.bitIndex;
					int lsb = left - (info.bitIndex + info.context.getWidth()) + 1;
					IELParamValue[] bounds = new IELParamValue[2];
					bounds[0] = ofNumber(VlogBitVector.ofInt(msb));
					bounds[1] = ofNumber(VlogBitVector.ofInt(lsb));
					// The member select is appended after any selects the value already carries,
					// so the proxy addresses the member's bits starting from the root value.
					XSelectProxy proxy = createMemberProxy(this, info, new XNamedComputedSelect(obj, bounds),
							new ArrayListContainer<XComputedSelect>(10), guardian);
					IRfNamedElement element = obj.getElement();
					IELParamValue value = XValueHolderFactory.applySelect(proxy.getResolvedValue(), proxy, false, false,
							element != null ? element.getLanguageKind() : LanguageKind.VLOG);
					// The selected bits are converted with the member's own context before being
					// wrapped as a PackedStructMember.
					return ELParamValueScope.create(new PackedStructMember(info.context.convertValue(value), element, info.context, proxy), null);
				}
				return ELParamValueScope.EMPTY;
			}
			return ELParamValueScope.EMPTY;
		}

		/**
		 * Prefers the wrapped value when it carries a proxy. For a proxy chain, every select from
		 * the root down is collected and the new select is added last, giving one flat proxy on
		 * the root. Otherwise a one-select proxy is built on the value itself.
		 */
		private static XSelectProxy createMemberProxy(IELParamValue value, StructMemberContextInfo info, XComputedSelect select,
				ArrayListContainer<XComputedSelect> selects, IHidEvaluationGuardian guardian) {
			IELParamValue inner = value.getWrapped();
			if (inner != null && inner.getSelectProxy() != null) {
				value = inner;
			}
			if (value.getSelectProxy() != null) {
				IELParamValue base = value;
				if (base != null && base.getSelectProxy() != null) {
					base = collectSelects(selects, base.getSelectProxy());
				}
				selects.add(select);
				return new XSelectProxy(base, selects, info.context, guardian);
			}
			return new XSelectProxy(value, select, info.context, guardian);
		}

		/**
		 * Appends the selects of the proxy chain, innermost first, and returns the
		 * value at its root.
		 */
		private static IELParamValue collectSelects(ArrayListContainer<XComputedSelect> selects, XSelectProxy proxy) {
			IELParamValue value = proxy.getResolvedValue();
			if (value != null && value.getSelectProxy() != null) {
				value = collectSelects(selects, value.getSelectProxy());
			}
			for (XComputedSelect select : proxy.selects) {
				selects.add(select);
			}
			return value;
		}

		/**
		 * A vector without the struct flag is expandable only when its element's data type has a
		 * packed dimension and getDimensions returns more than two entries. A flagged vector is
		 * expandable when it has members.
		 */
		@Override
		public boolean debuggerHasVariables(boolean filtered) {
			if (this.number instanceof VlogBitVector) {
				VlogBitVector vector = (VlogBitVector) this.number;
				if (!vector.hasFlag(true)) {
					IRfNamedElement element = getElement();
					if (!(element instanceof IRfAssociatedTypeElement)) {
						return false;
					}
					IDataType dataType = ((IRfAssociatedTypeElement) element).getDataType();
					if (dataType != null && dataType.hasPackedDimension()) {
						int[] dims = this.number.getDimensions();
						return dims != null && dims.length > 2;
					}
					return false;
				}
				Map<String, StructMemberContextInfo> members = vector.getMembers();
				return members != null && !members.isEmpty();
			}
			return false;
		}

		/**
		 * A vector without the struct flag is listed as packed array items. A flagged vector whose
		 * type is packed with more than two dimension entries is also listed as items, otherwise
		 * as struct members. Non-vector numbers give null.
		 */
		@Override
		public Map<DVTXVariableInfo, IELParamValue> debuggerGetVariables(boolean childEnclosingScope, boolean firstOnly) {
			if (!(this.number instanceof VlogBitVector)) {
				return null;
			}
			VlogBitVector vector = (VlogBitVector) this.number;
			if (!vector.hasFlag(true)) {
				return packedArrayVariables(vector);
			}
			IRfNamedElement element = getElement();
			if (!(element instanceof IRfAssociatedTypeElement)) {
				return null;
			}
			IDataType dataType = ((IRfAssociatedTypeElement) element).getDataType();
			int[] dims = this.number.getDimensions();
			if (dataType != null && dataType.hasPackedDimension() && dims != null && dims.length > 2) {
				return packedArrayVariables(vector);
			}
			Map<String, StructMemberContextInfo> members = vector.getMembers();
			if (members != null && !members.isEmpty()) {
				return structMemberVariables(firstOnly, members);
			}
			return null;
		}

		/**
		 * Each member is read through getValue with a hid built from the member name and the dummy
		 * guardian, then copied as a plain element-typed value. Members that cannot be read map to
		 * null, and firstOnly stops after the first member.
		 */
		private Map<DVTXVariableInfo, IELParamValue> structMemberVariables(boolean firstOnly, Map<String, StructMemberContextInfo> members) {
			Map<DVTXVariableInfo, IELParamValue> vars = new LinkedHashMap<>();
			for (Map.Entry<String, StructMemberContextInfo> entry : members.entrySet()) {
				String key = entry.getKey();
				IRfNamedElement element = entry.getValue().context.getScopeElement();
				ELParamValueScope scope = getValue(HidUtils.StandInHid.create(key, null, element,
						HidOccurrence.DUMMY_OCCURRENCE), null, IHidEvaluationGuardian.DUMMY_EVAL_GUARDIAN);
				IELParamValue memberValue = XUtils.getScopeValue(scope) == null ? null : create(scope.value.getNumber(), element, null);
				vars.put(new DVTXVariableInfo(key, DVTXVariableType.NO_TYPE),
						memberValue == null ? null : ParamValueNumber_Element.copyOf(memberValue));
				if (firstOnly) {
					break;
				}
			}
			return vars;
		}

		/**
		 * The item type comes from the element: a predefined field's associated type or its list
		 * item field, the element's own list item field, or the associated type of its associated
		 * type. When none is found the result is null.
		 */
		private Map<DVTXVariableInfo, IELParamValue> packedArrayVariables(VlogBitVector vector) {
			// entries are keyed "[index]" and sorted by index
			Map<DVTXVariableInfo, IELParamValue> vars = new TreeMap<>((o1, o2) -> {
				String name1 = o1.getName();
				String name2 = o2.getName();
				return Integer.parseInt(name1.substring(1, name1.length() - 1))
						- Integer.parseInt(name2.substring(1, name2.length() - 1));
			});
			IRfNamedElement element = getElement();
			if (!(element instanceof IRfAssociatedTypeElement)) {
				return null;
			}
			int[] dims = number.getDimensions();
			if (dims == null || dims.length == 0) {
				return null;
			}
			// dims[0] and dims[1] give the outer range, and the item width is the total width
			// divided by the item count. Example: a 32-bit vector with dims [3,0] gives 8-bit
			// items labelled [3], [2], [1], [0], with [3] sliced at offset 0.
			int left = dims[0];
			int right = dims[1];
			int width = vector.width();
			int offset = 0;
			IRfNamedElement itemType;
			if (element instanceof IRfFieldElement && element.isPredefined()) {
				IRfNamedElement fieldType = ((IRfFieldElement) element).xGetAssociatedType(null);
				if (fieldType instanceof IRfListType) {
					itemType = ((IRfListType) fieldType)
							.xGetItemField(null, ((IRfAssociatedTypeElement) fieldType).getAssociatedType());
				} else {
					itemType = ((IRfAssociatedTypeElement) fieldType).getAssociatedType();
				}
			} else if (element instanceof IRfListType) {
				itemType = ((IRfListType) element)
						.xGetItemField(null, ((IRfAssociatedTypeElement) element).getAssociatedType());
			} else {
				IRfNamedElement associatedType = ((IRfAssociatedTypeElement) element).getAssociatedType();
				if (!(associatedType instanceof IRfAssociatedTypeElement)) {
					return null;
				}
				if (associatedType instanceof IRfListType) {
					itemType = ((IRfListType) associatedType)
							.xGetItemField(null, ((IRfAssociatedTypeElement) associatedType).getAssociatedType());
				} else {
					itemType = ((IRfAssociatedTypeElement) associatedType).getAssociatedType();
				}
			}
			if (itemType == null) {
				return null;
			}
			if (left > right) {
				int itemWidth = width / (left - right + 1);
				for (int i = left; i >= right; i--) {
					vars.put(new DVTXVariableInfo("[" + Integer.toString(i) + "]", DVTXVariableType.NO_TYPE),
							ParamValueNumber_Element.create(vector.slice(offset, itemWidth), itemType, null));
					offset += itemWidth;
				}
				return vars;
			}
			// Ascending ranges label items from the left bound upward, again starting at offset 0.
			int itemWidth = width / (right - left + 1);
			for (int i = left; i <= right; i++) {
				vars.put(new DVTXVariableInfo("[" + Integer.toString(i) + "]", DVTXVariableType.NO_TYPE),
						ParamValueNumber_Element.create(vector.slice(offset, itemWidth), itemType, null));
				offset += itemWidth;
			}
			return vars;
		}

		/**
		 * Compact key and number pair. equals and equalsContent both compare the key and then the
		 * number through isEqualTo, and the hash combines key and number.
		 */
		public static class ParamKeyValueNumberCompact implements IELParamKeyValueCompact {

			protected final String key;
			protected final DVTNumber number;

			private ParamKeyValueNumberCompact(String key, DVTNumber number) {
				super();
				this.key = key;
				this.number = number;
			}

			/**
			 * Uses the private constructor directly, so an UNDEFINED number is kept as is rather
			 * than mapped to the shared UNDEFINED value.
			 */
			@Override
			public Object[] getValues() {
				return new Object[] { key, new ParamValueNumber(number) };
			}

			@Override
			public String toString() {
				return key + "=" + (number != null ? number.toString() : null);
			}

			@Override
			public int hashCode() {
				return Objects.hash(key, number);
			}

			@Override
			public boolean equals(Object obj) {
				if (this == obj)
					return true;
				if (obj == null)
					return false;
				if (getClass() != obj.getClass())
					return false;

				ParamKeyValueNumberCompact other = (ParamKeyValueNumberCompact) obj;
				if (Objects.equals(key, other.key) && number.isEqualTo(other.number))
					return true;
				return false;
			}

			public final boolean equalsContent(Object obj) {
				if (this == obj)
					return true;
				if (obj == null)
					return false;
				if (getClass() != obj.getClass())
					return false;

				ParamKeyValueNumberCompact other = (ParamKeyValueNumberCompact) obj;
				if (Objects.equals(key, other.key) && number.isEqualTo(other.number))
					return true;
				return false;
			}

			@Override
			public boolean matches(Object other, boolean contentOnly) {
				if (contentOnly) {
					return equalsContent(other);
				} else {
					return equals(other);
				}
			}

		}

		/**
		 * Both provenance factories keep only the number, tagged with the index and parser
		 * location of its source; the defparam form also keeps the target hierarchy path.
		 */
		@Override
		public IELParamValue fromConfig(int index, ParserPath parserPath) {
			return new ParamValueNumberFromConfig(number, index, parserPath);
		}

		@Override
		public IELParamValue fromDefparam(int index, ParserPath parserPath, ElementPath hierarchyPath) {
			return new ParamValueNumberFromDefparam(number, index, parserPath, hierarchyPath);
		}

		/**
		 * Prints the decimal form followed by the binary form in parentheses; unpacked arrays
		 * print only the decimal form.
		 */
		@Override
		public String toString() {
			if (number instanceof DVTUnpackedArray)
				return number.formatBase(10, false, false);
 			return number.formatBase(10, false, false) + " (" + number.formatBase(2, false, false) + ")";
		}

		@Override
		public String toRadixString(int radix) {
			return number.formatBase(radix, false, false);
		}

		@Override
		public String toDisplayString(BitVectorContext context, int radix, boolean flags, boolean skipInner) {
			return number.formatInContext(context, radix, flags, skipInner);
		}

		/**
		 * Builds "'{name:'h..., ...}" from the struct members, with leading zeros stripped from
		 * each hex value. Non-vectors and vectors without members give "'{}".
		 */
		public String structToString () {
			if(! (number instanceof VlogBitVector)) {
				return "'{}";
			}
			
			Map<String, StructMemberContextInfo> members = ((VlogBitVector)number).getMembers();
			
			if(members == null || members.isEmpty())
				return "'{}";

			Map<DVTXVariableInfo, IELParamValue> vars = structMemberVariables(false, members);
			
			StringBuilder sb = new StringBuilder("'{");
			
			for (IELParamValue xValue : vars.values()) {
				
				if(sb.length() > 2)
					sb.append(", ");
				
				if(!(xValue instanceof ParamValueNumber))
					continue;
				
				sb.append(xValue.getElement().getName()).append(":'h");
				
				XUtils.appendStrippingZeros(sb, ((ParamValueNumber)xValue).toRadixString(16));
				
			}
			
			sb.append("}");
			
			return sb.toString();

		}
		
		/**
		 * Plain number values have no manager; only ParamValueNumber_Element derives one from its
		 * element.
		 */
		@Override
		public ELManager getManager() {
			return null;
		}

		/**
		 * Number taken from a build configuration entry. The index and location take part in
		 * equality, hashing and the compact form, so values from different config entries stay
		 * distinct.
		 */
		public static class ParamValueNumberFromConfig extends ParamValueNumber {

			private int index;

			private ParserPath location;

			private ParamValueNumberFromConfig(DVTNumber number, int index, ParserPath location) {
				super(number);
				this.index = index;
				this.location = location;
			}

			public int getIndex() {
				return index;
			}

			public ParserPath getLocation() {
				return location;
			}

			@Override
			public boolean isFromConfig() {
				return true;
			}

			@Override
			public int hashCode() {
				final int prime = 31;
				int result = super.hashCode();
				result = prime * result + Objects.hash(index, location);
				return result;
			}

			/**
			 * The class check keeps a config value unequal to a plain number or a defparam value
			 * holding the same number.
			 */
			@Override
			public boolean equals(Object obj) {
				if (this == obj)
					return true;
				if (!super.equals(obj))
					return false;
				if (getClass() != obj.getClass())
					return false;
				ParamValueNumberFromConfig other = (ParamValueNumberFromConfig) obj;
				if (index == other.index && Objects.equals(location, other.location))
					return true;
				return false;
			}

			@Override
			public IELParamKeyValueCompact toCompact(String variableName) {
				return new ParamKeyValueNumberCompactFromConfig(variableName, number, index, location);
			}

			public static class ParamKeyValueNumberCompactFromConfig extends ParamKeyValueNumberCompact {

				private final int index;
				private final ParserPath location;

				private ParamKeyValueNumberCompactFromConfig(String key, DVTNumber number, int index, ParserPath location) {
					super(key, number);
					this.index = index;
					this.location = location;
				}

				@Override
				public Object[] getValues() {
					return new Object[] { key, new ParamValueNumberFromConfig(number, index, location) };
				}

				@Override
				public String toString() {
					return super.toString() + "@" + location + ":" + index;
				}

				@Override
				public int hashCode() {
					final int prime = 31;
					int result = super.hashCode();
					result = prime * result + Objects.hash(index, location);
					return result;
				}

				@Override
				public boolean equals(Object obj) {
					if (this == obj)
						return true;
					if (!super.equals(obj))
						return false;
					if (getClass() != obj.getClass())
						return false;
					ParamKeyValueNumberCompactFromConfig other = (ParamKeyValueNumberCompactFromConfig) obj;
					if (index == other.index && Objects.equals(location, other.location))
						return true;
					return false;
				}

				
			}

		}

		/**
		 * Number set by a defparam. It keeps the targeted hierarchy path next to the index and
		 * location, and all three take part in equality and hashing.
		 */
		public static class ParamValueNumberFromDefparam extends ParamValueNumber {

			private final int index;

			private final ParserPath location;

			private final ElementPath hierarchyPath;

			private ParamValueNumberFromDefparam(DVTNumber number, int index, ParserPath location, ElementPath hierarchyPath) {
				super(number);
				this.index = index;
				this.location = location;
				this.hierarchyPath = hierarchyPath;
			}

			public int getIndex() {
				return index;
			}

			public ParserPath getLocation() {
				return location;
			}

			@Override
			public ElementPath getHierarchyPath() {
				return hierarchyPath;
			}

			@Override
			public int hashCode() {
				final int prime = 31;
				int result = super.hashCode();
				result = prime * result + Objects.hash(hierarchyPath, index, location);
				return result;
			}

			@Override
			public boolean equals(Object obj) {
				if (this == obj)
					return true;
				if (!super.equals(obj))
					return false;
				if (getClass() != obj.getClass())
					return false;
				ParamValueNumberFromDefparam other = (ParamValueNumberFromDefparam) obj;
				if (Objects.equals(hierarchyPath, other.hierarchyPath) && index == other.index && Objects.equals(location, other.location))
					return true;
				return false;
			}

			@Override
			public IELParamKeyValueCompact toCompact(String variableName) {
				return new ParamKeyValueNumberCompactFromDefparam(variableName, number, index, location, hierarchyPath);
			}

			public static class ParamKeyValueNumberCompactFromDefparam extends ParamKeyValueNumberCompact {

				private final int index;
				private final ParserPath location;
				private final ElementPath hierarchyPath;

				private ParamKeyValueNumberCompactFromDefparam(String key, DVTNumber number, int index, ParserPath location, ElementPath hierarchyPath) {
					super(key, number);
					this.index = index;
					this.location = location;
					this.hierarchyPath = hierarchyPath;
				}

				@Override
				public Object[] getValues() {
					return new Object[] { key, new ParamValueNumberFromDefparam(number, index, location, hierarchyPath) };
				}

				@Override
				public String toString() {
					return super.toString() + "@" + location + ":" + index + ":" + hierarchyPath;
				}

				@Override
				public int hashCode() {
					final int prime = 31;
					int result = super.hashCode();
					result = prime * result + Objects.hash(hierarchyPath, index, location);
					return result;
				}

				@Override
				public boolean equals(Object obj) {
					if (this == obj)
						return true;
					if (!super.equals(obj))
						return false;
					if (getClass() != obj.getClass())
						return false;
					ParamKeyValueNumberCompactFromDefparam other = (ParamKeyValueNumberCompactFromDefparam) obj;
					if (Objects.equals(hierarchyPath, other.hierarchyPath) && index == other.index && Objects.equals(location, other.location))
						return true;
					return false;
				}

			}

		}

		/**
		 * Replaces the number and reports whether anything changed. A non-negative position on the
		 * old number is set again with withPosition. A direct change counts only when there is
		 * neither a wrapped value nor a proxy. With a null guardian, that local result is returned
		 * and no callback fires.
		 */
		@Override
		public boolean applyValue(IELParamValue newValues, IHidEvaluationGuardian guardian) {

			if(newValues == null) 
				return false;
			
			int radix = number.getPosition();
			
			boolean hasChanged = wrapped == null && selectProxy == null && !number.equals(newValues.getNumber());
			
			number = newValues.getNumber();
			if(radix >= 0)
				number = number.withPosition(radix, true);
			
			if(guardian == null)
				return hasChanged;
			
			// In interpreter mode the wrapped value is updated too, and then the proxy's base
			// value; a change in either counts.
			if(wrapped != null && guardian.isInterpreter()) {
				hasChanged |= wrapped.applyValue(newValues, guardian);
			}
			
			boolean propagatedValue = this.propagateToSelectProxy(guardian.isOnlyIfArrayItemExists());
			
			hasChanged |= propagatedValue;
			
			// Listeners are told once, after the wrapped value and the proxy base have both been
			// updated.
			if(hasChanged)
				guardian.callbackValueChanged(this);
						
			return hasChanged;
		}

		/**
		 * Writes this value back into the proxy's resolved value; returns false when there is no
		 * proxy or it has no resolved value.
		 */
		private boolean propagateToSelectProxy(boolean checkIsSet) {
		
			if(this.selectProxy == null)
				return false;
			
			IELParamValue resolvedValue = this.selectProxy.getResolvedValue();
			if(resolvedValue == null)
				return false;
			
			return resolvedValue.writeThrough(this.selectProxy, this, checkIsSet);
			
		}

		/**
		 * Called on the base value. Its own number is combined with the new bits through
		 * selectFrom at the proxy's selects and applied with the proxy's guardian, which can
		 * continue up a chain of proxies.
		 */
		@Override
		public boolean writeThrough(XSelectProxy selectProxy, IELParamValue newValue, boolean checkIsSet) {
			
			if(DVTNumber.isNullOrUndefined(newValue.getNumber()))
				return false;
			
			DVTNumber myNumber = getNumber();
			if(myNumber instanceof IDVTRangeSelectable) {
				IDVTRangeSelectable bitContainer = (IDVTRangeSelectable) myNumber;
				return this.applyValue(ofNumber(bitContainer.selectFrom(newValue.getNumber(), selectProxy.selects)), selectProxy.guardian);
			}
				
			return false;
		}

		@Override
		public String describe(boolean include) {
			return "N/A";
		}

		/**
		 * Tristate values and XValueHolder values are returned unchanged. Any other value is
		 * rebuilt as a tristate from its number and element only, so its wrapped value and proxy
		 * are not carried over.
		 */
		public static IELParamValue asTristate(IELParamValue newValue) {
			
			if(newValue instanceof ParamValueNumber_Tristate)
				return newValue;
			else if(newValue instanceof XValueHolder)
				return newValue;
			else {
				return new ParamValueNumber_Tristate(newValue.getNumber(), newValue.getElement());
			}
			
		}

		/**
		 * Packing goes through the type packer manager of the VLOG elaboration starter.
		 */
		public void pack(IRfNamedElement simElement, int pathTowardsRoot, MessagePacker packer, boolean which) throws Exception {
			XUVMElaborationStarters.findStarter(LanguageKind.VLOG).getTypePackerManager().pack(this, simElement, packer, pathTowardsRoot, which);
		}

	}

	/**
	 * Value naming a type element, with an optional number. For VLOG elements identity is the
	 * element alone; for other languages the number also counts.
	 */
	public static class ParamValueType implements IELParamValue {

		protected IRfNamedElement element;

		protected DVTNumber number;

		/**
		 * Compact key and type pair. Hash and equality use the key and element only, and the
		 * number is carried along only to rebuild the value.
		 */
		private static class ParamKeyValueTypeCompact implements IELParamKeyValueCompact {
			protected final String key;
			protected final IRfNamedElement element;

			protected final DVTNumber number;

			private ParamKeyValueTypeCompact(String key, DVTNumber number, IRfNamedElement element) {
				super();
				this.key = key;
				this.element = element;
				this.number = number;
			}

			@Override
			public Object[] getValues() {
				return new Object[] { key, new ParamValueType(element, number) };
			}

			@Override
			public String toString() {
				return key + "=" + (element != null ? element.getNameAndEnclosing() : number != null ? number.toString() : null);
			}

			@Override
			public int hashCode() {
				return Objects.hash(key, element);
			}

			@Override
			public boolean equals(Object obj) {
				if (this == obj)
					return true;
				if (obj == null)
					return false;
				if (getClass() != obj.getClass())
					return false;
				ParamKeyValueTypeCompact other = (ParamKeyValueTypeCompact) obj;
				if (Objects.equals(key, other.key) && Objects.equals(element, other.element))
					return true;
				return false;
			}

			private final boolean equalsContent(Object obj) {
				if (this == obj)
					return true;
				if (obj == null)
					return false;
				if (getClass() != obj.getClass())
					return false;
				ParamKeyValueTypeCompact other = (ParamKeyValueTypeCompact) obj;
				if (Objects.equals(key, other.key) && Objects.equals(element, other.element))
					return true;
				return false;
			}

			@Override
			public boolean matches(Object other, boolean contentOnly) {
				if (contentOnly) {
					return equalsContent(other);
				} else {
					return equals(other);
				}
			}

		}

		/**
		 * Type value taken from a build configuration entry; the index and location join equality,
		 * hashing and the compact form.
		 */
		public static class ParamValueTypeFromConfig extends ParamValueType {

			private static class ParamKeyValueTypeCompactFromConfig extends ParamKeyValueTypeCompact {

				private final int index;
				private final ParserPath location;

				private ParamKeyValueTypeCompactFromConfig(String key, DVTNumber number, IRfNamedElement element, int index, ParserPath location) {
					super(key, number, element);
					this.index = index;
					this.location = location;
				}

				@Override
				public Object[] getValues() {
					return new Object[] { key, new ParamValueTypeFromConfig(number, element, index, location) };
				}
				
				@Override
				public String toString() {
					return super.toString() + "@" + location + ":" + index;
				}

				@Override
				public int hashCode() {
					final int prime = 31;
					int result = super.hashCode();
					result = prime * result + index + Objects.hash(location);
					return result;
				}

				@Override
				public boolean equals(Object obj) {
					if (this == obj)
						return true;
					if (!super.equals(obj))
						return false;
					ParamKeyValueTypeCompactFromConfig other = (ParamKeyValueTypeCompactFromConfig) obj;
					if (index == other.index && Objects.equals(location, other.location))
						return true;
					return false;
				}

			}

			private final int index;

			private final ParserPath location;

			public ParamValueTypeFromConfig(DVTNumber number, IRfNamedElement element, int index, ParserPath location) {
				super(element, number);
				this.index = index;
				this.location = location;
			}

			public int getIndex() {
				return index;
			}

			public ParserPath getLocation() {
				return location;
			}

			@Override
			public boolean isFromConfig() {
				return true;
			}

			@Override
			public int hashCode() {
				final int prime = 31;
				int result = super.hashCode();
				result = prime * result + index + Objects.hash(location);
				return result;
			}

			@Override
			public boolean equals(Object obj) {
				if (this == obj)
					return true;
				if (!super.equals(obj))
					return false;
				if (getClass() != obj.getClass())
					return false;
				ParamValueTypeFromConfig other = (ParamValueTypeFromConfig) obj;
				if (index == other.index && Objects.equals(location, other.location))
					return true;
				return false;
			}

			@Override
			public IELParamKeyValueCompact toCompact(String variableName) {
				return new ParamKeyValueTypeCompactFromConfig(variableName, number, element, index, location);
			}

		}

		/**
		 * A null element gives the shared UNDEFINED value; the number may be null.
		 */
		public static IELParamValue of(IRfNamedElement element, DVTNumber num) {
			if (element == null)
				return IELParamValue.UNDEFINED;

			return new ParamValueType(element,num);
		}

		protected ParamValueType(IRfNamedElement element,DVTNumber num) {
			super();
			this.element = element;
			this.number = num;
		}

		@Override
		public IRfNamedElement getNamedElement() {
			return element;
		}

		@Override
		public DVTNumber getNumber() {
			return number;
		}

		/**
		 * All three copies share the same element and number objects.
		 */
		public IELParamValue snapshot() {
			return new ParamValueType(element,number);
		}

		@Override
		public IELParamValue copyValue() {
			return new ParamValueType(element,number);
		}

		public IELParamValue shallowCopy() {
			return new ParamValueType(element,number);
		}

		/**
		 * Consistent with equals: a VLOG element hashes by element alone, others combine the
		 * element and number hashes. The element must be non-null.
		 */
		@Override
		public int hashCode() {
			
			if(element.getLanguageKind() == LanguageKind.VLOG)
				return element.hashCode();
			
			final int prime = 31;
			int result = element.hashCode();
			return prime * result + Objects.hash(number);
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (!(obj instanceof ParamValueType))
				return false;
			ParamValueType other = (ParamValueType) obj;
			if (Objects.equals(element, other.element)) {
				if (element.getLanguageKind() == LanguageKind.VLOG)
					return true;
				return number.equals(other.number);
			}
			return false;
		}

		@Override
		public IELParamKeyValueCompact toCompact(String variableName) {
			return new ParamKeyValueTypeCompact(variableName, number, element);
		}

		@Override
		public IELParamValue fromConfig(int index, ParserPath parserPath) {
			return new ParamValueTypeFromConfig(number, element, index, parserPath);
		}

		@Override
		public String toString() {
			return toDisplayString(null, -1, true, false);
		}

		@Override
		public String toRadixString(int radix) {
			return toDisplayString(null, radix, false, false);
		}

		/**
		 * The base flags 7 are widened with 0x200 when a radix is given, 0x100 for resolve and
		 * 0x80 for skipPack, then passed to getQualifiedName; the context argument is not used.
		 * Example: radix 16 with resolve true and skipPack false give 7 | 0x200 | 0x100 = 0x307.
		 */
		@Override
		public String toDisplayString(BitVectorContext context, int radix, boolean resolve, boolean skipPack) {
			int flags = 7;
			if(radix != -1)
				flags |= 0x200;
			if(resolve)
				flags |= 0x100;
			if(skipPack)
				flags |= 0x80;
			return element.getQualifiedName(flags);
		}

		@Override
		public ELManager getManager() {
			return null;
		}
		
		/**
		 * Type values cannot be assigned; applyValue reports no change for any input.
		 */
		@Override
		public boolean applyValue(IELParamValue newValues, IHidEvaluationGuardian guardian) {
			return false;
		}

		@Override
		public String describe(boolean include) {
			return element.getQualifiedName(71);
		}


	}

	/**
	 * The array is sized to the map and filled in iteration order. Entries with a null key or
	 * value are skipped, so the array can end in null slots.
	 */
	@NotNull
	public Object[] toCompacts() {
		
		if (isEmpty()) {
			return EMPTY_COMPACTS;
		}

		int i = 0;
		IELParamKeyValueCompact[] comps = new IELParamKeyValueCompact[valueMap.size()];
		for (Map.Entry<String, IELParamValue> entry : valueMap.entrySet()) {
			String key = entry.getKey();
			if (key == null)
				continue;
			IELParamValue value = entry.getValue();
			if (value == null)
				continue;
			comps[i++] = value.toCompact(key);
		}
		return comps;
	}

	/**
	 * The evaluator receives this instance itself, not a copy, so later changes to the map are
	 * visible to it.
	 */
	public ELParamValuesHidEvaluator createHidEvaluator(@NotNull IRfNamedElement rootServiceElement, ElementPath givenHierarchyPath, @NotNull ELManager manager) {
		return new ELParamValuesHidEvaluator(rootServiceElement, this, givenHierarchyPath, manager);
	}

	public boolean isEmpty() {
		return valueMap.isEmpty();
	}

	public int size() {
		return valueMap.size();
	}

	/**
	 * Exposes the live map; keys written through it bypass normalization.
	 */
	public Map<String, IELParamValue> getValueMap() {
		return valueMap;
	}

	/**
	 * Chooses fastutil's own entry set when the map is a fastutil map and the standard entry set
	 * otherwise; copy, computeHash and sameValues iterate through it.
	 */
	public Iterator<? extends Map.Entry<String, IELParamValue>> entryIterator() {
		if(valueMap instanceof Object2ObjectMap<?, ?>) {
			return ((Object2ObjectMap<String, IELParamValue>) valueMap).object2ObjectEntrySet().iterator();
		} else {
			return valueMap.entrySet().iterator();
		}
		
	}

	/**
	 * Lowercases the key unless the values are case sensitive or the key
	 * contains a quote.
	 */
	private String normalizeKey(String key) {
		// Uses String.toLowerCase with the default locale. Example: in a case-insensitive instance
		// "Width" becomes "width" but "a'b" is kept as it is. The key must be non-null in that
		// mode.
		return !caseSensitive && key.indexOf("'") < 0 ? key.toLowerCase() : key;
	}

	public boolean isCaseSensitive() {
		return caseSensitive;
	}

	@NotNull
	public static ELParamValues fromArray(Object[] fromArray, boolean caseSensitive) {
		return fromArray(fromArray, caseSensitive, null);
	}

	/**
	 * @return a new empty instance if fromArray is null
	 */
	public static ELParamValues fromArray(Object[] fromArray, boolean caseSensitive, Predicate<String> keyFilter) {
		if (fromArray == null)
			return ELParamValues.createEmpty(caseSensitive);

		ELParamValues cfgToParams = ELParamValues.createWithCapacity(fromArray.length, caseSensitive);

		// Each element must be an IELParamKeyValueCompact. Pairs that are null or not exactly two
		// long are skipped, as are keys the filter rejects, and kept keys are stored exactly as
		// given.
		for (Object compact : fromArray) {
			Object[] pair = ((IELParamKeyValueCompact) compact).getValues();
			if (pair == null)
				continue;
			if (pair.length != 2)
				continue;
			String param = (String) pair[0];
			if (keyFilter != null && !keyFilter.test(param))
				continue;
			cfgToParams.putExact(param, (IELParamValue) pair[1]);
		}
		return cfgToParams;
	}

	@NotNull
	public static ELParamValues createEmpty(boolean caseSensitive) {
		return new ELParamValues(new OptimizedLinkedHashMap<String, IELParamValue>(), caseSensitive);
	}

	/**
	 * Capacities below 2 use OptimizedLinkedHashMap; larger ones use a fastutil linked open hash
	 * map presized to the capacity.
	 */
	@NotNull
	public static ELParamValues createWithCapacity(int capacity, boolean caseSensitive) {
		return new ELParamValues(
				(capacity < 2
						? new OptimizedLinkedHashMap<String, IELParamValue>()
						: (Map) new Object2ObjectLinkedOpenHashMap<String, IELParamValue>(capacity)),
				caseSensitive);
	}

	/**
	 * Common fields of a defparam record: the parameter name, the targeted hierarchy path and the
	 * source location.
	 */
	private abstract static class DefparamValueTuple {

		public final String name;
		public final ElementPath path;
		public final ParserPath parserPath;

		public DefparamValueTuple(String name, ElementPath path, ParserPath parserPath) {
			this.name = name;
			this.path = path;
			this.parserPath = parserPath;
		}

	}

	/**
	 * Defparam given in a build configuration, kept as its raw string value together with its
	 * index there.
	 */
	public static final class BuildConfigParamKeyValueLocationTuple extends DefparamValueTuple {

		public final String value;
		public final int index;

		public BuildConfigParamKeyValueLocationTuple(String name, String value, ElementPath path, int index, ParserPath parserPath) {
			super(name, path, parserPath);
			this.value = value;
			this.index = index;
		}
		
		@Override
		public String toString() {
			return value + " @" + path;
		}

	}

	/**
	 * Defparam from source code, kept as its assignment operator and the parameter element.
	 */
	public static final class ParamKeyValueLocationTuple extends DefparamValueTuple {

		public final IHidOperator operator;
		public final IRfNamedElement element;

		public ParamKeyValueLocationTuple(String name, IHidOperator operator, ElementPath path, IRfNamedElement element, ParserPath parserPath) {
			super(name, path, parserPath);
			this.operator = operator;
			this.element = element;
		}

		@Override
		public String toString() {
			return operator + " @" + path;
		}

	}

	/**
	 * Indexes build-config defparams twice: by exact path and name, and by lower-cased path and
	 * lower-cased name. A later addition with the same key replaces the earlier one in each index.
	 */
	public static class BuildConfigDefparams {

		private final Map<ElementPath, Map<String, BuildConfigParamKeyValueLocationTuple>> defparamsByPath = new HashMap<>();
		private final Map<ElementPath, Map<String, BuildConfigParamKeyValueLocationTuple>> defparamsByLowerPath = new HashMap<>();

		/**
		 * @return the map of parameters to be defined in a specific module scope,
		 *         looked up by exact path if simulation is set, else by lower-case
		 *         path
		 */
		public Map<String, BuildConfigParamKeyValueLocationTuple> getDefparams(ElementPath resolveHierarchicalPaths,
				boolean simulation) {
			// Returns null when no defparam targets the path. When simulation is false, the caller
			// must pass a path already lower-cased with copyLowerCase, since that index is keyed
			// that way.
			if (simulation) {
				return defparamsByPath.get(resolveHierarchicalPaths);
			} else {
				return defparamsByLowerPath.get(resolveHierarchicalPaths);
			}
		}

		/**
		 * Add a defparam for module scope given by a specific path
		 *
		 * @return the value previously stored under the lower-case path and name
		 */
		public BuildConfigParamKeyValueLocationTuple addDefparam(ElementPath path, BuildConfigParamKeyValueLocationTuple value) {
			Map<String, BuildConfigParamKeyValueLocationTuple> defparams = defparamsByPath.computeIfAbsent(path,
					p -> new HashMap<>());
			defparams.put(value.name, value);

			defparams = defparamsByLowerPath.computeIfAbsent(path.copyLowerCase(),
					p -> new HashMap<>());
			// Names that differ only in case collide in the lower-case index and the last one
			// wins; the return value reflects that index only.
			return defparams.put(value.name.toLowerCase(), value);
		}

		public void clear() {
			defparamsByPath.clear();
			defparamsByLowerPath.clear();
		}

	}

	/**
	 * Holds an unevaluated expression object. It cannot be assigned, copies share the same
	 * expression object, and equality and hash delegate to it.
	 */
	public static class ParamValueExpression implements IELParamValue {

		IHidObject object;

		private ParamValueExpression(IHidObject newValue) {
			this.object = newValue;
		}

		public static ParamValueExpression of(IHidObject newValue) {
			return new ParamValueExpression(newValue);
		}

		@Override
		public ELManager getManager() {
			return null;
		}

		@Override
		public boolean applyValue(IELParamValue newValues, IHidEvaluationGuardian guardian) {
			return false;
		}

		public IELParamValue snapshot() {
			return ParamValueExpression.of(object);
		}

		@Override
		public IELParamValue copyValue() {
			return ParamValueExpression.of(object);
		}

		public IELParamValue shallowCopy() {
			return ParamValueExpression.of(object);
		}

		@Override
		public String toString() {
			return HidUtils.toString(object, false, true);
		}

		@Override
		public String toDisplayString(BitVectorContext context, int radix, boolean b, boolean c) {
			StringBuilder builder = HidUtils.toStringBuilder(object, true, true, false, true, true, false);
			return builder.toString();
		}

		@Override
		public String describe(boolean include) {
			return "N/A";
		}
		
		@Override
		public boolean equals(Object obj) {
			if (obj instanceof ParamValueExpression) {
				return object.equals(((ParamValueExpression) obj).object);
			}
			return false;
		}
		
		@Override
		public int hashCode() {
			return object.hashCode();
		}

	}

	/**
	 * Lists "key = value" pairs in parentheses. Unless TestHelper.isPluginPathSet() is true,
	 * output stops with "..." once the text passes 1000 characters; the check runs before each
	 * entry, so the last entry added may run past the limit.
	 */
	@Override
	public String toString() {

		boolean reclimit = TestHelper.isPluginPathSet();
		StringJoiner sj = new StringJoiner(",");

		for (Map.Entry<String, IELParamValue> entry : valueMap.entrySet()) {

			if (!reclimit && sj.length() > 1000) {
				sj.add("...");
				break;
			}

			String scopeString = ELUtils.toDisplayString(entry.getValue());

			sj.add(entry.getKey() + " = " + scopeString);
		}

		return "(" + sj.toString() + ")";
	}
	
	/**
	 * Same layout and length limit as toString, but each value is formatted with toDisplayString
	 * using the given context, radix and flags.
	 */
	public String formatValues(BitVectorContext context, int radix, boolean flags, boolean skipInner) {

		boolean reclimit = TestHelper.isPluginPathSet();
		StringJoiner sj = new StringJoiner(",");

		for (Map.Entry<String, IELParamValue> entry : valueMap.entrySet()) {

			if (!reclimit && sj.length() > 1000) {
				sj.add("...");
				break;
			}

			String scopeString = entry.getValue().toDisplayString(context, radix, flags, skipInner);

			sj.add(entry.getKey() + " = " + scopeString);
		}

		return "(" + sj.toString() + ")";
	}

	/**
	 * Formats each entry as "k => v", or as ".k(v)" when dropParens is false, using the value's
	 * literal string; entries are joined with ", " and a null value prints as nothing.
	 */
	public String describeIndices(boolean dropParens) {
		
		if (dropParens)
			return valueMap.entrySet().stream()
					.map(entry -> entry.getKey() + " => " + (entry.getValue() != null ? entry.getValue().toLiteralString(false) : ""))
					.collect(Collectors.joining(", "));
		else
			return valueMap.entrySet().stream()
					.map(entry -> "." + entry.getKey() + "(" + (entry.getValue() != null ? entry.getValue().toLiteralString(false) : "")
							+ ")")
					.collect(Collectors.joining(", "));
	}

	/**
	 * The hash depends on iteration order, and because + binds tighter than ^, each step computes
	 * (31 * result + keyHash) ^ valueHash. Example: one entry with key hash 3 and value hash 5
	 * gives (31 + 3) ^ 5 = 34 ^ 5 = 39.
	 */
	public int computeHash() {
		int result = 1;

		if (valueMap != null) {
			for (Iterator<? extends Map.Entry<String, IELParamValue>> iter = entryIterator(); iter.hasNext();) {
				Map.Entry<? extends String, ? extends IELParamValue> entry = iter.next();
				String key = entry.getKey();
				IELParamValue value = entry.getValue();
				result = 31 * result + key.hashCode() ^ value.hashCode();
			}
		} else {
			result = 31 * result;
		}

		return result;
	}

	/**
	 * Stricter than map equality: both instances must agree on case sensitivity and size. Entries
	 * are compared pairwise in iteration order, key by key and value by value, so equal contents
	 * in a different order are reported as different.
	 */
	public boolean sameValues(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ELParamValues other = (ELParamValues) obj;

		if (caseSensitive != other.caseSensitive)
			return false;

		if (valueMap == null) {
			if (other.valueMap != null)
				return false;
		} else if (other.valueMap == null) {
			return false;
		} else if (valueMap.size() != other.valueMap.size()) {
			return false;
		} else {

			Iterator<? extends Map.Entry<String, IELParamValue>> iterator1 = entryIterator();
			Iterator<? extends Map.Entry<String, IELParamValue>> iterator2 = other.entryIterator();
			while(iterator1.hasNext() && iterator2.hasNext()) {
				
				Map.Entry<String,IELParamValue> entry1 = iterator1.next();
				Map.Entry<String,IELParamValue> entry2 = iterator2.next();
				
				if (!entry1.getKey().equals(entry2.getKey())) {
					return false;
				}

				if (!entry1.getValue().equals(entry2.getValue())) {
					return false;
				}
			}
		}

		return true;
	}


}
