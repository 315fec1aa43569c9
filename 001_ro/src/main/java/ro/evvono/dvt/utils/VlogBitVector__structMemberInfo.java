/*
 * A bit vector for a packed struct value that also carries a map from member name to
 * StructMemberContextInfo, which gives each member's bit offset and a context holding its number
 * and width. Member writes go through evaluateSelects. It narrows a window of bit indices from the
 * whole vector down to a member and its array selects, then hands that window and the new number
 * to replaceBits. selectFrom turns a select list into the name-and-select steps that
 * evaluateSelects expects. evaluateHid reads one member by slicing its bits and passing them to
 * the member context's resolveNumber. asSigned rebuilds a vector by writing each member into a
 * fresh one through evaluateSelects, and getBitWidth computes its result once and caches it.
 */
package ro.evvono.dvt.utils;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.interpreter.XComputedSelect;
import ro.evvono.dvt.interpreter.XNamedComputedSelect;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidNameAndSelects;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.optimized.collections.ListContainer;

public class VlogBitVector__structMemberInfo extends VlogBitVector implements IDVTMemberSelectable {

	/**
	 * Each bitIndex counts down from the vector's left index, so a member's top bit is leftIndex
	 * minus bitIndex.
	 */
	private final Map<String, StructMemberContextInfo> members;
	/**
	 * When set, evaluateHid slices the whole vector instead of the member's bits, evaluateSelects
	 * moves only the window's left edge, and hasFlag(false) returns false.
	 */
	private final boolean unsized;

	/**
	 * Zero means not computed yet, so a width that really sums to zero is recomputed on every
	 * call.
	 */
	private int cachedBitWidth;

	public VlogBitVector__structMemberInfo(boolean signed, int left, int right, int[] bounds, boolean realValued, boolean unsized,
			Map<String, StructMemberContextInfo> members) {
		super(signed, left, right, bounds, realValued);
		this.members = members;
		this.unsized = unsized;
	}
	
	public VlogBitVector__structMemberInfo(boolean signed, int left, int right, int[] bounds, boolean realValued, boolean unsized, 
			Map<String, StructMemberContextInfo> members, BigInteger value) {
		super(signed, left, right, bounds, realValued, value);
		this.members = members;
		this.unsized = unsized;
	}
	
	@Override
	public ElementPath getPath() {
		return super.getPath();
	}

	/**
	 * True as soon as any member with a non-null context and number holds a real-valued number; an
	 * empty member map gives false.
	 */
	@Override
	public boolean isRealValued() {
		for (Map.Entry<String, StructMemberContextInfo> entry : members.entrySet()) {
			if (entry.getValue().context != null
					&& entry.getValue().context.getNumber() != null
					&& entry.getValue().context.getNumber().isRealValued()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean hasFlag(boolean flag) {
		// Only the combination of unsized and flag false gives false; every other case returns
		// true.
		if (unsized && !flag) {
			return false;
		}
		return true;
	}

	@Override
	public boolean isUnsized() {
		return unsized;
	}

	@Override
	public Map<String, StructMemberContextInfo> getMembers() {
		return members;
	}

	/**
	 * A bounds array of length two is one packed dimension and takes width() directly. With more
	 * dimensions the member widths are summed, so members of 8 and 4 bits give 12; every member
	 * must then have a non-null context and number.
	 */
	@Override
	public int getBitWidth() {
		if (cachedBitWidth > 0) {
			return cachedBitWidth;
		}

		if (bounds.length == 2) { //single dimension
			cachedBitWidth = width();
			return cachedBitWidth;
		}

		cachedBitWidth = 0;
		for (Map.Entry<String, StructMemberContextInfo> entry : members.entrySet()) {
			cachedBitWidth += entry.getValue().context.getNumber().width();
		}

		return cachedBitWidth;
	}
	
	/**
	 * Requires a descending packed range. With one packed dimension the rebuilt vector is returned
	 * as is; otherwise it goes to VlogBitVector.assignStructMembers together with the total width.
	 */
	@Override
	public DVTNumber asSigned(boolean signed) {
		if(leftIndex < rightIndex) {
			throw new UnsupportedOperationException("Packed structs bit vectors should have decreasing packed dimension!"); //TODO exception
		} 
		
		int totalBitWidth = getBitWidth();
		VlogBitVector bitVector = buildMemberVector(totalBitWidth, signed);
		
		if (bounds.length == 2) { //single dimension
			return bitVector;
		}
		
		return VlogBitVector.assignStructMembers(this, totalBitWidth, bitVector);
	}
	
	/**
	 * range is 1 when there is more than one packed dimension, and then only the last bound pair
	 * is copied: bounds {3,0,7,0} become {7,0}. With a single pair the copy starts at index 0.
	 */
	private VlogBitVector buildMemberVector(int totalBitWidth, boolean asSigned) {
		int range = 0;
		if (bounds.length > 2) {
			range = 1;
		}
		
		// This flag is also the argument passed to each member's asSigned below, and the new
		// vector's signedness comes from this vector's own signed field, not from asSigned.
		boolean realValued = asSigned || isRealValued();
		
		// only the last packed dimension is kept
		int[] bounds = new int[2];
		System.arraycopy(this.bounds, range != 0 ? this.bounds.length - 2 : 0, bounds, 0, 2);

		// The fresh vector spans [totalBitWidth-1:0], is never unsized, and shares this vector's
		// members map, so evaluateSelects can locate each member in it.
		VlogBitVector vlogBitVector = new VlogBitVector__structMemberInfo(
				signed, totalBitWidth - 1, 0, bounds, realValued, false, members);
		
		for (Map.Entry<String, StructMemberContextInfo> entry : members.entrySet()) {
			String name = entry.getKey();
			DVTNumber memberNumber = entry.getValue().context.getNumber().asSigned(realValued);
			// Each result replaces vlogBitVector, so the members are written one after another
			// into the accumulating vector, using a NullHidEvaluator and no guardian.
			vlogBitVector = (VlogBitVector) ((IDVTMemberSelectable) vlogBitVector).evaluateSelects(
					new IHidEvaluator.NullHidEvaluator(), memberNumber, Arrays.asList(new HidNameAndSelects(name)), null);
		}
		
		return vlogBitVector;
	}

	/**
	 * The window [actualRight, actualLeft] starts as the whole vector. A name step moves it onto
	 * the member: with left 15 and a member at bitIndex 4 of width 8, the window becomes [11:4].
	 * Select steps then shrink it further. Lookups that cannot be resolved return this unchanged.
	 */
	@Override
	public DVTNumber evaluateSelects(IHidEvaluator eval, DVTNumber replaceBitsWithThis, List<HidNameAndSelects> memberSelects,
			IHidEvaluationGuardian firstNamedElement) {
		if(leftIndex < rightIndex) {
			throw new UnsupportedOperationException("Packed structs bit vectors should have decreasing packed dimension!"); //TODO exception
		}
		
		DVTNumber currentBitVector = this;
		int actualLeft = leftIndex;
		int actualRight = rightIndex;
		
		// Offset into the current member's bounds array of the pair the next select uses; it is
		// reset to 0 at each member and advanced by 2 per select.
		int multidimensionalIndex = 0;
		for (int i = 0; i < memberSelects.size(); i++) {
			HidNameAndSelects nameAndSelects = memberSelects.get(i);
			String currentMemberName = nameAndSelects.name;
			final boolean wholeSlice;
			if(currentMemberName != null) {
				if(currentBitVector instanceof VlogBitVector == false) {
					return this; //TODO exception
				}
				Map<String, StructMemberContextInfo> members = ((VlogBitVector) currentBitVector).getMembers();
				if(members == null) {
					return this; //TODO exception
				}
				StructMemberContextInfo structMemberInfo = members.get(currentMemberName);
				if(structMemberInfo == null || structMemberInfo.context == null) { //TODO exception
					// Only the first step may name something missing; a missing name later in the
					// path stops the walk.
					if(i == 0) { //checking methods might have been run on struct.variable as a whole 
						continue;
					}
					return this; //TODO exception
				}
				// For a sized vector the window narrows to the member and wholeSlice follows the
				// member number's hasFlag(true). For an unsized vector only the left edge shifts,
				// and the rest of that step, including its selects, is skipped.
				if(!currentBitVector.isUnsized()) {
					actualLeft = actualLeft - structMemberInfo.bitIndex;
					actualRight = actualLeft - structMemberInfo.context.getWidth() + 1; 
					currentBitVector = structMemberInfo.context.getNumber();
					multidimensionalIndex = 0;
					wholeSlice = !((VlogBitVector) currentBitVector).hasFlag(true);
				} else {
					actualLeft = actualLeft - structMemberInfo.bitIndex;
					currentBitVector = structMemberInfo.context.getNumber();
					continue;
				}
				
				// An intermediate whole-slice member needs no select handling, so the walk moves
				// straight to the next name.
				if((i != memberSelects.size() - 1) && wholeSlice) {
					continue;
				}
			} else {
				wholeSlice = false;
			}
			
			if(nameAndSelects.selects != null) {
				if(wholeSlice) {
					return this; //TODO exception
				}
				
				int[] bounds = ((VlogBitVector)currentBitVector).getBounds();
				if(bounds == null || bounds.length == 0) {
					return this; //TODO exception
				}
				for (XComputedSelect xComputedSelect : nameAndSelects.selects) {
					int leftBound = bounds[multidimensionalIndex];
					int rightBound = bounds[multidimensionalIndex + 1];
					
					final boolean ascending = leftBound < rightBound;
					
					// Bits per element of this dimension: the window width divided by the element
					// count. A [31:0] window with bounds [3:0] gives 32/4 = 8.
					int range = (Math.abs(actualLeft - actualRight) + 1)/(Math.abs(rightBound - leftBound) + 1);
					
					int index1 = xComputedSelect.values[0].getIntValue();
					int index2 = xComputedSelect.values.length == 2 ? xComputedSelect.values[1].getIntValue() : index1;
					// Indices are clamped into the bounds in the direction of the range, so an
					// out-of-range select stops at the nearest bound.
					if (ascending) {
						index1 = Math.max(leftBound, index1); //openingIndex
						index2 = Math.min(rightBound, index2); //closeingIndex
					} else {
						index1 = Math.min(leftBound, index1); //openingIndex
						index2 = Math.max(rightBound, index2); //closeingIndex
					}
					
					// Elements between the left bound and index1 are trimmed from the top, and
					// those between index2 and the right bound from the bottom. With bounds [3:0],
					// range 8, window [31:0] and select [2], the trims are 8 and 16, which leaves
					// [23:16].
					int extraBoundsLeft = Math.abs(index1 - leftBound) * range;
					int extraBoundsRight = Math.abs(index2 - rightBound) * range;
					actualLeft = actualLeft - extraBoundsLeft;
					actualRight = actualRight + extraBoundsRight;
					
					multidimensionalIndex += 2;
				}	
			}
		}
		
		// The window is passed to replaceBits right edge first, and the replacement must be a
		// VlogBitVector or the cast fails.
		return replaceBits(actualRight, actualLeft, (VlogBitVector) replaceBitsWithThis, 0, 0);
	}

	/**
	 * A named select whose toStandIn() is a Hid becomes a name step, while any other named select
	 * makes the result UNDEFINED. An unnamed select becomes a null-named step carrying just that
	 * one select. contextNumber is the value written into the selected bits.
	 */
	@Override
	public DVTNumber selectFrom(DVTNumber contextNumber, ListContainer<XComputedSelect> selects) {
		List<HidNameAndSelects> hidNameAndSelects = new ArrayList<>();
		for (XComputedSelect xComputedSelect : selects) {
			if(xComputedSelect instanceof XNamedComputedSelect) {
				if(xComputedSelect.toStandIn() != null && HidUtils.isHid(xComputedSelect.toStandIn())) {
					hidNameAndSelects.add(new HidNameAndSelects(((Hid)xComputedSelect.toStandIn()).getName()));
				} else {
					return DVTNumber.UNDEFINED;
				}
			} else {
				hidNameAndSelects.add(new HidNameAndSelects(null, OptimizedUtils.listContainerCreate(Arrays.asList(xComputedSelect), true)));
			}
		}		
		return evaluateSelects(null, contextNumber, hidNameAndSelects, null);
	}

	/**
	 * Reads the member named by hid. A null hid, a null or empty member map, empty bounds or an
	 * unknown member all give UNDEFINED. For a sized vector the slice is [left-bitIndex :
	 * left-(bitIndex+width)+1], so left 15, bitIndex 4 and width 8 give [11:4].
	 */
	@Override
	public DVTNumber evaluateHid(IHid hid, boolean keepFlags) {
		//TODO refactore this so code can be shared between VlogBitVector and VlogBitVector__structMembersInfo
		if(leftIndex < rightIndex) {
			throw new UnsupportedOperationException("Packed structs bit vectors should have decreasing packed dimension!"); //TODO exception
		}
		
		Map<String, StructMemberContextInfo> members = getMembers();
		if(hid == null || members == null || members.isEmpty() || bounds == null || bounds.length == 0 ) {
			return DVTNumber.UNDEFINED;
		}
		
		int actualLeft = leftIndex;
		int actualRight = rightIndex;
		
		StructMemberContextInfo structMemberInfo = members.get(hid.getName());
		if(structMemberInfo == null || structMemberInfo.context == null) { //TODO exception
			return DVTNumber.UNDEFINED;
		}
		
		DVTNumber intermediaryNumber;
		if(unsized) {
			intermediaryNumber = (DVTNumber) sliceBits(actualLeft, actualRight);
		} else { 
			int bitSelectLeft = actualLeft - structMemberInfo.bitIndex;
			int bitSelectRight = actualLeft - (structMemberInfo.bitIndex + structMemberInfo.context.getWidth()) + 1;
			intermediaryNumber = (DVTNumber) sliceBits(bitSelectLeft, bitSelectRight);
		}
		
		return structMemberInfo.context.resolveNumber(intermediaryNumber);
	}
	
}
