/*
 * Orders occurrence regions for linked editing: a copy of the collection is sorted so a region
 * containing lineNumberStart comes first, and the rest follow by ascending offset. The input
 * collection is left unchanged.
 */
package ro.evvono.dvt.ui.refactor.linkedpositions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.text.IRegion;

import ro.evvono.dvt.utils.DVTDocumentUtils;

public interface DVTLinkedPositionProviderCommon {
    public default List<IRegion> sortRegions(Collection<IRegion> filteredOccurrencesRegions,
            int lineNumberStart) {
        final List<IRegion> sorted = new ArrayList<IRegion>(filteredOccurrencesRegions);
        Collections.sort(sorted, (IRegion o1, IRegion o2) -> {
            // When o1 contains the position it goes before o2 whatever their offsets; only
            // otherwise is o2 checked the same way.
            if (DVTDocumentUtils.regionContains(o1, lineNumberStart)) {
                return -1;
            }

            if (DVTDocumentUtils.regionContains(o2, lineNumberStart)) {
                return 1;
            }

            return o1.getOffset() - o2.getOffset();
        });

        return sorted;
    }
}
