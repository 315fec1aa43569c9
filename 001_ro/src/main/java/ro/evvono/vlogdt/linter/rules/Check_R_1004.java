/*
 * Flags bind statements that sit in the same file as the module they bind into or the module they
 * instantiate. runCheck makes two passes over the project model. First, CollectBindsVisitor groups
 * every bind found on a design element into bindsByPath, keyed by the parser path of the bind's
 * declaration. Then NamedElementVisitor looks up, for each module, the binds declared in that
 * module's own file and reports those whose target or instantiated design is that module. The
 * second pass reads the map filled by the first, so the order in runCheck matters, and
 * unregisterCache empties the map between runs.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.IRfNamedElementVisitor;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfInstance.RfBindInstance;
import ro.evvono.vlogdt.model.reflection.RfInstance.TargetInstance;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

@CheckVersion("21.1.19")
@CheckID("R.1004")
@CheckName("R.1004")
@CheckLabel(labels = { RuleLabel.DESIGN, RuleLabel.MODULE, RuleLabel.FILE, RuleLabel.BIND })
@CheckTitle("Do not bind a module or to a module in the same file with its declaration")
@CheckDescription("This check flags bind statements of a module or to a module in the same file as the declaration of that module. Having the bind statements "
		+ "in a different file allows the user of the file to use the module without it being bound to other modules.\n\nCheck supports pre-waiving.")
public class Check_R_1004 extends OVMComplianceCheck {
	// bind statements grouped by the file path of their declaration
	Map<ParserPath, Set<RfBindInstance>> bindsByPath = new HashMap<>();

	public Check_R_1004(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		// collect all bind statements
		CollectBindsVisitor visitor = new CollectBindsVisitor();
		// First pass; it fills bindsByPath, which the module pass below reads.
		project.getRfProject().accept(visitor);

		// With no binds collected outside waived files nothing can match, so the whole module walk
		// is skipped.
		if (bindsByPath.isEmpty()) {
			return;
		}

		NamedElementVisitor namedElementVisitor = new NamedElementVisitor();
		project.getRfProject().accept(namedElementVisitor);
	}

	private final class CollectBindsVisitor implements IRfNamedElementVisitor {
		@Override
		public boolean visit(RfNamedElement elem) {
			// Only design elements carry bind lists; any other element gets null and leaves
			// through the early return below.
			List<? extends IRfInstanceElement> bindStatements = (elem instanceof IRfDesignElement)
					? ((IRfDesignElement) elem).getBindInstances(-1L)
					: null;
			if (bindStatements == null || bindStatements.isEmpty()) {
				return true;
			}
			for (IRfInstanceElement bindStatement : bindStatements) {
				checkTimeout(); // monitor cancellation flag
				// The cast expects every entry from getBindInstances to be an RfBindInstance; a
				// bind without a declaration has no file to compare and is dropped.
				RfDefElement declaration = ((RfBindInstance) bindStatement).getDeclaration();
				if (declaration == null) {
					continue;
				}
				ParserPath path = declaration.getParserPath();
				// Binds declared in a waived file never enter the map, so they can never be
				// reported later.
				if (isPreWaived(path)) {
					continue;
				}
				// Get-or-create of the per-file set; the HashSet keeps a single entry for a bind
				// reached twice, and put is harmless when the set was already stored.
				Set<RfBindInstance> binds = bindsByPath.get(path);
				if (binds == null) {
					binds = new HashSet<>();
				}
				binds.add((RfBindInstance) bindStatement);
				bindsByPath.put(path, binds);
			}
			return true;
		}
	}

	// Module pass: compares each module with the binds declared in the file that declares that
	// module.
	private final class NamedElementVisitor implements IRfNamedElementVisitor {
		@Override
		public boolean visit(RfNamedElement elem) {
			if (!(elem instanceof RfModule)) { // ignore non module elements
				return true;
			}
			checkTimeout();
			RfDefElement declaration = elem.getDeclaration();
			if (declaration == null) {
				return true;
			}
			// The module's path comes from the declaration's defining file and is used as a key
			// into a map built from bind declaration paths.
			ParserPath path = declaration.getDefFile().getParserPath();
			// A waived module file produces no hits, even when binds were collected for it.
			if (isPreWaived(path)) {
				return true;
			}

			Set<RfBindInstance> instances = bindsByPath.get(path);
			if (instances == null || instances.isEmpty()) {
				return true;
			}

			for (RfBindInstance bindStatement : instances) {
				// A resolved bind target is preferred; the name-based checks below run only when
				// no cached result exists.
				IRfNamedElement target = bindStatement.getCachedBindResult();
				// check based on cached derived result
				if (target != null) {
					if (target.equals(elem)) {
						addHit(bindStatement, "Illegal bind '" + ((RfNamedElement) bindStatement).getName() + "' in the same file with "
								+ "the target module " + getElementLink(elem) + " declaration!");
					}
				} else {
					// check based on raw string
					String bindToTarget = bindStatement.getTargetScope();
					// Name fallback: a target scope string equal to the module name, e.g. a bind
					// to 'top' in the file declaring module top, is a hit.
					if (bindToTarget != null && bindToTarget.equals(elem.getName())) {
						addHit(bindStatement, "Illegal bind '" + ((RfNamedElement) bindStatement).getName() + "' in the same file with "
								+ "the target module " + getElementLink(elem) + " declaration!");
					} else {
						// Target instances are examined only when the scope does not match; a path
						// of exactly one segment naming the module counts, longer hierarchical
						// paths do not, and each matching instance adds its own hit.
						List<TargetInstance> instList = bindStatement.getTargetInstances();
						if (instList != null) {
							for (TargetInstance inst : instList) {
								ElementPath targetPath = inst.getTargetNoSelect();
								if (targetPath != null && targetPath.length() == 1 && targetPath.lastSegment().equals(elem.getName())) {
									addHit(bindStatement, "Illegal bind '" + ((RfNamedElement) bindStatement).getName()
											+ "' in the same file with " + "the target module " + getElementLink(elem) + " declaration!");
								}
							}
						}
					}
				}
				// Independently of the target checks, the instantiated design is compared with the
				// module, so one bind can yield two hits: once as target and once as bound module.
				IRfDesignElement boundInstantiate = bindStatement.getInstantiatedDesign();
				if (boundInstantiate != null && boundInstantiate instanceof RfNamedElement
						&& ((RfNamedElement) boundInstantiate).equals(elem)) {
					addHit(bindStatement, "Illegal bind '" + ((RfNamedElement) bindStatement).getName() + "' in the same file with "
							+ "the bound module " + getElementLink((RfNamedElement) boundInstantiate) + " declaration!");
				}
			}
			return true;
		}
	}

	/**
	 * @param path
	 *            the {@link ParserPath} to check for pre-waiving
	 * @return true if this path is pre-waived for the current check.
	 */
	private boolean isPreWaived(ParserPath path) {
		// Delegates to the project waivers, passing this check so waivers can be check-specific.
		return project.getProjectWaivers().isPathWaived(path, this);
	}

	@Override
	public void unregisterCache() {
		super.unregisterCache();

		// Clearing the map after the base cleanup keeps binds from one run from being matched in
		// the next.
		bindsByPath.clear();
	}
}
