/*
 * Provides the scope breadcrumb utilities for the e-language editor as a lazily created shared
 * instance. Nearly every hook here returns null or false, or does nothing, so the breadcrumb
 * content comes from the inherited findElementAt, accepts and getSegments logic. This class adds
 * the viewer id and resolves the project through the language-server manager rather than from the
 * editor.
 */
package ro.evvono.edt.ui.editor;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.editor.breadcrumb.IDVTBreadcrumbHost;
import ro.evvono.dvt.ui.editor.scopebreadcrumb.ScopeBreadcrumbUtils;
import ro.evvono.dvt.ui.editor.scopebreadcrumb.ScopeBreadcrumbViewer;

public class EScopeBreadcrumbUtils extends EScopeBreadcrumbUtilsCommon {

	private static EScopeBreadcrumbUtils cachedInstance;
	private static final Object lock = new Object();

	/**
	 * Creates the instance on the first call; once the field is set, later calls return that same
	 * object.
	 */
	public static ScopeBreadcrumbUtils getInstance() {
		if (cachedInstance == null) {
			synchronized (lock) {
				cachedInstance = new EScopeBreadcrumbUtils();
			}
		}
		return cachedInstance;
	}

	@Override
	public String getViewerId() {
		// The viewer id is the fully qualified class name of ScopeBreadcrumbViewer, which ties
		// these utilities to that viewer.
		return ScopeBreadcrumbViewer.class.getName();
	}

	/**
	 * Returns the root elements.
	 */
	@Override
	protected List<IRfBreadcrumbElement> getElements(IProject project) {
		// No root elements are supplied, and the result is null rather than an empty list, so
		// callers must handle null.
		return null;
	}

	@Override
	protected HistoryItem createHistoryItem(IProject project, IRfNamedElement elem) {
		// No history entry is created for any element; callers get null.
		return null;
	}

	/**
	 * Retrieves the named element.
	 */
	@Override
	protected IRfNamedElement resolveNamedElement(IRfBreadcrumbElement elem) {
		// No element is ever resolved; the result is null for any input.
		return null;
	}

	/**
	 * Returns the children of an element.
	 */
	@Override
	public List<? extends IRfBreadcrumbElement> getChildren(IRfBreadcrumbElement parentElement, IProject project,
			int type) {
		// Returns null for any parent, project or type, so no element gets children from these
		// utilities.
		return null;
	}

	/**
	 * Returns the label for the element.
	 */
	@Override
	public String formatName(IRfBreadcrumbElement elem, boolean fullName) {
		// No label is produced for any element; the result is null whatever fullName is.
		return null;
	}

	/**
	 * Configures the viewer.
	 */
	@Override
	public void updateHost(IDVTBreadcrumbHost viewer, Object model) {
		// Do nothing.
	}

	/**
	 * The member queries below answer false for any object, so no element is marked as an instance
	 * member, static, hidden or having parameters.
	 */
	@Override
	public boolean isInstanceMember(Object n) {
		return false;
	}

	@Override
	public boolean isStaticMember(Object n) {
		return false;
	}

	@Override
	public boolean isHidden(Object n) {
		return false;
	}

	@Override
	public boolean hasParameters(Object n) {
		return false;
	}

	@Override
	public Image getIcon(Object n) {
		return null;
	}

	@Override
	public boolean isExcluded(IRfBreadcrumbElement elem) {
		return false;
	}

	@Override
	public String getNatureId() {
		return null;
	}

	@Override
	public IRfBreadcrumbElement getParentElement(IRfBreadcrumbElement element) {
		return null;
	}

	@Override
	public boolean isScopeCandidate(Object n) {
		// Because this and acceptsScope answer false, no element is treated as a scope candidate
		// by these utilities.
		return false;
	}

	@Override
	public boolean acceptsScope(IRfScopeElement elm) {
		return false;
	}

	@Override
	public boolean isShowingAll() {
		return false;
	}

	@Override
	public void setShowingAll(boolean enabled) {
		// Do nothing.
	}

	@Override
	public String formatActionBlock(IRfActionBlockElement elem, boolean forceType) {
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
	public boolean isActionBlock(Object n) {
		return false;
	}

	@Override
	public boolean isDefElement(Object n) {
		return false;
	}

	@Override
	protected IProject resolveProject(ITextEditor editor) {
		// Ignores the editor and takes the project currently held by the language-server manager,
		// so findElementAt works on that project whichever editor asked.
		return LSManager.INSTANCE.getIProject();
	}

}
