/*
 * Runs a daemon thread that polls about every 100 ms for the latest inspect request and passes it
 * to InspectViewManager.computeInspectView, but only while the inspect view is found as a usable
 * IDVTView. Other threads submit requests through the three request methods, and each one
 * overwrites a single pending slot, so only the newest request between two polls is handled. The
 * updatePending flag is raised on each submit and cleared just before a computation starts; the
 * supplier given to the computation reads it, so the computation can see that a newer request
 * arrived while it ran.
 */
package ro.evvono.dvt.ui.views.inspect;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.ui.part.ViewPart;

import ro.evvono.dvt.ls.logger.LSLogger;
import ro.evvono.dvt.ls.views.ViewsManager;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.views.IDVTView;
import ro.evvono.dvt.ui.views.ViewsUtils;

public class LSInspectViewThread extends Thread {
	
	/**
	 * Tells the computation which TriggerInformation subclass to expect; each InspectUpdateInfo
	 * constructor sets the matching pair.
	 */
	enum InspectKind {
		DVT_EDITOR, 
		WAVEDROM_FILE,
		VIEW_OR_DIAGRAM_SELECTION;
	}

	public static class EditorTriggerInformation implements TriggerInformation {
		private DVTEditor editor;
		private int offset;

		public EditorTriggerInformation(DVTEditor editor, int offset) {
			this.editor = editor;
			this.offset = offset;
		}

		public DVTEditor getEditor() {
			return editor;
		}

		public int getOffset() {
			return offset;
		}
	}

	public static class WavedromTriggerInformation implements TriggerInformation {
		private String source;

		public WavedromTriggerInformation(String source) {
			this.source = source;
		}

		public String getSource() {
			return source;
		}

	}
	
	public static class ViewOrDiagramTriggerInformation implements TriggerInformation {
		private SelectionChangedEvent event;

		public ViewOrDiagramTriggerInformation(SelectionChangedEvent event) {
			super();
			this.event = event;
		}

		public SelectionChangedEvent getEvent() {
			return event;
		}
	}
	
	/**
	 * A constructor is chosen by argument type, so kind and trigger always agree, for example an
	 * editor and offset give DVT_EDITOR with EditorTriggerInformation.
	 */
	public static class InspectUpdateInfo {
		private InspectKind kind;
		private TriggerInformation trigger;

		public InspectUpdateInfo(DVTEditor editor, int offset) {
			kind = InspectKind.DVT_EDITOR;
			trigger = new EditorTriggerInformation(editor, offset);
		}

		public InspectUpdateInfo(String source) {
			kind = InspectKind.WAVEDROM_FILE;
			trigger = new WavedromTriggerInformation(source);
		}
		
		public InspectUpdateInfo(SelectionChangedEvent event) {
			kind = InspectKind.VIEW_OR_DIAGRAM_SELECTION;
			trigger = new ViewOrDiagramTriggerInformation(event);
		}

		public InspectKind getKind() {
			return kind;
		}

		public TriggerInformation getTrigger() {
			return trigger;
		}
	}

	/** running flag for the internal thread responsible with {@link IDVTView} update */ 
	private final  AtomicBoolean running = new AtomicBoolean(true);
	/**
	 * True from a submit until the worker takes a request; a submit during a computation sets it
	 * again, which the supplier then reports.
	 */
	private final AtomicBoolean updatePending = new AtomicBoolean(false);
	/**
	 * Orders the read-and-clear in run against the store in submit.
	 */
	private Object lock = new Object();
	private AtomicReference<InspectUpdateInfo> pendingUpdate = new AtomicReference<>();

	/**
	 * Internal thread constructor
	 */
	public LSInspectViewThread() {
		setName("LS Inspect Thread");
		// A daemon thread does not keep the JVM alive on shutdown.
		setDaemon(true);
	}

	@Override
	public void run() {
		while (running.get()) {

			try {

				// attempt to compute the input for the IDVTView
				ViewPart view = ViewsManager.INSTANCE
						.getViewByID("ro.evvono.dvt.ui.views.InspectView");
				if (view instanceof IDVTView) {
					IDVTView dvtView = ((IDVTView) view);
					if (ViewsUtils.isViewUsable(dvtView)) {

						InspectKind k = null;
						TriggerInformation trigger = null;

						// Taking and clearing the slot in one locked block keeps a concurrent
						// submit from being wiped by set(null).
						synchronized (lock) {

							if (pendingUpdate != null) {
								InspectUpdateInfo pendingInspectUpdate = pendingUpdate.get();
								if (pendingInspectUpdate != null) {
									trigger = pendingInspectUpdate.getTrigger();
									k = pendingInspectUpdate.getKind();
									pendingUpdate.set(null);
								}
							}

						}

						// A null kind means nothing was submitted since the last poll, so no
						// computation runs.
						if (k != null) {
							// Cleared before the computation starts, so only submits made after
							// this point make the supplier return true.
							updatePending.set(false);
							BooleanSupplier s = () -> {
								return updatePending.get();
							};
							
							InspectViewManager.INSTANCE.computeInspectView(s, k, trigger);
						}
					}
				}

			} catch (Exception e) {
				// Any failure is logged and the loop keeps polling; the request that failed is not
				// retried.
				LSLogger.INSTANCE.logError(e.getMessage());

			} finally {
				try {
					// Runs on every pass, including after an exception, so requests arriving
					// within one interval collapse into the last one.
					Thread.sleep(100);
				} catch (InterruptedException e) {
					// An interrupt only shortens the sleep; the loop goes on while running stays
					// true.
					LSLogger.INSTANCE.logError(e.getMessage());
				}
			}
		}
	}

	public void requestEditorInspect(DVTEditor editor, int offset) {
		submit(new InspectUpdateInfo(editor, offset));
	}
	
	public void requestWavedromInspect(String source) {
		submit(new InspectUpdateInfo(source));
	}
	
	public void requestSelectionInspect(SelectionChangedEvent event) {
		submit(new InspectUpdateInfo(event));
	}

	private void submit(InspectUpdateInfo trigger) {
		// The flag is raised before the slot is filled, so a running computation can learn of the
		// request before the worker picks it up.
		updatePending.set(true);
		synchronized (lock) {
			pendingUpdate.set(trigger);
		}
	}

	public interface TriggerInformation {
		
	}
}
