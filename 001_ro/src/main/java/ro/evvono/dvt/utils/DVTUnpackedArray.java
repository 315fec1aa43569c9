package ro.evvono.dvt.utils;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.List;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XComputedSelect;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IllegalPartSelectIndexException;
import ro.evvono.dvt.model.reflection.semantic.extension.OutOfBoundsSelectException;
import ro.evvono.dvt.model.reflection.semantic.extension.ReversedPartSelectException;
import ro.evvono.dvt.model.reflection.semantic.extension.UnknownHidObjectEvaluationException;
import ro.evvono.dvt.optimized.collections.ListContainer;

/**
 * Value of an unpacked array. It holds a reference to the context, which knows the
 * element type and the dimensions.
 * <p>
 * The elements are represented as an array of DVTNumber objects. Elements that were never
 * set are {@code null} and stand for the default element.
 */
public class DVTUnpackedArray extends DVTNumber implements IDVTRangeSelectable {
    private UnpackedArrayContext context;
    private DVTNumber[] elements;

    // Right (second) bound, left (first) bound
    private int right;
    private int left;

    /**
     * Builds an array with the given bounds and no elements. The given value is not used.
     *
     * @param left  left bound
     * @param right right bound
     */
    @Deprecated
    public DVTUnpackedArray(int left, int right, DVTNumber defaultValue) {
        this.left = left;
        this.right = right;
        this.elements = new DVTNumber[0];
    }

    /**
     * Builds nested arrays for the given dimension bounds. Without dimensions, the default value is returned.
     *
     * @param dimensions Dimension bounds
     */
    @Deprecated
    public static DVTNumber fromRanges(int[][] dimensions, DVTNumber defaultValue) {
        // Each remaining dimension becomes one nesting level; with none left the default value is
        // the innermost element.
        if (dimensions == null || dimensions.length == 0) {
            return defaultValue;
        }
        return new DVTUnpackedArray(dimensions[0][0], dimensions[0][1],
                fromRanges(Arrays.copyOfRange(dimensions, 1, dimensions.length), defaultValue));
    }

    /**
     * Builds a context representation, without any instantiated
     * values.
     *
     * @param left         left bound
     * @param right        right bound
     * @param arrayContext context that knows the element count, size and type
     */
    public DVTUnpackedArray(int left, int right, UnpackedArrayContext arrayContext) {
        this(left, right, arrayContext, new DVTNumber[0]);
    }

    /**
     * Builds the array with a copy of the elements given as param.
     *
     * @param left         left bound
     * @param right        right bound
     * @param arrayContext context that knows the element count, size and type
     * @param elements     the elements
     */
    public DVTUnpackedArray(int left, int right, UnpackedArrayContext arrayContext, DVTNumber[] elements) {
        this.left = left;
        this.right = right;
        this.elements = new DVTNumber[elements.length];
        System.arraycopy(elements, 0, this.elements, 0, this.elements.length);
        this.context = arrayContext;
    }

    /**
     * Builds a new unpacked array, using the given context to determine the bounds and the element type,
     * with all elements filled from the given value.
     *
     * @param context     the context used as type. This should be a unpacked array context.
     * @param value       the value, as another array, a bitvector or a single value
     * @param evaluator   the evaluator used to compute the array size
     * @param wordWidthUp the word width guardian used to compute the array size
     * @return the array, or {@code null} if it can not be built
     */
    public static DVTNumber build(BitVectorContext context, DVTNumber value, IHidEvaluator evaluator,
                                  IHidEvaluationGuardian wordWidthUp) {
        if (value == null) {
            return null;
        }
        if (!(context instanceof UnpackedArrayContext)) {
            return null;
        }
        UnpackedArrayContext unpackedArrayContext = (UnpackedArrayContext) context;
        int[] unpackedBounds = unpackedArrayContext.getBounds();
        if (unpackedBounds == null) {
            return null;
        }
        // The new array starts without storage; fillElements allocates it at the declared width.
        DVTUnpackedArray val = new DVTUnpackedArray(unpackedBounds[0], unpackedBounds[1], unpackedArrayContext);
        // Fill all elements
        BitVectorContext elementContext = unpackedArrayContext.resolveElementContext(evaluator, wordWidthUp);
        // For nested arrays the value is converted to the inner array type once, and a separate
        // copy of it is placed in every slot.
        if (elementContext instanceof UnpackedArrayContext) { // Internal element is an unpacked array
            if (!(value instanceof DVTUnpackedArray)) {
                // Convert the value once to the element type
                DVTNumber dimensionElementValue = build(elementContext, value, evaluator, wordWidthUp);
                val.fillElements(dimensionElementValue);
            } else { // Value is an unpacked array, try to resolve it against the element type
                // An array value is first matched against the inner array type; if that fails it
                // is rebuilt through build.
                DVTNumber valueArray = ((DVTUnpackedArray) elementContext.getNumber())
                        .resolveAgainst((DVTUnpackedArray) value, evaluator, wordWidthUp);
                if (valueArray != null) {
                    val.fillElements(valueArray);
                } else {
                    DVTNumber dimensionElementValue = build(elementContext, value, evaluator, wordWidthUp);
                    val.fillElements(dimensionElementValue);
                }
            }
        } else { // Internal element is simple
            // An array cannot be spread over simple elements, so no result is built.
            if (value instanceof DVTUnpackedArray) { // We were given an unpacked array to resolve
                return null;
            }
            val.fillElements(elementContext.resolveNumber(value));
        }
        return val;
    }

    public int getLeft() {
        return this.left;
    }

    public int getRight() {
        return this.right;
    }

    private void fillElements(DVTNumber defaultElementValue) {
        if (this.elements.length == 0) {
            // Storage is created only when absent; existing storage keeps its length and is
            // overwritten.
            this.elements = new DVTNumber[this.getWidth()];
        }
        for (int i = 0; i < this.elements.length; i++) {
            this.elements[i] = copyElement(defaultElementValue);
        }
    }

    private static DVTNumber copyElement(DVTNumber value) {
        if (!(value instanceof DVTUnpackedArray)) {
            return value;
        }
        DVTUnpackedArray array = (DVTUnpackedArray) value;
        DVTNumber[] copied = new DVTNumber[array.elements.length];
        for (int i = 0; i < copied.length; i++) {
            copied[i] = copyElement(array.elements[i]);
        }
        return new DVTUnpackedArray(array.left, array.right, array.context, copied);
    }

    /**
     * Resolves the given array against this array context, returning the resulting array, if such an operation is possible.
     * The resolution is possible if the two arrays have the same length in each dimension and the same element type.
     *
     * @param array       the parameter to be resolved
     * @param evaluator   the used HID evaluator
     * @param wordWidthUp the critical evaluation guardian
     * @return the resulting array, if the requested operation was possible. {@code null} otherwise
     */
    public DVTNumber resolveAgainst(DVTUnpackedArray array, IHidEvaluator evaluator,
                                    IHidEvaluationGuardian wordWidthUp) {
        if (array == null) {
            return null;
        }
        BitVectorContext myNext = this.context;
        BitVectorContext otherNext = array.context;
        // Walks the dimensions of both arrays together; each must have the same length, e.g. [3:0]
        // and [0:3] match with length 4.
        while (myNext instanceof UnpackedArrayContext && otherNext instanceof UnpackedArrayContext) {
            // Check the array lengths of each dimension
            if (((UnpackedArrayContext) myNext).getLength() != ((UnpackedArrayContext) otherNext).getLength()) {
                return null;
            }
            myNext = ((UnpackedArrayContext) myNext).resolveElementContext(evaluator, wordWidthUp);
            otherNext = ((UnpackedArrayContext) otherNext).resolveElementContext(evaluator, wordWidthUp);
        }
        // check element types
        if (!myNext.getNumber().equals(otherNext.getNumber())) {
            return null;
        }
        // Resolve each element
        BitVectorContext myContext = this.context.resolveElementContext(evaluator, wordWidthUp);
        DVTNumber[] otherElements = array.getElements();
        for (int i = 0; i < otherElements.length; i++) {
            // Converts the given array's elements in place and returns that same array, not a
            // copy.
            otherElements[i] = myContext.resolveNumber(otherElements[i]);
        }
        return array;
    }

    @Override
    public int getWidth() {
        // Number of indexes between the bounds in either direction; e.g. [7:0] and [0:7] both give
        // 8.
        return Math.abs(this.left - this.right) + 1;
    }

    @Override
    public int[] getRangeBounds() {
        return new int[]{this.left, this.right};
    }

    @Override
    public int getElementWidth(IHidEvaluator evaluator, IHidEvaluationGuardian wordWidthUp) {
        return this.context.evaluateBitWidth(evaluator, wordWidthUp);
    }

    /** The number of indexes of the array's range. */
    @Override
    public int getRangeLength() {
        return getWidth();
    }

    public int getContextCount() {
        return this.context.getBaseElementBits();
    }

    @Override
    public int width() {
        // Without storage the width comes from the context; otherwise the first set element's
        // width times the slot count is used.
        if (this.elements.length == 0) {
            return this.context.getWidth();
        }
        for (DVTNumber elem : this.elements) {
            if (!DVTNumber.isNullOrUndefined(elem)) {
                return elem.width() * this.elements.length;
            }
        }
        return this.context.getElementWidth() * this.elements.length;
    }

    public DVTNumber getElementType(IHidEvaluator evaluator, IHidEvaluationGuardian wordWidthUp) {
        BitVectorContext elemContext = this.context.resolveElementContext(evaluator, wordWidthUp);
        if (elemContext != null) {
            return elemContext.getNumber();
        } else {
            return UNDEFINED;
        }
    }

    public IELParamValue getAttribute(String attrName, List<DVTNumber> args, IHidEvaluator evaluator,
                                      IHidEvaluationGuardian wordWidthUp) {
        int n = 1;
        if (args != null && !args.isEmpty()) {
            n = args.get(0).intValue2();
        }
        BitVectorContext arrayContext = this.context;
        // Argument n selects the dimension, counting from 1; going past the last array dimension
        // yields an undefined value.
        for (int i = 1; i < n; i++) {
            arrayContext = ((UnpackedArrayContext) arrayContext).resolveElementContext(evaluator, wordWidthUp);
            if (false == arrayContext instanceof UnpackedArrayContext) {
                return ELParamValues.ParamValueNumber.UNDEFINED;
            }
        }
        UnpackedArrayContext selectedContext = (UnpackedArrayContext) arrayContext;
        int[] bounds = selectedContext.getBounds();
        if ("LENGTH".equalsIgnoreCase(attrName)) {
            return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.createWithValue(true, 31, 0,
                    BigInteger.valueOf(selectedContext.getLength())));
        }
        if ("LEFT".equalsIgnoreCase(attrName)) {
            return ELParamValues.ParamValueNumber.ofNumber(
                    VlogBitVector.createWithValue(true, 31, 0, BigInteger.valueOf(bounds[0])));
        } else if ("RIGHT".equalsIgnoreCase(attrName)) {
            return ELParamValues.ParamValueNumber.ofNumber(
                    VlogBitVector.createWithValue(true, 31, 0, BigInteger.valueOf(bounds[1])));
        } else if ("HIGH".equalsIgnoreCase(attrName)) {
            return ELParamValues.ParamValueNumber.ofNumber(
                    VlogBitVector.createWithValue(true, 31, 0, BigInteger.valueOf(Math.max(bounds[0], bounds[1]))));
        } else if ("LOW".equalsIgnoreCase(attrName)) {
            return ELParamValues.ParamValueNumber.ofNumber(
                    VlogBitVector.createWithValue(true, 31, 0, BigInteger.valueOf(Math.min(bounds[0], bounds[1]))));
        } else if ("RANGE".equalsIgnoreCase(attrName)) {
            // RANGE gives a vector whose bounds are the selected dimension's bounds.
            return ELParamValues.ParamValueNumber
                    .ofNumber(VlogBitVector.createWithBounds(true, selectedContext.getLength(), 0, bounds, false));
        } else {
            return ELParamValues.ParamValueNumber.UNDEFINED;
        }
    }

    public DVTNumber[] getElements() {
        return this.elements;
    }

    @Override
    public boolean isEmpty() {
        if (null == this.elements || this.elements.length == 0) {
            return true;
        }
        return false;
    }

    /**
     * Assigns the given value to the part of the array represented by the first select. When more selects
     * are given, the remaining ones are assigned inside the selected part, which is then stored back.
     *
     * @param value            the value to be assigned
     * @param selectsContainer the selects that reference the assigned part of this object
     * @return this array, or the value if there is no select
     */
    @Override
    public DVTNumber selectFrom(DVTNumber value, ListContainer<XComputedSelect> selectsContainer) {
        // Element storage is allocated on first write, with one null slot per index of the
        // declared bounds.
        if (this.elements.length == 0) {
            this.elements = new DVTNumber[this.getWidth()];
        }
        // Handle first levels
        if (selectsContainer != null && !selectsContainer.isEmpty()) {
            XComputedSelect select = selectsContainer.get(0);
            // Handle the inner selection
            if (selectsContainer.size() > 1) {
                // With more than one select, the first one picks the part that the remaining
                // selects are applied to; the updated part is then written back at the first
                // select.
                DVTNumber partSelect = this.selectPart(select, false, LanguageKind.VLOG);
                // A part that cannot take further selects is left unchanged and this array is
                // returned as is.
                if (!(partSelect instanceof IDVTRangeSelectable)) {
                    return this;
                }
                // Reinvoke and update the element with the result
                IDVTRangeSelectable rangeSelectable = (IDVTRangeSelectable) partSelect;
                storeAtSelect(select, rangeSelectable.selectFrom(value, OptimizedUtils.listContainerCreate(
                        OptimizedUtils.listContainerToList(selectsContainer, false).subList(1, selectsContainer.size()), true)),
                        select.values);
            } else {
                storeAtSelect(select, value, select.values);
            }
            return this;
        }
        // With no select at all the whole value replaces this array, so the caller must store the
        // returned value rather than this object.
        return value;
    }

    /**
     * Stores the given value in this array, in the specified position.
     *
     * @param select the representation of the select source of the command. Only the outer range is considered
     *               in this step.
     * @param value  the value to be stored. It may not have the same size as requested by the select.
     * @param ranges the range selects leading up to this object. It should hold one or two values, being interpreted
     *               as a range or a single value.
     */
    private void storeAtSelect(XComputedSelect select, DVTNumber value, IELParamValue... ranges) {
        // Only one index or an index pair is understood; any other count is ignored without
        // storing.
        if (ranges.length > 0 && ranges.length <= 2) {
            // An array with no element storage has nowhere to store, so the call does nothing.
            if (this.elements.length == 0) {
                return;
            }
            int[] range = new int[ranges.length];
            for (int i = 0; i < ranges.length; i++) {
                range[i] = ranges[i].getIntValue();
            }
            // Range selects
            if (select.plusIndex || select.minusIndex) {
                // A non-positive width selects nothing, so the store is skipped.
                if (range[1] <= 0) {
                    return;
                }
                int firstIndex = 0;
                int secondIndex = 0;
                if (select.plusIndex) {
                    // For a +: select the base is the low index; e.g. base 4 width 3 covers 6 down
                    // to 4, so firstIndex is 6 and secondIndex is 4.
                    firstIndex = range[0] + range[1] - 1;
                    secondIndex = range[0];
                } else if (select.minusIndex) {
                    firstIndex = range[0];
                    // For a -: select the base is the high index; e.g. base 7 width 3 covers 7
                    // down to 5.
                    secondIndex = range[0] - range[1] + 1;
                }
                // Orders the computed pair to follow this array's own direction, so a descending
                // array gets high then low and an ascending array gets low then high.
                if (this.left > this.right) {
                    range = new int[]{firstIndex, secondIndex};
                } else {
                    range = new int[]{secondIndex, firstIndex};
                }
            }
            int width = this.getWidth();
            if (range.length == 1 || range[0] == range[1]) {
                int partSelectIndex = range[0];
                // Ignore out of bounds replacements
                if (!isBetween(partSelectIndex, this.left, this.right)) {
                    return;
                }
                if (isInRange(partSelectIndex, this.left, this.right)) {
                    // In an ascending array the left bound maps to slot 0; e.g. bounds [2:5],
                    // index 4 goes to slot 2.
                    this.elements[partSelectIndex - this.left] = value;
                } else {
                    // In a descending array the right bound maps to the last slot; e.g. bounds
                    // [7:0], index 7 gives 8 - 1 - 7 = 0 and index 0 gives 7.
                    this.elements[width - 1 - (partSelectIndex - this.right)] = value;
                }
            } else {
                int firstIndex = range[0];
                int secondIndex = range[1];
                if (value instanceof DVTUnpackedArray) {
                    try {
                        DVTUnpackedArray sourceSlice = (DVTUnpackedArray) value;
                        // Map indexes according to types
                        if (firstIndex < secondIndex) { // Lowest to highest
                            if (!isInRange(firstIndex, this.left, this.right)
                                    || !isInRange(secondIndex, this.left, this.right)) {
                                // Out of bounds of the range, ignore
                                return;
                            }
                            // Copies the whole source slice starting at the offset of the lower
                            // index; a source wider than the remaining space raises
                            // IndexOutOfBoundsException, which is caught below and leaves the
                            // array partly written.
                            System.arraycopy(sourceSlice.elements, 0, this.elements, firstIndex - this.left,
                                    sourceSlice.getWidth());
                        } else if (firstIndex > secondIndex) { // Highest to lowest
                            if (!isInRange(firstIndex, this.right, this.left)
                                    || !isInRange(secondIndex, this.right, this.left)) {
                                return;
                            }
                            System.arraycopy(sourceSlice.elements, 0, this.elements,
                                    width - Math.abs(firstIndex - this.right + 1), sourceSlice.getWidth());
                        } else {
                            // equal bounds are handled as a single index
                            return;
                        }
                    } catch (IndexOutOfBoundsException e) {
                        // ignore slices that do not fit in this array
                    }
                }
                // Not an array slice, do nothing
            }
        }
    }

    @Override
    public DVTNumber slice(int offset, int length) {
        int dimensionSize = this.width();
        // Offset and length are in bits of the flattened content; a request wider than one element
        // of the context is refused.
        if (offset < 0 || offset + length - 1 >= dimensionSize || length > this.getElementWidth(null, null)) {
            return null;
        }
        int currentOffset = 0;
        for (DVTNumber element : this.elements) {
            if (element == null) {
                element = this.defaultElement();
            }
            if (currentOffset == offset) {
                if (length == element.width()) {
                    return element;
                }
                return element.slice(0, length);
            }
            // The offset falls inside an element that was already passed, which cannot be sliced
            // here.
            if (currentOffset > offset) {
                return null;
            }
            int elementSize = element.width();
            // The request starts inside this element and is sliced relative to the element's
            // start.
            if (currentOffset + elementSize > offset) {
                return element.slice(offset - currentOffset, length);
            }
            currentOffset += elementSize;
        }
        return null;
    }

    @Override
    public DVTNumber selectPart(XComputedSelect select, boolean ignoreOutOfBounds, LanguageKind kind) {
        // Range resolution
        IELParamValue[] range = select.values;
        if (range.length != 1) {
            if (range.length == 2) {
                if (ELUtils.isEmptyParamValue(range[0]) || ELUtils.isEmptyParamValue(range[1])) {
                    throw new UnknownHidObjectEvaluationException(select.toStandIn());
                }
            } else {
                // Only one or two indexes are allowed
                throw new UnknownHidObjectEvaluationException(select.toStandIn());
            }
        } else {
            if (ELUtils.isEmptyParamValue(range[0])) {
                throw new UnknownHidObjectEvaluationException(select.toStandIn());
            }
        }

        int[] indexes = new int[range.length];
        boolean rangeSelect = select.plusIndex || select.minusIndex;

        boolean errorOnXZ = kind == LanguageKind.VHDL;
        for (int i = 0; i < range.length; i++) {
            // Outside VHDL an X/Z index does not fail: a single X/Z index reads as the default
            // element.
            if (!errorOnXZ && range[i].hasXZ()) {
                if (range.length == 1) {
                    return this.defaultElement();
                } else {
                    // Only the base index of a range select may be X/Z
                    if (rangeSelect && i == 0) {
                        // The width must be valid and not "X"
                        if (range[1].hasXZ() || range[1].getIntValue() <= 0) {
                            throw new IllegalPartSelectIndexException(select.toStandIn());
                        }
                        int sliceWidth = range[1].getIntValue();
                        return createSlice(this.left, this.left > this.right ? this.left - sliceWidth + 1
                                : this.left + sliceWidth - 1);
                    }
                    throw new IllegalPartSelectIndexException(select.toStandIn());
                }
            }
            indexes[i] = range[i].getIntValue();
        }

        boolean ascending = this.right > this.left;

        // For range selects arrange the indexes
        if (rangeSelect) {
            // A range select width must be positive; zero or negative width is an evaluation
            // error.
            if (indexes[1] <= 0) {
                throw new UnknownHidObjectEvaluationException(select.toStandIn());
            }
            if (select.plusIndex) {
                if (!ascending) {
                    // With ignoreOutOfBounds the base index is replaced by a bound, so the result
                    // has the requested width but starts at the array edge.
                    int startIndex = ignoreOutOfBounds ? this.right : indexes[0];
                    indexes = new int[]{startIndex + indexes[1] - 1, startIndex};
                } else {
                    int startIndex = ignoreOutOfBounds ? this.left : indexes[0];
                    indexes = new int[]{startIndex, startIndex + indexes[1] - 1};
                }
            } else if (select.minusIndex) {
                if (!ascending) {
                    int startIndex = ignoreOutOfBounds ? this.left : indexes[0];
                    indexes = new int[]{startIndex, startIndex - indexes[1] + 1};
                } else {
                    int startIndex = ignoreOutOfBounds ? this.right : indexes[0];
                    indexes = new int[]{startIndex - indexes[1] + 1, startIndex};
                }
            }
        }
        // Convert the index into an offset into the array
        int width = this.getWidth();

        // Can be any combination of indexes, but they must be between right and left
        if (indexes.length != 1 && indexes[0] != indexes[1]) {
            // Ranges must preserve their own orientation
            if ((ascending && indexes[0] > indexes[1]) || (!ascending && indexes[0] < indexes[1])) {
                throw new ReversedPartSelectException(select.toStandIn());
            }
            int partSelectIndex0 = indexes[0];
            int partSelectIndex1 = indexes[1];
            // Out of range
            if ((ascending && (partSelectIndex0 > this.right || partSelectIndex1 < this.left))
                    || (!ascending && (partSelectIndex0 < this.right || partSelectIndex1 > this.left))) {
                if (errorOnXZ) {
                    throw new OutOfBoundsSelectException(select.toStandIn(),
                            this.formatRange(new int[]{this.left, this.right}, errorOnXZ),
                            String.valueOf(partSelectIndex0), String.valueOf(partSelectIndex1));
                } else {
                    return createSlice(partSelectIndex0, partSelectIndex1);
                }
            }
            // Get the overlapping range of indexes
            int mappedIndex0 = ascending ? Math.max(partSelectIndex0, this.left) : Math.min(partSelectIndex0, this.left);
            int mappedIndex1 = ascending ? Math.min(partSelectIndex1, this.right) : Math.max(partSelectIndex1, this.right);
            // Get the gross part select
            DVTUnpackedArray result = (mappedIndex0 < mappedIndex1)
                    ? this.slice(mappedIndex0 - this.left, mappedIndex1 - this.left, ignoreOutOfBounds)
                    : this.slice(width - 1 - (mappedIndex0 - this.right), width - 1 - (mappedIndex1 - this.right),
                    ignoreOutOfBounds);
            // Check if we're out of bounds
            boolean leftOutOfBounds = (partSelectIndex0 < partSelectIndex1
                    && !isInRange(partSelectIndex0, this.left, this.right))
                    || (partSelectIndex0 > partSelectIndex1 && !isInRange(partSelectIndex0, this.right, this.left));
            boolean rightOutOfBounds = (partSelectIndex0 < partSelectIndex1
                    && !isInRange(partSelectIndex1, this.left, this.right))
                    || (partSelectIndex0 > partSelectIndex1 && !isInRange(partSelectIndex1, this.right, this.left));
            if (leftOutOfBounds || rightOutOfBounds) {
                if (errorOnXZ) {
                    String[] outOfBoundIndexes;
                    if (leftOutOfBounds && rightOutOfBounds) {
                        outOfBoundIndexes = new String[]{String.valueOf(partSelectIndex0),
                                String.valueOf(partSelectIndex1)};
                    } else if (leftOutOfBounds) {
                        outOfBoundIndexes = new String[]{String.valueOf(partSelectIndex0)};
                    } else {
                        outOfBoundIndexes = new String[]{String.valueOf(partSelectIndex1)};
                    }
                    throw new OutOfBoundsSelectException(select.toStandIn(),
                            this.formatRange(new int[]{this.left, this.right}, errorOnXZ), outOfBoundIndexes);
                } else {
                    // Return a sub-array with correct bounds, out-of-bounds elements will be filled with default values
                    DVTUnpackedArray subArray = (DVTUnpackedArray) this.createSlice(partSelectIndex0, partSelectIndex1);
                    if (isNullOrUndefined(subArray)) {
                        return UNDEFINED;
                    }
                    int storeIndex0 = !rangeSelect ? mappedIndex0
                            : (select.plusIndex ? Math.min(mappedIndex0, mappedIndex1) : Math.max(mappedIndex0, mappedIndex1));
                    int storeIndex1 = rangeSelect ? Math.abs(mappedIndex0 - mappedIndex1) + 1 : mappedIndex1;
                    subArray.storeAtSelect(select, result, ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ofInt(storeIndex0)),
                            ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ofInt(storeIndex1)));
                    return subArray;
                }
            }
            return result;
        } else {
            // With ignoreOutOfBounds a single index returns the element type, not an element of
            // this array.
            if (ignoreOutOfBounds) {
                return this.getElementType(null, null);
            }
            int partSelectIndex = indexes[0];
            // Out of bounds
            if (!isBetween(partSelectIndex, this.left, this.right)) {
                if (errorOnXZ) {
                    throw new OutOfBoundsSelectException(select.toStandIn(),
                            formatRange(new int[]{this.left, this.right}, errorOnXZ), String.valueOf(partSelectIndex));
                } else {
                    return this.defaultElement();
                }
            }
            int resolvedIndex;
            if (this.left < right) {
                resolvedIndex = partSelectIndex - left;
            } else {
                resolvedIndex = width - 1 - (partSelectIndex - right);
            }
            // The declared bounds and the element storage can differ in length, for example before
            // storage is allocated, so a resolved slot outside the storage is an error.
            if (resolvedIndex >= 0 && resolvedIndex < this.elements.length) {
                return getElementAt(
                        resolvedIndex,
                        // If not ignoring out of bounds we are adding as we read
                        !ignoreOutOfBounds);
            }
            throw new UnknownHidObjectEvaluationException(select.toStandIn(), "Unpacked array size mismatch!");
        }
    }

    /**
     * @param index the index of the element to be retrieved.
     * @param add   if there was no element at the specified index, {@code true} causes this function to store the
     *              default value at that specified position instead of only returning it.
     * @return the element at the given position in this array, or the default value if no instantiated value exists.
     */
    public DVTNumber getElementAt(int index, boolean add) {
        DVTNumber element = this.elements[index];
        if (element != null) {
            return element;
        }
        element = this.defaultElement();
        if (add) {
            this.elements[index] = element;
        }
        return element;
    }

    /*
     * Builds an empty array with the given bounds and this array's context.
     */
    private DVTNumber createSlice(int leftBound, int rightBound) {
        int sliceWidth = Math.abs(leftBound - rightBound) + 1;
        // Caps the slice length so that huge or overflowing bounds do not allocate a huge element
        // array; the bounds themselves are kept as given.
        if (sliceWidth > 8388607) {
            sliceWidth = 8388607;
        }
        DVTNumber[] elements = new DVTNumber[sliceWidth];
        return new DVTUnpackedArray(leftBound, rightBound, this.context.withDimension(leftBound, rightBound), elements);
    }

    /*
     * Builds a default element for this array from the element type of its context.
     */
    private DVTNumber defaultElement() {
        // An unset slot stands for the element type converted to unsigned.
        return this.getElementType(null, null).asSigned(false);
    }

    private DVTUnpackedArray slice(int startIndex, int endIndex, boolean rangeSelect) {
        try {
            // Share the elements when requested or when there are none
            DVTNumber[] subArray;
            // With rangeSelect set, or with no storage, the result shares this array's element
            // storage, so writes through it change this array.
            if (rangeSelect || this.elements.length <= 0) {
                subArray = this.elements;
            } else {
                subArray = Arrays.copyOfRange(this.elements, startIndex, endIndex + 1);
            }
            return new DVTUnpackedArray(startIndex, endIndex, this.context.withDimension(startIndex, endIndex), subArray);
        } catch (IndexOutOfBoundsException e) {
            return new DVTUnpackedArray(startIndex, endIndex, this.context.withDimension(startIndex, endIndex), this.elements);
        }
    }

    /**
     * Compares the underlying elements, position by position. Missing elements compare as the default element.
     */
    @Override
    public boolean equals(Object anObject) {
        if (!(anObject instanceof DVTUnpackedArray)) {
            return false;
        }
        DVTUnpackedArray rvalue = (DVTUnpackedArray) anObject;
        DVTNumber[] myArray = this.elements;
        DVTNumber[] thatArray = rvalue.elements;
        if (myArray == thatArray) {
            return true;
        }
        int length = myArray.length;
        if (thatArray.length != length) {
            return false;
        }
        // Null slots compare as the default element, built at most once per call; two null slots
        // are equal without building it.
        DVTNumber lazilyComputedDefault = null;
        for (int i = 0; i < length; i++) {
            DVTNumber lvalueElement = myArray[i];
            DVTNumber rvalueElement = thatArray[i];
            if (lvalueElement == null && rvalueElement == null) {
                continue;
            }
            if (lvalueElement == null) {
                if (lazilyComputedDefault == null) {
                    lazilyComputedDefault = this.defaultElement();
                }
                lvalueElement = lazilyComputedDefault;
            }
            if (rvalueElement == null) {
                if (lazilyComputedDefault == null) {
                    lazilyComputedDefault = this.defaultElement();
                }
                rvalueElement = lazilyComputedDefault;
            }
            if (!lvalueElement.equals(rvalueElement)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isEqualTo(Object anObject) {
        if (!(anObject instanceof DVTUnpackedArray)) {
            return false;
        }
        DVTUnpackedArray rvalue = (DVTUnpackedArray) anObject;
        DVTNumber[] myArray = this.elements;
        DVTNumber[] thatArray = rvalue.elements;
        if (myArray == thatArray) {
            return true;
        }
        int length = myArray.length;
        if (thatArray.length != length) {
            return false;
        }
        for (int i = 0; i < length; i++) {
            DVTNumber lvalueElement = myArray[i];
            DVTNumber rvalueElement = thatArray[i];
            // Unlike equals, an unset slot here never matches, not even another unset slot.
            if (lvalueElement == null || rvalueElement == null) {
                return false;
            }
            if (!lvalueElement.isEqualTo(rvalueElement)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = 1;
        DVTNumber lazilyComputedDefault = null;
        for (DVTNumber elem : this.elements) {
            // Null slots hash as the default element, matching equals, so an unset slot and an
            // explicit default give the same hash.
            if (elem == null) {
                if (lazilyComputedDefault == null) {
                    lazilyComputedDefault = this.defaultElement();
                }
                elem = lazilyComputedDefault;
            }
            result = 31 * result + (elem == null ? 0 : elem.hashCode());
        }
        return result;
    }

    @Override
    public String toString() {
        return this.formatBase(10, false, false);
    }

    @Override
    public double doubleValue2() {
        return 0;
    }

    @Override
    public BigInteger bigIntegerValue() {
        return BigInteger.ZERO;
    }

    @Override
    public DVTNumber resolveWith(DVTNumber value, boolean update) {
        // With update, bit vectors, structs and arrays are rebuilt element by element from their
        // flattened content.
        if (update && value instanceof VlogBitVector) {
            return this.context.unpackVector((VlogBitVector) value, null, null, null, null).getNumber();
        }
        if (update && value instanceof DVTUnpackedStruct) {
            return this.context.unpackVector(value.asBitVector(), null, null, null, null).getNumber();
        }
        if (value instanceof DVTUnpackedArray) {
            if (update) {
                return this.context.unpackVector(value.asBitVector(), null, null, null, null).getNumber();
            } else if (value instanceof DVTUnpackedArray) {
                // Same size: take over the elements of the source
                if (((DVTUnpackedArray) value).getWidth() == this.getWidth()) {
                    return new DVTUnpackedArray(this.getLeft(), this.getRight(), this.getContext(),
                            ((DVTUnpackedArray) value).getElements());
                }
            }
        }
        // Any other combination cannot be resolved and yields UNDEFINED.
        return UNDEFINED;
    }

    @Override
    public String formatBase(int base, boolean resolveXZ, boolean resolveInf) {
        StringBuilder builder = new StringBuilder("[");
        String zValue = null;
        for (int i = 0; i < this.elements.length; i++) {
            DVTNumber elem = this.elements[i];
            if (elem == null) {
                if (zValue == null) {
                    zValue = this.defaultElement().formatBase(base, resolveXZ, resolveInf);
                }
                builder.append(zValue).append(i == this.elements.length - 1 ? "" : ",");
            } else {
                builder.append(elem.formatBase(base, resolveXZ, resolveInf)).append(i == this.elements.length - 1 ? "" : ",");
            }
        }
        return builder.append("]").toString();
    }

    @Override
    public String formatSized(int base, boolean resolveXZ, int targetSize, boolean signed, boolean compact) {
        StringBuilder builder = new StringBuilder("[");
        String zValue = null;
        for (int i = 0; i < this.elements.length; i++) {
            DVTNumber elem = this.elements[i];
            if (elem == null) {
                if (zValue == null) {
                    zValue = this.defaultElement().formatSized(base, resolveXZ, targetSize, signed, compact);
                }
                builder.append(zValue).append(i == this.elements.length - 1 ? "" : ",");
            } else {
                builder.append(elem.formatSized(base, resolveXZ, targetSize, signed, compact)).append(i == this.elements.length - 1 ? "" : ",");
            }
        }
        return builder.append("]").toString();
    }

    @Override
    public String formatInContext(BitVectorContext context, int base, boolean resolveXZ, boolean resolveInf) {
        StringBuilder builder = new StringBuilder("(");
        String zValue = null;
        BitVectorContext elementContext = null;
        if (context != null && context instanceof UnpackedArrayContext) {
            elementContext = ((UnpackedArrayContext) context).resolveElementContext(null, null);
        }
        for (int i = 0; i < this.elements.length; i++) {
            DVTNumber elem = this.elements[i];
            if (elem == null) {
                if (zValue == null) {
                    zValue = this.defaultElement().formatInContext(elementContext, base, resolveXZ, resolveInf);
                }
                builder.append(zValue).append(i == this.elements.length - 1 ? "" : ",");
                // With resolveXZ the text is cut off after about 8100 characters and ends with
                // "...)".
                if (resolveXZ && builder.length() > 8100) {
                    return builder.append("...)").toString();
                }
            } else {
                builder.append(elem.formatInContext(elementContext, base, resolveXZ, resolveInf))
                        .append(i == this.elements.length - 1 ? "" : ",");
                if (resolveXZ && builder.length() > 8100) {
                    return builder.append("...)").toString();
                }
            }
        }
        return builder.append(")").toString();
    }

    @Override
    public DVTNumber asSigned(boolean signed) {
        // Returns an array with the same bounds and context whose slots are all unset, so every
        // element reads as the default.
        DVTNumber[] elements = new DVTNumber[getWidth()];
        return new DVTUnpackedArray(left, this.right, context, elements);
    }

    public UnpackedArrayContext getContext() {
        return this.context;
    }

    @Override
    public DVTNumber getElementValue() {
        return this.getElementType(null, null);
    }

    public int getContextLevel() {
        return this.context.getUnpackedDimensions();
    }

    @Override
    public DVTNumber copy() {
        // We copy the contents to avoid changing the array whose element is copied
        DVTUnpackedArray copy = new DVTUnpackedArray(this.left, this.right, this.context, this.elements);
        // The constructor copies the element array itself, but the elements are shared with this
        // array.
        copy.position = position;
        return copy;
    }

    @Override
    protected int fillArray(DVTNumber[] numbers, int pos) {
        for (DVTNumber elem : this.elements) {
            if (elem == null) {
                elem = this.defaultElement();
            }
            // Bit vector elements are concatenated into the first entry, others fill in on their own
            if (!(elem instanceof VlogBitVector)) {
                pos = elem.fillArray(numbers, pos);
                if (pos == -1) {
                    return pos;
                }
            } else {
                DVTNumber previous = numbers[0];
                int w = elem.width();
                // A negative element width marks the result undefined and stops with -1.
                if (w < 0) {
                    numbers[0] = UNDEFINED;
                    return -1;
                }
                numbers[0] = DVTNumber.concatenate(previous, elem);
                pos += w;
            }
        }
        return pos;
    }

    @Override
    protected int compareVector(VlogBitVector bitVector, int index) {
        // Bounds of -1 and -1, or no context, mean an unsized array; only a dynamic array can then
        // take its size from the vector.
        if ((this.left == -1 && this.right == -1) || this.context == null) {
            // Unsized dynamic array: take the bounds from the size of the vector
            if (this.context == null || !this.context.isDynamicArray()) {
                return -1;
            }
            int contextWidth = this.getElementWidth(null, null);
            int bitVectorWidth = bitVector.width();
            this.left = 0;
            // Element count is the vector width over one element's width; e.g. a 32-bit vector
            // with 8-bit elements gives bounds 0 to 3.
            this.right = (bitVectorWidth / contextWidth) - 1;
            this.elements = new DVTNumber[this.right - this.left + 1];
        }
        if (this.elements.length == 0) {
            this.elements = new DVTNumber[this.getWidth()];
        }
        BitVectorContext elementContext = this.context.resolveElementContext(null, null);
        if (elementContext == null) {
            return -1;
        }
        DVTNumber elementNumber = elementContext.getNumber();
        if (elementNumber instanceof VlogBitVector) {
            int width = elementNumber.width();
            if (width < 0) {
                return -1;
            }
            for (int i = 0; i < this.elements.length; i++) {
                // Each element takes the next width bits of the vector; running past the vector's
                // width returns -1.
                index += width;
                if (index > bitVector.width()) {
                    return -1;
                }
                this.elements[i] = elementNumber.resolveWith(bitVector.sliceBitsRelative(index - width, width), false);
            }
            return index;
        } else {
            // Non-bit-vector elements parse themselves in turn, starting from a default value; -1
            // from any element stops the loop and is returned.
            for (int i = 0; i < this.elements.length && index != -1; i++) {
                this.elements[i] = elementNumber.asSigned(false);
                index = this.elements[i].compareVector(bitVector, index);
            }
            return index;
        }
    }

    @Override
    public VlogBitVector asBitVector() {
        DVTNumber result = VlogBitVector.ZERO_BIT;
        int position = 0;
        for (DVTNumber elem : this.elements) {
            // A null element is replaced with the default.
            if (elem == null) {
                elem = this.defaultElement();
            }
            VlogBitVector bitVector = elem.asBitVector();
            if (bitVector != null) {
                // Preserve the index
                result = DVTNumber.bitOr(DVTNumber.shiftLeftWidth(result, bitVector.width(), position + bitVector.width()),
                        bitVector);
                position += bitVector.width();
            }
        }
        return (VlogBitVector) result;
    }
}
