/*
 * Empty marker type for a working set; it declares no members.
 */
package org.eclipse.ui;

public interface IWorkingSet {
}
