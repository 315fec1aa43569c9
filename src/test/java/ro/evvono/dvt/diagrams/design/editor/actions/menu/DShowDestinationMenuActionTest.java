package ro.evvono.dvt.diagrams.design.editor.actions.menu;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * The show sources and show destinations items of the schematic menu are enabled only when the
 * selection gave them ports to show.
 */
class DShowDestinationMenuActionTest {

	@Test
	void withNothingSelectedTheItemsAreNotEnabled() {
		assertFalse(new DShowDestinationMenuAction(Set.of(), null).isEnabled());
		assertFalse(new DShowSourceMenuAction(Set.of(), null).isEnabled());
	}
}
