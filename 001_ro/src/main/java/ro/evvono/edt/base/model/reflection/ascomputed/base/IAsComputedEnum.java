/*
 * Supplies value ranges as ERange items, with a flag requesting the negated form.
 */
package ro.evvono.edt.base.model.reflection.ascomputed.base;

import java.util.List;

public interface IAsComputedEnum {

	List<ERange> getValueRanges(boolean negation);
	
}
