/*
 * Fills an SWT table lazily from a list of wrapper elements kept as the table's data, growing the
 * item count in steps rather than creating every item at once. setInput clears the table, stores
 * the new list and starts a UI job that adds up to 500 items per run and reruns 50 ms later until
 * the list is covered. SetData events fill each item's text and image, and when a requested index
 * nears the end of the created items they add 100 items and restart that job. A paint listener
 * queues items whose overlay is not yet done for a delayed decorate job, and fDisableUpdateTree
 * stops item creation while input is being replaced.
 */
package ro.evvono.edt.base.model.reflection.views;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.progress.UIJob;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.decorators.util.ILazyOverlayElement;

public class TableViewContentProvider implements ILazyTableContentProvider {
	
	/**
	 * Grows the table in chunks between fCurrentItemCount and fTotalItemCount; with a total of
	 * 1200 and current 0, runs go 0 to 500, 500 to 1000, 1000 to 1200, then stop.
	 */
	class UpdateItemCountJob extends UIJob {
		
		
		private int fCurrentItemCount;
		private int fTotalItemCount;
		
		public UpdateItemCountJob() {
			// Display.getCurrent() is non-null only on the UI thread, so the provider has to be
			// built there.
			super(Display.getCurrent(), "Update Item Count");
			setSystem(true);
			setPriority(Job.LONG);
		}
		
		public void setItemCount(int totalItemCount, int currentItemCount) {
			fTotalItemCount = totalItemCount;
			fCurrentItemCount = currentItemCount;
		}

		@Override
		public IStatus runInUIThread(IProgressMonitor monitor) {

			if (fDisableUpdateTree) {
				return Status.OK_STATUS;
			}
			
			if (fCurrentItemCount < fTotalItemCount) {
				
				int oldItemCount = fCurrentItemCount;
				fCurrentItemCount = Math.min(fCurrentItemCount + 500, fTotalItemCount);
				
				// Reschedules only when items were added; setItemCount returns false when input is
				// being replaced or the table is disposed, which ends the chain.
				if (TableViewContentProvider.this.setItemCount(fCurrentItemCount, oldItemCount)) {
					schedule(50);
				}
				
			}
			
			return Status.OK_STATUS;
		
		}
		
	}
	
	
	/**
	 * Collects painted items whose overlay status is false and decorates them in one delayed UI
	 * job instead of during painting.
	 */
	class LazyOverlayRefreshListener implements Listener {
		
		private class RefreshJob extends UIJob {
			
			public RefreshJob() {
				super("LazyTypesOverlayUpdater"); //$NON-NLS-1$
				setSystem(true);
				setPriority(Job.DECORATE);
			}
			
			@Override
			public boolean shouldSchedule() {
				if (!super.shouldSchedule()) return false;
				if (fTable == null) return false;
				if (fTable.isDisposed()) return false;
				return true;
			}

			@Override
			public boolean shouldRun() {
				if (!super.shouldRun()) return false;
				if (fTable == null) return false;
				if (fTable.isDisposed()) return false;
				return true;
			}

			public IStatus runInUIThread(IProgressMonitor monitor) {				
				
				if (fTable == null || fTable.isDisposed()) return Status.CANCEL_STATUS;
				
				fTable.setRedraw(false);
				
				// Scans all slots; a slot is cleared only after its element is decorated, so items
				// already decorated elsewhere stay until overwritten.
				for(int i = 0;i < MAX_NUMBER_OF_ELEMENTS;i++) {
					
					TableItem item = fRefreshList[i];
					
					if (item == null || item.isDisposed()) {
						continue;
					}
					
					
					ILazyOverlayElement elem = (ILazyOverlayElement)item.getData();
					
					if (elem == null) continue;
					
					if (elem.getOverlayStatus() == false) {
						
						// The status is set before decorating so later paint events no longer
						// queue this element.
						elem.setOverlayStatus(true);
						fDecorator.decorateImage(item.getImage(), elem);
						fRefreshList[i] = null;
					}
					
				}
				
				fTable.setRedraw(true);
				
				return Status.OK_STATUS;
				
			}
		
		}
		
		/**
		 * Ring buffer size: only the 30 most recent undecorated painted items are kept, and older
		 * ones are overwritten.
		 */
		private int MAX_NUMBER_OF_ELEMENTS = 30;
		
		private TableItem[] fRefreshList = new TableItem[MAX_NUMBER_OF_ELEMENTS];
		private int fRefreshPointer = 0;
		private UIJob fRefreshJob = null;
		
		public LazyOverlayRefreshListener() {
			fRefreshJob = new RefreshJob();
		}
		
		public void handleEvent(Event event) {
			
			try {
				
				if (event.item == null || event.item.isDisposed()) return;
				
				ILazyOverlayElement elem = (ILazyOverlayElement) ((TableItem)event.item).getData();
				
				if (elem == null) return;
				
				if (elem.getOverlayStatus() == false) {
					
					fRefreshList[fRefreshPointer] = (TableItem)event.item;
					// Wraps the write position, so after slot 29 the next item goes to slot 0.
					fRefreshPointer = (fRefreshPointer + 1) % MAX_NUMBER_OF_ELEMENTS;
					
					// Cancel then schedule acts as a debounce: a burst of paint events leads to
					// one run 150 ms after the last event.
					fRefreshJob.cancel();
					fRefreshJob.schedule(150);
					
				}
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
			}
		}
		
	}
	
	private Table fTable;
	private ILabelProvider fLabelProvider;
	private UpdateItemCountJob fUpdateItemCountJob;
	private ILabelDecorator fDecorator;
	private boolean fDisableUpdateTree;
	
	public TableViewContentProvider(Table table, ELabelProvider labelProvider) {
		fTable = table;
		fLabelProvider = labelProvider;
		fDecorator = labelProvider.fDecorator;
		fUpdateItemCountJob = new UpdateItemCountJob();
		
		fTable.addListener(SWT.SetData, new Listener() {
			@Override
			public void handleEvent(Event event) {
				updateItemWrapperData((TableItem) event.item, event.index);
			}
		});
		
		// Refreshes the image of each changed wrapper's bound item, only if that item still lives
		// in this table.
		final ILabelProviderListener listener = new ILabelProviderListener() {
			
			public void labelProviderChanged(LabelProviderChangedEvent event) {
				
				Object[] elements = event.getElements();
				
				if (elements == null || elements.length <= 0) {
					return;
				}
				
				for (Object e : elements) {
					
					if (e instanceof AbstractRfTreeElementWrapper) {
						
						Object itemCandidate = ((AbstractRfTreeElementWrapper)e).getItem();
						
						if (itemCandidate instanceof TableItem) {
							
							TableItem item = (TableItem)itemCandidate;
							
							if (item != null && !item.isDisposed() && item.getParent() == fTable) {
								item.setImage(fLabelProvider.getImage(e));
							}
						}
						
					}
					
				}
				
			}
		};
		
		labelProvider.addListener(listener);
		
		// Detaches from the label provider on disposal so it stops calling into a dead table.
		fTable.addDisposeListener(new DisposeListener() {
			
			@Override
			public void widgetDisposed(DisposeEvent e) {
				
				fLabelProvider.removeListener(listener);
				
			}
		});
		
		final LazyOverlayRefreshListener overlayRefreshlistener = new LazyOverlayRefreshListener();
		

		if (!fTable.isDisposed()) {
			fTable.addListener(SWT.PaintItem, overlayRefreshlistener); 
		}

		fTable.addDisposeListener(new DisposeListener() {
			
			@Override
			public void widgetDisposed(DisposeEvent e) {
				
				fTable.removeListener(SWT.PaintItem, overlayRefreshlistener);
				
			}
		});
	}

	@Override
	public void setInput(List<AbstractRfTreeElementWrapper> input) {
		
		// Blocks item creation by a pending count job or an in-progress setItemCount loop while
		// the table is rebuilt.
		fDisableUpdateTree = true;
		
		fUpdateItemCountJob.cancel();
		fUpdateItemCountJob.setItemCount(0, 0);
		
		fTable.setRedraw(false);
		fTable.removeAll();
		
		@SuppressWarnings("unchecked")
		List<AbstractRfTreeElementWrapper> oldData = (List<AbstractRfTreeElementWrapper>) fTable.getData();
		
		if (oldData != null) {
			// Empties the previous input list object itself, not only the table's reference to it.
			oldData.clear();
		}
		
		fTable.setData(input);
		fTable.setRedraw(true);
		
		fDisableUpdateTree = false;
		
		if (input == null) {
			return;
		}
		
		// Starts creating items from zero; a null input leaves the table empty with no job.
		fUpdateItemCountJob.setItemCount(input.size(), 0);
		fUpdateItemCountJob.schedule();
		
	}

	@SuppressWarnings("unchecked")
	@Override
	public void updateItemWrapperData(TableItem item, int index) {
		try {
			List<AbstractRfTreeElementWrapper> elements = (List<AbstractRfTreeElementWrapper>) fTable.getData();
			
			
			int oldItemCount = fTable.getItemCount();
			int totalItemCount = elements.size();
			
			// Extends when the index falls within the last 50 created items; with 500 created,
			// 2000 total and index 460, the table grows to 600 and the job resumes from 600.
			if (oldItemCount < totalItemCount && oldItemCount-50 < index) {
				
				int newItemCount = Math.min(oldItemCount + 100, totalItemCount);
				setItemCount(newItemCount, oldItemCount);
				
				fUpdateItemCountJob.cancel();
				fUpdateItemCountJob.setItemCount(totalItemCount, newItemCount);
				fUpdateItemCountJob.schedule();
			}
			
			// Indexes past the list, possible when items outnumber elements, get no data.
			if (index >= elements.size()) {
				return;
			}
			
			Object element = elements.get(index);
			
			// Binds element and item both ways so the label listener can find the item from the
			// element.
			item.setData(element);
			((AbstractRfTreeElementWrapper) element).setItem(item);
			
			item.setText(fLabelProvider.getText(element));
			item.setImage(fLabelProvider.getImage(element));
			
			
			Object field = ((AbstractRfTreeElementWrapper) element).getSelectedElement();
			
			// A pending selection is consumed once: cleared on the element, then applied to this
			// item.
			if (field != null) {
				((AbstractRfTreeElementWrapper) element).setSelectedElement(null);
				fTable.setSelection(item);
			}
			
			
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	/**
	 * Creates one item per index from oldItemCount up to newItemCount, rechecking the flag each
	 * time so a new input stops the loop; returns false if stopped or the table is gone.
	 */
	private boolean setItemCount(int newItemCount, int oldItemCount) {
		
		if (fDisableUpdateTree) {
			return false;
		}
		
		if (fTable!= null && !fTable.isDisposed()) {
			for (int i = oldItemCount; i < newItemCount; i++) {
				if (fDisableUpdateTree) return false;
				new TableItem(fTable, SWT.NONE);
			}
		} else {
			return false;
		}
		
		return true;
		
	}
	
}
