package ro.evvono.vlogdt.linter.rules;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckReapplyDisable;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.ExplicitImportInfo;
import ro.evvono.vlogdt.model.reflection.ImportInfo;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfPackage;

/**
 * 
 * @ID R.1296
 * @description If inside a package with only sequences (sequence package) there
 *              are imports of other packages, the sequences from the sequence
 *              package must use sequences from the imported packages.
 *
 *              The rule will fail if inside a sequence pacakge there's a wildcard
 *              import of another package that contains at least a sequence and no
 *              sequence from the imported class is used in the sequence package.
 * 
 *              This way, you can ensure that any imported VIP will be reused
 *              properly.
 *
 */
@CheckVersion("24.1.2")
@CheckID(value = "R.1296")
@CheckName(value = "R.1296")
@CheckLabel(labels = { RuleLabel.UVM_SEQUENCE, RuleLabel.PACKAGE, RuleLabel.IMPORT, RuleLabel.VERIFICATION })
@CheckTitle(value = "Use sequences imported in the sequence package")
@CheckDescription(value = "If inside a package with only sequences (sequence package) there are imports of other packages, the sequences from the sequence package must use sequences from the imported packages.\n" +
		"The rule will fail if inside a sequence pacakge there's a wildcard import of another package that contains at least a sequence and no sequence from the imported class is used in the sequence package.\n" +
		"This way, you can ensure that any imported VIP will be reused properly.")
@CheckReapplyDisable
public class Check_R_1296 extends OVMComplianceCheck {

	public Check_R_1296(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	// Caches, per imported package, whether it declares at least one sequence class, so that a
	// package imported by many sequence packages is scanned only once. It is emptied in
	// unregisterCache.
	Map<RfPackage, Boolean> packageCache = new HashMap<RfPackage, Boolean>();

	@SuppressWarnings("unchecked")
	@Override
	public void runCheck() {
		// Without a known sequence base class no package can be classed as a sequence package, so
		// the rule is skipped.
		if (project.sequenceClass == null) {
			return;
		}

		for (RfPackage rp : project.getAllPackages()) {
			// Only packages in which every class derives from the sequence class are checked; a
			// package with no classes is skipped.
			if (!allClassesMatch(rp)) {
				continue;
			}

			List<ImportInfo> imports = rp.getAllImportDeclarations();
			if (imports == null || imports.isEmpty()) {
				continue;
			}

			final Map<RfPackage, ImportInfo> map = new HashMap<>();
			for (ImportInfo info : imports) {
				// Explicit imports such as pkg::name bring in a single item, so only wildcard
				// imports are checked.
				if (info instanceof ExplicitImportInfo) {
					continue;
				}

				Object importedPackage = info.getPackage();
				if (!(importedPackage instanceof RfPackage)) {
					continue;
				}

				RfPackage rp2 = (RfPackage) importedPackage;
				if (!hasRelevantClass(rp2)) {
					// rp2 does not contain any sequences
					continue;
				}

				// Keyed by the imported package, so if the same package is wildcard-imported
				// twice, only the last import declaration is reported.
				map.put(rp2, info);
			}

			if (map.isEmpty()) {
				continue;
			}

			// Each imported package that the sequence package actually uses is removed from the
			// map, so the entries left afterwards are the unused imports.
			rp.accept(null, e -> {
				if (e instanceof RfClass) {
					RfClass rc = (RfClass) e;

					// A class uses an imported package when its base class is a sequence declared
					// in that package.
					RfClass parent = rc.getParent();
					if (parent == null) {
						return true;
					}
					if (!LintUtils.hasAncestor(parent, project.sequenceClass)) {
						return true;
					}

					map.remove(parent.getEnclosingPackage());
				} else if (e instanceof RfField) {
					RfField rf = (RfField) e;
					// A field uses an imported package when its declared type is a sequence class
					// from that package.
					RfClass parent = LintUtils.getClassOfField(rf);

					if (parent == null) {
						return true;
					}
					if (!LintUtils.hasAncestor(parent, project.sequenceClass)) {
						return true;
					}

					map.remove(parent.getEnclosingPackage());
				}
				return true;
			});

			// One hit is placed on the import line of each imported sequence package that is never
			// used.
			for (Map.Entry<RfPackage, ImportInfo> entry : map.entrySet()) {
				RfPackage key = entry.getKey();
				ImportInfo info = entry.getValue();

				addHit(info.getParserPath(), info.getLine(),
						"No sequence used from the '" + key.getName() + "' imported package inside the '" + rp.getName() + "' sequence package!",
						null);
			}
		}
	}

	private boolean hasRelevantClass(RfPackage rp) {
		// Check cache for existing boolean value
		Boolean hasRelevantClass = packageCache.get(rp);
		if (hasRelevantClass != null) {
			return hasRelevantClass;
		}

		boolean hasSequence = false;
		// Both helpers call this with the same arguments, so the set of classes that counts as the
		// package's contents is the same in both.
		List<RfClass> classesWithPrefix = rp.getClassesWithPrefix("", 2, 1);
		if (classesWithPrefix == null || classesWithPrefix.isEmpty()) {
			// package does not contain any classes
			packageCache.put(rp, hasSequence);
			return hasSequence;
		}

		for (RfClass rf : classesWithPrefix) {
			if (LintUtils.hasAncestor(rf, project.sequenceClass)) {
				hasSequence = true;
				break;
			}
		}

		// Update cache with boolean value
		packageCache.put(rp, hasSequence);
		return hasSequence;
	}

	private boolean allClassesMatch(RfPackage rp) {
		List<RfClass> classesWithPrefix = rp.getClassesWithPrefix("", 2, 1);
		if (classesWithPrefix == null || classesWithPrefix.isEmpty()) {
			// package does not contain any classes
			return false;
		}

		for (RfClass rf : classesWithPrefix) {
			// Stops at the first class that is not a sequence; a package with any other class does
			// not count as a sequence package.
			if (!LintUtils.hasAncestor(rf, project.sequenceClass)) {
				return false;
			}
		}

		return true;
	}

	@Override
	public void unregisterCache() {
		super.unregisterCache();
		// Cached results depend on the current project model, so they are dropped together with
		// the base caches.
		packageCache.clear();
	}
}
