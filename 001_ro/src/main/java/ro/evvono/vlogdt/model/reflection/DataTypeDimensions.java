/*
 * Holds the packed and unpacked dimension lists of a named element's data type and offers
 * comparisons, printable forms, an element count and static helpers that build index lists. The
 * constructor fills the two lists from an RfAssociatedType. getElementCount multiplies the packed
 * range sizes through parseRangeSize. isPackedEqual falls back on that count when the lists
 * themselves differ, while the append methods replace a field with the result of concatIndexes.
 */
package ro.evvono.vlogdt.model.reflection;

import java.util.ArrayList;
import java.util.List;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.OptimizedUtils;

public class DataTypeDimensions {
	/**
	 * getElementCount, getPackedString and concatIndexes treat a null list like an empty one.
	 */
	public List<IndexType> packedDimensions;
	public List<IndexType> unpackedDimensions;

	public List<IndexType> partialDimensions;

	public List<IndexType> fullDimensions;

	/**
	 * Range selects applied to the unpacked/packed dimensions, recorded while a selection is
	 * resolved and prepended to the remaining dimensions at its end.
	 */
	public List<IndexType> unpackedIndexes;
	public List<IndexType> packedIndexes;

	/**
	 * Any other element, or a null data type, leaves both dimension lists null.
	 */
	public DataTypeDimensions(IRfNamedElement element) {
		if (element instanceof RfAssociatedType) {
			DataType dataType = ((RfAssociatedType) element).getDataType();
			if (dataType != null) {
				packedDimensions = dataType.getPackedDimension();
				unpackedDimensions = dataType.getUnpackedDimension();
			}
		}

	}

	@Override
	public String toString() {
		return new StringBuilder("Packed:").append(packedDimensions).append(" Unpacked:").append(unpackedDimensions).toString();
	}

	/**
	 * True when the packed lists are equal, or failing that when both give the same element count,
	 * so [7:0] and [3:0][1:0] compare equal (8 and 4*2). Two counts of -1 also compare equal.
	 */
	public boolean isPackedEqual(DataTypeDimensions other) {
		if (other == null) {
			return false;
		}

		if (packedDimensions != null && packedDimensions.equals(other.packedDimensions)) {
			return true;
		}

		if (getElementCount() == other.getElementCount()) {
			return true;
		}

		return false;
	}

	/**
	 * A missing or empty list matches only another missing or empty one; otherwise the lists must
	 * be equal, with no count fallback as in isPackedEqual.
	 */
	public boolean isUnpackedEqual(DataTypeDimensions other) {
		if (other == null) {
			return false;
		}

		if (unpackedDimensions == null || unpackedDimensions.isEmpty()) {
			if (other.unpackedDimensions == null || other.unpackedDimensions.isEmpty()) {
				return true;
			}
			return false;
		}

		if (other.unpackedDimensions == null || other.unpackedDimensions.isEmpty()) {
			if (unpackedDimensions == null || unpackedDimensions.isEmpty()) {
				return true;
			}
			return false;
		}

		return unpackedDimensions.equals(other.unpackedDimensions);
	}

	/**
	 * Writes each dimension's fType wrapped in brackets, in list order; "NONE" stands for no
	 * packed dimensions.
	 */
	public String getPackedString() {
		if (packedDimensions == null || packedDimensions.isEmpty()) {
			return "NONE";
		}

		StringBuilder sb = new StringBuilder();
		for (IndexType dimension : packedDimensions) {
			sb.append('[').append(dimension.fType).append(']');
		}

		return sb.toString();
	}

	public String getUnpackedString() {
		if (unpackedDimensions == null || unpackedDimensions.isEmpty()) {
			return "NONE";
		}

		StringBuilder sb = new StringBuilder();
		for (IndexType dimension : unpackedDimensions) {
			sb.append('[').append(dimension.fType).append(']');
		}

		return sb.toString();
	}

	/**
	 * Product of all packed range sizes, or 1 with no packed dimensions; for example [7:0][3:0]
	 * gives 8*4 = 32.
	 */
	public int getElementCount() {
		if (packedDimensions == null || packedDimensions.isEmpty()) {
			return 1;
		}

		int count = 1;
		for (int i = 0; i < packedDimensions.size(); i++) {

			count *= parseRangeSize(packedDimensions.get(i).getType());
			// A -1 size from parseRangeSize makes the running product negative and ends the loop.
			// An int overflow may also turn the product negative.
			if (count < 0) {
				return -1;
			}
		}

		return count;
	}

	/**
	 * Computes the number of elements of a range written as "[msb:lsb]" or
	 * "msb:lsb"; returns -1 when the range cannot be evaluated.
	 */
	public static int parseRangeSize(String str) {
		// A missing range counts as one element, not as an error.
		if (str == null || str.isEmpty()) {
			return 1;
		}

		if (str.startsWith("[")) {
			// Drops the first and last characters, taking the last one to be the closing bracket.
			str = str.substring(1, str.length() - 1);
		}

		// Anything without exactly one colon, such as a bare index "5", yields -1.
		String[] minmax = str.split(":");
		if (minmax.length != 2) {
			return -1;
		}

		// Bounds that DVTStringUtil.isInteger rejects make the range unevaluable.
		if (!(DVTStringUtil.isInteger(minmax[0]) && DVTStringUtil.isInteger(minmax[1]))) {
			return -1;
		}

		try {
			int min = Integer.parseInt(minmax[0]);
			int max = Integer.parseInt(minmax[1]);
			// The order of the bounds does not matter: "7:0" and "0:7" both give 8.
			return Math.abs(min - max) + 1;
		} catch (NumberFormatException nfe) {
			return -1;
		}
	}

	/**
	 * An empty or null argument leaves the field as it is; otherwise the field becomes a new list
	 * with the old dimensions first.
	 */
	public final void appendPacked(List<IndexType> index) {
		packedDimensions = concatIndexes(packedDimensions, index);
	}

	public final void appendUnpacked(List<IndexType> index) {
		unpackedDimensions = concatIndexes(unpackedDimensions, index);
	}

	/**
	 * A null index returns the list unchanged. Otherwise the result of OptimizedUtils.listAdd is
	 * returned, so callers must keep the returned list.
	 */
	public static final List<IndexType> appendIndex(List<IndexType> indexList, IndexType newIndex) {
		if (newIndex == null) {
			return indexList;
		}

		return OptimizedUtils.listAdd(indexList, newIndex);
	}

	/**
	 * Returns index1 itself when index2 adds nothing, so the result may be the caller's own list.
	 * Otherwise it returns a new ArrayList sized for both lists, with index1's entries first.
	 */
	public static final List<IndexType> concatIndexes(List<IndexType> index1, List<IndexType> index2) {
		if (index2 == null || index2.isEmpty()) {
			return index1;
		}

		List<IndexType> newIndex = new ArrayList<IndexType>(index2.size() + (index1 == null ? 0 : index1.size()));

		if (index1 != null) {
			newIndex.addAll(index1);
		}
		newIndex.addAll(index2);

		return newIndex;
	}

	/**
	 * Null for a null, empty or single-entry list; otherwise the entries after the first, so
	 * [a,b,c] gives [b,c].
	 */
	public static final List<IndexType> dropFirstIndex(List<IndexType> index) {
		if (index == null || index.isEmpty()) {
			return null;
		}

		if (index.size() == 1) {
			return null;
		}

		return OptimizedUtils.toOptimizedList(index.subList(1, index.size()));
	}

	/**
	 * The result has newIndex at the front, followed by all entries of index, and is sized for
	 * exactly that.
	 */
	public static final List<IndexType> prependIndex(List<IndexType> index, IndexType newIndex) {
		List<IndexType> concat = OptimizedUtils.createOptimizedList(index == null ? 1 : index.size() + 1);

		concat.add(newIndex);

		if (index != null) {
			concat.addAll(index);
		}

		return concat;
	}

}
