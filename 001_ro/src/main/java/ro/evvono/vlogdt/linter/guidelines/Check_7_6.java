/*
 * Reports OVM or UVM field macros used anywhere in the declaration of a component class. Each
 * non-waived component from the project gets its own definition visitor. That visitor receives
 * every macro call found in the declaration and reports each reparse stack entry that names a
 * field macro. Waived paths are skipped inside the walk as well. An exception from one component's
 * walk is reported and logged before the loop moves on to the next component.
 */
package ro.evvono.vlogdt.linter.guidelines;

import java.util.Arrays;
import java.util.HashSet;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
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
import ro.evvono.vlogdt.linter.utils.XVMMacros;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.parser.ReparseInfo;

@CheckVersion("18.1.33")
@CheckID("XVM.7.6")
@CheckName("XVM.7.6")
@CheckLabel(labels = {RuleLabel.BANNED_API, RuleLabel.REGISTRATION_MACRO, RuleLabel.COMPONENT, RuleLabel.FIELD, RuleLabel.VERIFICATION})
@CheckTitle("Do not use XVM field macros in XVM components")
@CheckDescription("Do not use XVM field macros in XVM components.\n" + 
		"\nCheck supports pre-waiving.")
public class Check_7_6 extends OVMComplianceCheck {

	private HashSet<String> fieldMacros;
	
	public Check_7_6(OVMProject project, OVMComplianceCategory category) {
		super(project, category);

		fieldMacros = new HashSet<String>();
		fieldMacros.addAll(Arrays.asList(XVMMacros.OVM_FIELD_MACRO_NAMES));
		fieldMacros.addAll(Arrays.asList(XVMMacros.UVM_FIELD_MACRO_NAMES));
	}

	@Override
	public void runCheck() {

		for (RfClass rfClass : project.getAllComponents().values()) {

			if ((rfClass.getDeclaration() != null)
					&& isExcludedPath(rfClass.getDeclaration().getParserPath())) {
				continue;
			}

			// The timeout is checked once per component, before its walk.
			checkTimeout();

			// The component is held only so it can be named in the message.
			MacroCallVisitor macroCallVisitor = new MacroCallVisitor(rfClass);

			try {
				rfClass.getDeclaration().visit(macroCallVisitor);
			}
			catch (Exception e) {

				project.notifyCheckException(this, e);
				DVTLogger.INSTANCE.logError(e);
			}
		}
	}

	private class MacroCallVisitor extends LintUtils.MacroCallDefVisitor {

		private RfClass component;

		public MacroCallVisitor(RfClass component) {
			this.component = component;
		}

		@Override
		protected void visitMacroCall(RfDefElement parent, ReparseInfo info, RfNamedElement occurrenceElement) {
			// Every entry of the reparse stack is tested, so a field macro expanded through
			// another macro is also reported; two matching entries give two hits on the same line.
			for (ReparseInfo.ReparseElement reparseElement : info.getReparseStack()) {

				String lastReparseMacroName = "`" + reparseElement.getReparseMacroName();

				if (fieldMacros.contains(lastReparseMacroName)) {

					String info1 = "XVM field macro '" + lastReparseMacroName + "' "
							+ "is used in component '" + ((RfNamedElement) component).getName() +"'!";

					// Hits are placed at the parent definition's path and start line, not at the
					// occurrence element.
					addHit(parent.getParserPath(), parent.getStartLine(), info1, null);
				}
			}			
		}

		@Override
		protected void onStep() {
			Check_7_6.this.checkTimeout();
		}

		@Override
		protected boolean isSkippedPath(ParserPath fileId) {

			// Waived files are skipped during the walk.
			return Check_7_6.this.isExcludedPath(fileId);
		}
	}

	private boolean isExcludedPath(ParserPath fileId) {

		return project.getProjectWaivers().isPathWaived(fileId, this);
	}
}
