package ro.evvono.dvt.diagrams.editor;

import java.util.Set;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.part.EditorPart;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.diagrams.fsm.editor.FSMTransitionTable;
import ro.evvono.dvt.draw.DCanvas;
import ro.evvono.dvt.draw.obj.base.DObject;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbInput;
import ro.evvono.dvt.ui.editor.breadcrumb.IDVTBreadcrumbHost;
import ro.evvono.dvt.ui.editor.dhbreadcrumb.DHBreadcrumbViewer;
import ro.evvono.dvt.ui.editor.vhbreadcrumb.VHBreadcrumbViewer;

/**
 * Base editor part that owns the drawing canvas, the selection state and the two breadcrumb
 * inputs, one per breadcrumb viewer class.
 */
abstract public class DDiagramEditorCommon extends EditorPart
		implements ISelectionProvider, IDVTBreadcrumbHost {

	public static enum InspectLayout {
		HIDDEN, VERTICAL, HORIZONTAL, AUTOMATIC,
	}

	protected DCanvas canvas;
	protected DDiagramEditorSelection selection = new DDiagramEditorSelection();
	protected ListenerList selectionListeners = new ListenerList(ListenerList.IDENTITY);
	protected DMouseManager mouseManager;
	protected FSMTransitionTable transitionTable;
	protected BreadcrumbInput dhBreadcrumbInput;
	protected BreadcrumbInput vhBreadcrumbInput;

	/**
	 * Shared by every diagram editor instance. A listener added here receives selection events
	 * from all editors.
	 */
	protected static final ListenerList globalSelectionListeners = new ListenerList(
			ListenerList.IDENTITY);

	public static void addGlobalSelectionListener(ISelectionChangedListener listener) {
		globalSelectionListeners.add(listener);
	}

	public static void removeGlobalSelectionListener(ISelectionChangedListener listener) {
		globalSelectionListeners.remove(listener);
	}

	// handle loading input

	@Override
	public void loadInput(IEditorInput input) {
		// Input that is neither a DDiagramEditorInput nor adaptable to one is passed on as null.
		DDiagramEditorInput i = null;
		if (input instanceof DDiagramEditorInput)
			i = (DDiagramEditorInput) input;
		else
			i = (DDiagramEditorInput) input.getAdapter(DDiagramEditorInput.class);

		setInput(i);
	}

	/**
	 * Returns the editor input as a DDiagramEditorInput.
	 */
	public DDiagramEditorInput getDiagramInput() {
		return (DDiagramEditorInput) getEditorInput();
	}

	/*
	 * Returns the current selection as a DDiagramEditorSelection object.
	 * @see org.eclipse.jface.viewers.ISelectionProvider#getSelection()
	 */
	@Override
	public ISelection getSelection() {
		return selection;
	}

	/**
	 * Set selection in this Editor. Unsupported !
	 */
	@Override
	public void setSelection(ISelection selection) {
		DVTLogger.INSTANCE.logError(new UnsupportedOperationException());
	}

	// handle Selection

	@Override
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		selectionListeners.add(listener);
	}

	@Override
	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		selectionListeners.remove(listener);
	}

	protected void registerMouseManager() {
		canvas.getInputHandler()
				.addListener(mouseManager);
	}

	protected void drawObject(DObject obj) {
		drawObjects(obj, null, 0);
	}

	/**
	 * Nothing is drawn when drawing is disabled. Cutouts, when given, go to the canvas together
	 * with the minimum selection size.
	 */
	protected void drawObjects(DObject object, DObject[] cutouts, double selectionMinSize) {
		if (isDrawEnabled())
			if (cutouts != null)
				canvas.draw(object, cutouts, selectionMinSize);
			else
				canvas.draw(object);
	}

	abstract protected boolean isDrawEnabled();

	abstract protected void notifySelection(Set<DSelectable> sel);

	protected abstract void updateBreadcrumbs();

	public DCanvas getCanvas() {
		return canvas;
	}

	public DMouseManager getMouseManager() {
		return mouseManager;
	}

	public FSMTransitionTable getTransitionTable() {
		return transitionTable;
	}

	abstract protected void configureTransitionTable(DDiagramEditorInput input);

	@Override
	public void setBreadcrumbInput(BreadcrumbInput breadcrumbInput, Class<?> vClass) {
		if (vClass == DHBreadcrumbViewer.class)
			dhBreadcrumbInput = breadcrumbInput;
		if (vClass == VHBreadcrumbViewer.class)
			vhBreadcrumbInput = breadcrumbInput;
	}

	@Override
	public BreadcrumbInput getBreadcrumbInput(Class<?> vClass) {
		if (vClass == DHBreadcrumbViewer.class)
			return dhBreadcrumbInput;
		if (vClass == VHBreadcrumbViewer.class)
			return vhBreadcrumbInput;
		return null;
	}

	public abstract void refreshDiagram();

	protected abstract void showMessage(String msg);

	@Override
	public LanguageKind getLanguageKind() {
		return LanguageKind.VLOG;
	}

}
