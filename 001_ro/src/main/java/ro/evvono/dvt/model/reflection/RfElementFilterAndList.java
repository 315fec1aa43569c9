/*
 * Combines added filters with AND: an element is valid only when every filter accepts it, stopping
 * at the first rejection. Enum elements are allowed only if all filters allow them, and the size
 * cap is the smallest cap any filter reports.
 */
package ro.evvono.dvt.model.reflection;

import java.util.ArrayList;
import java.util.List;

public class RfElementFilterAndList implements IRfElementFilter {
	
	private List<IRfElementFilter> elementFilters = new ArrayList<IRfElementFilter>();
	
	/**
	 * Null filters are ignored, so the list never holds null.
	 */
	public void addElementFilter(IRfElementFilter filter) {
		if (filter != null) {
			elementFilters.add(filter);
		}
	}
	
	@Override
	public boolean validElement(IRfNamedElement element) {
		// With no filters added, every element is accepted.
		for (IRfElementFilter filter : elementFilters) {
			if (!filter.validElement(element)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean allowEnumElement() {
		for (IRfElementFilter filter : elementFilters) {
			if (!filter.allowEnumElement()) {
				return false;
			}
		}
		return true;
	}

	@Override
	public int resultMaxSize() {
		// Stays Integer.MAX_VALUE when the list is empty; caps of 10 and 50 give 10.
		int result = Integer.MAX_VALUE;
		for (IRfElementFilter filter : elementFilters) {
			int resFilter = filter.resultMaxSize();
			result = Math.min(result, resFilter);
		}
		return result;
	}

}
