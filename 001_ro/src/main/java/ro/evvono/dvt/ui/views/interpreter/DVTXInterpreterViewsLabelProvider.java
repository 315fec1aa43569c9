package ro.evvono.dvt.ui.views.interpreter;

import java.util.HashMap;
import java.util.Map;

import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;

/**
 * Base of the label providers of the views filled from the interpreter's data (config DB,
 * registers, factory overrides).
 */
public abstract class DVTXInterpreterViewsLabelProvider extends DVTBaseLabelProvider {

	/**
	 * Column widths by column index, as the subclasses cut their cell texts; a column whose width
	 * was never set is not cut.
	 */
	protected final Map<Integer, Integer> columnWidths = new HashMap<Integer, Integer>() {
		@Override
		public Integer get(Object column) {
			// A missing column gives Integer.MAX_VALUE, not null, so unboxing never fails and an
			// unset column is never cut. Only get is changed; containsKey still reports unset
			// columns.
			return getOrDefault(column, Integer.MAX_VALUE);
		}
	};

	/**
	 * @return the text of the element in the column, as the view's search matches it
	 */
	public String getColumnLabel(Object element, int column) {
		// The search matches the same text the column shows.
		return getColumnText(element, column);
	}
}
