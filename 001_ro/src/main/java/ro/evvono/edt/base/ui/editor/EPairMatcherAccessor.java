package ro.evvono.edt.base.ui.editor;

import org.eclipse.jface.text.ITypedRegion;

import ro.evvono.dvt.ui.editor.DVTPairMatcherAccessor;

/**
 * Class to help the pair matcher to detect reguons in viewer.
 */
public class EPairMatcherAccessor extends DVTPairMatcherAccessor {

    public EPairMatcherAccessor() {
        // Partitioning and content type ids must match the ids used by the E document partitioner.
        partitioningId = "__e_partitioning";
        defaultType = "__e_ml_comment";
    }

    /**
     * Tells whether the given partition matches the current content type;
     * string and expansion partitions are treated as matching each other.
     */
    @Override
    protected boolean isSameType(ITypedRegion partition) {
        if (partition == null) {
            return false;
        }
        String partitionType = partition.getType();
        String contentType = this.currentType;
        if (partitionType == null || contentType == null) {
            return false;
        }
        if (partitionType.equals(contentType)) {
            // easy case: content type and partition are equal, so return true;
            return true;
        }
        // String and expansion partitions match each other in both directions, so pairs can span
        // them.
        if (partitionType.equals("__e_expansion") && contentType.equals("__e_string")) {
            return true;
        }
        if (partitionType.equals("__e_string") && contentType.equals("__e_expansion")) {
            return true;
        }
        return false;
    }
}
