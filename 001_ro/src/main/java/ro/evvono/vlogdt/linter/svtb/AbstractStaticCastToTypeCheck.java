/*
 * Base for checks on casts recorded by the parser under kind code 42. onProjectLoaded asks the
 * project to track that kind, and reportTimeouts later reads those records back. For each record
 * under a non-waived path that has a file definition, it finds the named element enclosing the
 * record's offset. It then asks the abstract isValidCast about the cast text and adds a hit with
 * the onElement message when the cast is invalid.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.parser.SVTBIssues;

public abstract class AbstractStaticCastToTypeCheck extends OVMComplianceCheck {
	
	protected AbstractStaticCastToTypeCheck(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void onProjectLoaded(RfProject proj) {
		// Uses the same kind code that reportTimeouts passes to getSVTBIssuesWithKind; both must
		// stay equal for any records to be found.
		proj.lintTrackP2LInfo(42);
	}
	
	protected abstract String onElement();
	
	protected abstract boolean isValidCast(String info, RfNamedElement decl);
	
	protected void reportTimeouts() {
		Map<ParserPath, List<SVTBIssues>> linterTrackOccurrences = project.getSVTBIssuesWithKind(42);
		for (Entry<ParserPath, List<SVTBIssues>> entry : linterTrackOccurrences.entrySet()) {
			ParserPath path = entry.getKey();			
			if (isFileExcluded(path)) {
				continue;
			}
			List<SVTBIssues> issuesList = entry.getValue();
			RfFileDef fileDefUsingParserPath = project.getRfProject().getFileDefUsingParserPath(path);
			if (fileDefUsingParserPath == null) {
				continue;
			}
			if (issuesList == null) {
				continue;
			}
			
			for (SVTBIssues issues : issuesList) {				
				// The scope lookup uses the record's offset, so isValidCast resolves the cast text
				// relative to the innermost element containing it.
				RfNamedElement decl = fileDefUsingParserPath.getScope(issues.getOffset(), true).getNamedElement();
				String info = issues.getInfo();
				// Records without cast text are skipped rather than passed to isValidCast.
				if (info == null) {
					continue;
				}
				
				if (!isValidCast(info, decl)) {
					addHit(path, issues.getLine(), onElement(), issues.getReparseInfo());
				}
			}
		}
		return;
	}

	protected boolean isFileExcluded(ParserPath parserPath) {
		return project.getProjectWaivers().isPathWaived(parserPath, this);
	}
}
