/*
 * Filters the parser's mixed-operator issues down to those that still need reporting.
 * onProjectLoaded asks the project to track the issue kind. onElement fetches the issues of that
 * kind per file path, skips waived paths, and keeps an issue only when its recorded operator ids
 * are empty or when no single allowed set holds all of them. The allowed sets come from ruleset
 * parameters whose names start with the allowedOperators prefix, merged with the fixed sets built
 * by reportTimeouts. messageFor turns each kept issue into the hit text.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterOverride;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.parser.ReparseInfo;
import ro.evvono.vlogdt.parser.SVTBIssues;

@CheckVersion("3.1")
@CheckID("SVTB.10.1")
@CheckName("SVTB.10.1")
@CheckLabel(labels = { RuleLabel.OPERATOR, RuleLabel.PARENTHESIS,
		RuleLabel.FUNCTIONAL })
@CheckTitle("Use parentheses to define operator precedence")
@CheckDescription("Do not rely on operator precedence rules. Use parentheses to make the operator order clear.\n"
        + "Parentheses are required when:\n"
        + "1) mixing operators of different precedence groups\n"
        + "2) in known cases of confusion\n"
        + "Except for:\n"
        + "a) assignment operators (well known lowest precedence)\n"
        + "b) concatenation and indexing (these are like parentheses themselves)\n"
        + "c) scoping operators (:: and .) (well known highest precedence)\n"
        + "d) unary operators (+, -, ! etc.) (well known highest precedence)\n"
        + "e) constraint expression implication (->) (known construct for declaring conditional relations)\n"
		+ "\n"
		+ "Examples:\n"
		+ "myvar = 1 && 3 | 4; // unclear\n"
		+ "myvar = 1 && (3 | 4); // clear\n"
		+ "\n"
		+ "Check supports pre-waiving.")
@CheckParameterOverride(name = "maxHitsPerFile", isVisible = false)
public class Check_SVTB_10_1 extends AbstractSVTBSimpleIssues {

	// Declares the parameter prefix. onElement reads every ruleset value whose name begins with
	// it, so allowedOperators_1 and allowedOperators_2 become separate sets, and operators may mix
	// freely only when one set holds them all.
	@CheckParameter(name = ALLOWED_OPERATORS_PARAM, required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.CSL_STRING, defaultValue = "", description = "Comma separated list of operators that are allowed in the same expression without parenthesis. "
			+ "You can define more sets, for example: allowedOperators_1: +, -, *, /, % and allowedOperators_2: ==, !=, ||, &&.")
	protected Set<String> allowedOperators;

	// Prefix shared by loadOperatorSets and isDynamicParameter; changing it changes both which
	// ruleset keys are read and which parameter names are accepted as dynamic.
	private static final String ALLOWED_OPERATORS_PARAM = "allowedOperators";

	public Check_SVTB_10_1(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void onProjectLoaded(RfProject project) {
		// 45: issue kind for mixed operators without parentheses
		project
				.lintTrackP2LInfo(45);
	}

	@Override
	protected String messageFor(SVTBIssues issue) {
		return "Multiple operators without parentheses: "
				+ (issue != null ? issue.getInfo() : "");
	}

	/** Built-in sets of operator ids that may be mixed without parentheses. */
	private HashMap<String, Set<Integer>> reportTimeouts() {
		// Each block builds one set under its own key, ao1 to ao7; these keys cannot clash with
		// user sets, whose keys all begin with the allowedOperators prefix. A mix is allowed when
		// all its ids fall in one set: 462 with 464 is allowed by ao1, but 462 with 465 spans ao1
		// and ao2 and is reported unless a user set holds both.
		HashMap<String, Set<Integer>> sets = new HashMap<>();
		{
			HashSet<Integer> hashSet = new HashSet<>();
			hashSet.add(462);
			hashSet.add(463);
			hashSet.add(464);
			sets.put("ao1", hashSet);
		}
		{
			HashSet<Integer> hashSet = new HashSet<>();
			hashSet.add(465);
			hashSet.add(467);
			sets.put("ao2", hashSet);
		}
		{
			HashSet<Integer> hashSet = new HashSet<>();
			hashSet.add(469);
			hashSet.add(470);
			hashSet.add(507);
			hashSet.add(508);
			sets.put("ao3", hashSet);
		}
		{
			HashSet<Integer> hashSet = new HashSet<>();
			hashSet.add(487);
			hashSet.add(486);
			hashSet.add(489);
			hashSet.add(488);
			hashSet.add(128);
			sets.put("ao4", hashSet);
		}
		{
			HashSet<Integer> hashSet = new HashSet<>();
			hashSet.add(482);
			hashSet.add(483);
			hashSet.add(484);
			hashSet.add(485);
			hashSet.add(502);
			hashSet.add(504);
			sets.put("ao5", hashSet);
		}
		{
			HashSet<Integer> hashSet = new HashSet<>();
			hashSet.add(475);
			hashSet.add(476);
			sets.put("ao6", hashSet);
		}
		{
			HashSet<Integer> hashSet = new HashSet<>();
			hashSet.add(534);
			hashSet.add(535);
			sets.put("ao7", hashSet);
		}
		return sets;
	}


	@Override
	protected Map<ParserPath, List<SVTBIssues>> onElement() {
		// User sets are loaded first and the built-in sets added after, so each call rebuilds the
		// combined map from the current ruleset values.
		HashMap<String, Set<Integer>> allowedOperatorSets = loadOperatorSets(ALLOWED_OPERATORS_PARAM);
		allowedOperatorSets.putAll(reportTimeouts());
		Map<ParserPath, List<SVTBIssues>> newFmHitItems = new HashMap<>();
		Map<ParserPath, List<SVTBIssues>> fmHitItems = project
				.getSVTBIssuesWithKind(45);
		for (ParserPath path : fmHitItems.keySet()) {
			if (project.getProjectWaivers().isPathWaived(path, this)) {
				continue;
			}

			List<SVTBIssues> fmHitItemList = fmHitItems.get(path);
			if (fmHitItemList == null || fmHitItemList.isEmpty()) {
				continue;
			}
			checkTimeout();
			List<SVTBIssues> newFmHitItemList = new ArrayList<>();
			for (SVTBIssues currFM : fmHitItemList) {
				Map<String, ?> meta = currFM.getMeta();
				// Issues without an operators collection in their metadata are dropped entirely,
				// not reported.
				if (meta == null
						|| !(meta.get("operators") instanceof Collection)) {
					continue;
				}

				@SuppressWarnings("unchecked")
				Collection<Integer> operators = (Collection<Integer>) meta
						.get("operators");
				// An empty operator list is reported as is. It must be tested before
				// isCoveredBySet, because containsAll on an empty collection is true and any
				// existing set would otherwise excuse it.
				if (operators.isEmpty()) {
					newFmHitItemList.add(currFM);
				} else if (!isCoveredBySet(operators, allowedOperatorSets)) {
					newFmHitItemList.add(currFM);
				}
			}
			// The path is kept even when every issue was filtered out, so the result may map a
			// path to an empty list.
			newFmHitItems.put(path, newFmHitItemList);
		}
		return newFmHitItems;
	}

	private boolean isCoveredBySet(Collection<Integer> operatorIds,
			HashMap<String, Set<Integer>> sets) {
		if (operatorIds == null || sets == null) {
			return false;
		}
		boolean contains = false;
		// The first set that holds every id wins. Sets are never combined, so ids spread over two
		// sets count as not covered.
		for (Set<Integer> set : sets.values()) {
			if (set.containsAll(operatorIds)) {
				contains = true;
				break;
			}
		}
		return contains;
	}

	/** Load the sets of operators defined as the check parameters. */
	private HashMap<String, Set<Integer>> loadOperatorSets(
			String parameterNamePrefix) {
		HashMap<String, Set<Integer>> sets = new HashMap<>();
		for (Map.Entry<String, String> entry : getRulesetValues().entrySet()) {
			String paramName = entry.getKey();
			if (paramName != null && paramName.startsWith(parameterNamePrefix)) {
				sets.put(paramName,
						parseOperatorIds(entry.getValue()));
			}
		}
		return sets;
	}

	private Set<Integer> parseOperatorIds(String operatorsListString) {
		HashSet<Integer> ret = new HashSet<>();
		// A missing value yields an empty set, which covers no non-empty operator list.
		if (operatorsListString == null) {
			return ret;
		}
		String[] split = operatorsListString.split(",");
		for (String currentOperator : split) {
			// Tokens are split on commas only. Any token the operator lookup rejects with -1 is
			// dropped silently, so a list made only of unknown tokens leaves the set empty.
			int currentOperatorId = LintUtils.getOperatorCode(currentOperator);
			if (currentOperatorId != -1) {
				ret.add(currentOperatorId);
			}
		}
		return ret;
	}

	@Override
	public boolean isDynamicParameter(String parameterName) {
		// Treating prefixed names as dynamic lets a ruleset define any number of numbered
		// allowedOperators parameters beyond the declared one.
		if (parameterName != null
				&& parameterName.startsWith(ALLOWED_OPERATORS_PARAM)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected boolean supportsAutofix(ReparseInfo reparseInfo) {
		// LintUtils decides autofix support from the reparse info plus a flag that is true when
		// the project library kind equals 2.
		return LintUtils.isInReparseContext(
				project.getLibraryKind() == 2,
				reparseInfo);
	}
}
