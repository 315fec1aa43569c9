package ro.evvono.vlogdt.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.evvono.vlogdt.linter.CheckStatus;
import ro.evvono.vlogdt.linter.CustomReportGenerator;
import ro.evvono.vlogdt.linter.report.model.RCategory;
import ro.evvono.vlogdt.linter.report.model.RCheck;
import ro.evvono.vlogdt.linter.report.model.RHit;
import ro.evvono.vlogdt.linter.report.model.RInfo;
import ro.evvono.vlogdt.linter.report.model.RReport;

/**
 * The predefined failures reports, written the way VerissimoMain writes them once the report
 * licence is held: the generator's data model of a report with two failures and one waived hit.
 */
class CustomReportTemplateTest {

	private static final String A = "/w/src/a.sv";

	@Test
	void writesTheFailuresOfTheReportAsTextAndJson(@TempDir Path dir) throws Exception {
		// dir is where the generator writes the failures reports that are read below.
		CustomReportGenerator generator = new CustomReportGenerator(report(), false, false, false, "info", dir.toString(),
				null, new ArrayList<>(), new ArrayList<>());
		// The data model is built once and reused for both templates.
		Map<String, Object> data = generator.getReportData();

		for (CustomReportTemplate template : List.of(CustomReportTemplate.FAILURES_TEXT, CustomReportTemplate.FAILURES_JSON)) {
			// The template path from getFTL is resolved relative to VerissimoMain.class.
			generator.setTemplate(template.getFTL(), VerissimoMain.class);
			// generateReport returns false on failure. The template name identifies which template
			// failed.
			assertTrue(generator.generateReport(0, data, false), template.getName());
		}

		assertEquals(List.of("ERROR NAME_1 " + A + ":12 Name x1 is bad", "WARNING NAME_1 " + A + ":30 Name _y is bad"),
				Files.readAllLines(dir.resolve("failures_custom_report.txt")));
		JSONArray failures = new JSONObject(Files.readString(dir.resolve("failures_custom_report.json"))).getJSONArray("failures");
		// Two entries, not three: the waived hit is not a failure.
		assertEquals(2, failures.length());
		assertEquals(List.of("WARNING", 30, "Name _y is bad"), List.of(failures.getJSONObject(1).getString("severity"),
				failures.getJSONObject(1).getInt("line"), failures.getJSONObject(1).getString("details")));
	}

	private static RReport report() {
		// The counters are reset so numbering starts at 0 regardless of earlier tests.
		RHit.setCounter(0);
		RCheck.setCounter(0);
		RCheck check = new RCheck("NAME_1", "Names start with a letter", "1", new LinkedHashSet<>(), "doc", 0, 0, -1,
				"NAME_1", null, 0L, false, false, false, "");
		RCategory category = new RCategory("CAT", "Naming", "naming rules", 0);
		category.addCheck(check);
		RReport report = new RReport();
		report.setCategories(new ArrayList<>(List.of(category)));
		report.setChecks(new ArrayList<>(List.of(check)));
		report.addHits(List.of(hit(check, CheckStatus.ERROR, 12, "Name x1 is bad"), hit(check, CheckStatus.WARNING, 30,
				"Name _y is bad"), hit(check, CheckStatus.DISABLED, 40, "Name _z is bad")));
		report.setAnnotations(new ArrayList<>());
		report.setAnnotationValues(new ArrayList<>());
		report.setHashes(new LinkedHashMap<>(Map.of(A, "AA")));
		report.setTags(new LinkedHashSet<>(List.of(A)));
		report.setChecksByKey(new LinkedHashMap<>(Map.of(A, Set.of(check))));
		report.setInfo(new RInfo.Builder().withVersion("1.0").withDate("today").withProjectName("p")
				.withProjectPath("/w").withWarnings(List.of()).withRuleSet("rules").withCounts(Map.of(A, 3))
				.withTool("").withRulesetPath("").build());
		return report;
	}

	private static RHit hit(RCheck check, CheckStatus status, int line, String text) {
		RHit hit = new RHit(status.ordinal(), 0, 0, line, text, "", false, false);
		hit.addIndex(0);
		// The file path is stored as the hit's message.
		hit.setMessage(A);
		check.addHit(hit);
		return hit;
	}
}
