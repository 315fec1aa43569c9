/*
 * Reports relational comparisons where either operand is an enum element. runCheck hands one
 * OperatorVisitor to a project-wide walk over RfHidOperator objects. For each operator whose type
 * is in comparisonOperatorTypes and which is not an assignment, the visitor inspects the left
 * operand and the single right operand, collects the names of any enum elements, and adds one hit
 * for the operator.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.optimized.collections.ListContainer;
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
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

@CheckVersion("24.1.10")

@CheckID(value = "R.1321")

@CheckName("R.1321")

@CheckLabel(labels = { RuleLabel.OPERATOR, RuleLabel.ENUM, RuleLabel.COMPARISON })

@CheckTitle("Do not use comparison operators with enum elements")

@CheckDescription("This check flags the usage of Less Than/Greater Than operators in enum comparisons.\nSuch comparisons can be dangerous since the name of the enums do not always represent the values of the enums, and the values can change without the user knowing it.\n\nExamples:\ntypedef enum logic [1:0] {kA = 0, kB = 1} my_enum_t;\nmy_enum_t my_enum;\n\nx  = (my_enum == kA); // allowed\ny  = (my_enum != kA); // allowed\nz1 = (my_enum <  kA); // not allowed\nz2 = (my_enum <= kA); // not allowed\nz3 = (my_enum >  kA); // not allowed\nz4 = (my_enum >= kA); // not allowed\n\n"
		+ "Check supports pre-waiving.")
public class Check_R_1321 extends OVMComplianceCheck {

	// Keeps the parser path set through setParserPath and uses it both for waiver checks and as
	// the hit location.
	class OperatorVisitor implements IHidVisitor {
		private ParserPath parserPath;

		public boolean checkOperator(RfHidOperator operator) {
			final int operatorType = operator.getOperatorType();
			// The cheap type filter runs first, so the waiver lookup and the timeout check only
			// happen for the four listed operator types.
			if (!comparisonOperatorTypes.contains(operatorType)) {
				return true;
			}
			
			if(operator.isAssignment()) {
				return true;
			}

			if (isWaived(parserPath)) {
				return true;
			}

			checkTimeout();

			ListContainer rhValues = operator.getRHValues();
			if(rhValues == null) {
				return true;
			}
			
			// Only operators with exactly one right-hand operand are checked; a null list was
			// skipped just above.
			if(rhValues.size() > 1) {
				return true;
			}
			
			final IHidObject lhValue = operator.getLHValue();
			final IHidObject rhValue = (IHidObject) rhValues.get(0);
			boolean displayMessage;

			final StringBuilder sb = new StringBuilder();
			boolean appended = false;

			// check the left hand side of the expression
			if (lhValue instanceof RfHid && ((RfHid) lhValue).getElement() instanceof RfField) {
				// check that the field is an enum element
				final RfField element = (RfField) ((RfHid) lhValue).getElement();
				// The left name goes first in the message and sets appended, which later adds the
				// comma and the plural form.
				if (element.isEnumElement()) {
					sb.append("'" + element.getName() + "'");
					appended = true;
				}
			}

			// displayMessage tracks only the right side; together with appended it decides whether
			// a hit is added and whether the message says 'element' or 'elements'.
			displayMessage = false;
			// check the right hand side of the expression
			if (rhValue instanceof RfHid && ((RfHid) rhValue).getElement() instanceof RfField) {
				// check that the field is an enum element
				final RfField element = (RfField) ((RfHid) rhValue).getElement();
				if (element.isEnumElement()) {
					if (appended) {
						sb.append(",");
					}
					sb.append("'" + element.getName() + "'");
					displayMessage = true;
				}
			}
			if (!displayMessage && !appended) {
				return true;
			}

			// Example: with kA only on the right, the message reads "Enum element 'kA' used in
			// comparison: ..."; with kA left and kB right it reads "Enum elements 'kA','kB' ...".
			addHit(parserPath, operator.getOccurrence(),
					"Enum element" + ((displayMessage && appended) ? "s " : " ") + sb.toString()
							+ " used in comparison: " + operator + "!");
			return true;
		}

		@Override
		public void setParserPath(ParserPath parserPath) {
			this.parserPath = parserPath;
		}

		@Override
		public Class<RfHidOperator> getType() {
			return RfHidOperator.class;
		}

		@Override
		public boolean visit(IHidObject object) {
			return checkOperator((RfHidOperator) object);
		}
	}

	// operator types of the relational comparisons (<, <=, >, >=)
	private static final Set<Integer> comparisonOperatorTypes = new HashSet<Integer>(
			Arrays.asList(new Integer[] { Integer.valueOf(486), Integer.valueOf(487),
					Integer.valueOf(488), Integer.valueOf(489) }));

	public Check_R_1321(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		OperatorVisitor visitor = new OperatorVisitor();
		// The same visitor serves the whole walk, so parserPath keeps its value until
		// setParserPath is called again.
		project.getRfProject().visitHidObject(null, visitor);
	}

	// Asks the project waivers whether the path is waived for this check; the visitor calls it
	// only after the type and assignment filters.
	public boolean isWaived(ParserPath path) {
		return project.getProjectWaivers().isPathWaived(path, this);
	}

}
