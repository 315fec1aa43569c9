package ro.evvono.vlogdt.linter.rules;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.parser.ReparseInfo;

@CheckVersion("24.1.20")
@CheckID("R.1345")
@CheckName("R.1345")
@CheckLabel(labels = { RuleLabel.LITERAL_VALUE })
@CheckTitle("Do not use more digits than the specified size in based numbers")
@CheckDescription("This check flags numerical literal values with a size of the number larger than the specified size.\n" + 
"If the size of the number is larger than the size specified for the literal constant, the number shall be truncated from the left.\n\n" + 
"Examples:\n\n" + 
"bit[2:0] a = 3'b0001; // not allowed\n" + 
"bit[2:0] b = 3'b1001; // not allowed\n" + 
"bit[2:0] c = 3'b001;  // allowed\n\n" + 
"Check supports pre-waiving.")
public class Check_R_1345 extends AbstractLiteralCheck {

	@Override
	public void runCheck() {
		// The shared literal visitor runs first; the loop below only adds the parameter values in
		// extends clauses.
		super.runCheck();
		
		// also visit the parameter values of the extended class types
		RfClass[] allClasses = project.getRfProject().getAllClasses();
		for (RfClass rc : allClasses) {
			DataType type = rc.getExtendedType();
			if (type != null && type.getParamValuesHolder() != null) {
				type.getParamValuesHolder().visitHidObject(null, literalVisitor);
			}
		}
	}

	@Override
	protected boolean isOperatorExcluded(RfHidOperator operator, ParserPath parserPath) {
		return false;
	}

	@Override
	protected void reportImplicit(RfHidImplicit implicit, ParserPath parserPath, int offset, int length) {
		if (!implicit.isNumber()) {
			// not a number - we can ignore it
			return;
		}
		String val = implicit.getName();
		// Only sized or based literals contain an apostrophe; plain integers have no declared size
		// to compare against.
		if (!val.contains("'")) {
			// probably integer literal
			return;
		}
		int radix = 10;
		int m = -1;
		StringBuilder intPart = new StringBuilder(val.length());
		int size = 0;
		// Assumes the digits before the apostrophe fit an int; a size such as 99999999999 makes
		// the parse throw NumberFormatException.
		for (int i = 0, l = val.length(); i < l; ++i) {
			char c = val.charAt(i);
			switch (c) {
			case '.':
				// real numbers are ignored
				return;
			case '_':
				// ignore
				break;
			case '\'':
				// based number
				m = i;
				if (intPart.length() == 0) {
					// invalid - needs initial integer
					return;
				}
				size = Integer.parseInt(intPart.toString());
				intPart.setLength(0);
				
				// A literal ending at the apostrophe carries no value and is not checked.
				if (i + 1 >= l) {
					return;
				}
				c = val.charAt(i + 1);
				if (Character.isAlphabetic(c)) {
					++i;
					if (c == 's' || c == 'S') {
						// signed - read the radix character
						if (i + 1 >= l) {
							return;
						}
						c = val.charAt(i + 1);
						++i;
					}
					// Without a base letter the radix stays 10, so 4'5 is read as decimal.
					radix = DVTStringUtil.radixOfSuffix(c);
					if (radix <= 0) {
						// invalid - abort
						return;
					}
				}
				
				// ignore whitespace
				if (i + 1 >= l) {
					return;
				}
				c = val.charAt(i + 1);
				while (Character.isWhitespace(c)) {
					++i;
					if (i + 1 >= l) {
						return;
					}
					c = val.charAt(i + 1);
				}
				break;
			default:
				// Digits before the apostrophe are collected as the size, then cleared, so after
				// the loop intPart holds only the value digits.
				if (Character.isDigit(c)) {
					// digit - append to the integer part
					intPart.append(c);
				} else if (c == 'X' || c == 'x' || c == 'z' || c == 'Z' || c == '?') {
					// replace with 0
					intPart.append("0");
				} else if (m == -1 || radix != 16) {
					// not a special character - abort
					return;
				} else {
					// letter within hex based number - append
					intPart.append(c);
				}
				break;
			}
		}
		
		// A zero size is reported, but the method continues, so the same literal may be reported
		// twice.
		if (size == 0) {
			// zero size - log the error
			reportExcessDigits(parserPath, offset, implicit);
		}
		
		if (intPart.length() == 0) {
			// nothing to check
			return;
		}
		
		// obtain the real number of digits
		int digits = countSignificantBits(intPart, radix);
		
		// Radix 10 was already measured in bits; the other bases are measured in digits and still
		// need converting to bits.
		if (radix != 10) {
			// obtain the number of bits per digit
			int bitsPerDigit = (int) (Math.log(radix) / Math.log(2));
			// Example: 3'b0001 gives 4 digits of 1 bit, and 4 - 3 < 1, so the width becomes 3 + 0
			// = 3 and there is no hit, even though the description lists it as not allowed. Only
			// the leading digit gets this trim; 3'b1001 gives 3 + 1 = 4 > 3 and is reported.
			if (digits * bitsPerDigit - size < bitsPerDigit) {
				// we are bringing up only the last digit; we need the significant bits
				digits = (digits - 1) * bitsPerDigit + 32 - Integer.numberOfLeadingZeros(
					Integer.parseInt(Character.toString(intPart.charAt(0)), radix));
			} else {
				digits *= bitsPerDigit;
			}
		}
		// A decimal value that does not fit an int gives -1 and is never reported.
		if (size < digits) {
			// log the error
			reportExcessDigits(parserPath, offset, implicit);
		}
	}

	private int countSignificantBits(StringBuilder intPart, int radix) {
		if (radix == 10) {
			// count the number of bits required to hold it
			try {
				// up to 32 bits allowed; anyway, it makes no sense to go up to 64 bits on bit vectors
				return 32 - Integer.numberOfLeadingZeros(Integer.parseInt(intPart.toString()));
			} catch (NumberFormatException ex) {
				// not a valid int value
				return -1;
			}
		} else {
			// for every digit in the number, we will need a multiple of bits
			// however, we do not know exactly the multiple
			// we will build a check that we will need to check further
			return intPart.length();
		}
	}

	@Override
	protected boolean isExcludedFunction(String functionName) {
		return false;
	}

	@Override
	protected boolean onElement() {
		return false;
	}

	private void reportExcessDigits(ParserPath path, int offset, RfHidImplicit implicit) {
		addHit(path, offset, "Based number " + implicit.getName() + " has more digits than the specified size!",
				implicit.getReparseInfo() instanceof ReparseInfo? (ReparseInfo) implicit.getReparseInfo() : null);
	}
	
	public Check_R_1345(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

}
