/*
 * Carries the settings of one script refactoring run: the target project, the script, whether
 * linked resources are skipped and the text changes computed per file. setScript also adapts
 * element names to the project. getResources exposes the changed files once setTextChanges has
 * supplied them.
 */
package ro.evvono.vlogdt.ui.refactor.scripts;

import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

import ro.evvono.dvt.ui.refactor.DVTTextFileChange;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfPackage;
import ro.evvono.vlogdt.model.reflection.RfProject;

public class ScriptRefactorInfo {
	private IProject fProject;
	private RefactorScript fScript;
	private boolean fSkipLinkedResources;
	private Map<IFile, DVTTextFileChange> fTextChanges;

	public ScriptRefactorInfo(IProject project, RefactorScript script) {
		fProject = project;
		fScript = script;
	}

	public ScriptRefactorInfo(IProject project) {
		fProject = project;
	}

	public IProject getProject() {
		return fProject;
	}

	public RefactorScript getScript() {
		return fScript;
	}

	/**
	 * Only this setter qualifies names, not the two-argument constructor; items are changed in
	 * place, so calling it twice on the same script adds the prefix twice.
	 */
	public void setScript(RefactorScript script) {
		fScript = script;
		if (fProject == null)
			return;
		RfProject rfProject = RfManager.getInstance().getRfProject(fProject);
		// Without a reflection model, or without an ovm_pkg package among all packages, the script
		// is stored unchanged.
		if (rfProject == null)
			return;
		List<RfPackage> allPkgs = rfProject.getAllPackages(true);
		boolean hasOvmPkg = false;
		for (RfPackage pkg : allPkgs) {
			if ("ovm_pkg".equals(pkg.getName())) {
				hasOvmPkg = true;
				break;
			}
		}
		if (hasOvmPkg == false)
			return;
		// qualify element names with ovm_pkg, except macros
		List<BaseRefactorItem> items = fScript.getItems();
		// For example, item element ovm_object becomes ovm_pkg::ovm_object, while a macro such as
		// `ovm_info or a null element stays as is; other item types are untouched.
		for (BaseRefactorItem item : items) {
			if (item instanceof AdnotateRefactorItem) {
				AdnotateRefactorItem adnotateItem = (AdnotateRefactorItem) item;
				if ((adnotateItem.fElement == null) || adnotateItem.fElement.startsWith("`"))
					continue;
				adnotateItem.fElement = "ovm_pkg::" + adnotateItem.fElement;
			} else if (item instanceof RenameRefactorItem) {
				RenameRefactorItem renameItem = (RenameRefactorItem) item;
				if ((renameItem.fElement == null) || renameItem.fElement.startsWith("`"))
					continue;
				renameItem.fElement = "ovm_pkg::" + renameItem.fElement;
			}
		}
	}

	/**
	 * getItems and getName need a script, from the two-argument constructor or setScript.
	 */
	public List<BaseRefactorItem> getItems() {
		return fScript.getItems();
	}

	public String getName() {
		return fScript.getName();
	}

	public void setSkipLinkedResources(boolean isSelected) {
		fSkipLinkedResources = isSelected;
	}

	public boolean isSkipLinkedResources() {
		return fSkipLinkedResources;
	}

	public void setTextChanges(Map<IFile, DVTTextFileChange> textChanges) {
		fTextChanges = textChanges;

	}

	public IResource[] getResources() {
		// Returns null until setTextChanges has supplied a map; the array order follows the map's
		// key iteration.
		if (fTextChanges == null)
			return null;
		return fTextChanges.keySet().toArray(new IResource[fTextChanges.keySet().size()]);
	}

}
