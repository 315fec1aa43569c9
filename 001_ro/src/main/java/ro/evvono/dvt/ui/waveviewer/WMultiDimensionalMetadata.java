/*
 * Describes a tree of named bit ranges: each node has a start and end index, child nodes, an
 * optional attribute map, an enabled flag and a separator string. A start at or above the end is
 * treated as little endian, and a start at or below the end as big endian. Only the constructor
 * that takes attributes rebases children into the parent's range; the other two store the child
 * list as given, which may be null.
 */
package ro.evvono.dvt.ui.waveviewer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WMultiDimensionalMetadata {

    private String fieldName;
    private int startIndex;
    private int endIndex;
    /**
     * Stays true unless the constructor taking enabled sets it.
     */
    private boolean enabled = true;
    private List<WMultiDimensionalMetadata> children;
    /**
     * Empty unless set; WSignalsTableMultiBitSignal.create appends it to the signal's name.
     */
    private String separator = "";

    private Map<String, String> attributes;

    public WMultiDimensionalMetadata(String fieldName, int startIndex, int endIndex, List<WMultiDimensionalMetadata> children) {
        this.fieldName = fieldName;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.children = children;
    }

    public WMultiDimensionalMetadata(String fieldName, int startIndex, int endIndex,
            List<WMultiDimensionalMetadata> children, boolean enabled) {
        this.fieldName = fieldName;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.children = children;
        this.enabled = enabled;
    }

    public WMultiDimensionalMetadata(String fieldName, int startIndex, int endIndex,
            List<WMultiDimensionalMetadata> children, Map<String, String> attributes) {
        this.fieldName = fieldName;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        // Each rebased child is built through this same constructor, so its own children are
        // rebased against its new range too. Children must not be null here, or the loop throws.
        this.children = this.rebaseChildren(children);
        this.attributes = attributes;
    }

    /**
     * Children that already fall inside the parent range are kept as they are; the others are
     * rebased into the parent's range.
     */
    private List<WMultiDimensionalMetadata> rebaseChildren(List<WMultiDimensionalMetadata> children) {
        List<WMultiDimensionalMetadata> newChildren = new ArrayList<>();

        for (WMultiDimensionalMetadata child : children) {
            // Child's indexes range
            int currentStartIndex = child.getStartIndex();
            int currentEndIndex = child.getEndIndex();

            // Little Endian
            if (this.startIndex >= this.endIndex) {
                // A child with either bound outside the range is shifted, not clamped: its offsets
                // are added to the parent's endIndex, since start minus the shift equals end. For
                // example, parent [15:8] and child [3:0] give a shift of 7 and a child of [11:8].
                if (this.startIndex < currentStartIndex || currentEndIndex < this.endIndex) {
                    int indexShift = this.startIndex - this.endIndex;
                    currentStartIndex = (this.startIndex - indexShift) + currentStartIndex;
                    currentEndIndex = (this.startIndex - indexShift) + currentEndIndex;

                    WMultiDimensionalMetadata newChild = new WMultiDimensionalMetadata(child.getFieldName(),
                            currentStartIndex, currentEndIndex, child.getChildren(), child.getAttributes());
                    newChildren.add(newChild);
                    continue;
                }
            }

            // Big Endian
            if (this.startIndex <= this.endIndex) {
                // Here the child's offsets are added to the parent's startIndex: parent [8:15]
                // turns child [0:3] into [8:11].
                if (this.startIndex > currentStartIndex || currentEndIndex > this.endIndex) {
                    currentStartIndex = currentStartIndex + this.startIndex;
                    currentEndIndex = currentEndIndex + this.startIndex;

                    WMultiDimensionalMetadata newChild = new WMultiDimensionalMetadata(child.getFieldName(),
                            currentStartIndex, currentEndIndex, child.getChildren(), child.getAttributes());
                    newChildren.add(newChild);
                    continue;
                }
            }

            // In-range children are reused, not copied, so one object can sit in both the input
            // and the result list.
            newChildren.add(child);
        }

        return newChildren;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    /**
     * Counts both ends in either direction: [7:0] and [0:7] both give 8, and [3:3] gives 1.
     */
    public int getWidth() {
        if (endIndex > startIndex) {
            return endIndex - startIndex + 1;
        }

        return startIndex - endIndex + 1;
    }

    public List<WMultiDimensionalMetadata> getChildren() {
        return children;
    }

    /**
     * Throws NullPointerException when the list was given as null.
     */
    public boolean hasChildren() {
        return !children.isEmpty();
    }

    /**
     * Linear search returning the first child with this name, or null for a null name or no match.
     */
    public WMultiDimensionalMetadata findChild(String fieldName) {
        if (fieldName == null) {
            return null;
        }

        for (WMultiDimensionalMetadata child : children) {
            if (fieldName.equals(child.fieldName)) {
                return child;
            }
        }

        return null;
    }

    @Override
    public String toString() {
        // Ends with a line separator, so concatenated nodes print one per line.
        return "field_name: " + this.fieldName +
                " | start_index: " + this.startIndex +
                " | end_index: " + this.endIndex +
                System.lineSeparator();
    }

    public boolean hasAttributes() {
        if (attributes == null || attributes.isEmpty()) {
            return false;
        }

        return true;
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }

    public void setAttributes(Map<String, String> attributes) {
        this.attributes = attributes;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getSeparator() {
        return this.separator;
    }

    public void setSeparator(String separator) {
        this.separator = separator;
    }

}
