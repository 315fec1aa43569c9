/*
 * Closed integer interval whose bounds are converted to _Int when it is built, with a null bound
 * replaced by the smallest or largest int. containsObject checks a value, or another range,
 * against both bounds inclusively.
 */
package ro.evvono.edt.base.model.reflection.ascomputed.base;

import java.io.Serializable;

public class ERange implements Serializable {

    private static final long serialVersionUID = 1L;
    private _Int fLeft;
    private _Int fRight;

    public ERange(Object value) throws Exception {
        // A single value makes a one-point range: 4 gives left and right both 4, and toString
        // prints it as "4".
        this(value, value);
    }

    public ERange(Object left, Object right) throws Exception {
        fLeft = left == null ? AsComputedBase.MIN_INT : AsComputedBase.as_a(left, _Int.class);
        fRight = right == null ? AsComputedBase.MAX_INT : AsComputedBase.as_a(right, _Int.class);
    }

    public boolean containsObject(Object object) throws Exception {
        if (object instanceof ERange) {
            // A range counts as contained only when it lies wholly inside: [2..5] contains [3..4]
            // but not [3..6].
            return (fLeft == null || fRight == null) ? false
                    : ((ERange) object).fRight.compareTo(fRight) <= 0
                            && ((ERange) object).fLeft.compareTo(fLeft) >= 0;
        } else {
            if (fLeft == null || fRight == null || object == null) {
                return false;
            }
            _Int iObj = AsComputedBase.as_a(object, _Int.class);
            if (iObj == null) {
                return false;
            }
            // Both bounds are inclusive, so [2..5] contains 2 and 5 but not 6. A value for which
            // as_a gives null counts as outside.
            return iObj.compareTo(fRight) <= 0 && iObj.compareTo(fLeft) >= 0;
        }
    }

    public _Int getLeft() {
        return fLeft;
    }

    public _Int getRight() {
        return fRight;
    }

    @Override
    public String toString() {
        if (fLeft == null) {
            return fRight == null ? "" : fRight.toString();
        } else if (fRight == null) {
            return fLeft.toString();
        } else {
            return fLeft.equals(fRight)
                    ? fLeft.toString()
                    : "[" + fLeft.toString() + ".." + fRight.toString() + "]";
        }
    }
}
