/*
 * Kinds a DVTSequenceTreeNode can hold in its nodeType field.
 */
package ro.evvono.dvt.ui.views.uvmsequencetree;

public enum SequenceTreeNodeType {
	FORK, PROCESS, TASK_CALL, SEQUENCE
}
