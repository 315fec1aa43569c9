package ro.evvono.vlogdt.linter.rules;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

/**
 * <p>
 * Superclass for checking for deviation from banned uvm ieee functions.
 * </p>
 * 
 *
 */
public abstract class AbstractUVMIEEEDeviationCheck extends OVMComplianceCheck {

	private final class LocalHidVisitor extends RfHidVisitor {
		public boolean checkHid(final RfHid i) {
			if (i == null)
				return true;

			if (!(i.getElement() instanceof RfFunction))
				return true;

			final RfFunction decl = (RfFunction) i.getElement();

			// The waiver test runs for each hid visited, not once per file.
			if (isExcluded(parserPath))
				return true;

			checkTimeout();

			// Only an exact full-name match counts as a banned use.
			if (decl.getFullName().equals(bannedFullName))
				addHits(parserPath, i, "Banned usage of " + bannedFullName + "!");
			return true;
		}

		@Override
		public boolean visit(IHidObject object) {
			return checkHid((RfHid) object);
		}
	}

	/**
	 * full name of the banned method
	 */
	protected String bannedFullName;

	/**
	 * <p>
	 * Constructor with arguments
	 * </p>
	 * 
	 * @param project the project
	 * @param categ   the category
	 */
	protected AbstractUVMIEEEDeviationCheck(final OVMProject project, final OVMComplianceCategory categ) {
		super(project, categ);
	}

	// ------------------------------------------------------------------------------------------
	@Override
	public void runCheck() {
		final RfProject ro = project.getRfProject();
		if (ro == null)
			return;

		final LocalHidVisitor localVisitor = new LocalHidVisitor();
		// Visits every hid in the project with a single visitor.
		ro.visitHidObject(ro, localVisitor);
	}

	/**
	 * Checks whether the given file is excluded from this check.
	 *
	 * @param file the file to check
	 * @return <code>true</code> for excluded files
	 */
	protected abstract boolean isExcluded(ParserPath file);
	// ------------------------------------------------------------------------------------------

}
