package ro.evvono.vlogdt.linter.rules;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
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
import ro.evvono.vlogdt.linter.utils.OVMUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

/**
 * Rule R.1151
 */

@CheckVersion("22.1.23")
@CheckID("R.1151")
@CheckName("R.1151")
@CheckLabel(labels = {RuleLabel.FIELD, RuleLabel.OVERRIDE, RuleLabel.METHOD, RuleLabel.VERIFICATION})
@CheckTitle("Do not use the policy field when overriding the do_record, do_compare, and do_pack methods")
@CheckDescription("When overriding the do_print, do_record, do_compare, and do_pack methods methods, do not make use of the\n"
        + "recorder, comparer and packer policy object fields to those methods within the body of the overridden method.\n\n"
        + "The policy object arguments do have their uses, but they are not necessary in most cases and they add complexity to the code.\n\n" + "Check supports pre-waiving.")
public class Check_R_1151 extends OVMComplianceCheck {
	// Maps each overridden method name to the name of its policy argument; a method absent from
	// this map is never inspected.
	Map<String, String> policyFieldByMethod = new HashMap<String, String>();

	/**
	 * Constructor
	 */
	public Check_R_1151(OVMProject project, OVMComplianceCategory category) {
		super(project, category);

		/* Initialize the map of relevant methods to be checked */
		policyFieldByMethod.put("do_record", "recorder");
		// Only three entries are registered, so do_print is not checked even though the
		// description lists it.
		policyFieldByMethod.put("do_compare", "comparer");
		policyFieldByMethod.put("do_pack", "packer");
	}

	/**
	 * execute the rule check
	 */
	@Override
	public void runCheck() {

		// Builds the qualified name of the methodology base object class, e.g. package prefix plus
		// "_pkg::" followed by the prefix plus "_object".
		String baseType = OVMUtils.prefixWithMethodology(project.getLibraryKind(), "_pkg::") + OVMUtils.prefixWithMethodology(project.getLibraryKind(), "_object");

		/* Check if base type from the methodology is declared in the project */
		RfClass baseClass = project.getRfProject().getClass(baseType, true);
		// A project that does not declare the base class has nothing to check, so the rule ends
		// without hits.
		if (baseClass == null)
			return;

		// Only classes derived from the base object class are examined; unrelated classes with a
		// do_record method are ignored.
		Set<RfClass> specializations = project.getAllXVMSubClasses(baseClass);

		/* Check if there are any sub-classes that extend the base uvm class */
		if (specializations.isEmpty())
			return;

		/* Check each sub-class */
		for (RfClass cls : specializations) {
			// Each class reports its own local functions, so an inherited override is reported
			// only in the class that declares it.
			checkClass(cls);
		}
	}

	/**
	 * Any function overridden in the local type should not use the <policy> field of its argument in its body. E.g. if the method do_record of a certain
	 * type uses the policy field of its argument, a warning is issued
	 */
	private void checkClass(RfClass cls) {

		/* Update the counter for per-file number of performed checks */
		checkTimeout();

		/* Ignore waived files */
		RfFileDef file = cls.getFile();
		// A class without a file cannot be checked against waivers, so it is skipped rather than
		// reported.
		if (file == null)
			return;

		// Waivers apply per file: every class in a waived file is skipped.
		if (project.getProjectWaivers().isPathWaived(file.getParserPath(), this))
			return;

		/* Invoke the methods to identify the use of <POLICY_FIELD_NAME> and issue hits */
		checkFunctions(cls.getLocalMembers(RfFunction.class));
	}

	/**
	 * This method iterates over all overridden methods within a 'uvm_object'-derived class. If the method is a key of the
	 * policyFieldByMethod map, a visitor is invoked to identify the usages of forbidden policy fields
	 */
	private void checkFunctions(Collection<RfFunction> functions) {

		/* Return if the list of functions is null or empty */
		if (functions == null || functions.isEmpty())
			return;

		/* Check each function from the list */
		for (RfFunction function : functions) {

			// Null entries in the member collection are tolerated rather than failing the whole
			// check.
			if (function == null)
				continue;

			/* Get the name of the current function */
			String p_method = function.getName();

			/* Skip if the function is not relevant */
			if (!policyFieldByMethod.containsKey(p_method))
				continue;

			/* Execute a hid operator visitor to identify the use of the argument */
			LocalHidOperatorVisitor hidVisitor = new LocalHidOperatorVisitor();
			// The method name must be set before visiting, because checkOperator looks up the
			// argument name for currentMethod.
			hidVisitor.setMethodName(p_method);
			// A fresh visitor is used for every function, so parser path and method name never
			// leak between functions.
			function.visitHidObject(null, hidVisitor);
		}
	}

	/**
	 * Declaration of local HidOperatorVisitor class
	 */
	public class LocalHidOperatorVisitor implements IHidVisitor {

		/* Declaring the scope prefix variable */
		private final String scopePrefix;

		/* Declaring the policy field name variable */
		private static final String POLICY_FIELD_NAME = "policy";

		/* Declaring the method name variable */
		private String currentMethod;

		/* The parser path of the statement being visited */
		ParserPath parserPath;

		/* Constructor of the LocalHidOperatorVisitor */
		public LocalHidOperatorVisitor() {
			// Builds the scope part of the forbidden name, the package prefix plus "_pkg::" and
			// the methodology prefix plus "_", onto which the argument name is appended later,
			// e.g. "..._recorder".
			scopePrefix = OVMUtils.prefixWithMethodology(project.getLibraryKind(), "_pkg::") + OVMUtils.prefixWithMethodology(project.getLibraryKind(), "_");
		}

		/**
		 * {@inheritDoc} Saves the parser path of the element being visited.
		 */
		@Override
		public void setParserPath(ParserPath parserPath) {
			// The visitor framework sets this before each visit, and hits are reported at this
			// path.
			this.parserPath = parserPath;
		}

		/**
		 * Iterates over the LHS and RHS of the statement in order to collect hids objects whose owner is the 'policy' field name
		 */
		public boolean checkOperator(RfHidOperator hidOperator) {

			// Returning true keeps the traversal going even when no operator is given.
			if (hidOperator == null)
				return true;

			/* Define a new list of hids, to be fulfilled during hid iteration */
			List<RfHid> hids = new ArrayList<RfHid>();

			// The left side is passed straight to collectPolicyHids, which ignores anything that
			// is not an RfHid, including null.
			IHidObject lhValue = hidOperator.getLHValue();
			collectPolicyHids(hids, lhValue);

			/* Check for elements in the RHS of the expression */
			if (hidOperator.getRHValues() != null) {
				for (IHidObject rhValue : hidOperator.getRHValues()) {
					collectPolicyHids(hids, rhValue);
				}
			}

			// A candidate only counts when its full name matches the argument of the current
			// method, so "policy" fields of other objects are not reported.
			for (RfHid rfHid : hids) {
				String nameLabel = rfHid.getElement().getFullNameLabel();
				String argumentName = policyFieldByMethod.get(currentMethod);

				// For example, with currentMethod "do_compare" the forbidden label is scopePrefix
				// + "comparer.policy".
				String forbiddenString = scopePrefix + argumentName + "." + POLICY_FIELD_NAME;

				if (nameLabel.equals(forbiddenString)) {
					/* the argument has been found */
					addHits(parserPath, rfHid, "Policy field of argument '" + argumentName + "' in overriden method '" + currentMethod + "' is used inside the method body!");
					// At most one hit is made per operator, even when both sides use the policy
					// field.
					break;
				}

			}

			// Always true, so the visitor continues into the rest of the method body.
			return true;
		}

		/* Checks each RHS/LHS element, if the field name is equal with the policy name, the hid is added to the list of hids */
		private void collectPolicyHids(List<RfHid> hids, IHidObject lhsRhs) {
			// Only direct hid references are collected; other expression kinds on either side are
			// skipped.
			if (!(lhsRhs instanceof RfHid)) {
				return;
			}

			RfHid rfHid = (RfHid) lhsRhs;
			IRfNamedElement element = rfHid.getElement();
			if (!(element instanceof RfField)) {
				return;
			}
			String elementName = element.getName();
			// Matching here is by the plain field name only; the owner is checked later against
			// the full name label.
			if (elementName == null || !elementName.equals(POLICY_FIELD_NAME)) {
				return;
			}
			hids.add(rfHid);
		}

		/**
		 * {@inheritDoc} The type of hid that is visited is RfHidOperator
		 */
		@Override
		public Class<RfHidOperator> getType() {
			// Limits the visitor to operator nodes, which makes the cast in visit valid.
			return RfHidOperator.class;
		}

		public void setMethodName(String methodName) {
			currentMethod = methodName;
		}

		@Override
		public boolean visit(IHidObject hidObject) {
			// The cast relies on getType restricting visits to RfHidOperator.
			return checkOperator((RfHidOperator) hidObject);
		}
	}
}
