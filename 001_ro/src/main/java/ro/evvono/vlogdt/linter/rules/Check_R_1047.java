/*
 * Reports binary operators whose two operands are equivalent expressions. runCheck walks the
 * project's HID objects with an OperatorVisior. The visitor keeps the current ParserPath and runs
 * cheap filters on each operator before comparing its left and right values with
 * LintUtils.isEquivalentObject. Filtered-out operators produce no hit, and checkOperator returns
 * true on every path.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.Set;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.optimized.collections.ListContainer;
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
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

@CheckVersion("21.1.42")
@CheckID("R.1047")
@CheckName("R.1047")
@CheckLabel(labels = { RuleLabel.OPERATOR, RuleLabel.CONDITIONAL,
		RuleLabel.DEAD_CODE })

@CheckTitle("Do not use identical expressions on both sides of a binary operator")
@CheckDescription(""
		+ "This rule flags binary operators that have the same expresion on both sides.\n" +
		"\n" +
		"Examples:\n" +
		"if ( a == a ) begin // always true\n" +
		"end\n" +
		"if ( a != a ) begin // always false\n" +
		"end\n" +
		"if ( a == b && a == b ) begin // if the first one is true, the second one is too\n" +
		"end\n" +
		"if ( a == b || a == b ) begin // if the first one is true, the second one is too\n" +
		"end\n" +
		"\n" +
		"int j = 5 / 5; //always 1\n" +
		"int k = 5 - 5; //always 0\n" +
		"\n" +
		"Check supports pre-waiving.")

public class Check_R_1047 extends OVMComplianceCheck {

	// Declared as the optional checkedOperators parameter, with the default list in the
	// annotation. checkOperator keeps an operator only when its exact text is in this set, so an
	// operator missing from the list is never compared.
	@CheckParameter(description = "Comma separated list of binary operators which are checked." , name = "checkedOperators", type = CheckParameterType.CSL_STRING, required = CheckParameterRequired.OPTIONAL, defaultValue = "+,-,*,/,%,==,!=,===,!==,==?,!=,!=?,?,&&,||,**,<,<=,>,>=,&,|,^,^~,~^,>>,<<,>>>,<<<,->,<->")
	private Set<String> checkedOperators;


	public Check_R_1047(OVMProject pc, OVMComplianceCategory category) {
		super(pc, category);
	}

	@Override
	public void runCheck() {
		// Each run builds a fresh visitor, so the path one run stores does not carry over into the
		// next.
		project.getRfProject().visitHidObject(null, new OperatorVisior());
	}



	private class OperatorVisior implements IHidVisitor {

		/**
		 * Set by setParserPath. checkOperator reads it for the waiver test, the OVM-file test and
		 * hit reporting, so it has to be assigned before visit runs for objects of that file.
		 */
		ParserPath path;

		public boolean checkOperator(RfHidOperator o) {

			if(isWaived(path))return true;

			checkTimeout();


			// The path is normalized before the project decides whether it is an OVM file, and
			// operators in such files are skipped.
			if(project.isOVMFile(LintUtils.normalizePath(path.path))) {
				return true;
			}

			//binary operators only
			if(o.getOperatorKind() != IHidOperatorConstants.OperatorKind.BINARY_OPERATOR) {
				return true;
			}

			//exclude case item expressions
			if(o.hasQualifier(HidQualifierCache.IS_CASE_ITEM_EXPRESSION_QUALIFIER)) {
				return true;
			}

			// Operators carrying reparse info are skipped without comparing their operands.
			if(o.getReparseInfo() != null) {
				return true;
			}

			if(!checkedOperators.contains(o.getOperatorText())) {
				return true;
			}

			// Assignments are skipped even when their text is listed in checkedOperators.
			if(o.isAssignment()) {
				return true;
			}


			final IHidObject lh = o.getLHValue();
			final ListContainer<IHidObject> rhs = o.getRHValues();

			// Only the single-right-operand shape is compared. For "a == a", lh is a and the one
			// rh is a, so they match and a hit is added. For "a == b && a == b", the "&&"
			// operator's two sides are both "a == b" and are reported too. For "a == b", nothing
			// is reported.
			if(rhs!=null && rhs.size() == 1) {

				final IHidObject rh = rhs.get(0);
				if(LintUtils.isEquivalentObject(lh, rh)) {
					addHit(path, o.getOccurrence(), "Binary operator '" + o.getOperatorText() + "' has the same expresion on both sides!");
				}
			}


			return true;
		}


		@Override
		public void setParserPath(ParserPath parserPath) {
			this.path = parserPath;
		}


		@Override
		public Class<RfHidOperator> getType() {
			return RfHidOperator.class;
		}


		@Override
		public boolean visit(IHidObject o){
			// The cast assumes that every visited object is an RfHidOperator, the type that
			// getType reports; any other object would raise ClassCastException.
			return checkOperator((RfHidOperator)o);
		}
	}



	// Shared with no other code here. It asks the project waivers whether this check is waived for
	// the given path.
	public boolean isWaived(ParserPath path) {
		return project.getProjectWaivers().isPathWaived(path, this);
	}
}
