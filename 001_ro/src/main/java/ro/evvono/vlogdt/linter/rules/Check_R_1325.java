/*
 * Reports a '~' or '!' operator applied directly to an enum-typed field. runCheck visits every
 * operator in the project with OperatorVisitor. The visitor keeps only non-assignment operators of
 * the two listed types that have no right-hand values, are in unwaived files, and whose left value
 * names a field. The field's full type is resolved through LintUtils, and a hit is added at the
 * operator's occurrence when that type is a struct marked as an enum.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.Arrays;
import java.util.HashSet;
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
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfStruct;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

@CheckVersion("24.1.11")
@CheckID("R.1325")
@CheckName("R.1325")
@CheckLabel(labels = { RuleLabel.OPERATOR, RuleLabel.ENUM })
@CheckTitle("Do not use NOT operators with enum")
@CheckDescription("This rule flags the usage of NOT operators in enum comparisons because, usually, this is a bug which can be hard to catch.\n"
		+ "This checks both '~' and '!' operators.\n"
		+ "\nExamples:\n"
		+ "x = (!enum_var inside {FOO, BOO, GOO}); // not allowed\n"
		+ "x = !(enum_var inside {FOO, BOO, GOO}); // allowed\n"
		+ "\nCheck supports pre-waiving.")
public class Check_R_1325 extends OVMComplianceCheck {

	public Check_R_1325(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		// A single pass over the whole project with one visitor instance.
		project.getRfProject().visitHidObject(null, new OperatorVisitor());
	}

	// operator type codes of the '~' and '!' operators
	private static final Set<Integer> notOperatorTypes = new HashSet<>(Arrays.asList(Integer.valueOf(478),
			Integer.valueOf(479)));

	class OperatorVisitor implements IHidVisitor {

		/**
		 * Set through setParserPath; its current value decides waiving and the file a hit is filed
		 * under.
		 */
		private ParserPath parserPath;

		@Override
		public Class<RfHidOperator> getType() {
			return RfHidOperator.class;
		}

		@Override
		public boolean visit(IHidObject obj) {
			return checkNotOperator((RfHidOperator) obj);
		}

		public boolean checkNotOperator(RfHidOperator h) {
			// check the type of operator
			int type = h.getOperatorType();
			// Operators of any other type are ignored before any other work is done.
			if (!notOperatorTypes.contains(type)) {
				return true;
			}

			if (h.isAssignment()) {
				return true;
			}

			if (isFileExcluded(parserPath)) {
				return true;
			}
			// Runs only after the cheap filters, so it is reached only for candidate operators in
			// unwaived files.
			checkTimeout();

			// Any non-null right-hand list, even an empty one, ends the check, so only operators
			// with a single left operand continue.
			if (h.getRHValues() != null) {
				// the operator has a right hand value
				return true;
			}

			IHidObject leftValue = h.getLHValue();
			if (!(leftValue instanceof RfHid)) {
				// left value of the operator is not a hid
				return true;
			}

			IRfNamedElement rfElement = ((RfHid) leftValue).getElement();
			if (!(rfElement instanceof RfField)) {
				// the hid element is not a field
				return true;
			}

			// get the type of the field
			LintUtils.FullTypeData typeData = LintUtils.fullTypeData((RfAssociatedType) rfElement);
			// Enums are represented as RfStruct with isEnum set, so non-struct types are dropped
			// before that test.
			if ((typeData == null) || !(typeData.getElement() instanceof RfStruct)) {
				// the field is not a struct
				return true;
			}

			if (((RfStruct) typeData.getElement()).isEnum()) {
				// this is an enum
				addHit(parserPath,
						h.getOccurrence(),
						"The '"
								+ h.getOperatorText()
								+ "' operator should not be used on enum variable '"
								+ ((RfNamedElement) rfElement).getName()
								+ "'!");
			}

			// Returns true on every path, so the visit continues over the rest of the project.
			return true;
		}

		@Override
		public void setParserPath(ParserPath parserPath) {
			this.parserPath = parserPath;
		}
	}

	// Delegates to the project waivers, passing this check.
	public boolean isFileExcluded(ParserPath file) {
		return project.getProjectWaivers().isPathWaived(file, this);
	}
}
