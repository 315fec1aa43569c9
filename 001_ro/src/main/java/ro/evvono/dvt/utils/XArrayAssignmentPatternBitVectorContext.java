/*
 * Converts values assigned to an array into per-element items. convertValue accepts a bit vector,
 * or an array whose items it joins into one bit vector. It checks that vector against the
 * destination's total bit width, then assignRange splits it into element-wide slices and writes
 * them straight into the destination array held in value. Sources that need no splitting are
 * returned unchanged, and anything else goes to the parent context.
 */
package ro.evvono.dvt.utils;

import java.math.BigInteger;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XArrayValueHolder;
import ro.evvono.dvt.interpreter.XComputedSelect;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.optimized.collections.ListContainer;

/**
 * This class holds a bit vector context and the array assignment patterns infos required to assign bit vectors to
 * arrays.
 */
public class XArrayAssignmentPatternBitVectorContext extends XBitVectorContext {
  public ListContainer<IHidObject> objects;

  public XArrayAssignmentPatternBitVectorContext(IELParamValue paramValue, ListContainer<IHidObject> objects) {
    super(paramValue);
    this.objects = objects;
  }

  /**
   * Returns the source itself, UNDEFINED on a width mismatch, or the destination array after
   * assignRange has filled it.
   */
  @Override
  public IELParamValue convertValue(IELParamValue source) {

    if (this.isValid()) {
      if (source instanceof ELParamValues.ParamValueNumber) {
        DVTNumber number = source.getNumber();
        if (number instanceof VlogBitVector) {
          XArrayValueHolder holder = getArrayValue();
          // We can assign everything
          if (holder.getElementContext() == null) {
            return source;
          }

          // When the source's range length equals one element's width, the source is handed to
          // assignRange as it is.
          if (holder.getElementContext().getWidth() == ((VlogBitVector) number).getRangeLength()) {

            return assignRange((IDVTRangeSelectable) number, null);

          } else {

            // A positive bit width must equal the source width exactly: for a 32-bit destination,
            // a 24-bit source gives UNDEFINED and a 32-bit one is sliced; a width of zero or less
            // skips the check.
            int absoluteElements = holder.getBitWidth();

            if (absoluteElements > 0) {

              int totalSourceWidth = number.width();
              if (absoluteElements != totalSourceWidth) {
                return ELParamValues.ParamValueNumber.UNDEFINED;
              }

              return assignRange((IDVTRangeSelectable) number, null);

            } else {
              // We can assign all the elements
              return assignRange((IDVTRangeSelectable) number, null);
            }
          }


        }
      } else if (source instanceof XArrayValueHolder) {
        XArrayValueHolder holder = getArrayValue();
        XArrayValueHolder sourceHolder = (XArrayValueHolder) source;
        // If either side lacks an element context, the source is returned unchanged below; equal
        // element widths also need no conversion.
        if (holder.getElementContext() != null && sourceHolder.getElementContext() != null) {
          if (holder.getElementContext().getWidth() == sourceHolder.getElementContext().getWidth()) {
            return source;
          }
          int absoluteElements = holder.getBitWidth();
          // Items are joined in iteration order into one vector, starting from UNSIZED_ZERO.
          DVTNumber sumNum = VlogBitVector.UNSIZED_ZERO;
          for (IELParamValue sourceValue : sourceHolder.getItems()) {
            // skip assigned values that are themselves arrays of arrays
            if (sourceValue instanceof XArrayValueHolder && ((XArrayValueHolder) sourceValue).isArrayOfArrays()) {
              continue;
            }
            DVTNumber sourceNum = sourceValue.getNumber();

            // A single unknown item, or one that is not a bit vector, makes the whole conversion
            // give up and keep the source as it was.
            if (DVTNumber.isNullOrUndefined(sourceNum)) {
              return source;
            } else {
              VlogBitVector bv = sourceNum.asBitVector();
              if (bv == null) {
                return source;
              } else {
                sumNum = DVTNumber.concatenate(sumNum, bv);
              }
            }
          }

          if (absoluteElements > 0) {

            int totalSourceWidth = sumNum.width();
            if (absoluteElements != totalSourceWidth) {
              return ELParamValues.ParamValueNumber.UNDEFINED;
            }

            return assignRange((IDVTRangeSelectable) sumNum, null);

          } else {
            // We can assign all the elements
            return assignRange((IDVTRangeSelectable) sumNum, null);
          }

        }
        return source;
      }
    }

    // Reached when the context is not valid, or when the source is neither an array nor a number
    // holding a VlogBitVector.
    return super.convertValue(source);
  }

  public XArrayValueHolder getArrayValue() {
    return (XArrayValueHolder) super.getValue();
  }


  /**
   * Changes the destination array in value in place instead of building a new one. evaluator may
   * be null, as in every call from convertValue, and is only used to report a destination that is
   * not an array.
   */
  public IELParamValue assignRange(IDVTRangeSelectable source, IHidEvaluationGuardian evaluator) {
    IELParamValue destTarget = value;
    // check if destination is a Array
    if (!(destTarget instanceof XArrayValueHolder)) {
      if (evaluator != null) {
        evaluator.logError("Fail to convert number into array");
      }
      return IELParamValue.UNDEFINED;
    }
    IELParamValue baseType = ((XArrayValueHolder) destTarget).getElementValue();
    XArrayValueHolder targetArray = (XArrayValueHolder) destTarget;

    // A bound of -1 means the array has no declared range, so keys start at 0 and count up.
    boolean hasRange =
        targetArray.getLeftBound() != -1 && targetArray.getRightBound() != -1;

    // A descending declaration such as [3:0] starts at the left bound and counts the keys down.
    int step =
        hasRange &&
            targetArray.getLeftBound() > targetArray.getRightBound() ? -1 : 1;

    int[] range = source.getRangeBounds();
    // Element width comes from the array's element value; each slice has this many bits.
    int elementSize = baseType.getNumber().width();
    int index = hasRange ? targetArray.getLeftBound() : 0;
    // Example: a source [15:0] with 8-bit elements gives i = 15, then 7, taking slices [15:8] and
    // [7:0] for the first and second key; at i = -1 the loop ends.
    if (range[0] > range[1]) {
      // Reversed order
      for (int i = range[0]; i >= range[1]; i -= elementSize) {

        IELParamValue key =
            ELParamValues.ParamValueNumber.ofNumber(
                VlogBitVector.createWithValue(
                    true, 31, 0,
                    BigInteger.valueOf(index)));

        IELParamValue newValue =
            ELParamValues.ParamValueNumber.ofNumber(
                source.selectPart(
                    new XComputedSelect(null,
                        ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ofInt(i)),
                        ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ofInt(i - elementSize + 1))), false,
                    LanguageKind.VLOG));

        targetArray.setItem(key, newValue);

        index += step;
      }
    } else {
      // Ascending source range: slices are [i+elementSize-1 : i], and range[1] itself is included,
      // as in the descending case.
      for (int i = range[0]; i <= range[1]; i += elementSize) {

        IELParamValue key =
            ELParamValues.ParamValueNumber.ofNumber(
                VlogBitVector.createWithValue(
                    true, 31, 0,
                    BigInteger.valueOf(index)));

        // Example: a source [0:15] with 8-bit elements takes slices [7:0] and then [15:8], for i =
        // 0 and 8.
        IELParamValue newValue =
            ELParamValues.ParamValueNumber.ofNumber(
                source.selectPart(
                    new XComputedSelect(null,
                        ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ofInt(i + elementSize - 1)),
                        ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ofInt(i))), false,
                    LanguageKind.VLOG));

        targetArray.setItem(key, newValue);

        index += step;
      }
    }
    return destTarget;
  }

  @Override
  public IELParamValue getValue() {
    return getArrayValue();
  }


}
