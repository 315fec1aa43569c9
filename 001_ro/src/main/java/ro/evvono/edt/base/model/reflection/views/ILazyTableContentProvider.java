package ro.evvono.edt.base.model.reflection.views;

import java.util.List;

import org.eclipse.swt.widgets.TableItem;

/**
 * Interface for the content provider of the given Tables
 * 
 *
 */
public interface ILazyTableContentProvider
{
	/**
	 * Sets the input. The provider is also notified to also read and set the
	 * data for the items in the table
	 * 
	 * @param data
	 *            list with the wrapper elements to be set as input
	 */
	public void setInput(List<AbstractRfTreeElementWrapper> data);

	/**
	 * Updates the item at the given index.
	 * 
	 * @param item
	 *            the item to update
	 * @param index
	 *            the index of the item to update
	 */
	public void updateItemWrapperData(TableItem item, int index);

}
