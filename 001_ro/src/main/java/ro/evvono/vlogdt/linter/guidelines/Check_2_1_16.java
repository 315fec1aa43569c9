package ro.evvono.vlogdt.linter.guidelines;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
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
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.linter.utils.OVMUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

/**
 * Check 2-1-16.<br>
 * This class implements the functionality of the XVM.2.1.16 rule.
 * 
 * Components shall not contain randomize() calls.
 */
@CheckVersion("3.1")
@CheckID("XVM.2.1.16")
@CheckName("XVM.2.1.16")
@CheckLabel(labels = { RuleLabel.RANDOMIZATION, RuleLabel.COMPONENT,
		RuleLabel.VERIFICATION })
@CheckTitle("Randomization not allowed in components")
@CheckDescription("Calling randomize() is not allowed from a component.\n"
		+ "This restriction allows full control of item / sequence constraints from a test.\n"
		+ "A randomize call within a component cannot easily be constrained from a sequence or testcase.\n\n"
		+ "Exception: Tests may use randomize().")
public class Check_2_1_16 extends OVMComplianceCheck {

	/**
	 * Random function name.
	 */
	private static final String randomizeName = "randomize";

	/**
	 * Flag the randomize() calls entered in functions of a component class.
	 * 
	 */
	class ComponentHidVisitor extends RfHidVisitor {
		private String componentName;

		public ComponentHidVisitor(String componentName) {
			this.componentName = componentName;
		}

		/**
		 * Flag the randomize() calls entered in functions of a component class.
		 * 
		 * @param hid
		 * @return
		 */
		public boolean checkRandomizeCall(RfHid hid) {
			IRfNamedElement e = hid.getElement();
			// Only the predefined randomize is flagged; a user function or field that happens to
			// be named randomize is not an RfPredefinedFunction and passes.
			if (e instanceof RfPredefinedFunction
					&& randomizeName.equals(e.getName())) {
				// flag the randomize() call
				HidOccurrence hidOcc = hid.getOccurrence();
				// A call without an occurrence has no line to report, so it is skipped, but the
				// visit still continues.
				if (hidOcc == null)
					return true;

				addHit(
						parserPath,
						hidOcc.getLine(),
						"'" + ((RfNamedElement) e).getName()
								+ "()' is used in '" + componentName + "'!",
						null);
			}

			// Always returns true, so the traversal never stops early and every call in the
			// function is reported.
			return true;
		}

		@Override
		public boolean visit(IHidObject hidObj) {
			return checkRandomizeCall((RfHid) hidObj);
		}
	}

	/**
	 * Constructor.
	 * 
	 * @param ovmProject
	 * @param category
	 */
	public Check_2_1_16(OVMProject ovmProject, OVMComplianceCategory category) {
		super(ovmProject, category);
	}

	@Override
	public void runCheck() {
		// Tests are filtered out here, so only component classes that do not derive from the
		// methodology's test base class are scanned; tests may call randomize().
		Map<String, RfClass> componentClasses = getNonTestComponentClasses();
		for (RfClass component : componentClasses.values()) {
			checkTimeout();

			// Only functions declared locally in the component are scanned; inherited functions
			// are checked when their own declaring component is visited.
			ArrayList<RfFunction> allFunctions = new ArrayList<RfFunction>();
			List<RfFunction> functions = component
					.getLocalMembers(RfFunction.class);
			if (functions != null)
				allFunctions.addAll(functions);

			ComponentHidVisitor hidVisitor = new ComponentHidVisitor(
					((RfNamedElement) component).getName());
			for (RfFunction fn : allFunctions) {
				// A null project is passed to the visit, unlike the class-level visit in other
				// checks; each function's body is walked with a visitor that reports under this
				// component's display name.
				fn.visitHidObject(null, hidVisitor);
			}
		}
	}

	/**
	 * Get all classes from the project that extend uvm_component/ovm_component,
	 * except the classes that extend the uvm_test/ovm_test class.
	 * 
	 * @return a map containing key = Fully qualified name of the component
	 *         class, value=the class itself.
	 */
	private Map<String, RfClass> getNonTestComponentClasses() {
		Map<String, RfClass> classes = project.getAllComponents();
		Map<String, RfClass> result = new HashMap<String, RfClass>();

		// The base name is built from the project's methodology, so "_test" becomes the ovm or uvm
		// test class name.
		String testStr = OVMUtils.addMethodologyPrefix(project.getLibraryKind(),
				"_test");
		for (Map.Entry<String, RfClass> entry : classes.entrySet()) {
			RfClass c = entry.getValue();
			// Null map values are dropped; the key is kept as given so results stay indexed by
			// full name.
			if ((c != null) && (!c.isSubClass(testStr, true))) {
				result.put(entry.getKey(), c);
			}
		}

		return result;
	}

}
