/*
 * Flags class handles passed to a print task where the format string pairs them with a '%p' or
 * '%P' specifier. runCheck walks every hid object of the project. For each call whose method name
 * is in PRINT_TASKS, it takes as the format string the first argument keyed by a predefined field
 * with an implicit value. It splits that string with parseSpecifiers into the specifiers that
 * consume arguments, then pairs the nth argument after the format string with the nth specifier. A
 * field argument whose resolved type is a class, paired with p or P, adds a hit at the call's
 * occurrence.
 */
package ro.evvono.vlogdt.linter.svtb;

import ro.evvono.dvt.model.reflection.IRfFieldElement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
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
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedField;
import ro.evvono.vlogdt.model.reflection.semantic.extension.FormatSpecifiersUtils;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;

/**
 * Do not use object handles with %p
 * 
 *
 */

@CheckVersion("17.1.28")
@CheckID("SVTB.10.18")
@CheckName("SVTB.10.18")
@CheckLabel(labels = {RuleLabel.OPERATOR, RuleLabel.PREDEFINED_METHOD, RuleLabel.FORMAT_SPECIFIER})
@CheckTitle("Do not use object handles with %p")
@CheckDescription("Do not use %p with an object handle as this will print out all the information of that object in one line.\n\n"
				+ "Examples:\n\n"
				+ "class A;\n"
				+"\tint field;\n"
				+ "endclass;\n\n"
				+ "class B;\n"
				+ "\tfunction void foo()\n"
				+ "\t\t$display(\"%p\", A); // allowed\n"
				+ "\t\t$display(\"%p\", this); // not allowed\n"
				+ "\tendfunction\n"
				+ "endclass;\n\n"
                + "Check supports pre-waiving.")

public class Check_SVTB_10_18 extends OVMComplianceCheck {

	public Check_SVTB_10_18(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		project.getRfProject().visitHidObject(null, new IHidVisitor<IHidObject>() {

			// Parser path handed in by setParserPath, used for the waiver test and for each hit.
			protected ParserPath path;

			@Override
			public boolean visit(IHidObject hid) {
				if (isWaived(path))
					return true;
				IHidObject.HidKind hidKind = hid.getHidKind();
				if (hidKind != IHidObject.HidKind.HID) {
					return true;
				}
				// Checked before the cast, so hids of kind HID that are not RfHid are skipped.
				if (!(hid instanceof RfHid)) {
					return true;
				}	
				RfHid rfHid = (RfHid) hid;
				if (!rfHid.isMethodCall(false))
					return true;

				List<MethodCall> methodCalls = MethodCallUtils.getMethodCalls(rfHid);

				if (methodCalls == null || methodCalls.isEmpty())
					return true;

				for (MethodCall mc : methodCalls) {
					if (!LintUtilsConstants.PRINT_TASKS.contains(mc.getMethodName())) {
						continue;
					}
					checkTimeout();
					// Calls without argument values are skipped.
					if (mc.argumentValuesMap == null || mc.argumentValuesMap.isEmpty())
						continue;
					String formatString = null;
					Set<Map.Entry<IRfFieldElement, IHidObject>> argumentValuesMapRawEntrySet = mc.argumentValuesMapRaw.entrySet();
					// get the arguments
					for (Map.Entry<IRfFieldElement, IHidObject> argumentEntry : argumentValuesMapRawEntrySet) {
						IRfNamedElement argKey = argumentEntry.getKey();
						IHidObject argValue = argumentEntry.getValue();
						// First pass: the format string is the first entry keyed by a predefined
						// field whose value is an implicit hid, and that hid's name is the literal
						// text.
						if (argKey instanceof RfPredefinedField && argValue instanceof RfHidImplicit) {
							// this is the format string that is the first
							// argument of $display()
							formatString = ((RfHidImplicit) argValue).getName();
							break;
						}
					}
					// A call whose format is not such a literal, e.g. a string variable, is not
					// checked.
					if (formatString == null) {
						continue;
					}
					List<Specifier> specifiers = parseSpecifiers(formatString);

					// parse the specifiers. We consider that any $display()
					// call has a format string and all the rest of the
					// arguments
					int index = -1;
					boolean afterFormat = false;
					// Every argument after the format string advances the index, pairing the nth
					// argument with the nth specifier; only arguments that resolve to fields are
					// checked.
					for (Map.Entry<IRfFieldElement, IHidObject> argumentEntry : argumentValuesMapRawEntrySet) {
						IRfNamedElement argKey = argumentEntry.getKey();
						IHidObject argValue = argumentEntry.getValue();
						if (!afterFormat) {
							// Entries up to and including the format string are skipped;
							// afterFormat turns true on the format entry itself.
							afterFormat = argKey instanceof RfPredefinedField && argValue instanceof RfHidImplicit;
							continue;
						}
						index++;
						if (!(argKey instanceof RfField)) {
							continue;
						}
						if (!(argValue instanceof RfHid)) {
							continue;
						}
						RfHid rfHidArgValue = (RfHid) argValue; 
						IRfNamedElement element = rfHidArgValue.getElement();
						// Only arguments naming a field are checked; a value naming anything else,
						// such as a function, is not.
						if (element instanceof RfField) {
							// it's instance handler
							if (index < specifiers.size()) {
								Specifier s = specifiers.get(index);
								String conversion = s.conversion;
								if ((conversion.equals("p") || conversion.equals("P"))) {
									if ((element instanceof RfAssociatedType)) {
										IRfNamedElement type = LintUtils.resolveAssociatedElement((IRfAssociatedTypeElement)(RfAssociatedType) element);
										if (type instanceof RfClass) {
											// The message quotes the specifier text from start to
											// end inclusive, e.g. "%p".
											addHit(path, mc.occurrence,
													"Object handler '" + ((RfNamedElement) element).getName() 
													+ "' is used as argument for "
													+ formatString.substring(s.start, s.end + 1)
													+ " format specifier!"	);
										}
									}
								}
							}
						}
					}
				}
				return true;
			}	
			
			
			 // One argument-consuming specifier: start is the position of the first '%' or '0' of
			 // its run and end the position of the conversion character, both in the format
			 // string.
			 class Specifier {
			    int start;
			    int end;
			    String conversion;

				Specifier(int start, int end, String conversion) {
					this.start = start;
					this.end = end;
					this.conversion = conversion;
				}
			 }
			
			// Scans runs of '%' and '0' characters. An odd number of '%' in a run makes the next
			// character a conversion; an even number, zero included, means literal percents or
			// plain text, and that next character is skipped. Trace for "%d %p": spec(0,1,"d"),
			// the space is skipped, then spec(3,4,"p").
			private List<Specifier> parseSpecifiers(String format) {
				List<Specifier> specifiers = new ArrayList<Specifier>();

				int ind = 0;
				int numPercents = 0;
				while (ind < format.length()) {
					int startInd = ind;
					while (ind < format.length()
							&& (format.charAt(ind) == '%' || format.charAt(ind) == '0')) {
						if (format.charAt(ind) == '%') {
							numPercents++;
						}
						ind++;
					}
					int endInd = ind;
					if (numPercents % 2 == 0) {
						// this is a %%d - skipping this
						numPercents = 0;
						ind++;
						continue;
					}
					// reset the percents counter
					numPercents = 0;

					// this is a valid specifier
					// get the conversion character
					char c = format.charAt(ind);
					// create the specifier
					Specifier spec = new Specifier(startInd, endInd, String.valueOf(c));
					// '%m' and '%l' print the hierarchical or library name and take no argument.
					if (FormatSpecifiersUtils.NO_VALUE_SPECIFIERS.indexOf(c) < 0) {
						// Specifiers that take no argument are parsed but left out of the list, so
						// list positions keep matching argument positions.
						specifiers.add(spec);
					}
					ind++;
				}
				return specifiers;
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
