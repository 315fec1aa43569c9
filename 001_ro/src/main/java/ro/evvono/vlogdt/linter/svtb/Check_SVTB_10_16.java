/*
 * Flags enum-typed values passed to a print task where the format string pairs them with a '%s'
 * specifier. runCheck walks every hid object of the project with an anonymous visitor. For each
 * call whose method name is in PRINT_TASKS, collectFormatArgs turns the first argument's text into
 * the set of argument positions that '%s' consumes. Each later field argument at one of those
 * positions goes to reportEnumArgument, which resolves its type and adds a hit when the type is an
 * enum. The waiver test and every hit use the parser path last handed to setParserPath.
 */
package ro.evvono.vlogdt.linter.svtb;

import ro.evvono.dvt.model.reflection.IRfFieldElement;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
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
import ro.evvono.vlogdt.linter.utils.LintUtilsConstants;
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfStruct;
import ro.evvono.vlogdt.model.reflection.semantic.extension.FormatSpecifiersUtils;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

/**
 * Do not use an enum argument with '%s' format specifier
 *
 */

@CheckVersion("16.1.34")
@CheckID("SVTB.10.16")
@CheckName("SVTB.10.16")
@CheckLabel(labels = {RuleLabel.OPERATOR, RuleLabel.ENUM, RuleLabel.FORMAT_SPECIFIER, RuleLabel.PREDEFINED_METHOD, RuleLabel.ARGUMENT})
@CheckTitle("Do not use an enum argument with '%s' format specifier")
@CheckDescription("Do not use an enum argument directly with '%s' format specifier because "
				+ "the result is inconsistent across simulators.\n"
				+ "The name of an enum can be printed using 'enum.name()'.\n\n"
				+ "Examples:\n\n"
                + "typedef enum { circle, ellipse, freeform } ClosedCurve;\n"
				+ "function void foo()\n" 
                + "\tClosedCurve f;\n"
				+ "\t$display(\"%s\", f); // not allowed\n"
				+ "\t$display(\"%s\", f.name()); // allowed\n" 
                + "endfunction\n\n"
                + "Check supports pre-waiving.")

public class Check_SVTB_10_16 extends OVMComplianceCheck {

	public Check_SVTB_10_16(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		
		project.getRfProject().visitHidObject(null, new IHidVisitor<IHidObject>() {

			// Parser path of the hid being visited, set through setParserPath and used for the
			// waiver test and for every hit.
			protected ParserPath path;

			@Override
			public boolean visit(IHidObject hid) {
				// A waived path returns true, like every other exit of this method.
				if (isWaived(path))
					return true;
				IHidObject.HidKind hidKind = hid.getHidKind();
				if (hidKind != IHidObject.HidKind.HID) {
					return true;
				}
				// Only hids of kind HID reach this cast.
				RfHid rfHid = (RfHid) hid;
				if (!rfHid.isMethodCall(false))
					return true;

				List<MethodCall> methodCalls = MethodCallUtils.getMethodCalls(rfHid);

				if (methodCalls.isEmpty())
					return true;

				for (MethodCall mc : methodCalls) {					
					if (!LintUtilsConstants.PRINT_TASKS.contains(mc.getMethodName()))
						continue;
					// The timeout is checked once per matching print call, before its arguments
					// are scanned.
					checkTimeout();
					// Calls without a raw argument map have nothing to pair with specifiers.
					if (mc.argumentValuesMapRaw == null)
						continue;					
					// get the arguments
					int index = -1;
					// Argument positions consumed by a '%s' specifier, numbered like index below:
					// the format string is 0 and the first value after it is 1.
					HashSet<Integer> formatIndexes = new HashSet<Integer>();
					for (Map.Entry<IRfFieldElement, IHidObject> argumentEntry : mc.argumentValuesMapRaw.entrySet()) {
						// index counts every entry in the map's iteration order, including entries
						// skipped below.
						++index;
						if (index == 0) {
							// the first argument is the format string. Find its
							// indexes
							collectFormatArgs(formatIndexes, argumentEntry.getValue());
						}
						IRfNamedElement argKey = argumentEntry.getKey();
						if (!(argKey instanceof RfField))
							continue;
						// Example: for the format "%d %s" the set is {2}, so only the second value
						// after the format string is checked.
						if (!formatIndexes.contains(index))
							continue;
						IHidObject argValue = argumentEntry.getValue();
						// For a ternary each right-hand value is checked, so c ? e1 : e2 is
						// reported if either branch is an enum; the operator itself is then also
						// passed on below.
						if (argValue instanceof RfHidOperator) {
							RfHidOperator operator = (RfHidOperator) argValue;
							if ((operator.isConditionalTernary())) {
								for (IHidObject rhVal : operator.getRHValues()) {
									reportEnumArgument(rhVal, mc.occurrence);
								}
							}
						}
						// An access is replaced by its parent hid before the type check.
						if (argValue instanceof RfHidAccess)
							argValue = ((RfHidAccess) argValue).getParentHid();
						reportEnumArgument(argValue, mc.occurrence);
					}
				}
				return true;
			}

			// Fills formatIndexes from the text of a format-string argument; a value that is not
			// an RfHidImplicit adds nothing, so that call's arguments are never reported.
			private void collectFormatArgs(HashSet<Integer> formatIndexes, IHidObject formatString) {
				if (!(formatString instanceof RfHidImplicit)) {
					return;
				}
				String formatStringValue = formatString.toString();
				int argNr = 0;
				int i = 0;
				// Each pass consumes one specifier and cuts the string after its conversion
				// character; a '%' as the last character ends the loop.
				while (formatStringValue.contains("%")) {
					i = formatStringValue.indexOf('%');
					if (i == -1 || i == formatStringValue.length() - 1) {
						break;
					}

					// skip the width digits
					int k = 0;
					// Digits after the '%' are skipped, so "%10s" yields conversion 's' with k =
					// 2.
					for (; Character.isDigit(formatStringValue.charAt(i + k + 1)); ++k)
						;
					char conversion = formatStringValue.charAt(i + k + 1);
					formatStringValue = formatStringValue.substring(i + k + 2);
					// A bare "%%" is a literal percent and takes no argument, so it does not
					// advance the count; "%5%" still does, as the code stands.
					// '%m' and '%l' print the hierarchical or library name and take no argument.
					if (((k != 0) || (conversion != '%')) && FormatSpecifiersUtils.NO_VALUE_SPECIFIERS.indexOf(conversion) < 0) {
						++argNr;
					}
					// Trace for "%d and %s": 'd' makes argNr 1, then 's' makes argNr 2 and adds 2
					// to the set.
					if (conversion == 's') {
						formatIndexes.add(argNr);
					}
				}
			}

			// Adds a hit when the value names a field or function whose resolved type is an enum;
			// returns false when it is not a hid naming a field or function with an associated
			// type, and true otherwise, whether or not a hit was added.
			private boolean reportEnumArgument(IHidObject rhValue, HidOccurrence occurrence) {
				if (rhValue instanceof RfHidAccess) {
					rhValue = ((RfHidAccess) rhValue).getParentHid();
				}
				if (!(rhValue instanceof IHid)) {
					return false;
				}
				IRfNamedElement element = ((IHid) rhValue).getElement();
				if (!((element instanceof RfField) || (element instanceof RfFunction))) {
					return false;
				}
				// Fields and functions alike are cast to RfAssociatedType here; their associated
				// type must itself be an RfAssociatedType before it is resolved.
				IRfNamedElement associatedType = ((RfAssociatedType) element).getAssociatedType();
				if (!(associatedType instanceof RfAssociatedType)) {
					return false;
				}
				RfNamedElement type = LintUtils.resolveAssociatedElement((RfAssociatedType) associatedType);
				if (type instanceof RfStruct) {
					if (((RfStruct) type).isEnum()) {
						String elementKind;
						// The hit is marked allowed when the occurrence lies in a reparse context,
						// judged with a flag that is set when the project's library kind is 2.
						boolean isMV2 = project.getLibraryKind() == 2 ? true : false;						
						boolean isAllowed = LintUtils.isInReparseContext(isMV2, occurrence.getReparseInfo());
						// A function is described as returning an enum and a field as an enum,
						// giving e.g. "Enum 'f' is used as argument for '%s' format specifier!".
						if (element instanceof RfFunction) {
							elementKind = "Method '" + ((RfNamedElement) element).getName() + "' returns an " + "enum type that ";
						} else {
							elementKind = "Enum '" + ((RfNamedElement) element).getName() + "'";
						}
						 
						addHit(path, occurrence, (elementKind + " is used as argument for '%s' format specifier!"), isAllowed);
					}
				}
				return true;
			}

			@Override
			public void setHolder(IHidHolder holder) {

			}

			@Override
			public void setParserPath(ParserPath parserPath) {
				this.path = parserPath;
			}

			@Override
			public Class<IHidObject> getType() {
				return IHidObject.class;
			}

		});
	}
	
	// Asks the project waivers whether this check is waived for the given path.
	private boolean isWaived(ParserPath path) {
		return project.getProjectWaivers().isPathWaived(path, this);
	}

}
