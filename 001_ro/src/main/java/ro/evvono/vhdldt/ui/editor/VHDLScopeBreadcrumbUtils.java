/*
 * Scope breadcrumb helper for VHDL, used as one lazily created instance, whose viewer id is the
 * ScopeBreadcrumbViewer class name. Every other override gives an empty answer: null for objects,
 * lists and strings, false for every test, and nothing at all for updateHost and setShowingAll.
 * Callers therefore get no elements, children, names, icons, serializer or parent from this class,
 * and must handle null results.
 */
package ro.evvono.vhdldt.ui.editor;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.editor.breadcrumb.IBreadcrumbSerializer;
import ro.evvono.dvt.ui.editor.breadcrumb.IDVTBreadcrumbHost;
import ro.evvono.dvt.ui.editor.scopebreadcrumb.ScopeBreadcrumbUtils;
import ro.evvono.dvt.ui.editor.scopebreadcrumb.ScopeBreadcrumbViewer;

public class VHDLScopeBreadcrumbUtils extends VHDLScopeBreadcrumbUtilsCommon {
	
    private static VHDLScopeBreadcrumbUtils instance;
    private static final Object lock = new Object();
    
    /**
     * The return type is the base ScopeBreadcrumbUtils, so callers see only the base API; the
     * instance is made on the first call.
     */
    public static ScopeBreadcrumbUtils getInstance() {
		if(instance == null){
			synchronized (lock){
				instance = new VHDLScopeBreadcrumbUtils();
			}
		}
		
		return instance;
	}


	@Override
	public String getViewerId() {
		// The only override that returns a real value, so the breadcrumb is tied to the scope
		// viewer type.
		return ScopeBreadcrumbViewer.class.getName();
	}


	@Override
	protected List<IRfBreadcrumbElement> getElements(IProject project) {
		// Returns null rather than an empty list, so callers must check for null before they
		// iterate.
		return null;
	}


	@Override
	protected HistoryItem createHistoryItem(IProject project, IRfNamedElement element) {
		return null;
	}


	@Override
	protected IRfNamedElement resolveNamedElement(IRfBreadcrumbElement element) {
		// No breadcrumb element resolves to a named element, whatever is passed in.
		return null;
	}


	@Override
	public IBreadcrumbSerializer getSerializer() {
		// No serializer is supplied, so breadcrumb state cannot be saved or restored through this
		// class.
		return null;
	}


	@Override
	public List<? extends IRfBreadcrumbElement> getChildren(IRfBreadcrumbElement scope, IProject project, int level) {
		// Gives null for every scope and level, so there are never any children to expand.
		return null;
	}


	@Override
	public String formatName(IRfBreadcrumbElement element, boolean qualified) {
		return null;
	}


	/**
	 * Does nothing, so the host is never changed by this class.
	 */
	@Override
	public void updateHost(IDVTBreadcrumbHost host, Object scope) {
		
	}


	@Override
	public boolean isInstanceMember(Object element) {
		return false;
	}


	@Override
	public boolean isStaticMember(Object element) {
		return false;
	}


	@Override
	public boolean isHidden(Object element) {
		return false;
	}


	@Override
	public boolean hasParameters(Object element) {
		return false;
	}


	@Override
	public Image getIcon(Object element) {
		return null;
	}


	@Override
	public boolean isExcluded(IRfBreadcrumbElement element) {
		// No element is ever excluded, while accepts and isScopeCandidate reject every element.
		return false;
	}


	@Override
	public String getNatureId() {
		// Null nature id, so no project nature is linked to this helper.
		return null;
	}


	@Override
	public IRfBreadcrumbElement getParentElement(IRfBreadcrumbElement scope) {
		return null;
	}


	@Override
	public boolean isScopeCandidate(Object obj) {
		return false;
	}


	@Override
	public boolean acceptsScope(IRfScopeElement scope) {
		return false;
	}


	@Override
	public boolean isShowingAll() {
		return false;
	}


	/**
	 * The flag is not stored, so isShowingAll stays false after any call to this method.
	 */
	@Override
	public void setShowingAll(boolean showAll) {
		
	}

    @Override
    public String formatActionBlock(IRfActionBlockElement block, boolean fullName) {
		
		// Gives null whatever fullName is, so formatted names for action blocks and def elements
		// are always null.
		return null;
	}

	@Override
	public String formatDefElement(Object element, boolean fullName) {
		
		return null;
	}

	@Override
	public boolean isLeafElement(IRfBreadcrumbElement element) {
		
		return false;
	}

	@Override
	public boolean isActionBlock(Object element) {
		
		return false;
	}

	@Override
	public boolean isDefElement(Object element) {
		
		return false;
	}
}
