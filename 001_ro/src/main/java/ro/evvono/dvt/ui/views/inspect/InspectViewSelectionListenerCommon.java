/*
 * Base for listeners that turn a selection into an InspectViewUpdateEvent on a background Eclipse
 * Job. A subclass sets the trigger and selection on the shared triggerJob and schedules it. run
 * picks a compute method by trigger, checks cancellation and the enabled state, then dispatches
 * the result to InspectView. The selection is cleared at the end of every run, whether it succeeds
 * or not. View selections are mapped through enum, register-block and bit field lookups before
 * falling back to the wrapped element itself.
 */
package ro.evvono.dvt.ui.views.inspect;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.ISelectionListener;

import ro.evvono.dvt.diagrams.bitfield.BitFieldFactory;
import ro.evvono.dvt.diagrams.bitfield.BitFieldModel;
import ro.evvono.dvt.diagrams.editor.DDiagramEditorSelection;
import ro.evvono.dvt.interpreter.IXXVMRegBlock;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IReflectionContributor;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.InspectViewUpdateEvent;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;

public abstract class InspectViewSelectionListenerCommon implements ISelectionChangedListener, ISelectionListener {

	protected enum Trigger {
		SELECTION_IN_EDITOR, SELECTION_IN_VIEW, SELECTION_IN_DIAGRAM, SELECTION_IN_TREE
	}

	/**
	 * One job per listener. Its trigger and selection are overwritten by each schedule, so only
	 * the latest request is kept.
	 */
	protected TriggerInspectUpdateJob triggerJob = new TriggerInspectUpdateJob();

	class TriggerInspectUpdateJob extends Job {

		private Trigger trigger = null;
		private Object selection = null;

		public TriggerInspectUpdateJob() {
			super("Trigger Inspect Update Job");
		}

		public void setSelection(Object selection) {
			this.selection = selection;
		}

		public void setTrigger(Trigger trigger) {
			this.trigger = trigger;
		}

		/**
		 * Any null item, cancelled monitor, missing language or disabled state returns
		 * CANCEL_STATUS through resetAndCancel; only a dispatched or late-cancelled item returns
		 * OK_STATUS.
		 */
		@Override
		public IStatus run(final IProgressMonitor progressMonitor) {
			HistoryItem item = null;

			if (!InspectView.isEnabled()) {
				return resetAndCancel();
			}

			switch (this.trigger) {
			case SELECTION_IN_EDITOR:
				item = computeEditorSelection(this.selection, progressMonitor);
				if (item == null) {
					return resetAndCancel();
				}
				break;
			case SELECTION_IN_VIEW:
				item = computeViewSelection(this.selection, progressMonitor);
				if (item == null) {
					return resetAndCancel();
				}
				break;
			case SELECTION_IN_DIAGRAM:
				item = computeDiagramSelection(this.selection, progressMonitor);
				if (item == null) {
					return resetAndCancel();
				}
				break;
			case SELECTION_IN_TREE:
				item = computeTreeSelection(this.selection, progressMonitor);
				if (item == null) {
					return resetAndCancel();

				}
				break;
			default:
				return resetAndCancel();
			}

			// if computing took too long return
			if (progressMonitor.isCanceled()) {
				return resetAndCancel();
			}

			// no language: do not update inspect view
			if ((item == null) || (item.getLanguage() == null)) {
				return resetAndCancel();
			}

			// The cast requires each item produced by the compute methods to be an
			// InspectViewUpdateEvent.
			InspectViewUpdateEvent updateEvent = (InspectViewUpdateEvent) item;

			// The subclass's own isEnabled is checked here, after computing, not before.
			if (!InspectViewSelectionListenerCommon.this.isEnabled()) {
				return resetAndCancel();
			}

			// A final cancellation check just before dispatch; a run cancelled here still returns
			// OK_STATUS.
			if (!progressMonitor.isCanceled()) {
				InspectView.getInstance().dispatchEvent(updateEvent);
			}

			this.selection = null;

			return Status.OK_STATUS;
		}

		/**
		 * Dropping the selection keeps the job from holding the last selected object between runs.
		 */
		private IStatus resetAndCancel() {
			this.selection = null;

			return Status.CANCEL_STATUS;
		}
	};

	/**
	 * Needs a SelectionChangedEvent whose selection is a non-empty DDiagramEditorSelection;
	 * anything else yields null.
	 */
	private HistoryItem computeDiagramSelection(Object selection, IProgressMonitor progressMonitor) {
		if (!(selection instanceof SelectionChangedEvent)) {
			return null;
		}

		ISelection convertedSelection = ((SelectionChangedEvent) selection).getSelection();

		if (convertedSelection.isEmpty()) {
			return null;
		}

		if (!(convertedSelection instanceof DDiagramEditorSelection)) {
			return null;
		}

		if (progressMonitor.isCanceled()) {
			return null;
		}

		return DVTInspectViewUtils.getInstance().fromSelection((DDiagramEditorSelection) convertedSelection);
	}

	/**
	 * The selection only acts as a gate: it must be a non-empty ISelection. The item itself is
	 * built at the current cursor, not from the selection's range.
	 */
	protected HistoryItem computeEditorSelection(Object selection, IProgressMonitor progressMonitor) {
		if (!(selection instanceof ISelection)) {
			return null;
		}

		ISelection convertedSelection = (ISelection) selection;

		if (convertedSelection.isEmpty()) {
			return null;
		}

		if ((convertedSelection instanceof StructuredSelection) && ((StructuredSelection) convertedSelection).isEmpty()) {
			return null;
		}

		if (progressMonitor.isCanceled()) {
			return null;
		}


		// A one-element array carries the result out of the lambda, which cannot assign a local
		// variable.
		HistoryItem[] holder = new HistoryItem[1];
		Utils.runNow(() -> {
			holder[0] = ViewsUtils.createHistoryItemAtCursor(IInspectViewContributor.class, false);
		});
		
		return holder[0];
	}

	protected abstract HistoryItem computeTreeSelection(Object selection, IProgressMonitor progressMonitor);
	

	/**
	 * Takes only the first selected element and tries, in order, enum item mapping, register block
	 * mapping and a bit field model. Failing those, it falls back to the wrapper itself.
	 */
	protected HistoryItem computeViewSelection(Object selection, IProgressMonitor progressMonitor) {
		if (!(selection instanceof SelectionChangedEvent)) {
			return null;
		}

		SelectionChangedEvent selectionChangedEvent = (SelectionChangedEvent) selection;
		ISelection convertedSelection = selectionChangedEvent.getSelection();

		if (convertedSelection.isEmpty()) {
			return null;
		}

		if (!(convertedSelection instanceof StructuredSelection)) {
			return null;
		}

		Object firstElement = ((StructuredSelection) convertedSelection).getFirstElement();

		// wrapper and element
		IDVTElementWrapper sourceWrapper = null;
		Object element = null;

		// element is instance of IDVTElementWrapper
		if (firstElement instanceof IDVTElementWrapper) {
			sourceWrapper = (IDVTElementWrapper) firstElement;
			element = sourceWrapper.getRfElement();
		}

		// element is instance of lazy views TreePath
		if (firstElement instanceof TreePath) {
			element = ((TreePath) firstElement).getElement();
		}

		if (progressMonitor.isCanceled()) {
			return null;
		}

		// adt enum mapping
		List<IReflectionContributor> rfContributors = RfMixedLangManager.getReflectionContributors();
		if (element instanceof IRfDefElement) {
			for (IReflectionContributor contributor : rfContributors) {
				IRfNamedElement enumItem = contributor.getVrAdEnumItemFromStructLayer((IRfDefElement) element);
				if (enumItem != null) {
					element = enumItem;
					break;
				}
			}
		}

		// vreg block mapping
		IXXVMRegBlock parentBlock = null;
		// The block is replaced by its named element, but it is still passed on with a bit field
		// event.
		if (element instanceof IXXVMRegBlock) {
			parentBlock = (IXXVMRegBlock) element;
			element = parentBlock.getNamedElement();
		}
		

		// bitfieldtree
		if (element instanceof IRfNamedElement) {
			if (sourceWrapper != null) {
				// When the wrapper records a prepend scope that is a named element, that scope
				// replaces the element used for the bit field model.
				Object additionalInfo = sourceWrapper.getAdditionalInfo(IDVTElementWrapper.Attribute.SEQ_TREE_PREPEND_SCOPE_TYPE);
				if (additionalInfo instanceof IRfNamedElement) {
					element = additionalInfo; // prepend the scope from which the seq item was selected
				}
			}

			// An empty path builds the model for the element itself, with no enclosing path.
			BitFieldModel bitfield = BitFieldFactory.getModel((IRfNamedElement) element, ElementPath.EMPTY_PATH);
			if (bitfield != null) {
				return new InspectViewUpdateEvent(bitfield, parentBlock, selectionChangedEvent);
			}
		}

		// fall back to the wrapped element
		if (sourceWrapper == null) {
			return null;
		}

		return new InspectViewUpdateEvent(sourceWrapper, selectionChangedEvent);
	}

	protected abstract boolean isEnabled();

	protected abstract boolean isDisabled();
}
