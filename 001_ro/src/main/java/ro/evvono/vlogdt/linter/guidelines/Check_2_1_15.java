/*
 * Flags components built with new instead of the factory. runCheck does nothing when the project
 * has no components; otherwise it walks all hid objects once with InstantiationVisitor(false). The
 * parent class calls resolveCreatedElement for each instantiation found. That method returns the
 * created class only when it is a component not excluded by the two parameters, and null
 * otherwise.
 */
package ro.evvono.vlogdt.linter.guidelines;

import java.util.HashSet;
import java.util.Map;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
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
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;

@CheckVersion("3.1")
@CheckID("XVM.2.1.15")
@CheckName("XVM.2.1.15")
@CheckLabel(labels = {RuleLabel.FACTORY_CREATE, RuleLabel.COMPONENT, RuleLabel.VERIFICATION })
@CheckTitle("Components shall not be constructed directly")
@CheckDescription("Components must be created using the factory and not directly constructed with new. This allows a component to be replaced using the factory override methods.\n" +
		"Example:\n" +
		"Not Allowed:\n" +
		"x_driver m_driver_h = new();\n" +
		"Allowed:\n" +
		"x_driver_h = x_driver::type_id::create(\"m_driver_h\", this);\n\n"+
		 "Check supports pre-waiving.")
public class Check_2_1_15 extends AbstractCreateVsNewCheck {
	private static final String SKIP_NON_FACTORY_PARAM = "skipNonFactoryRegisteredClasses";
	private static final String SKIP_PREFIXES_PARAM = "skipClassesWithPrefixes";


	// When true, a component class also needs hasUtilsMacro to be true before its creation is
	// returned.
	@CheckParameter(name = SKIP_NON_FACTORY_PARAM,
			type = CheckParameterType.BOOLEAN,
			defaultValue = "false",
			required = CheckParameterRequired.OPTIONAL,
			description = "Skip checking uvm_object based classes creation that are not registered with the factory.")
	protected boolean skipNonFactoryClasses;

	// Prefixes are matched against the class's full name, so they must include the package scope,
	// as in "uvm_pkg::uvm_".
	@CheckParameter(name = SKIP_PREFIXES_PARAM,
			type = CheckParameterType.CSL_STRING,
			defaultValue = "",
			required = CheckParameterRequired.OPTIONAL,
			description = "Comma separated list of class prefixes to skip checking, for example uvm_pkg::uvm_.")
	protected HashSet<String> skipPrefixes;

	public Check_2_1_15(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		// Returns early when the map is null or empty, so no hid walk happens for projects without
		// components.
		Map<String, RfClass> compMap = this.project.getAllComponents();
		if (compMap == null || compMap.isEmpty()) {
			return;
		}

		project.getRfProject().visitHidObject(null, new InstantiationVisitor(false));
	}

	private boolean isSkippedClass(RfNamedElement clazz) {
		// True when the full name begins with any listed prefix; for example, the prefix
		// "uvm_pkg::uvm_" skips "uvm_pkg::uvm_driver".
		return LintUtils.startsWithAny(clazz.getFullName(), skipPrefixes);
	}

	@Override
	protected RfNamedElement resolveCreatedElement(ParserPath parserPath, IHidObject hidObject, RfHid fieldUsage, IRfNamedElement declaredField) {
		// Anything that does not resolve to a class, including null, is not a component and yields
		// null.
		RfNamedElement fieldType = resolveFieldType(hidObject, declaredField);

		if (!(fieldType instanceof RfClass)) {
			return null;
		}
		RfClass fieldClass = (RfClass)fieldType;

		// Components are keyed by full name; a class counts as a component only if its full name
		// is a key here.
		Map<String, RfClass> compMap = project.getAllComponents();
		// Prefix skips are applied before the component lookup, so a skipped class is never
		// returned even if it is a component.
		if (isSkippedClass(fieldType)) {
			return null;
		}

		boolean isFactoryClass = false;
		// Example: a component class with hasUtilsMacro false is returned when the parameter is
		// false and gets null when it is true.
		if (skipNonFactoryClasses) {
			isFactoryClass = compMap.containsKey(fieldClass.getFullName()) && hasUtilsMacro(fieldClass);
		} else {
			isFactoryClass = compMap.containsKey(fieldClass.getFullName());
		}

		// The returned element is the field's resolved class, not the declared field.
		return isFactoryClass ? fieldType : null;
	}
}
