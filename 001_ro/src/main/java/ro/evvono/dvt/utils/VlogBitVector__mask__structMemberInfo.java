/*
 * Represents a struct value as a masked bit vector whose named members map to bit ranges. Member
 * and index selects share one arithmetic. A member step moves the left index down by the member's
 * offset and sets the right index from its width, and each index select narrows that range within
 * a dimension's bounds. evaluateSelects writes a value into the range found, evaluateHid reads a
 * member's range back through its context, and asSigned rebuilds the vector by writing each member
 * in turn. These operations require a descending packed dimension.
 */
package ro.evvono.dvt.utils;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.interpreter.XComputedSelect;
import ro.evvono.dvt.interpreter.XNamedComputedSelect;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidNameAndSelects;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.optimized.collections.ListContainer;

public class VlogBitVector__mask__structMemberInfo extends VlogBitVector.VlogBitVector__mask
		implements IDVTMemberSelectable {

	/**
	 * Member information by name; each entry gives the member's offset from the left index and a
	 * context holding its width and number.
	 */
	private final Map<String, StructMemberContextInfo> members;

	/**
	 * Zero until getBitWidth first computes it; a computed width of zero is recomputed on each
	 * call.
	 */
	private int cachedWidth;

	private boolean packed;

	public VlogBitVector__mask__structMemberInfo(boolean isSigned, int left, int right, int[] bounds, boolean isReal,
			boolean packed, Map<String, StructMemberContextInfo> members, EnumMap<MaskType, BitSet> maskMap) {
		super(isSigned, left, right, bounds, isReal, maskMap);
		this.members = members;
		this.packed = packed;
	}

	public VlogBitVector__mask__structMemberInfo(boolean isSigned, int left, int right, int[] bounds, boolean isReal,
			boolean packed, Map<String, StructMemberContextInfo> members, EnumMap<MaskType, BitSet> maskMap,
			BigInteger bigValue) {
		super(isSigned, left, right, bounds, isReal, maskMap, bigValue);
		this.members = members;
		this.packed = packed;
	}

	@Override
	public boolean isRealValued() {
		for (java.util.Map.Entry<String, StructMemberContextInfo> entry : members.entrySet()) {
			if (entry.getValue().context != null && entry.getValue().context.getNumber() != null
					&& entry.getValue().context.getNumber().isRealValued()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean hasFlag(boolean checkHasFlag) {
		if (this.packed && !checkHasFlag) { // unless otherwise specified this is false for packed arrays
			return false;
		}
		return true;
	}

	@Override
	public boolean isUnsized() {
		return this.packed;
	}

	@Override
	public Map<String, StructMemberContextInfo> getMembers() {
		return members;
	}

	@Override
	public int getBitWidth() {

		// With one packed dimension the width is that of the index range; with more, it is the sum
		// of the member widths, so members of 8 and 4 bits give 12.
		if (cachedWidth <= 0) {
			if (bounds.length == 2) {
				cachedWidth = width();

				return cachedWidth;
			}

			cachedWidth = 0;
			for (java.util.Map.Entry<String, StructMemberContextInfo> entry : members.entrySet()) {
				int tmpWidth = entry.getValue().context.getNumber().width();
				this.cachedWidth += tmpWidth;
			}
		}

		return cachedWidth;
	}

	@Override
	public DVTNumber asSigned(boolean isSigned) {
		// Member offsets are subtracted from the left index, which needs a descending range.
		if (leftIndex < rightIndex) {
			throw new UnsupportedOperationException(
					"Packed structs bit vectors should have decreasing packed dimension!");
		}

		int totalWidth = getBitWidth();
		VlogBitVector memberBitVector = buildVector(totalWidth, false);

		// A single packed dimension is returned as built; otherwise the built element and total
		// width go to VlogBitVector.replicateStruct.
		if (bounds.length == 2) {
			return memberBitVector;
		}

		return VlogBitVector.replicateStruct(this, memberBitVector, totalWidth);
	}

	private VlogBitVector buildVector(int totalWidth, boolean isReal) {
		// With several dimensions only the last pair of bounds is kept, so bounds {3,0,7,0} give
		// {7,0}.
		boolean returnAsStruct = bounds.length > 2;

		// Members are converted as sized when a real value is requested or any member holds a
		// real.
		boolean sizedMembers = isReal || isRealValued();
		int subBoundsIndex = 0;
		int[] newBounds = new int[2];
		if (returnAsStruct) {
			subBoundsIndex = bounds.length - 2;
		}
		System.arraycopy(bounds, subBoundsIndex, newBounds, 0, 2);

		// Starts from an unpacked struct of the full width with no mask and the same members, then
		// writes each member's converted number into its slot by name.
		VlogBitVector total = new VlogBitVector__mask__structMemberInfo(signed, totalWidth - 1, 0, newBounds, fourState,
				false, this.members, null);
		for (java.util.Map.Entry<String, StructMemberContextInfo> entry : members.entrySet()) {
			String memberName = entry.getKey();
			DVTNumber memberDVTNumber = entry.getValue().context.getNumber().asSigned(sizedMembers);

			total = (VlogBitVector) ((IDVTMemberSelectable) total).evaluateSelects(new IHidEvaluator.NullHidEvaluator(),
					memberDVTNumber, Arrays.asList(new HidNameAndSelects(memberName)), null);
		}

		return total;

	}

	@Override
	public DVTNumber evaluateSelects(IHidEvaluator hidEvaluator, DVTNumber value, List<HidNameAndSelects> hidNameAndSelects,
			IHidEvaluationGuardian hidEvaluationGuardian) {
		if (leftIndex < rightIndex) {
			throw new UnsupportedOperationException(
					"Packed structs bit vectors should have decreasing packed dimension!");
		}

		// Only bit-vector values can be written; anything else leaves this vector unchanged.
		if (!(value instanceof VlogBitVector)) {
			return this;
		}

		DVTNumber bitVector = this;

		int left = leftIndex;
		int right = rightIndex;
		int pos = 0;

		// Each step narrows the range from right to left inside this vector; pos indexes the pair
		// of bounds used by the next dimension select.
		for (int i = 0; i < hidNameAndSelects.size(); i++) {

			boolean isUnSized = false; // true when the current member does not allow bit or range selects
			HidNameAndSelects hidNameAndSelect = hidNameAndSelects.get(i);
			String name = hidNameAndSelect.name;
			if (name != null) { // select struct member

				if (!(bitVector instanceof VlogBitVector)) {
					return this;
				}

				Map<String, StructMemberContextInfo> localMembers = ((VlogBitVector) bitVector).getMembers();

				if (localMembers == null) {
					return this;
				}
				// the current struct member info
				StructMemberContextInfo memberInfo = localMembers.get(name);

				// An unknown first name is skipped so the chain can start at the struct itself; an
				// unknown later name abandons the write.
				if (memberInfo == null || memberInfo.context == null) {
					if (i == 0) {
						continue;
					} else {
						return this;
					}
				}

				// Stepping into an unpacked member moves into its number and range but skips any
				// selects given with that name.
				if (bitVector.isUnsized()) { // this is the case of a unsized(unpacked) struct member
					bitVector = memberInfo.context.getNumber();
					left = left - memberInfo.index;
					right = left - memberInfo.context.getWidth() + 1;
					continue;
				}

				// With left 15, a member at offset 8 and width 4 gives left 7 and right 4.
				bitVector = memberInfo.context.getNumber();
				// update current struct(bit vector) bounds and highlights
				left = left - memberInfo.index;
				right = left - memberInfo.context.getWidth() + 1;
				pos = 0;
				isUnSized = !((VlogBitVector) bitVector).hasFlag(true);

				// A member without bit selects is passed through when more names follow; as the
				// last step with selects, the write is abandoned below.
				if (i != hidNameAndSelects.size() - 1 && isUnSized) {
					continue;
				}

			}

			if (hidNameAndSelect.selects != null) { // select range or bit
				if (isUnSized) { // can't select range or bit from this member
					return this;
				}

				int[] bounds = ((VlogBitVector) bitVector).getBounds();

				if (bounds == null || bounds.length == 0) {
					return this;
				}

				for (XComputedSelect xComputedSelect : hidNameAndSelect.selects) {
					// With bounds {3,0} over bits 15..0, baseWidth and divFactor are both 4;
					// select [2] gives d1 = d2 = 2, trimming 4 bits from the left and 8 from the
					// right, which leaves bits 11..8.
					int mbset = bounds[pos]; // first bound of the current dimension
					int msb = (mbset < bounds[pos + 1]) ? 1 : 0; // 1 ascending 0 descending for that index

					int actualWidth = Math.abs(right - left) + 1;
					int baseWidth = Math.abs(bounds[pos + 1] - mbset) + 1;
					int divFactor = actualWidth / baseWidth;

					int toBeHighlighted1 = xComputedSelect.values[0].getIntValue();
					int toBeHighlighted2 = (xComputedSelect.values.length == 2) ? xComputedSelect.values[1].getIntValue()
							: toBeHighlighted1;

					// Select indices are clamped to the dimension's bounds, in the direction that
					// dimension runs.
					int d1 = msb == 1 ? Math.max(mbset, toBeHighlighted1) : Math.min(mbset, toBeHighlighted1);
					int d2 = msb == 1 ? Math.min(bounds[pos + 1], toBeHighlighted2)
							: Math.max(bounds[pos + 1], toBeHighlighted2);

					int sizeDiff1 = Math.abs(d1 - mbset) * divFactor;

					int sizeDiff2 = Math.abs(d2 - bounds[pos + 1]) * divFactor;

					left = left - sizeDiff1;
					right = right + sizeDiff2;
					pos = pos + 2;
				}

			}
		}

		// Writes the value into the bit range found above.
		return replaceBits(right, left, (VlogBitVector) value, 0, 0);
	}

	@Override
	public DVTNumber selectFrom(DVTNumber value, ListContainer<XComputedSelect> tempXCompoundSelects) {

		// Named selects become member-name steps and other selects become unnamed steps of one
		// select each, so the write follows evaluateSelects; a named select not backed by a Hid
		// gives UNDEFINED.
		List<HidNameAndSelects> hidNameAndSelectList = new ArrayList<>();
		for (XComputedSelect computedSelect : tempXCompoundSelects) {
			if (computedSelect instanceof XNamedComputedSelect) {
				if (computedSelect.toStandIn() != null && HidUtils.isHid(computedSelect.toStandIn())) {
					Hid hid = (Hid) computedSelect.toStandIn();
					hidNameAndSelectList.add(new HidNameAndSelects(hid.getName()));
				} else {
					return UNDEFINED;
				}
			} else {
				hidNameAndSelectList.add(new HidNameAndSelects(null,
						OptimizedUtils.listContainerCreate(Arrays.asList(computedSelect), true)));
			}
		}

		return evaluateSelects(null, value, hidNameAndSelectList, null);
	}

	@Override
	public DVTNumber evaluateHid(IHid hid, boolean allowDirectAdjacentSelect) {
		if (leftIndex < rightIndex) {
			throw new UnsupportedOperationException(
					"Packed structs bit vectors should have decreasing packed dimension!");
		}

		Map<String, StructMemberContextInfo> localMembers = getMembers();

		// Without a name, members or bounds there is no member range to read.
		if (hid == null || localMembers == null || localMembers.isEmpty() || bounds == null || bounds.length == 0) {
			return UNDEFINED;
		}

		// the current struct(bit vector) bounds and highlights
		int left = leftIndex;
		int right = rightIndex;
		// the current struct member info
		StructMemberContextInfo memberInfo = localMembers.get(hid.getName());

		if (memberInfo == null || memberInfo.context == null) {
			return UNDEFINED;
		}

		// For a packed struct the whole range from left to right is sliced and handed to the
		// member's context to resolve.
		if (packed) {
			return memberInfo.context.resolveNumber((DVTNumber) sliceBits(left, right));
		}

		// update current struct(bit vector) bounds and highlights
		left = left - memberInfo.index;
		right = left - memberInfo.context.getWidth() + 1;

		// Otherwise only the member's own bits are sliced, with the offset taken from the left
		// index and the width from its context.
		return memberInfo.context.resolveNumber((DVTNumber) sliceBits(left, right));
	}
}
