/*
 * Holds the value of an unpacked struct or union as a map from member names to values, with the
 * member layout coming from an UnpackedStructContext whose StructMemberContextInfo entries carry
 * each member's index and context. The map keeps only stored values. getMember falls back to the
 * member context's default for the rest and can store it, so formatting, equals and hashCode see
 * every declared member. Writes arrive as a path of names with optional range selects
 * (evaluateSelects, assignMember); they recurse into nested member- or range-selectable values and
 * store the result through putMember. Bit conversion walks members in index order: fillArray and
 * packInto concatenate stored values, while compareVector and unpackFrom cut a vector into
 * members. Width sums member widths for a struct and takes the widest member for a union.
 */
package ro.evvono.dvt.utils;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.interpreter.XComputedSelect;
import ro.evvono.dvt.model.reflection.IRfCompositeTypeElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidNameAndSelects;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.optimized.collections.ListContainer;

public class DVTUnpackedStruct extends DVTNumber implements IDVTMemberSelectable {
	/**
	 * Supplies the member layout keyed by name, the default value for any member with nothing
	 * stored (through each member's context), and whether this is a union.
	 */
	private UnpackedStructContext context;

	// keeps only the values that were set; missing members fall back to their context
	private Map<String, DVTNumber> members;

	public DVTUnpackedStruct(UnpackedStructContext context, Map<String, DVTNumber> members) {
		this.context = context;
		this.members = members;
	}

	public UnpackedStructContext getContext() {
		return context;
	}

	/**
	 * A struct has no single numeric value, so this view, bigIntegerValue and doubleValue all
	 * report zero.
	 */
	@Override
	public double doubleValue2() {
		return 0;
	}

	@Override
	public BigInteger bigIntegerValue() {
		return BigInteger.ZERO;
	}

	/**
	 * With reportErrors set, compareBits converts a bit vector, an unpacked array (after unwrap)
	 * or another struct into this layout. Without it, only another struct is accepted, and it is
	 * returned unchanged. Any other input gives UNDEFINED.
	 */
	@Override
	public DVTNumber resolveWith(DVTNumber bits, boolean reportErrors) {
		if (reportErrors && bits instanceof VlogBitVector)
			return compareBits(this, bits);
		else if (reportErrors && bits instanceof DVTUnpackedArray)
			return compareBits(this, unwrap(bits));
		else if (bits instanceof DVTUnpackedStruct)
			return reportErrors ? compareBits(this, unwrap(bits)) : bits;
		else
			return DVTNumber.UNDEFINED;
	}

	/**
	 * Unions count as unsized, and width then takes the widest member instead of the sum.
	 */
	@Override
	public boolean isUnsized() {
		return context.isUnion();
	}

	/**
	 * Case-insensitivity follows the concrete type of the member-info map. putMember, asSigned,
	 * newInstance and the unpacking methods then build case-insensitive TreeMaps to match.
	 */
	public boolean isCaseInsensitive() {
		return getMemberInfos() instanceof InsensitiveLinkedMap;
	}

	/**
	 * Once values are stored, each declared member's effective value (stored or default) is
	 * measured. The widths are summed for a struct or maxed for a union: members of 8 and 4 bits
	 * give 12, or 8 for a union. A member without context gives -1, and the first negative member
	 * width is returned as is. With nothing stored, the context's own width is used.
	 */
	@Override
	public int width() {
		// check width for default values with missing elements
		if (members != null && !members.isEmpty()) {
			int width = 0;
			for (StructMemberContextInfo memberInfo : getMemberInfos().values()) {
				if (memberInfo.context == null)
					return -1;
				DVTNumber member = getMember(memberInfo.name, false);

				if (member == null)
					return -1;
				else {
					int memberWidth = member.width();
					if (memberWidth < 0) {
						width = memberWidth;
						break;
					}

					if (isUnsized())
						width = Math.max(width, memberWidth);
					else
						width += memberWidth;
				}
			}
			return width;
		} else
			return context.getWidth();
	}

	/**
	 * Lists every declared member in member-info order, with unset ones showing their default, as
	 * "[a:1,b:2]". The trailing comma is dropped before the closing bracket. A null value map
	 * yields an empty string.
	 */
	@Override
	public String formatBase(int base, boolean handleXZ, boolean forceLower) {
		if (members == null)
			return "";

		StringBuilder sb = new StringBuilder("[");

		for (Entry<String, StructMemberContextInfo> element : getMemberInfos().entrySet()) {
			sb.append(element.getKey()).append(':').append(getMember(element.getKey(), false).formatBase(base, handleXZ, forceLower)).append(",");
		}

		if (sb.length() > 0)
			sb.deleteCharAt(sb.length() - 1);

		sb.append("]");

		return sb.toString();
	}

	/**
	 * Starts from ZERO_BIT and takes members in member-info order. Each step calls shiftLeftWidth
	 * on the accumulated value with the member's width as shift and the running total plus that
	 * width as size, then ORs the member in. A member whose asBitVector is null is skipped and
	 * adds no width.
	 */
	@Override
	public VlogBitVector asBitVector() {
		DVTNumber result = VlogBitVector.ZERO_BIT;
		int width = 0;
		Iterator<Entry<String, StructMemberContextInfo>> memberIterator = getMemberInfos().entrySet().iterator();

		while (memberIterator.hasNext()) {
			Entry<String, StructMemberContextInfo> member = memberIterator.next();
			VlogBitVector convertedMember = getMember(member.getKey(), false).asBitVector();

			if (convertedMember == null)
				continue;

			result = DVTNumber.bitOr(DVTNumber.shiftLeftWidth(result, convertedMember.width(), width + convertedMember.width()), convertedMember);
			width += convertedMember.width();
		}

		return (VlogBitVector) result;
	}

	/**
	 * Uses the same layout as formatBase, but each member goes through formatSized with the same
	 * width and options, so the width applies per member, not to the whole struct.
	 */
	@Override
	public String formatSized(int width, boolean truncate, int base, boolean handleXZ, boolean forceLower) {
		if (members == null)
			return "";

		StringBuilder sb = new StringBuilder("[");

		for (Entry<String, StructMemberContextInfo> element : getMemberInfos().entrySet()) {
			sb.append(element.getKey()).append(':').append(getMember(element.getKey(), false).formatSized(width, truncate, base, handleXZ, forceLower)).append(",");
		}

		if (sb.length() > 0)
			sb.deleteCharAt(sb.length() - 1);

		sb.append("]");

		return sb.toString();
	}

	/**
	 * If the given context holds a struct, that struct's layout drives the output, and each member
	 * is formatted with that layout's member context. Otherwise this struct's own layout is used.
	 * Values are always read from this struct. An empty layout prints N/A, and a member entry with
	 * null info makes the whole result an empty string.
	 */
	@Override
	public String formatInContext(BitVectorContext context, int base, boolean handleXZ, boolean forceLower) {
		if (members == null)
			return "";

		StringBuilder sb = new StringBuilder("[");
		// This local shadows the members field only to choose the layout; values are still read
		// from this struct through getMember.
		Map<String, StructMemberContextInfo> members = null;

		if (context != null && (context.getNumber() instanceof DVTUnpackedStruct))
			members = ((DVTUnpackedStruct) context.getNumber()).getMemberInfos();
		else
			members = getMemberInfos();

		// test if there are members
		if (members != null && !members.isEmpty()) {
			for (Entry<String, StructMemberContextInfo> member : members.entrySet()) {
				// truncate very long output
				if (handleXZ && sb.length() > 8100) {
					sb.append("...]");
					return sb.toString();
				}

				StructMemberContextInfo memberInfo = member.getValue();

				if (memberInfo == null)
					return "";

				sb.append(member.getKey()).append(":").append(getMember(member.getKey(), false).formatInContext(memberInfo.context, base, handleXZ, forceLower)).append(",");
			}

			// remove trailing comma
			if (sb.length() > 1)
				sb.deleteCharAt(sb.length() - 1);

			sb.append("]");

			return sb.toString();
		} else
			return "N/A";
	}

	/**
	 * Walks stored values in map order and answers only a range that starts exactly at a member
	 * boundary and fits inside that member. With a of 8 bits then b of 8 bits: slice(0, 8) gives
	 * a, and slice(8, 4) gives b.slice(0, 4). slice(4, 4) gives null, because the next boundary,
	 * 8, is already past 4.
	 */
	@Override
	public DVTNumber slice(int index, int length) {
		int totalWidth = width();

		if (index < 0 || index + length - 1 >= totalWidth)
			return null;

		if (members == null || members.isEmpty())
			return null;

		int pos = 0;
		for (DVTNumber member : members.values()) {
			if (pos == index) {
				if (length > member.width())
					return null;
				else if (length == member.width())
					return member;
				else
					return member.slice(0, length);
			} else if (pos > index)
				// the selected part is spreading over 2+ members
				return null;
			else
				pos += member.width();
		}

		return null;
	}

	/**
	 * A read with error reporting leaves the map untouched. Without error reporting, a default
	 * taken from the context is also stored in the value map.
	 */
	@Override
	public DVTNumber evaluateHid(IHid mbr, boolean reportOutsideobjectError) {
		if (mbr == null)
			return DVTNumber.UNDEFINED;

		return getMember(mbr.getName(), !reportOutsideobjectError);
	}

	/**
	 * Returns the value of a struct member. Will return always non-null value for success. If no value is set for the struct member will use its context.
	 * 
	 * @param id
	 *            - the name of the member.
	 * @param createIfDoesNotExists
	 *            - whether a value taken from the context is stored in the map of values.
	 * @return the value; will be non-null.
	 */
	private DVTNumber getMember(String id, boolean createIfDoesNotExists) {
		// Lookup goes through the member infos, so a name that is not declared gives UNDEFINED
		// even if a value was stored under it.
		StructMemberContextInfo memberInfo = getMemberInfos().get(id);

		if (memberInfo == null || memberInfo.context == null)
			return DVTNumber.UNDEFINED;

		// The member context supplies the default. What is returned or stored is asSigned(false)
		// of it. For a nested DVTUnpackedStruct that is a new instance with no values, so writes
		// into it do not reach the shared default.
		DVTNumber value = memberInfo.context.getNumber();

		// not yet evaluated
		if (value == null)
			return DVTNumber.UNDEFINED;

		// With no stored values, every read is served from the context; storing the first value
		// replaces the map inside putMember.
		if (members == null || members.isEmpty()) {
			value = value.asSigned(false);
			if (createIfDoesNotExists)
				putMember(id, value);

			return value;
		}

		DVTNumber memberValue = members.get(id);

		// if is null then not yet evaluated
		if (memberValue == null) {
			memberValue = value.asSigned(false);

			if (createIfDoesNotExists)
				putMember(id, memberValue);
		}

		return memberValue;
	}

	@Override
	public int getWidth() {
		return width();
	}

	@Override
	public int getBitWidth() {
		return width();
	}

	/**
	 * Walks both member-info maps in iteration order, and the names must match at each position. A
	 * member stored on one side only is compared against the other side's context default, and
	 * members unset on both sides count as equal. A null value map here matches only another null
	 * value map, whatever the layouts.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;

		if (!(obj instanceof DVTUnpackedStruct))
			return false;

		DVTUnpackedStruct other = (DVTUnpackedStruct) obj;

		// test when default values are missing
		if (members != null) {
			Set<Entry<String, StructMemberContextInfo>> thisMembers = getMemberInfos().entrySet();
			Set<Entry<String, StructMemberContextInfo>> otherMembers = other.getMemberInfos().entrySet();
			// test size first.
			int thisSize = thisMembers.size();
			int otherSize = otherMembers.size();

			if (thisSize != otherSize)
				return false;

			if (thisSize == 0 && otherSize == 0)
				return true;

			Iterator<Entry<String, StructMemberContextInfo>> thisIterator = thisMembers.iterator();
			Iterator<Entry<String, StructMemberContextInfo>> otherIterator = otherMembers.iterator();
			// now test members
			while (thisIterator.hasNext()) {
				Entry<String, StructMemberContextInfo> thisElement = thisIterator.next();
				Entry<String, StructMemberContextInfo> otherElement = otherIterator.next();

				// test if member name is same
				if (!thisElement.getKey().equals(otherElement.getKey()))
					return false;

				DVTNumber thisMember = members.get(thisElement.getKey());
				DVTNumber otherMember = other.members != null ? other.members.get(otherElement.getKey()) : null;

				// both null is ok - meaning no default member in both objects
				if (thisMember == null && otherMember == null)
					continue;

				if (thisMember == null) {
					StructMemberContextInfo memberInfo = thisElement.getValue();
					thisMember = (memberInfo.context != null && memberInfo.context.getNumber() != null) ? memberInfo.context.getNumber().asSigned(false) : DVTNumber.UNDEFINED;
				}

				if (otherMember == null) {
					StructMemberContextInfo memberInfo = otherElement.getValue();
					otherMember = (memberInfo.context != null && memberInfo.context.getNumber() != null) ? memberInfo.context.getNumber().asSigned(false) : DVTNumber.UNDEFINED;
				}

				if (!thisMember.equals(otherMember))
					return false;
			}
		} else if (other.members != null)
			return false;

		return true;
	}

	/**
	 * Stricter than equals. Every declared member needs a stored value on both sides, compared
	 * with isEqualTo. So a struct with at least one member that still relies on a default is never
	 * isEqualTo anything.
	 */
	@Override
	public boolean isEqualTo(Object obj) {
		if (!(obj instanceof DVTUnpackedStruct))
			return false;

		DVTUnpackedStruct other = (DVTUnpackedStruct) obj;

		// test when default values are missing
		if (members != null) {
			Set<Entry<String, StructMemberContextInfo>> thisMembers = getMemberInfos().entrySet();
			Set<Entry<String, StructMemberContextInfo>> otherMembers = other.getMemberInfos().entrySet();
			// test size first.
			int thisSize = thisMembers.size();
			int otherSize = otherMembers.size();

			if (thisSize != otherSize)
				return false;

			if (thisSize == 0 && otherSize == 0)
				return true;

			Iterator<Entry<String, StructMemberContextInfo>> thisIterator = thisMembers.iterator();
			Iterator<Entry<String, StructMemberContextInfo>> otherIterator = otherMembers.iterator();
			// now test members
			while (thisIterator.hasNext()) {
				Entry<String, StructMemberContextInfo> thisElement = thisIterator.next();
				Entry<String, StructMemberContextInfo> otherElement = otherIterator.next();

				// test if member name is same
				if (!thisElement.getKey().equals(otherElement.getKey()))
					return false;

				DVTNumber thisMember = members.get(thisElement.getKey());
				DVTNumber otherMember = other.members != null ? other.members.get(otherElement.getKey()) : null;

				if (thisMember == null || otherMember == null)
					return false;

				if (!thisMember.isEqualTo(otherMember))
					return false;
			}
		} else if (other.members != null)
			return false;

		return true;
	}

	/**
	 * Hashes the same effective values equals compares, using the context default where nothing is
	 * stored. Each step computes 31 * result + (name hash XOR value hash), so order matters. A
	 * single member "a" (hash 97) whose value hashes to 5 gives 31 + (97 ^ 5) = 31 + 100 = 131.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		// default value is an incomplete structure and thus can't use directly the hashcode of items
		int result = 1;
		Set<Entry<String, StructMemberContextInfo>> thisMembers = getMemberInfos().entrySet();

		if (thisMembers != null && !thisMembers.isEmpty()) {
			for (Entry<String, StructMemberContextInfo> thisElement : thisMembers) {
				String thisElementKey = thisElement.getKey();
				DVTNumber thisMember = members != null ? members.get(thisElementKey) : null;

				if (thisMember == null) {
					StructMemberContextInfo memberInfo = thisElement.getValue();
					thisMember = (memberInfo.context != null && memberInfo.context.getNumber() != null) ? memberInfo.context.getNumber().asSigned(false) : DVTNumber.UNDEFINED;
				}

				result = prime * result + (thisElementKey.hashCode() ^ thisMember.hashCode());
			}
		} else {
			// An empty layout hashes to 31.
			result = prime * result;
		}

		return result;
	}

	@Override
	public String toString() {
		return formatBase(10, false, false);
	}

	// sorting against indexes of members to avoid retrieving context again
	public List<StructMemberContextInfo> getSortedMembers() {
		// Returns a new list ordered by member index. Bit packing and unpacking follow this order,
		// while formatting and equality follow the map's own order.
		List<StructMemberContextInfo> sortedList = new ArrayList<StructMemberContextInfo>();
		sortedList.addAll(getMemberInfos().values());
		Collections.sort(sortedList, (StructMemberContextInfo first, StructMemberContextInfo second) -> (first.index - second.index));
		return sortedList;
	}

	public Map<String, StructMemberContextInfo> getMemberInfos() {
		return context.getMembers();
	}

	/**
	 * True for a struct with a member whose type could not be resolved (see
	 * StructMemberContextInfo.isUnsupported), so the struct's value cannot be built whole.
	 */
	public boolean isIncomplete() {
		Map<String, StructMemberContextInfo> memberInfos = getMemberInfos();
		if (memberInfos == null) {
			return false;
		}
		for (StructMemberContextInfo memberInfo : memberInfos.values()) {
			if (memberInfo.isUnsupported()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The copy gets the same context and the same value-map object. While that map is non-empty, a
	 * putMember on either struct is seen by both; only position is set separately.
	 */
	@Override
	public DVTNumber copy() {
		DVTUnpackedStruct newStruct = new DVTUnpackedStruct(context, members);
		newStruct.position = this.position;
		return newStruct;
	}

	/**
	 * Writes defaultValue at the path in selected, whose first entry names a member, and returns
	 * this struct, or UNDEFINED when a select reaches a part that cannot be range-selected. A null
	 * defaultValue or missing layout changes nothing. An empty path returns defaultValue itself,
	 * which is how a nested struct hands the value back when no names remain.
	 */
	@Override
	public DVTNumber evaluateSelects(IHidEvaluator hfc, DVTNumber defaultValue, List<HidNameAndSelects> selected, IHidEvaluationGuardian gointoGuardian) {
		if (defaultValue == null || getMemberInfos() == null)
			return this;

		if (selected.isEmpty())
			return defaultValue;

		// we consume the first source item
		HidNameAndSelects si = selected.get(0);
		String id = si.name;
		StructMemberContextInfo member = getMemberInfos().get(id);

		// if no such member then maybe is packed and we have the packed name so far
		// (i.e. handled unpacked struct members of array of structs)
		if (member == null || member.context == null) {
			// The first name is dropped and the second one is looked up instead, so the path must
			// then hold at least two entries.
			selected = selected.subList(1, selected.size());
			si = selected.get(0);
			id = si.name;
			member = getMemberInfos().get(id);
		}

		if (member == null || member.context == null)
			return this;

		DVTNumber currentMemberValue = getMember(id, false);

		// For a range-selectable member with selects, selectFrom receives the new part and the
		// selects, and its result replaces the whole member.
		if (si.selects != null) {
			if (currentMemberValue instanceof IDVTRangeSelectable) {
				ListContainer<XComputedSelect> rangeSelects = si.selects;

				// Last name in the path: selectFrom gets defaultValue directly.
				if (selected.size() == 1) {
					putMember(id, ((IDVTRangeSelectable) currentMemberValue).selectFrom(defaultValue, rangeSelects));

					return this;
				} else {
					// Deeper path: selectPart applies each select in turn to reach the addressed
					// part, the rest of the path is written into that part, and selectFrom puts it
					// back into the member. For s.arr[2].f, the entry arr with select [2] reaches
					// the selected part, and f is assigned inside it.
					DVTNumber selectedPart = currentMemberValue;

					for (XComputedSelect selectI : rangeSelects) {
						if (selectI == null || selectI.values == null)
							return this;

						if (!(selectedPart instanceof IDVTRangeSelectable))
							return DVTNumber.UNDEFINED;

						selectedPart = ((IDVTRangeSelectable) selectedPart).selectPart(selectI, false, LanguageKind.VLOG);
					}

					if (selectedPart instanceof IDVTMemberSelectable) {
						DVTNumber modifiedPart = ((IDVTMemberSelectable) selectedPart).evaluateSelects(hfc, defaultValue, selected.subList(1, selected.size()), gointoGuardian);

						putMember(id, ((IDVTRangeSelectable) currentMemberValue).selectFrom(modifiedPart, rangeSelects));
					}

					return this;
				}
			} else {
				// last item?
				if (selected.size() == 1)
					putMember(id, defaultValue);

				// For a single-name path, the nested call gets an empty list. A nested
				// DVTUnpackedStruct answers that with defaultValue, so the stored value stays the
				// one just put.
				if (currentMemberValue instanceof IDVTMemberSelectable) {
					putMember(id, ((IDVTMemberSelectable) currentMemberValue).evaluateSelects(hfc, defaultValue, selected.subList(1, selected.size()), gointoGuardian));
				}
			}
		} else {
			// last item?
			if (selected.size() == 1)
				putMember(id, defaultValue);

			// A member that cannot take further names keeps the value just stored, or stays
			// unchanged when names remain.
			if (!(currentMemberValue instanceof IDVTMemberSelectable))
				return this;

			putMember(id, ((IDVTMemberSelectable) currentMemberValue).evaluateSelects(hfc, defaultValue, selected.subList(1, selected.size()), gointoGuardian));
		}

		return this;
	}

	/**
	 * A null or empty value map is replaced by a new map, never filled in place. The new map is
	 * case-insensitive when the layout is. This also detaches this struct from an empty map it
	 * shared through copy or the constructor.
	 */
	private void putMember(String key, DVTNumber value) {
		if (members == null || members.isEmpty())
			members = isCaseInsensitive() ? new TreeMap<String, DVTNumber>(String.CASE_INSENSITIVE_ORDER) : new LinkedHashMap<>();

		members.put(key, value);
	}

	// creates a struct with the same member layout and no values set
	@Override
	public DVTNumber asSigned(boolean isSigned) {
		// Each member info is rebuilt with the same index, name and context, so defaults still
		// come from the original member contexts while the new struct's stored values start empty.
		// getMember relies on this to hand out fresh nested structs.
		Map<String, StructMemberContextInfo> newMembers = isCaseInsensitive() ? new TreeMap<>(String.CASE_INSENSITIVE_ORDER) : new LinkedHashMap<>();

		for (Entry<String, StructMemberContextInfo> entry : getMemberInfos().entrySet()) {
			StructMemberContextInfo oldInfo = entry.getValue();

			StructMemberContextInfo newInfo = new StructMemberContextInfo(oldInfo.index, entry.getKey(), oldInfo.context);
			newMembers.put(entry.getKey(), newInfo);
		}

		UnpackedStructContext newContext = new UnpackedStructContext(null, (IRfCompositeTypeElement) context.getContextType(), newMembers, context.getScopeElement());
		return new DVTUnpackedStruct(newContext, isCaseInsensitive() ? new TreeMap<>(String.CASE_INSENSITIVE_ORDER) : new LinkedHashMap<>());
	}

	/**
	 * Appends stored values in index order onto array[0] with concatenate, advancing index by each
	 * vector member's width. Defaults are not used here. A member with no stored value makes the
	 * result -1. A vector member with negative width also returns -1 and sets array[0] to
	 * UNDEFINED. The value map must be non-null.
	 */
	@Override
	protected int fillArray(DVTNumber[] array, int index) {
		for (StructMemberContextInfo memberInfo : getSortedMembers()) {
			DVTNumber member = members.get(memberInfo.name);

			if (member == null) {
				index = -1;
				break;
			}

			if (member instanceof VlogBitVector) {
				DVTNumber target = array[0];
				int newWidth = member.width();

				if (newWidth < 0) {
					array[0] = DVTNumber.UNDEFINED;
					return -1;
				}

				array[0] = DVTNumber.concatenate(target, member);
				index += newWidth;
			} else {
				// A nested value packs itself, and a returned -1 stops the walk.
				index = member.fillArray(array, index);

				if (index == -1)
					break;
			}
		}

		return index;
	}

	/**
	 * Fills this struct from bits starting at index, taking members in index order. A vector
	 * member takes the next width bits, resolved against its default. A nested member is built
	 * from asSigned(false) of its default and fills itself. With a of 8 bits, b of 4 and a 12-bit
	 * vector from index 0, a gets offset 0 length 8, b gets offset 8 length 4, and 12 is returned.
	 * With 10 bits, b would pass the end, so -1 is returned.
	 */
	@Override
	protected int compareVector(VlogBitVector bits, int index) {
		// Values are put straight into the map, so a null or empty map is replaced first.
		if (members == null || members.isEmpty())
			members = isCaseInsensitive() ? new TreeMap<>(String.CASE_INSENSITIVE_ORDER) : new LinkedHashMap<>();

		for (StructMemberContextInfo memberInfo : getSortedMembers()) {
			// Members without context, or whose default number is null, are skipped and use no
			// bits.
			if (memberInfo.context == null)
				continue;

			DVTNumber member = memberInfo.context.getNumber();

			if (member instanceof VlogBitVector) {
				int newWidth = member.width();

				if (newWidth < 0)
					return -1;

				index += newWidth;

				if (index > bits.width())
					return -1;

				member = member.resolveWith(bits.sliceBitsRelative(index - newWidth, newWidth), false);
				members.put(memberInfo.name, member);
			} else {
				if (member == null)
					continue;

				DVTNumber memberValue = member.asSigned(false);
				index = memberValue.compareVector(bits, index);

				if (index < 0)
					break;
				else
					members.put(memberInfo.name, memberValue);
			}
		}

		return index;
	}

	/**
	 * Returns the live value map, which holds only stored members and may be null.
	 */
	public Map<String, DVTNumber> getValues() {
		return members;
	}

	/**
	 * Gives false only for a union asked with flag false; every other case gives true.
	 */
	@Override
	public boolean hasFlag(boolean flag) {
		if (isUnsized() && !flag)
			return false;
		else
			return true;
	}


	public double doubleValue() {
		return 0;
	}

	/**
	 * Makes the same choice as resolveWith, with allowNonLogical in place of reportErrors.
	 */
	public DVTNumber convertFrom(DVTNumber o, boolean allowNonLogical) {
		if (allowNonLogical && o instanceof VlogBitVector)
			return compareBits(this, o);
		else if (allowNonLogical && o instanceof DVTUnpackedArray)
			return compareBits(this, unwrap(o));
		else if (o instanceof DVTUnpackedStruct) {
			if (allowNonLogical)
				return compareBits(this, unwrap(o));
			else
				return o;
		} else
			return DVTNumber.UNDEFINED;
	}

	public boolean isUnion() {
		return context.isUnion();
	}

    /**
     * Uses the same format as formatBase; value, hex and asSigned go to each member's formatBase
     * as its base, handleXZ and forceLower.
     */
    public String toRadixString(int value, boolean hex, boolean asSigned) {
        if (members == null) {
            return "";
        }
        
        StringBuilder b = new StringBuilder("[");

        for (Map.Entry<String, StructMemberContextInfo> me : getMemberInfos().entrySet()) {
            b.append(me.getKey()).append(':')
            	.append(getMember(me.getKey(), false).formatBase(value, hex, asSigned)).append(",");
        }

        if (b.length() > 0)
            b.deleteCharAt(b.length() - 1);
        b.append("]");

        return b.toString();
    }

    /**
     * Builds the same packed vector as asBitVector, in member-info order, skipping null
     * conversions.
     */
    public VlogBitVector toBitVector() {
    	int start = 0;
    	DVTNumber n = VlogBitVector.ZERO_BIT;
        for (Map.Entry<String, StructMemberContextInfo> me : getMemberInfos().entrySet()) {
            VlogBitVector m = getMember(me.getKey(), false).asBitVector();
            if (m == null)
            	continue;
        	n = DVTNumber.bitOr(DVTNumber.shiftLeftWidth(n, m.width(), start + m.width()), m);
        	start += m.width();
        }
        return (VlogBitVector) n;
    }

    /**
     * Uses the same format as formatSized, passing the five arguments, in the order given, to each
     * member's formatSized.
     */
    public String toFixedLengthString(int fromBase, boolean hex, int fixedLength,
            boolean align, boolean asSigned) {
        if (members == null) {
            return "";
        }
        
        StringBuilder b = new StringBuilder("[");

        for (Map.Entry<String, StructMemberContextInfo> me : getMemberInfos().entrySet()) {
            b.append(me.getKey()).append(':')
                    .append(getMember(me.getKey(), false).formatSized(fromBase, hex, fixedLength, align, asSigned)).append(",");
        }

        if (b.length() > 0)
            b.deleteCharAt(b.length() - 1);
        b.append("]");

        return b.toString();
    }

    public int getTotalWidth() {
    	return getWidth();
    }

	/**
	 * Follows formatInContext, but the 8100-character cut depends on truncate. align, truncate and
	 * allowInfiniteBase go to each member's formatInContext as base, handleXZ and forceLower.
	 */
	public String toContextString(BitVectorContext fromBase,
			int align, boolean truncate, boolean allowInfiniteBase) {
        if (members == null) {
            return "";
        }
        StringBuilder b = new StringBuilder("[");

        // prefer the member layout of the struct held by the given context
        Map<String, StructMemberContextInfo> members = fromBase != null && fromBase.getNumber() instanceof DVTUnpackedStruct
        		? ((DVTUnpackedStruct) fromBase.getNumber()).getMemberInfos() : getMemberInfos();
        if (members == null || members.isEmpty()) {
        	return "N/A";
        }
        for (Map.Entry<String, StructMemberContextInfo> me : members.entrySet()) {
        	if (truncate && b.length() > 8100) {
        		b.append("...]");
        		return b.toString();
        	}
        	StructMemberContextInfo memberContext = me.getValue();
        	if (memberContext == null) {
        		return "";
        	}
            b.append(me.getKey()).append(":")
                    .append(getMember(me.getKey(), false).formatInContext(memberContext.context, align, truncate, allowInfiniteBase)).append(",");
        }

        if (b.length() > 1)
            b.deleteCharAt(b.length() - 1);
        b.append("]");

        return b.toString();
    }
    
	/**
	 * Applies the same boundary rule as slice: only a range that starts at a member boundary and
	 * fits inside that member is returned.
	 */
	public DVTNumber getRange(int start, int size) {
		int w = getWidth();
		if (start < 0 || start + size - 1 >= w)
			return null;
        if (members == null || members.isEmpty()) {
            return null;
        }

        int k = 0;
        for (DVTNumber n : members.values()) {
            if (k == start) {
            	// check to avoid exception
            	if (size > n.width())
            		return null;
            	else if (size == n.width())
            		return n;
            	else
            		return n.slice(0, size);
            } else if (k > start)
                return null;
            k += n.width();
        }
        return null;
	}

    /**
     * A write access (read false) stores the default taken from the context, so later changes to a
     * returned nested struct land in this struct's stored values.
     */
    public DVTNumber selectMember(IHid name, boolean read) {
        if (name == null) {
            return DVTNumber.UNDEFINED;
        }
        return getMember(name.getName(), !read);
    }

    /**
     * Runs the same test as isEqualTo: both sides need a stored value for every declared member.
     */
    public boolean isIdentical(Object o) {
    	if (!(o instanceof DVTUnpackedStruct))
    		return false;
    	
    	DVTUnpackedStruct other = (DVTUnpackedStruct)o;
    	if (members != null) {
        	// it is possible that o was initialized while "this" wasn't; need to check for this
        	Set<Map.Entry<String, StructMemberContextInfo>> thisMembers = getMemberInfos().entrySet();
        	Set<Map.Entry<String, StructMemberContextInfo>> otherMembers = other.getMemberInfos().entrySet();
        	int s1 = thisMembers.size();
        	int s2 = otherMembers.size();
        	if (s1 != s2)
        		return false;
        	if (s1 == 0 && s2 == 0)
				return true;
        	Iterator<Map.Entry<String, StructMemberContextInfo>> it1 = thisMembers.iterator();
        	Iterator<Map.Entry<String, StructMemberContextInfo>> it2 = otherMembers.iterator();
        	while (it1.hasNext()) {
        		Map.Entry<String, StructMemberContextInfo> e1 = it1.next();
        		Map.Entry<String, StructMemberContextInfo> e2 = it2.next();
        		if (!e1.getKey().equals(e2.getKey()))
        			return false;
        		DVTNumber m1 = members.get(e1.getKey());
        		DVTNumber m2 = other.members != null ? other.members.get(e2.getKey()) : null;
        		if (m1 == null || m2 == null)
        			return false;
        		if (!m1.isEqualTo(m2))
        			return false;
        	}
        	return true;
    	}
    	
        // else case: if (members == null)
        if (other.members != null) {
            return false;
        }
        return true;
    }
	
	/**
	 * Works like evaluateSelects with value in place of defaultValue, including skipping a first
	 * name that is not a member. The difference is that an empty path returns this struct rather
	 * than the value.
	 */
	public DVTNumber assignMember(IHidEvaluator iHidEvaluator, DVTNumber value, List<HidNameAndSelects> hids, IHidEvaluationGuardian hidEvalGuard) {
		if (value == null || getMemberInfos() == null)
			return this;
		if (hids.isEmpty())
			return this;
		HidNameAndSelects hid = hids.get(0);
		String hidName = hid.name;
		StructMemberContextInfo mictx = getMemberInfos().get(hidName);
		if (mictx == null || mictx.context == null) {
			hids = hids.subList(1, hids.size());
			hid = hids.get(0);
			hidName = hid.name;
			mictx = getMemberInfos().get(hidName);
		}
		if (mictx == null || mictx.context == null)
			return this;
		DVTNumber mval = getMember(hidName, false);

		ListContainer<XComputedSelect> selectors = hid.selects;
		// Updates the member through selectFrom, either directly for the last name or after the
		// rest of the path is written into the part that selectPart reaches. UNDEFINED comes back
		// if a select reaches a part that cannot be range-selected.
		if (selectors != null && mval instanceof IDVTRangeSelectable) {
			IDVTRangeSelectable m = (IDVTRangeSelectable) mval;
			
			if (hids.size() == 1) {
				putMember(hidName, m.selectFrom(value, selectors));
			} else {
				DVTNumber dimVal = mval;
				for (XComputedSelect sel : selectors) {
					if (sel == null || sel.values == null)
						return this;
					if (!(dimVal instanceof IDVTRangeSelectable))
						return DVTNumber.UNDEFINED;
					IDVTRangeSelectable vDimVal = (IDVTRangeSelectable) dimVal;
					dimVal = vDimVal.selectPart(sel, false, LanguageKind.VLOG);
				}
				if (dimVal instanceof IDVTMemberSelectable) {
					IDVTMemberSelectable memSel = (IDVTMemberSelectable) dimVal;
					DVTNumber v = memSel.evaluateSelects(iHidEvaluator, value, hids.subList(1, hids.size()), hidEvalGuard);
					putMember(hidName, m.selectFrom(v, selectors));
				}
			}
			
			return this;
		}
		
		// Plain assignment of the last name stores the value itself. A member holding a struct
		// also gets the rest of the path assigned into it; an empty path gives back the value.
		if (hids.size() == 1)
			putMember(hidName, value);
		if (mval instanceof IDVTMemberSelectable) {
			IDVTMemberSelectable m = (IDVTMemberSelectable) mval;
			putMember(hidName, m.evaluateSelects(iHidEvaluator, value, hids.subList(1, hids.size()), hidEvalGuard));
		}
		return this;
	}

	/**
	 * Builds the same value-free struct with copied member infos as asSigned.
	 */
	public DVTNumber newInstance(boolean fromConstructor) {
		Map<String, StructMemberContextInfo> nctxMembers = isCaseInsensitive() ? 
				new TreeMap<>(String.CASE_INSENSITIVE_ORDER) : new LinkedHashMap<>();
		for (Map.Entry<String, StructMemberContextInfo> orgm : getMemberInfos().entrySet()) {
			StructMemberContextInfo member = orgm.getValue();
			StructMemberContextInfo cpyMember = new StructMemberContextInfo(member.index, orgm.getKey(), member.context);
			nctxMembers.put(orgm.getKey(), cpyMember);
		}
		UnpackedStructContext nctx = new UnpackedStructContext(null, 
				(IRfCompositeTypeElement) context.getContextType(), nctxMembers, context.getScopeElement());
		
		return new DVTUnpackedStruct(nctx, isCaseInsensitive() ? 
				new TreeMap<>(String.CASE_INSENSITIVE_ORDER) : new LinkedHashMap<>());
	}

	/**
	 * Packs the same way as fillArray: stored values only, in index order, concatenated into
	 * acumulator[0], with -1 for a missing value.
	 */
	protected int packInto(DVTNumber[] acumulator, int index) {
		for (StructMemberContextInfo mi : getSortedMembers()) {
			DVTNumber member = members.get(mi.name);
			if (member == null) {
				index = -1;
				break;
			}
			if (member instanceof VlogBitVector) {
				DVTNumber acc = acumulator[0];
				int size = member.width();
				if (size < 0) {
					acumulator[0] = DVTNumber.UNDEFINED;
					return -1;
				}
				acumulator[0] = DVTNumber.concatenate(acc, member);
				index += size;
				continue;
			}
			index = member.fillArray(acumulator, index);
			if (index == -1)
				break;
		}
		return index;
	}

	/**
	 * Unpacks the same way as compareVector, except that vector members are cut with slice instead
	 * of sliceBitsRelative.
	 */
	protected int unpackFrom(VlogBitVector acumulator, int index) {
		if (members == null || members.isEmpty())
			members = isCaseInsensitive() ? new TreeMap<>(String.CASE_INSENSITIVE_ORDER) : new LinkedHashMap<>();

		for (StructMemberContextInfo mi : getSortedMembers()) {
			if (mi.context == null)
				continue;
			DVTNumber type = mi.context.getNumber();
			if (type instanceof VlogBitVector) {
				int wSize = type.width();
				if (wSize < 0)
					return -1;
				index += wSize;
				if (index > acumulator.width())
					return -1;
				DVTNumber nMember = type.resolveWith(acumulator.slice(index - wSize, wSize), false);
				members.put(mi.name, nMember);
				continue;
			}
			if (type == null) {
				continue;
			}
			DVTNumber nMember = type.asSigned(false);
			index = nMember.compareVector(acumulator, index);
			if (index < 0)
				break;
			members.put(mi.name, nMember);
		}
		return index;
	}

	/**
	 * Returns the same live, possibly null map as getValues.
	 */
	public Map<String, DVTNumber> getMembers() {
		return members;
	}

	/**
	 * A struct can always be initialized; a union only when acceptDefault is set.
	 */
	public boolean canInitialize(boolean acceptDefault) {
		if (!isUnion() || acceptDefault)
			return true;
		else
			return false;
	}
}
