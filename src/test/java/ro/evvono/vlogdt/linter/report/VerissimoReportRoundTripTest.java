/*
 * Fills an RReport by hand with a category, checks, hits, hashes, tags, a waiver and info, writes
 * it as an HTML report to the temporary directory, and reads it back. The read-back hits,
 * per-check hit counts and waiver fields must match what was written. A second test passes a hit
 * longer than one chunk and a monitor that turns cancelled on its third query, and expects the
 * write to report failure. Each test first resets the RHit and RCheck counters through their
 * static setters, so numbering does not depend on earlier tests.
 */
package ro.evvono.vlogdt.linter.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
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
import ro.evvono.vlogdt.linter.report.model.RWaiver;
import ro.evvono.vlogdt.linter.ui.HTML5ReportGenerator;
import ro.evvono.vlogdt.linter.waivers.LineRange;

/**
 * A report filled the way VerissimoReportConverterCommon fills it (two checks, two files, one hit
 * waived to DISABLED by a post waiver) is written by the writer and read back by the reader.
 */
class VerissimoReportRoundTripTest {

	/**
	 * Both paths are used only as strings: hash and tag keys, count keys and hit messages.
	 */
	private static final String A = "/w/src/a.sv";
	private static final String B = "/w/src/b.sv";

	@Test
	void hitsWrittenByTheWriterReadBackTheSame(@TempDir Path dir) throws Exception {
		RHit.setCounter(0);
		RCheck.setCounter(0);
		RReport report = new RReport();
		RCategory category = new RCategory("CAT", "Naming", "naming rules", 0);
		RCheck c0 = check("NAME_1", "Names start with a letter");
		RCheck c1 = check("NAME_2", "Names are short");
		// status, check index, file index, line, message, details, hidden, fixable
		RHit h0 = hit(c0, CheckStatus.ERROR, 0, 0, 12, "Name 'x&y' is bad", A);
		RHit h1 = hit(c1, CheckStatus.WARNING, 1, 1, 3, "Name is too long", B);
		RHit waived = hit(c1, CheckStatus.DISABLED, 1, 0, 40, "Name is too long", A);
		for (RCheck c : List.of(c0, c1)) {
			category.addCheck(c);
		}
		report.setCategories(new ArrayList<>(List.of(category)));
		report.setChecks(new ArrayList<>(List.of(c0, c1)));
		report.addHits(List.of(h0, h1, waived));
		report.setAnnotationValues(new ArrayList<>());
		// Map.of has no fixed order, so A is copied in alone and B is put after it, giving the
		// LinkedHashMap the order A, B.
		report.setHashes(new LinkedHashMap<>(Map.of(A, "AA")));
		report.getHashes().put(B, "BB");
		report.setTags(new LinkedHashSet<>(List.of(A, B)));
		// A is tied to both checks and B only to NAME_2, matching the files their hits are in.
		report.setChecksByKey(new LinkedHashMap<>(Map.of(A, Set.of(c0, c1), B, Set.of(c1))));
		report.setWaivers(List.of(new RWaiver("w1", "long names are fine here", "DISABLE", "matched", "matched",
				List.of("NAME_2"), "simple", List.of(A), new HashMap<>(), new ArrayList<>(List.of(new LineRange(40, 40))),
				"simple", List.of(), "waivers.xml", List.of(waived), 7)));
		report.setInfo(new RInfo.Builder().withVersion("1.0").withDate("today").withProjectName("p")
				.withProjectPath("/w").withWarnings(List.of()).withRuleSet("rules").withCounts(Map.of(A, 2, B, 1))
				.withTool("").withRulesetPath("").build());

		File[] files = reportFiles(dir);
		// writeHtmlReport returns true only when the whole report was written.
		assertTrue(VerissimoReportWriter.writeHtmlReport(VerissimoReportWriter::writeCodeFiles, report, files, false,
				new NullProgressMonitor(), HTML5ReportGenerator::limitMonitor));

		// The reader is given files[0], the same directory under which the js folder was made.
		RReport read = VerissimoReportReader.readReport(files[0].getPath());
		// Each string is line, status, check name, path and text, in the order describe joins
		// them, and the hits must come back in the order they were added.
		assertEquals(List.of("12 ERROR NAME_1 " + A + " Name 'x&y' is bad", "3 WARNING NAME_2 " + B + " Name is too long",
				"40 DISABLED NAME_2 " + A + " Name is too long"), describe(read, read.getHits()));
		// NAME_1 has one hit; NAME_2 has two, the warning and the waived hit, because hit() adds
		// each hit to its check.
		assertEquals(List.of(1, 2), List.of(read.getChecks().get(0).getHits().size(), read.getChecks().get(1).getHits().size()));
		RWaiver w = read.getWaivers().get(0);
		// The waiver's check names and paths are compared through their toString forms.
		assertEquals(List.of("w1", "DISABLE", "matched", "[NAME_2]", "[" + A + "]", "waivers.xml"),
				List.of(w.getName(), w.getStatus(), w.getApplyOn(), w.getCheckNames().toString(),
						w.getPaths().toString(), w.getWaiverFile()));
	}

	@Test
	void cancellingWhileTheHitsAreSplitStopsTheWrite(@TempDir Path dir) throws Exception {
		RHit.setCounter(0);
		RCheck.setCounter(0);
		RReport report = new RReport();
		RCheck c0 = check("NAME_1", "Names start with a letter");
		// one hit longer than a chunk, so the split looks at the monitor
		report.addHits(List.of(hit(c0, CheckStatus.ERROR, 0, 0, 12, "x".repeat(VerissimoReportWriter.MAX_CHUNK_SIZE + 1), A)));
		File[] files = reportFiles(dir);
		// the user cancels once the writer has started splitting the hits
		NullProgressMonitor monitor = new NullProgressMonitor() {
			private int asked;

			@Override
			public boolean isCanceled() {
				// The calls go 1 > 2 false, 2 > 2 false, 3 > 2 true, so the first two queries see
				// no cancellation and every later one does.
				return ++asked > 2;
			}
		};

		assertFalse(VerissimoReportWriter.writeHtmlReport(VerissimoReportWriter::writeCodeFiles, report, files, false, monitor,
				(m, ticks) -> m));
	}

	private static File[] reportFiles(Path dir) throws Exception {
		File[] files = VerissimoReportWriter.reportFiles(dir.toString(), null, null);
		// the report template (index.html, css, js) is not part of the checkout: an empty page stands for it
		new File(files[0], "js").mkdirs();
		// files[1] becomes a page holding only a script tag that loads js/data.js relative to the
		// report.
		Files.writeString(files[1].toPath(), "<script src=\"js/data.js\"></script>");
		return files;
	}

	private static RCheck check(String id, String title) {
		return new RCheck(id, title, "1", new LinkedHashSet<>(), "doc", 0, 0, -1, id, null, 0L, false, false, false, "");
	}

	private static RHit hit(RCheck check, CheckStatus status, int checkIndex, int fileIndex, int line, String text,
			String path) {
		// The status is stored as its ordinal; index 0 is added before the hit is registered on
		// its check.
		RHit hit = new RHit(status.ordinal(), checkIndex, fileIndex, line, text, "", false, false);
		hit.addIndex(0);
		// The path is stored as the hit's message, which is why describe reads the path from
		// getMessage.
		hit.setMessage(path);
		// Registering the hit on its check is what gives the checks the hit counts compared after
		// reading.
		check.addHit(hit);
		return hit;
	}

	private static List<String> describe(RReport report, List<RHit> hits) {
		List<String> out = new LinkedList<>();
		for (RHit h : hits) {
			// getRuleId and getRuleName give the line and text here, since hit() put the text in
			// the constructor and the path in the message.
			out.add(h.getRuleId() + " " + h.getCheckStatus() + " " + report.checkNameOf(h).toString() + " "
					+ h.getMessage() + " " + h.getRuleName());
		}
		return out;
	}
}
