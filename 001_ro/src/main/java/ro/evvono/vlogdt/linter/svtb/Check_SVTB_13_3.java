/*
 * Reports each use of the mailbox type by visiting the project model and resolving every
 * associated-type element to the element it names. Two optional parameters narrow the search: a
 * regular expression on class and ancestor names, and a flag that exempts modules. For a matching
 * class or an exempted module the visitor returns false at once, before any type is resolved,
 * while every other path returns true.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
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
import ro.evvono.vlogdt.model.reflection.IRfNamedElementVisitor;
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

@CheckVersion("3.1")
@CheckID("SVTB.13.3")
@CheckName("SVTB.13.3")
@CheckLabel(labels = { RuleLabel.INTERPROCESS_COMMUNICATION })
@CheckTitle("Not Allowed: Mailbox")
@CheckDescription("The selected methodology offers a mechanism for IPC data transfer "
		+ "that wraps the mailbox type. Use the selected metodology's construct.\n"
		+ "XVM -> tlm_fifo, tlm_analysis_fifo")
public class Check_SVTB_13_3 extends OVMComplianceCheck {
	// Defaults to the empty pattern, which disables skipping because the visitor tests
	// pattern().isEmpty() as well as null.
	@CheckParameter(name = "skipBaseClassPattern", type = CheckParameterType.REGEX, required = CheckParameterRequired.OPTIONAL, defaultValue = "", description = "Skip classes that inherit from a class that has a name matching skipBaseClassPattern.")
	private Pattern skipBaseClassPattern;

	// When true, the visitor returns false as soon as it reaches a module.
	@CheckParameter(name = "allowMailBoxInModules", type = CheckParameterType.BOOLEAN, required = CheckParameterRequired.OPTIONAL, defaultValue = "false", description = "When true, allow use of mailbox in modules")
	private boolean allowMailBoxInModules;

	public Check_SVTB_13_3(OVMProject ovmProject, OVMComplianceCategory ovmComplianceCategory) {
		super(ovmProject, ovmComplianceCategory);
	}

	@Override
	public void runCheck() {
		IRfNamedElementVisitor visitor = (rfElement) -> { // NOSONAR
			if (skipBaseClassPattern != null && !skipBaseClassPattern.pattern().isEmpty()
					&& rfElement instanceof RfClass) {
				// Walks from the class itself through each parent until getParent gives null, so a
				// class is skipped when its own full name or any ancestor's matches. matches()
				// needs the whole name to fit: pattern base_.* matches base_env but not
				// my_base_env.
				for (RfClass parent = (RfClass) rfElement; parent != null; parent = parent.getParent()) {
					Matcher borMatcher = skipBaseClassPattern.matcher(parent.getFullName());
					if (borMatcher.matches()) {
						return false;
					}
				}
			}

			if (allowMailBoxInModules && rfElement instanceof RfModule) {
				return false;
			}

			if (rfElement instanceof RfAssociatedType) {
				// The resolved element is compared by simple name only, so anything resolving to
				// an element named mailbox counts, and an unresolved type (null) is ignored.
				RfNamedElement mailBoxClass = LintUtils.resolveAssociatedElement((IRfAssociatedTypeElement) rfElement);
				checkTimeout();
				if (mailBoxClass == null || !mailBoxClass.getName().equals("mailbox")) {
					return true;
				}

				// The enclosing scope's name is appended when there is one, giving for example
				// 'mailbox' is used in 'my_env'.
				RfNamedElement scope = rfElement.getEnclosingScope();
				addHit(rfElement,
						"'mailbox' is used" + (scope == null ? "" : " in '" + scope.getName() + "'"));
			}

			return true;
		};

		project.getRfProject().accept(visitor);
	}
}
