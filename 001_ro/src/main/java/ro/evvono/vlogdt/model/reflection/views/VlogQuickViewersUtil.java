/*
 * Supplies a lazily created shared instance of this viewer helper and two comparators that order
 * wrapped reflection elements in quick-view lists. Both comparators unwrap each wrapper with
 * getRfElement and branch on whether the payload is a String or a named element. The type
 * comparator ranks named elements by the numeric code from
 * VlogQuickViewersUtilCommon.getElementKind and breaks ties with the given label provider's text.
 */
package ro.evvono.vlogdt.model.reflection.views;

import java.util.Comparator;

import org.eclipse.jface.viewers.LabelProvider;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.views.DVTQuickViewersUtil;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

public class VlogQuickViewersUtil extends DVTQuickViewersUtil {

    private static VlogQuickViewersUtil instance = null;
    private static final Object lock = new Object();

    /**
     * Creates the instance on a call that finds the field still null, and returns the stored one
     * on later calls.
     */
    public static VlogQuickViewersUtil getInstance3() {
        if (null == instance) {
            synchronized (lock) {
                instance = new VlogQuickViewersUtil();
            }
        }
        return instance;
    }

    /**
     * Orders strings alphabetically before named elements; named elements by their kind code
     * (VlogQuickViewersUtilCommon.getElementKind, highest first), then by label.
     */
    public static Comparator<IDVTElementWrapper> getSortByTypeComparator(final LabelProvider labelProvider) {
        return (e1, e2) -> {
            Object obj1 = e1.getRfElement();
            Object obj2 = e2.getRfElement();
            if (obj1 instanceof String && obj2 instanceof String) {
                return ((String) obj1).compareTo((String) obj2);
            }
            if (!(obj1 instanceof RfNamedElement) || !(obj2 instanceof RfNamedElement)) {
                // Mixed pair: a named element scores 1 and the other payload 0, so the non-named
                // one sorts first; two payloads that are neither both Strings nor named elements
                // give 0.
                return (obj1 instanceof RfNamedElement ? 1 : 0) - (obj2 instanceof RfNamedElement ? 1 : 0);
            }
            int kind1 = VlogQuickViewersUtilCommon.getElementKind((IRfNamedElement) obj1);
            int kind2 = VlogQuickViewersUtilCommon.getElementKind((IRfNamedElement) obj2);
            if (kind1 != kind2) {
                // The arguments are reversed so that larger codes come first, e.g. a module (128)
                // precedes a class (1).
                return Integer.compare(kind2, kind1);
            }
            // Same kind: the tie is broken by the provider's display text for the wrappers, not by
            // the raw element names.
            return labelProvider.getText(e1).compareTo(labelProvider.getText(e2));
        };
    }

    /**
     * Orders by element name (or string value); other pairs compare equal.
     */
    public static Comparator<IDVTElementWrapper> getSortByNameComparator(final LabelProvider labelProvider) {
        return (e1, e2) -> {
            Object obj1 = e1.getRfElement();
            Object obj2 = e2.getRfElement();
            if (obj1 instanceof RfNamedElement && obj2 instanceof RfNamedElement) {
                // Compares the raw names case-sensitively with String.compareTo; the label
                // provider passed in is not used here.
                return ((RfNamedElement) obj1).getName().compareTo(((RfNamedElement) obj2).getName());
            }
            if (obj1 instanceof String && obj2 instanceof String) {
                return ((String) obj1).compareTo((String) obj2);
            }
            return 0;
        };
    }
}
