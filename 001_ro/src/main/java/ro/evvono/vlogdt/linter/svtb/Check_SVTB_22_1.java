/*
 * Reports SVTB issues of kind 8 with the text 'Generates used', except those inside a module named
 * tb_top. onElement fetches all issues of that kind, then for each file resolves the scope at
 * every issue's offset and climbs the enclosing scopes; issues with no tb_top module above them
 * are kept. The result maps only files that still have issues.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDate;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.parser.SVTBIssues;

@CheckDate("2013-05-30")
@CheckID("SVTB.22.1")
@CheckName("SVTB.22.1")
@CheckTitle("Restricted Use: Generates")
@CheckDescription("Generate and genvar are allowed for declaring and connecting interfaces in tb_top.\n" + 
		"\n" + 
		"Check supports pre-waiving.")
public class Check_SVTB_22_1 extends AbstractSVTBSimpleIssues {
	
	public Check_SVTB_22_1(OVMProject prj,
			OVMComplianceCategory category) {
		super(prj, category);
	}
	
	@Override
	public void onProjectLoaded(RfProject rfProject) {
		rfProject.lintTrackP2LInfo(8);
	}
	
	@Override
	protected String messageFor(final SVTBIssues issue) {
		return "Generates used";
	}
	 
	@Override
	protected Map<ParserPath, List<SVTBIssues>> onElement() {
		// The kind read here must match the kind tracked in onProjectLoaded.
		Map<ParserPath, List<SVTBIssues>> all = project.getSVTBIssuesWithKind(8);
		// A fresh map is built and filled; the map returned by the project is only read.
		Map<ParserPath, List<SVTBIssues>> ret = new HashMap<ParserPath, List<SVTBIssues>>();
		
		Entry<ParserPath, List<SVTBIssues>> entry;
		ParserPath fileName;
		RfFileDef filedef;
		List<SVTBIssues> l;
		for (Iterator<Entry<ParserPath, List<SVTBIssues>>> it = all.entrySet().iterator(); it
				.hasNext();) {
			entry = it.next();
			fileName = entry.getKey();
			// Excluded files, and files the project cannot map back to an RfFileDef, are dropped
			// without a hit; the scope lookup below needs the file definition.
			if (isExcluded(fileName))
				continue;
			
			filedef = project.getRfProject().getFileDefUsingParserPath(fileName);
			if (filedef == null) {
				continue;
			}
			
			l = entry.getValue();
			// A null or empty issue list gives no entry in the result.
			if (l == null || l.isEmpty())
				continue;

			checkTimeout();
			List<SVTBIssues> filteredList = new LinkedList<SVTBIssues>();
			for (SVTBIssues i : l) {
				// The issue's offset selects the scope, and that scope's named element is where
				// the walk below starts.
				RfDefElement defScope = filedef.getScope(i.getOffset(), true);
				// Walk up the enclosing scopes looking for the tb_top module
				RfNamedElement scope = defScope.getNamedElement_2();
				// The loop stops at the first RfModule named exactly tb_top, or when the chain
				// runs out. Example: an issue inside module tb_top, or nested in a scope within
				// it, leaves scope at tb_top and is dropped; one inside module dut climbs to null
				// and is kept. A class named tb_top does not stop the walk, since it is not an
				// RfModule.
				for (; scope != null
						&& (!(scope instanceof RfModule) || !scope.getName().equals("tb_top")); scope = scope
						.getEnclosingScope())
					;
				
				if (scope == null)
					filteredList.add(i);
			}
			// Files whose issues all lie in tb_top get no key at all, rather than an empty list.
			if (!filteredList.isEmpty()) {
				ret.put(fileName, filteredList);
			}
		}
		
		return ret;
	}
}
