/*
 * Orders flow nodes by source offset and breaks ties by virtual offset, so two nodes at offset 40
 * with virtual offsets 2 and 5 sort the 2 first.
 */
package ro.evvono.vlogdt.linter.flowgraph;

import java.util.Comparator;

@SuppressWarnings("rawtypes")
class ComparatorbyOffset implements Comparator {

    public int compareOffsets(FlowNode l, FlowNode r) {
        int diff = l.getOffset() - r.getOffset();
        if (diff == 0) {
            return l.getVirtualOffset() - r.getVirtualOffset();
        } else {
            return diff;
        }

    }

    @Override
    public int compare(Object l, Object r) {
        return compareOffsets((FlowNode) l, (FlowNode) r);
    }
}
