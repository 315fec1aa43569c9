/*
 * Finds assignments to covergroup or coverpoint option and type_option fields that are written
 * outside any covergroup, coverpoint or cross. onProjectLoaded asks the project model to track
 * issue kind 33 at load time. onElement later reads back the recorded issues of that same kind,
 * file by file. It keeps only issues whose member text has an option or type_option segment and
 * resolves to a predefined field of a predefined struct owned by a covergroup or coverpoint. It
 * also requires that the scope at the issue offset is none of those three kinds. formatInfo turns
 * an issue's info into the message text.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterOverride;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfCovercross;
import ro.evvono.vlogdt.model.reflection.RfCovergroup;
import ro.evvono.vlogdt.model.reflection.RfCoverpoint;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedField;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedStruct;
import ro.evvono.vlogdt.parser.SVTBIssues;

@CheckVersion("3.1")
@CheckID("SVTB.16.7.5")
@CheckName("SVTB.16.7.5")
@CheckLabel(labels = { RuleLabel.FUNCTIONAL_COVERAGE, RuleLabel.OPTION, RuleLabel.COVERGROUP, RuleLabel.VERIFICATION })
@CheckTitle("Set options in the body of the covergroup")
@CheckDescription("Options must be set in the body of the covergroup.\n" + "Do not set options after the coverage group "
		+ "has been constructed.\n" + "To disable a coverpoint use iff (condition) and "
		+ "toggle the condition from outside the coverpoint "
		+ "instead of using cover_group.cover_point.option.weight = 0.\n" + "  covergroup cg @(posedge clk);\n"
		+ "  \tcp: coverpoint a_var iff (condition);\n" + "  endgroup\n\n" + "Example:\n" + "Allowed:\n"
		+ "  covergroup cg @(posedge clk);\n" + "  \tcp1: coverpoint a_var {\n" + "  \t\toption.weight = 100;\n"
		+ "  \t}\n" + "  \tcp2b: coverpoint b_var;\n" + "  endgroup\n" + "Not allowed:\n"
		+ "  covergroup cg @(posedge clk);\n" + "  cp1: coverpoint a_var;\n" + "  cp2: coverpoint b_var;\n"
		+ "  endgroup\n" + "  ...\n" + "  cg g1 = new;\n" + "  g1.cp1.option.weight = 100; // not allowed\n\n"
		+ "Check supports pre-waiving.")

@CheckParameterOverride(name = "maxHitsPerFile", isVisible = false)

public class Check_SVTB_16_7_5 extends AbstractSVTBSimpleParamIssues {

	public Check_SVTB_16_7_5(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void onProjectLoaded(RfProject rfProject) {
		// The kind passed here must match the one queried in onElement, because only tracked
		// issues of this kind are read back there.
		rfProject.lintTrackP2LInfo(33);
	}

	@Override
	protected String formatInfo(String info) {
		// For example, the info "g1.cp1.option.weight" gives "'g1.cp1.option.weight' covergroup
		// option is assigned from outside the covergroup".
		return "'" + info + "' " + "covergroup option is assigned from outside the covergroup";
	}

	protected ArrayList<String> reportTimeouts() {
		return null;
	}

	protected String reportMemoryLimit() {
		return "struct/covergroup/option";
	}

	@Override
	protected Map<ParserPath, List<SVTBIssues>> onElement() {
		// Issues arrive grouped by parser path; kept issues go into a new map rather than into the
		// returned one.
		Map<ParserPath, List<SVTBIssues>> issuesMap = project.getSVTBIssuesWithKind(33);
		Map<ParserPath, List<SVTBIssues>> filteredMap = new HashMap<ParserPath, List<SVTBIssues>>();

		Iterator<Entry<ParserPath, List<SVTBIssues>>> it = issuesMap.entrySet().iterator();

		while (it.hasNext()) {
			Entry<ParserPath, List<SVTBIssues>> entry = it.next();
			ParserPath path = entry.getKey();
			RfFileDef file = project.getRfProject().getFileDefUsingParserPath(path);
			// Paths with no file definition in the model are skipped, because the scope lookup
			// below needs the file.
			if (file == null) {
				continue;
			}
			// Paths excluded by the inherited isExcluded get no entry at all.
			if (isExcluded(path)) {
				continue;
			}

			// The list is read as a wildcard list, and each element is cast to SVTBIssues in the
			// loop.
			List<?> issues = entry.getValue();

			if (issues == null || issues.isEmpty()) {
				continue;
			}
			List<SVTBIssues> filteredIssuesList = new LinkedList<SVTBIssues>();
			for (Object object : issues) {
				SVTBIssues issue = (SVTBIssues) object;
				String member = issue.getInfo();
				// Issues without member text cannot be resolved, so they are dropped.
				if (member == null || member.length() == 0) {
					continue;
				}

				// This cheap text test runs first, so the timeout check and the costlier
				// resolution below run only for member paths that have an option or type_option
				// segment.
				if (member.contains(".option.") || member.contains(".type_option.")) {

					checkTimeout();
					
					// The scope at the issue offset gives the element the assignment is written
					// in; the same offset and the member text let resolveExprElement find what the
					// member path refers to.
					RfNamedElement elem = file.getScope(issue.getOffset(), true).getNamedElement();
					RfNamedElement fld = LintUtils.resolveExprElement(project.getRfProject(), elem,
							issue.getOffset(), member);
					// Member paths that do not resolve are dropped rather than reported.
					if (fld == null) {
						continue;
					}
					// For example, with g1.cp1.option.weight, fld is the predefined weight field,
					// its enclosing scope is the predefined option struct, and that struct's
					// enclosing scope is coverpoint cp1, so the chain matches.
					if (fld instanceof RfPredefinedField) {
						RfNamedElement strct = fld.getEnclosingScope();

						if (strct != null && strct instanceof RfPredefinedStruct) {
							RfNamedElement cvg = strct.getEnclosingScope();

							if (cvg != null && (cvg instanceof RfCovergroup || cvg instanceof RfCoverpoint)) {

								// The issue is kept when the writing scope is missing or is none
								// of covergroup, coverpoint or cross; option.weight = 100 written
								// inside coverpoint cp1 has cp1 as elem and is not kept.
								if (elem == null || !(elem instanceof RfCovergroup) && !(elem instanceof RfCoverpoint)
										&& !(elem instanceof RfCovercross)) {
									filteredIssuesList.add(issue);
								}
							}
						}
					}
				}
			}
			// Files whose issues were all filtered out get no entry, so the returned map holds
			// only paths with at least one kept issue.
			if (!filteredIssuesList.isEmpty()) {
				filteredMap.put(path, filteredIssuesList);
			}
		}

		return filteredMap;
	}
}
