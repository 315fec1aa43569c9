/*
 * Reports print and sprint calls on sequence item objects that are not inside conditional code.
 * runCheck visits every hierarchical identifier together with the element it was found in.
 * checkConditionalPrint resolves the receiver's type and keeps only classes that descend from the
 * project's sequence item class. It then tests whether the scope of the call lies in a conditional
 * block, and each call that does not adds one hit naming the enclosing method.
 */
package ro.evvono.vlogdt.linter.standard.checks;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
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
import ro.evvono.vlogdt.model.reflection.IRfScope;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;

@CheckVersion("3.1")
@CheckID("MSUM")
@CheckName("MSUM")
@CheckLabel(labels = {RuleLabel.MESSAGING, RuleLabel.CONDITIONAL, RuleLabel.PERFORMANCE, RuleLabel.VERIFICATION})
@CheckTitle("Conditional Printing")
@CheckDescription("For performance reasons, it is recommended to conditionally execute printing informational messages when data items are being printed.\n\n"
		          + "Example\n"
		          + "function func();\n"
		          + "  item.print();      // not allowed\n"
		          + "  if (condition) begin\n"
		          + "    item.print();    // allowed\n"
		          + "  end\n"
		          + "endfunction")
public class CheckMSUM extends OVMComplianceCheck {

	public CheckMSUM(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}
	
	@Override
	public void runCheck() {
		RfProject rfProject = project.getRfProject();
		// With no parsed project there is nothing to visit.
		if (rfProject==null) {
			return;
		}
		LintUtils.forEachHid(rfProject, (context) -> {
			// context.getElement() is the scope the identifier was found in; it is used both to
			// resolve the receiver and for the conditional-block test.
			checkConditionalPrint(context.getParserPath(), context.getHid(), context.getElement());
		}, this);
	}

	// functionScope must also be an IRfScope, because it is cast to one for the conditional-block
	// test.
	public void checkConditionalPrint(ParserPath parserPath, RfHid hid, RfNamedElement functionScope) {
		IRfNamedElement element = hid.getElement();
		RfFunction function;
		if(element instanceof RfFunction){
			function = (RfFunction) element;
			String name = function.getName();
			if(name.equals("print") || name.equals("sprint")) {
				// The filter uses the receiver's type, not the class declaring print, so
				// item.print() on a class derived from the sequence item counts even when print is
				// inherited.
				RfNamedElement decl = LintUtils.getReceiverType(hid, functionScope, function);
				RfClass rc;
				if(decl instanceof RfClass) {
					rc = (RfClass) decl;
					// Calls on any other receiver type, such as a component, are ignored.
					if (!LintUtils.hasAncestor(rc, project.sequenceItemClass)) {
						return;
					}
					// Used only to put the enclosing method's name into the message.
					RfNamedElement enclosingScope = LintUtils.getEnclosingMethod(parserPath, function, hid);
					// The test uses the scope the call was found in: in the description's example,
					// the first item.print() sits directly in the function body and is reported,
					// while the one inside the if block is not.
					if(!LintUtils.isInConditionalBlock((IRfScope) functionScope)) {
						addHits(parserPath, hid,
								"'" + function.getName() + "()' is not called in conditional code in " + enclosingScope.getName());
					}
				}
			}
		}
	}
}
