package ro.evvono.dvt.elaboration.model;

import java.math.BigInteger;
import java.util.BitSet;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.msgpack.core.MessagePacker;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.ELParamValues.ParamValueNumber;
import ro.evvono.dvt.interpreter.IXIterator;
import ro.evvono.dvt.interpreter.IXLoopAction;
import ro.evvono.dvt.interpreter.XArrayValueHolder;
import ro.evvono.dvt.interpreter.XComputedSelect;
import ro.evvono.dvt.interpreter.XSelectProxy;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.interpreter.XValueHolderFactory;
import ro.evvono.dvt.interpreter.sim.XSimRegion;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement.NetType;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidNameAndSelects;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.UnknownHidObjectEvaluationException;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.BitSetUtils;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.IDVTMemberSelectable;
import ro.evvono.dvt.utils.IDVTRangeSelectable;
import ro.evvono.dvt.utils.MaskType;
import ro.evvono.dvt.utils.VlogBitVector;

public interface IELParamValue extends IHidEvaluator {
	public final static IELParamValue UNDEFINED = new UndefinedXValue();
	public final static IELParamValue NULL = new NullXValue();
	public final static IELParamValue EMPTY = new EmptyXValue();
	public final static IELParamValue VOID = new VoidXValue();
	public final static IELParamValue BBOX = new BBoxValue();
	/** Returned by an update that found nothing to change. */
	public final static IELParamValue UNCHANGED = new UndefinedXValue();
	
	@Override
	public default boolean isInterpreter(){
		return true;
	}
	
	public default void setValueFrom(IELParamValue value) {
		// nothing to do
		return;
	}
	
	public default IELParamValue getAlternateValue(){
		return null;
	}
	
	public default XSelectProxy getSelectProxy(){
		return null;
	}
	
	public default void setSelectProxy(XSelectProxy proxy){
		// nothing to do
		return;
	}
	
	/**
	 * The value this one wraps (its master value), or null for a value that wraps nothing.
	 */
	public default IELParamValue getWrapped(){
		return null;
	}
	
	public default void setWrapped(IELParamValue value){
		// nothing to do
		return;
	}
	
	public default IELParamValue resolve(){
		return this;
	}
	
	/**
	 * Return true, if the current value is NULL
	 * <br>The value returned is TRUE only for NULL values, and FALSE for all other values, even for UNDEFINED values
	 * @return value
	 */
	public default boolean isNull(){
		return false;
	}
	
	public default boolean isTrue(){
		DVTNumber number = getNumber();
		if(number != null && number.isTrue()){
			return true;
		}
		return false;
	}
	
	public default boolean isFalse(){
		DVTNumber number = getNumber();
		if(number != null && number.isFalse()){
			return true;
		}
		return false;
	}
	
	public default void setFlag(boolean flag){
		// nothing to do
		return;
	}
	
	public boolean applyValue(IELParamValue value, IHidEvaluationGuardian evaluator);
	
	/**
	 * A copy of the value; values that never change are shared.
	 */
	public default IELParamValue copyValue() {
		return this;
	}
	
	/**
	 * The complement of the value; values without one are their own complement.
	 */
	public default IELParamValue getComplement() {
		return this;
	}
	
	/**
	 * The value this one is derived from; a plain value is its own base.
	 */
	public default IELParamValue getBaseValue() {
		return this;
	}
	
	public default IELParamValue compareEq(IELParamValue value, BitVectorContext context){
		return UNDEFINED;
	}
	
	public default IELParamValue compareNeq(IELParamValue value, BitVectorContext context){
		return UNDEFINED;
	}
		
	public default boolean isCacheable(){
		return true;
	}
	
	public default DVTNumber getNumber(){
		return DVTNumber.UNDEFINED;
	}
	
	public default boolean writeThrough(XSelectProxy proxy, IELParamValue value, boolean onlyExisting){
		return false;
	}
	
	public default void collectHids(List<IHidObject> result, IHidEvaluator evaluator, IXLoopAction loopController, IHidEvaluationGuardian evalGuardian){
		return;
	}
	
	/**
	 * These conversions throw for an undefined number instead of returning a default.
	 */
	public default int getIntValue(){
		DVTNumber number = getNumber();
		if(DVTNumber.isNullOrUndefined(number)){
			throw new UnsupportedOperationException();
		}
		return number.intValue2();
	}
	
	public default long getLongValue(){
		DVTNumber number = getNumber();
		if(DVTNumber.isNullOrUndefined(number)){
			throw new UnsupportedOperationException();
		}
		return number.bigIntegerValue().longValue();
	}
	
	public default BigInteger getBigValue(){
		DVTNumber number = getNumber();
		if(DVTNumber.isNullOrUndefined(number)){
			throw new UnsupportedOperationException();
		}
		return number.bigIntegerValue();
	}

	/**
	 * Key that orders numeric values in sorted containers (associative array keys): the number's
	 * integer value, zero when the number is missing or undefined.
	 */
	public default BigInteger getCompareKey() {
		DVTNumber number = getNumber();
		if (DVTNumber.isNullOrUndefined(number)) {
			return BigInteger.ZERO;
		}
		return number.bigIntegerValue();
	}
	
	public String toDisplayString(BitVectorContext context, int bindBase, boolean verbose, boolean longStrings);
	
	public default String toStringWithWidth(int width){
		return toString();
	}
	
	public default boolean isIndexed(){
		return false;
	}
	
	public default IELParamKeyValueCompact toCompact(String key){
		throw new UnsupportedOperationException();
	}
	
	public default IELParamValue fromConfig(int start, ParserPath path){
		throw new UnsupportedOperationException();
	}
	
	public default IELParamValue fromDefparam(int start, ParserPath path, ElementPath elementPath ){
		throw new UnsupportedOperationException();
	}
	
	/**
	 * Returns null for null input, and the same instance when there is nothing to strip.
	 */
	public static IELParamValue stripNonDriveMasks(IELParamValue value) {
		if (value == null) {
			return null;
		}
		if (value instanceof XValueHolder) {
			return value;
		}

		DVTNumber number = value.getNumber();
		if (!(number instanceof VlogBitVector)) {
			return value;
		}

		VlogBitVector bitVector = (VlogBitVector) number;
		
		EnumMap<MaskType, BitSet> masks = bitVector.getMaskMap();
		if (masks == null) {
			return value;
		}

		// Keeps value, X/Z and other non-drive masks but drops every drive-strength mask; holders
		// and non bit-vector numbers are returned untouched.
		return ParamValueNumber.ofNumber(VlogBitVector.withMasks(bitVector, VlogBitVector.filterMasks(masks, MaskType.NonDriveStrengthMasks)));
	}

	public static IELParamValue promoteSupplyToStrong(IELParamValue value) {
		if (value == null) {
			return null;
		}
		if (value instanceof XValueHolder) {
			return value;
		}

		DVTNumber number = value.getNumber();
		if (!(number instanceof VlogBitVector)) {
			return value;
		}

		EnumMap<MaskType, BitSet> masks = number.getMaskMap();
		if (masks == null) {
			return value;
		}
		
		// Work on a copy so the caller's bit vector keeps its supply masks; only the returned
		// value is rewritten.
		IELParamValue res = ParamValueNumber.ofNumber(VlogBitVector.copyOf((VlogBitVector)number));
		masks = res.getNumber().getMaskMap();
		
		// A supply0 bit is folded into strong0 by OR-ing the masks, e.g. supply0 = 0b0011 and
		// strong0 = 0b0100 give strong0 = 0b0111, then supply0 is dropped.
		BitSet supply0MaskValue = masks.getOrDefault(MaskType.supply0, new BitSet());
		if (!supply0MaskValue.isEmpty()) {
			BitSet strong0MaskValue = (BitSet) masks.getOrDefault(MaskType.strong0, new BitSet()).clone();
			strong0MaskValue.or(supply0MaskValue);

			masks.put(MaskType.strong0, strong0MaskValue);
			masks.remove(MaskType.supply0);
		}

		BitSet supply1MaskValue = masks.getOrDefault(MaskType.supply1, new BitSet());
		if (!supply1MaskValue.isEmpty()) {
			BitSet strong1MaskValue = (BitSet) masks.getOrDefault(MaskType.strong1, new BitSet()).clone();
			strong1MaskValue.or(supply1MaskValue);

			masks.put(MaskType.strong1, strong1MaskValue);
			masks.remove(MaskType.supply1);
		}
		
		return res;
	}

	/**
	 * Unlike the other mask helpers this one does not accept null; getNumber is called directly on
	 * the input.
	 */
	public static IELParamValue removeStrongMasks(IELParamValue value) {
		if (value instanceof XValueHolder) {
			return value;
		}

		DVTNumber number = value.getNumber();
		if (!(number instanceof VlogBitVector)) {
			return value;
		}

		VlogBitVector bitVector = (VlogBitVector) number;
		EnumMap<MaskType, BitSet> masks = bitVector.getMaskMap();
		if (masks == null) {
			return value;
		}

		// strong0/strong1 are removed from a copy of the mask map, so the input vector keeps its
		// masks and only the result loses them.
		EnumMap<MaskType, BitSet> maskToRemove = new EnumMap<MaskType, BitSet>(masks);
		maskToRemove.remove(MaskType.strong0);
		maskToRemove.remove(MaskType.strong1);
		
		return ParamValueNumber.ofNumber(VlogBitVector.withMasks(bitVector, VlogBitVector.nonEmptyMasks(maskToRemove)));
	}

	/**
	 * Writes newValue into this value and notifies waiters or callbacks. An UNDEFINED newValue is
	 * rejected and this is returned unchanged. In linter mode a differing value goes to the
	 * guardian instead of being applied.
	 */
	public default IELParamValue updateHidValue(IHidOperator operator, IELParamValue newValue, int group, AtomicBoolean changed, int threadId, IHidEvaluator updateEvaluator, IHidObject object, IHidEvaluationGuardian evaluator) {
		
		if (ELUtils.isUndefined(newValue)) {
			evaluator.logError("Fail to update to UNDEFINED value");
			return this;
		}
		
		IRfNamedElement element = getElement();
		
		if(evaluator.isLinterStaticAnalysisMode()) {
			if(!this.equals(newValue)) {
				evaluator.guardValueUpdate(element, operator, this, newValue);
			}
			else {
				applyValue(newValue, evaluator);
			}
			return this;
		}
		
		if (updateEvaluator.isInterpreter()) {
			Hid hid = XUtils.asHid(object);
			boolean isNetHid = XUtils.isNet(hid);

			// Net strength is applied before the strong masks are removed, so strengths produced
			// by the net type, such as pull or supply, survive this step.
			if (isNetHid && newValue instanceof ParamValueNumber) {
				newValue = applyNetStrength(hid, newValue);
			}

			newValue = removeStrongMasks(newValue);

			IELParamValue base = XUtils.unwrapValue(this, true);
			
			// for a packed struct member, use the select proxy of its base value
			XSelectProxy selectProxy = this.getSelectProxy();
			if(base instanceof ParamValueNumber.PackedStructMember) { 
				selectProxy = base.getSelectProxy();
			}

			//=========================================================
			//TRISTATE
			//=========================================================
			if (selectProxy != null) {
				IELParamValue objectValue = selectProxy.getValue();

				// For a tristate object the new value is written into a fresh all-Z copy of the
				// object through a holder on the same selection, so bits outside the selection end
				// up as Z rather than old values, and the update is then rerouted to the object.
				if (objectValue instanceof ParamValueNumber.ParamValueNumber_Tristate) {
					// drivers
					IELParamValue localNewValue = newValue.getAlternateValue();

					// fill in tristate with result for drivers
					if (localNewValue instanceof ParamValueNumber.ParamValueNumber_Tristate) {
						IELParamValue val = ((ParamValueNumber.ParamValueNumber_Tristate) localNewValue).resolveDrivers(operator, updateEvaluator, newValue, evaluator);
						if (val != null) newValue = val;
					}

					VlogBitVector objectVal = (VlogBitVector)objectValue.getNumber();
					IELParamValue newObjectVal = ParamValueNumber.ofNumber(VlogBitVector.withMasks(objectVal, VlogBitVector.maskOfWidth(MaskType.Z, objectVal.getWidth())));
					
					// apply the new value on the all-Z object value through a holder, then update the object hid
					XValueHolderFactory.applySelect(newObjectVal, new XSelectProxy(newObjectVal, selectProxy.selects, selectProxy.bitVectorContext, evaluator), false, false, LanguageKind.VLOG).applyValue(newValue, evaluator);
					
					// Thread id -1 keeps the recursive call from resuming waiting threads by id.
					return objectValue.updateHidValue(operator, newObjectVal, group, changed, -1, updateEvaluator, object, evaluator);
				}
			}
			//=========================================================

			int hidIndex = evaluator.getFactory().getIndex(base, false);

			// Without an operator and without a registered hid there is no one to notify, so the
			// value is only applied.
			if (operator == null && hidIndex < 0) {
				// no operator and no registered hid
				applyValue(newValue, evaluator);
				return this;
			}

			XSimRegion.XRegionKind partition = this.isInactive() ? XSimRegion.XRegionKind.Inactive : XSimRegion.XRegionKind.Active;

			if (!isNetHid && hidIndex < 0) {
				// not a net and no registered hid

				applyValue(newValue, evaluator);

				if (threadId >= 0) evaluator.getFactory().scheduleResume(threadId, partition);

				return this;
			}

			// The flag is OR-ed so that a change seen by an earlier update in the same group is
			// not cleared.
			changed.set(this.applyValue(newValue, evaluator) || changed.get());

			if (!changed.get()) {
				// Predefined output ports are recognised by the "<out_" name prefix.
				boolean isOutPort = (element != null && element.isPredefined() && element.getName().startsWith("<out_"));

				if(!isOutPort) return this;

				// out ports get a callback even when the value did not change
				IELParamValue val = this.resolve();
				evaluator.callbackValueChanged(hidIndex, operator, updateEvaluator, null, val);
				return this;
			}

			evaluator.getFactory().scheduleResume(hidIndex, partition);

			// Waiting threads are resumed on every change, but value callbacks need an operator
			// and only fire for nets.
			if (operator == null) return this;

			if (isNetHid) {
				IELParamValue val = this.resolve();
				evaluator.callbackValueChanged(hidIndex, operator, updateEvaluator, null, val);
			}
		} else { // elaborator evaluator

			// val is captured before applyValue, so updateValue in the HID branch receives the
			// value this held before the update.
			IELParamValue val = this.resolve();
			XSelectProxy selectProxy = this.getSelectProxy();
			Hid hid = null;

			applyValue(newValue, evaluator);

			switch (object.getHidKind()){
			
			case ACCESS:{
				if(selectProxy == null){
					throw new UnknownHidObjectEvaluationException(object);
				}
				hid = ((HidAccess)object).getParentHid();
				// applyValue wrote the element through the select into the host value, so the
				// hid is updated with the whole host value, not with the selected element
				val = selectProxy.getResolvedValue();
			} //NO BREAK
			case HID:{
				if(hid == null) hid = (Hid)object;
				
				HidAccess hidAccess = hid.getParentAccess();
				
				// access kinds 2 and 0 are updated through the host hid
				if (hidAccess == null ||
						hidAccess.getAccessKind() != 2 &&
						hidAccess.getAccessKind() != 0
						) {

					// Any access kind other than 0 or 2 updates the hid directly by name; group >
					// 1 is passed as the last flag.
					updateEvaluator.updateValue(hid.getName(), null, val, group > 1);
					return this;
				}
				
				if (hidAccess != null && hidAccess.getAccessKind() == 0) {
					
					Hid hostHid = hid.getAncestorHid();
					IELParamValue hostVal = XUtils.unwrapValue(XUtils.getScopeValue(ELUtils.evaluateHidObject(hostHid, updateEvaluator, BitVectorContext.forElement(null, false), evaluator)), true);
					if (ELUtils.isUndefined(hostVal)) {
						throw new UnknownHidObjectEvaluationException(object);
					}
					
					List<HidNameAndSelects> accessInfo = hid.getHidAccessList(updateEvaluator, evaluator);
					// The first access entry names the host member and carries the selects; the
					// remaining entries are passed on as the member path.
					HidNameAndSelects hasInfo = accessInfo.iterator().next();
					ListContainer<XComputedSelect> selects;
					if ((selects = hasInfo.selects) != null) {
						DVTNumber selVal = hostVal.getNumber();
						// Every select must be computed and applicable to the current value,
						// otherwise the hid cannot be evaluated.
						for (XComputedSelect sel : selects) {
							if (sel == null || sel.values == null) {
								throw new UnknownHidObjectEvaluationException(object);
							}
							if (!(selVal instanceof IDVTRangeSelectable)) {
								throw new UnknownHidObjectEvaluationException(object);
							}
							selVal = ((IDVTRangeSelectable) selVal).selectPart(sel, false, LanguageKind.VLOG);
						}
						if (!(selVal instanceof IDVTMemberSelectable)) {
							throw new UnknownHidObjectEvaluationException(object);
						}
						DVTNumber hostMemberVal = ((IDVTMemberSelectable) selVal).evaluateSelects(updateEvaluator, newValue.getNumber(), accessInfo.subList(1, accessInfo.size()), evaluator);

						// The updated member is written back into the selected slice of the host,
						// and the whole host value is stored.
						val = ParamValueNumber.ofNumber(((IDVTRangeSelectable) hostVal.getNumber()).selectFrom(hostMemberVal, selects));
						updateEvaluator.updateValue(hostHid.getName(), null, val, group > 1);
						return this;
					}
					if (!(hostVal.getNumber() instanceof IDVTMemberSelectable)) {
						throw new UnknownHidObjectEvaluationException(object);
					}
					DVTNumber v = ((IDVTMemberSelectable) hostVal.getNumber()).evaluateSelects(updateEvaluator, newValue.getNumber(), accessInfo, evaluator);
					val = ParamValueNumber.ofNumber(v);
					updateEvaluator.updateValue(hostHid.getName(), null, val, group > 1);
					return this;

				}
			}
			// NO BREAK
			case IMPLICIT:
			case OPERATOR:
			case HOLDER:
			default:{
				throw new UnknownHidObjectEvaluationException(object);
			}
			}
		}
		return this;
	}

	public default boolean isInactive() {
		return false;
	}

	/**
	 * Only tri0/tri1 and supply0/supply1 nets change the value; array holders and all other net
	 * types pass through.
	 */
	public default IELParamValue applyNetStrength(Hid hid, IELParamValue newValue) {
		if (newValue instanceof XArrayValueHolder) {
			// don't apply any masks
			return newValue;
		}

		NetType netType1 = XUtils.getNetTypeOfHid(hid);
		if (netType1 == NetType.TRI_0 || netType1 == NetType.TRI_1) {
			// tri0 has a strong pull-down resistor, tri1 a strong pull-up resistor
			// 1. first apply the resolution algorithm
			// 2. mask the result with pull strengths
			VlogBitVector resolEleData = (VlogBitVector) resolveNetValue(netType1, newValue, netType1).getNumber();
			
			// Drive masks from resolution are replaced by one uniform strength covering every bit,
			// e.g. width 4 gives pull0 = 0b1111 for tri0.
			EnumMap<MaskType, BitSet> m = VlogBitVector.filterMasks(resolEleData.getMaskMap(), MaskType.NonDriveStrengthMasks);
			if (m == null) {
				m = new EnumMap<MaskType, BitSet>(MaskType.class);
			}

			m.put(netType1 == NetType.TRI_0 ? MaskType.pull0 : MaskType.pull1, BitSetUtils.lowBits(resolEleData.getWidth()));

			resolEleData = VlogBitVector.withMasks(resolEleData, m);

			return ParamValueNumber.ofNumber(resolEleData);
		}
		if (netType1 == NetType.SUPPLY0 || netType1 == NetType.SUPPLY1) {
			// supply0 is continuously driven low, supply1 continuously driven high
			// 1. first apply the resolution algorithm
			// 2. mask the result with supply strengths
			VlogBitVector resolEleData = (VlogBitVector) resolveNetValue(netType1, newValue, netType1).getNumber();

			EnumMap<MaskType, BitSet> m = VlogBitVector.filterMasks(resolEleData.getMaskMap(), MaskType.NonDriveStrengthMasks);
			if (m == null) {
				m = new EnumMap<MaskType, BitSet>(MaskType.class);
			}

			m.put(netType1 == NetType.SUPPLY0 ? MaskType.supply0 : MaskType.supply1, BitSetUtils.lowBits(resolEleData.getWidth()));

			resolEleData = VlogBitVector.withMasks(resolEleData, m);

			return ParamValueNumber.ofNumber(resolEleData);
		}
		// other net types keep the value as it is
		return newValue;
	}

	// supports all types of nets
	public default IELParamValue resolveNetValue(NetType netType, IELParamValue newValue, NetType irefNetType) {
		if (newValue instanceof XValueHolder) {
			// don't apply any masks
			return newValue;
		}

		// simplified logic to handle NONE net types
		if (netType == NetType.NONE) {
			return stripNonDriveMasks(newValue);
		}
		
		DVTNumber numberHid = getNumber();
		if(DVTNumber.isNullOrUndefined(numberHid)){
			return newValue;
		}
		DVTNumber numberNew = newValue.getNumber();
		
		int k = numberHid.getWidth();

		// the logic below works with masks; ignore non VlogBitVector data
		if ((numberHid instanceof VlogBitVector) && (numberNew instanceof VlogBitVector)) {
			VlogBitVector m1 = (VlogBitVector) numberHid;
			VlogBitVector m2 = (VlogBitVector) numberNew;

			// extract x and z masks
			BigInteger xbase = (m1.getMaskBits(MaskType.X) == null) ? BigInteger.ZERO : BitSetUtils.toBigInteger(m1.getMaskBits(MaskType.X));
			BigInteger zbase = (m1.getMaskBits(MaskType.Z) == null) ? BigInteger.ZERO : BitSetUtils.toBigInteger(m1.getMaskBits(MaskType.Z));

			BigInteger unknownx = (m2.getMaskBits(MaskType.X) == null) ? BigInteger.ZERO : BitSetUtils.toBigInteger(m2.getMaskBits(MaskType.X));
			BigInteger unknownz = (m2.getMaskBits(MaskType.Z) == null) ? BigInteger.ZERO : BitSetUtils.toBigInteger(m2.getMaskBits(MaskType.Z));

			// resolved masks by drive strength
			EnumMap<MaskType, BitSet> drvMasks = new EnumMap<MaskType, BitSet>(MaskType.class);
			for (MaskType mt : MaskType.DriveStrengths) {
				drvMasks.put(mt, new BitSet());
			}

			BigInteger retxMask = BigInteger.ZERO;
			BigInteger retzMask = BigInteger.ZERO;
			BigInteger retMask = BigInteger.ZERO;

			for (int i = 0; i < k; i++) {
				// base x bit
				boolean bx = (irefNetType != null) ? false : xbase.testBit(i);

				// new z bit
				boolean by = unknownz.testBit(i);

				// base z bit
				boolean bz = (irefNetType != null) ? false : zbase.testBit(i);

				// new x bit
				boolean by1 = unknownx.testBit(i);

				// base value bit
				boolean b0 = (irefNetType != null) ? (irefNetType == NetType.TRI_1 || irefNetType == NetType.SUPPLY1) : m1.bigIntegerValue().testBit(i);

				// new value bit
				boolean by0 = m2.bigIntegerValue().testBit(i);

				// get base strengths
				MaskType[] base = (irefNetType != null) ? (((irefNetType == NetType.TRI_0) || (irefNetType == NetType.TRI_1)) ? new MaskType[] { MaskType.pull0, MaskType.pull1 } : new MaskType[] { MaskType.supply0, MaskType.supply1 })
						: toStrengthPair(VlogBitVector.driveStrengthAt(m1.getMaskMap(), i));

				// get new value strengths
				MaskType[] unknownBits = toStrengthPair(VlogBitVector.driveStrengthAt(m2.getMaskMap(), i));

				// Strength arrays hold the 0-strength at index 0 and the 1-strength at index 1;
				// the bit value picks one of them.
				MaskType baseStrength = b0 ? base[1] : base[0];
				MaskType unknownBitStrength = by0 ? unknownBits[1] : unknownBits[0];

				// resolve
				switch (netType) {
				case WAND: {
					// Wired-AND: any X meeting a non-0 bit or a Z gives X, Z with Z gives Z, and a
					// 1 with a 1 or a Z gives 1.
					if (bx == true && by1 == true || b0 == true && by1 == true || by0 == true && bx == true || bz == true && by1 == true || by == true && bx == true) {
						retxMask = retxMask.setBit(i);
					} else if (bz == true && by == true) {
						retzMask = retzMask.setBit(i);
					} else {
						boolean r = (b0 && by0) || (b0 && by) || (bz && by0);

						if (r) {
							retMask = retMask.setBit(i);
						}
					}
					break;
				}
				case WOR: {
					// Wired-OR: a 1 on either side wins over X and Z.
					if (b0 == true || by0 == true) {
						// a 1 on either side wins
						retMask = retMask.setBit(i);
					} else if (bx == true || by1 == true) {
						retxMask = retxMask.setBit(i);
					} else if (bz == true && by == true) {
						retzMask = retzMask.setBit(i);
					}
					break;
				}
				case TRI_0: // fall through intended
				case SUPPLY0:
				case TRI_1: // fall through intended
				case SUPPLY1:
				case WIRE: { //Wire and Supply nets can have any data type.
					if (bz == true && by == true) {
						// both values are Z
						if ((netType == NetType.TRI_0)) {
							// tri0 resolves to 0
						} else if ((netType == NetType.TRI_1)) {
							retMask = retMask.setBit(i);
						} else {
							retzMask = retzMask.setBit(i);
						}

					} else if (bx == true) {
						// base value is X
						if (by1 == true) {
							MaskType lowerZ = MaskType.driveStrongerThan(base[0], unknownBits[0]) ? base[0] : unknownBits[0];
							MaskType higherZ = MaskType.driveStrongerThan(base[1], unknownBits[1]) ? base[1] : unknownBits[1];

							MaskType.updateMaskBit(drvMasks, lowerZ, i);
							MaskType.updateMaskBit(drvMasks, higherZ, i);
							retxMask = retxMask.setBit(i);
						} else if (by == true) {
							MaskType.updateMaskBit(drvMasks, base[0], i);
							MaskType.updateMaskBit(drvMasks, base[1], i);
							retxMask = retxMask.setBit(i);
						} else {
							MaskType lowerZ = base[0];
							MaskType higherZ = base[1];

							// Ordinals give strength order here, so a lower ordinal is taken as
							// weaker for the low end and stronger for the high end.
							MaskType lowerDrv = unknownBitStrength.ordinal() <= lowerZ.ordinal() ? unknownBitStrength : lowerZ;
							MaskType higherDrv = unknownBitStrength.ordinal() <= higherZ.ordinal() ? higherZ : unknownBitStrength;

							byte[] bits = computeDriveBits(by0, unknownBitStrength, base);

							// The two drive bits differ, so the known side only partly overrides
							// the X, and the result stays X over the whole strength range.
							if (bits[0] != bits[1]) {
								// both are set
								MaskType.updateMaskBit(drvMasks, lowerDrv, i);
								MaskType.updateMaskBit(drvMasks, higherDrv, i);
								retxMask = retxMask.setBit(i);
							} else {
								if (bits[0] == 2) {
									// both are set
									MaskType.updateMaskBit(drvMasks, lowerDrv, i);
									MaskType.updateMaskBit(drvMasks, higherDrv, i);
									retxMask = retxMask.setBit(i);
								} else if (bits[0] == 1) {
									MaskType.updateMaskBit(drvMasks, unknownBitStrength, i);

									retMask = retMask.setBit(i);
								} else if (bits[0] == 0) {
									MaskType.updateMaskBit(drvMasks, unknownBitStrength, i);
								}
							}
						}
					} else if (by1 == true) {
						// new value is X
						if (bx == true) {
							MaskType lowerZ = MaskType.driveStrongerThan(base[0], unknownBits[0]) ? base[0] : unknownBits[0];
							MaskType higherZ = MaskType.driveStrongerThan(base[1], unknownBits[1]) ? base[1] : unknownBits[1];

							MaskType.updateMaskBit(drvMasks, lowerZ, i);
							MaskType.updateMaskBit(drvMasks, higherZ, i);
							retxMask = retxMask.setBit(i);
						} else if (bz == true) {
							// base value is Z
							MaskType.updateMaskBit(drvMasks, unknownBits[0], i);
							MaskType.updateMaskBit(drvMasks, unknownBits[1], i);
							retxMask = retxMask.setBit(i);
						} else {
							MaskType lowerZ = unknownBits[0];
							MaskType higherZ = unknownBits[1];

							MaskType lowerDrv = baseStrength.ordinal() <= lowerZ.ordinal() ? baseStrength : lowerZ;
							MaskType higherDrv = baseStrength.ordinal() <= higherZ.ordinal() ? higherZ : baseStrength;

							byte[] bits = computeDriveBits(b0, baseStrength, unknownBits);

							if (bits[0] != bits[1]) {
								// both are set
								MaskType.updateMaskBit(drvMasks, lowerDrv, i);
								MaskType.updateMaskBit(drvMasks, higherDrv, i);
								retxMask = retxMask.setBit(i);
							} else {
								if (bits[0] == 2) {
									// both are set
									MaskType.updateMaskBit(drvMasks, lowerDrv, i);
									MaskType.updateMaskBit(drvMasks, higherDrv, i);
									retxMask = retxMask.setBit(i);
								} else if (bits[0] == 1) {
									MaskType.updateMaskBit(drvMasks, baseStrength, i);

									retMask = retMask.setBit(i);
								} else if (bits[0] == 0) {
									MaskType.updateMaskBit(drvMasks, baseStrength, i);
								}
							}
						}
					} else if ((bz == true && by0 == true) || (by == true && b0 == true)) {
						// one side is Z and the other is 1
						retMask = retMask.setBit(i);

						if (bz == true) {
							// base is Z - use the new value's drive strength
							MaskType.updateMaskBit(drvMasks, unknownBitStrength, i);
						} else {
							// new value is Z - use the base net drive strength
							MaskType.updateMaskBit(drvMasks, baseStrength, i);
						}
					} else if ((bz == true && by0 == false) || (by == true && b0 == false)) {
						// one side is Z and the other is 0
						MaskType.updateMaskBit(drvMasks, bz == true ? unknownBitStrength : baseStrength, i);
					} else {
						// both bits are known
						if (MaskType.equalDrive(baseStrength, unknownBitStrength)) {
							if (b0 != by0) {
								// equal drive strengths with different values resolve to X
								MaskType.updateMaskBit(drvMasks, baseStrength, i);
								MaskType.updateMaskBit(drvMasks, unknownBitStrength, i);
								retxMask = retxMask.setBit(i);
							} else {
								// both bits are the same
								MaskType.updateMaskBit(drvMasks, baseStrength, i);

								retMask = (b0 == true) ? retMask.setBit(i) : retMask;
							}
						} else if (MaskType.driveStrongerThan(baseStrength, unknownBitStrength)) {
							MaskType.updateMaskBit(drvMasks, baseStrength, i);

							retMask = (b0 == true) ? retMask.setBit(i) : retMask;
						} else if (!MaskType.driveStrongerThan(baseStrength, unknownBitStrength)) {
							// second bit holds larger drive
							MaskType.updateMaskBit(drvMasks, unknownBitStrength, i);

							retMask = (by0 == true) ? retMask.setBit(i) : retMask;
						}
					}
					break;
				}
				}
			}

			// Empty X/Z masks become null, so a result with no unknown bits carries no X/Z
			// entries.
			if (BigInteger.ZERO.equals(retxMask)) {
				retxMask = null;
			}
			if (BigInteger.ZERO.equals(retzMask)) {
				retzMask = null;
			}
			EnumMap<MaskType, BitSet> xzmasks = null;
			if (retxMask != null || retzMask != null) {
				xzmasks = new EnumMap<MaskType, BitSet>(MaskType.class);
				if (retxMask != null) {
					xzmasks.put(MaskType.X, BitSetUtils.toBitSet(retxMask));
				}
				if (retzMask != null) {
					xzmasks.put(MaskType.Z, BitSetUtils.toBitSet(retzMask));
				}
			}
			for (Map.Entry<MaskType, BitSet> e : drvMasks.entrySet()) {
				BitSet v = e.getValue();
				// Empty drive masks are skipped.
				if (v != null && !v.isEmpty()) {
					if (xzmasks == null) {
						xzmasks = new EnumMap<MaskType, BitSet>(MaskType.class);
					}
					xzmasks.put(e.getKey(), v);
				}
			}

			// Width and type come from the base value; element, enum wrapper, alternate value and
			// select proxy come from newValue.
			IELParamValue res = ParamValueNumber.create(VlogBitVector.withValueAndMasks((VlogBitVector) numberHid, retMask, xzmasks),
					newValue.getElement(), newValue.getEnumTypeWrapper());

			res.setValueFrom(newValue.getAlternateValue());
			res.setSelectProxy(newValue.getSelectProxy());

			return res;
		}

		return newValue;
	}

	/**
	 * The strengths of one bit as {0-strength, 1-strength}.
	 */
	public static MaskType[] toStrengthPair(VlogBitVector.DriveStrength strength) {
		return new MaskType[] { strength.lowStrength, strength.highStrength };
	}

	/**
	 * For each end of the other side's strength range, returns 0, 1 or 2. 0 means the result there
	 * is a known 0 and 1 a known 1, both taken from whichever side is stronger. 2 means both sides
	 * drive that end equally and disagree, which gives X. For example, when drvbit[0] is stronger
	 * than mskt, position 0 is always 0.
	 */
	public static byte[] computeDriveBits(boolean bhd, MaskType mskt, MaskType[] drvbit) {
		// computes on which drive strengths the original net value is important
		// on position 0 - lower drive strength
		// on position 1 - higher drive strength
		// possible output 0, 1, 2
		byte[] res = new byte[2];
		if (MaskType.equalDrive(drvbit[0], mskt)) {
			res[0] = bhd ? (byte) 2 : (byte) 0;
		} else if (MaskType.driveStrongerThan(drvbit[0], mskt)) {
			res[0] = (byte) 0;
		} else {
			res[0] = bhd ? (byte) 1 : (byte) 0;
		}

		if (MaskType.equalDrive(drvbit[1], mskt)) {
			// At the high end, equal strengths give X only when the driving bit is 0; a driving 1
			// agrees with the 1-strength and gives 1.
			res[1] = !bhd ? (byte) 2 : (byte) 1;
		} else if (MaskType.driveStrongerThan(drvbit[1], mskt)) {
			res[1] = (byte) 1;
		} else {
			res[1] = bhd ? (byte) 1 : (byte) 0;
		}

		return res;
	}

	class BBoxEvaluationException extends RuntimeException {
		private static final long serialVersionUID = 1L;
	}

	public static IELParamValue createZeroValue(BitVectorContext context) {
		IELParamValue res = ParamValueNumber.ofNumber(VlogBitVector.ZERO_BIT);
		if (context != null) {
			res = context.convertValue(res);
		}
		return res;
	}

	public static IELParamValue createOneValue(BitVectorContext context) {
		IELParamValue res = ParamValueNumber.ofNumber(VlogBitVector.ONE_BIT);
		if (context != null) {
			res = context.convertValue(res);
		}
		return res;
	}

	/**
	 * The unknown value has width 1 without a context, otherwise the context width before
	 * adapting.
	 */
	public static IELParamValue createUnknownValue(BitVectorContext context, boolean isUnknown) {
		MaskType unkType = (isUnknown ? MaskType.UNKNOWN : MaskType.X);
		if (context == null) {
			return ParamValueNumber.ofNumber(VlogBitVector.ofMaskType(unkType, 1));
		}
		return context.convertValue(ParamValueNumber.ofNumber(VlogBitVector.ofMaskType(unkType, context.getWidth())));
	}
	
	public default String toLiteralString(boolean isEscaped) {
		return toDisplayString(null, 10, isEscaped, false);
	}

	/**
	 * The value to use in place of this one; a holder of several values picks one.
	 */
	public default IELParamValue simplify() {
		return this;
	}

	/**
	 * The value this one stands for; plain values stand for themselves.
	 */
	public default IELParamValue unwrap() {
		return this;
	}

	/**
	 * The value to store for a new owner: a copy of a plain value.
	 */
	public default IELParamValue getNextValue() {
		return copyValue();
	}

	/**
	 * The value that stands for the given (watched) value: a plain value passes it on as it is;
	 * a value holder takes it over and stands for it itself.
	 */
	public default IELParamValue setWatcher(IELParamValue watched) {
		return watched;
	}

	public default String describe(boolean debug) {
		return toDisplayString(null, 10, false, false);
	}

	/**
	 * True for values made of named members.
	 */
	public default boolean isCompound() {
		return false;
	}

	/**
	 * True for a struct, or for a union when forceOnUnion is set.
	 */
	public default boolean isCertain(boolean forceOnUnion) {
		return false;
	}

	/**
	 * True for a union.
	 */
	public default boolean isFullyKnown() {
		return false;
	}

	/**
	 * The result of a call evaluated in this value; plain values are their own result.
	 */
	public default IELParamValue getResult(BitVectorContext context) {
		return this;
	}

	public default IXIterator iterateHids(List<IHidObject> hidName, IHidEvaluator evaluator, IHidEvaluationGuardian evaluationGuardian) {
		return null;
	}

	public default IELParamValue getNullValue() {
		return NULL;
	}

	public class VoidXValue extends UndefinedXValue {
		@Override
		public String toDisplayString(BitVectorContext c, int bindBase, boolean showQuotes, boolean dotNotInPath) {
			return "[void]";
		}
	}

	public class BBoxValue extends UndefinedXValue {

		@Override
		public String toDisplayString(BitVectorContext c, int bindBase, boolean showQuotes, boolean dotNotInPath) {
			return "[black-box]";
		}

		@Override
		public boolean isBBox() {
			return true;
		}
	}

	public class EmptyXValue extends UndefinedXValue {
		@Override
		public String toDisplayString(BitVectorContext c, int bindBase, boolean showQuotes, boolean dotNotInPath) {
			return "[empty]";
		}
	}

	public class NullXValue extends UndefinedXValue {
		@Override
		public boolean isNull() {
			return true;
		}

		@Override
		public String toDisplayString(BitVectorContext c, int bindBase, boolean showQuotes, boolean dotNotInPath) {
			return "[null]";
		}

		@Override
		public IELParamValue compareEq(IELParamValue other, BitVectorContext c) {
			// NULL equals only another null value; the result is 1 or 0, adapted to the context
			// when one is given.
			IELParamValue res = other.isNull() ? ParamValueNumber.ofNumber(VlogBitVector.ONE_BIT) : ParamValueNumber.ofNumber(VlogBitVector.ZERO_BIT);
			return c != null ? c.convertValue(res) : res;
		}

		@Override
		public IELParamValue compareNeq(IELParamValue other, BitVectorContext c) {
			IELParamValue res = !other.isNull() ? ParamValueNumber.ofNumber(VlogBitVector.ONE_BIT) : ParamValueNumber.ofNumber(VlogBitVector.ZERO_BIT);
			return c != null ? c.convertValue(res) : res;
		}

		@Override
		public void packValue(IRfAssociatedTypeElement def, MessagePacker packer, boolean allowNull) throws Exception {
			packer.packInt(0);
		}
	}

	/**
	 * Shared base for the singleton sentinels. Equality is by identity, copying and complement
	 * return the same instance, and path resolution returns the sentinel itself.
	 */
	public class UndefinedXValue implements IELParamValue {
		@Override
		public boolean applyValue(IELParamValue newValue, IHidEvaluationGuardian evaluator) {
			return false;
		}

		@Override
		public IELParamValue copyValue() {
			return this;
		}

		@Override
		public IELParamValue getComplement() {
			return this;
		}

		@Override
		public IELParamValue getBaseValue() {
			return null;
		}

		@Override
		public String toDisplayString(BitVectorContext c, int bindBase, boolean showQuotes, boolean dotNotInPath) {
			return "N/A";
		}

		@Override
		public ELManager getManager() {
			return null;
		}

		@Override
		public int hashCode() {
			return System.identityHashCode(this);
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			return false;
		}

		@Override
		public String toLiteralString(boolean dotNotInPath) {
			return "N/A";
		}

		@Override
		public IELParamValue fromConfig(int pathStartIndex, ParserPath path) {
			return this;
		}
		
		@Override
		public IELParamValue fromDefparam(int start, ParserPath path, ElementPath elementPath ){
			return this;
		}
	}

	public default void packValue(IRfAssociatedTypeElement def, MessagePacker packer, boolean allowNull) throws Exception {
		// nothing is packed by default
	}

	public default boolean isPresent(boolean strictRange) {
		DVTNumber number = getNumber();
		if (!DVTNumber.isNullOrUndefined(number)) {
			return true;
		}
		return false;
	}

	public default boolean matchesCase(boolean strictRange) {
		DVTNumber number = getNumber();
		if (number != null && number.matchesCase(strictRange)) {
			return true;
		}
		return false;
	}
	
	public default boolean isWildcard(){
		DVTNumber number = getNumber();
		// X and Z bits act as wildcards in a case item
		if (number != null && number.hasAnyMask(MaskType.X, MaskType.Z)) {
			return true;
		}
		return false;
	}

	/** The value written in the given radix. */
	public default String toRadixString(int radix) {
		return toDisplayString(null, radix, false, false);
	}

	/** True for a value given by the build configuration; only those values override it. */
	public default boolean isFromConfig() {
		return false;
	}

	/** True for a tristate net value, which resolves several drivers; only that value overrides it. */
	public default boolean isTristate() {
		return false;
	}
	
	public default boolean isSigned(){
		return false;
	}

	/**
	 * The width in bits of the value; holders of structures sum their members.
	 */
	public default int getBitWidth() {
		return getWidth();
	}

	/**
	 * Width -1 marks an undefined number.
	 */
	public default int getWidth() {
		DVTNumber number = getNumber();
		return DVTNumber.isNullOrUndefined(number) ? -1 : number.getWidth();
	}
	
	/**
	 * Values with an undefined number count as numeric; only a defined non-numeric number gives
	 * false.
	 */
	public default boolean isNumeric() {
		DVTNumber number = getNumber();
		// isSigned() marks a string vector, the one non-numeric number
		if (!DVTNumber.isNullOrUndefined(number) && number.isSigned()) {
			return false;
		}
		return true;
	}

	/**
	 * True when some bit of the number is unknown to the analysis (an UNKNOWN mask, as made by
	 * createUnknownValue with isUnknown set), as opposed to a simulated X.
	 */
	public default boolean isUnknown() {
		DVTNumber number = getNumber();
		return number != null && number.hasAnyMask(MaskType.UNKNOWN);
	}

	/**
	 * True when the value gives no usable number: the number is undefined or has X, Z or unknown
	 * bits.
	 */
	public default boolean isUnresolved() {
		DVTNumber number = getNumber();
		return DVTNumber.isNullOrUndefined(number) || number.hasAnyMask(MaskType.X, MaskType.Z, MaskType.UNKNOWN);
	}

	/** True when some bit of the number is X or Z. */
	public default boolean hasXZ() {
		DVTNumber number = getNumber();
		return number != null && number.hasAnyMask(MaskType.X, MaskType.Z);
	}
}
