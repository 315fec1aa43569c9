/*
 * Models an unpacked struct or union as a BitVectorContext built from a map of member contexts
 * keyed by name. getWidth sums the member widths, or takes the largest for a union, and caches the
 * result. convertToStruct checks an incoming value's width and returns a struct of the same type
 * unchanged. For any other value, it passes the value's bit-vector form to unpackVector.
 * unpackVector walks the members in the map's iteration order, which therefore fixes the bit
 * layout. It advances an offset through the vector, slices each member's bits and recurses into
 * nested struct and array contexts. A slice that overruns the vector, or a layout that does not
 * consume the vector exactly, gives EMPTY or throws the supplied fault.
 */
package ro.evvono.dvt.utils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValues.ParamValueNumber;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.interpreter.XValueHolderFactory;
import ro.evvono.dvt.model.reflection.IRfCompositeTypeElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IllegalBitstreamCastException;

public class UnpackedStructContext extends BitVectorContext {

	private XValueHolderFactory valueHolderFactory;

	/**
	 * Member contexts keyed by member name. A null map is read as empty through getMembers.
	 */
	private Map<String, StructMemberContextInfo> members;

	/**
	 * Only the first constructor sets this from the type; the second leaves it false.
	 */
	private boolean union;

	/**
	 * Copied into setUnknown on each holder that createValueHolder builds. The first constructor
	 * always sets it false.
	 */
	private boolean holderFlag;

	/**
	 * Integer.MIN_VALUE means the width has not been computed yet; getWidth fills it in on its
	 * first call.
	 */
	private int cachedBitSize = Integer.MIN_VALUE;

	public UnpackedStructContext(XValueHolderFactory valueHolderFactory, IRfCompositeTypeElement type,
			Map<String, StructMemberContextInfo> members, IRfNamedElement scopeElement) {
		super(unsizedNumber, type, scopeElement);
		// The empty struct number is built after the superclass constructor runs, replacing the
		// unsized number passed in, since createEmpty needs this context.
		this.number = createEmpty();
		this.valueHolderFactory = valueHolderFactory;
		this.union = type.isUnion();
		this.members = members;
		this.holderFlag = false;
	}

	/**
	 * This constructor leaves members null, so the struct reads as having no members and a width
	 * of 0.
	 */
	public UnpackedStructContext(XValueHolderFactory valueHolderFactory, IRfNamedElement contextType, IRfNamedElement scopeElement,
			boolean holderFlag) {
		super(unsizedNumber, contextType, scopeElement);
		this.number = createEmpty();
		this.valueHolderFactory = valueHolderFactory;
		this.holderFlag = holderFlag;
	}

	/**
	 * Like getWidth, but not cached, and members with a negative width are skipped rather than
	 * adopted. In a struct, members of 8, -1 and 16 bits give 24; in a union they give 16. A
	 * member without a context gives -1.
	 */
	public int computeMemberBits() {
		int bitsB = 0;
		for (StructMemberContextInfo member : getMembers().values()) {
			if (member.context == null)
				return -1;// impossible to determine non-bitvector-able bits
			int memberbits = member.context.getWidth();
			if (memberbits < 0) {
				continue;
			}
			if (isUnion()) {
				bitsB = Math.max(bitsB, memberbits);
			} else {
				bitsB += memberbits;
			}
		}
		return bitsB;
	}

	public IELParamValue unpackVector(VlogBitVector newBitVector, IllegalBitstreamCastException bitstreamFault, XValueHolder holder, IHidObject holderObj, int bitIdx, int bitMemberIdx) {
		if (DVTNumber.isNullOrUndefined(newBitVector)) {
			return IELParamValue.EMPTY;
		}

		int offset = bitIdx;

		// A holder result is built only when both the factory and a holder are passed in; the
		// passed holder becomes its initial value.
		XValueHolder newHolder = ((this.valueHolderFactory != null) && (holder != null)) ? createValueHolder(holder) : null;
		Map<String, DVTNumber> liveNumbers = new HashMap<String, DVTNumber>();

		int bitWidth = getWidth();
		int bitSize = newBitVector.width();

		// A struct of known width must match the vector's width exactly.
		if (bitWidth != -1 && bitWidth != bitSize) {// never valid
			if (bitstreamFault != null) {
				throw bitstreamFault;
			}
			return IELParamValue.EMPTY;
		}

		// remainingBits is the budget of fixed-width bits still to come, including bitMemberIdx
		// bits reserved by an enclosing struct. Variable-size members take only the capacity left
		// over beyond that budget.
		int remainingBits = bitMemberIdx + computeMemberBits();

		for (Entry<String, StructMemberContextInfo> member : getMembers().entrySet()) {
			StructMemberContextInfo memberContextInfo = member.getValue();

			if (memberContextInfo.context == null)
				continue;

			DVTNumber memberBasicValue = memberContextInfo.context.getNumber();

			if (memberBasicValue instanceof VlogBitVector) {
				if (memberBasicValue.isSigned()) {
					// Signed vectors take the capacity left after the remaining budget, rounded
					// down to whole bytes. With a 40-bit vector, offset 0 and remainingBits 16,
					// the capacity is 24 and all 24 bits are taken; a capacity of 20 would take
					// 16. A capacity of 0 skips the member.
					int capacity = bitSize - offset - remainingBits;
					if (capacity == 0)
						continue;
					int nbitMembers = capacity % 8 == 0 ? (capacity / 8) * 8 : (capacity / 8) * 8;
					offset += nbitMembers;
					if (offset > bitSize || capacity < 0) {
						if (bitstreamFault != null)
							throw bitstreamFault;
						return IELParamValue.EMPTY;
					}

					VlogBitVector newSigned = newBitVector.sliceBitsRelative(offset - nbitMembers, nbitMembers);
					IELParamValue val = memberContextInfo.context.convertValue(ParamValueNumber.ofNumber(newSigned));
					if (ELUtils.isEmptyParamValue(val))
						return IELParamValue.EMPTY;
					if (newHolder != null) {
						newHolder.putValueDirectly(memberContextInfo.name, val);
					} else {
						liveNumbers.put(memberContextInfo.name, val.getNumber());
					}

				} else {
					/*
					 * bit_vector
					 */

					int bitmember = memberContextInfo.context.getWidth();

					if (bitmember < 0) {
						return IELParamValue.EMPTY;
					}

					// Union members all start at bitIdx, and the offset only grows to the end of
					// the widest member. With members of 8 and 16 bits, the offset goes to 8 and
					// then to 16. Struct members are placed one after another.
					int start = isUnion() ? bitIdx : offset;
					int end = Math.max(offset, start + bitmember);
					remainingBits -= end - offset;
					offset = end;
					if (offset > bitSize) {
						if (bitstreamFault != null)
							throw bitstreamFault;
						return IELParamValue.EMPTY;
					}

					Object newMember = newBitVector.sliceBitsRelative(start, bitmember);
					if (newHolder != null) {
						newHolder.putValueDirectly(memberContextInfo.name,
								ParamValueNumber.ofNumber(memberContextInfo.context.resolveNumber((DVTNumber) newMember)));
					} else {
						liveNumbers.put(memberContextInfo.name, memberContextInfo.context.resolveNumber((DVTNumber) newMember));
					}
				}
			} else if (memberBasicValue instanceof DVTUnpackedArray) {

				/*
				 * UNPACKED arrays, dynamic, queues, associative TODO
				 */

				UnpackedArrayContext memberContext = (UnpackedArrayContext) memberContextInfo.context;

				// Dynamic arrays and queues take the leftover capacity rounded down to whole
				// elements: a capacity of 20 with 8-bit elements takes 16 bits.
				if (memberContext.isDynamicArray() || memberContext.isQueue()) {
					int capacity = bitSize - offset - remainingBits;
					if (capacity == 0)
						continue;

					int bitElementSize = memberContext.getElementWidth();
					int nbitMembers = (capacity / bitElementSize) * bitElementSize;

					offset += nbitMembers;
					if (offset > bitSize) {
						if (bitstreamFault != null)
							throw bitstreamFault;
						return IELParamValue.EMPTY;
					}

					VlogBitVector segment = newBitVector.sliceBitsRelative(offset - nbitMembers, nbitMembers);
					IELParamValue val = memberContext.convertToArray(ParamValueNumber.ofNumber(segment), holder, bitstreamFault,
							holderObj);
					if (ELUtils.isEmptyParamValue(val))
						return IELParamValue.EMPTY;

					if (newHolder != null) {
						newHolder.putValueDirectly(memberContextInfo.name, val);
					} else {
						liveNumbers.put(memberContextInfo.name, val.getNumber());
					}

				} else {
					// A fixed-size array member takes exactly its own width and uses up that much
					// of the budget.
					int memberWidth = memberContextInfo.context.getWidth();

					if (memberWidth < 0) {
						return IELParamValue.EMPTY;
					}

					remainingBits -= memberWidth;
					offset += memberWidth;
					if (offset > bitSize) {
						if (bitstreamFault != null)
							throw bitstreamFault;
						return IELParamValue.EMPTY;
					}

					Object newMember = newBitVector.sliceBitsRelative(offset - memberWidth, memberWidth);
					IELParamValue val = memberContext.convertToArray(ParamValueNumber.ofNumber((VlogBitVector) newMember), holder,
							bitstreamFault, holderObj);
					if (ELUtils.isEmptyParamValue(val))
						return IELParamValue.EMPTY;
					if (newHolder != null) {
						newHolder.putValueDirectly(memberContextInfo.name, val);
					} else {
						liveNumbers.put(memberContextInfo.name, val.getNumber());
					}
				}
			} else if (memberContextInfo.context instanceof UnpackedStructContext) {

				UnpackedStructContext memberContext = (UnpackedStructContext) memberContextInfo.context;

				int width = memberContextInfo.context.getWidth();

				// A nested struct of unknown width unpacks against the whole vector, starting at
				// the current offset and given the current budget. The offset then advances by the
				// bit width of the value it produced.
				if (width == -1) {
					IELParamValue val = memberContext.unpackVector(newBitVector, bitstreamFault, holder, holderObj, offset, remainingBits);

					if (ELUtils.isEmptyParamValue(val)) {
						return IELParamValue.EMPTY;
					}
					offset += val.getBitWidth();

					if (newHolder != null) {
						newHolder.putValueDirectly(memberContextInfo.name, val);
					} else {
						liveNumbers.put(memberContextInfo.name, val.getNumber());
					}

				} else {
					// A nested struct of known width gets its own slice and unpacks it from bit 0
					// with no extra budget.
					offset += width;
					remainingBits -= width;

					if (offset > bitSize) {
						if (bitstreamFault != null)
							throw bitstreamFault;
						return IELParamValue.EMPTY;
					}

					VlogBitVector bitVector = newBitVector.sliceBitsRelative(offset - width, width);
					IELParamValue val = memberContext.unpackVector(bitVector, bitstreamFault, holder, holderObj, 0, 0);

					if (ELUtils.isEmptyParamValue(val))
						return IELParamValue.EMPTY;

					if (newHolder != null) {
						newHolder.putValueDirectly(memberContextInfo.name, val);
					} else {
						liveNumbers.put(memberContextInfo.name, val.getNumber());
					}
				}
			}

		}

		// After the last member, the bits consumed plus the unspent budget must add up exactly to
		// the vector's width.
		if (offset + remainingBits != bitSize) {
			if (bitstreamFault != null)
				throw bitstreamFault;
			return IELParamValue.EMPTY;
		}

		if (newHolder != null) {
			return newHolder;
		}

		return ParamValueNumber.ofNumber(new DVTUnpackedStruct(this, liveNumbers));
	}

	public IELParamValue convertToStruct(IELParamValue val, XValueHolder holder, IllegalBitstreamCastException bitstreamFault, IHidObject holderObj) {

		if (ELUtils.isEmptyParamValue(val))
			return IELParamValue.EMPTY;

		int expectedBits = getWidth();
		int bits = val.getBitWidth();

		// The widths are compared only when both are known.
		if (expectedBits != -1 && bits != -1 && expectedBits != bits) {
			if (bitstreamFault != null)
				throw bitstreamFault;
			return IELParamValue.EMPTY;
		}

		DVTNumber comp = val.getNumber();
		if (DVTNumber.isNullOrUndefined(comp)) {
			return IELParamValue.EMPTY;
		}

		{
			DVTNumber literalStruct = comp;
			// A value that is already a struct of the same context type is returned without being
			// unpacked again.
			if (literalStruct instanceof DVTUnpackedStruct
					&& this.getContextType().equals(((DVTUnpackedStruct) literalStruct).getContext().getContextType())) {
				return val;
			}
		}

		VlogBitVector bitVector = comp.asBitVector();
		if (DVTNumber.isNullOrUndefined(bitVector)) {
			return IELParamValue.EMPTY;
		}

		return unpackVector(bitVector, bitstreamFault, holder, holderObj, 0, 0);
	}

	public DVTNumber createEmpty() {
		return new DVTUnpackedStruct(this, Collections.emptyMap());
	}

	@Override
	public int getWidth() {
		// The width is cached even when a member forces a negative result. Only a member without a
		// context resets the cache, so the width is computed again on the next call.
		if (cachedBitSize != Integer.MIN_VALUE)
			return cachedBitSize;

		// Reset to 0 before summing; a member without context returns -1 and leaves the width
		// uncomputed.
		cachedBitSize = 0;
		for (StructMemberContextInfo member : getMembers().values()) {
			if (member.context == null) {
				cachedBitSize = Integer.MIN_VALUE;
				return -1;// impossible to determine non-bitvector-able bits
			}

			int memberbitsize = member.context.getWidth();

			if (memberbitsize < 0) {
				// unsupported member type: the whole struct takes its negative size
				cachedBitSize = memberbitsize;
				break;
			} else if (isUnion()) {
				cachedBitSize = Math.max(cachedBitSize, memberbitsize);
			} else {
				// Members of 8 and 16 bits give 24 for a struct; the union branch above gives 16.
				cachedBitSize += memberbitsize;
			}

		}
		return cachedBitSize;
	}

	public XValueHolder createValueHolder(IELParamValue initialValue) {
		// Creates a holder typed by this struct, flagged unknown according to holderFlag.
		XValueHolder ret = new XValueHolder(valueHolderFactory, XNamedElement.create(contextType, null), initialValue, null, false, false, false);
		ret.setUnknown(holderFlag);
		return ret;
	}

	@Override
	public DVTNumber resolveBitVector(VlogBitVector bitVector) {
		// Struct vectors are passed through without being resolved against this context.
		return bitVector;
	}

	@Override
	public IELParamValue convertValue(IELParamValue value) {
		if (isStrict()) {
			return value;
		}
		return super.convertValue(value);
	}

	@Override
	public DVTNumber resolveNumber(DVTNumber newValueNumber) {
		// Same order as for arrays: strict contexts keep the value, a factory defers to the
		// superclass, null or undefined values pass through, and anything else is merged into the
		// empty-struct template.
		if (isStrict()) {
			return newValueNumber;
		}
		if (valueHolderFactory != null) {
			return super.resolveNumber(newValueNumber);
		}
		if (DVTNumber.isNullOrUndefined(newValueNumber)) {
			return newValueNumber;
		}
		return getNumber().resolveWith(newValueNumber, isStrict());
	}

	public Map<String, StructMemberContextInfo> getMembers() {
		// A null map reads as empty, so loops over members run zero times.
		return members != null ? members : Collections.emptyMap();
	}

	public boolean isUnion() {
		return union;
	}

}
