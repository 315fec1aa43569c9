/*
 * Provides a generic checkbox-tree dialog for picking overridable elements grouped by class, with
 * a debounced search field, expand and collapse tools, select and deselect buttons, and an
 * extern-implementation checkbox. The full class-to-elements model stays fixed, and update()
 * builds a filtered copy as the tree input whenever the search text or a subclass filter changes.
 * Two pieces of state travel beside the tree: checkedElements holds every checked element, and
 * result holds the checked elements per class and is what getResultMap returns. The check
 * listener, update() and buttonPressed keep the two in step, so checked elements survive being
 * filtered out of view.
 */
package ro.evvono.vlogdt.ui.editor.override;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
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
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.dialogs.CheckedTreeSelectionDialog;
import org.eclipse.ui.progress.UIJob;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.utils.DVTColorUtil;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.utils.StringMatcher;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

public abstract class VlogOverrideSelectDialog<T extends RfNamedElement> extends CheckedTreeSelectionDialog {
  
  private Text searchText;
  
  private String searchTextString;

  /**
   * Debounces search edits: this single job is cancelled and rescheduled on each change.
   */
  private FilterTriggerJob filterTriggerJob = new FilterTriggerJob();

  /**
   * Every checked element, visible or filtered out. It stays null until createDialogArea sets it,
   * and that keeps update() a no-op before then.
   */
  private Set<Object> checkedElements;

  private CheckboxTreeViewer checkboxTree;

  private Button insertAsExternPrototypeAndImplementation;

  /**
   * One map instance for the dialog's lifetime, so a caller holding getResultMap's return sees
   * later changes; update() clears and refills it instead of replacing it.
   */
  private Map<RfClass, Set<T>> result;

  protected Composite messageComposite;

  private List<RfClass> parentsHierarchy;

  /**
   * The full, unfiltered model; update() always filters from this, never from the current tree
   * input.
   */
  private Map<RfClass, List<T>> model;

  protected VlogOverrideSelectDialog(Shell parent, ILabelProvider labelProvider, ITreeContentProvider contentProvider,
      String emptyListMessage, List<RfClass> parentsHierarchy, Map<RfClass, List<T>> model) {
    super(parent, labelProvider, contentProvider);

    this.setEmptyListMessage(emptyListMessage);
    // Container mode makes the viewer carry a class's check state down to its children.
    this.setContainerMode(true);

    this.parentsHierarchy = parentsHierarchy;
    this.model = model;

    this.result = new HashMap<RfClass, Set<T>>();
  }

  public Map<RfClass, Set<T>> getResultMap() {
    return result;
  }
  
  /**
   * Classes are the parents; subclasses decide through isChild which objects are children.
   */
  protected boolean isParent(Object obj) {
    return obj instanceof RfClass;
  }
  
  protected abstract boolean isChild(Object obj);
  
  @SuppressWarnings("unchecked")
  @Override
  protected CheckboxTreeViewer createTreeViewer(Composite parent) {
    checkboxTree = super.createTreeViewer(parent);

    // Keeps the result map and the checked elements in sync when a child or
    // a parent is checked or unchecked.
    checkboxTree.addCheckStateListener(event -> {

      boolean isChecked = event.getChecked();
      Object element = event.getElement();

      ITreeContentProvider cp = (ITreeContentProvider)checkboxTree.getContentProvider();

      // The selected element is a child.
      if (isChild(element)) {

        // The child is filed under whatever cp.getParent returns, so the content provider must
        // return the owning RfClass; that class's set is created on first use.
        Set<T> overrideElements = result.get(cp.getParent(element));

        if (overrideElements == null) {
          overrideElements = new HashSet<T>();
          result.put((RfClass)cp.getParent(element), overrideElements);
        }

        if (isChecked) {
          checkedElements.add(element);
          overrideElements.add((T)element);
        }
        else {
          checkedElements.remove(element);
          overrideElements.remove(element);
        }

        // Runs after both sets are updated, so the subclass sees the new state, for example when
        // it counts checked constructors.
        performAdditionalChecks(element, isChecked);

      }

      // The selected element is a parent.
      if (isParent(element)) {

        Object[] eventClazzChildren = cp.getChildren(element);

        Set<T> elements = result.get(element);

        if (elements == null) {
          elements = new HashSet<T>();
          result.put((RfClass)element, elements);
        }

        for (Object c : eventClazzChildren) {
          // Only children whose parent is this very class instance, compared by reference, are
          // touched.
          if (cp.getParent(c) == element) {

            checkboxTree.setChecked(c, isChecked);

            if (isChecked) {
              elements.add((T)c);
              checkedElements.add(c);
            } else {
              elements.remove(c);
              checkedElements.remove(c);
            }
            
            // Each child, not the class, is passed here, so per-child checks also run for
            // this path.
            performAdditionalChecks(c, isChecked);
          }
        }

        // Redraws the tree so the children's new check marks appear.
        getTreeViewer().getTree().update();
        getTreeViewer().refresh();
        checkboxTree.refresh(true);
        
      }
    });

    checkboxTree.setComparator(getElementComparator());

    // Enables tooltips from the label provider; NO_RECREATE keeps one tooltip while the mouse
    // stays over the same area.
    ColumnViewerToolTipSupport.enableFor(getTreeViewer(), ToolTip.NO_RECREATE);
    setHelp(parent);
    return checkboxTree;
  }
  
  protected abstract void setHelp(Composite parent);
  
  protected abstract ViewerComparator getElementComparator();

  /**
   * Must be called before the dialog area is built; createDialogArea reads it once to fill the
   * search field and set the initial checks.
   */
  public void setSearchTextString(String text) {
    searchTextString = text;
  }

  /**
   * 
   * When user types a key in searchText field the expensive operation of generating list is done after a delay 
   * of X miliseconds. If before this delay, user continues to type, the initialization is rescheduled.
   *
   */
  class FilterTriggerJob extends UIJob {
    public FilterTriggerJob() {
      super("FilterTriggerJob");
      // A system job at DECORATE priority stays out of the progress UI and gives way to more
      // urgent jobs.
      setPriority(Job.DECORATE);
      setSystem(true);
    }

    @Override
    public IStatus runInUIThread(final IProgressMonitor monitor) {
      // Errors are logged rather than thrown, and the job always reports OK.
      try {
        VlogOverrideSelectDialog.this.update();
      } catch (Exception e) {
        DVTLogger.INSTANCE.logError(e);
      }
      return Status.OK_STATUS;
    }
  }
  
  /**
   * Rebuilds the tree from the full model using the current search text and the subclass's
   * filters, while keeping every checked element in checkedElements and result. It returns at once
   * while checkedElements is still null, that is, before createDialogArea has set it up.
   */
  protected void update() {
    if (checkedElements == null) {
      return;
    }
    
    // Retrieve expanded paths. When using setInput() the tree is collapsed.
    // These paths will be rebuild later and set again (in order not to lose
    // the previous collapsed statuses of the tree).
    TreePath[] expandedTreePath = getTreeViewer().getExpandedTreePaths();
    
    // newModel holds only visible elements and becomes the tree input; newResultMap holds every
    // checked element, visible or not.
    Map<RfClass, List<T>> newModel = new HashMap<RfClass, List<T>>();
    Map<RfClass, Set<T>> newResultMap = new HashMap<RfClass, Set<T>>();
    Set<Object> visibleCheckedElements = new LinkedHashSet<Object>();
    String matchText = searchText.getText().trim();

    for (Entry<RfClass, List<T>> entry : model.entrySet()) {
      RfClass clazz = entry.getKey();
      List<T> allElementsForField = entry.getValue();

      List<T> visibleElementsForField = new ArrayList<T>();
      Set<T> checkedElementsForField = new HashSet<T>();

      // shouldFilterClass is true when the text does not match the class name, and then each
      // element must match the text itself. When the class name matches or the text is empty,
      // elements are tested with empty text, so every element passes the text test and only
      // subclass filters such as virtual-only apply.
      if (shouldFilterClass(clazz, matchText)) {
        for (T elem : allElementsForField) {
          if (!shouldFilterElement(elem, matchText)) {
            visibleElementsForField.add(elem);
            if (checkedElements.contains(elem)) {
              visibleCheckedElements.add(elem);
              checkedElementsForField.add(elem);
            }
          } else {
            // Even if the element is not going to be visible, its selection is retained.
            if (checkedElements.contains(elem)) {
              checkedElementsForField.add(elem);
            }
          }
        }
      } else {
        for (T elem : allElementsForField) {
          if (!shouldFilterElement(elem, "")) {
            visibleElementsForField.add(elem);
            if (checkedElements.contains(elem)) {
              visibleCheckedElements.add(elem);
              checkedElementsForField.add(elem);
            }
          } else {
            // Even if the element is not going to be visible, its selection is retained.
            if (checkedElements.contains(elem)) {
              checkedElementsForField.add(elem);
            }
          }
        }
      }
      // A class with no visible element is left out of the tree but still gets an entry in result,
      // which may be empty.
      if (!visibleElementsForField.isEmpty()) {
        newModel.put(clazz, visibleElementsForField);
      }
      // Checked elements are part of the result map, whether visible or not.
      newResultMap.put(clazz, checkedElementsForField);
    }

    // Cleared and refilled in place so the map that getResultMap returned stays the same object.
    result.clear();
    result.putAll(newResultMap);

    getTreeViewer().setInput(newModel);
    // Only visible elements can carry a check mark in the viewer; hidden ones keep their state in
    // checkedElements until they show again.
    getTreeViewer().setCheckedElements(visibleCheckedElements.toArray());

    getTreeViewer().getTree().update();

    // restore tree's expanded nodes
    if (matchText.isEmpty()) {
      getTreeViewer().setExpandedTreePaths(expandedTreePath);
    } else {
      // With a search text, every class is expanded so that all matches are in view.
      getTreeViewer().expandAll();
    }

    getTreeViewer().refresh();
  }
  
  /**
   * Hides an element whose name does not match the text, and empty text hides nothing. Subclasses
   * extend this and call super for the text test.
   */
  protected boolean shouldFilterElement(T elem, String matchText) {
    final String elementName = elem.getName();
    if (!matchText.isEmpty()) {
      StringMatcher sm = ViewsUtils.createMatcher(matchText, true, false);
      if (!ViewsUtils.matches(sm, elementName)) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * True only for non-empty text that does not match the class name; update() uses it to choose
   * which element filter applies.
   */
  private boolean shouldFilterClass(RfClass clazz, String matchText) {

    if (matchText.isEmpty()) {
      return false;
    }

    StringMatcher sm = ViewsUtils.createMatcher(matchText, true, false);

    return !ViewsUtils.matches(sm, clazz.getName());
  }
  
  protected abstract boolean getPreferenceValue();
  protected abstract void setPreferenceValue(boolean selection);
  protected abstract void configureAdditionalButtons(Composite bottomComposite);
  /**
   * Called after each change to a child's check state, with the child and its new state.
   */
  protected abstract void performAdditionalChecks(Object element, boolean isChecked);

  @SuppressWarnings("unchecked")
  @Override
  protected Control createDialogArea(Composite parent) {

    Composite topComposite = new Composite(parent, SWT.NONE);
    topComposite.setLayout(new GridLayout(2, false));
    topComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

    searchText = new Text(topComposite, SWT.BORDER);
    searchText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    // Each edit cancels any pending run and schedules a new one 500 ms later, so typing "abc"
    // quickly triggers a single update after the last key.
    searchText.addModifyListener(e -> {
      filterTriggerJob.cancel();
      filterTriggerJob.schedule(500);
    });
    searchText.addKeyListener(new KeyListener() {

      @Override
      public void keyReleased(KeyEvent e) {
        // Arrow up or down moves the focus from the search field into the tree.
        if (e.keyCode == SWT.ARROW_DOWN || e.keyCode == SWT.ARROW_UP) {
          getTreeViewer().getTree().setFocus();
        }
      }

      @Override
      public void keyPressed(KeyEvent e) {
        // Do nothing
      }
    });

    // Fills the field with the initial search string and puts the caret at its end.
    // checkedElements is still null at this point, so this run's update() returns at once; the
    // update() at the end of this method builds the filtered tree.
    if (searchTextString != null && !searchTextString.isEmpty()) {
      searchText.setText(searchTextString);
      searchText.setSelection(searchTextString.length());
      filterTriggerJob.run(new NullProgressMonitor());
    }

    searchText.setFocus();
    
    ToolBar toolbar = new ToolBar(topComposite, SWT.FLAT | SWT.HORIZONTAL);
    
    ToolItem expand = new ToolItem(toolbar, SWT.NONE);
    expand.setImage(DVTImages.imageCache.getImage(DVTImages.EXPAND_TREE));
    expand.addListener(SWT.Selection, new Listener() {
      @Override
      public void handleEvent(Event event) {
        // Expands each class in the current, filtered input; a non-map input leaves the map empty,
        // so nothing happens.
        Map<RfClass, List<T>> model = new HashMap<RfClass, List<T>>();
        Object input = getTreeViewer().getInput();
        if (input instanceof Map<?, ?>) {
          model = (Map<RfClass, List<T>>)input;
        }
        for (RfClass clazz : model.keySet()) {
          // Expand only parents.
          getTreeViewer().setExpandedState(clazz, true);
        }
      }
    });
    
    ToolItem collapse = new ToolItem(toolbar, SWT.NONE);
    collapse.setImage(DVTImages.imageCache.getImage(DVTImages.COLLAPSE_TREE));
    collapse.addListener(SWT.Selection, new Listener() {
      @Override
      public void handleEvent(Event event) {
        // Walks the classes the same way as expand, collapsing each one.
        Map<RfClass, List<T>> model = new HashMap<RfClass, List<T>>();
        Object input = getTreeViewer().getInput();
        if (input instanceof Map<?, ?>) {
          model = (Map<RfClass, List<T>>)input;
        }
        for (RfClass clazz : model.keySet()) {
          // Collapse only parents.
          getTreeViewer().setExpandedState(clazz, false);
        }
      }
    });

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

    // Opens the first class of the hierarchy one level so that its elements show; get(0) needs a
    // non-empty list.
    if (parentsHierarchy.get(0) != null) {
      treeViewer.expandToLevel(parentsHierarchy.get(0), 1);
    }

    List<Object> selectedElements = new ArrayList<Object>();

    // With an initial search string, every element that passes shouldFilterElement for that text
    // starts checked in both result and checkedElements. For example, a prefix that matches two
    // functions of one class pre-checks both of them under that class.
    if (searchTextString != null && !searchTextString.isEmpty()) {

      for (Entry<RfClass, List<T>> entry : model.entrySet()) {

        Set<T> checkedCandidates = new HashSet<>();

        for (T candidate : entry.getValue()) {
          if (!shouldFilterElement(candidate, searchTextString)) {
            checkedCandidates.add(candidate);
            selectedElements.add(candidate);
          }
        }

        // A class with no match gets no result entry here; update() adds one later.
        if (!(checkedCandidates == null || checkedCandidates.isEmpty())) {
          result.put(entry.getKey(), checkedCandidates);
        }
      }
    }

    setInitialSelections(selectedElements.toArray());

    // Created only now, and from here on update() does its work; it starts with the pre-checked
    // elements.
    checkedElements = new LinkedHashSet<Object>();
    checkedElements.addAll(selectedElements);
    
    createSelectionButtons(treeComposite);
    Composite bottomComposite = new Composite(parent, SWT.NONE);
    bottomComposite.setLayout(new GridLayout(2, false));
    bottomComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
    
    // Subclass controls are added before the extern checkbox, so they are laid out ahead of it.
    configureAdditionalButtons(bottomComposite);

    insertAsExternPrototypeAndImplementation = new Button(bottomComposite, SWT.CHECK);
    insertAsExternPrototypeAndImplementation.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
    insertAsExternPrototypeAndImplementation.setText("Insert as extern prototype and implementation");
    insertAsExternPrototypeAndImplementation.setToolTipText("Insert as extern prototype and implementation");
    insertAsExternPrototypeAndImplementation.addSelectionListener(new SelectionListener() {

      @Override
      public void widgetSelected(SelectionEvent e) {
        boolean selection = insertAsExternPrototypeAndImplementation.getSelection();
        // The choice is stored through the subclass's preference at once, not when OK is pressed.
        setPreferenceValue(selection);
      }

      @Override
      public void widgetDefaultSelected(SelectionEvent e) {
        this.widgetSelected(e);
      }
    });
    insertAsExternPrototypeAndImplementation.setSelection(getPreferenceValue());
    
    // Error row for the subclass to show or hide through messageComposite; its text is fixed to
    // the constructor limit.
    messageComposite = new Composite(bottomComposite, SWT.NONE);
    GridLayout messageLayout = new GridLayout();
    messageLayout.numColumns = 2;
    messageLayout.marginWidth = 0;
    messageLayout.marginHeight = 0;
    messageLayout.makeColumnsEqualWidth = false;
    messageComposite.setLayout(messageLayout);
    Label messageImageLabel = new Label(messageComposite, SWT.NONE);
    messageImageLabel.setImage(JFaceResources.getImage(Dialog.DLG_IMG_MESSAGE_ERROR));
    Text messageText = new Text(messageComposite, SWT.NONE);
    messageText.setEditable(false);
    messageText.setText("Cannot override more than one constructor.");
    // Gives the read-only text the composite's background so it reads like a label.
    DVTColorUtil.INSTANCE.setBackground(messageText, DVTColorUtil.INSTANCE.getBackground(messageComposite), true);
    GridData textData = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_CENTER);
    messageText.setLayoutData(textData);
    messageComposite.setVisible(false);

    // First real filtering pass, now that checkedElements exists; it applies the initial search
    // text and the initial checks.
    update();
    return treeComposite;
  }

  @SuppressWarnings("unchecked")
  @Override
  protected void buttonPressed(int buttonId) {
    // The base dialog first checks or unchecks every node in the viewer, and the code below
    // mirrors that in checkedElements and result.
    super.buttonPressed(buttonId);
    // removeAll button pressed
    if (buttonId == IDialogConstants.DESELECT_ALL_ID) {
      // Only elements in the current input, which are the visible ones, are unchecked; checked
      // elements hidden by the filter stay checked.
      if (!(getTreeViewer().getInput() instanceof Map<?, ?>)) {
        return;
      }
      Map<RfClass, List<T>> model = (Map<RfClass, List<T>>)getTreeViewer().getInput();
      for (Entry<RfClass, List<T>> entry : model.entrySet()) {
        checkedElements.removeAll(entry.getValue());
        Set<T> resultElements = result.get(entry.getKey());
        // A class with no result entry has nothing to remove.
        if (resultElements == null) {
          continue;
        }
        for (T elem : entry.getValue()) {
          resultElements.remove(elem);
        }
      }
      return;
    }

    // selectAll button pressed
    if (buttonId == IDialogConstants.SELECT_ALL_ID) {
      if (!(getTreeViewer().getInput() instanceof Map<?, ?>)) {
        return;
      }
      Map<RfClass, List<T>> model = (Map<RfClass, List<T>>)getTreeViewer().getInput();
      for (Entry<RfClass, List<T>> entry : model.entrySet()) {
        // Adds every visible element to checkedElements, so they stay checked across later
        // update() calls.
        checkedElements.addAll(entry.getValue());
        Set<T> resultElements = result.get(entry.getKey());
        if (resultElements == null) {
          resultElements = new HashSet<T>();
        }
        for (T elem : entry.getValue()) {
          resultElements.add(elem);
        }
      }
      return;
    }
  }
  
  @Override
  protected Composite createSelectionButtons(Composite composite) {
    // Aligns the select and deselect buttons to the top of their cell beside the tree.
    Composite result = super.createSelectionButtons(composite);

    Object dataObject = result.getLayoutData();
    if ((dataObject instanceof GridData)) {
      GridData data = (GridData)dataObject;
      data.verticalAlignment = SWT.TOP;
    }

    return result;
  }

  @Override
  protected Button createButton(Composite parent, int id, String label, boolean defaultButton) {
    // For any button other than OK and Cancel, the column count is reset to 0 before
    // super.createButton, which adds one column per button. Each such button therefore sits in a
    // one-column layout and they stack vertically, while OK and Cancel still line up in a row.
    if ((id != IDialogConstants.OK_ID) && (id != IDialogConstants.CANCEL_ID)) {
      GridLayout parentLayout = (GridLayout)parent.getLayout();
      parentLayout.numColumns = 0;
    }
    return super.createButton(parent, id, label, defaultButton);
  }
}
