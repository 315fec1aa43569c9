/*
 * Reports parameters in the parameter port list of classes, modules, interfaces and programs that
 * have no default value. validateParameters adds a config error for each configured kind outside
 * the four known names. runCheck gathers every element of the selected kinds from the project. It
 * then records a hit for each port-list parameter whose initial value is null.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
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
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfInterface;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProgram;
import ro.evvono.vlogdt.model.reflection.util.NullProtectedList;

/**
 * OVM Compliance Check that searches for modules/classes/programs/interfaces
 * which do not define default values to all of their parameters.
 */
@CheckVersion("20.1.25")
@CheckID("SVTB.7.37")
@CheckName("SVTB.7.37")
@CheckLabel(labels = { RuleLabel.CLASS, RuleLabel.INTERFACE, RuleLabel.MODULE, RuleLabel.PROGRAM, RuleLabel.PARAMETER, RuleLabel.VERIFICATION })
@CheckTitle("Class, interface, module or program parameters should all have default values.")
@CheckDescription("Every nonlocal <elementKind> parameter declared should "
		+ "have a default value specified.\n" + "Examples:\n"
		+ " - Not Allowed: class a #(int p1);\n"
		+ " - Not Allowed: module b #(type p2);\n"
		+ " - Allowed: class c #(int p3 = 5);\n"
		+ " - Allowed: interface d #(type p4 = bit);")
public class Check_SVTB_7_37 extends OVMComplianceCheck {

	private static final String KIND_INTERFACE = "interface";
	private static final String KIND_MODULE    = "module";
	private static final String KIND_CLASS     = "class";
	private static final String KIND_PROGRAM   = "program";

	// Kind names accepted by elementKind; the lookup is exact and case-sensitive, so "Class" is
	// rejected.
	private static final Set<String> VALID_KINDS;
	
	static {
		VALID_KINDS = new HashSet<String>(Arrays.asList(KIND_INTERFACE, KIND_MODULE, KIND_CLASS, KIND_PROGRAM));
	}
	
	/**
	 * The list of elements that have to be analized. The elements can be class, interface, 
	 * module, program, or a combination of them.
	 */
	@CheckParameter(type = CheckParameterType.CSL_STRING, name = "elementKind", required = CheckParameterRequired.OPTIONAL, defaultValue = KIND_CLASS + ", " + KIND_MODULE + ", " + KIND_INTERFACE + ", " + KIND_PROGRAM, description = "Comma separated list of element kinds for which the parameters must have default values. Possible values: class, module, interface, program.")
	private Set<String> elementKinds;
	
	/**
	 * @see ro.evvono.vlogdt.linter.OVMComplianceCheck#OVMComplianceCheck(OVMProject, OVMComplianceCategory)
	 */
	public Check_SVTB_7_37(OVMProject p, OVMComplianceCategory oc) {
		super(p, oc);
	}

	
	@Override
	public void validateParameters() {
		// Base validation runs first; then each unknown kind gets its own config error, so two bad
		// entries produce two errors.
		super.validateParameters();
		
		for(String kind : elementKinds) {
			if (!VALID_KINDS.contains(kind)) {
				addConfigError("'" + kind + "' is not a valid value for parameter!", true);
			}
		}
	}

	/**
	 * @see ro.evvono.vlogdt.linter.OVMComplianceCheck#run()
	 */
	@Override
	public void runCheck() {

		// Kinds are added in the fixed order class, module, interface, program, which sets the
		// order in which elements are checked; the four tests are independent, so any combination
		// of kinds works.
		NullProtectedList<RfNamedElement> elemList = new NullProtectedList<RfNamedElement>();
		if (elementKinds.contains(KIND_CLASS)) {
			elemList.addAll(project.getAllClasses());
		}
		if (elementKinds.contains(KIND_MODULE)) {
			elemList.addAll(project.getAllModules());
		}
		if (elementKinds.contains(KIND_INTERFACE)) {
			elemList.addAll(project.getAllInterfaces());
		}
		if (elementKinds.contains(KIND_PROGRAM)) {
			elemList.addAll(project.getAllPrograms());
		}
		
		for(RfNamedElement ne : elemList) {
			// Called once per element so that a large project can be cut off by the timeout.
			checkTimeout();
			List<? extends RfField> params = null; 
			// Only these four element types supply parameters; any other element leaves params
			// null and is passed over.
			if (ne instanceof RfClass || ne instanceof RfInterface || ne instanceof RfModule || ne instanceof RfProgram) {
				params = ne.getLocalParameters();
			}
			if (params == null) {
				continue;
			}
			for(RfField par : params) {
				// Parameters declared in the element body rather than in the #(...) list are not
				// checked.
				if (!par.isInParameterPortList()) {
					continue;
				}
				// For class a #(int p1), p1 has no initial value and is reported, while class c
				// #(int p3 = 5) passes.
				if (par.getInitialValue(false) == null) {
					// The message names the parameter, the kind text from
					// LintUtils.describeElementKind and the owning element's full name.
					addHit(par, "Parameter '" + par.getName() + "' of " + LintUtils.describeElementKind(ne) + " '" + ne.getFullName() + "' doesn't have a default value!");
				}
			}
		}
	}
}
