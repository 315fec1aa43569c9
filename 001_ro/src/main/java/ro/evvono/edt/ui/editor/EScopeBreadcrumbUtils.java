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

/**
 * Scope breadcrumb for e that resolves the scope element under the cursor but returns empty or
 * null for everything else it is asked.
 */
public class EScopeBreadcrumbUtils extends EScopeBreadcrumbUtilsCommon {

	private static EScopeBreadcrumbUtils cachedInstance;
	private static final Object lock = new Object();

	/**
	 * The null check runs outside the lock and is not repeated inside it, so two threads racing
	 * here can each create an instance and the last write wins.
	 */
	public static ScopeBreadcrumbUtils getInstance() {
		if (cachedInstance == null) {
			synchronized (lock) {
				cachedInstance = new EScopeBreadcrumbUtils();
			}
		}
		return cachedInstance;
	}

	/**
	 * Returns the root elements.
	 */
	@Override
	protected List<IRfBreadcrumbElement> getRootElements(IProject project) {
		return null;
	}

	@Override
	protected HistoryItem getHistoryItem(IProject project, IRfNamedElement elem) {
		return null;
	}

	/**
	 * Retrieves the named element.
	 */
	@Override
	protected IRfNamedElement getNamedElement(IRfBreadcrumbElement elem) {
		return null;
	}

	/**
	 * Returns the children of an element.
	 */
	@Override
	public List<? extends IRfBreadcrumbElement> getChildElements(IRfBreadcrumbElement parentElement, IProject project,
			int type) {
		return null;
	}

	/**
	 * Returns the label for the element.
	 */
	@Override
	public String getElementLabel(IRfBreadcrumbElement elem, boolean fullName) {
		return null;
	}

	/**
	 * Configures the viewer.
	 */
	@Override
	public void configureViewer(IDVTBreadcrumbHost viewer, Object model) {
		// Do nothing.
	}

	@Override
	public boolean isHighlightable(Object n) {
		return false;
	}

	@Override
	public boolean isFoldable(Object n) {
		return false;
	}

	@Override
	public boolean isExpandable(Object n) {
		return false;
	}

	@Override
	public boolean isCollapsible(Object n) {
		return false;
	}

	@Override
	public Image getImage(Object n) {
		return null;
	}

	@Override
	public boolean isSelectable(IRfBreadcrumbElement elem) {
		return false;
	}

	@Override
	public String getLabel() {
		return null;
	}

	@Override
	public IRfBreadcrumbElement getParentElement(IRfBreadcrumbElement element) {
		return null;
	}

	@Override
	public boolean isEditable(Object n) {
		return false;
	}

	@Override
	public boolean isScopeVisible(IRfScopeElement elm) {
		return false;
	}

	@Override
	public boolean hasSegments() {
		return false;
	}

	@Override
	public void setUpdateEnabled(boolean enabled) {
		// Do nothing.
	}

	@Override
	public String getActionLabel(IRfActionBlockElement elem, boolean forceType) {
		return null;
	}

	@Override
	public String getObjectLabel(Object element, boolean fullName) {
		return null;
	}

	@Override
	public boolean isReadOnly(IRfBreadcrumbElement element) {
		return false;
	}

	@Override
	public boolean isVisible(Object n) {
		return false;
	}

	@Override
	public boolean isActive(Object n) {
		return false;
	}

	/**
	 * The project always comes from the language server manager, whatever the editor argument is.
	 */
	@Override
	protected IProject resolveProject(ITextEditor editor) {
		return LSManager.INSTANCE.getIProject();
	}

}
