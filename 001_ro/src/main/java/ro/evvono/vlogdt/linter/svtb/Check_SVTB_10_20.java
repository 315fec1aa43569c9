/*
 * Reports calls to $sformat, $sformatf and $psprintf whose format string cannot format anything.
 * runCheck walks the project's HID objects with an anonymous visitor. For each HID that resolves
 * to a function in an unwaived, non-OVM file, the visitor gets its method calls, keeps those with
 * a format-method name, and inspects the argument bound to the predefined format_string field. A
 * non-literal format, or a quoted literal holding a specifier, passes; a bare %s-style literal is
 * reported as unnecessary, and anything else as doing no formatting.
 */
package ro.evvono.vlogdt.linter.svtb;

import ro.evvono.dvt.model.reflection.IRfFieldElement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import ro.evvono.dvt.model.reflection.IReparseInfo;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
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
import ro.evvono.vlogdt.linter.utils.LintUtilsConstants;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedField;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;
import ro.evvono.vlogdt.parser.ReparseInfo;

@CheckVersion("19.1.41")
@CheckID("SVTB.10.20")
@CheckName("SVTB.10.20")
@CheckLabel(labels = { RuleLabel.OPERATOR, RuleLabel.PREDEFINED_METHOD, RuleLabel.PERFORMANCE, RuleLabel.FORMAT_SPECIFIER })
@CheckTitle("Do not use formatting methods if no formatting is done in them")
@CheckDescription("This rule verifies that the format string argument of the $sformat, $sformatf and $psprintf methods has at least one valid format specifier.\n\nExamples:\n\nfunction void foo()\n\tstring s;\n\t$sformat(s, \"\"); // not allowed\n\t$psprintf(\"abc %d %d\", s, s); // allowed\nendfunction\n\nCheck supports pre-waiving.")
public class Check_SVTB_10_20 extends OVMComplianceCheck {

	public Check_SVTB_10_20(OVMProject project, OVMComplianceCategory verificationCategory) {
		super(project, verificationCategory);
	}

	// Each pattern is applied with matches(), so it must cover the whole macro name, not just a
	// part of it.
	@CheckParameter(name = "skipMacroPatterns", type = CheckParameterType.CSL_REGEX, defaultValue = "", required = CheckParameterRequired.OPTIONAL, description = "Comma separated list of macro name patterns. Formatting done inside macros that match any of the specified patterns will be skipped.")
	private HashSet<Pattern> skipMacroPatterns;
	// Names are compared exactly against MethodCall.getMethodName(), so case and the leading
	// dollar sign both matter.
	private static final Set<String> formatMethodNames;
	static {
		formatMethodNames = new HashSet<String>();
		formatMethodNames.add("$sformat");
		formatMethodNames.add("$sformatf");
		formatMethodNames.add("$psprintf");
	}

	// Boxed so it can be compared with equals() against char values, which autobox to Character.
	private static final Character percentChar = '%';

	@Override
	public void runCheck() {
		project.getRfProject().visitHidObject(project.getRfProject(), new RfHidVisitor() {
			// Path of the file being visited, as last passed to setParserPath; it drives the
			// waiver test, the OVM-file test and the location of every hit.
			private ParserPath parserPath;

			@Override
			public void setParserPath(ParserPath parserPath) {
				this.parserPath = parserPath;
			}

			public boolean checkFormatCalls(RfHid hid) {
				// Only HIDs whose element is a function are examined; every other HID returns true
				// without any work.
				if (!(hid.getElement() instanceof RfFunction)) {
					return true;
				}
				if (isExcluded(parserPath)) {
					return true;
				}

				if (project.isOVMFile(parserPath.path)) {
					return true;
				}

				// These are the calls found under this HID; a null or empty list leaves nothing to
				// check.
				List<MethodCall> methodCalls = MethodCallUtils.getMethodCalls(hid);
				if ((methodCalls == null) || (methodCalls.isEmpty())) {
					return true;
				}

				for (MethodCall method : methodCalls) {
					checkTimeout();
					if (!formatMethodNames.contains(method.getMethodName())) {
						continue;
					}

					// Macro names come from the HID's reparse stack and are fetched again for each
					// format call; with no patterns configured, the lookup is skipped.
					if (!skipMacroPatterns.isEmpty()) {
						Collection<String> macroNames = getMacroNames(hid);
						if (macroNames != null) {
							for (String macroName : macroNames) {
								if (macroName != null) {
									for (Pattern pattern : skipMacroPatterns) {
										if (pattern.matcher(macroName).matches()) {
											// Returning here ends the scan of the whole HID, so
											// once one format call comes from a skipped macro, the
											// remaining calls in that HID go unchecked.
											return true;
										}
									}
								}
							}
						}
					}

					// With no argument values there is no format string to inspect, which counts
					// as no formatting.
					if ((method.argumentValuesMap == null) || (method.argumentValuesMap.isEmpty())) {
						addHit(parserPath, method.occurrence.getLine(), method.getMethodName() + " has no formatting done in it.", null);
						continue;
					}

					// Stays true unless some format_string argument passes isNonTrivialFormat;
					// $sformat(s, "") has a literal with no specifier, so it stays true and the
					// call is reported.
					boolean doWarn = true;
					Map<IRfFieldElement, IHidObject> argumentValueMapRaw = method.argumentValuesMapRaw;
					loop: for (Map.Entry<IRfFieldElement, IHidObject> entry : argumentValueMapRaw.entrySet()) {
						IRfNamedElement element = entry.getKey();
						IHidObject hidObject = entry.getValue();

						// The first predefined format_string entry with a usable format decides
						// the outcome and ends the search; entries that fail the test are passed
						// over.
						if (element instanceof RfPredefinedField && element.getName().equals("format_string") && isNonTrivialFormat(hidObject)) {
							// A usable format that is only %s or one of its variants still draws a
							// hit, but of the unnecessary-formatting kind rather than the
							// no-formatting kind.
							if (isPlainStringFormat(hidObject)) {
								addHit(parserPath, method.occurrence.getLine(), method.getMethodName() + " is an unnecessary formatting.", null);
							}
							doWarn = false;
							break loop;
						}
					}

					if (doWarn) {
						addHit(parserPath, method.occurrence.getLine(), method.getMethodName() + " has no formatting done in it.", null);
					}
				}
				return true;
			}

			// Returns null when the HID has no reparse information or it is not a ReparseInfo;
			// otherwise it returns one name per reparse stack element, and the caller skips any
			// null name.
			private Collection<String> getMacroNames(RfHid hid) {
				Collection<String> macroNames = new ArrayList<String>();
				IReparseInfo reparseInfoObj = hid.getReparseInfo();
				if (reparseInfoObj == null) {
					return null;
				}
				if (!(reparseInfoObj instanceof ReparseInfo)) {
					return null;
				}

				ReparseInfo reparseInfo = (ReparseInfo) reparseInfoObj;
				for (ReparseInfo.ReparseElement reparseElement : reparseInfo.getReparseStack()) {
					macroNames.add(reparseElement.getReparseMacroName());
				}
				return macroNames;
			}

			/**
			 * @param hidObject
			 * @return true if the format string is not a literal or contains a format specifier
			 */
			private boolean isNonTrivialFormat(IHidObject hidObject) {
				if (hidObject == null) {
					return false;
				}
				// Anything that is not an implicit value, such as a variable passed as the format,
				// is taken as formatting and passes.
				if (!(hidObject instanceof RfHidImplicit)) {
					return true;
				}
				String stringValue = null;
				// Implicits that are not string literals leave stringValue null and fall through
				// to false.
				if ((hidObject instanceof RfHidImplicit) && ((RfHidImplicit) hidObject).isStringLiteral()) {
					stringValue = ((RfHidImplicit) hidObject).getName();
				}
				if ((stringValue != null) && hasFormatSpecifier(stringValue)) {
					return true;
				}

				return false;
			}

			// Expects the literal text with its surrounding quotes, so at least two characters.
			// Each '%' is paired with the character after it, and the loop stops one short of the
			// end, so a trailing '%' is never examined: "abc%" gives false. "100%%" also gives
			// false, because the escaped pair is skipped.
			private boolean hasFormatSpecifier(String stringValue) {
				// remove quotes
				stringValue = stringValue.substring(1, stringValue.length() - 1);

				for (int i = 0; i < stringValue.length() - 1; i++) {
					char currentCharacter = stringValue.charAt(i);
					char nextCharacter = stringValue.charAt(i + 1);
					if (currentCharacter == '%') {
						// A specifier right after '%' is enough, as in "%d"; '%' itself is
						// excluded here so that an escaped percent reaches the next branch.
						if (LintUtilsConstants.FORMAT_SPECIFIERS.contains(nextCharacter) && !percentChar.equals(nextCharacter)) {
							return true;
						} else if (nextCharacter == '%') {
							// skip the next character
							i++;
							continue;
						} else if (!percentChar.equals(nextCharacter)) {
							// Otherwise a width and precision are read: an optional '-', then
							// digits with at most one '.', until a specifier or any other
							// character ends the run. For "%-8.2f", counting starts after the '-',
							// passes over 8, '.' and 2, and the final letter must be a real-number
							// specifier because a point was seen.
							int countFrom = i + 1;
							if (stringValue.charAt(countFrom) == '-') {
								countFrom++;
							}
							boolean containsDecimalPoint = false;
							int ii = countFrom;
							loopii: for (; ii < stringValue.length(); ii++) {
								Character specifyChar = stringValue.charAt(ii);
								if (LintUtilsConstants.FORMAT_SPECIFIERS.contains(specifyChar) && !percentChar.equals(specifyChar)) {
									// Once a precision point has been seen, only real-number
									// specifiers qualify; any other specifier ends this run
									// without success.
									if (containsDecimalPoint && !LintUtilsConstants.FORMAT_SPECIFIERS_REAL_NUMBERS.contains(specifyChar)) {
										break loopii;
									}
									return true;
								}

								// A second '.' or any other non-digit stops the run.
								if (!Character.isDigit(specifyChar)) {
									if ((specifyChar == '.') && (!containsDecimalPoint)) {
										containsDecimalPoint = true;
									} else {
										break loopii;
									}
								}
							}
							// continue scanning after the parsed width/precision
							i = ii;
						}
					}
				}
				// Reached only when no '%' in the text led to a valid specifier.
				return false;
			}

			// Returns true only for the exact literal texts "%s", "%0s", "%S" and "%0S" with their
			// quotes; any other text, a non-literal or null gives false.
			private boolean isPlainStringFormat(IHidObject hidObject) {
				if (hidObject == null) {
					return false;
				}
				if (!(hidObject instanceof RfHidImplicit)) {
					return false;
				}
				String stringValue = null;
				if ((hidObject instanceof RfHidImplicit) && ((RfHidImplicit) hidObject).isStringLiteral()) {
					stringValue = ((RfHidImplicit) hidObject).getName();
				}
				if (stringValue == null) {
					return false;
				}
				if (stringValue.equals("\"%s\"") || stringValue.equals("\"%0s\"") || stringValue.equals("\"%S\"") || stringValue.equals("\"%0S\"")) {
					return true;
				} else {
					return false;
				}
			}

			@Override
			public boolean visit(IHidObject hid) {
				return checkFormatCalls(((RfHid) hid));
			}
		});
	}

	/**
	 * @return true if the specified scope is excluded. Use it to exclude whole scopes.
	 */
	protected boolean isExcluded(ParserPath parserPath) {
		// Asks the project's waivers whether this path is waived for this particular check.
		return this.project.getProjectWaivers().isPathWaived(parserPath, this);
	}
}
