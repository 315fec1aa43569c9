/*
 * Abstract base for diagram editor parts. It holds the canvas, mouse manager, transition table and
 * the DH and VH breadcrumb inputs, and acts as a selection provider whose selection only
 * subclasses change. loadInput accepts a DDiagramEditorInput directly or through the input's
 * adapter and passes it to applyInput. The drawing helpers reach canvas.draw or
 * canvas.drawWithFocus only when the subclass hooks shouldDraw or isDrawEnabled allow it. A static
 * listener list lets code hear selection events from every editor instance.
 */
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

public abstract class DDiagramEditorCommon extends EditorPart implements ISelectionProvider, IDVTBreadcrumbHost {


	protected DCanvas canvas;

	/**
	 * Starts as an empty editor selection until a subclass fires a change.
	 */
	protected DDiagramEditorSelection selection = new DDiagramEditorSelection();

	protected ListenerList selectionListeners = new ListenerList(ListenerList.IDENTITY);

	protected DMouseManager mouseManager;
	protected FSMTransitionTable transitionTable;
	/**
	 * Written and read by setInput and getInput for the DH viewer; setBreadcrumbInput and
	 * getBreadcrumbInput use dhBreadcrumbInput for that viewer instead.
	 */
	protected BreadcrumbInput breadcrumbInput;
	/**
	 * Shared by both setter and getter pairs for the VH viewer.
	 */
	protected BreadcrumbInput vhBreadcrumbInput;

	public enum InspectLayout {
		HIDDEN, VERTICAL, HORIZONTAL, AUTOMATIC
	}

	/**
	 * Allow registering to get notified about selection events happening in any diagram.
	 */
	protected static final ListenerList globalSelectionListeners = new ListenerList(ListenerList.IDENTITY);

	public static void addGlobalSelectionListener(ISelectionChangedListener listener) {
		globalSelectionListeners.add(listener);
	}

	public static void removeGlobalSelectionListener(ISelectionChangedListener listener) {
		globalSelectionListeners.remove(listener);
	}

	public void loadInput(IEditorInput input) {
		DDiagramEditorInput ip = null;
		if (input instanceof DDiagramEditorInput) {
			ip = (DDiagramEditorInput) input;
		} else {
			// If the adapter gives null, null is passed on as the input.
			ip = input.getAdapter(DDiagramEditorInput.class);
		}

		applyInput(ip);
	}

	/**
	 * Sets the new input; subclasses reload their diagram after it, so the part's own setInput is
	 * used here rather than an override that would draw the diagram once more.
	 */
	protected void applyInput(IEditorInput input) {
		super.setInput(input);
	}

	public DDiagramEditorInput getDiagramEditorInput() {
		// The cast requires the part's input to be a DDiagramEditorInput.
		return (DDiagramEditorInput) getEditorInput();
	}

	@Override
	public ISelection getSelection() {
		return selection;
	}

	@Override
	public void setSelection(ISelection s) {
		// Outside code cannot set the selection; the call logs an UnsupportedOperationException
		// and leaves the selection unchanged, without throwing.
		DVTLogger.INSTANCE.logError(new UnsupportedOperationException());
	}

	@Override
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		selectionListeners.add(listener);
	}

	@Override
	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		selectionListeners.remove(listener);
	}

	protected void registerMouseManager() {
		// Needs the canvas to exist, and hooks the mouse manager into the canvas's interaction
		// handling.
		canvas.getInteraction().register(mouseManager);
	}

	abstract protected boolean shouldDraw();

	protected void drawObject(DObject co) {
		drawObjectsWithFocus(co, null, 0);
	}

	/**
	 * With a null selected array the object is drawn plainly; otherwise the selected objects are
	 * brought into focus with the given offset. Nothing is drawn when shouldDraw returns false.
	 */
	protected void drawObjectsWithFocus(DObject co, DObject[] selected, double focusYOffset) {
		if (shouldDraw()) {
			if (selected != null) {
				canvas.drawWithFocus(co, selected, focusYOffset);
			} else {
				canvas.draw(co);
			}
		}
	}

	/**
	 * @return the canvas
	 */
	public DCanvas getCanvas() {
		return canvas;
	}

	public DMouseManager getMouseManager() {
		return mouseManager;
	}

	public FSMTransitionTable getTransitionTable() {
		return transitionTable;
	}

	/**
	 * Show message on the canvas.
	 * 
	 * @param msg
	 *            message
	 */
	abstract protected void drawMessage(String msg);

	@Override
	public void setInput(BreadcrumbInput input, Class<?> id) {
		if (id == DHBreadcrumbViewer.class) {
			breadcrumbInput = input;
		}
		if (id == VHBreadcrumbViewer.class) {
			vhBreadcrumbInput = input;
		}
	}

	@Override
	public BreadcrumbInput getInput(Class<?> id) {
		if (id == DHBreadcrumbViewer.class) {
			return breadcrumbInput;
		}
		if (id == VHBreadcrumbViewer.class) {
			return vhBreadcrumbInput;
		}

		return null;
	}

	@Override
	public LanguageKind getLanguage() {
		return LanguageKind.VLOG;
	}

	abstract protected void fireSelectionChanged(Set<DSelectable> newSelection);

	abstract protected void updateBreadcrumbs();

	abstract protected void updateTransitionTable(DDiagramEditorInput diag);

	public abstract void reloadDiagram();
	protected BreadcrumbInput dhBreadcrumbInput;

	/**
	 * Returns the editor input as a DDiagramEditorInput.
	 */
	public DDiagramEditorInput getDiagramInput() {
		return (DDiagramEditorInput) getEditorInput();
	}

	/**
	 * Same rule as drawObjectsWithFocus, gated by isDrawEnabled instead of shouldDraw.
	 */
	protected void drawObjects(DObject object, DObject[] cutouts, double selectionMinSize) {
		if (isDrawEnabled())
			if (cutouts != null)
				canvas.drawWithFocus(object, cutouts, selectionMinSize);
			else
				canvas.draw(object);
	}

	abstract protected boolean isDrawEnabled();

	abstract protected void notifySelection(Set<DSelectable> sel);

	abstract protected void configureTransitionTable(DDiagramEditorInput input);

	/**
	 * Stores the DH input in dhBreadcrumbInput, separate from breadcrumbInput, which setInput
	 * writes.
	 */
	public void setBreadcrumbInput(BreadcrumbInput breadcrumbInput, Class<?> vClass) {
		if (vClass == DHBreadcrumbViewer.class)
			dhBreadcrumbInput = breadcrumbInput;
		if (vClass == VHBreadcrumbViewer.class)
			vhBreadcrumbInput = breadcrumbInput;
	}

	public BreadcrumbInput getBreadcrumbInput(Class<?> vClass) {
		if (vClass == DHBreadcrumbViewer.class)
			return dhBreadcrumbInput;
		if (vClass == VHBreadcrumbViewer.class)
			return vhBreadcrumbInput;
		return null;
	}

	public abstract void refreshDiagram();

	protected abstract void showMessage(String msg);

	/**
	 * VLOG by default; DDiagramEditor returns the language it chose at construction.
	 */
	public LanguageKind getLanguageKind() {
		return LanguageKind.VLOG;
	}

}
