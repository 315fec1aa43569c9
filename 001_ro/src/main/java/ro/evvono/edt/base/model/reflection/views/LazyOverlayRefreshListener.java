package ro.evvono.edt.base.model.reflection.views;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.progress.UIJob;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.decorators.util.ILazyOverlayElement;

/** Used to provide lazy loading for the overlay decorations for large tables
 */
public class LazyOverlayRefreshListener implements Listener {
    /** This class is resposible with setting the overlay image for the TreeItems to be repainted
	 *  (updated)
	 */
	private class RefreshJob extends UIJob {
		/**
		 * System job with LONG priority: it is hidden from the progress views and runs behind
		 * shorter jobs.
		 */
		public RefreshJob(String pName) {
			super(pName);
			setSystem(true);
			setPriority(UIJob.LONG);
		}

		/*
		 * here we check to see if the tree is still alive 
		 * (non-Javadoc)
		 * @see org.eclipse.core.runtime.jobs.Job#shouldSchedule()
		 */
		public boolean shouldSchedule() {
			if (super.shouldSchedule()) {
				if ((fTree != null) && (!fTree.isDisposed()))
					return true;
			}
			return false;
		}

		/* 
		 * here we check to see if the tree is still alive 
		 * (non-Javadoc)
		 * @see org.eclipse.core.runtime.jobs.Job#shouldRun()
		 */
		public boolean shouldRun() {
			if (super.shouldRun()) {
				if ((fTree != null) && (!fTree.isDisposed()))
					return true;
			}
			return false;
		}

		public IStatus runInUIThread(IProgressMonitor pMonitor) {
			// The tree may have been disposed between scheduling and running; in that case the job
			// returns CANCEL_STATUS.
			if ((fTree != null) && (!fTree.isDisposed())) {
				//desibility this block to prevent a blinking effect 
				fTree.setRedraw(false);

				//Search the last MAX_NUMBER_OF_ELEMENTS registered in the 
				//fRefreshList in order to find those treeItems that have images that 
				//need to be refreshed: 
				//1) if the image's status is false then set it to true and refesh the image 
				//2) otherwise, ignore the item 
				for (int cnt = 0; cnt < MAX_NUMBER_OF_ELEMENTS; cnt++) {
					// Slots are cleared only once an item is refreshed. Items that are disposed,
					// or already have their overlay status set, stay until the buffer overwrites
					// them.
					TreeItem lItem = fRefreshList[cnt];

					if ((lItem != null) && (!lItem.isDisposed())) {
						// get the corresponding wrapper element
						ILazyOverlayElement lazyWrapper = (ILazyOverlayElement)lItem.getData();

						//sometimes we can have a tree item without data even if we 
						// decided to decorate the item 
						// (this is due to the lazy loading mechanism of the trees)
						if (lazyWrapper == null) {
							continue;
						}

						if (!lazyWrapper.getOverlayStatus()) {
							lazyWrapper.setOverlayStatus(true);
							// The status is set before getImage is called, so the label provider
							// can produce the full overlay image.
							lItem.setImage(fLabelProvider.getImage(lazyWrapper));
							fRefreshList[cnt] = null;
						}
					}
				}

				//resume the repaining of the table
				fTree.setRedraw(true);
				return Status.OK_STATUS;
			}

			return Status.CANCEL_STATUS;
		}
	}

	/** this is the maximum number of elements (images) that will be repaint */
	private int MAX_NUMBER_OF_ELEMENTS = 30;
	/** this is the tree */
    private Tree fTree;
	/** This is a list with all treeItems that need overlay repainting */
    private TreeItem[] fRefreshList = new TreeItem[MAX_NUMBER_OF_ELEMENTS];
	/** the index pointer used for the ciclic buffer */
    private int fRefreshPointer = 0;
	/** the current job used for repaining the last fRefreshPointer MAX_NUMBER_OF_ELEMENTS 
	 * elements
	 */
	private UIJob fRefreshJob = null;
	/** the labelProvider used for obtaing the decoration image */
    private ILabelProvider fLabelProvider;
	
	/** The constructor */
    public LazyOverlayRefreshListener(Tree pTree, ILabelProvider pLabelProvider, 
                                      String pTitle) {
		//save parameters
        fTree = pTree;
		fLabelProvider = pLabelProvider;

		//create the job
		fRefreshJob = new RefreshJob(pTitle);
    }
    
	/** every TreeItem whose overlay status is still false is registered
	 *  for a deferred refresh of its image
     */
    public void handleEvent(Event evt) {
        try {
            // check to see if the item was or not disposed
            if ( (evt.item == null) || (evt.item.isDisposed()) ) {
                return;
            }

            //get the ITreeElementWrapper which is associated to the tree item 
            ILazyOverlayElement lazyWrapper = (ILazyOverlayElement)((TreeItem)evt.item).getData();

            //sometimes we can have a tree item without data even if we 
            //decided to decorate the item 
            //(this is due to the lazy loading mechanism of the trees)
            if (lazyWrapper == null) {
                return;
            }
       
			//test the status of a the TreeItem, 
			//if it is false, then register it into the fRefreshList
			if (!lazyWrapper.getOverlayStatus()) {
                fRefreshList[fRefreshPointer] = (TreeItem)evt.item;
                // For example, with 30 slots, after slot 29 the pointer wraps back to 0.
                fRefreshPointer = (fRefreshPointer + 1) % MAX_NUMBER_OF_ELEMENTS;
                
				//the RefreshJob has two purposes:
				//- if the user clicks one element, an event is activated 
				//   ot refresh the image
				//- if, eg, the user performs a resizing, then the image refresh 
				//  is deferred in order not to slow down the user 
				//  similar with a coalesce mechanism
				
				//the normal flow following the coalesce patter is corroborated with a check 
				//in the delayed job such that it will do the actual painting only if the listener
				//didn't come with another request in the meantime
				fRefreshJob.cancel();
                fRefreshJob.schedule(150);
            }
        }
        catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }
    
}
