/*
 * Reports string arguments of print-task calls that contain a numeric or real format specifier
 * with nothing between the % and the letter. runCheck visits every hid and keeps only method calls
 * whose name is in PRINT_TASKS. For each such call it inspects the raw argument values that are
 * implicit hids, splitting their text at %% before matching. At most one hit is raised per
 * argument, placed at the call's occurrence.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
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
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

@CheckVersion("23.1.12")
@CheckID("R.1218")
@CheckName("R.1218")
@CheckLabel(labels = { RuleLabel.OPERATOR, RuleLabel.FORMAT_SPECIFIER, RuleLabel.PREDEFINED_METHOD })
@CheckTitle("Use %0 in format specifiers whenever applicable")
@CheckDescription(//
		"Do not use format specifiers for numbers without minimum width flag '%0' in format strings.\n" + //
				"Printing without '%0' before the format letter will cause printing of unnecessary bits or spaces.\n\n" + //
				"Examples:\n" + //
				"\n" + //
				"int a;\n" + //
				"$display(\"%d\", a);  // not allowed\n" + //
				"$display(\"%0d\", a); // allowed\n" + //
				"\n" + //
				"Check supports pre-waiving." //
)
public class Check_R_1218 extends OVMComplianceCheck {

	// Because [^%]* may match nothing, find() accepts any % followed directly by one of these
	// letters. "%d" and "%h" match, while "%0d", "%8d" and "%s" do not.
	private final static Pattern formatSpecifierPattern = Pattern.compile("(^|[^%]*)%[bBdDhHoOeEfFgG]");
	// Splits the text at %%, so an escaped percent followed by a letter, as in "%%d", does not
	// reach the pattern above as "%d".
	private final static Pattern escapedPercentPattern = Pattern.compile("%%");

	public Check_R_1218(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {

		project.getRfProject().visitHidObject(project.getRfProject(), new RfHidVisitor() {
			public boolean visitHid(RfHid hid) {

				if (isPathWaived(parserPath)) {
					return true;
				}

				checkTimeout();

				// Hids that are not method calls, and calls to anything outside PRINT_TASKS, are
				// left alone.
				if (!hid.isMethodCall(false) || !LintUtilsConstants.PRINT_TASKS.contains(hid.getName())) {
					return true;
				}

				List<MethodCall> methodCalls = MethodCallUtils.getMethodCalls(hid);

				if (methodCalls == null || methodCalls.isEmpty()) {
					return true;
				}

				for (MethodCall methodCall : methodCalls) {

					// A call with no raw argument map has nothing to inspect.
					if (methodCall.argumentValuesMapRaw == null) {
						continue;
					}

					for (Map.Entry<?, ?> entry : methodCall.argumentValuesMapRaw.entrySet()) {

						// Only implicit hids are checked. Their name is the text that is split and
						// matched, and it is also quoted in the hit message.
						if (!(entry.getValue() instanceof RfHidImplicit)) {
							continue;
						}

						RfHidImplicit hidImplicit = (RfHidImplicit) entry.getValue();

						String[] splitValue = DVTStringUtil.split2(escapedPercentPattern, hidImplicit.getName());

						// Segments are tested in order and the first match ends the loop, so an
						// argument such as "%d %h" yields a single hit.
						for (int j = 0; j < splitValue.length; ++j) {

							Matcher m = formatSpecifierPattern.matcher(splitValue[j]);
							if (m.find()) {

								// The reparse flag is computed from whether the library kind
								// equals 2 and from the occurrence's reparse info, and it is
								// passed along with the hit.
								boolean reparse = LintUtils.isInReparseContext(
										project.getLibraryKind() == 2,
										hid.getOccurrence().getReparseInfo()
								);
								addHit(
										parserPath, hid.getOccurrence(), "String " + hidImplicit.getName()
												+ " contains a format specifier without minimum width flag '%0'!",
										reparse
								);
								break;
							}
						}
					}
				}
				// Returns true on every path, whether or not a hit was reported.
				return true;
			}

			@Override
			public boolean visit(IHidObject object) {
				// Casts each visited object to RfHid and hands it to visitHid.
				return visitHid((RfHid) object);
			}
		});
	}

	// Waiver lookup is keyed by the parser path together with this check.
	private boolean isPathWaived(ParserPath path) {
		return project.getProjectWaivers().isPathWaived(path, this);
	}

}
