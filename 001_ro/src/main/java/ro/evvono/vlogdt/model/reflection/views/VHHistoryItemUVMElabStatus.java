/*
 * Marks whether a history item's UVM elaboration succeeded or failed.
 */
package ro.evvono.vlogdt.model.reflection.views;

public enum VHHistoryItemUVMElabStatus {
	SUCCESS,
	FAILED
}
