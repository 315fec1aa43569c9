/*
 * Checks that FilteredList shows each label text only once, in the order the items first produce
 * it, when different items map to the same label.
 */
package ro.evvono.dvt.customdialog.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import java.util.List;

import org.eclipse.jface.viewers.ILabelProvider;
import org.junit.jupiter.api.Test;

class FilteredListTest {

	@Test
	void repeatedLabelsAreListedOnceInTheirItemOrder() {
		// the UVM tests list: the label provider cuts the parameters, so two items can read the same
		ILabelProvider labels = (ILabelProvider) Proxy.newProxyInstance(ILabelProvider.class.getClassLoader(),
				new Class<?>[] { ILabelProvider.class }, (p, m, a) -> m.getName().equals("getText") ? a[0] : null);
		// The proxy answers getText with the item itself and null for every other method, so the
		// third item repeats the first label; false is the list's second constructor argument.
		FilteredList list = new FilteredList(labels, false);
		list.setItems(new Object[] { "smoke_test", "base_test", "smoke_test" });

		assertEquals(List.of("smoke_test", "base_test"), list.getTexts());
	}
}
