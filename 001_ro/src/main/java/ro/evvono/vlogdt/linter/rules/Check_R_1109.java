/*
 * Reports calls to the predefined srandom method made anywhere except in constructors. runCheck
 * walks every function the project lists, skipping non-RfFunction elements, constructors and
 * functions whose file or parser path is missing or waived, and visits each remaining one's hids
 * with a single reused LocalHidVisitor. Because that visitor is shared, its functionName must be
 * set before each visit so every hit names the method being scanned.
 */
package ro.evvono.vlogdt.linter.rules;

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
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

/**
 * Reports usage of srandom() outside constructor.
 *
 */
@CheckVersion("22.1.6")
@CheckID("R.1109")
@CheckName("R.1109")
@CheckLabel(labels = { RuleLabel.CONSTRUCTOR, RuleLabel.PREDEFINED_METHOD, RuleLabel.RANDOMIZATION,
		RuleLabel.VERIFICATION })
@CheckTitle("Do not call srandom outside of the class constructor")
@CheckDescription("This rule checks that the srandom() method is used only inside the constructor of a class.\n"
		+ "Method srandom() should be seeded in constructor in order to avoid races.\n" + "\n" + "Examples:\n"
		+ "class my_class;\n" + "\n" + "  function new()\n"
		+ "    this.srandom(10); // allowed\n" + "  endfunction\n" + "\n"
		+ "  function foo()\n" + "    this.srandom(12); // not allowed\n"
		+ "  endfunction\n" + "\n" + "endclass\n" + "\n"
		+ "Check supports pre-waiving.")
public class Check_R_1109 extends OVMComplianceCheck {

	class LocalHidVisitor extends RfHidVisitor {
		/**
		 * Used only to name the enclosing method in the hit message.
		 */
		String functionName;

		public void setFunctionName(String functionName) {
			this.functionName = functionName;
		}

		@Override
		public boolean visit(IHidObject value) {
			return checkSrandomCall((RfHid) value);
		}

		/**
		 * The receiver is not checked, so both this.srandom(12) and obj.srandom(1) inside foo()
		 * give a hit naming foo.
		 */
		public boolean checkSrandomCall(RfHid hid) {
			if (!hid.isMethodCall(false)) {
				return true;
			}
			if (!(hid.getElement() instanceof RfPredefinedFunction)) {
				return true;
			}

			if (!hid.getName().equals("srandom")) {
				return true;
			}

			// report non-constructor srandom use
			addHits(parserPath, hid, "Method " + functionName + "()' calls srandom()'");
			return true;
		}

	}

	public Check_R_1109(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {

		// One visitor serves every function; only its name changes between visits.
		LocalHidVisitor visitor = new LocalHidVisitor();

		// filter model project functions
		for (RfNamedElement element : project.getAllFunctions()) {

			if (!(element instanceof RfFunction)) {
				continue;
			}

			// skip constructor
			RfFunction fun = (RfFunction) element;
			// Constructors are the one place srandom is allowed, so their bodies are never
			// visited.
			if (fun.isConstructor()) {
				continue;
			}

			// skip library elements
			RfFileDef file = element.getFile();
			if (file == null || file.getParserPath() == null || isLibraryPath(file.getParserPath())) {
				continue;
			}

			visitor.setFunctionName(element.getName());
			// visit HIDs for this function
			element.visitHidObject(null, visitor);
		}
	}

	// Returns true whenever the project waivers waive this path for this check, which runCheck
	// treats as a reason to skip the function.
	public boolean isLibraryPath(ParserPath parserPath) {
		return project.getProjectWaivers().isPathWaived(parserPath, this);
	}

}
