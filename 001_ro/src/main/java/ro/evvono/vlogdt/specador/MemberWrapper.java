/*
 * Picks the output folder for a member from the kind of its enclosing scope, appending module,
 * interface, package or class folders to the Wrapper's base path.
 */
package ro.evvono.vlogdt.specador;

import java.io.File;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.specador.LanguageContributor;
import ro.evvono.dvt.wizards.specador.SpecadorModel;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfInterface;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPackage;

public class MemberWrapper extends Wrapper {

	MemberWrapper(SpecadorModel model, RfNamedElement ele) {
		super(model, ele);
	}

	public String getFullPath() {
		// The checks run in order (module, interface, package, class); a scope of any other kind
		// falls through to the base path.
		if (wrappedElement.getEnclosingScope() instanceof RfModule) {
			return super.getFullPath() + "modules" + File.separator;
		} else if (wrappedElement.getEnclosingScope() instanceof RfInterface) {
			return super.getFullPath() + "interfaces" + File.separator;
		} else if (wrappedElement.getEnclosingScope() instanceof RfPackage) {
			return super.getFullPath() + "packages" + File.separator + getPackageName() + File.separator;
		} else if (wrappedElement.getEnclosingScope() instanceof RfClass) {
			// For a class scope, the folder is the contributor's class path, placed under the
			// folder of whatever contains the class.
			RfClass enclosingClass = (RfClass) wrappedElement.getEnclosingScope();
			String classPath = LanguageContributor.get(LanguageKind.VLOG).getClassPath(enclosingClass, false);
			if (!classPath.isEmpty()) {
				classPath += File.separator; // no trailing separator for an empty class path
			}

			// A class inside a module is tested before the package case, so it goes under
			// "modules" even if it also has an enclosing package.
			if (enclosingClass.getEnclosingScope(RfModule.class) != null) {
				return super.getFullPath() + "modules" + File.separator + classPath;
			}

			if (enclosingClass.getEnclosingPackage() != null) {
				// Example: with class path "C" and package "P", the result is the base path
				// followed by packages/P/C/.
				return super.getFullPath() + "packages" + File.separator + getPackageName() + File.separator + classPath;
			}

			return super.getFullPath() + "classes" + File.separator + classPath;
		}

		return super.getFullPath();
	}

}
