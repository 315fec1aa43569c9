package org.eclipse.swt.widgets;

/**
 * Marker type with no members.
 */
public interface Tree {
}
