package ro.evvono.dvt.utils;

import java.math.BigInteger;
import java.util.EnumMap;
import java.util.List;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XArrayValueHolder;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.model.reflection.IRfCompositeTypeElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfListType;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants;

/** The context in which numbers are resolved while interpreting expressions.
 * A number resolved against this context is adapted to the context's width and sign.
 * */
public class BitVectorContext {
	/**
	 * The constant-context markers and unsizedNumber are built with the same arguments, so they
	 * are told apart only by reference identity (==), never by value; each must stay a separate
	 * instance.
	 */
	private static final DVTNumber unknownNumber = VlogBitVector.createWithValue(false, 0, 0, BigInteger.ZERO);
	/**
	 * Unlike the other markers, this one is created signed, and the constant branches use this
	 * marker to force a signed result.
	 */
	private static final DVTNumber oneNumber = VlogBitVector.createWithValue(true, 0, 0, BigInteger.ZERO);
	private static final DVTNumber zeroNumber = VlogBitVector.createWithValue(false, 0, 0, BigInteger.ZERO);

	private boolean deferred;

	/** Set for contexts created for a range */
	private boolean explicitWidth;
	private boolean implicit;
	private boolean forced;
	private boolean pinned;
	private boolean adjustSign;
	private boolean strict;
	private boolean realContext;
	/** Set once a conditional (ternary) operator has sized its operands in this context. */
	private boolean ternaryResolved;
	/** Set for a context whose width is fixed by the operand itself (self-determined). */
	private boolean selfDetermined;
	/** The operator that made this context for its operands, if any; copies keep it. */
	private HidOperator origin;
	private List<MaskType> maskTypes;
	private XArrayValueHolder arrayHolder;

	protected DVTNumber number;
	
	/**
	 * If known, the type element for which this context was created.
	 * */
	protected IRfNamedElement contextType;

	protected final IRfNamedElement scopeElement;
	
	/**
	 * When set, it is returned by getEffectiveElement instead of the scope element.
	 * */
	private IRfNamedElement overrideElement;


	/**
	 * At least one of number and contextType must be given; real-number contexts are detected here
	 * once and may later be switched by resolveAgainstContext or setRealContext.
	 */
	protected BitVectorContext(DVTNumber number, IRfNamedElement contextType, IRfNamedElement scopeElement) {
		if (number == null && contextType == null) {
			throw new IllegalArgumentException("Context number and context type cannot be both null!");
		}

		this.number = number;
		this.contextType = contextType;
		this.scopeElement = scopeElement;
		this.explicitWidth = false;
		this.pinned = false;
		this.implicit = true;
		this.forced = false;
		this.strict = false;
		this.deferred = false;
		this.realContext = number instanceof VlogRealNumber;
	}

	/** Returns the context of an unpacked struct or array, otherwise a new context for the number */
	public static BitVectorContext forNumber(DVTNumber number, IRfNamedElement scopeElement) {
		if (number instanceof DVTUnpackedStruct) {
			return ((DVTUnpackedStruct) number).getContext();
		}
		if (number instanceof DVTUnpackedArray) {
			return ((DVTUnpackedArray) number).getContext();
		}
		return new BitVectorContext(number, null, scopeElement);
	}

	/**
	 * Same as forNumber, but keeps the type element for which the context is created.
	 */
	public static BitVectorContext forNumberWithType(DVTNumber number, IRfNamedElement contextType, IRfNamedElement scopeElement) {
		if (number instanceof DVTUnpackedStruct) {
			return ((DVTUnpackedStruct) number).getContext();
		}
		if (number instanceof DVTUnpackedArray) {
			return ((DVTUnpackedArray) number).getContext();
		}
		return new BitVectorContext(number, contextType, scopeElement);
	}

	/** Create an unsized context */
	public static BitVectorContext forElement(IRfNamedElement scopeElement, boolean strict) {
		BitVectorContext result = new BitVectorContext(unsizedNumber, null, scopeElement);
		result.forced = strict;
		return result;
	}

	/**
	 * Builds a context of exactly size bits, for example size 8 gives msb 7 and lsb 0; size 0 or
	 * less falls back to a single bit.
	 */
	public static BitVectorContext forRange(int size, boolean signed, IRfNamedElement scopeElement) {
		BitVectorContext result = new BitVectorContext(VlogBitVector.createWithFlags(true, size > 0 ? size - 1 : 0, 0, null, false, signed), null, scopeElement);
		result.explicitWidth = true;
		result.implicit = false;
		return result;
	}

	/**
	 * Only 0 and 1 get their own marker; any other number maps to the unknown marker, and the one
	 * flag sets forced rather than choosing the marker.
	 */
	public static BitVectorContext forConstant(IRfNamedElement scopeElement, boolean one, int number) {
		DVTNumber val = number == 0 ? zeroNumber : (number == 1 ? oneNumber : unknownNumber);

		BitVectorContext result = new BitVectorContext(val, null, scopeElement);
		result.forced = one;
		result.explicitWidth = false;
		return result;
	}


	/**
	 * Returns a new context of the same width with an explicit width; the current context is
	 * returned unchanged when it has no number.
	 */
	public BitVectorContext deriveRange(boolean signed) {
		if (number == null) {
			return this;
		}
		// Contexts without an explicit width always produce a signed derived range; explicit ones
		// keep the number's own sign.
		boolean ext = explicitWidth ? false : true;
		BitVectorContext result = new BitVectorContext(VlogBitVector.createWithBounds(ext || number.isSigned(), number.width() - 1, 0, signed ? number.getDimensions() : null, number.isRealValued()), null, scopeElement);
		result.implicit = false;
		result.forced = forced;
		result.explicitWidth = true;
		return result;
	}

	/**
	 * Any scope element that is not a VHDL element counts as unelaborated; the cast fails if the
	 * scope element is not an IRfScopeElement.
	 */
	public boolean isUnelaborated() {
		return !ELUtils.isVhdlElement((IRfScopeElement)scopeElement);
	}

	public boolean isConstantValue() {
		return number == zeroNumber || number == oneNumber || number == unknownNumber;
	}

	public boolean isRangeSelectable() {
		if (number instanceof IDVTRangeSelectable && ((IDVTRangeSelectable)number).hasRange()) {
			return true;
		}
		return false;
	}

	public boolean isVhdlFunction(){
	    return number instanceof VhdlFunction;
	}

	public boolean isPackageInstantiation(){
	    return number instanceof VhdlPackageInstantiation;
	}

	public IRfNamedElement getScopeElement() {
		return scopeElement;
	}
	
	/**
	 * A mask range needs exactly two mask types, because applyMask passes the first and second
	 * entries to resolveXWith.
	 */
	public boolean hasMaskRange() {
		if (maskTypes != null) {
			return maskTypes.size() == 2;
		}
		return false;
	}

	public List<MaskType> getMaskTypes() {
		return maskTypes;
	}
	
	public void setMaskTypes(List<MaskType> maskTypes) {
		this.maskTypes = maskTypes;
	}
	
	public IELParamValue applyMask(IELParamValue value){
		if (!hasMaskRange()) return value;
		
		if (value instanceof ELParamValues.ParamValueType) {
			return value; // nothing to do in this case!
		} else if (value instanceof ELParamValues.ParamValueNumber) {
			if (!(value.getNumber() instanceof VlogBitVector)) return value;
			DVTNumber res = ((VlogBitVector)value.getNumber()).resolveXWith(maskTypes.get(0), maskTypes.get(1));
			return ELParamValues.ParamValueNumber.create(res, value.getElement(), value.getEnumTypeWrapper());
		} else {
			return value;
		}
	}

	/**
	 * Unsized and constant contexts accept every operator. Sized real and plain vector contexts
	 * also accept all operators, while other sized contexts accept only relational and equality
	 * comparisons.
	 */
	public boolean acceptsOperator(HidOperator operator) {
		if (!isUnsized() && !isConstantValue()) {
			if (number instanceof VlogAbstractRealNumber) return true;
			if (number instanceof VlogBitVector && ((VlogBitVector)number).isPlain()) {
				return true;
			}
			if ((operator.getOperatorKind() == IHidOperatorConstants.OperatorKind.BINARY_OPERATOR && operator.isRelational()) || operator.isEqualityOrInequality()) {
				return true; // this is a comparison that will return a boolean, no need to care about context width
			}
			return false;
		}
		return true; // in case of unsized or constant contexts, it does not matter
	}

	public ELParamValueScope convertScope(ELParamValueScope scope){
		IELParamValue val = XUtils.getScopeValue(scope);
		if (val instanceof ELParamValues.ParamValueNumber) {
			return ELParamValueScope.create(convertValue(val), XUtils.getScopeEvaluator(scope));
		}
		return scope; // nothing to do if this is not a ParamValueNumber
	}

	/**
	 * The origin link is skipped for constant contexts, so a value produced from a constant
	 * context does not point back to its source.
	 */
	public IELParamValue convertValue(IELParamValue value)  {
		if (value instanceof ELParamValues.ParamValueType) {
			return value; // nothing to do in this case!
		} else if (value instanceof ELParamValues.ParamValueNumber) {
			IELParamValue res = ELParamValues.ParamValueNumber.create(resolveNumber(value.getNumber()), value.getElement(), value.getEnumTypeWrapper());
			if (!isConstantValue()) {
				// keep the origin of the converted value
				res.setWrapped(value);
			}
			return res;
		} else {
			return value;
		}
	}
	
	public static final DVTNumber unsizedNumber = VlogBitVector.createWithValue(false, 0, 0, BigInteger.ZERO);;

	/**
	 * The constant branch keeps the other vector's width, as in resolveNumber, so a constant
	 * context never changes the width of the value.
	 */
	public DVTNumber resolveBitVector(VlogBitVector othVect) {
		if (isUnsized()) {
			// unsized does not do anything!
			return othVect;
		}
		if (isConstantValue()) {
			return VlogBitVector.createFull(number == oneNumber || (number == unknownNumber ? false : othVect.isSigned()), othVect
							.width() - 1, 0, VlogBitVector.cachedPair(othVect.width() - 1, 0), true, false, false, false, othVect.getMembers(),
							othVect.getMaskMap(), othVect.bigIntegerValue());
		}
		if (number instanceof VlogBitVector) {

			// With adjustSign set, the context's own number is replaced, so the new sign stays for
			// every later resolution through this context.
			if(adjustSign && this.number.isSigned() != othVect.isSigned()) {
				this.number = VlogBitVector.withSigned((VlogBitVector)this.number, othVect.isSigned());
			}

			VlogBitVector bitvect = (VlogBitVector)this.number;
			if (bitvect.hasUnknownBits()) {
				return bitvect;
			}
			if (othVect.hasUnknownBits()) {
				return othVect;
			}
			if (bitvect.isPlain()) {
				VlogBitVector othVect2 = othVect;
				boolean unelab = isUnelaborated();
				if (unelab && !othVect2.isPlain()) {
					othVect2 = othVect2.toPlainVector();
				}
				// A context range of msb -1 and lsb -1 means no range of its own, so the other
				// vector's bounds are used.
				boolean useBitv = !unelab && (bitvect.getLeft() != -1 || bitvect.getRight() != -1);
				if (!useBitv && othVect2.isPlain()) {
					// a perfect match!
					return othVect2;
				}
				int msb = useBitv ? bitvect.getLeft() : othVect2.getLeft();
				int lsb = useBitv ? bitvect.getRight() : othVect2.getRight();
				return VlogBitVector.createWithStructAndMask(false, msb, lsb, 
								useBitv ? bitvect.getDimensions() : VlogBitVector.cachedPair(Math.min(msb, lsb), Math.max(msb, lsb)), 
								false, true, false, false, null, bitvect.getMaskMap()).resizeTo(othVect2);
			}
			if (bitvect.hasFlag(true)) {
				return bitvect.resizeToSigned(othVect);
			}

			// Explicit-width contexts grow to the widest operand seen. A narrower operand is
			// extended to the context width, a wider one widens the context itself, and the
			// operand is returned unchanged.
			if (explicitWidth) {
				if (bitvect.isSigned() && !othVect.isSigned()) {
					bitvect = VlogBitVector.withSigned(bitvect, false);
					this.number = bitvect;
				}

				if (othVect.width() == bitvect.width()) {
					return othVect;
				} else if (othVect.width() > bitvect.width()) {
					// redetermine the context width, the other vector is wider!
					this.number = VlogBitVector.createWithBounds(bitvect.isSigned(), othVect.width() - 1, 0, null, false);
					return othVect;
				} else  {
					return VlogBitVector.createWithBounds(othVect.isSigned(), bitvect.width() - 1, 0, bitvect.getDimensions(), false).resizeToSigned(othVect);
				}
			}
			VlogBitVector result = bitvect.resizeToSigned(othVect);
			// Non-enum results keep only the unknown mask and drop the other masks; enum results
			// keep their masks as they are.
			if (!bitvect.isRealValued()) {
				EnumMap masks = null;
				if (result.hasAnyMask(new MaskType[]{MaskType.UNKNOWN})) {
					masks = new EnumMap<>(MaskType.class);
					masks.put(MaskType.UNKNOWN, result.getMaskBits(MaskType.UNKNOWN));
				}
				return VlogBitVector.withMasks(result, masks);
			}
			return result;
		}
		if (number instanceof VlogRealNumber) {
			return VlogRealNumber.ZERO.resolveWith(othVect, strict);
		}
		else if (number instanceof VlogShortrealNumber) {
			return VlogShortrealNumber.ZERO.resolveWith(othVect, strict);
		}
		return othVect;
	}

	/**
	 * Order matters: null or undefined values pass through before the unsized and constant checks,
	 * and the constant check must come before the instanceof tests, because the markers are
	 * VlogBitVector instances too.
	 */
	public DVTNumber resolveNumber(DVTNumber othNumber) {
		if (number == null) {
			// A context with no number and a list type cannot resolve values, so this fails fast.
			if (contextType instanceof IRfListType) {
				throw new UnsupportedOperationException("Invalid list context!");
			}
		}
		if (DVTNumber.isNullOrUndefined(othNumber)) {
			return othNumber;
		}
		if (isUnsized()) {
			// unsized does not do anything!
			return othNumber;
		}
		if (isConstantValue()) {
			// The oneNumber marker forces a signed result and the unknown marker forces an
			// unsigned one; zeroNumber keeps the value's own sign.
			boolean signed = number == oneNumber || (number == unknownNumber ? false : othNumber.isSigned()); 
			// allow constant values to be propagated;
			if (othNumber instanceof VlogBitVector) {
				VlogBitVector othVect = (VlogBitVector)othNumber;
				return VlogBitVector.createFull(signed, othNumber.width() - 1, 0, VlogBitVector.cachedPair(othNumber.width() - 1, 0), true, false, false, false, othVect.getMembers(), othNumber.getMaskMap(), othNumber.bigIntegerValue());
			}
			return othNumber;
		}
		if (number instanceof VhdlEnum) {
			if (((VhdlEnum)number).hasRange()) {
				return othNumber;
			}
			return ((VhdlEnum)number).resolveWith(othNumber, strict);
		}
		if (number instanceof VlogBitVector) {
			return resolveAgainstContext(othNumber);
			
		}
		else if (number instanceof VlogRealNumber) {
			// this would be Real Number
			return VlogRealNumber.ZERO.resolveWith(othNumber, strict);
		}
		else if (number instanceof VlogShortrealNumber) {
			// this would be Shortreal Number
			return VlogShortrealNumber.ZERO.resolveWith(othNumber, strict);
		}
		return othNumber;
	}

	public boolean isUnsized() {
		return number == unsizedNumber;
	}
	
	/**
	 * For a plain context, the value's dimensions are replaced by a range that starts at 1. For
	 * example, dimensions (7,0) become (1,8).
	 */
	public DVTNumber adaptNumber(DVTNumber number) {
		if (!(number instanceof VlogBitVector)) {
			return number;
		}
		VlogBitVector othVect = (VlogBitVector)number;
		boolean isPlain = isPlainVector();
		if (isPlain) {
			int[] bold = othVect.getDimensions();
			int[] bnew = VlogBitVector.cachedPair(1, Math.abs(bold[0] - bold[1]) + 1);
			return VlogBitVector.createWithFlags(false, 
							othVect.width() - 1, 0, bnew, false, true).resizeTo(othVect);
		} else if (this.number instanceof VhdlEnum && !othVect.isPlain()) {
			int[] bold = othVect.getDimensions();
			int[] benum = ((VhdlEnum)this.number).getDimensions();
			if (benum.length > 4 || bold.length > 2) {
				return DVTNumber.UNDEFINED;
			}
			// Each value dimension is normalized to start at zero, and the enum context's last
			// bound pair is appended after it.
			int[] bnew = new int[bold.length + 2];
			for (int i = 0; i < bold.length - 1; i += 2) {
				// put zeroes as dimensions
				bnew[i] = 0;
				bnew[i + 1] = Math.abs(bold[i] - bold[i + 1]);
			} 
			bnew[bold.length] = benum[benum.length - 2];
			bnew[bold.length+1] = benum[benum.length - 1];
			
			return VlogBitVector.createFull(othVect.isSigned(), othVect.getLeft(), othVect.getRight(), bnew, othVect.isRealValued(), false, false, false, othVect.getMembers(), othVect.getMaskMap(), othVect.bigIntegerValue());
		} else {
			return number;
		}
	}

	/**
	 * This method can change the context's number (switching it to real, flipping the sign, or
	 * widening it), so one context instance reused across operands accumulates these changes.
	 */
	private DVTNumber resolveAgainstContext(DVTNumber othNumber) {
		if (!(othNumber instanceof VlogBitVector)) {
			// The non-short-circuit | evaluates both flags; either of them makes the context
			// number do the resolving.
			if (implicit | strict) {
				return number.resolveWith(othNumber, strict);
			} else {
				// the context may switch to real or shortreal only when the width was explicitly requested
				if (othNumber instanceof VlogShortrealNumber && explicitWidth) {
					number = VlogShortrealNumber.ZERO;
				}
				// Once a real context is seen with an explicit width, realContext stays true, so
				// later shortreal operands are promoted to real.
				if ((othNumber instanceof VlogRealNumber || realContext) && explicitWidth) {
					number = VlogRealNumber.ZERO;
					realContext = true;
				}
				if (realContext && othNumber instanceof VlogShortrealNumber) {
					return VlogRealNumber.ZERO.resolveWith(othNumber, strict);
				}
				// Infinity and NaN pass through only for explicit-width contexts; otherwise they
				// become zero at the context's width and sign.
				if (VlogAbstractRealNumber.isInfinite(othNumber) || VlogAbstractRealNumber.isNaN(othNumber)) {
					if (explicitWidth) {
						return othNumber;
					} else {
						return VlogBitVector.createWithValue(this.number.isSigned(), this.number.width() - 1, 0, BigInteger.ZERO);
					}
				}
			}
			return othNumber;
		}
		
		if(adjustSign && this.number.isSigned() != othNumber.isSigned()) {
			this.number = VlogBitVector.withSigned((VlogBitVector)this.number, othNumber.isSigned());
		}

		VlogBitVector bitv = (VlogBitVector)this.number;
		if (bitv.hasUnknownBits()) {
			return bitv;
		}
		if (othNumber.hasUnknownBits()) {
			return othNumber;
		}
		if (bitv.isPlain()) {
			VlogBitVector othVect = (VlogBitVector)othNumber;
			boolean unelab = isUnelaborated();
			if (unelab && !othVect.isPlain()) {
				othVect = othVect.toPlainVector();
			}
			// a SystemVerilog value keeps its own range, except in a multi-dimensional packed
			// context (logic [3:0][7:0]), whose dimensions it takes so that its selects pick elements
			boolean useBitv = (!unelab || bitv.getDimensions().length > 2) && (bitv.getLeft() != -1 || bitv.getRight() != -1);
			if (!useBitv && othVect.isPlain()) {
				// a perfect match!
				return othVect;
			}
			int msb = useBitv ? bitv.getLeft() : othVect.getLeft();
			int lsb = useBitv ? bitv.getRight() : othVect.getRight();
			// a string value keeps its kind in more than one bit: a string of bounds 0 to 0 is the
			// string context without a length (DataType.STRING_CONTEXT), which keeps the value's own
			// width, so a character given to one bit (v(i) := '1') is cut to that bit
			return VlogBitVector.createWithStructAndMask(bitv.isNormalized(), msb, lsb, 
							useBitv ? bitv.getDimensions() : VlogBitVector.cachedPair(Math.min(msb, lsb), Math.max(msb, lsb)), 
							false, othVect.isSigned() && msb != lsb, false, false, null, bitv.getMaskMap()).resizeTo(othVect);
		}
		if (bitv.hasFlag(true)) {
			return bitv.resolveWith(othNumber, false);
		}

		if (explicitWidth) {
			if (bitv.isSigned() && !othNumber.isSigned()) {
				bitv = VlogBitVector.withSigned(bitv, false);
				this.number = bitv;
			}
			// A signed operand in an unsigned explicit context is normalized before the widths are
			// compared.
			if (!bitv.isSigned() && othNumber.isSigned()) {
				othNumber = ((VlogBitVector)othNumber).normalize();
			}

			if (othNumber.width() == bitv.width()) {
				return othNumber;
			} else if (othNumber.width() > bitv.width()) {
				// redetermine the context width, the other vector is wider!
				this.number = VlogBitVector.createWithBounds(bitv.isSigned(), othNumber.width() - 1, 0, null, false);
				return othNumber;
			} else  {
				return VlogBitVector.createWithBounds(othNumber.isSigned(), bitv.width() - 1, 0, bitv.getDimensions(), false).resolveWith(othNumber, false);
			}
		}

		VlogBitVector result = (VlogBitVector)bitv.resolveWith(othNumber, false);
		if (!bitv.isRealValued()) {
			EnumMap masks = null;
			if (result.hasAnyMask(new MaskType[]{MaskType.UNKNOWN})) {
				masks = new EnumMap<>(MaskType.class);
				masks.put(MaskType.UNKNOWN, result.getMaskBits(MaskType.UNKNOWN));
			}
			return VlogBitVector.withMasks(result, masks);
		}
		return result;
	}	
	
	/**
	 * Returns -1 when the context has only a type and no number.
	 */
	public int getWidth(){
		return number != null ? number.width() : -1;
	}

	public IRfNamedElement getContextType() {
		return contextType;
	}
	
	public boolean isStrict() {
		return strict;
	}
	
	/**
	 * Throws NullPointerException for a type-only context, as does isSigned.
	 */
	public boolean isEnumType(){
		return number.isRealValued();
	}

	public boolean isSigned(){
		return number.isSigned();
	}

	public DVTNumber getNumber() {
		return number;
	}
	
	public boolean isTypeParameterContext() {
		if (forced) {
			// the forced flag takes priority over the rest
			return true;
		}
		if (scopeElement instanceof IRfFieldElement && ((IRfFieldElement)scopeElement).isTypeParameter()) {
			return true;
		}
		return false;
	}
	
	public boolean isDeferred() {
		return deferred;
	}
	
	public BitVectorContext setDeferred(boolean value) {
		this.deferred = value;
		return this;
	}
	
	public boolean isPinned() {
		return pinned;
	} 
	
	/**
	 * Pinning is ignored for contexts whose number is not a bit vector; unpinning always applies.
	 */
	public void setPinned(boolean pinned) {
		if (pinned && !(this.number instanceof VlogBitVector)) {
			// only bit vector contexts can be pinned
			return;
		}
		this.pinned = pinned;
	}

	public void setForced(boolean forced) {
		this.forced = forced;
	}

	public boolean isStructLike() {
		return (this instanceof UnpackedStructContext || isPackedVector());
	}
	
	public boolean isPackedVector() {
		// A type-only context counts as packed when its type is a packed struct.
		if ((number instanceof VlogBitVector && ((VlogBitVector)number).hasFlag(true)) || (number == null && contextType instanceof IRfCompositeTypeElement && ((IRfCompositeTypeElement)contextType).isStruct() && ((IRfCompositeTypeElement)contextType).isPacked())) {
			return true;
		}
		return false;
	}
	
	public boolean isPlainVector() {
		if (number instanceof VlogBitVector && ((VlogBitVector)number).isPlain()) {
			return true;
		}
		return false;
	}

	public void setAdjustSign(boolean adjustSign) {
		this.adjustSign = adjustSign;
	}

	public void setStrict(boolean strict) {
		this.strict = strict;
	}

	public void setOverrideElement(IRfNamedElement overrideElement) {
		this.overrideElement = overrideElement;
	}
	
	public IRfNamedElement getEffectiveElement() {
		return this.overrideElement == null ? scopeElement : overrideElement;
	}
	
	public void setArrayHolder(XArrayValueHolder arrayHolder) {
		this.arrayHolder = arrayHolder;
	}

	public XArrayValueHolder getArrayHolder() {
		return arrayHolder;
	}

	public void setRealContext(boolean realContext) {
		this.realContext = realContext;
	}

	public boolean isRealContext() {
		return realContext;
	}

	/**
	 * Makes the context's number signed or unsigned, as a signed'() or unsigned'() cast does; a
	 * context whose number is not a bit vector keeps its number.
	 */
	public void setSigned(boolean signed) {
		if (number instanceof VlogBitVector && number.isNormalized() != signed) {
			this.number = VlogBitVector.withSigned((VlogBitVector) number, signed);
		}
	}

	/**
	 * Gives a vector context an explicit width, as forRange does: operands narrower than the width
	 * are extended to it, and a wider operand widens the context (see resolveNumber). A width of
	 * 0 or less, or a context whose number is not a bit vector, is left as it is.
	 */
	public void adjustSize(int width) {
		if (width <= 0 || !(number instanceof VlogBitVector)) {
			return;
		}
		this.number = VlogBitVector.createWithBounds(number.isNormalized(), width - 1, 0, null, false);
		this.explicitWidth = true;
		this.implicit = false;
	}

	/**
	 * Gives the context the width of the scope's number (the operand that fixes the size); an
	 * unknown or undefined scope leaves the context as it is.
	 */
	public void adjustSize(ELParamValueScope scope) {
		DVTNumber scopeNumber = scope == null ? null : scope.getNumber();
		if (!DVTNumber.isNullOrUndefined(scopeNumber)) {
			adjustSize(scopeNumber.width());
		}
	}

	public boolean isTernaryResolved() {
		return ternaryResolved;
	}

	public void setTernaryResolved(boolean ternaryResolved) {
		this.ternaryResolved = ternaryResolved;
	}

	public boolean isSelfDetermined() {
		return selfDetermined;
	}

	public void setSelfDetermined(boolean selfDetermined) {
		this.selfDetermined = selfDetermined;
	}

	/**
	 * A context can size values only when it has a defined number; a context built from a type
	 * alone (or holding the undefined number) is not valid for that.
	 */
	public boolean isValid() {
		return !DVTNumber.isNullOrUndefined(number);
	}

	public HidOperator getOrigin() {
		return origin;
	}

	public void setOrigin(HidOperator origin) {
		this.origin = origin;
	}

	/** True when the context was made by the given operator for its own operands. */
	public boolean isOwnedBy(HidOperator operator) {
		return origin != null && origin == operator;
	}

	/**
	 * A context for a value, as forNumber, whose vector number is made signed or unsigned as
	 * asked (for example the element of an array evaluated with the array's signedness).
	 */
	public static BitVectorContext ofValue(DVTNumber number, boolean signed, IRfNamedElement scopeElement) {
		BitVectorContext result = forNumber(number, scopeElement);
		if (number instanceof VlogBitVector) {
			result.setSigned(signed);
		}
		return result;
	}
}
