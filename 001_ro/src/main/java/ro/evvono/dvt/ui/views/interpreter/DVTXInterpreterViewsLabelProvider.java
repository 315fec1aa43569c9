package ro.evvono.dvt.ui.views.interpreter;

import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;

/**
 * Base of the label providers of the views filled from the interpreter's data (config DB,
 * registers, factory overrides).
 */
public abstract class DVTXInterpreterViewsLabelProvider extends DVTBaseLabelProvider {

	/**
	 * @return the text of the element in the column, as the view's search matches it
	 */
	public String getColumnLabel(Object element, int column) {
		return getColumnText(element, column);
	}
}
