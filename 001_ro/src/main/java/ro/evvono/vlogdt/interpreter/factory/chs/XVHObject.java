/*
 * Wraps one simulated class object for the views: its model, its value holder, an optional go-to
 * location and a list of elaborated children. The name, full name and type name are obtained each
 * time by running the object's own get_name, get_full_name or get_type_name in the shared views
 * thread, with the model's building flag. Override elements and a cached name can be attached from
 * outside, and reset empties children and overrides so the object can be elaborated again.
 */
package ro.evvono.vlogdt.interpreter.factory.chs;

import java.util.ArrayList;
import java.util.List;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.IXVHObject;
import ro.evvono.dvt.interpreter.IXXVMFactoryOverrideElement;
import ro.evvono.dvt.interpreter.ThreadByViewType;
import ro.evvono.dvt.interpreter.XThread;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.interpreter.XViewsThreadCache;
import ro.evvono.dvt.model.reflection.GoToInfo;

public class XVHObject implements IXVHObject {
	public final static int HIERARCHY_MODE = 4;
	
	protected final XModel model;
	protected final XValueHolder holder;
	protected GoToInfo goToInfo;

	/**
	 * Filled by the elaboration in subclasses; reset empties it so that elaborating again does not
	 * add duplicate children.
	 */
	protected final List<XVHObject> children;
	/**
	 * Starts as an empty list, but the setter can replace it with any list, null included, so
	 * readers check for null.
	 */
	protected List<IXXVMFactoryOverrideElement> overrideElements;
	
	private String cachedName; // optional name preserved from stored VH

	public XVHObject(XModel model, XValueHolder instance) {
		this.model = model;
		this.children = new ArrayList<>();
		this.overrideElements = new ArrayList<>();
		this.holder = instance;
	}

	public void setGoToInfo(GoToInfo goToInfo) {
		this.goToInfo = goToInfo;
	}
	
	public GoToInfo getGoToInfo() {
		return goToInfo;
	}
	
	@Override
	public XValueHolder getHolder() {
		return holder;
	}
	
	public void setOverrideElements(List<IXXVMFactoryOverrideElement> overrideElements) {
		this.overrideElements = overrideElements;
	}
	
	public List<IXXVMFactoryOverrideElement> getOverrideElements() {
		return overrideElements;
	}
	
	/**
	 * Clears the override list in place, so a list passed to setOverrideElements is emptied for
	 * its other holders too.
	 */
	public void reset() {
		this.children.clear();
		if(overrideElements != null)
			this.overrideElements.clear();
	}

	/**
	 * Each call runs get_name again instead of caching it, using the views thread that
	 * findOrCreateThread reuses or creates for this project and simulator.
	 */
	public String getName() {
		XThread thread = XViewsThreadCache.getInstance().findOrCreateThread(
				holder.getFactory().getProject(),
				holder.getFactory().simulator,
				ThreadByViewType.VH_VIEW);
		
		boolean isBuilding = model.isBuilding();
		
		IELParamValue phc = model.getParamValueInThread(holder, "get_name", null, thread, isBuilding);
		return ELUtils.toDisplayString(phc);
	}

	public String getFullName() {
		XThread thread = XViewsThreadCache.getInstance().findOrCreateThread(
				holder.getFactory().getProject(),
				holder.getFactory().simulator,
				ThreadByViewType.VH_VIEW);
		
		boolean isBuilding = model.isBuilding();
		
		IELParamValue phc = model.getParamValueInThread(holder, "get_full_name", null, thread, isBuilding);
		return ELUtils.toDisplayString(phc);
	}

	
	public String getTypeName() {
		XThread thread = XViewsThreadCache.getInstance().findOrCreateThread(
				holder.getFactory().getProject(),
				holder.getFactory().simulator,
				ThreadByViewType.VH_VIEW);
		
		boolean isBuilding = model.isBuilding();
		
		IELParamValue phc = model.getParamValueInThread(holder, "get_type_name", null, thread, isBuilding);
		return ELUtils.toDisplayString(phc);
	}
	
	/**
	 * Prefers the owner's hierarchical name, so an object held by another object is named through
	 * its owner; otherwise its own name is used.
	 */
	public String getHierarchicalPath() {
		XValueHolder objHolder = holder.getOwner() != null? holder.getOwner() : holder;
		return objHolder.getHierarchicalName(true);
	}
	
	public void setCachedName(String value) {
		cachedName = value;
	}
	
	public String getCachedName() {
		return cachedName;
	}

}
