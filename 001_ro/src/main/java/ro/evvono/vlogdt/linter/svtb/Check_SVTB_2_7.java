/*
 * Reports naming violations for modules, packages, non-XVM classes and interfaces whose containing
 * directory matches dirPattern. For each selected element, runCheck matches the parent directory,
 * then the file name, then the element name. Ids captured at one stage are carried forward in a
 * bindings map and substituted into the later patterns. A directory mismatch skips the element
 * silently, while file and element mismatches become hits. The three matchers are built once and
 * reused, so the substitute calls are repeated for every element before matching.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.util.NullProtectedList;

/**
 * "Directory - File - Element Naming"
 */
@CheckVersion("3.1")
@CheckID("SVTB.2.7")
@CheckName("SVTB.2.7")
@CheckLabel(labels = {RuleLabel.FILE, RuleLabel.NAME, RuleLabel.STYLING})
@CheckTitle("Directory - File - Element Naming")
@CheckDescription("All <elementKind> elements in a path named <dirPattern> must be named <elementPattern> and defined in a file named <filePattern>.\n" +
		"For example all classes in .*/vips/(id1) must be named (id1)_(id2) and defined in a file named (id1)_(id2)\\.sv.\n\n" +
		"Implementation Details:\nPatterns are matched in the dir, file, element order. As (id)s get matched, they are replaced in the following patterns.\n" +
		"Take care when using patterns like (id1)_(id2), where any other id piece can stand for _.\n" +
		"As underscore is part of (id), unless the order above disambiguates, you may get unexpected results.\n\n" +
		"Check supports pre-waiving.")
public class Check_SVTB_2_7 extends AbstractPatternCheck {

	@CheckParameter(defaultValue = "", description = "A regexp with (id)s.", name = "dirPattern", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.STRING)
	private String dirPattern;

	@CheckParameter(defaultValue = "", description = "A regexp with (id)s.", name = "filePattern", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.STRING)
	private String filePattern;

	@CheckParameter(defaultValue = "", description = "A regexp with '(id)'s.", name = "elementPattern", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.STRING)
	private String elementPattern;

	// A null or empty set selects all four kinds, because each test in runCheck accepts that case
	// before checking membership; a set holding only other names selects nothing.
	@CheckParameter(defaultValue = "module, package, class, interface", description = "Apply only for elements of type 'module, package, class, interface'.", name = "elementKind", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.CSL_STRING)
	private HashSet<String> elementKinds;

	public Check_SVTB_2_7(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		AbstractPatternCheck.LocalMatcher dm = new AbstractPatternCheck.LocalMatcher(dirPattern);
		AbstractPatternCheck.LocalMatcher fm = new AbstractPatternCheck.LocalMatcher(filePattern);
		AbstractPatternCheck.LocalMatcher em = new AbstractPatternCheck.LocalMatcher(elementPattern);
		// Candidates come only from the enabled kinds; classes come from getAllNonXVMClasses, so
		// classes the project counts as XVM are never checked.
		NullProtectedList<RfNamedElement> V = new NullProtectedList<RfNamedElement>();
		if ((elementKinds == null) || elementKinds.isEmpty() || elementKinds.contains("module")) {
			V.addAll(project.getAllModules());
		}
		if ((elementKinds == null) || elementKinds.isEmpty() || elementKinds.contains("package")) {
			V.addAll(project.getAllPackages());
		}
		if ((elementKinds == null) || elementKinds.isEmpty() || elementKinds.contains("class")) {
			V.addAll(project.getAllNonXVMClasses());
		}
		if ((elementKinds == null) || elementKinds.isEmpty() || elementKinds.contains("interface")) {
			V.addAll(project.getAllInterfaces());
		}
		for (RfNamedElement en : V) {
			checkTimeout();
			ParserPath path = en.getFile().getParserPath();
			// Waived files are skipped before any matching is attempted.
			if (project.getProjectWaivers().isPathWaived(path, this)) {
				continue;
			}
			File f = new File(path.path);
			String dirS = f.getParent();
			String fileS = f.getName();
			String elemS = en.getName();
			// Fresh maps per element keep ids bound for one element out of the next; both are
			// passed to every findIdMismatch call for this element.
			HashMap<String, String> bindings = new HashMap<String, String>();
			HashMap<String, String> lbs = new HashMap<String, String>();
			if (!dm.matchAndCapture(dirS)) {
				continue;
			}
			// A non-null result marks the directory ids as inconsistent, and at this stage the
			// element is skipped without a hit.
			if (dm.findIdMismatch(bindings, lbs, "Dir") != null) {
				continue;
			}
			fm.substitute(bindings);
			if (!fm.matchAndCapture(fileS)) {
				addHit(path, 1, "File pattern '" + filePattern + "'" + describeBindings(fm, bindings) + " mismatch!", null);
			} else {
				String res = fm.findIdMismatch(bindings, lbs, "File");
				if (res != null) {
					addHit(path, 1, res, null);
				}
			}
			em.substitute(bindings);
			if (!em.matchAndCapture(elemS)) {
				addHit(path, en.getLine(), "Element pattern '" + elementPattern + "'" + describeBindings(em, bindings) + " mismatch for '" + elemS + "'!", null);
				continue;
			}
			String res = em.findIdMismatch(bindings, lbs, "Element");
			if (res != null) {
				addHit(path, en.getLine(), res, null);
			}
		}
	}

	// Builds a suffix listing each of the matcher's original id names that has a value in b, in
	// the matcher's order, skipping unbound ids. For example, with ids [id1, id2] and b = {id1:
	// foo}, the result is ", where id1 = foo,". It returns an empty string when b is empty, the
	// matcher has no ids, or none of them is bound, so the message then ends right after the
	// quoted pattern.
	private String describeBindings(LocalMatcher m, HashMap<String, String> b) {
		if ((b == null) || b.isEmpty()) {
			return "";
		}
		if (m.getOriginalNames().isEmpty()) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (String idS : m.getOriginalNames()) {
			String val = b.get(idS);
			if (val == null) {
				continue;
			}
			sb.append(" ").append(idS).append(" = ").append(val).append(",");
		}
		if (sb.length() == 0) {
			return "";
		}
		return new StringBuilder(", where").append(sb.toString()).toString();
	}
}
