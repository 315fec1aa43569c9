/*
 * Condenses a report model into the counts and lists a summary shows. create walks every category
 * and check once and tallies checks by computed status, setting aside NONEXISTENT_ID_ERROR and
 * DUPLICATE_NAME_ERROR checks. It then sorts hits by status code into four lists and into visible
 * or suppressed counters. A second pass counts compare tags on the report's own hits, and the pass
 * flag comes from checkAvoid and the three has flags. The constructor is private, so create is the
 * only way to build one.
 */
package ro.evvono.vlogdt.linter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ro.evvono.vlogdt.linter.report.model.RCategory;
import ro.evvono.vlogdt.linter.report.model.RCheck;
import ro.evvono.vlogdt.linter.report.model.RHit;
import ro.evvono.vlogdt.linter.report.model.RReport;

public class LinterSummary {

	private ChecksSummary checksSummary;
	private CompareSummary compareSummary;
	private HitsSummary hitsSummary;

	private ArrayList<RHit> errorHits = new ArrayList<>();
	private ArrayList<RHit> warningHits = new ArrayList<>();
	private ArrayList<RHit> infoHits = new ArrayList<>();
	private ArrayList<RHit> disabledHits = new ArrayList<>();

	private ArrayList<RCheck> disabledChecks = new ArrayList<>();
	private ArrayList<RCheck> nonexistentIdChecks = new ArrayList<>();
	private ArrayList<RCheck> duplicateNameChecks = new ArrayList<>();

	private boolean passed;
	private boolean hasWaivers;

	private LinterSummary(ChecksSummary checksSummary, CompareSummary compareSummary, HitsSummary hitsSummary,
			ArrayList<RHit> errorHits, ArrayList<RHit> warningHits,
			ArrayList<RHit> infoHits, ArrayList<RHit> disabledHits, ArrayList<RCheck> disabledChecks,
			ArrayList<RCheck> nonexistentIdChecks, ArrayList<RCheck> duplicateNameChecks,
			boolean passed, boolean hasWaivers) {
		this.checksSummary = checksSummary;
		this.compareSummary = compareSummary;
		this.hitsSummary = hitsSummary;
		this.errorHits = errorHits;
		this.warningHits = warningHits;
		this.infoHits = infoHits;
		this.disabledHits = disabledHits;
		this.disabledChecks = disabledChecks;
		this.nonexistentIdChecks = nonexistentIdChecks;
		this.duplicateNameChecks = duplicateNameChecks;
		this.passed = passed;
		this.hasWaivers = hasWaivers;
	}

	public ChecksSummary getChecksSummary() {
		return checksSummary;
	}

	public CompareSummary getCompareSummary() {
		return compareSummary;
	}

	public HitsSummary getHitsSummary() {
		return hitsSummary;
	}

	public ArrayList<RHit> getErrorHits() {
		return errorHits;
	}

	public ArrayList<RHit> getWarningHits() {
		return warningHits;
	}

	public ArrayList<RHit> getInfoHits() {
		return infoHits;
	}

	public ArrayList<RHit> getDisabledHits() {
		return disabledHits;
	}

	public ArrayList<RCheck> getDisabledChecks() {
		return disabledChecks;
	}

	public ArrayList<RCheck> getNonexistentIdChecks() {
		return nonexistentIdChecks;
	}

	public ArrayList<RCheck> getDuplicateNameChecks() {
		return duplicateNameChecks;
	}

	public boolean isPassed() {
		return passed;
	}

	/**
	 * Counts suppressed hits in one list; the public countWaived methods apply it to the error,
	 * warning and info lists.
	 */
	private int countWaived(List<RHit> hits) {
		int count = 0;
		for (RHit hit : hits) {
			if (hit.isSuppressed()) {
				count++;
			}
		}
		return count;
	}

	public int countWaivedErrors() {
		return countWaived(errorHits);
	}

	public int countWaivedWarnings() {
		return countWaived(warningHits);
	}

	public int countWaivedInfos() {
		return countWaived(infoHits);
	}

	public boolean hasWaivers() {
		return hasWaivers;
	}

	public static LinterSummary create(RReport report, boolean hasErrors, boolean hasWarnings, boolean hasInfos, String checkAvoid) {
		ArrayList<RHit> errorHits = new ArrayList<>();
		ArrayList<RHit> warningHits = new ArrayList<>();
		ArrayList<RHit> infoHits = new ArrayList<>();
		ArrayList<RHit> disabledHits = new ArrayList<>();

		ArrayList<RCheck> disabledChecks = new ArrayList<>();
		ArrayList<RCheck> nonexistentIdChecks = new ArrayList<>();
		ArrayList<RCheck> duplicateNameChecks = new ArrayList<>();

		int nofPassedChecks = 0;
		int nofErrorChecks = 0;
		int nofWarningChecks = 0;
		int nofInfoChecks = 0;
		boolean hasWaivers = false;

		int[] numberOfHits = new int[5];
		int[] numberOfHits_Hidden = new int[5];

		Map<String, List<RHit>> typeToHits = new LinkedHashMap<>();

		for (RCategory category : report.getCategories()) {
			for (RCheck check : category.getChecks()) {

				// Checks with these two rule names are only listed: their status and hits are
				// skipped, so their hits never reach the hit lists, the counters or hasWaivers.
				if ("NONEXISTENT_ID_ERROR".equals(check.getRuleName())) {
					nonexistentIdChecks.add(check);
					continue;
				} else if ("DUPLICATE_NAME_ERROR".equals(check.getRuleName())) {
					duplicateNameChecks.add(check);
					continue;
				}

				CheckStatus status = OVMComplianceChecksUtil.computeStatus(check);
				// Only these five statuses are tallied, but the hit loop below runs for every
				// check, including disabled ones.
				if (status == CheckStatus.DISABLED) {
					disabledChecks.add(check);
				} else if (status == CheckStatus.PASSED) {
					nofPassedChecks++;
				} else if (status == CheckStatus.ERROR) {
					nofErrorChecks++;
				} else if (status == CheckStatus.WARNING) {
					nofWarningChecks++;
				} else if (status == CheckStatus.INFO) {
					nofInfoChecks++;
				}

				for (RHit hit : check.getHits()) {
					// Hits are grouped by check title in a LinkedHashMap, so checks that share a
					// title are merged and titles keep first-seen order. Check A titled X with hit
					// h1, B titled Y with h2 and C titled X with h3 give the order h1, h3, h2.
					String type = check.getTitle();
					if (hit.isSuppressed()) {
						hasWaivers = true;
					}
					typeToHits.putIfAbsent(type, new ArrayList<RHit>());
					typeToHits.get(type).add(hit);
				}
			}
		}

		for (Map.Entry<String, List<RHit>> entry : typeToHits.entrySet()) {
			List<RHit> list = entry.getValue();
			for (RHit hit : list) {
				// A hit whose code matches none of the four ordinals is left out of the lists but
				// is still counted below.
				Integer hitType = hit.getCheckStatusCode();
				if (hitType == CheckStatus.ERROR.ordinal()) {
					errorHits.add(hit);
				} else if (hitType == CheckStatus.WARNING.ordinal()) {
					warningHits.add(hit);
				} else if (hitType == CheckStatus.INFO.ordinal()) {
					infoHits.add(hit);
				} else if (hitType == CheckStatus.DISABLED.ordinal()) {
					disabledHits.add(hit);
				}

				// Both arrays have length 5 and are indexed by the status code, which HitsSummary
				// later reads by ordinal.
				if (hit.isSuppressed()) {
					numberOfHits_Hidden[hitType]++;
				} else {
					numberOfHits[hitType]++;
				}
			}
		}

		Map<String, List<Integer>> typeToNumberHits = new LinkedHashMap<>();

		// Each compare bucket holds five zeroed counters indexed by status code; Arrays.asList
		// allows set, so the counters are updated in place.
		typeToNumberHits.put("New Failures", Arrays.asList(0, 0, 0, 0, 0));
		typeToNumberHits.put("New Fixes", Arrays.asList(0, 0, 0, 0, 0));
		typeToNumberHits.put("Added Rules", Arrays.asList(0, 0, 0, 0, 0));
		typeToNumberHits.put("Removed Rules", Arrays.asList(0, 0, 0, 0, 0));
		typeToNumberHits.put("Common", Arrays.asList(0, 0, 0, 0, 0));

		List<RHit> hits = report.getHits();
		if (hits != null && !hits.isEmpty()) {
			for (RHit hit : hits) {
				// Each tag on a report-level hit adds one to that tag's bucket at the hit's status
				// code: a warning hit tagged New Failures raises New Failures at the WARNING
				// ordinal.
				for (String name : hit.getTags()) {
					Integer oldValue = typeToNumberHits.get(name).get(hit.getCheckStatusCode());
					typeToNumberHits.get(name).set(hit.getCheckStatusCode(), oldValue + 1);
				}
			}
		}

		boolean passed;
		// checkAvoid picks which levels are tested: error tests error checks, warning adds warning
		// checks, and info adds info checks. A tested level fails when it has at least one check
		// and its has flag is false. For example, checkAvoid warning with hasErrors true,
		// hasWarnings false and two warning checks gives false. Any other checkAvoid, including
		// null, passes.
		if ("error".equals(checkAvoid) && !hasErrors && nofErrorChecks != 0) {
			passed = false;
		} else if ("warning".equals(checkAvoid) && (!hasErrors && nofErrorChecks != 0 || !hasWarnings && nofWarningChecks != 0)) {
			passed = false;
		} else if ("info".equals(checkAvoid) && (!hasErrors && nofErrorChecks != 0 || !hasWarnings && nofWarningChecks != 0 || !hasInfos && nofInfoChecks != 0)) {
			passed = false;
		} else {
			passed = true;
		}

		// The disabled, nonexistent-id and duplicate-name counts are the sizes of the collected
		// lists.
		return new LinterSummary(new ChecksSummary(nofPassedChecks, nofErrorChecks, nofWarningChecks, nofInfoChecks,
				disabledChecks.size(), nonexistentIdChecks.size(), duplicateNameChecks.size()),
				new CompareSummary(typeToNumberHits.get("New Failures"), typeToNumberHits.get("New Fixes"),
						typeToNumberHits.get("Added Rules"), typeToNumberHits.get("Removed Rules"),
						typeToNumberHits.get("Common")), new HitsSummary(numberOfHits, numberOfHits_Hidden), errorHits, warningHits,
				infoHits, disabledHits, disabledChecks, nonexistentIdChecks, duplicateNameChecks, passed, hasWaivers);
	}
}
