/*
 * Search support for PSS elements built on PSSSearchContributorCommon. Only component structs
 * count as instantiable. Scope lookups are delegated to RfEnclosingScopeUtils by column. A dotted
 * or ::-qualified name is resolved to a model element by trying library and local-member prefixes
 * in turn, and workspace files are mapped to their PSS model files.
 */
package ro.evvono.pssdt.model.reflection.views;

import java.util.Collection;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.IDVTFile;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfElementPath;
import ro.evvono.pssdt.model.IPSSModel;
import ro.evvono.pssdt.model.PSSModelManager;
import ro.evvono.pssdt.model.reflection.RfLibrary;
import ro.evvono.pssdt.model.reflection.RfNamedElement;
import ro.evvono.pssdt.model.reflection.RfProject;
import ro.evvono.pssdt.model.reflection.RfStruct;
import ro.evvono.pssdt.model.reflection.util.RfEnclosingScopeUtils;
import ro.evvono.pssdt.utils.Utils;

/**
 * PSSSearchContributor - The class that offers a collection of needed util methods :
 *
 */
public class PSSSearchContributor extends PSSSearchContributorCommon{

    public boolean isInstantiable(IRfNamedElement element) {
        if (element instanceof RfStruct && ((RfStruct) element).isComponent()) {
            return true;
        } else {
            return false;
        }
    }

    public String getScopeInfo(IProject project, ParserPath file, int line,
            int col) {
        // Only project, file and column reach the lookup.
        return RfEnclosingScopeUtils.getScopeInfo(project, file, col);
    }

    public IRfDefElement getScope(IProject project, ParserPath file, int line,
            int col) {
        return RfEnclosingScopeUtils.getScope(project, file, col);
    }

    /**
     * Create a rf element from a string
     * @param project
     * @param elementName
     */
    public IRfNamedElement getElementFromString(IProject project, String elementName) {

        RfProject rfProject = Utils.getRfProject(project);

        if (rfProject == null) {
            return null;
        }

        String temp = elementName;
        temp = temp.replace(".", " ");
        temp = temp.replace("::", " ");

        String[] split = RfElementPath.SPLIT_PATTERN.split(temp, 2);
        RfLibrary package_ = rfProject.getLibraryWithPrefix(split[0], 1);
        if (package_ != null) {
            // A lone head, or one with an empty remainder, names the library itself.
            if (split.length == 1  || split[1].isEmpty() ) {
                return package_;
            } else {
                return RfElementPath.fromString(getNature() + " " + package_.getName() + " " + split[1]).toNamedElement(project);
            }
        }

        for (RfLibrary pkg : rfProject.getLibraries()) {
            String pkgPrefix = pkg.getName() + " ";

            // A found local member is returned directly unless further parts follow it; then the
            // whole name is resolved under the library.
            split = RfElementPath.SPLIT_PATTERN.split(temp, 2);

            // This lookup depends only on the project, so it gives the same result on every pass;
            // only the library prefix used in the built path changes.
            IRfNamedElement subPkg = rfProject.getLocalMember(null, split[0], null);
            if (subPkg != null) {
                if (split.length == 1 || split[1].isEmpty() ) {
                    return subPkg;
                } else {
                    return RfElementPath.fromString(getNature() + " " + pkgPrefix +  split[0] + " " + split[1]).toNamedElement(project);
                }
            }

            Collection<RfNamedElement> members = rfProject.getLocalMembers();
            if (members == null || members.isEmpty()) {
                continue;
            }
            for (RfNamedElement subPackage : members) {
                String subPackagePrefix = subPackage.getName() + " ";
                // The full converted name is appended after the library and member prefixes, so it
                // is resolved as a path below that member.
                IRfNamedElement result = RfElementPath.fromString(
                    getNature() + " " + pkgPrefix +  subPackagePrefix + temp).toNamedElement(project);
                if (result != null) {
                    return result;
                }
            }
        }
        return null;
    }

    /**
     * Returns null when no PSS model exists; otherwise it returns the model's file for this
     * workspace file, cast to IDVTFile.
     */
    public IDVTFile getIDVTFile(IFile file) {
        IPSSModel pssModel = PSSModelManager.getInstance().getPSSModel();
        if (null == pssModel) {
            return null;
        }
        return (IDVTFile) pssModel.getPSSFile(file);
    }

}
