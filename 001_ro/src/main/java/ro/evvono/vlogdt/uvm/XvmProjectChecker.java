/*
 * Returns the first package in the project's reflection model named from the type's lower-case
 * name plus "_pkg", e.g. uvm_pkg. It returns null when the project has no model, the model lists
 * no packages, or no package name matches.
 */
package ro.evvono.vlogdt.uvm;

import java.util.List;

import org.eclipse.core.resources.IProject;

import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfPackage;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmFactory;

public class XvmProjectChecker {

	private static final String PKG = "_pkg";

	public static RfPackage checkXvmProject(IProject project, RfXvmFactory.RfXvmType type) {
		RfProject prj = RfManager.getInstance().getRfProject(project);
		if (prj != null) {
			List<RfPackage> packages = prj.getAllPackages(true);
			if (packages != null) {
				for (RfPackage pkg : packages) {
					if ((type.toString().toLowerCase() + PKG).equals(pkg.getName())) {
						return pkg;
					}
				}
			}
		}
		return null;
	}

}
