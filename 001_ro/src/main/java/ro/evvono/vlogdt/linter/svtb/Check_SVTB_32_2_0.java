/*
 * Reports string-typed function arguments that are not passed by `ref`, since a string passed by
 * value is copied. `checkArgument` resolves the argument's type and unwraps an alias. It reports
 * the argument only when the result is the scalar type named exactly "string" and the argument is
 * not `ref`. With `skipConstructors` on, no constructor argument is reported.
 */
package ro.evvono.vlogdt.linter.svtb;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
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
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfScalarType;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;

@CheckVersion("3.5.24")
@CheckID("SVTB.32.2.0")
@CheckName("SVTB.32.2.0")
@CheckLabel(labels = {
		RuleLabel.PERFORMANCE,
		RuleLabel.STRING,
		RuleLabel.ARGUMENT,
		RuleLabel.METHOD
})
@CheckTitle("Pass strings by reference unless otherwise needed")
@CheckDescription("Pass strings by reference to avoid useless copies. When the arguments are large, it can be undesirable to copy the arguments.\n" +
		"\n" +
		"FYR, an argument has one of the following directions:\n" +
		"- input // copy value in at beginning\n" +
		"- output // copy value out at end\n" +
		"- inout // copy in at beginning and out at end\n" +
		"- [const] ref // pass reference")
public class Check_SVTB_32_2_0 extends AbstractArgumentTypePerformanceCheck {
	public Check_SVTB_32_2_0(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@CheckParameter(name = "skipConstructors", defaultValue = "false", type = CheckParameterType.BOOLEAN, required = CheckParameterRequired.OPTIONAL, description = "Do not flag constructor arguments.")
	private boolean skipConstructors;

	@Override
	void checkArgument(RfFunction function, RfField field) {
		// Constructors are skipped only when the option is enabled; by default their string
		// arguments are reported like any other.
		if (skipConstructors && function.isConstructor())
			return;

		// check if it has string type
		IRfNamedElement type = field.getAssociatedType();
		// Unwrapping the alias lets a typedef of `string` be caught as well.
		if (type instanceof RfTypeAlias)
			type = ((RfTypeAlias) type).getTranslatedType();

		if (!(type instanceof RfScalarType))
			return;
		// The name test is exact and case-sensitive, so other scalar types never match.
		if (!"string".equals(type.getName()))
			return;

		if (field.isRef())
			return;

		// For example, an input argument `name` of type `string` yields "input argument 'string
		// name' of …() should be passed by reference!", with the function's full name in place of
		// the dots.
		addHit(field,
				field.getDirectionString() + " argument '" + field.getAssociatedTypeName() + " " + field.getName() + "' of " + function.getFullName() + "() should be passed by reference!");
	}
}
