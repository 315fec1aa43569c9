/*
 * Reports constructors of classes derived from the library object base class when their argument
 * from getArgumentWithPrefix("", 2) is a string with a default other than an empty string literal.
 * The base is uvm_pkg::uvm_object when the library kind is 2 and ovm_pkg::ovm_object otherwise. If
 * that class is not found, nothing is checked.
 */
package ro.evvono.vlogdt.linter.standard.checks;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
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
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;
import ro.evvono.vlogdt.model.reflection.predefined.RfStringType;

@CheckVersion("18.1.35")
@CheckID("XVM69")
@CheckName("XVM69")
@CheckLabel(labels = {RuleLabel.OBJECT, RuleLabel.CONSTRUCTOR, RuleLabel.ARGUMENT, RuleLabel.VERIFICATION})
@CheckTitle("XVM object constructor argument must have an empty string as default value")
@CheckDescription("XVM object constructor argument must have an empty string as default value.")
public class CheckOVM69 extends OVMComplianceCheck {
	public CheckOVM69(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		RfClass objectBaseClass;
		if (project.getLibraryKind() == 2) {
			objectBaseClass = project.getRfProject().getClass("uvm_pkg::uvm_object", true);
		} else {
			objectBaseClass = project.getRfProject().getClass("ovm_pkg::ovm_object", true);
		}
		if (objectBaseClass == null)
			return;

		try {

			// The walk visits every reflection element and returns true after each one, reported
			// or not. Any exception ends the walk and is only logged.
			project.getRfProject().accept(ref -> {
				if (!(ref instanceof RfFunction))
					return true;

				RfFunction constructorFunction = (RfFunction)ref;
				if (!constructorFunction.isConstructor())
					return true;

				// check if it belongs to a class
				RfNamedElement enclosingScope = constructorFunction.getEnclosingScope();
				if (!(enclosingScope instanceof RfClass))
					return true;

				// only for OVM_objects
				if (!((RfClass) enclosingScope).isSubClass(objectBaseClass))
					return true;

				// A constructor without such an argument is not reported.
				RfField argument = constructorFunction.getArgumentWithPrefix("", 2);
				if (argument == null)
					return true;

				checkTimeout();
				IRfNamedElement type = argument.getAssociatedType();
				// The alias is translated once, so a typedef of string still counts as a string.
				if (type instanceof RfTypeAlias) {
					type = ((RfTypeAlias)type).getTranslatedType();
				}
				if (!(type instanceof RfStringType))
					return true;

				String defaultValue = argument.getInitialValue(false);
				// Example: name = "" passes and name = "my_obj" is reported. A null initial value
				// is accepted.
				if (defaultValue == null || defaultValue.equals("\"\""))
					return true;
				String msg = "The class '" + enclosingScope.getName() + "' constructor's argument " +
						"'" + argument.getName() + "' default value is not an empty string!";
				addHit(constructorFunction, msg);

				return true;
			});
		} catch (Exception e){
			DVTLogger.INSTANCE.logError(e);
		}
	}
}
