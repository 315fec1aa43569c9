package ro.evvono.vlogdt.linter.report;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.evvono.vlogdt.linter.CheckStatus;
import ro.evvono.vlogdt.linter.report.model.RCategory;
import ro.evvono.vlogdt.linter.report.model.RCheck;
import ro.evvono.vlogdt.linter.report.model.RHit;
import ro.evvono.vlogdt.linter.report.model.RInfo;
import ro.evvono.vlogdt.linter.report.model.RReport;
import ro.evvono.vlogdt.linter.ui.HTML5ReportGenerator;
import ro.evvono.vlogdt.linter.ui.HTML5ReportMerger;

/**
 * A saved report with two hits is read back and written again as an HTML report: the report page
 * of the template loads the data files, and they hold both hits.
 */
class VerissimoHtmlReportTest {

	private static final String A = "/w/src/a.sv";

	@Test
	void writesTheHtmlReportOfASavedReport(@TempDir Path dir) throws Exception {
		// The hit and check counters are class-wide. Resetting them keeps the numbering
		// independent of tests that ran earlier in the same JVM.
		RHit.setCounter(0);
		RCheck.setCounter(0);
		RCheck check = new RCheck("NAME_1", "Names start with a letter", "1", new LinkedHashSet<>(), "doc", 0, 0, -1,
				"NAME_1", null, 0L, false, false, false, "");
		RCategory category = new RCategory("CAT", "Naming", "naming rules", 0);
		category.addCheck(check);
		RReport report = new RReport();
		report.setCategories(new ArrayList<>(List.of(category)));
		report.setChecks(new ArrayList<>(List.of(check)));
		report.addHits(List.of(hit(check, CheckStatus.ERROR, 12, "Name x1 is bad"),
				hit(check, CheckStatus.WARNING, 30, "Name _y is bad")));
		report.setAnnotationValues(new ArrayList<>());
		// Hashes, tags, checks by key and counts are all keyed by path A, the same path each hit
		// carries as its message.
		report.setHashes(new LinkedHashMap<>(Map.of(A, "AA")));
		report.setTags(new LinkedHashSet<>(List.of(A)));
		report.setChecksByKey(new LinkedHashMap<>(Map.of(A, Set.of(check))));
		report.setInfo(new RInfo.Builder().withVersion("1.0").withDate("today").withProjectName("p")
				.withProjectPath("/w").withWarnings(List.of()).withRuleSet("rules").withCounts(Map.of(A, 2))
				.withTool("").withRulesetPath("").build());
		// The report is saved first. saved[0] is the directory that readReport reads back below.
		File[] saved = VerissimoReportWriter.prepareReport(dir.resolve("saved").toString(), null, null, true,
				HTML5ReportGenerator::logError, new NullProgressMonitor());
		assertTrue(VerissimoReportWriter.writeHtmlReport(VerissimoReportWriter::writeCodeFiles, report, saved, false,
				new NullProgressMonitor(), HTML5ReportGenerator::limitMonitor));

		// The merged report is written from the read-back data into a separate "out" directory,
		// not the saved one.
		File page = HTML5ReportMerger.generateMergedReport(dir.resolve("out").toString(),
				HTML5ReportMerger.readReport(saved[0].getPath()), false, false);

		assertNotNull(page);
		String index = Files.readString(page.toPath());
		// The page must load the template script and both data files. The hits are expected in
		// data1.js.
		assertTrue(index.contains("<script src=\"js/report.js\"></script>") && index.contains("js/data0.js")
				&& index.contains("js/data1.js"), index);
		String hits = Files.readString(page.toPath().resolveSibling("js/data1.js"));
		assertTrue(hits.contains("Name x1 is bad") && hits.contains("Name _y is bad"), hits);
	}

	private static RHit hit(RCheck check, CheckStatus status, int line, String text) {
		// Check index 0 and file index 0 point at the single check and the single file A.
		RHit hit = new RHit(status.ordinal(), 0, 0, line, text, "", false, false);
		hit.addIndex(0);
		// The file path is stored as the hit's message.
		hit.setMessage(A);
		check.addHit(hit);
		return hit;
	}
}
