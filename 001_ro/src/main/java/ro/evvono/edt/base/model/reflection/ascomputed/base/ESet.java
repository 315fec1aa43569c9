/*
 * List of ranges treated as a union: a value belongs to the set when any one of its ranges
 * contains it.
 */
package ro.evvono.edt.base.model.reflection.ascomputed.base;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

public class ESet extends ArrayList<ERange> implements Serializable {

    private static final long serialVersionUID = 1L;

    public ESet(ERange... ranges) {
        if (ranges != null) {
            addAll(Arrays.asList(ranges));
        }
    }

    public boolean containsObject(Object object) throws Exception {
        if (object instanceof ESet) {
            // Another set is contained only if each of its ranges lies inside a single range of
            // this set, so an empty set argument is always contained.
            for (int i=0; i<((ESet)object).size(); i++) {
                if (!containsObject(((ESet)object).get(i))) {
                    return false;
                }
            }
            return true;
        } else {
            for (int i=0; i<size(); i++) {
                if (get(i).containsObject(object)) {
                    return true;
                }
            }
        }
        return false;
    }
}
