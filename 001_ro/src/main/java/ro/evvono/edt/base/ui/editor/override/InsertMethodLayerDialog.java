/*
 * Shows a modal tree dialog in which the user picks the struct layer where a method override goes,
 * and how it extends ("is also", "is first", "is only", "is"), and returns both as one entry.
 * getSelectedLayers stores the module-to-layers map and switches to single-layer mode when that
 * map holds one module with one layer. It then opens the dialog and, on OK, reads the pair back
 * through getSelectionResult. With several layers, a search field filters modules by name through
 * a delayed UI job that rebuilds the tree input, and the tree selection drives a radio group whose
 * choice is remembered per layer in prevSelections. The content and label providers read the same
 * map, with modules as parents and layers as children.
 */
package ro.evvono.edt.base.ui.editor.override;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.progress.UIJob;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.utils.StringMatcher;
import ro.evvono.edt.base.model.reflection.RfMethod;
import ro.evvono.edt.base.model.reflection.RfModule;
import ro.evvono.edt.base.model.reflection.RfStructLayer;

/**
 * Dialog that lists all possible locations in which a method override
 * can be inserted
 */
@SuppressWarnings("restriction")
public class InsertMethodLayerDialog {

	/**
	 * Element tree dialog that keeps its tree and search field only when no single layer is set,
	 * and adds a radio group for the extend type below them.
	 */
	private class SelectLayerDialog extends ElementTreeSelectionDialog {
		private Button[] extendTypeButtons;
		private Group extendTypeGroup;
		private TreeViewer treeViewer;
		private Text searchText;
		
		public SelectLayerDialog(Shell parent, IBaseLabelProvider labelProvider, ITreeContentProvider contentProvider) {
			super(parent, labelProvider, contentProvider);
			// Double-clicking a node does not close the dialog with a selection, so the user has
			// to confirm with OK after choosing a radio.
			setDoubleClickSelects(false);
		}				
		
		/**
		 * Debounces the search: each text change cancels the pending run and schedules a new one,
		 * so filtering runs 500 ms after the last keystroke.
		 */
		private FilterTriggerJob filterTriggerJob	= new FilterTriggerJob();
		/**
		 * Radio index per layer. An entry is written when a layer becomes selected (default 0) or
		 * a radio is clicked, and getSelectionResult returns null for a layer with no entry.
		 */
		Map<RfStructLayer, Integer> prevSelections = new HashMap<RfStructLayer, Integer>();
		
		/**
		 * Uses singleLayer when set; otherwise the dialog result must be exactly one
		 * RfStructLayer, and a module or an empty result gives null. The stored index maps into
		 * EXTEND_TYPE, so a stored 2 yields "is only".
		 */
		public Map.Entry<RfStructLayer, String> getSelectionResult() {
			RfStructLayer selectedLayer = singleLayer;
			
			if(selectedLayer == null) {
				Object[] selectionResult = getResult();

				if(selectionResult == null || selectionResult.length != 1 || !(selectionResult[0] instanceof RfStructLayer)) {
					return null;
				}
				selectedLayer = (RfStructLayer)selectionResult[0];						
			} 
			
			Integer extendTypeIndex = prevSelections.get(selectedLayer); 
			if(extendTypeIndex == null) {
				return null;
			}
			
			return new AbstractMap.SimpleEntry<RfStructLayer, String>(selectedLayer, EXTEND_TYPE[extendTypeIndex]);
		}
		
		@Override
		protected Control createDialogArea(Composite parent) {
			
			// The message is set before the superclass builds the area, so the message label shows
			// it.
			super.setMessage(dialogMessage);
			final Composite dialogArea = (Composite) super.createDialogArea(parent);
			
			// if there are multiple layers, enable the search field
			if(singleLayer == null) {
				searchText = new Text(dialogArea, SWT.BORDER|SWT.SEARCH);
				searchText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
				searchText.addModifyListener(new ModifyListener() {
					@Override
					public void modifyText(ModifyEvent e) {
						filterTriggerJob.cancel();
						filterTriggerJob.schedule(500);
					}
				});									
				searchText.addKeyListener(new KeyListener(){
					@Override
					public void keyPressed(KeyEvent e) {}

					@Override
					public void keyReleased(KeyEvent e) {
						// Up and down arrows move focus from the search field into the tree, so
						// the user can go from typing to browsing with the keyboard.
						if(e.keyCode == SWT.ARROW_DOWN || e.keyCode == SWT.ARROW_UP) {							
							getTreeViewer().getTree().setFocus();						
						}
					}					
				});				

				// When the superclass placed a label first, the search field is moved directly
				// under it, between the message and the tree.
				Control[] children = dialogArea.getChildren();
				if(children[0] instanceof Label){ 
					searchText.moveBelow(children[0]);
				}	
				searchText.setFocus();			
			
				treeViewer = getTreeViewer();
				// Any selection that is not a layer, such as a module, clears and disables the
				// radios; a layer restores its remembered radio.
				treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {					
					@Override
					public void selectionChanged(SelectionChangedEvent event) {
						TreeSelection selection = (TreeSelection) event.getSelection();
						
						Object element = selection.getFirstElement();
						RfStructLayer selectedLayer; 
						if(element instanceof RfStructLayer) {
							selectedLayer = (RfStructLayer)element;
						} else {
							setEnabledForExtendGroup(false, null);
							return;
						}

						setEnabledForExtendGroup(true, selectedLayer);
					}
				});				
			} else {
				// single layer mode, no search required, just dispose
				dialogArea.dispose();
			}																																				
			
			// The radio group is created on parent rather than on dialogArea, so it remains when
			// dialogArea is disposed in single-layer mode.
			Composite bottomComposite = new Composite(parent, SWT.NONE);
			bottomComposite.setLayout(new GridLayout(1, false));
			GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, false);
			layoutData.widthHint = 400;
			bottomComposite.setLayoutData(layoutData);
			
			createExtendTypeGroup(bottomComposite);
			
			if(singleLayer == null) {
				// The viewer has already handed the full map to getElements, so getElementToSelect
				// picks from it: the last layer of the last module.
				StructLayerContentProvider contentProvider = (StructLayerContentProvider) treeViewer.getContentProvider();
				
				// select last layer
				Map.Entry<RfModule, RfStructLayer> lastLayerEntry = contentProvider.getElementToSelect();
				
				// The module is expanded first so the preselected layer is visible.
				if(lastLayerEntry != null) {
					treeViewer.setExpandedState(lastLayerEntry.getKey(), true);
					setInitialSelection(lastLayerEntry.getValue());
				}				
			} 
			
			return parent;
		}
		
		/**
		 * Builds one radio per EXTEND_TYPE entry in four columns, so they sit on one row. They are
		 * enabled at creation only in single-layer mode; otherwise they stay disabled until a
		 * layer is selected in the tree.
		 */
		private void createExtendTypeGroup(Composite composite) {
			boolean enabled = singleLayer != null;
			
			extendTypeGroup = new Group(composite, SWT.NONE);

			extendTypeGroup.setText("Extend type");
			extendTypeGroup.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false));
			extendTypeGroup.setLayout(new GridLayout(4, false));
			
			extendTypeGroup.setEnabled(enabled);
			
			extendTypeButtons = new Button[EXTEND_TYPE.length];
			
			for(int i = 0 ; i < EXTEND_TYPE.length ; i++){
				extendTypeButtons[i] = new Button(extendTypeGroup, SWT.RADIO);
				extendTypeButtons[i].setLayoutData(new GridData(SWT.BEGINNING, SWT.TOP, false, false));
				extendTypeButtons[i].setText(EXTEND_TYPE[i]);
				
				// Tooltips are read by the same index, so EXTEND_TYPE_TOOLTIPS must be at least as
				// long as EXTEND_TYPE.
				extendTypeButtons[i].setToolTipText(EXTEND_TYPE_TOOLTIPS[i]);
				
				extendTypeButtons[i].setEnabled(enabled);
				
				// SWT reports a selection event both for the radio being cleared and for the one
				// being set. updateExtendType reads whichever button is now selected, so either
				// event records the same index.
				extendTypeButtons[i].addSelectionListener(new SelectionListener() {					
					@Override
					public void widgetSelected(SelectionEvent e) {
						updateExtendType();						
					}

					@Override
					public void widgetDefaultSelected(SelectionEvent e) {
						widgetSelected(e);	
					}										
				});
			}
			
			// In single-layer mode "is also" is preselected and recorded, so OK yields a result
			// without any click.
			if(enabled) {
				extendTypeButtons[0].setSelection(true);
				prevSelections.put(singleLayer, 0);
			}
		}
		
		/**
		 * Clears every radio and then, for an enabled layer, reselects its remembered index (or 0)
		 * and writes it back. Example: layer A set to "is only" (2); selecting layer B shows and
		 * records 0; returning to A restores 2.
		 */
		private void setEnabledForExtendGroup(boolean enabled, RfStructLayer selectedLayer) {
			extendTypeGroup.setEnabled(enabled);	
			
			for(int i = 0 ; i < extendTypeButtons.length ; i++){
				extendTypeButtons[i].setSelection(false);
				extendTypeButtons[i].setEnabled(enabled);
			}										
			
			if(enabled && selectedLayer != null) {
				Integer prevIndex = prevSelections.get(selectedLayer);
				if(prevIndex == null) {
					prevIndex = 0;											
				}
				extendTypeButtons[prevIndex].setSelection(true);
				prevSelections.put(selectedLayer, prevIndex);									
			}
		}
		
		/**
		 * Records the index of the first selected radio against the current layer; when the result
		 * is not exactly one layer, the group is disabled instead.
		 */
		protected void updateExtendType() {			
			RfStructLayer selectedLayer = singleLayer;
			
			if(selectedLayer == null) {
				Object[] selectionResult = getResult();

				if(selectionResult == null || selectionResult.length != 1 || !(selectionResult[0] instanceof RfStructLayer)) {
					setEnabledForExtendGroup(false, null);
					return;					
				}
			
				selectedLayer = (RfStructLayer) selectionResult[0];
			} 
			
			for(int i = 0 ; i < extendTypeButtons.length ; i++){
				if(extendTypeButtons[i].getSelection()) {
					prevSelections.put(selectedLayer, i);
					break;
				}
			}
		}
		
		/**
		 * Runs filtering on the UI thread as a system job, which is kept out of progress views.
		 * Errors are logged and the status is always OK, so a failed filter only leaves the tree
		 * as it was.
		 */
		class FilterTriggerJob extends UIJob {

			public FilterTriggerJob() {
				super("FilterTriggerJob");
				setPriority(Job.LONG);
				setSystem(true);
			}

			@Override
			public IStatus runInUIThread(IProgressMonitor monitor) {
				try {
					update();
				} catch (Exception e) {
					DVTLogger.INSTANCE.logError(e);
				}
				return Status.OK_STATUS;
			}
		}
		
		/**
		 * Rebuilds the tree input from layerOverrideParams, keeping only modules that pass filter,
		 * in their original order thanks to the LinkedHashMap. It then restores or expands the
		 * tree and, where possible, the previous selection.
		 */
		private void update() {
			// Expansion is captured before setInput replaces the tree, so it can be restored once
			// the search text is empty.
			TreePath[] expandedTreePath = treeViewer.getExpandedTreePaths();
			
			// keep only the modules whose name matches the search text
			Map<RfModule, List<RfStructLayer> > newData = new LinkedHashMap<RfModule, List<RfStructLayer> >();
						
			RfStructLayer selectedLayer = null;
			
			// Only the first selected element is kept, and only when it is a layer.
			Object[] currentSelection = getResult();
			if(currentSelection != null && currentSelection.length > 0 && 
					currentSelection[0] instanceof RfStructLayer ) {
				selectedLayer = (RfStructLayer) currentSelection[0];
			}			
						
			String matchText = searchText.getText().trim();
			// Filtering always starts from the full map, so shortening or clearing the text brings
			// modules back.
			for (Entry<RfModule, List<RfStructLayer> > layerOverrideParamEntry : layerOverrideParams.entrySet()) {
				RfModule file = layerOverrideParamEntry.getKey();
				
				if(filter(file, matchText)) {
					continue;
				}
				
				newData.put(file, layerOverrideParamEntry.getValue());				
			}
			
			treeViewer.setInput(newData);
			treeViewer.getTree().update();
			// Empty text restores the user's expansion; any text expands everything so each
			// matching layer is visible.
			if(matchText.isEmpty()) {
				treeViewer.setExpandedTreePaths(expandedTreePath);
			} else {
				treeViewer.expandAll();
			}		
			treeViewer.refresh();			
							
			StructLayerContentProvider contentProvider = (StructLayerContentProvider) treeViewer.getContentProvider();
				
			// setInput passed newData through getElements, so getParent now searches the filtered
			// map. A null selection yields null and nothing is reselected, and a layer whose
			// module was filtered out stays unselected.
			Object parent = contentProvider.getParent(selectedLayer);			
			if(parent instanceof RfModule && newData.get(parent) != null) {
				setSelectionResult(new Object[]{selectedLayer});
			}
		}	

		/**
		 * Returns true when the module should be hidden, meaning the text is non-empty and the
		 * name does not match; empty text hides nothing.
		 */
		private boolean filter(RfModule file, String matchText) {
			if(!matchText.isEmpty()) {
				// The search text is wrapped in '*' on both sides before matching the module name.
				StringMatcher sm = new StringMatcher("*"+matchText+"*", true, false);
				if( !sm.match(file.getName()) ) {
					return true;
				}
			}
			
			return false;
		} 
	}
	
	/**
	 * The index into this array is what prevSelections stores and getSelectionResult returns as
	 * text; the order is also the left-to-right order of the radios.
	 */
	private static final String[] EXTEND_TYPE = {"is also","is first", "is only", "is"};
	private static final String[] EXTEND_TYPE_TOOLTIPS = {
		"Extend using 'is also'", 
		"Extend using 'is first'", 
		"Extend using 'is only'", 
		"Extend using 'is'"
	};
	
	private static final String DIALOG_TITLE = "Override";
	
	/**
	 * When non-null, the dialog runs in single-layer mode. getSelectedLayers sets it only when the
	 * map has one module holding exactly one layer.
	 */
	private RfStructLayer singleLayer 	= null;
	private String dialogMessage 		= null;
	
	/**
	 * 
	 * @param currentStructLayer
	 * @param currentMethod
	 */
	public InsertMethodLayerDialog(RfStructLayer currentStructLayer, RfMethod currentMethod) {
		// The message quotes the determinant of the current layer and is shown above the tree.
		dialogMessage =  "Please choose the '" + currentStructLayer.getDeterminant().toString() + "' override insertion point:";
	}
	
	/**
	 * 
	 * @return true if the provided obj is a child in the tree viewer
	 */
	protected boolean isChild(Object obj) {
		// Layers are the leaves of the tree.
		return obj instanceof RfStructLayer;
	}
	
	/**
	 * 
	 * @return true if the provided obj can have children in the tree viewer
	 */
	protected boolean isParent(Object obj) {
		// Any object that is not a layer, including null, counts as a parent; getChildren still
		// returns nothing for objects missing from the map.
		return !isChild(obj);
	}
	
	/**
	 * Full, unfiltered map kept for update, which filters from it on every search.
	 */
	Map<RfModule, List<RfStructLayer> > layerOverrideParams;
	
	/**
	 * parent objects in the tree viewer are modules,
	 * child objects are struct layers
	 * 
	 * @param layerOverrideParams
	 * @param methodName
	 * @return null if there is no layer to override or the user has canceled the selection 
	 */
	public Map.Entry<RfStructLayer, String> getSelectedLayers(Map<RfModule, List<RfStructLayer> > layerOverrideParams, String methodName) {
		// An empty map returns null without opening the dialog.
		if(layerOverrideParams.isEmpty()) {
			return null;
		} 
				
		final SelectLayerDialog selectDialog = 
			new SelectLayerDialog(
					Utils.getActiveShell(), 
					new StructLayerLabelProvider(), 
					new StructLayerContentProvider());		
			
		selectDialog.setBlockOnOpen(true); 
				
		//collect all override layers
		this.layerOverrideParams = layerOverrideParams;		
		
		Set<Entry<RfModule, List<RfStructLayer>>> overrideParamsEntries = layerOverrideParams.entrySet();
		
		
		if(overrideParamsEntries != null && !overrideParamsEntries.isEmpty()) {
			// Single-layer mode needs exactly one module with exactly one layer; one module with
			// several layers still shows the tree.
			if(overrideParamsEntries.size() == 1) {
				List<RfStructLayer> structLayersInFile = overrideParamsEntries.iterator().next().getValue();
				
				if(structLayersInFile.size() == 1) {
					singleLayer = structLayersInFile.get(0);
				} 
			}
			
			selectDialog.setTitle(DIALOG_TITLE + " Method " + methodName + "()");
			selectDialog.setInput(layerOverrideParams);

			// Because blocking was enabled above, open returns only after the dialog closes.
			int returnValue = selectDialog.open();
			
			if (returnValue == InputDialog.OK) {			
				Map.Entry<RfStructLayer, String> result = selectDialog.getSelectionResult();
				
				// The pair is returned only if the dialog's own result array is non-null, even
				// when getSelectionResult already found a layer.
				Object[] orderedResult = selectDialog.getResult();
				
				if (orderedResult == null) {
					return null;
				} else {
					return result;
				}
			} else {
				return null; // user canceled the dialog
			}
		} else {
			return null;
		}
	}
	
	/**
	 * Serves whatever map the viewer last passed to getElements, so after a search it reflects the
	 * filtered map.
	 */
	private class StructLayerContentProvider implements ITreeContentProvider {		
		LinkedHashMap<RfModule, ArrayList<RfStructLayer> > params = new LinkedHashMap<RfModule, ArrayList<RfStructLayer> >();
		
		/**
		 * Picks the last layer of the last module in map order; for {a: [L1, L2], b: [L3]} it
		 * returns (b, L3). It returns null when the map is empty or the last module has no layers.
		 */
		public Map.Entry<RfModule, RfStructLayer> getElementToSelect() {
			if(params == null || params.isEmpty()){
				return null;
			}
						
			Object[] files = params.keySet().toArray(new Object[params.size()]);
			RfModule fileOfSelectedLayer = (RfModule) files[files.length - 1];
			ArrayList<RfStructLayer> layersForFile = params.get(fileOfSelectedLayer);
			
			if(layersForFile == null || layersForFile.isEmpty()) {
				return null;
			}
			
			RfStructLayer selectedLayer = layersForFile.get(layersForFile.size()-1);
			
			if (selectedLayer == null) {
				return null;
			}			
						
			return new AbstractMap.SimpleEntry<RfModule, RfStructLayer>(fileOfSelectedLayer, selectedLayer);
		}		
		
		@Override
		public void dispose() {}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {}

		@SuppressWarnings("unchecked")
		@Override
		public Object[] getElements(Object inputElement) {
			// The input must be a LinkedHashMap, or no modules are shown; its value lists are read
			// as ArrayList.
			if(!(inputElement instanceof LinkedHashMap)) {
				return null;
			}
			
			LinkedHashMap<?, ?> inputMap = (LinkedHashMap<?, ?>)inputElement;
			
			// Storing the input here keeps getChildren, getParent, hasChildren and
			// getElementToSelect on the map the viewer currently shows.
			this.params = (LinkedHashMap<RfModule, ArrayList<RfStructLayer> >) inputMap;
			return params.keySet().toArray(new Object[params.size()]);
		}

		@Override
		public Object[] getChildren(Object parentElement) {
			if(!isParent(parentElement)){
				return new Object[0];
			}				
			
			if(!params.containsKey(parentElement)){
				return new Object[0];
			}
			
			ArrayList<RfStructLayer> layers = params.get(parentElement);
			
			if(layers == null) {
				return new Object[0];
			}
			
			return layers.toArray();
		}

		@Override
		public Object getParent(Object element) {
			// Linear search over the module lists; the first module whose list contains the layer
			// is returned.
			if(!isChild(element)){
				return null;
			}
			
			for (Map.Entry<RfModule, ArrayList<RfStructLayer> >  entry : params.entrySet()) {
				if(entry.getValue().contains(element)) {
					return entry.getKey();
				}
			}
			
			return null;
		}

		@Override
		public boolean hasChildren(Object element) {
			// Only modules in the current map with a non-empty list get an expand arrow.
			if(params.containsKey(element) && !params.get(element).isEmpty()) {
				return true;
			}
			
			return false;
		}
	}
			
	/**
	 * Supplies module and layer icons and text; listeners are ignored and no label depends on
	 * element properties.
	 */
	private class StructLayerLabelProvider implements ILabelProvider {
		@Override
		public void addListener(ILabelProviderListener listener) {}

		@Override
		public void dispose() {}

		@Override
		public boolean isLabelProperty(Object element, String property) {
			return false;
		}

		@Override
		public void removeListener(ILabelProviderListener listener) {}
		
		@Override
		public Image getImage(Object element) {
			if(element instanceof RfModule) {
				return DVTImages.imageCache.getImage(DVTImages.DESC_E_MODULE);
			} else if(element instanceof RfStructLayer) {								
				RfStructLayer layer = (RfStructLayer)element;
				
				// The sequence check comes first, so a sequence-like struct gets the sequence icon
				// whatever its layer kind. Otherwise 'is' layers, then 'when' layers, then all
				// others get the extend icon, each in a unit or struct variant.
				if(layer.getStruct() != null && layer.getStruct().isLike("any_sequence")) {					
					return DVTImages.imageCache.getImage(DVTImages.OUTLINE_SEQUENCE);
				}
				
				if(layer.isIs()) {
					if(layer.isUnit()) {
						return DVTImages.imageCache.getImage(DVTImages.OUTLINE_UNIT);
					}
					
					return DVTImages.imageCache.getImage(DVTImages.OUTLINE_STRUCT);
				} else if (layer.isWhen()) {
					if(layer.isUnit()) {
						return DVTImages.imageCache.getImage(DVTImages.OUTLINE_UNIT_WHEN);
					}
					return DVTImages.imageCache.getImage(DVTImages.OUTLINE_STRUCT_WHEN);
				}
				
				if(layer.isUnit()) {
					return DVTImages.imageCache.getImage(DVTImages.OUTLINE_UNIT_EXTEND);
				}
				
				return DVTImages.imageCache.getImage(DVTImages.OUTLINE_STRUCT_EXTEND);
			}
			
			return null;
		}

		@Override
		public String getText(Object element) {
			if(isParent(element)){								
				if(element instanceof RfModule) {
					return ((RfModule)element).getName();
				}
			} else if(isChild(element)) {				
				if(element instanceof RfStructLayer) {
					// Layer text is its determinant followed by " @line " and its start line.
					return ((RfStructLayer)element).getDeterminant().toString() + " @line " + ((RfStructLayer)element).getStartLine();
				}
			}
			
			return null;
		}
	}
}
