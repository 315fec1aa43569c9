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
 * "Directory - File - Element Existence"
 */
@CheckVersion("3.1")
@CheckID("SVTB.2.9")
@CheckName("SVTB.2.9")
@CheckLabel(labels = {RuleLabel.FILE, RuleLabel.NAME, RuleLabel.STYLING})
@CheckTitle("Directory - File - Element Existence")
@CheckDescription("In a path named <dirPattern> there must be an <elementKind> element named <elementPattern> and defined in a file named <filePattern>.\n" +
		"Only directories with compiled sources are checked.\n" +
		"For example in .*/vips/(id1) there must be a package named (id1)_pkg defined in a file named (id1)_pkg\\.sv.\n" +
		"For example in .*/tb there must be a module named tb_top(?:_(config))? defined in a file named tb_top(?:_(config))?.sv.\n\n" +
		"Implementation Details:\nPatterns are matched in the dir, file, element order. As (id)s get matched, they are replaced in the following patterns.\n" +
		"Take care when using patterns like (id1)_(id2), where any other id piece can stand for _.\n" +
		"As underscore is part of (id), unless the order above disambiguates, you may get unexpected results.\n\n" +
		"Check supports pre-waiving.")
public class Check_SVTB_2_9 extends AbstractPatternCheck {

	@CheckParameter(defaultValue = "", description = "A regexp with (id)s.", name = "dirPattern", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.STRING)
	private String dirPattern;

	@CheckParameter(defaultValue = "", description = "A regexp with (id)s.", name = "filePattern", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.STRING)
	private String filePattern;

	@CheckParameter(defaultValue = "", description = "A regexp with (id)s.", name = "elementPattern", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.STRING)
	private String elementPattern;

	// Only one kind is used: a null or empty value falls back to module in runCheck, and any other
	// text than the four kinds leaves the candidate list empty, so every matching directory is
	// then reported.
	@CheckParameter(defaultValue = "module", description = "One of module, package, class, interface.", name = "elementKind", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.STRING)
	private String elementKind;

	public Check_SVTB_2_9(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		AbstractPatternCheck.LocalMatcher dm = new AbstractPatternCheck.LocalMatcher(dirPattern);
		// The file and element matchers exist only for non-null patterns; if either is missing the
		// directory loop still runs but reports nothing.
		AbstractPatternCheck.LocalMatcher fm = null;
		if (filePattern != null) {
			fm = new AbstractPatternCheck.LocalMatcher(filePattern);
		}
		AbstractPatternCheck.LocalMatcher em = null;
		if (elementPattern != null) {
			em = new AbstractPatternCheck.LocalMatcher(elementPattern);
		}
		NullProtectedList<RfNamedElement> V = new NullProtectedList<RfNamedElement>();
		// The fallback is written back into the field, so the hit message also shows module.
		if ((elementKind == null) || elementKind.isEmpty()) {
			elementKind = "module";
		}
		if ("module".equals(elementKind)) {
			V.addAll(project.getAllModules());
		}
		if ("package".equals(elementKind)) {
			V.addAll(project.getAllPackages());
		}
		if ("class".equals(elementKind)) {
			V.addAll(project.getAllNonXVMClasses());
		}
		if ("interface".equals(elementKind)) {
			V.addAll(project.getAllInterfaces());
		}
		HashSet<ParserPath> pp = project.getAllImportedFiles();
		// Each parent directory is evaluated at most once, from the first non-waived file the
		// HashSet yields in it.
		HashSet<String> checkedDirs = new HashSet<String>();
		for (ParserPath path : pp) {
			checkTimeout();
			if (project.getProjectWaivers().isPathWaived(path, this)) {
				continue;
			}
			File f = new File(path.path);
			String dirS = f.getParent();
			if (checkedDirs.contains(dirS)) {
				continue;
			}
			checkedDirs.add(dirS);
			HashMap<String, String> bindings = new HashMap<String, String>();
			HashMap<String, String> lbs = new HashMap<String, String>();
			if (!dm.matchAndCapture(dirS)) {
				continue;
			}
			if (dm.findIdMismatch(bindings, lbs, "Dir") != null) {
				continue;
			}
			if ((fm != null) && (em != null)) {
				boolean found = false;
				// The file pattern is substituted once per directory. The element pattern is
				// substituted inside the loop, because it also depends on ids captured from each
				// candidate's file name.
				fm.substitute(bindings);
				RfNamedElement ee = null;
				for (RfNamedElement n : V) {
					checkTimeout();
					// each candidate starts from the directory bindings only
					HashMap<String, String> bindings1 = new HashMap<String, String>(bindings);
					HashMap<String, String> lbs1 = new HashMap<String, String>(lbs);
					ParserPath p1 = n.getFile().getParserPath();
					File f1 = new File(p1.path);
					// Only elements whose file sits directly in this directory count; files in
					// subdirectories have a different parent and are skipped.
					if (!dirS.equals(f1.getParent())) {
						continue;
					}
					String fileS1 = f1.getName();
					String elemS1 = n.getName();
					if (!fm.matchAndCapture(fileS1)) {
						continue;
					}
					if (fm.findIdMismatch(bindings1, lbs1, "File") != null) {
						continue;
					}
					em.substitute(bindings1);
					if (!em.matchAndCapture(elemS1)) {
						continue;
					}
					if (em.findIdMismatch(bindings1, lbs1, "Element") != null) {
						continue;
					}
					// The first candidate passing all four tests is enough; the rest of the list
					// is not examined.
					found = true;
					break;
				}
				if (!found) {
					// The message shows the patterns before substitution: kind module,
					// elementPattern tb_top, dirS /x/tb and filePattern tb_top\.sv give "module
					// 'tb_top' not found in '/x/tb/tb_top\.sv'!".
					addHit(new ParserPath(dirS), 0, elementKind + " '" + elementPattern + "'" + " not found in '" + dirS + "/" + filePattern + "'!", null);
				}
			}
		}
	}
}
