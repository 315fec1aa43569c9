/*
 * Reports comparisons in which an enum-typed variable is compared with a literal, or with an enum
 * item whose classified value differs from the variable's. AbstractLiteralComparison hands
 * reportLiteralComparison both operands of a comparison, each paired with a Type tag and a value.
 * Either operand may be the enum variable, so both orders are tested, and at most one hit is added
 * per comparison. The skipBitSelects parameter can exempt an operand on which
 * LintUtils.hasUnusedSelectDimension holds. The class annotation makes the base
 * skipConcatenationComparison parameter visible with a default of false.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.Set;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.utils.DVTPair;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterOverride;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;

@CheckVersion("21.1.11")
@CheckID("SVTB.10.24")
@CheckName("SVTB.10.24")
@CheckLabel(labels = {RuleLabel.OPERATOR, RuleLabel.ENUM, RuleLabel.LITERAL_VALUE, RuleLabel.COMPARISON })
@CheckTitle("Do not compare enum variables to literals or enum items not from the enum type")
@CheckDescription("Comparison between enum variables and literal values or enum values from other enum types is not allowed.\n" +
                  "Enum variables should only be compared with enum items from the enum type.\n" +
				  "This will ensure the code is easily understandable and it will protect from potential bugs when adding enum items to the enum type.\n" + 
                  "Comparisons between concatenated variables or enum items are checked only for comparisons of the same number of concatenated elements.\n" +
				  "\n" +
				  "Examples:\n" +
                  "\n" +
                  "typedef enum logic [4:0] {red, green, blue} colors;\n" +
				  "typedef enum logic [4:0] {large, medium, small} size;\n" +
                  "function void foo()\n" +
                  "	colors c;\n" +
                  "	if (c == large) // not allowed\n" +
                  "		$display(\"Test1\");\n" +
				  "	if (c == red) // allowed\n" +
				  "		$display(\"Test2\");\n" +
				  "	if (c == 'b10001) // not allowed\n" +
                  "		$display(\"Test3\");\n" +
                  "endfunction\n" +
                  "\n" +
				  "Check supports pre-waiving.")
@CheckParameterOverride(name = "skipConcatenationComparison", defaultValue = "false", isVisible = true)

public class Check_SVTB_10_24 extends AbstractLiteralComparison {
	
	public Check_SVTB_10_24(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}
	
	// Only consulted when an operand is a Hid. Its effect is to drop the checks that treat that
	// operand as the enum variable.
	@CheckParameter(
			name="skipBitSelects",
			description="When true, skip bit selects over enums.",
			type=CheckParameterType.BOOLEAN,
			defaultValue="false",
			required=CheckParameterRequired.OPTIONAL)
	private boolean skipBitSelects;
	
	@Override
	protected void reportLiteralComparison(ParserPath path, HidOperator operator, IHid a,
			DVTPair<Type, Object> ta, IHid b, DVTPair<Type, Object> tb) {
		// A missing operand gives nothing to name in the message, so the comparison is ignored.
		if (a == null || b == null) {
			return;
		}

		boolean skipA = false;
		boolean skipB = false;
		// skipA and skipB stay false unless the parameter is on. Each flag suppresses only the
		// block where its operand plays the enum-variable role.
		if (skipBitSelects) {
			if (a instanceof Hid) {
				skipA = LintUtils.hasUnusedSelectDimension((RfHid) a, (Set) null);
			}
			if (b instanceof Hid) {
				skipB = LintUtils.hasUnusedSelectDimension((RfHid) b, (Set) null);
			}
		}
		
		// This block covers b as the enum variable. Each return stops after the first hit, so the
		// mirrored block below cannot report the same comparison a second time.
		if (!skipB) {
			if (ta.getKey() == Type.LITERAL && tb.getKey() == Type.FIELD_WITH_ENUM_DATATYPE) {
				addHit(path, operator.getOccurrence(), "Comparison of enum variable '" + b.getName() + "' with literal '" + a.getName() + "'!");
				return;
			} else if (tb.getKey() == Type.FIELD_WITH_ENUM_DATATYPE && ta.getKey() == Type.ENUM_ELEMENT) {
				// The pair values must be equal for an enum item to be accepted against the
				// variable. For example, if c is classified with one value and large with another,
				// a hit is added; red with the same value passes.
				if (!ta.getValue().equals(tb.getValue())) {
					addHit(path, operator.getOccurrence(), "Comparison of enum variable '" + b.getName() + "' with enum item '" + a.getName() + "' with different type!");
					return;
				}
			}
		}
		
		// This block mirrors the previous one with a as the enum variable. Any pairing of tags
		// other than these four, such as two literals, falls through with no hit.
		if (!skipA) {
			if (tb.getKey() == Type.LITERAL && ta.getKey() == Type.FIELD_WITH_ENUM_DATATYPE) {
				addHit(path, operator.getOccurrence(), "Comparison of enum variable '" + a.getName() + "' with literal '" + b.getName() + "'!");
				return;
			} else if (ta.getKey() == Type.FIELD_WITH_ENUM_DATATYPE && tb.getKey() == Type.ENUM_ELEMENT) {
				if (!ta.getValue().equals(tb.getValue())) {
					addHit(path, operator.getOccurrence(), "Comparison of enum variable '" + a.getName() + "' with enum item '" + b.getName() + "' with different type!");
					return;
				}
			}
		}
		
		return;
	}
}
