/*
 * Gives a search line entry's line number and its associated value.
 */
package ro.evvono.dvt.ui.search.text;

public interface ILineElement {

	public int getLineNumber();
	
	public Object getValue();
}
