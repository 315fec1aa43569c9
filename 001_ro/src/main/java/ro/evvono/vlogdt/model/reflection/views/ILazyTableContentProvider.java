package ro.evvono.vlogdt.model.reflection.views;

import java.util.List;

import org.eclipse.swt.widgets.TableItem;

import ro.evvono.dvt.ui.views.IDVTElementWrapper;

/**
 * Supplies the data for a lazily filled table, one row at a time on demand.
 */
public interface ILazyTableContentProvider {

	/**
	 * Method called by lazy table to get data of the element represented by wrapper located at index
	 * @param tableItem the table item containing the Vlog wrapper
	 * @param index the index of the wrapper in the content provider's list
	 */
	public void updateItemWrapperData(TableItem tableItem, int index);
	
	/**
	 * Sets the list of wrapper elements
	 * @param input the list of wrappers
	 */
	public void setInput(List<IDVTElementWrapper> input);
}
