/*
 * Holds one data type and its category, set once in the constructor with no setters, and renders
 * both for display.
 */
package ro.evvono.dvt.model.reflection.semantic.extension2;

/**
 * Pairs a data type with its category.
 *
 */
public class SDataTypeAndCategoryPair {
    private ISDataType dataType;
    private SDataTypeCategory category;

    public SDataTypeAndCategoryPair(ISDataType type, SDataTypeCategory category) {
        this.dataType = type;
        this.category = category;
    }

    public ISDataType getDataType() {
        return dataType;
    }

    public SDataTypeCategory getCategory() {
        return category;
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder();
        // Calls toString on both fields, so a pair built with a null type or category throws
        // NullPointerException here; output reads [category=..., type=...].
        s.append("[category=").append(category.toString()).append(", type=").append(dataType.toString()).append("]");
        return s.toString();
    }

}
