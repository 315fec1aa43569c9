/*
 * Checks that a parent [15:8] keeps a child [11:8] that lies inside its range unchanged, comparing
 * the printed form of the children list.
 */
package ro.evvono.dvt.ui.waveviewer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * A field [15:8] whose member [11:8] already lies inside it keeps that member as it is.
 */
class WMultiDimensionalMetadataTest {

	@Test
	void childInsideParentRangeIsKept() {
		WMultiDimensionalMetadata child = new WMultiDimensionalMetadata("low", 11, 8, Collections.emptyList(), Map.of());
		WMultiDimensionalMetadata parent = new WMultiDimensionalMetadata("field", 15, 8, List.of(child), Map.of("kind", "struct"));
		// List.toString puts the one child in brackets, and the child's text ends with the
		// platform line separator.
		assertEquals("[field_name: low | start_index: 11 | end_index: 8" + System.lineSeparator() + "]",
				parent.getChildren().toString());
	}
}
