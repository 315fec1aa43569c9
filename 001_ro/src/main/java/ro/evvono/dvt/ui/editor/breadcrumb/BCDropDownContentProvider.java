/*
 * Holds drop-down content as text that subclasses read and replace.
 */
package ro.evvono.dvt.ui.editor.breadcrumb;

public abstract class BCDropDownContentProvider {
	public abstract String getContent();
	
	public abstract void setContent(String content);
}
