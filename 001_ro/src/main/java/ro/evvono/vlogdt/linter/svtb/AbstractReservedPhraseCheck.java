package ro.evvono.vlogdt.linter.svtb;

import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.IRfNamedElementVisitor;
import ro.evvono.vlogdt.model.reflection.RfCovercross;
import ro.evvono.vlogdt.model.reflection.RfCovergroup;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;

/**
 * A check that tests the existence of a phrase in a named element.
 */
public abstract class AbstractReservedPhraseCheck extends OVMComplianceCheck {

	/** The description, to be used for logging messages */
	protected String description3;
	protected String affix;
	protected boolean usePrefix;

	protected AbstractReservedPhraseCheck(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		// subclass implementations
		onElement();

		// A null map means the subclass declines the check and no element is visited; an empty map
		// visits every element with no exclusions.
		Map<ParserPath, Set<RfNamedElement>> timeouts = reportTimeouts();
		if (timeouts == null) {
			return;
		}

		RfProject rfProject = project.getRfProject();
		rfProject.accept(new LocalRfNamedElementVisitor(timeouts));
	}

	/**
	 * Tests if the name of the element starts or ends with the given string.
	 * 
	 * @param element
	 * @param string
	 * 
	 * @param usePrefix
	 *            true to test the start of the name, false to test its end
	 */

	public boolean hasAffix(RfNamedElement element, String string, boolean usePrefix) {
		if (element == null || element.getName() == null) {
			return false;
		}
		// Plain prefix or suffix test, so an empty affix matches every named element.
		return usePrefix ? element.getName().startsWith(string) : element.getName().endsWith(string);
	}

	private final class LocalRfNamedElementVisitor implements IRfNamedElementVisitor {

		private Map<ParserPath, Set<RfNamedElement>> timeoutElements;

		public LocalRfNamedElementVisitor(Map<ParserPath, Set<RfNamedElement>> timeouts) {
			timeoutElements = timeouts;
		}

		@Override
		public boolean visit(RfNamedElement element) {
			if (element.isPredefined()) {
				return true;
			}
			
			// in-built excludes.
			if (element.getDeclaration() == null) {
				return true;
			}

			checkTimeout();
			
			// Cheapest filter first: most elements lack the affix, so the covergroup and cross
			// tests run only on candidates.
			if (!hasAffix(element, affix, usePrefix)) {
				return true;
			}

			RfNamedElement e = element;
			if (e instanceof RfCovercross) {
				RfCovercross cc = (RfCovercross) e;

				// exclude unnamed cross items.
				if (!cc.isNamed()) {
					return true;
				}
			}
			if (e instanceof RfCovergroup) {
				RfCovergroup cg = (RfCovergroup) e;

				// exclude inline covergroups
				if (cg.isAnonymous()) {
					return true;
				}
			}

			// get element parser path
			ParserPath path = element.getDeclaration().getParserPath();

			// retrieve elements for path (different path are due to
			// partition).
			Set<RfNamedElement> namedElements = timeoutElements.get(path);
			if ((namedElements != null) && !namedElements.isEmpty()) {
				// if has element then means has timeout... exclude from hit
				// list.

				if (namedElements.contains(element)) {
					return true;
				}
			}

			// report the element, it is not among the excluded ones
			reportHit(element, "'" + element.getName() + "' is not " + description3 + ", but has "
					+ affix + " " + (usePrefix ? "prefix" : "suffix") + "!");

			return true;
		}
	}

	// template methods
	protected abstract void onElement();

	protected abstract Map<ParserPath, Set<RfNamedElement>> reportTimeouts();

}
