package ro.evvono.dvt.ui.views.factory.overrides;

import java.util.List;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.interpreter.IXXVMFactoryOverrideElement;
import ro.evvono.dvt.interpreter.IXXVMObject;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;

public class FactoryOverridesViewUtils {
	
	private static FactoryOverridesViewUtils instance;

	private static final Object lock = new Object();

	/**
	 * A lazily created singleton shared by the whole view.
	 */
	public static FactoryOverridesViewUtils getInstance() {
		if (instance == null) {
			synchronized (lock) {
				instance = new FactoryOverridesViewUtils();
			}
		}
		return instance;
	}

	/**
	 * Opens the editor and selects the source for an element from the Verification Top tree  
	 * @param path the element is obtained from path
	 * @param project the editor / outline is opened on this project
	 * 
	 * */
	public void openInfo(TreePath path, IProject project) {
		GoToInfo openInfo = getGoToInfo(path);
		
		if (openInfo == null) {
			return;
		}
		
		openInfo.open(project, true);
	}
	
	/**
	 * Returns the source location of the IXXVMObject attached to the element of the given path
	 * @param path the path from the tree
	 * */
	public GoToInfo getGoToInfo(TreePath path) {
		Object obj = path.getElement();
		
		if (!(obj instanceof IDVTElementWrapper)) {
			return null;
		}
		
		Object xxvmObject = ((IDVTElementWrapper) obj).getAdditionalInfo("object");

		if(!(xxvmObject instanceof IXXVMObject)){
			return null;
		}
		
		GoToInfo xxvmObjInfo = ((IXXVMObject) xxvmObject).getGoToInfo();
		
		if (xxvmObjInfo == null) {
			return null;
		}
		
		return xxvmObjInfo;
	}
	
	public GoToInfo getLastOverrideGoToInfo(TreePath path) {
		Object obj = path.getElement();
		
		if (!(obj instanceof IDVTElementWrapper)) {
			return null;
		}
		
		Object rfElement = ((IDVTElementWrapper) obj).getRfElement();

		if(!(rfElement instanceof IXXVMFactoryOverrideElement)){
			return null;
		}
		
		IXXVMFactoryOverrideElement overrideElement = (IXXVMFactoryOverrideElement)rfElement;
		
		List<IXXVMFactoryOverrideElement> parents = overrideElement.getParents();
		
		GoToInfo goToInfo = null;
		
		// With no parents, the override's own location is used; otherwise the location of the last
		// parent in the chain.
		if( parents.isEmpty() ){
			goToInfo = overrideElement.getGoToInfo();
		}
		else{
			goToInfo = parents.get(parents.size() - 1).getGoToInfo();
		}

		return goToInfo;
	}
	
	public GoToInfo getSourceInfo(TreePath path, boolean sourceType) {
		Object obj = path.getElement();
		
		if (!(obj instanceof IDVTElementWrapper)) {
			return null;
		}

		
		Object rfElement = ((IDVTElementWrapper) obj).getRfElement();
		
		if(!(rfElement instanceof IXXVMFactoryOverrideElement)){
			return null;
		}

		IRfNamedElement source = null;
		// true selects the original type's source; false selects the override type's source.
		if( sourceType == true){
			source = ((IXXVMFactoryOverrideElement)rfElement).getOriginalElement();
		}
		else{
			source = ((IXXVMFactoryOverrideElement)rfElement).getOverrideElement();
		}
		
		if(source == null ){
			return null;
		} else {
			return GoToInfo.sourceOf(source);
		}
	}
	
	public String getCopyName(TreePath path) {
		Object obj = path.getElement();
		
		if (!(obj instanceof IDVTElementWrapper)) {
			return null;
		}
		
		Object xxvmObject = ((IDVTElementWrapper) obj).getAdditionalInfo("object");

		if(!(xxvmObject instanceof IXXVMObject)){
			return null;
		}
		
		String path_ovm = ((IXXVMObject)xxvmObject).getFullName();
		
		if(path_ovm == null){
			DVTLogger.INSTANCE.logError("unable to copy to clipboard sanitized full name");
			return null;
		}
		
		// Dots in the full name are replaced by slashes, so "top.env.agent" becomes
		// "top/env/agent".
		return path_ovm.replace('.', '/');
	}

}
