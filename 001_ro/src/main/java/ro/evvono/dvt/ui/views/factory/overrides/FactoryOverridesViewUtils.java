/*
 * Resolves source locations and copy names for rows of the factory-override tree. Every method
 * expects the TreePath's element to be an IDVTElementWrapper and reads either its "object" info,
 * an IXXVMObject, or its inner element, an IXXVMFactoryOverrideElement; any other shape gives
 * null. Several methods come in equivalent pairs: openSource and openInfo, getLastOverrideLocation
 * and getLastOverrideGoToInfo, getElementLocation and getSourceInfo, getClipboardName and
 * getCopyName.
 */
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

	private static FactoryOverridesViewUtils instance = null;
	private static final Object lock = new Object();

	/**
	 * Creates the shared instance on first call; the class holds no instance state, so any
	 * instance behaves the same.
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
	 * Opens the definition of the row's object in an editor on the given project; nothing happens
	 * when no location is found.
	 */
	public void openSource( TreePath treePath, IProject selectedProject ) {
		GoToInfo info = getObjectLocation(treePath);
		if( info == null ) {
			return;
		}
		
		info.open(selectedProject, true);
	}
	
	/**
	 * The location is the object's definition info; a null at any step is returned as null.
	 */
	public GoToInfo getObjectLocation( TreePath treePath){
		Object dvtElement = treePath.getElement();
		if( !(dvtElement instanceof IDVTElementWrapper) )
			return null;
		IDVTElementWrapper wrapper = (IDVTElementWrapper)dvtElement;
		Object o = wrapper.getAdditionalInfo("object");
		if(!(o instanceof IXXVMObject))
			return null;
		IXXVMObject obj = (IXXVMObject) o;
		GoToInfo goToInfo = obj.getDefinitionInfo();
		
		if( goToInfo == null ) {
			return null;
		}
		
		return goToInfo;
	}

	//checks chain: if no chain exists , returns location of override, else
	//returns location of last override in chain.
	public GoToInfo getLastOverrideLocation(TreePath treePath) {
		Object dvtElement = treePath.getElement();
		if (!(dvtElement instanceof IDVTElementWrapper))
			return null;
		
		Object overrideElement = ((IDVTElementWrapper)dvtElement).getRfElement();
		if( !(overrideElement instanceof IXXVMFactoryOverrideElement) )
			return null;
		
		List<IXXVMFactoryOverrideElement> chain = ((IXXVMFactoryOverrideElement)overrideElement).getChain();
		GoToInfo elementSource = null;
		// An empty chain means a direct override, so its own location is used; otherwise the last
		// link's, e.g. the B→C link of A→B→C. getChain must not return null.
		if (chain.isEmpty()) {
			elementSource = ((IXXVMFactoryOverrideElement) overrideElement).getGoToInfo();
		} else {
			elementSource = chain.get(chain.size() - 1).getGoToInfo();
		}
		
		return elementSource;
	}
	
	/**
	 * Checks the rfElement is an IXXVMFactoryOverrideElement and gets the
	 * location of the corresponding element specified by getSourceOverride
	 */
	public GoToInfo getElementLocation(TreePath treePath, boolean getSourceOverride) {
		Object dvtElement = treePath.getElement();
		if (!(dvtElement instanceof IDVTElementWrapper))
			return null;

		Object overrideElement = ((IDVTElementWrapper) dvtElement).getRfElement();
		if (!(overrideElement instanceof IXXVMFactoryOverrideElement))
			return null;

		IRfNamedElement elementSource = null;
		// True selects the original type's element and false the override type's;
		// GoToInfo.sourceOf is called only when that element exists.
		if (getSourceOverride) {
			elementSource = ((IXXVMFactoryOverrideElement) overrideElement).getOriginalElement();
		} else {
			elementSource = ((IXXVMFactoryOverrideElement) overrideElement).getOverrideElement();
		}
		if (elementSource == null) {
			return null;
		}

		return GoToInfo.sourceOf(elementSource);
	}
	
	/**
	 * Returns the object's full name with dots turned into slashes, e.g. "top.env.agent" becomes
	 * "top/env/agent"; a missing name is logged and yields null.
	 */
	public String getClipboardName( TreePath treePath) {
		Object dvtElement = treePath.getElement();
		if (!(dvtElement instanceof IDVTElementWrapper))
			return null;
		Object o = ((IDVTElementWrapper) dvtElement).getAdditionalInfo("object");

		if (!(o instanceof IXXVMObject))
			return null;
		IXXVMObject dvtObject = (IXXVMObject) o;
		String fullName = dvtObject.getFullName();
		if (fullName == null) {
			DVTLogger.INSTANCE.logError("unable to copy to clipboard sanitized full name");
			return null;
		}
		return fullName.replace('.', '/');
	}
	
	
	

	/**
	 * Opens the editor and selects the source for an element from the Verification Top tree  
	 * @param path the element is obtained from path
	 * @param project the editor / outline is opened on this project
	 * 
	 * */
	public void openInfo(TreePath path, IProject project) {
		// Same lookup as openSource, done through getGoToInfo.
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
		
		GoToInfo xxvmObjInfo = ((IXXVMObject) xxvmObject).getDefinitionInfo();
		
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
		
		List<IXXVMFactoryOverrideElement> parents = overrideElement.getChain();
		
		GoToInfo goToInfo = null;
		
		// Same rule as getLastOverrideLocation: the override's own location for an empty chain,
		// otherwise the last link's.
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
		// Same selection as getElementLocation: true for the original element, false for the
		// override element.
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

	/**
	 * Same result as getClipboardName, logging the same error when the full name is missing.
	 */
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
		
		return path_ovm.replace('.', '/');
	}
}
