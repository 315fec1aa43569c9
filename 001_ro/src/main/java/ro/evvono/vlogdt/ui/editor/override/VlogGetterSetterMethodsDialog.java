/*
 * Shows a modal checkbox tree of fields, each with its candidate getter and setter function names,
 * and returns the names the user leaves checked. getSelectedFunctions stores the model, builds
 * SelectDialog with the label and content providers, seeds the filter from the replacement prefix
 * and opens the dialog. On OK it flattens the dialog's per-field result map into one list. Inside
 * the dialog, checkedElements holds every checked name, including names the filter hides, and
 * result maps each field to its checked names. Check events, the Select/Deselect All buttons and
 * the delayed filter pass each update both of these. The providers find a name's owning field by
 * scanning the outer model, and they use the first field whose list contains that name.
 */
package ro.evvono.vlogdt.ui.editor.override;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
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
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.CheckedTreeSelectionDialog;
import org.eclipse.ui.progress.UIJob;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.StringMatcher;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfStruct;

public class VlogGetterSetterMethodsDialog {
	/**
	 * Field-to-names map passed to getSelectedFunctions. It is assigned before the dialog is built
	 * and then read by the filter, the initial pre-check and both providers.
	 */
	private Map<RfField, List<String>> model;
	/**
	 * Becomes the initial filter text and also decides which names start out checked; null means
	 * neither.
	 */
	private String replacementPrefix;

	/**
	 * Tree selection dialog with a filter box and expand/collapse tool items above the tree and
	 * selection buttons beside it.
	 */
	private class SelectDialog extends CheckedTreeSelectionDialog {
		private CheckboxTreeViewer checkboxTree;
		/**
		 * Field to checked names; getSelectedFunctions reads this map, not the base dialog's own
		 * result, after OK.
		 */
		private Map<RfField, Set<String>> result = new HashMap<RfField, Set<String>>();
		private Text filterTextWidget;
		private String searchTextString;

		/**
		 * Every checked name, visible or filtered out; created in createDialogArea, so the check
		 * listener and update depend on that having run first.
		 */
		private Set<Object> checkedElements;

		public SelectDialog(Shell parent, ILabelProvider labelProvider,	ITreeContentProvider contentProvider) {
			super(parent, labelProvider, contentProvider);
			setEmptyListMessage("No fields to generate getters and setters for.");
			// Container mode lets the base dialog treat a field's box as covering its children;
			// the listener below still books each child into result and checkedElements itself.
			setContainerMode(true);
		}

		public Map<RfField, Set<String>> getResultMap() {
			return result;
		}

		@Override
		protected CheckboxTreeViewer createTreeViewer(Composite parent) {
			checkboxTree = super.createTreeViewer(parent);
			checkboxTree.addCheckStateListener(new ICheckStateListener() {
				@Override
				public void checkStateChanged(CheckStateChangedEvent event) {
					boolean isChecked = event.getChecked();
					Object element = event
							.getElement();
					ITreeContentProvider cp = (ITreeContentProvider) checkboxTree
							.getContentProvider();

					// A single name was toggled: record it in checkedElements, then in its owning
					// field's set, creating that set on first use.
					if (element instanceof String) {

						if (isChecked) {
							checkedElements.add(element);
						}
						else {
							checkedElements.remove(element);
						}

						// getParent scans the whole model, so a name listed under two fields is
						// always booked to the first field found.
						Set<String> getterSetterFunctions = result.get(cp.getParent(element));
						if (getterSetterFunctions == null) {
							getterSetterFunctions = new HashSet<String>();
							result.put((RfField) cp.getParent(element),getterSetterFunctions);
						}

						if (isChecked) {
							getterSetterFunctions.add((String) element);

						} else {
							getterSetterFunctions.remove(element);
						}
					}

					// A field was toggled: push the same state onto each of its names and mirror
					// it into both records.
					if (element instanceof RfField) {
						// check/uncheck all children
						RfField field = (RfField) element;
						Object children[] = cp.getChildren(field);

						Set<String> getterSetterFunctions = result.get(element);

						if (getterSetterFunctions == null) {
							getterSetterFunctions = new HashSet<String>();
							result.put((RfField) element, getterSetterFunctions);
						}

						for (Object c : children) {
							// Only children whose first-found owner is this field are changed; a
							// name shared with an earlier field is left as it was.
							if (cp.getParent(c) == element) {
								checkboxTree.setChecked(c, isChecked);

								if (isChecked) {
									getterSetterFunctions.add((String) c);
									checkedElements.add(c);
								}
								else {
									getterSetterFunctions.remove(c);
									checkedElements.remove(c);
								}
							}
						}
						// Redraws so the children's new check marks show at once.
						getTreeViewer().getTree().update();
						getTreeViewer().refresh();
						checkboxTree.refresh(true);
					}
				}
			});
			// Fields sort by name and function names sort alphabetically; see
			// GetterSetterMethodsSorter.
			checkboxTree.setSorter(new GetterSetterMethodsSorter());
			// Enables the hover text from the label provider's getToolTipText.
			ColumnViewerToolTipSupport.enableFor(getTreeViewer(),
					ToolTip.NO_RECREATE);
			PlatformUI
					.getWorkbench()
					.getHelpSystem()
					.setHelp(parent,
							"ro.evvono.vlogdt.help.GenerateGettersSettersDialog");
			return checkboxTree;
		}

		public void setSearchTextString(String text) {
			searchTextString = text;
		}

		/**
		 * Runs the filter on the UI thread as a hidden system job; any exception is logged and the
		 * job still reports OK.
		 */
		class FilterTriggerJob extends UIJob{
			public FilterTriggerJob() {
				super("FilterTriggerJob");
				setPriority(Job.LONG);
				setSystem(true);
			}

			@Override
			public IStatus runInUIThread(IProgressMonitor monitor) {
				try {
					update();
				} catch(Exception e) {
					DVTLogger.INSTANCE.logError(e);
				}
				return Status.OK_STATUS;
			}
		}

		/**
		 * One shared job, so cancel followed by schedule replaces a pending run instead of
		 * queueing another.
		 */
		private FilterTriggerJob filterTriggerJob = new FilterTriggerJob();

		/**
		 * Rebuilds the tree input from the filter text while keeping every selection, shown or
		 * hidden.
		 */
		private void update() {
			Map<RfField, List<String>> newModel = new HashMap<RfField,List<String>>();
			Map<RfField, Set<String>> newResultMap = new HashMap<RfField, Set<String>>();

			String filterText = filterTextWidget.getText().trim();
			Set<Object> visibleCheckedElements = new LinkedHashSet<Object>();

			// A non-empty filter keeps, per field, only names matching the text wrapped in '*'
			// wildcards; with filter addr, get_addr matches *addr* and stays visible.
			if (!filterText.isEmpty()) {
				for(Map.Entry<RfField, List<String>> entry : model.entrySet()) {
					RfField field = entry.getKey();
					List<String> allFunctionsForField = entry.getValue();

					List<String> visibleFunctionsForField = new ArrayList<String>();
					Set<String> checkedFunctionsForField = new HashSet<String>();

					for (String functionName : allFunctionsForField) {
						final StringMatcher matcher = new StringMatcher(
								'*' + filterText + '*', true, false);
						if (matcher.match(functionName)) {
							visibleFunctionsForField.add(functionName);

							if (checkedElements.contains(functionName)) {
								checkedFunctionsForField.add(functionName);
								visibleCheckedElements.add(functionName);
							}
						} else {
							// A checked name hidden by the filter stays in its field's result set,
							// so filtering never drops a selection.
							if (checkedElements.contains(functionName)) {
								checkedFunctionsForField.add(functionName);
							}
						}
					}

					// Fields with no visible names are left out of the input, so they vanish from
					// the tree.
					if (!visibleFunctionsForField.isEmpty()) {
						newModel.put(field,visibleFunctionsForField);
					}

					// Each field's result set is rebuilt from checkedElements, so a field with
					// nothing checked ends up with an empty set.
					newResultMap.put(field, checkedFunctionsForField);
				}
			} else {
				// An empty filter restores the full model and every checked name; result is
				// carried over unchanged.
				newModel = model;
				visibleCheckedElements = checkedElements;
				newResultMap.putAll(result);
			}

			// Clearing and refilling keeps the same map object that getResultMap returns.
			result.clear();
			result.putAll(newResultMap);


			// Setting new input clears the viewer's check marks, so the still-visible checked
			// names are re-applied right after.
			getTreeViewer().setInput(newModel);
			getTreeViewer().setCheckedElements(visibleCheckedElements.toArray());

			// Expanding every field makes the matches visible without extra clicks.
			if (!filterText.isEmpty()) {
				getTreeViewer().expandAll();
			}
			getTreeViewer().getTree().update();
			getTreeViewer().refresh();
		}

		@Override
		protected Control createDialogArea(Composite parent) {
			Composite topComposite = new Composite(parent, SWT.NONE);
			topComposite.setLayout(new GridLayout(2,false));
			topComposite.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,false));
			filterTextWidget = new Text(topComposite, SWT.BORDER);
			filterTextWidget.setLayoutData(
					new GridData(SWT.FILL,SWT.CENTER,true,false));
			// Each edit cancels the pending pass and reschedules it 700 ms out, so filtering runs
			// only once typing pauses.
			filterTextWidget.addModifyListener(new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent e) {
					filterTriggerJob.cancel();
					filterTriggerJob.schedule(700);
				}
			}
			);

			filterTextWidget.addKeyListener(new KeyListener() {

				@Override
				public void keyReleased(KeyEvent e) {
					// Up or Down in the filter box moves focus into the tree.
					if(e.keyCode == SWT.ARROW_DOWN || e.keyCode == SWT.ARROW_UP) {
						getTreeViewer().getTree().setFocus();
					}
				}

				@Override
				public void keyPressed(KeyEvent e) {

				}
			});

			// Seeds the filter box with the prefix; setText also fires the modify listener above,
			// which schedules a delayed filter pass.
			if(searchTextString != null && !searchTextString.isEmpty()){
				filterTextWidget.setText(searchTextString);
				filterTextWidget.setSelection(searchTextString.length());
				filterTriggerJob.run(new NullProgressMonitor());
			}
			filterTextWidget.setFocus();

			ToolBar toolbar = new ToolBar(topComposite, SWT.FLAT|SWT.HORIZONTAL);

			ToolItem expand = new ToolItem(toolbar, SWT.NONE);
			expand.setImage(DVTImages.imageCache.getImage(DVTImages.EXPAND_TREE));
			expand.addListener(SWT.Selection, new Listener() {

				@Override
				public void handleEvent(Event event) {
					// Expands each field of the current input, which after filtering is the
					// filtered map rather than the full model.
					Map<RfField, List<String>> model = new HashMap<RfField, List<String>>();
					Object input = getTreeViewer().getInput();

					if(input instanceof Map<?,?>) {
						model = (Map<RfField, List<String>>) input;
					}

					for(RfField field: model.keySet()){
						getTreeViewer().setExpandedState(field, true);
					}
				}
			});

			ToolItem collapse = new ToolItem(toolbar, SWT.NONE);
			collapse.setImage(DVTImages.imageCache.getImage(DVTImages.COLLAPSE_TREE));

			collapse.addListener(SWT.Selection, new Listener() {

				@Override
				public void handleEvent(Event event) {
					// Same walk as expand, collapsing each field of the current input.
					Map<RfField, List<String>> model = new HashMap<RfField, List<String>>();
					Object input = getTreeViewer().getInput();

					if(input instanceof Map<?,?>) {
						model = (Map<RfField, List<String>>) input;
					}
					for(RfField field: model.keySet()){
						getTreeViewer().setExpandedState(field, false);
					}
				}
			});

			Composite treeComposite = new Composite(parent, SWT.NONE);
			treeComposite.setLayout(new GridLayout(2,false));
			treeComposite.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true));

			// Builds the tree through the overridden createTreeViewer so the check listener,
			// sorter and tooltips are installed.
			CheckboxTreeViewer treeViewer = createTreeViewer(treeComposite);

			GridData data = new GridData(SWT.FILL, SWT.FILL,true,true);
			data.heightHint = 400;
			data.widthHint = 600;
			Tree treeWidget = treeViewer.getTree();
			treeWidget.setLayoutData(data);
			treeWidget.setFont(parent.getFont());
			treeWidget.setEnabled(true);

			String match = "";
			if (searchTextString != null && !searchTextString.isEmpty()) {
				match = searchTextString;
			}

			List<Object> selectedElements = new ArrayList<Object>();

			// A name starts checked when the prefix begins with get or set and the name starts
			// with the prefix, or when the name contains the prefix, by camelIndexOf, and starts
			// with get or set; with an empty prefix every name starting with get or set is
			// checked.
			boolean isGetSetPrefix = match.startsWith("get") || match.startsWith("set");
			StringMatcher sm = new StringMatcher(match + '*',true,false);
			StringMatcher smGet = new StringMatcher("get*" + match + '*',true,false);
			StringMatcher smSet = new StringMatcher("set*" + match + '*',true,false);

			for (List<String> functions : model.values()) {
				for (String func : functions) {

					if ((isGetSetPrefix && sm.match(func))
							|| ((match.isEmpty() || DVTStringUtil.camelIndexOf(func, match, true) != -1)
									&& (smGet.match(func) || smSet.match(func)))) {
						selectedElements.add(func);
					}
				}
			}

			for (Map.Entry<RfField, List<String>> entry : model.entrySet()) {
				Set<String> newFunc = new HashSet<String>();
				for (String func : entry.getValue()){
						newFunc.add(func);
				}
				result.put(entry.getKey(), newFunc);
			}

			setInitialSelections(selectedElements.toArray());
			// The pre-checked names seed the set that filtering and the buttons maintain.
			checkedElements = new LinkedHashSet<Object>();
			checkedElements.addAll(selectedElements);



			// Adds the base Select All/Deselect All buttons beside the tree; createButton below
			// stacks them in one column.
			createSelectionButtons(treeComposite);

			return treeComposite;
		}

		@Override
		protected void buttonPressed(int buttonId) {
			// The base handling sets the viewer's check marks first; the code below mirrors that
			// into both records for the names in the current, possibly filtered, input only, so
			// hidden choices are untouched.
			super.buttonPressed(buttonId);


			if(IDialogConstants.DESELECT_ALL_ID == buttonId) {
				if (!(getTreeViewer().getInput() instanceof Map<?, ?>)) {
					return;
				}

				Map<RfField, List<String>> model = (Map<RfField, List<String>>) getTreeViewer().getInput();

				for (Map.Entry<RfField, List<String>> entry : model.entrySet()) {
					checkedElements.removeAll(entry.getValue());
					Set<String> resultFunctions = result.get(entry.getKey());

					if (resultFunctions == null) {
						continue;
					}

					for (String func : entry.getValue()) {
						resultFunctions.remove(func);
					}
				}
			}

			if(IDialogConstants.SELECT_ALL_ID == buttonId) {
				if (!(getTreeViewer().getInput() instanceof Map<?, ?>)) {
					return;
				}

				Map<RfField, List<String>> model = (Map<RfField, List<String>>) getTreeViewer().getInput();

				for (Map.Entry<RfField, List<String>> entry : model.entrySet()) {
					RfField field = entry.getKey();
					checkedElements.addAll(entry.getValue());
					Set<String> resultFuncz = result.get(field);

					if (resultFuncz == null) {
						resultFuncz = new HashSet<String>();
						result.put(field,resultFuncz);
					}

					resultFuncz.addAll(entry.getValue());
				}
			}
		}

		/**
		 * Compares fields by name and names as strings; a field and a name, or any other pair,
		 * compare as equal.
		 */
		private class GetterSetterMethodsSorter extends ViewerSorter {
			@Override
			public int compare(Viewer viewer, Object e1, Object e2) {

				if(e1!=null && e1 instanceof RfField) {
					e1 = ((RfField) e1).getName();
				}
				if(e2!=null && e2 instanceof RfField) {
					e2 = ((RfField) e2).getName();
				}

				if (e1 instanceof String && e2 instanceof String) {
					String name1 = (String) e1;
					String name2 = (String) e2;

					return name1.compareTo(name2);
				}
				return 0;
			}
		}

		@Override
		protected Composite createSelectionButtons(Composite composite) {

			// Pins the button column to the top of the tree area instead of letting it take the
			// default alignment.
			Composite result = super.createSelectionButtons(composite);

			Object dataObject = result.getLayoutData();
			if(dataObject instanceof GridData) {
				GridData data = (GridData) dataObject;
				data.verticalAlignment = SWT.TOP;
			}
			return result;
		}

		@Override
		protected Button createButton(Composite parent, int id, String label, boolean defaultButton) {

			// Dialog.createButton adds a column to the parent's grid for each button; resetting to
			// zero beforehand leaves one column, so the selection buttons stack vertically while
			// OK and Cancel lay out normally.
			if(id!=IDialogConstants.OK_ID && id!=IDialogConstants.CANCEL_ID) {
			GridLayout layout = (GridLayout)parent.getLayout();
			layout.numColumns = 0;
			}

			return super.createButton(parent, id, label, defaultButton);
		}
	}


	/**
	 * The prefix may be null, which means no initial filter and no pre-check by prefix.
	 */
	public VlogGetterSetterMethodsDialog(String replacementPrefix) {
		this.replacementPrefix = replacementPrefix;
	}

	/**
	 * Blocks until the dialog closes; returns an empty list on Cancel, otherwise every name in the
	 * result map, in the map's iteration order.
	 */
	public List<String> getSelectedFunctions(
			Map<RfField, List<String>> model) {

		this.model = model;


		SelectDialog selectDialog = new SelectDialog(Utils.getActiveShell(),
				new GetterSetterLabelProvider(),
				new GetterSetterContentProvider());

		selectDialog.setBlockOnOpen(true);
		selectDialog.setTitle("Generate Getters and Setters");
		selectDialog.setInput(this.model);
		if(replacementPrefix!=null) {
			selectDialog.setSearchTextString(replacementPrefix);
		}
		int status = selectDialog.open();
		ArrayList<String> result = new ArrayList<String>();
		if (status == IDialogConstants.CANCEL_ID)
			return result;
		if (status == IDialogConstants.OK_ID) {
			Map<RfField, Set<String>> dialogResult = selectDialog.getResultMap();

			if(dialogResult == null) {
				return null;
			}
			for (Set<String> values : dialogResult.values()) {
				result.addAll(values);
			}

		}
		return result;
	}

	/**
	 * Root elements come from the viewer input, children from the map cached by getElements, and
	 * parents from the outer model.
	 */
	private class GetterSetterContentProvider implements ITreeContentProvider {
		HashMap<RfField, ArrayList<String>> params = new HashMap<RfField, ArrayList<String>>();

		@Override
		public void dispose() {
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}

		@Override
		public Object[] getElements(Object inputElement) {
			// Only a HashMap input is accepted; fields that are null or have no names are not
			// shown.
			if(!(inputElement instanceof HashMap<?, ?>)) {
				return null;
			}

			HashMap<RfField, ArrayList<String>> params = ((HashMap<RfField, ArrayList<String>>) inputElement);
			// Caching the input lets getChildren and hasChildren answer for the current, possibly
			// filtered, tree; the viewer calls getElements on each new input before asking for
			// children.
			this.params = params;
			Set<RfField> ret = new LinkedHashSet<RfField>();
			if (params.size() > 0) {  
				for (Map.Entry<RfField, ArrayList<String>> entry : params.entrySet()) {
					final RfField field = entry.getKey();
					if(field != null) {
						if(entry.getValue().isEmpty()) {
							continue;
						}
						ret.add(field);
					}
				}
			}
			return ret.toArray();
		}

		@Override
		public Object[] getChildren(Object parentElement) {
			if (parentElement instanceof RfField) {
				RfField field = (RfField) parentElement;
				if (params.containsKey(field)) {
					ArrayList<String> fnc = params.get(field);
					if (fnc != null && !fnc.isEmpty()) {
						return fnc.toArray();
					}
				}
			}
			return new Object[0];
		}

		/**
		 * Searches the full model rather than the cached input, so a name hidden by the filter
		 * still resolves to its field.
		 */
		@Override
		public Object getParent(Object element) {
			if (!(element instanceof String))
				return null;

			for (Map.Entry<RfField, List<String>> entry : model
					.entrySet()) {
				for (String func : entry.getValue())
					if (func.equals((String) element))
						return entry.getKey();
			}
			return null;
		}

		@Override
		public boolean hasChildren(Object element) {
			if (params.containsKey(element)) {
				if (!params.get(element).isEmpty()) {
					return true;
				}
			}
			return false;
		}

	}

	/**
	 * Labels fields as name and type and function names as call signatures, with icons and hover
	 * text.
	 */
	private class GetterSetterLabelProvider extends ColumnLabelProvider {
		@Override
		public void addListener(ILabelProviderListener listener) {
		}

		@Override
		public void dispose() {
		}

		@Override
		public boolean isLabelProperty(Object element, String property) {
			return false;
		}

		@Override
		public void removeListener(ILabelProviderListener listener) {
		}

		@Override
		public Image getImage(Object element) {
			if (element instanceof String) {
				return DVTImages.imageCache.getImage(DVTImages.OUTLINE_FUNCTION);
			}
			if (element instanceof RfField) {
				return DVTImages.imageCache.getImage( DVTImages.OUTLINE_FIELD);
			}
			return null;
		}

		/**
		 * Type name of the name's owning field; when that type is an enum with members, the first
		 * member's type name is used instead.
		 */
		public Object getParentTypeName(Object elem){
			if(elem instanceof String ) {
				for (Map.Entry<RfField, List<String>> entry : VlogGetterSetterMethodsDialog.this.model.entrySet()) {
					RfField field = entry.getKey();
					for (String func : entry.getValue()) {
						if (func.equals((String) elem)) {

							final IRfNamedElement fieldType = field.getAssociatedType();
							if(fieldType instanceof RfStruct) {
								if(((RfStruct) fieldType).isEnum()) {
									List<RfField> elements = ((RfStruct)fieldType).getLocalMembers(RfField.class);
									if(elements!=null && !elements.isEmpty()){
										return elements.get(0).getAssociatedTypeName();
									}
								}
							}

							return field.getAssociatedTypeName();
						}
					}
				}
			}
			return null;
		}

		/**
		 * Owning field's name plus its unpacked dimension, shown as the setter's parameter name.
		 */
		public Object getParentName(Object elem) {
			if(elem instanceof String ) {
				for (Map.Entry<RfField, List<String>> entry : VlogGetterSetterMethodsDialog.this.model.entrySet()) {
					RfField field = entry.getKey();
					for (String func : entry.getValue()) {
						if (func.equals((String) elem)) {
							return field.getName()+field.getUnpackedDimension();
						}
					}
				}
			}
			return null;
		}

		@Override
		public String getText(Object element) {

			// For an enum-typed field whose first member is found, the label also carries the
			// unpacked dimension and the member's type name.
			if (element instanceof RfField) {
				RfField field = (RfField) element;

				final IRfNamedElement fieldType = field.getAssociatedType();

				if(fieldType instanceof RfStruct) {
					if(((RfStruct) fieldType).isEnum()) {
						List<RfField> elements = ((RfStruct)fieldType).getLocalMembers(RfField.class);
						if(elements!=null && !elements.isEmpty()){
							return field.getName()+field.getUnpackedDimension()+ " : " + elements.get(0).getAssociatedTypeName();
						}
					}
				}

				return field.getName() + " : " + field.getAssociatedTypeName();
			}

			// The get check comes first, so a name containing both get and set is shown as a
			// getter; a setter set_addr on an int field addr reads set_addr(int addr) when the
			// field has no unpacked dimension.
			if (element instanceof String) {
				String function = (String) element;
				if (function.contains("get"))
					return (String)element + "()";
				if (function.contains("set"))
					return (String)element + "(" + getParentTypeName(element) + " " +
							getParentName(element) + ")";
			}

			// A name containing neither get nor set is shown as it is.
			if(element instanceof String) {
				return (String)element;
			}
			return "N/A";
		}

		@Override
		public String getToolTipText(Object element) {

			// A field's hover shows its signature with newlines removed, a blank line, then its
			// comment.
			if(element instanceof RfField) {
				return ((RfField)element).getSignature().trim().replaceAll("\n", "") + "\n\n" +
						((RfField)element).getComment();
			}
			if(element instanceof String) {
				return (String)element;
			}
			return null;
		}
	}
}
