/*
 * Shows a checkbox tree of scopes and their overridable methods, lets the user check methods and
 * pick an extend keyword for each, and returns the choices as a map from method to keyword.
 * getSelectedFunctions stores the scope-to-methods model, then opens the inner SelectDialog, which
 * reads that model to build its tree, initial selection and filters. Checkbox clicks, Select
 * All/Deselect All and the extend radios all update two shared collections, checkedElements and
 * result, which the extend column's label provider reads directly. Typing in the filter field
 * schedules a delayed job, and toggling the show-only checkbox filters at once; both rebuild the
 * viewer input from the full model while keeping hidden checked methods in result. The show-only
 * choice is saved as a plugin preference.
 */
package ro.evvono.edt.base.ui.editor.override;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.jface.window.Window;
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
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.CheckedTreeSelectionDialog;
import org.eclipse.ui.progress.UIJob;

import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.model.reflection.IRfScope;
import ro.evvono.edt.base.model.reflection.RfMethod;
import ro.evvono.edt.base.model.reflection.RfStruct;
import ro.evvono.edt.base.model.reflection.RfStructLayer;
import ro.evvono.edt.base.model.reflection.predefined.RfPredefinedMethod;
import ro.evvono.edt.base.ui.preferences.PrefConst;

public class EOverrideMethodsDialog {

	/**
	 * Checked tree dialog in which checkbox clicks, Select All/Deselect All, the filter and the
	 * extend radios all feed checkedElements and result. After each filter pass, the viewer's own
	 * checked state is rebuilt from checkedElements.
	 */
	private class SelectDialog extends CheckedTreeSelectionDialog {

		private static final String SHOW_ONLY_EMPTY_OR_UNDEFINED_MESSAGE = "Show only empty or undefined methods";
		private static final String EXTEND_TYPE_TITLE = "Extend type";

		/**
		 * One radio per EXTEND_TYPE entry, in the same order; the text of index 0 is the default
		 * keyword for newly checked methods.
		 */
		private Button[] extendTypeButtons;
		/**
		 * Null until addShowOnlyAbstratCheckbox runs, which is why readers test it for null and
		 * fall back to the stored preference.
		 */
		private Button showOnlyEmptyOrUndefined;

		private Group extendTypeGroup;

		/**
		 * Maps each checked method to its extend keyword, in insertion order. The same instance
		 * goes to the extend column label provider and is returned by getResultMap, so it is
		 * cleared and refilled rather than replaced.
		 */
		private Map<RfMethod, String> result = new LinkedHashMap<RfMethod, String>();

		/** the field where the filter text is written */
		private Text searchText;

		/**
		 * Initial filter text, set before the dialog opens and read only while the dialog area is
		 * built.
		 */
		private String searchTextString;

		/** Used to delay filter text triggerJob */
		private FilterTriggerJob filterTriggerJob = new FilterTriggerJob();

		/**
		 * needed when update input is performed (checked elements disappear because filter is used)
		 */
		private Set<Object> checkedElements = new LinkedHashSet<Object>();

		public SelectDialog(final Shell parent, ILabelProvider labelProvider, ITreeContentProvider contentProvider) {
			super(parent, new LabelProvider(), contentProvider);
			setEmptyListMessage("No methods to override.");
			setContainerMode(true);
		}

		@Override
		protected CheckboxTreeViewer createTreeViewer(Composite parent) {
			// Adds a Method column and an Extend type column to the superclass viewer; the extend
			// column shows text only for elements in checkedElements.
			final CheckboxTreeViewer checkboxTreeViewer = super.createTreeViewer(parent);

			checkboxTreeViewer.getTree().setHeaderVisible(true);
			checkboxTreeViewer.getTree().setLinesVisible(true);

			TreeViewerColumn methodColumn = new TreeViewerColumn(checkboxTreeViewer, SWT.NONE);
			methodColumn.getColumn().setWidth(300);
			methodColumn.getColumn().setText("Method");
			methodColumn.setLabelProvider(new OverrideMethodsLabelProvider());

			TreeViewerColumn extendTypeColumn = new TreeViewerColumn(checkboxTreeViewer, SWT.NONE);
			extendTypeColumn.getColumn().setWidth(100);
			extendTypeColumn.getColumn().setText(EXTEND_TYPE_TITLE);
			extendTypeColumn.setLabelProvider(new OverrideMethodsExtendColumnLabelProvider(result, checkedElements));

			checkboxTreeViewer.addCheckStateListener(new ICheckStateListener() {

				@Override
				public void checkStateChanged(CheckStateChangedEvent event) {
					// Every user click goes through setChecked so that checkedElements and result
					// follow the viewer. refresh(true) then relabels the extend column, so a newly
					// checked method shows its keyword at once.
					boolean checked = event.getChecked();
					Object element = event.getElement();

					setChecked(element, checked, checkboxTreeViewer);

					getTreeViewer().getTree().update();
					getTreeViewer().refresh();
					checkboxTreeViewer.refresh(true);
				}

			});

			/* Set sorter */
			checkboxTreeViewer.setSorter(new OverrideMethodsSorter());
			/* Add tree selection listener */
			checkboxTreeViewer.addSelectionChangedListener(new ISelectionChangedListener() {

				@Override
				public void selectionChanged(SelectionChangedEvent event) {
					// Only the first selected element drives the radios. They are enabled when
					// that element is a checked method, and the radio whose text equals its
					// keyword is selected; for example, a method mapped to "is first" selects the
					// second radio.
					TreeSelection selection = (TreeSelection) event.getSelection();
					Object element = selection.getFirstElement();

					boolean enabled = result.containsKey(element);

					for (int i = 0; i < extendTypeButtons.length; i++) {
						Button button = extendTypeButtons[i];

						boolean selected = button.getText().equals(result.get(element));
						extendTypeButtons[i].setSelection(selected);

						extendTypeButtons[i].setEnabled(enabled);
					}

					extendTypeGroup.setEnabled(enabled);
				}

			});

			ColumnViewerToolTipSupport.enableFor(getTreeViewer(), ToolTip.NO_RECREATE);
			setHelp(parent);

			return checkboxTreeViewer;
		}

		/**
		 * Any element that is not an RfMethod is treated as a scope, so clicking a scope applies
		 * the state to its methods.
		 */
		private void setChecked(Object element, boolean checked, CheckboxTreeViewer checkboxTreeViewer) {
			if (isParent(element)) {
				setCheckedParent(element, checked, checkboxTreeViewer);
			} else {
				setCheckedChild(element, checked, checkboxTreeViewer);
			}
		}

		/**
		 * Checking always assigns the first radio's keyword, so unchecking and rechecking a method
		 * resets its extend type to "is also". Unchecking also disables the group, because the
		 * selected method no longer has a keyword.
		 */
		private void setCheckedChild(Object element, boolean checked, CheckboxTreeViewer checkboxTreeViewer) {
			checkboxTreeViewer.setChecked(element, checked);

			if (checked) {
				checkedElements.add(element);
				result.put((RfMethod) element, extendTypeButtons[0].getText());
			} else {
				checkedElements.remove(element);
				result.remove(element);
				extendTypeGroup.setEnabled(false);
			}
		}

		/**
		 * Children whose getParent is another scope are skipped. getParent returns the first scope
		 * whose list contains the method, so a method listed under two scopes is toggled only
		 * through the first one.
		 */
		private void setCheckedParent(Object element, boolean checked, CheckboxTreeViewer checkboxTreeViewer) {
			ITreeContentProvider contentProvider = (ITreeContentProvider) checkboxTreeViewer.getContentProvider();

			Object[] children = contentProvider.getChildren(element);

			for (Object child : children) {
				if (contentProvider.getParent(child) != element) {
					continue;
				}

				setCheckedChild(child, checked, checkboxTreeViewer);
			}
		}

		/**
		 * Sets the searchTextString to the given string.
		 * 
		 * @param text
		 */
		public void setSearchTextString(String text) {
			this.searchTextString = text;
		}

		/**
		 * Triggers the use filter operation after a delay.
		 */
		class FilterTriggerJob extends UIJob {

			/**
			 * DECORATE priority and the system flag keep this short UI-thread job low in the queue
			 * and out of the progress views.
			 */
			public FilterTriggerJob() {
				super("FilterTriggerJob");
				setPriority(Job.DECORATE);
				setSystem(true);
			}

			@Override
			public IStatus runInUIThread(IProgressMonitor monitor) {
				// Errors are logged and OK is returned, so a failed filter pass is not reported as
				// a job failure; the tree keeps its previous content.
				try {
					update();
				} catch (Exception ex) {
					DVTLogger.INSTANCE.logError(ex);
				}

				return Status.OK_STATUS;
			}

		}

		/**
		 * Update according to the searchText.
		 */
		private void update() {
			// Rebuilds the viewer input from the full model on every call instead of using a
			// viewer filter. Expanded paths are captured first because setInput rebuilds the tree.
			CheckboxTreeViewer checkboxTreeViewer = getTreeViewer();
			TreePath[] paths = checkboxTreeViewer.getExpandedTreePaths();

			// newResultMap collects keywords for every checked method, visible or not.
			// visibleCheckedElements gets only those that survive the filter, since the viewer can
			// check only items it shows.
			Map<IRfScope, List<RfMethod>> newModel = new LinkedHashMap<IRfScope, List<RfMethod>>();
			Map<RfMethod, String> newResultMap = new LinkedHashMap<RfMethod, String>();
			Set<Object> visibleCheckedElements = new LinkedHashSet<Object>();

			String matchText = searchText.getText().trim();

			boolean showOnlyEmptyUndefined = showOnlyEmptyOrUndefined == null ? false : showOnlyEmptyOrUndefined
					.getSelection();

			for (Entry<IRfScope, List<RfMethod>> modelEntry : model.entrySet()) {
				List<RfMethod> newMethodsForStruct = new ArrayList<RfMethod>();
				IRfScope struct = modelEntry.getKey();

				// A scope whose name matches the text shows all its methods; otherwise each method
				// must match by its own name. For example, with text "pkt", every method of a
				// scope named pkt_s stays, while under a scope named cfg only methods whose names
				// match remain. The empty/undefined filter applies in both branches.
				if (shouldFilterStruct(struct, matchText)) {
					for (RfMethod method : modelEntry.getValue()) {
						boolean isChecked = checkedElements.contains(method);

						// Recorded before the filter test, so a checked method hidden by the
						// current text keeps its keyword and is still returned on OK.
						if (isChecked) {
							newResultMap.put(method, result.containsKey(method) ? result.get(method) : EXTEND_TYPE[0]);
						}

						if (shoudlFilterMethod(method, matchText, showOnlyEmptyUndefined)) {
							continue;
						}

						newMethodsForStruct.add(method);

						if (isChecked) {
							visibleCheckedElements.add(method);
						}
					}

				} else {
					for (RfMethod method : modelEntry.getValue()) {
						boolean isChecked = checkedElements.contains(method);

						if (isChecked) {
							newResultMap.put(method, result.containsKey(method) ? result.get(method) : EXTEND_TYPE[0]);
						}

						// Passing the empty text turns off name matching here, leaving only the
						// empty/undefined filter.
						if (shoudlFilterMethod(method, "", showOnlyEmptyUndefined)) {
							continue;
						}

						newMethodsForStruct.add(method);

						if (isChecked) {
							visibleCheckedElements.add(method);
						}
					}
				}

				// Scopes left with no visible method are dropped from the tree.
				if (!newMethodsForStruct.isEmpty()) {
					newModel.put(struct, newMethodsForStruct);
				}
			}

			/* Reset result map */
			result.clear();
			// Refilled in place because the extend column label provider holds this same map
			// instance.
			result.putAll(newResultMap);

			checkboxTreeViewer.setInput(newModel);
			// Only visible methods are rechecked; hidden checked ones stay in checkedElements and
			// are rechecked when they reappear.
			checkboxTreeViewer.setCheckedElements(visibleCheckedElements.toArray());

			/* Refresh viewer */
			checkboxTreeViewer.getTree().update();

			// With no filter text the user's expansion is restored; with text, everything is
			// expanded so the matches can be seen.
			if (matchText.isEmpty()) {
				checkboxTreeViewer.setExpandedTreePaths(paths);
			} else {
				checkboxTreeViewer.expandAll();
			}

			checkboxTreeViewer.refresh();
		}

		/**
		 * Returns true when the method should be hidden. The empty/undefined test runs first and
		 * is checked against the whole model, not the filtered view, so it does not depend on the
		 * text; an empty text then keeps the method.
		 */
		private boolean shoudlFilterMethod(RfMethod method, String matchText, boolean showOnlyEmptyUndefined) {
			if (showOnlyEmptyUndefined
					&& !OverrideMethodsUtils.INSTANCE.canOverrideMethod(method, EOverrideMethodsDialog.this.model)) {
				return true;
			}

			if (matchText.isEmpty()) {
				return false;
			}

			if (!ViewsUtils.matches(ViewsUtils.createMatcher(matchText, true, false),
					method.getName())) {
				return true;
			}

			return false;
		}

		/**
		 * Checks if the scope name does not match the searchText.
		 * 
		 * @param scope
		 * @param matchText
		 * @return
		 */
		private boolean shouldFilterStruct(IRfScope scope, String matchText) {
			// An empty text never hides a scope, which sends update down the branch that skips
			// name matching.
			if (matchText.isEmpty()) {
				return false;
			}

			return !ViewsUtils.matches(ViewsUtils.createMatcher(matchText, true, false),
					scope.getName());
		}

		/*
		 * Builds the filter field, the tree with its selection buttons and the option controls.
		 */
		@Override
		protected Control createDialogArea(Composite parent) {
			// Builds, in order, the filter row with expand/collapse tools, the tree with its
			// selection buttons, then the show-only checkbox and the extend group. update runs
			// last because it needs both the checkbox and searchText.
			Composite topComposite = new Composite(parent, SWT.NONE);
			topComposite.setLayout(new GridLayout(2, false));
			topComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

			searchText = new Text(topComposite, SWT.BORDER);
			searchText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			searchText.addModifyListener(new ModifyListener() {

				@Override
				public void modifyText(ModifyEvent e) {
					/*
					 * Cancel the previously scheduled filter triggerJob and reschedule it after a delay
					 */
					filterTriggerJob.cancel();
					// Each keystroke cancels the pending run, so typing "abc" quickly triggers one
					// update, 500 ms after the last key.
					filterTriggerJob.schedule(500);
				}
			});
			searchText.addKeyListener(new KeyListener() {

				@Override
				public void keyReleased(KeyEvent e) {
					// Arrow keys in the filter field move focus into the tree, so results can be
					// browsed without the mouse.
					if ((e.keyCode == SWT.ARROW_DOWN) || (e.keyCode == SWT.ARROW_UP)) {
						getTreeViewer().getTree().setFocus();
					}
				}

				@Override
				public void keyPressed(KeyEvent e) {
				}
			});

			// A preset prefix is placed in the field with the caret at its end, and a filter pass
			// runs right away instead of waiting for the delayed job.
			if (searchTextString != null && !searchTextString.isEmpty()) {
				searchText.setText(searchTextString);
				searchText.setSelection(searchTextString.length());

				filterTriggerJob.run(new NullProgressMonitor());
			}
			/* Set cursor */
			searchText.setFocus();

			/* Add expand / collapse buttons */
			ToolBar toolbar = new ToolBar(topComposite, SWT.HORIZONTAL | SWT.FLAT);

			ToolItem expand = new ToolItem(toolbar, SWT.NONE);
			expand.setImage(DVTImages.imageCache.getImage(DVTImages.EXPAND_TREE));
			expand.addListener(SWT.Selection, new Listener() {

				@Override
				public void handleEvent(Event event) {
					setExpandedState(true);
				}
			});

			ToolItem collapse = new ToolItem(toolbar, SWT.NONE);
			collapse.setImage(DVTImages.imageCache.getImage(DVTImages.COLLAPSE_TREE));
			collapse.addListener(SWT.Selection, new Listener() {

				@Override
				public void handleEvent(Event event) {
					setExpandedState(false);
				}
			});

			/* Build tree composite area */
			Composite treeComposite = new Composite(parent, SWT.NONE);
			treeComposite.setLayout(new GridLayout(2, false));
			treeComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

			CheckboxTreeViewer treeViewer = createTreeViewer(treeComposite);

			GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
			data.heightHint = 400;
			data.widthHint = 600;
			Tree treeWidget = treeViewer.getTree();
			treeWidget.setLayoutData(data);
			treeWidget.setFont(parent.getFont());
			treeWidget.setEnabled(true);

			if (!model.keySet().isEmpty()) {
				// Expands only the first scope of the model, by one level.
				treeViewer.expandToLevel(model.keySet().iterator().next(), 1);
			}

			List<Object> selectedElements = new ArrayList<Object>();

			// The checkbox does not exist yet at this point, so the stored preference decides
			// whether the empty/undefined filter applies.
			boolean showOnlyEmptyUndefined = showOnlyEmptyOrUndefined == null ? PrefConst
					.isOverrideOnlyEmptyOrUndefined(fPluginConfig.getPlugin()) : showOnlyEmptyOrUndefined
					.getSelection();

			// With a preset prefix, every method whose name matches it, subject to the
			// empty/undefined setting, starts checked with the default keyword. Unlike in update,
			// scope names are not considered here.
			if (searchTextString != null && !searchTextString.isEmpty()) {
				for (List<RfMethod> methods : model.values()) {
					for (RfMethod method : methods) {
						if (shoudlFilterMethod(method, searchTextString, showOnlyEmptyUndefined)) {
							continue;
						}

						selectedElements.add(method);
						result.put(method, EXTEND_TYPE[0]);
					}
				}
			}

			setInitialSelections(selectedElements.toArray());

			// checkedElements must mirror the initial selection, because update later rebuilds the
			// viewer's check state from it.
			checkedElements.clear();
			checkedElements.addAll(selectedElements);

			createSelectionButtons(treeComposite);

			/* Add checkbox for showing only empty or undefined methods */
			Composite bottomComposite = new Composite(parent, SWT.NONE);
			bottomComposite.setLayout(new GridLayout(1, false));
			bottomComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

			addShowOnlyAbstratCheckbox(bottomComposite);
			/* Add group for extend type */
			createExtendTypeGroup(bottomComposite);

			// This first update applies the preset text and the checkbox state to the tree, and
			// prunes result to the checked methods.
			update();
			return treeComposite;
		}

		private void setExpandedState(boolean expanded) {
			// Works on the current, possibly filtered, input, so only the scopes shown are
			// expanded or collapsed.
			CheckboxTreeViewer checkboxTreeViewer = getTreeViewer();
			Object input = checkboxTreeViewer.getInput();

			if (!(input instanceof Map<?, ?>)) {
				return;
			}

			@SuppressWarnings("unchecked")
			Map<Object, Object> model = (Map<Object, Object>) input;

			for (Object struct : model.keySet()) {
				checkboxTreeViewer.setExpandedState(struct, expanded);
			}
		}

		private void addShowOnlyAbstratCheckbox(Composite parent) {
			showOnlyEmptyOrUndefined = new Button(parent, SWT.CHECK);
			showOnlyEmptyOrUndefined.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			showOnlyEmptyOrUndefined.setText(SHOW_ONLY_EMPTY_OR_UNDEFINED_MESSAGE);
			showOnlyEmptyOrUndefined.setToolTipText(SHOW_ONLY_EMPTY_OR_UNDEFINED_MESSAGE);

			// Starts from the stored preference and writes each change back, so the choice carries
			// over to the next time the dialog opens.
			showOnlyEmptyOrUndefined.setSelection(PrefConst.isOverrideOnlyEmptyOrUndefined(fPluginConfig.getPlugin()));

			showOnlyEmptyOrUndefined.addSelectionListener(new SelectionListener() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					PrefConst.setOverrideOnlyEmptyOrUndefined(fPluginConfig.getPlugin(),
							showOnlyEmptyOrUndefined.getSelection());

					update();
				}

				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
					widgetSelected(e);
				}
			});
		}

		private void createExtendTypeGroup(Composite composite) {
			extendTypeGroup = new Group(composite, SWT.NONE);
			extendTypeGroup.setText(EXTEND_TYPE_TITLE);
			extendTypeGroup.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false));
			// Four columns lay out the four radios in one row. The group and its radios start
			// disabled until a checked method is selected.
			extendTypeGroup.setLayout(new GridLayout(4, false));
			extendTypeGroup.setEnabled(false);

			extendTypeButtons = new Button[EXTEND_TYPE.length];

			for (int i = 0; i < EXTEND_TYPE.length; i++) {
				extendTypeButtons[i] = new Button(extendTypeGroup, SWT.RADIO);
				extendTypeButtons[i].setLayoutData(new GridData(SWT.BEGINNING, SWT.TOP, false, false));
				extendTypeButtons[i].setText(EXTEND_TYPE[i]);
				extendTypeButtons[i].setToolTipText(EXTEND_TYPE_TOOLTIPS[i]);

				extendTypeButtons[i].setEnabled(false);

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
		}

		private void updateExtendType() {
			// A radio change also fires for the button being deselected; skipping unselected
			// buttons means only the newly chosen one counts. The keyword goes to the first
			// selected tree element, and refresh updates the extend column.
			for (int i = 0; i < extendTypeButtons.length; i++) {
				if (!extendTypeButtons[i].getSelection()) {
					continue;
				}

				TreeSelection selection = (TreeSelection) getTreeViewer().getSelection();
				RfMethod selectedElement = (RfMethod) selection.getFirstElement();

				if (selectedElement != null) {
					result.put(selectedElement, extendTypeButtons[i].getText());
				}

				break;
			}

			getTreeViewer().refresh();
		}

		@Override
		protected void buttonPressed(int buttonId) {
			// Select All/Deselect All go through setCheckedParent for every visible scope, so
			// checkedElements and result match the viewer. Methods in scopes hidden by the filter
			// are left as they were, and other buttons get only the superclass handling.
			super.buttonPressed(buttonId);

			CheckboxTreeViewer checkboxTreeViewer = getTreeViewer();
			Object input = checkboxTreeViewer.getInput();

			if (!(input instanceof Map<?, ?>)) {
				return;
			}

			@SuppressWarnings("unchecked")
			Map<Object, Object> model = (Map<Object, Object>) input;

			switch (buttonId) {
			case IDialogConstants.DESELECT_ALL_ID:
				for (Object struct : model.keySet()) {
					setCheckedParent(struct, false, checkboxTreeViewer);
				}

				checkboxTreeViewer.refresh();
				return;
			case IDialogConstants.SELECT_ALL_ID:
				for (Object struct : model.keySet()) {
					setCheckedParent(struct, true, checkboxTreeViewer);
				}

				checkboxTreeViewer.refresh();
				return;
			}
		}

		public Map<RfMethod, String> getResultMap() {
			// Returns the live map, not a copy; after update it holds every checked method,
			// including those hidden by the filter.
			return result;
		}

		/**
		 * Class used to sort methods alphabetically by name; other elements keep their order.
		 */
		private class OverrideMethodsSorter extends ViewerSorter {
			@Override
			public int compare(Viewer viewer, Object e1, Object e2) {
				if (!(e1 instanceof IRfNamedElement && e2 instanceof IRfNamedElement)) {
					return 0;
				}

				if (!(isChildMethod(e1) && isChildMethod(e2))) {
					return 0;
				}

				String name1 = ((IRfNamedElement) e1).getName();
				String name2 = ((IRfNamedElement) e2).getName();

				if (name1 != null && name2 != null) {
					return name1.compareTo(name2);
				}

				return 0;
			}
		}

		@Override
		protected Composite createSelectionButtons(Composite composite) {
			// Top alignment keeps the selection button column level with the top of the tree
			// instead of centred beside it.
			Composite result = super.createSelectionButtons(composite);
			Object dataObject = result.getLayoutData();

			if (dataObject instanceof GridData) {
				GridData data = (GridData) dataObject;
				/* Align buttons with the top of tree */
				data.verticalAlignment = SWT.TOP;
			}

			return result;
		}

		@Override
		protected Button createButton(Composite parent, int id, String label, boolean defaultButton) {

			// The superclass adds one layout column for each button it creates, so zeroing the
			// count first leaves a single column and the selection buttons stack vertically. OK
			// and Cancel keep their normal row.
			if (id != IDialogConstants.OK_ID && id != IDialogConstants.CANCEL_ID) {
				/*
				 * Change the number of columns in the button composite to 0 before the button is added.
				 */
				GridLayout layout = (GridLayout) parent.getLayout();
				layout.numColumns = 0;
			}

			return super.createButton(parent, id, label, defaultButton);
		}
	}

	/**
	 * Extend keywords offered as radios, in display order; index 0 is the default for newly
	 * checked methods. EXTEND_TYPE_TOOLTIPS is indexed by this array's length, so it needs at
	 * least as many entries.
	 */
	private static final String[] EXTEND_TYPE = new String[] {
			"is also",
			"is first",
			"is only",
			"is"
	};

	private static final String[] EXTEND_TYPE_TOOLTIPS = new String[] {
			"Extend using 'is also'",
			"Extend using 'is first'",
			"Extend using 'is only'",
			"Extend using 'is'"
	};

	private static final String OVERRIDE_METHODS_TITLE = "Override Methods";
	private static final String EMPTY_LIST_MESSAGE = "No methods to override.";

	/**
	 * Wrap width, in characters, for method tooltips.
	 */
	private static final int DESCRIPTION_LINE_LENGTH = 80;

	/** The model of the view **/
	private Map<IRfScope, List<RfMethod>> model;

	/**
	 * Becomes the initial filter text when it is non-empty.
	 */
	private String fReplacementPrefix;

	/**
	 * Supplies the plugin whose preferences hold the show-only setting, and builds tree element
	 * wrappers.
	 */
	private IEPluginConfig fPluginConfig;

	/**
	 * @param pluginConfig - the plugin configuration
	 * @param replacementPrefix - initial filter text, may be null or empty
	 */
	public EOverrideMethodsDialog(IEPluginConfig pluginConfig, String replacementPrefix) {
		fReplacementPrefix = replacementPrefix;
		fPluginConfig = pluginConfig;
	}

	/**
	 * @param element - the objects from the tree
	 * @return true if the element is a method (a HashMap value entry), false otherwise
	 */
	protected boolean isChildMethod(Object element) {
		if (element instanceof RfMethod) {
			return true;
		}

		return false;
	}

	/**
	 * @param element - the objects from the tree
	 * @return true if the element represents a HashMap key
	 */
	protected boolean isParent(Object element) {
		// Anything that is not an RfMethod counts as a parent, so unknown element types are
		// treated as scopes.
		return !isChildMethod(element);
	}

	/**
	 * Sets the F1 help for the dialog.
	 * 
	 * @param parent
	 */
	protected void setHelp(Composite parent) {
		// Binds the context help id to the tree's parent composite, so F1 there opens the dialog's
		// help topic.
		PlatformUI.getWorkbench().getHelpSystem()
				.setHelp(parent, "ro.evvono.edt.base.help.OverrideMethodsDialog");
	}

	protected IDVTElementWrapper getWrapperElement(Object element) {
		return fPluginConfig.createRfTreeElementWrapper(element);
	}

	/**
	 * Opens the override methods dialog.
	 * 
	 * @param model - the model of the view
	 * @return the result map
	 */
	public Map<RfMethod, String> getSelectedFunctions(Map<IRfScope, List<RfMethod>> model) {
		// Must be stored before the dialog opens, because building the dialog area and the
		// empty/undefined test both read it.
		this.model = model;

		final SelectDialog selectDialog = new SelectDialog(Utils.getActiveShell(), new OverrideMethodsLabelProvider(),
				new OverrideContentProvider());

		selectDialog.setBlockOnOpen(true);
		selectDialog.setTitle(OVERRIDE_METHODS_TITLE);

		// The map itself is the viewer input; OverrideContentProvider lists scopes only when it is
		// a HashMap, and a LinkedHashMap qualifies.
		selectDialog.setInput(model);

		if (fReplacementPrefix != null && !fReplacementPrefix.isEmpty()) {
			selectDialog.setSearchTextString(fReplacementPrefix);
		}

		// Blocks until the dialog closes, because of setBlockOnOpen(true).
		int status = selectDialog.open();

		if (status == Window.OK) {
			return selectDialog.getResultMap();
		}

		// Cancel or close yields a fresh empty map, so callers never get null.
		return new HashMap<RfMethod, String>();
	}

	/**
	 * The Content Provider class for the OverrideDialog viewer.
	 */
	private class OverrideContentProvider implements ITreeContentProvider {
		/**
		 * Holds the last input passed to getElements. getChildren, getParent and hasChildren all
		 * read it, so getElements must run first for each new input.
		 */
		HashMap<Object, ArrayList<IRfNamedElement>> params = new HashMap<Object, ArrayList<IRfNamedElement>>();

		/*
		 * (non-Javadoc)
		 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
		 */
		@Override
		public void dispose() {
			// Empty implementation
		}

		/*
		 * (non-Javadoc)
		 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object,
		 * java.lang.Object)
		 */
		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			// Empty implementation
		}

		/*
		 * (non-Javadoc)
		 * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang .Object)
		 */
		@SuppressWarnings("unchecked")
		@Override
		public Object[] getElements(Object inputElement) {
			if (!(inputElement instanceof HashMap<?, ?>)) {
				return null;
			}

			params = (HashMap<Object, ArrayList<IRfNamedElement>>) inputElement;

			// Top-level items are the scopes, in the map's iteration order.
			return params.keySet().toArray(new Object[params.size()]);
		}

		/*
		 * (non-Javadoc)
		 * @see org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang .Object)
		 */
		@Override
		public Object[] getChildren(Object parentElement) {
			if (!isParent(parentElement)) {
				return new Object[0];
			}

			if (!params.containsKey(parentElement)) {
				return new Object[0];
			}

			ArrayList<IRfNamedElement> methods = params.get(parentElement);

			if (methods == null) {
				return new Object[0];
			}

			return methods.toArray();
		}

		/*
		 * (non-Javadoc)
		 * @see org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.Object )
		 */
		@Override
		public Object getParent(Object element) {
			if (!isChildMethod(element)) {
				return null;
			}

			// Linear scan over all scopes; the first scope whose list contains the method wins,
			// which setCheckedParent relies on to skip duplicates.
			for (Entry<Object, ArrayList<IRfNamedElement>> entry : params.entrySet()) {
				if (entry.getValue().contains(element)) {
					return entry.getKey();
				}
			}

			return null;
		}

		/*
		 * (non-Javadoc)
		 * @see org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang.Object )
		 */
		@Override
		public boolean hasChildren(Object element) {
			// A scope with an empty method list shows no expand arrow.
			if (params.containsKey(element) && !params.get(element).isEmpty()) {
				return true;
			}

			return false;
		}

	}

	/**
	 * The label provider for the viewer.
	 */
	private class OverrideMethodsLabelProvider extends ColumnLabelProvider {

		/*
		 * (non-Javadoc)
		 * @see org.eclipse.jface.viewers.IBaseLabelProvider#addListener(org.eclipse.jface.viewers .ILabelProviderListener)
		 */
		@Override
		public void addListener(ILabelProviderListener listener) {
			// Empty implementation
		}

		/*
		 * (non-Javadoc)
		 * @see org.eclipse.jface.viewers.IBaseLabelProvider#dispose()
		 */
		@Override
		public void dispose() {
			// Empty implementation
		}

		/*
		 * (non-Javadoc)
		 * @see org.eclipse.jface.viewers.IBaseLabelProvider#isLabelProperty(java.lang.Object, java.lang.String)
		 */
		@Override
		public boolean isLabelProperty(Object element, String property) {
			return false;
		}

		/*
		 * (non-Javadoc)
		 * @see org.eclipse.jface.viewers.IBaseLabelProvider#removeListener(org.eclipse .jface.viewers.ILabelProviderListener)
		 */
		@Override
		public void removeListener(ILabelProviderListener listener) {
			// Empty implementation
		}

		/*
		 * (non-Javadoc)
		 * @see org.eclipse.jface.viewers.ILabelProvider#getImage(java.lang.Object)
		 */
		@Override
		public Image getImage(Object element) {
			// The layer test comes first, and within it an any_sequence struct takes precedence
			// over the is, when and extend cases.
			Image result = null;

			if (element instanceof RfStructLayer) {
				RfStructLayer layer = (RfStructLayer) element;

				if (layer.getStruct() != null && layer.getStruct().isLike("any_sequence")) {
					result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_SEQUENCE);
				} else if (layer.isIs()) {
					if (layer.isUnit()) {
						result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_UNIT);
					} else {
						result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_STRUCT);
					}
				} else if (layer.isWhen()) {
					if (layer.isUnit()) {
						result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_UNIT_WHEN);
					} else {
						result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_STRUCT_WHEN);
					}
				} else {
					if (layer.isUnit()) {
						result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_UNIT_EXTEND);
					} else {
						result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_STRUCT_EXTEND);
					}
				}
			} else if (element instanceof RfStruct) {
				if (((RfStruct) element).isUnit()) {
					// Predefined units and structs get the gray variants.
					if (((RfStruct) element).isPredefined()) {
						result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_UNIT_GRAY);
					} else {
						result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_UNIT);
					}
				} else {
					if (((RfStruct) element).isPredefined()) {
						result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_STRUCT_GRAY);
					} else {
						result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_STRUCT);
					}
				}
			} else if (element instanceof RfPredefinedMethod) {
				// RfPredefinedMethod is tested before RfMethod, so any element that is both gets
				// the predefined icon.
				result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_PMETHOD);
			} else if (element instanceof RfMethod) {
				result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_METHOD);
			}

			return result;
		}

		/*
		 * (non-Javadoc)
		 * @see org.eclipse.jface.viewers.ILabelProvider#getText(java.lang.Object)
		 */
		@Override
		public String getText(Object element) {
			// Scopes show their determinant and methods show their name.
			if (isParent(element)) {
				return ((IRfScope) element).getDeterminant().toString();
			} else if (isChildMethod(element)) {
				return ((RfMethod) element).getName();
			}

			return (String) element;
		}

		/*
		 * (non-Javadoc)
		 * @see org.eclipse.jface.viewers.ColumnLabelProvider#getToolTipText(java.lang. Object)
		 */
		@Override
		public String getToolTipText(Object element) {
			// Definition elements show only their name. Other named elements show the signature
			// flattened onto one line, a blank line, then the comment, all wrapped at
			// DESCRIPTION_LINE_LENGTH.
			if (element instanceof IRfDefElement) {
				return ((IRfDefElement) element).getName();
			} else if (element instanceof IRfNamedElement) {
				return DVTStringUtil.wrapText(
						DESCRIPTION_LINE_LENGTH,
						((IRfNamedElement) element).getSignature().trim().replace("\n", "") + '\n' + '\n'
								+ ((IRfNamedElement) element).getComment()).toString();
			}
			return null;
		}
	}

	/**
	 * Reads the dialog's live result map and checked set, so it keeps no state of its own; a
	 * viewer refresh is enough to show a new keyword.
	 */
	private static class OverrideMethodsExtendColumnLabelProvider extends ColumnLabelProvider {

		private Map<RfMethod, String> fResultMap;

		private Set<Object> fCheckedElements;

		public OverrideMethodsExtendColumnLabelProvider(Map<RfMethod, String> resultMap, Set<Object> checkedElements) {
			fResultMap = resultMap;
			fCheckedElements = checkedElements;
		}

		@Override
		public String getText(Object element) {
			// Unchecked methods and all scopes get an empty cell, since only checked methods are
			// in the checked set.
			if (fResultMap == null) {
				return null;
			} else {
				/* Show the extend type only for checked elements */
				if (fCheckedElements != null && fCheckedElements.contains(element)) {
					return fResultMap.get(element);
				}
			}

			return null;
		}
	}
}
