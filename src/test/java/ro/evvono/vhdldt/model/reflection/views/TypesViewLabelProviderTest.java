/*
 * Checks that a library wrapper marked as a match is still labelled with its element's name, work.
 */
package ro.evvono.vhdldt.model.reflection.views;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import ro.evvono.dvt.ui.views.IDVTElementWrapper;

class TypesViewLabelProviderTest {

	@Test
	void matchedWrapperIsLabelledByItsElement() {
		RfTreeElementWrapper wrapper = new RfTreeElementWrapper("work", false);
		wrapper.setAdditionalInfo(IDVTElementWrapper.Attribute.MATCH, true);

		assertEquals("work", new TypesViewLabelProvider().getText(wrapper));
	}
}
