/*
 * Reports modules whose source file has no `timescale directive at file scope. onProjectLoaded
 * asks the project to track parser records of kind 37, and runCheck reads them per parser path.
 * For each module returned by the abstract reportTimeouts, runCheck calls hasFileLevelTimescale
 * and adds a hit whenever it returns false. The hit message embeds the onElement label and the
 * module name.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.parser.SVTBIssues;

public abstract class AbstractTimescaleAtFileLevel extends OVMComplianceCheck {

	/**
	 * An empty pattern means every module is checked. Otherwise the whole name must match, so
	 * pattern "top_.*" checks "top_a" but treats "sub_b" as passing.
	 */
	@CheckParameter(name = "namePattern", type = CheckParameterType.REGEX, description = "Only modules matching "
			+ "namePattern are checked. When empty, check all modules.", defaultValue = "", required = CheckParameterRequired.OPTIONAL)
	private Pattern namePattern;

	protected AbstractTimescaleAtFileLevel(OVMProject project, OVMComplianceCategory category) {
		super(project, category);

	}

	@Override
	public void onProjectLoaded(RfProject proj) {
		// Must use the same kind code as the getSVTBIssuesWithKind call in runCheck.
		proj.lintTrackP2LInfo(37);
	}

	public abstract Collection<RfNamedElement> reportTimeouts();

	protected abstract String onElement();

	private boolean isFileExcluded(RfFileDef fileDef) {
		if (fileDef == null) {
			// A null file is treated as not waived, leaving the module to the remaining tests.
			return false;
		}

		return project.getProjectWaivers().isPathWaived(fileDef.getParserPath(), this);
	}

	@Override
	public void runCheck() {

		Collection<RfNamedElement> modules = reportTimeouts();
		if (modules == null || modules.isEmpty()) {
			return;
		}

		Map<ParserPath, List<SVTBIssues>> svtbIssues = project.getSVTBIssuesWithKind(37);
		for (RfNamedElement module : modules) {
			if (!hasFileLevelTimescale(svtbIssues, module)) {
				// A hit is created whenever hasFileLevelTimescale returns false. That includes
				// missing data.
				addHit(module, "File of " + onElement() + " '" + module.getName() + "' does not include a "
						+ "`timescale at file scope!");
			}
		}
	}

	/**
	 * Returns true, meaning no hit, for modules in waived files, modules filtered out by
	 * namePattern, or when a tracked record proves a file-level directive. Returns false, meaning
	 * a hit, for a null element or name, or when no records or file definition exist.
	 */
	protected boolean hasFileLevelTimescale(Map<ParserPath, List<SVTBIssues>> svtbIssues, RfNamedElement element) {
		if (element == null) {
			return false;
		}
		if (isFileExcluded(element.getFile())) {
			return true;
		}

		String moduleName = element.getName();
		if (moduleName == null) {
			return false;
		}

		checkTimeout();

		if (!namePattern.pattern().isEmpty()) {
			Matcher m = namePattern.matcher(moduleName);
			if (!m.matches()) {
				return true;
			}
		}

		ParserPath parserPath = element.getDeclaration().getParserPath();
		List<SVTBIssues> list = svtbIssues.get(parserPath);
		if (list == null || list.isEmpty()) {
			return false;
		}

		boolean tmFound = false;
		RfFileDef fileDef = project.getRfProject().getFileDefUsingParserPath(parserPath);
		if (fileDef == null) {
			return false;
		}

		for (SVTBIssues i : list) {
			// A record counts if the scope at its offset is the file itself, meaning it is outside
			// any module. A record on the module's own declaration line also counts when the
			// declaration has reparse info.
			if (fileDef.getScope(i.getOffset(), true) instanceof RfFileDef) {
				tmFound = true;
				break;
			}
			if (i.getLine() == element.getLine() && element.getDeclaration().getReparseInfo() != null) {
				tmFound = true;
				break;
			}
		}

		if (!tmFound) {
			return false;
		}

		return true;
	}
}
