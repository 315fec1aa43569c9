/*
 * Reports calls to get or get_next_item made through uvm_seq_item_pull_port from any class derived
 * from uvm_driver. runCheck finds the driver base class by full name, gathers its subclasses and
 * walks each one's hids with a single shared LocalHidVisitor. The visitor filters for method calls
 * by name, resolves the declaring class and adds a hit when that class's full name matches the
 * pull port.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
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
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfSpecializedClass;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

@CheckVersion("21.1.40")
@CheckID("R.1065") @CheckName("R.1065")
@CheckLabel(labels = {RuleLabel.DRIVER, RuleLabel.METHOD, RuleLabel.SEQUENCER, RuleLabel.VERIFICATION})
@CheckTitle("Do not call get or get_next_item methods from drivers")
@CheckDescription("A driver should pull transactions from a sequencer using the non-blocking try_* methods in order to maximize reusability in the scenario where the author cannot know whether the sequence will block the execution of the driver.\n"
		+ "If a sequence, running on a sequencer, does block the flow of transactions to its driver (because the sequence is waiting for some specific event elsewhere in the environment, for example), then calling the blocking get/get_next_item from the driver might cause the driver to miss critical signals on the interface.\n\n" + "Check supports pre-waiving.")
public class Check_R_1065 extends OVMComplianceCheck {

	// Looked up with its package scope; if the project does not define it, the check reports
	// nothing.
	private static final String driverClassName = "uvm_pkg::uvm_driver";

	// A non-static inner class, so it can call the enclosing check's checkTimeout, isPathIgnored
	// and addHits.
	class LocalHidVisitor extends RfHidVisitor {

		private static final String pullPortClassName = "uvm_pkg::uvm_seq_item_pull_port";

		/**
		 * Casts without a type test, so it expects the traversal to pass RfHid objects only.
		 */
		@Override
		public boolean visit(IHidObject hidObj) {
			return checkGetCall((RfHid) hidObj);
		}

		/**
		 * Returns true on every path, so a hit never stops the visit; the inherited parserPath is
		 * tested against the project waivers for each hid.
		 */
		public boolean checkGetCall(RfHid hid) {
			checkTimeout();
			if (hid == null) {
				return true;
			}
			if (isPathIgnored(parserPath)) {
				return true;
			}

			// process only hids that are calls
			if (!hid.isMethodCall(false)) {
				return true;
			}

			// ignore methods other than get or get_next_item
			if (!hid.getName().equals("get") && !hid.getName().equals("get_next_item")) {
				// Names are compared exactly, so try_get, try_next_item and any other method are
				// ignored.
				return true;
			}

			IRfNamedElement namedElem = hid.getElement();
			// The call must resolve to a named element whose enclosing scope is a class;
			// unresolved calls and calls outside a class are skipped.
			if (!(namedElem instanceof RfNamedElement)) {
				return true;
			}

			RfNamedElement rne = (RfNamedElement) namedElem;
			RfNamedElement scope = rne.getEnclosingScope();
			if (scope == null || !(scope instanceof RfClass)) {
				return true;
			}

			// Check if the method belongs to the uvm_seq_item_pull_port class
			RfClass rc = scope instanceof RfSpecializedClass ? ((RfSpecializedClass) scope).getGenericClass()
					: (RfClass) scope;
			// A specialized class, such as a parameterized pull port, is mapped to its generic
			// class so the full-name comparison matches every parameterization.
			if (rc == null) {
				return true;
			}
			if (!pullPortClassName.equals(rc.getFullName())) {
				return true;
			}

			// The message uses the resolved method's name, which is get or get_next_item here.
			addHits(parserPath, hid, "Function '" + namedElem.getName() + "()' called from driver!");

			return true;
		}
	}

	public Check_R_1065(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	public boolean isPathIgnored(ParserPath parserPath) {
		return project.getProjectWaivers().isPathWaived(parserPath, this);
	}

	@Override
	public void runCheck() {
		// Get the driver class
		RfClass driverClass = project.getRfProject().getClass(driverClassName, true);
		if (driverClass == null) {
			return;
		}
		LocalHidVisitor visitor = new LocalHidVisitor();
		// With no subclasses found through getAllXVMSubClasses there is nothing to visit.
		Set<RfClass> drivers = project.getAllXVMSubClasses(driverClass);
		if (drivers.isEmpty()) {
			return;
		}
		// For each driver specialization search in it for the get/get_next_item calls
		for (RfClass driver : drivers) {
			// The same visitor instance is reused for every driver.
			driver.visitHidObject(project.getRfProject(), visitor);
		}
	}
}
