/*
 * Supplies a shared scope breadcrumb helper for Vlog editors. Apart from getViewerId, its
 * overrides answer null or false or do nothing, whatever element, project or input is passed.
 * Through these overrides it reports no elements, children, parents, labels, icons or serializer,
 * and every classification test is negative. The instance is created on the first getInstance call
 * and reused afterwards.
 */
package ro.evvono.vlogdt.ui.editor;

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

public class VlogScopeBreadcrumbUtils extends VlogScopeBreadcrumbUtilsCommon {
	private static VlogScopeBreadcrumbUtils instance;
	private static final Object lock = new Object();

    /**
     * Built on the first call while holding the lock; later calls return the stored instance.
     */
    public static ScopeBreadcrumbUtils getInstance() {
		if (instance == null) {
			synchronized (lock) {
				instance = new VlogScopeBreadcrumbUtils();
			}
		}
		return instance;
	}

	/**
	 * The id is the fully qualified class name of ScopeBreadcrumbViewer, the same for every
	 * project and input.
	 */
	@Override
	public String getViewerId() {
		return ScopeBreadcrumbViewer.class.getName();
	}
    
	/**
	 * Element lookup, children, parent and name resolution all return null here, for any element,
	 * project or depth.
	 */
	@Override
	protected List<IRfBreadcrumbElement> getElements(IProject project) {
		return null;
	}

	@Override
	public List<? extends IRfBreadcrumbElement> getChildren(
			IRfBreadcrumbElement element, IProject project, int depth) {
		return null;
	}

	@Override
	protected HistoryItem createHistoryItem(IProject project,
			IRfNamedElement definition) {
		return null;
	}

	@Override
	protected IRfNamedElement resolveNamedElement(IRfBreadcrumbElement bElement) {
		return null;
	}

	/**
	 * From here on, each test returns false for any argument, so no element counts as excluded, a
	 * scope candidate, a leaf, an action block, a definition or a member.
	 */
	@Override
	public boolean isExcluded(IRfBreadcrumbElement parent) {
		return false;
	}

	@Override
	public String getNatureId() {
		return null;
	}

	@Override
	public IRfBreadcrumbElement getParentElement(IRfBreadcrumbElement el) {
		return null;
	}

	@Override
	public boolean isScopeCandidate(Object selectedElement) {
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
	 * The flag is not stored, so isShowingAll stays false after any call.
	 */
	@Override
	public void setShowingAll(boolean showAll) {
	}

	/**
	 * The label formatters return null for any input and for either label length.
	 */
	@Override
	public String formatActionBlock(IRfActionBlockElement actionBlock,
			boolean useLongLabel) {
		return null;
	}

	@Override
	public String formatDefElement(Object defElement, boolean useLongLabel) {
		return null;
	}

	@Override
	public boolean isLeafElement(IRfBreadcrumbElement el) {
		return false;
	}

	@Override
	public boolean isActionBlock(Object selectedElement) {
		return false;
	}

	@Override
	public boolean isDefElement(Object selectedElement) {
		return false;
	}

	@Override
	public IBreadcrumbSerializer getSerializer() {
		return null;
	}

	@Override
	public String formatName(IRfBreadcrumbElement element,
			boolean useLongLabel) {
		return null;
	}

	/**
	 * The host is left unchanged for any input.
	 */
	@Override
	public void updateHost(IDVTBreadcrumbHost host, Object input) {
	}

	@Override
	public boolean isInstanceMember(Object el) {
		return false;
	}

	@Override
	public boolean isStaticMember(Object el) {
		return false;
	}

	@Override
	public boolean isHidden(Object el) {
		return false;
	}

	@Override
	public boolean hasParameters(Object el) {
		return false;
	}

	/**
	 * No icon is given for any element.
	 */
	@Override
	public Image getIcon(Object el) {
		return null;
	}
}
