/*
 * Reports creations of classes that belong to the versioned XVM package but are not allowed by
 * exact name or by full pattern match. It also reports creations whose resolved type is not a
 * class. runCheck walks the whole model twice with the inherited InstantiationVisitor.
 * resolveCreatedElement overrides a hook of the base class; it reports hits itself and returns
 * null on every path.
 */
package ro.evvono.vlogdt.linter.guidelines;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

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
import ro.evvono.vlogdt.linter.utils.OVMUtils;
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPackage;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;

/**
 * The following classes are the only XVM classes allowed to be instantiated. All
 * the other XVM classes from the xvm_pkg are forbidden for direct user use.
 * 
 */
@CheckVersion("3.1")
@CheckID("XVM.7.2")
@CheckName("XVM.7.2")
@CheckLabel(labels = { RuleLabel.BANNED_API, RuleLabel.CLASS_INSTANTIATION, RuleLabel.VERIFICATION })
@CheckTitle("Only the following XVM classes can be instantiated")
@CheckDescription("The following classes are the only XVM classes allowed to be instantiated.\n"
		+ "All the other XVM classes from the xvm_pkg are forbidden for direct user use.\n"
		+ "\nImplementation Notes:\n"
		+ "If the instantiated class name does not start with ''xvm'' and it cannot be resolved, it is ignored."
		+ "\n\nCheck supports pre-waiving.")
public class Check_7_2 extends AbstractCreateVsNewCheck {
	public Check_7_2(OVMProject linter, OVMComplianceCategory category) {
		super(linter, category);
	}

	// Each name is compared with the created class's simple name using exact string equality.
	@CheckParameter(name = "allowedClassNames", description =
				"Comma separated list of class names, for example xvm_object, xvm_table_printer.", defaultValue =
				"xvm_analysis_port, xvm_put_port, xvm_get_port, xvm_analysis_export, xvm_put_export, xvm_get_export, xvm_tlm_analysis_fifo, xvm_tlm_fifo, xvm_event", type = CheckParameterType.CSL_STRING, required = CheckParameterRequired.OPTIONAL)
	protected HashSet<String> allowedClassNames;
	// Patterns must match the entire class name. The default is empty, which allows no extra
	// names.
	@CheckParameter(name = "allowedClassPatterns", description = "Comma separated list of class name patterns, "
			+ "for example: \"xvm_(analysis|put|get)_port , xvm_s.*\".", defaultValue = "", type = CheckParameterType.CSL_REGEX, required = CheckParameterRequired.OPTIONAL)
	protected HashSet<Pattern> allowedClassPatterns;

	// This initializer reads project, so it relies on it being set once the superclass constructor
	// has run.
	final private String packageName = OVMUtils.versionedName(project.getLibraryKind(), "_pkg");

	@Override
	public void runCheck() {
		// Each pass uses a new visitor, once with the flag true and once with it false.
		project.getRfProject().visitHidObject(null, new InstantiationVisitor(true));
		project.getRfProject().visitHidObject(null, new InstantiationVisitor(false));
	}

	// Accepts the class if its simple name is listed or fully matched by a non-null pattern.
	// Otherwise it reports only when the class's direct enclosing package has the versioned XVM
	// package name, so a class with no enclosing package is never reported.
	protected void checkClass(ParserPath path, RfHid hid, RfClass rfClass, Set<String> allowedClassNames, Set<Pattern> allowedPatterns) {
		String className = rfClass.getName();
		// check if className is in allowedClassNames list
		if (allowedClassNames.contains(className))
			return;

		for (Pattern pattern : allowedPatterns) {
			if (pattern != null) {
				if (pattern.matcher(className).matches())
					return;
			}
		}

		final RfPackage enclosingPackage = rfClass.getEnclosingPackage();

		// checks if we are instantiating a class defined in the XVM package
		if (enclosingPackage != null) {
			if (packageName.equals(enclosingPackage.getName())) {
				addHits(path, hid, "Forbidden class instantiation: " + rfClass.getName());
			}
		}
	}

	@Override
	protected RfNamedElement resolveCreatedElement(ParserPath path, IHidObject hid, RfHid hhid, IRfNamedElement createdElement) {
		// A type that is null or unresolved produces no hit at all.
		RfNamedElement resolvedElement = resolveFieldType(hid, createdElement);
		if (resolvedElement == null || resolvedElement instanceof RfAssociatedType.RfUnresolvedTypeInfo)
			return null;

		RfClass rfClass;
		// The second comparison always holds once the assignment has run, so the condition amounts
		// to the instanceof test plus binding rfClass.
		if ((resolvedElement instanceof RfClass) && (rfClass = (RfClass) resolvedElement) == (RfClass) resolvedElement) {
			String className = rfClass.getName();
			// check if className is in allowedClassNames list
			if (allowedClassNames.contains(className))
				return null;

			// Null patterns are skipped, and a full match on any remaining pattern accepts the
			// class.
			for (Pattern pattern : allowedClassPatterns) {
				if (pattern != null) {
					if (pattern.matcher(className).matches())
						return null;
				}
			}

			// Only the direct enclosing package is compared, unlike a walk through all enclosing
			// scopes.
			final RfPackage enclosingPackage = rfClass.getEnclosingPackage();
			// checks if we are instantiating a class defined in the XVM package
			if (enclosingPackage != null) {
				if (packageName.equals(enclosingPackage.getName())) {
					addHits(path, hhid, "Forbidden class instantiation: " + className);
					return null;
				}
			}
		} else {
			// A resolved element that is not a class is reported with its full name.
			addHits(path, hhid, "Created type '" + resolvedElement.getFullName() + "' is not a class");
			return null;
		}

		// Reaching this point means an allowed or non-XVM class, which is accepted silently.
		return null;
	}
}
