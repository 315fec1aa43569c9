package ro.evvono.dvt.ui.reportissue;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.evvono.dvt.model.reflection.DeltaFileKind;
import ro.evvono.dvt.model.reflection.DeltaFileWrapper;
import ro.evvono.dvt.model.reflection.ParserPath;

class IncrementalDumpDropTest {

	@Test
	void repeatedDeltaDropsTheDumpsOfTheEarlierBuild(@TempDir Path dir) throws Exception {
		// The 6_000_000 nanoseconds are 6 ms, so the dump name carries a non-zero fraction of a
		// second.
		LocalDateTime earlier = LocalDateTime.of(2024, 1, 2, 3, 4, 5, 6_000_000);
		Set<DeltaFileWrapper> delta = Set.of(new DeltaFileWrapper(new ParserPath("/work/top.sv"), DeltaFileKind.CHANGED));
		Set<DVTIncrementalStatsModel> stats = Set.of(new DVTIncrementalStatsModel(earlier, delta, 10));

		Path dump = Files.createFile(dir.resolve("incremental."
				+ earlier.format(IncrementalBuildThreadDumpHandler.DATE_TIME_FORMATTER) + ".thread_dump.zip"));
		// This dump is one second later (03-04-06), from another build, and must survive.
		Path otherDump = Files.createFile(dir.resolve("incremental.2024-01-02_03-04-06.000.thread_dump.zip"));

		// The delta repeats the earlier build's delta, so it is not unique.
		DVTIncrementalThreadDumpDropUtil.INSTANCE.uniqueDelta(stats, delta, dir.toString());

		assertFalse(DVTIncrementalThreadDumpDropUtil.INSTANCE.isUniqueDeltaDump());
		assertFalse(Files.exists(dump));
		assertTrue(Files.exists(otherDump));
	}
}
