/*
 * Reports disable statements that name a fork block, using issues the parser records under kind
 * 135. onElement first maps each fork block name to the set of scopes enclosing fork blocks with
 * that name. It then goes through the recorded issues per file, skipping waived or empty files. An
 * issue is kept only if its info names a known fork and the scope chain at its offset reaches one
 * of that name's enclosing scopes. Kept issues are grouped by parser path, and messageFor turns
 * each into text.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfScopeElement;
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
import ro.evvono.vlogdt.model.reflection.IRfNamedElementVisitor;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.parser.SVTBIssues;

@CheckVersion("18.1.27")
@CheckID("SVTB.8.4.8")
@CheckName("SVTB.8.4.8")
@CheckLabel(labels = {RuleLabel.PROCESS, RuleLabel.FORK})
@CheckTitle("Do not use disable statement with fork block name")
@CheckDescription("Do not use disable statement with fork block name because the result is inconsistent across simulators\n"
		+ "\n"
		+ "Example:\n"
		+ "fork: my_fork\n"
		+ "   ...\n"
		+ "join_any\n"
		+ "disable my_fork; // not allowed\n"
		+ "\n"
		+ "Implementation notes:\n"
		+ "This rule is applied only on disable statements with fork block names. It flags only the statements called in the enclosing scope of the fork block definition.\n"
		+ "\n"
		+ "Check supports pre-waiving.")
@CheckParameterOverride(name = "maxHitsPerFile", isVisible = false)
public class Check_SVTB_8_4_8 extends AbstractSVTBSimpleIssues {

	public Check_SVTB_8_4_8(OVMProject rp, OVMComplianceCategory cp) {
		super(rp, cp);
	}

	@Override
	public void onProjectLoaded(RfProject project) {
		// Requests tracking of the same issue kind that onElement later reads with
		// getSVTBIssuesWithKind. Without this call, there may be no such issues to read.
		project.lintTrackP2LInfo(135);
	}

	@Override
	protected String messageFor(SVTBIssues issue) {
		// The issue's info is the fork block name, which is also used as the lookup key in
		// onElement.
		return "Fork '" + issue.getInfo() + "' is disabled!";
	}

	@Override
	protected Map<ParserPath, List<SVTBIssues>> onElement() {
		// Fork block names are mapped to the enclosing scopes of every fork block with that name.
		final Map<String, Set<RfNamedElement>> forkBlocks = new HashMap<String, Set<RfNamedElement>>();
		project.getRfProject().accept(project.getRfProject(), new IRfNamedElementVisitor() {
			@Override
			public boolean visit(RfNamedElement element) {
				if (element instanceof RfActionBlock) {
					RfActionBlock block = (RfActionBlock) element;
					if (block.hasForkJoin()) {
						// Several fork blocks may share a name; each of their enclosing scopes is
						// added to the same set.
						forkBlocks.computeIfAbsent(block.getName(), name -> new HashSet<RfNamedElement>())
								.add(block.getEnclosingScope());
					}
				}
				return true;
			}
		});
		Map<ParserPath, List<SVTBIssues>> issues = project.getSVTBIssuesWithKind(135);
		Map<ParserPath, List<SVTBIssues>> ret = new HashMap<ParserPath, List<SVTBIssues>>();
		// With no recorded issues of this kind, an empty map is returned and nothing is reported.
		if (issues == null) {
			return ret;
		}
		for (Map.Entry<ParserPath, List<SVTBIssues>> entry : issues.entrySet()) {
			ParserPath path = entry.getKey();
			List<SVTBIssues> svtbIssuesPerFile = entry.getValue();
			if (project.getProjectWaivers().isPathWaived(path, this)) {
				continue;
			}
			if (svtbIssuesPerFile == null || svtbIssuesPerFile.isEmpty()) {
				continue;
			}
			checkTimeout();

			RfFileDef file = project.getRfProject().getFileDefUsingParserPath(path);

			for (SVTBIssues svtbIssues : svtbIssuesPerFile) {
				// The scope at the disable statement's offset must be a definition element;
				// otherwise the issue is dropped.
				IRfScopeElement scopeElement = file.getScope(svtbIssues.getOffset());
				if (!(scopeElement instanceof RfDefElement)) {
					continue;
				}
				Set<RfNamedElement> disableElemTypeScopes = forkBlocks.get(svtbIssues.getInfo());
				// Names that belong to no fork block, such as a disable of an ordinary named
				// block, are skipped.
				if (disableElemTypeScopes == null) {
					continue;
				}
				RfNamedElement enclosingScope = ((RfDefElement) scopeElement).getNamedElement();
				if (enclosingScope == null) {
					continue;
				}
				// Only disables located inside the enclosing scope of a fork block of that name are
				// reported
				while (enclosingScope != null) {
					if (disableElemTypeScopes.contains(enclosingScope)) {
						break;
					}
					enclosingScope = enclosingScope.getEnclosingScope();
				}
				// The walk ran out of scopes without meeting a fork's enclosing scope. For
				// example, a disable my_fork in a task that has no fork named my_fork, while
				// another task does, ends here and is not reported.
				if (enclosingScope == null) {
					continue;
				}
				// Kept issues are grouped per parser path, keeping their original order within
				// each file.
				if (!ret.containsKey(path)) {
					ret.put(path, new ArrayList<SVTBIssues>());
				}
				ret.get(path).add(svtbIssues);
			}
		}
		return ret;
	}
}
