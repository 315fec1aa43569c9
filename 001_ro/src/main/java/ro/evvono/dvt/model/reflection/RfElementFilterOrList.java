/*
 * Combines added filters with OR: an element is valid when any filter accepts it, returning at the
 * first match. Enum permission still needs every filter to allow it, and the size cap is the
 * minimum across filters.
 */
package ro.evvono.dvt.model.reflection;

import java.util.ArrayList;
import java.util.List;

public class RfElementFilterOrList implements IRfElementFilter {
	
	private List<IRfElementFilter> elementFilters = new ArrayList<IRfElementFilter>();
	
	public void addElementFilter(IRfElementFilter filter) {
		if (filter != null) {
			elementFilters.add(filter);
		}
	}
	
	@Override
	public boolean validElement(IRfNamedElement element) {
		// With no filters added, no element is valid.
		for (IRfElementFilter filter : elementFilters) {
			if (filter.validElement(element)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean allowEnumElement() {
		// Unlike validElement, a single refusing filter blocks enum elements.
		for (IRfElementFilter filter : elementFilters) {
			if (!filter.allowEnumElement()) {
				return false;
			}
		}
		return true;
	}

	@Override
	public int resultMaxSize() {
		// Caps of 10 and 50 give 10; an empty list gives Integer.MAX_VALUE.
		int result = Integer.MAX_VALUE;
		for (IRfElementFilter filter : elementFilters) {
			int resFilter = filter.resultMaxSize();
			result = Math.min(result, resFilter);
		}
		return result;
	}

}
