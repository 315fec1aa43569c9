/*
 * Reports release statements found while visiting HID operators, using the same method-name skip
 * list as the force check. visit keeps only RfHidOperator instances whose isRelease is true and
 * drops paths pre-waived for this check. It then reports the statement unless the full name of the
 * nearest enclosing method matches a skip pattern. setHolder stores the scope used for that test,
 * and visit reads it.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.HashSet;
import java.util.regex.Pattern;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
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
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

/**
 * Do not use release statements
 *
 * Examples:
 * <pre>{@code
 * class my_class;
 *   integer a;
 *   integer b;
 *
 *   function void foo()
 *	   force a = b + 1;
 *	   release a; // not allowed
 *   endfunction
 * endclass
 *
 * }</pre>
 *
 * Check supports pre-waiving.
 */
@CheckVersion("20.1.3")
@CheckID("SVTB.10.13.2")
@CheckName("SVTB.10.13.2")
@CheckLabel(labels = { RuleLabel.OPERATOR })
@CheckTitle("Do not use release statements")
@CheckDescription("Do not use release statements\n"
		+ "\n"
		+ "Examples:\n"
		+ "\n"
		+ "class my_class;\n"
		+ "\tinteger a;\n"
		+ "\tinteger b;\n"
		+ "\n"
		+ "\tfunction void foo()\n"
		+ "\t\tforce a = b + 1;\n"
		+ "\t\trelease a; // not allowed\n"
		+ "\tendfunction\n"
		+ "endclass\n"
		+ "\n"
		+ "Check supports pre-waiving.")
public class Check_SVTB_10_13_2 extends OVMComplianceCheck {

	@CheckParameter(name = "skipMethodPatterns", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.CSL_REGEX, defaultValue = "", description = "Comma separated list of method full name patterns to be skipped.")
	protected HashSet<Pattern> skipMethodPatterns;

	public Check_SVTB_10_13_2(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		final HidOperatorVisitor visitor = new HidOperatorVisitor(null, false) {

			@Override
			public void setHolder(final IHidHolder holder) {
				// Same holder cast and scope capture as the force check; visit depends on this
				// field whenever patterns are configured.
				this.scope = ((RfHidHolder) holder).getScope();
			}

			@Override
			public boolean visit(HidOperator operator) {
				// isRelease exists only on RfHidOperator, so other operator types are passed over
				// and the walk continues.
				if (!(operator instanceof RfHidOperator)) {
					return true;
				}

				if(!((RfHidOperator) operator).isRelease()) {
					return true;
				}

				// Pre-waived paths are dropped before the timeout check, so a waived statement
				// costs only the waiver lookup. The lookup runs per operator, not once per path.
				if (isPreWaived(this.parserPath)) {
					return true;
				}

				checkTimeout();

				// With no patterns the scope walk is skipped; otherwise a release inside a method
				// whose full name matches any pattern is not reported.
				if (skipMethodPatterns.isEmpty() || !isInSkippedMethod((RfNamedElement) this.scope)) {
					addHit(this.parserPath, operator.getOccurrence(),
								"Release " + HidUtils.toNiceString(operator) + " statement was used!");
				}


				return true;
			}
		};

		project.getRfProject().visitHidObject(null, visitor);
	}

	private boolean isInSkippedMethod(RfNamedElement scope) {
		// get owner method
		RfNamedElement currScope = scope;
		// suppose that not in method
		RfFunction funcScope = null;
		// Walks enclosing scopes to the first RfFunction. A null scope, whether at the start or
		// after climbing, returns false, so the release is reported.
		while (!(currScope instanceof RfFunction)) {
			if (currScope == null) {
				return false;
			}
			currScope = currScope.getEnclosingScope();
		}
		// if get here will be a function
		funcScope = (RfFunction) currScope;
		// test if at least one pattern matches
		boolean isSkippedMethod = false;
		for( var skipPattern : skipMethodPatterns) {
			// The match is on the whole name: pattern .*foo skips any method whose full name ends
			// in foo, whereas foo alone skips only a method whose full name is exactly foo.
			if(skipPattern.matcher(funcScope.getFullName()).matches()) {
				isSkippedMethod = true;
				break;
			}
		}
		return isSkippedMethod;
	}

	/**
	 * Whether the given path is pre-waived for this check.
	 */
	public boolean isPreWaived(ParserPath path) {
		// Same waiver query that Check_SVTB_10_1 makes per path, keyed by the path and this check.
		return project.getProjectWaivers().isPathWaived(path, this);
	}

}
