/*
 * Concrete PSS search contributor: the nature check and partition handling come from the common
 * base, while element and scope queries answer with fixed results, reporting nothing as
 * instantiable, an empty scope description and null for scope, element and file lookups.
 */
package ro.evvono.pssdt.model.reflection.views;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.IDVTFile;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;

public class PSSSearchContributor extends PSSSearchContributorCommon {

	@Override
	public boolean isInstantiable(IRfNamedElement element) {
		return false;
	}

	@Override
	public String getScopeInfo(IProject proj, ParserPath doc, int line,
			int column) {
		return "";
	}

	@Override
	public IRfDefElement getScope(IProject proj, ParserPath doc, int line,
			int column) {
		return null;
	}

	@Override
	public IRfNamedElement getElementFromString(IProject prj, String elemString) {
		return null;
	}

	@Override
	public IDVTFile getIDVTFile(IFile proxy) {
		return null;
	}
}
