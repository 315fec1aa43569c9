/*
 * Reports procedural force assignments in HID operators, optionally sparing those inside methods
 * whose full name matches a configured pattern. An anonymous HidOperatorVisitor is handed to the
 * project's visitHidObject. Its setHolder stores the holder's scope, and visit reads that scope to
 * decide whether the enclosing method is skipped. isInSkippedMethod walks outward from the scope
 * to the nearest function and tests its full name against skipMethodPatterns.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.HashSet;
import java.util.regex.Pattern;

import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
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

/**
 * Do not use force statements
 *
 * Examples:
 * <pre>{@code
 * class my_class;
 *   integer a;
 *   integer b;
 *
 *   function void foo()
 *     force a = b + 1; // not allowed
 *     a = b + 1; // allowed
 *   endfunction
 * endclass
 *
 * }</pre>
 *
 */
@CheckVersion("16.1.22")
@CheckID("SVTB.10.13.1")
@CheckName("SVTB.10.13.1")
@CheckLabel(labels = { RuleLabel.OPERATOR })
@CheckTitle("Do not use force statements")
@CheckDescription("Do not use force statements\n"
		+ "\n"
		+ "Examples:\n"
		+ "\n"
		+ "class my_class;\n"
		+ "\tinteger a;\n"
		+ "\tinteger b;\n"
		+ "\n"
		+ "\tfunction void foo()\n"
		+ "\t\tforce a = b + 1; // not allowed\n"
		+ "\t\ta = b + 1; // allowed\n"
		+ "\tendfunction\n"
		+ "endclass")
public class Check_SVTB_10_13_1 extends OVMComplianceCheck {

	// Patterns are matched against the whole method full name, not a substring. With the empty
	// default nothing is skipped and the scope walk is bypassed.
	@CheckParameter(name = "skipMethodPatterns", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.CSL_REGEX, defaultValue = "", description = "Comma separated list of method full name patterns to be skipped.")
	protected HashSet<Pattern> skipMethodPatterns;

	public Check_SVTB_10_13_1(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		final HidOperatorVisitor visitor = new HidOperatorVisitor(null, false) {
			@Override
			public void setHolder(final IHidHolder holder) {
				// The cast assumes every holder is an RfHidHolder; the stored scope is what visit
				// later passes to isInSkippedMethod.
				this.scope = ((RfHidHolder) holder).getScope();
			}

			@Override
			public boolean visit(HidOperator operator) {
				// Operators without a force occurrence return early, before the timeout check and
				// any scope walk, and returning true keeps the traversal going.
				if (!operator.hasOccurrence(HidOperatorQualifier.IS_PROCEDURAL_FORCE_ASSIGN)) {
					return true;
				}
				checkTimeout();

				// check for force
				HidOccurrence occurrence = operator.getOccurrence();
				// The hit is anchored at this occurrence and raised only if the occurrence itself
				// carries the force qualifier.
				boolean isForce = occurrence
						.hasQualifier(HidOperatorQualifier.IS_PROCEDURAL_FORCE_ASSIGN);
				if (isForce) {
					// The empty test comes first, so no scope walk or cast happens when no
					// patterns are configured.
					if (skipMethodPatterns.isEmpty() || !isInSkippedMethod((RfNamedElement) this.scope)) {
						addHit(this.parserPath, occurrence,
								"Force " + HidUtils.toNiceString(operator) + " statement was used!");
					}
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
		// Climbs enclosing scopes to the nearest RfFunction. Reaching null means the statement is
		// outside any method, so it is never skipped.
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
			// matches() requires the whole full name to match: a pattern .*foo skips a method
			// whose full name ends in foo, while foo alone skips only a method whose full name is
			// exactly foo.
			if(skipPattern.matcher(funcScope.getFullName()).matches()) {
				isSkippedMethod = true;
				break;
			}
		}
		return isSkippedMethod;
	}

}
