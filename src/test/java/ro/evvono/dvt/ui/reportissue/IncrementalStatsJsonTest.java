package ro.evvono.dvt.ui.reportissue;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.time.LocalDateTime;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * Incremental build stats are kept as JSON: an empty delta list is left out when written and read
 * back as an empty set.
 */
class IncrementalStatsJsonTest {

	@Test
	void statsWithoutDeltaFilesReadBackEqual() {
		DVTIncrementalStatsModel stat = new DVTIncrementalStatsModel(LocalDateTime.of(2024, 1, 2, 3, 4, 5),
				new LinkedHashSet<>(List.of("top.sv")), new LinkedHashSet<>(), 12L);

		// The duration is 12 ms.
		String json = DVTIncrementalStatsJsonHelper.INSTANCE.toJson(Set.of(stat));
		Set<DVTIncrementalStatsModel> read = DVTIncrementalStatsJsonHelper.INSTANCE.toStatsSet(json);

		// The empty set is left out under its field name.
		assertFalse(json.contains("otherDeltaFiles"));
		// Equal sets show the omitted field reads back as an empty set.
		assertEquals(Set.of(stat), read);
		assertEquals(12L, read.iterator().next().getDurationMs());
	}
}
