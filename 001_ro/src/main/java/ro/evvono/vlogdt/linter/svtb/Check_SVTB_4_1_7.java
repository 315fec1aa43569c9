/*
 * Walks every operator in the project model and keeps only assignments whose single right-hand
 * value is a literal, either directly or as the left value of a nested operator. Each such literal
 * is then measured against an int limit. Sized literals are ignored. Based literals may be skipped
 * by base through skipLiteralsWithBase, which relies on extractLiteralBase to read the base
 * letter. The remaining literals are parsed to a BigInteger and flagged by bit length: plain
 * literals are allowed 31 bits, based literals 32. Paths waived for this check are skipped before
 * any other work.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.math.BigInteger;
import java.util.HashSet;
import java.util.regex.Pattern;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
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
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

/**
 * The description's bounds of -2147483647 and 2147483647 are the values whose magnitude fits in
 * SIGNED_INT_WIDTH bits.
 */
@CheckVersion("3.5.34")
@CheckID("SVTB.4.1.7")
@CheckName("SVTB.4.1.7")
@CheckLabel(labels = {RuleLabel.LITERAL_VALUE})
@CheckTitle("Unsized literal values should not exceed 32-bit integer range")
@CheckDescription("The type of an unsized literal value is 32-bit integer. A 32-bit integer stores values between -2^31 (-2147483648) and +2^31-1 (2147483647).\n" +
        "As different simulators have different interpretations on the 2147483648 value - some warn on -2147483648, others don''t warn on +2147483648 - this rule checks that an unsized literal value is between -2147483647 and 2147483647.\n" +
        "When using an unsized literal value with a base format, the check verifies that the value does not have more than 32 bits.\n\n" +
        "Allowed:\n" +
        "   bit[64:0] a1 = 'hffff_ffff;\n" +
        "Not allowed:\n" +
        "   bit[64:0] na1 = 2147483648;\n" +
        "   bit[64:0] na2 = -2147483648;\n" +
        "   bit[64:0] na3 = 'hffffffff0;\n\n" +
        "  `define NUMBER 281466302889984\n" +
        "   bit[64:0] na4 = `NUMBER;\n\n" +
        "Check supports pre-waiving.")
public class Check_SVTB_4_1_7 extends OVMComplianceCheck {
    // The lookup below tries both the lower- and upper-case form of the extracted base letter, so
    // listing "h" alone also skips 'H literals.
    @CheckParameter(name = "skipLiteralsWithBase", defaultValue = "", type = CheckParameterType.CSL_STRING, required = CheckParameterRequired.OPTIONAL, description = "Comma separated list to skip flagging literals with specified bases. Can be one or multiple of: d, D, h, H, o, O, b, B. No default value.")
    protected HashSet<String> skipLiteralsWithBase;

    public Check_SVTB_4_1_7(OVMProject project, OVMComplianceCategory parent) {
        super(project, parent);
    }

    // test string literal is sized or using a format: 32'd21 and 'd101
    private static final Pattern SIZED_LITERAL_PATTERN = Pattern.compile("^\\d+'.*$");
    // Matches unsized based literals: a leading apostrophe, an optional s or S, then a base
    // letter, as in 'hff or 'sd5. Sized literals start with digits, so they never match this
    // pattern.
    private static final Pattern BASED_LITERAL_PATTERN = Pattern.compile("^'[sS]?[dDhHoObB].*$");

    // Based literals may use every bit: 'hffff_ffff has a bitLength of 32 and passes, while
    // 'hffffffff0 has 36 and is flagged.
    public static final int INT_WIDTH = 32;
    // Plain decimal literals keep one bit for the sign: 2147483647 has a bitLength of 31 and
    // passes, while 2147483648 has 32 and is flagged.
    public static final int SIGNED_INT_WIDTH = INT_WIDTH - 1;

    // Builds the filtering visitor and runs it over the whole reflected project, starting from the
    // project root.
    @Override
    public void runCheck() {
        // here we use all assignments that have only one implicit RH value
        HidOperatorVisitor visitor = new HidOperatorVisitor(new HidOperatorQualifier[0], false) {
            // Every branch returns true, whether the operator is rejected or a hit is added, so
            // this check never signals the walker differently for any operator.
            @Override
            public boolean visit(HidOperator oper) {
                if (!(oper instanceof RfHidOperator)) return true;
                // The parserPath read here is the visitor's current path, the same one that addHit
                // receives below.
                if (isExcluded(parserPath)) {
                    return true;
                }

                RfHidOperator operator = (RfHidOperator) oper;
                if (!operator.isAssignment()) return true;

                ListContainer rhs = operator.getRHValues();
                // Right sides with no value or with several values are skipped, because only a
                // lone literal can be judged on its own width.
                if (rhs == null || rhs.isEmpty() || rhs.size() > 1) return true; // one rhs, implicit

                // Called only after the cheap structural filters, so the timeout is checked once
                // per candidate assignment.
                checkTimeout();

                RfHidImplicit implicit = null;
                // Two right-hand shapes are accepted: a bare literal, or an operator whose left
                // value is a literal. In the second case the other operands of that operator are
                // not looked at.
                if (rhs.get(0) instanceof RfHidImplicit) {
                    implicit = (RfHidImplicit) rhs.get(0);
                } else if (rhs.get(0) instanceof RfHidOperator) {
                    RfHidOperator rhsOper = (RfHidOperator) rhs.get(0);
                    if (rhsOper.getLHValue() instanceof RfHidImplicit) {
                        implicit = (RfHidImplicit) ((RfHidOperator) rhs.get(0)).getLHValue();
                    }
                }
                if (implicit == null) return true;

                String valueName = implicit.getName();
                // skip sized literals such as 32'd21 or 32'shff
                if (isSizedLiteral(valueName)) return true;

                // extract the base type in the non sized literal case
                boolean isBasedLiteral = isBasedLiteral(valueName);
                // An empty base means no letter could be read after the apostrophe; such literals
                // are skipped instead of being measured.
                if (isBasedLiteral) {
                    String base = extractLiteralBase(implicit);
                    if (base.isEmpty() ||
                            skipLiteralsWithBase.contains(base.toLowerCase()) ||
                            skipLiteralsWithBase.contains(base.toUpperCase())) {
                        return true;
                    }
                }

                // Any Number other than BigInteger, including null, ends the visit without a hit,
                // so only integer parses are measured.
                Number value = implicit.parseNumberValue();
                if (!(value instanceof BigInteger)) return true;
                BigInteger bigIntValue = (BigInteger) value;

                // bitLength counts magnitude bits and leaves out the sign. For example,
                // 281466302889984 needs 48 bits and is flagged.
                int bitsNeededToRepresentValue = bigIntValue.bitLength();
                if (!isBasedLiteral && bitsNeededToRepresentValue > SIGNED_INT_WIDTH) {
                    addHit(this.parserPath, operator.getOccurrence(), "Literal value '" + implicit.getName() + "' exceeds 32-bit integer range!");
                } else if (isBasedLiteral && bitsNeededToRepresentValue > INT_WIDTH) {
                    addHit(this.parserPath, operator.getOccurrence(), "Literal value '" + implicit.getName() + "' exceeds 32-bit integer range!");
                }

                return true;
            }

            private boolean isSizedLiteral(String name) {
                return SIZED_LITERAL_PATTERN.matcher(name).matches();
            }

            private boolean isBasedLiteral(String name) {
                return BASED_LITERAL_PATTERN.matcher(name).matches();
            }

        };

        RfProject prj = project.getRfProject();
        prj.visitHidObject(prj, visitor);
    }

    // Scans for the first apostrophe that is followed by a letter and returns the one-character
    // base after it, stepping over an s or S sign marker. For example, "'sh1F" gives "h" and "'d5"
    // gives "d". The result is "" when there is no apostrophe, when an apostrophe is the last
    // character, or when no apostrophe is followed by a letter.
    private String extractLiteralBase(RfHidImplicit implicit) {
        String name = implicit.getName();
        if (name.contains("'") == false) return "";

        int len = name.length();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) {
            if (name.charAt(i) != '\'') continue;
            if (i + 1 >= len) return "";

            char nextLetter = name.charAt(i + 1);
            // An apostrophe followed by a non-letter is passed over and the scan continues to
            // later characters.
            if (!Character.isAlphabetic(nextLetter)) continue;
            if (nextLetter == 's' || nextLetter == 'S') {
                i += 1;
                // Guards a trailing sign marker such as "'s", which has no base character after
                // it.
                if (i + 1 >= len) return "";
                sb.append(name.charAt(i + 1));
                break;
            } else {
                sb.append(name.charAt(i + 1));
                break;
            }
        }
        return sb.toString();
    }

    // Asks the project's waiver list whether this path is waived for this particular check.
    private boolean isExcluded(ParserPath parserPath) {
        return project.getProjectWaivers().isPathWaived(parserPath, this);
    }


}
