/*
 * Looks up the library package, its object registry, factory and component classes, and their
 * public override-setting functions. It then pairs each function with a lambda that pulls two hid
 * objects out of a call to it. Subclasses use the map returned by reportTimeouts to know which
 * calls to inspect and which arguments to read. The lookups chain in a fixed order: package first,
 * then class, then function.
 */
package ro.evvono.vlogdt.linter.guidelines;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfPackage;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;

public abstract class AbstractOverrideMethodCheck extends OVMComplianceCheck {
	protected AbstractOverrideMethodCheck(OVMProject project, OVMComplianceCategory lintChkCat) {
		super(project, lintChkCat);
	}
	
	/**
	 * Yields objects only when the hid two levels above the call is named type_id. In that case it
	 * returns that hid's own parent and the first argument value; otherwise the list stays empty,
	 * so callers must handle zero entries.
	 */
	protected static Function<RfHidAccessArgs, List<IHidObject>> typeIdArgs = (args) -> {
		ArrayList<IHidObject> typeNameAndCopyHids = new ArrayList<>();
		Hid baseHid = args.getParentHid() != null ? args.getParentHid().getParentHid() : null;
		if (baseHid != null && "type_id".equals(baseHid.getName())) {
			typeNameAndCopyHids.add(baseHid.getParentHid());
			typeNameAndCopyHids.add(args.getArgumentValues().get(0));
		}
		return typeNameAndCopyHids;
	};
	
	/**
	 * Expects at least two argument values and returns the first and second in call order.
	 */
	protected static Function<RfHidAccessArgs, List<IHidObject>> firstTwoArgs = (args) -> {
		ArrayList<IHidObject> typeNameAndCopyHids = new ArrayList<>();
		typeNameAndCopyHids.add(args.getArgumentValues().get(0));
		typeNameAndCopyHids.add(args.getArgumentValues().get(1));
		return typeNameAndCopyHids;
	};
	
	/**
	 * Like firstTwoArgs, but skips the first argument, so it expects at least three values.
	 */
	protected static Function<RfHidAccessArgs, List<IHidObject>> secondAndThirdArgs = (args) -> {
		ArrayList<IHidObject> typeNameAndCopyHids = new ArrayList<>();
		typeNameAndCopyHids.add(args.getArgumentValues().get(1));
		typeNameAndCopyHids.add(args.getArgumentValues().get(2));
		return typeNameAndCopyHids;
	};
	
	/**
	 * Returns the first package whose name is the first library prefix plus _pkg (a prefix of ovm
	 * gives ovm_pkg), or null when the project has no such package.
	 */
	protected RfPackage onElement() {
		RfPackage ovmPkg = null;
		String pkgName = project.getLibraryKindPrefixes()[0] + "_pkg";
		for (RfPackage pkg : project.getRfProject().getAllPackages(true)) {
			if (pkgName.equals(pkg.getName())) {
				ovmPkg = pkg;
				break;
			}
		}
		return ovmPkg;
	}
	
	/**
	 * The class name is built the same way, so clsName must begin with the separator, as in
	 * _factory.
	 */
	protected RfClass findRegistryClass(RfPackage ovmPkg, String clsName) {
		String overrideClsName = project.getLibraryKindPrefixes()[0] + clsName;
		return ovmPkg.getClassWithPrefix(
				overrideClsName,
				1,
				1);
	}
	
	protected RfFunction findOverrideFunction(RfClass cls, String name) {
		return cls.getFunctionWithPrefix(
				name,
				1,
				1,
				IRfNamedElement.AccessModifier.SHOW_PUBLIC);
	}
	
	/**
	 * All or nothing: a missing package, a missing class or any of the ten looked-up functions
	 * makes the whole result null rather than a partial map, so callers must check for null.
	 */
	protected Map<RfFunction, Function<RfHidAccessArgs, List<IHidObject>>> reportTimeouts() {
		HashMap<RfFunction, Function<RfHidAccessArgs, List<IHidObject>>> result = new HashMap<>();
		RfPackage ovmPkg = onElement();
		if (ovmPkg == null) {
			return null;
		}
		RfClass cls = null;
		RfFunction fun = null;

		cls = findRegistryClass(ovmPkg, "_object_registry");
		if (cls == null) {
			return null;
		}
		fun = findOverrideFunction(cls, "set_type_override");
		if (fun == null) {
			return null;
		}
		result.put(fun, typeIdArgs);
		
		fun = findOverrideFunction(cls, "set_inst_override");
		if (fun == null) {
			return null;
		}
		result.put(fun, typeIdArgs);

		cls = findRegistryClass(ovmPkg, "_factory");
		if (cls == null) {
			return null;
		}
		fun = findOverrideFunction(cls, "set_type_override_by_type");
		if (fun == null) {
			return null;
		}
		result.put(fun, firstTwoArgs);
		
		fun = findOverrideFunction(cls, "set_type_override_by_name");
		if (fun == null) {
			return null;
		}
		result.put(fun, firstTwoArgs);
		
		fun = findOverrideFunction(cls, "set_inst_override_by_type");
		if (fun == null) {
			return null;
		}
		result.put(fun, firstTwoArgs);
		
		fun = findOverrideFunction(cls, "set_inst_override_by_name");
		if (fun == null) {
			return null;
		}
		result.put(fun, firstTwoArgs);

		cls = findRegistryClass(ovmPkg, "_component");
		if (cls == null) {
			return null;
		}
		fun = findOverrideFunction(cls, "set_type_override_by_type");
		if (fun == null) {
			return null;
		}
		result.put(fun, firstTwoArgs);
		
		fun = findOverrideFunction(cls, "set_type_override");
		if (fun == null) {
			return null;
		}
		result.put(fun, firstTwoArgs);
		
		// On the component class only the two instance override functions read the second and
		// third arguments; its type override functions read the first two.
		fun = findOverrideFunction(cls, "set_inst_override_by_type");
		if (fun == null) {
			return null;
		}
		result.put(fun, secondAndThirdArgs);
		
		fun = findOverrideFunction(cls, "set_inst_override");
		if (fun == null) {
			return null;
		}
		result.put(fun, secondAndThirdArgs);
		
		return result;
	}

}
