/*
 * Lets callers read the path of the file that a create-file proposal targets.
 */
package ro.evvono.dvt.ui.editor.quickfix.quickfixes;

public interface ICreateFileQuickFixProposal {
	
	public String getFilePath();
	
}
