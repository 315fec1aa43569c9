/*
 * Runs the override picker for functions. getSelectedFunctions copies the class-to-functions model
 * into the inherited fields, opens a blocking SelectDialog over it and flattens the checked
 * functions of every class into one list. SelectDialog adds three things to the generic select
 * dialog: a rule that at most one constructor may be checked before OK is enabled, a virtual-only
 * filter stored in PrefConst, and ordering by name. The inherited model and parentsHierarchy
 * fields must be set before SelectDialog is built, because its constructor hands them to the base
 * dialog.
 */
package ro.evvono.vlogdt.ui.editor.override;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.ui.Utils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.ui.preferences.PrefConst;

public class VlogOverrideMethodsDialog extends VlogOverrideDialog<RfFunction> {
  
  private static final String OVERRIDE_METHODS_TITLE = "Override Methods";
  
  private static final String EMPTY_LIST_MESSAGE = "No methods to override.";

  private class SelectDialog extends VlogOverrideSelectDialog<RfFunction> {

    private Button showOnlyVirtual;
    /**
     * Constructors that are checked now; its size decides whether OK is enabled and whether the
     * error row shows.
     */
    private Set<RfFunction> checkedConstructors = new HashSet<RfFunction>();

    protected SelectDialog(Shell parent, ILabelProvider labelProvider, ITreeContentProvider contentProvider) {
      super(parent, labelProvider, contentProvider, EMPTY_LIST_MESSAGE, parentsHierarchy, model);
    }
    
    /**
     * Called by the base dialog after each child's check state changes, including each child of a
     * class that was checked or unchecked; non-functions are ignored. For example, checking a
     * second constructor raises the size to 2, which disables OK and shows the message until one
     * of them is unchecked.
     */
    @Override
    protected void performAdditionalChecks(Object function, boolean isChecked) {
      if ((function == null) || !(function instanceof RfFunction)) {
        return;
      }
      
      if (((RfFunction)function).isConstructor()) {
        if (isChecked == true) {
          this.checkedConstructors.add((RfFunction)function);
        } else {
          this.checkedConstructors.remove(function);
        }
      }
      
      if (this.checkedConstructors.size() > 1) {
        this.getOkButton().setEnabled(false);
        this.messageComposite.setVisible(true);
      } else {
        this.getOkButton().setEnabled(true);
        this.messageComposite.setVisible(false);
      }
    }
    
    /**
     * When only virtual methods are shown, hides functions that are not virtual,
     * not constructors and not pre_randomize/post_randomize; otherwise applies
     * the input text filter.
     */
    @Override
    protected boolean shouldFilterElement(RfFunction elem, String matchText) {
      // The preference is read on every call, so toggling the checkbox below changes what the next
      // update() shows.
      boolean filterVirtual = PrefConst.getMethodsOnlyVirtual();
      String functionName = elem.getName();
      
      // For example, with the preference on, a non-virtual function named do_print is hidden,
      // while new and pre_randomize still go on to the text filter.
      if (filterVirtual && !elem.isVirtual() && !elem.isConstructor()
          && !functionName.equals("pre_randomize") && !functionName.equals("post_randomize")) {
        return true;
      }

      return super.shouldFilterElement(elem, matchText);
    }

    @Override
    protected void configureAdditionalButtons(Composite bottomComposite) {
      showOnlyVirtual = new Button(bottomComposite, SWT.CHECK);
      showOnlyVirtual.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
      showOnlyVirtual.setText("Show only virtual methods");
      showOnlyVirtual.setToolTipText("Show only virtual methods");
      showOnlyVirtual.addSelectionListener(new SelectionListener() {

        @Override
        public void widgetSelected(SelectionEvent e) {
          // Stores the choice first; update() then filters the tree again and reads the choice
          // back through shouldFilterElement.
          PrefConst.setMethodsOnlyVirtual(showOnlyVirtual.getSelection());
          update();
        }

        @Override
        public void widgetDefaultSelected(SelectionEvent e) {
          this.widgetSelected(e);
        }

      });
      // Starts from the stored preference so the checkbox and the filter agree when the dialog
      // opens.
      showOnlyVirtual.setSelection(PrefConst.getMethodsOnlyVirtual());
    }

    /**
     * Every function counts as a child, so the check listener files it under its parent class in
     * the result map.
     */
    @Override
    public boolean isChild(Object obj) {
      return obj instanceof RfFunction;
    }

    @Override
    protected void setHelp(Composite parent) {
      PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "ro.evvono.vlogdt.help.OverrideMethodsDialog");
    }

    @Override
    protected void setPreferenceValue(boolean selection) {
      PrefConst.setMethodsExternPrototypeAndImplementation(selection);
    }

    @Override
    protected boolean getPreferenceValue() {
      return PrefConst.getMethodsExternPrototypeAndImplementation();
    }

    @Override
    protected ViewerComparator getElementComparator() {
      return new ViewerComparator() {
        @Override
        public int compare(Viewer viewer, Object e1, Object e2) {
          // Sorts functions by name. For example, "build" comes before "new" because compareTo is
          // negative. Any pair in which either element is not a function compares equal. cat2 is
          // always 0, so the result is just the name comparison.
          int cat1;
          int cat2;
          if (e1 instanceof RfFunction && e2 instanceof RfFunction) {
            String name1 = ((RfFunction)e1).getName();
            String name2 = ((RfFunction)e2).getName();
            cat1 = name1.compareTo(name2);
          } else {
            cat1 = 0;
            cat2 = 0;
            return cat1 - cat2;
          }
          cat2 = 0;
          return cat1 - cat2;
        }
      };
    }
  }

  public VlogOverrideMethodsDialog(String replacementPrefix) {
    super(replacementPrefix);
  }
  
  @Override
  public List<RfFunction> getSelectedElements(Map<RfClass, List<RfFunction>> model, List<RfClass> parentsHierarchy) {
    return getSelectedFunctions(model, parentsHierarchy);
  }
  
  public List<RfFunction> getSelectedFunctions(Map<RfClass, List<RfFunction>> model, List<RfClass> parentsHierarchy) {
    // Each list is copied into a new map, and SelectDialog's constructor passes this copy to the
    // base dialog, which builds every filtered view from it.
    this.model = new LinkedHashMap<RfClass, List<RfFunction>>();

    for (Entry<RfClass, List<RfFunction>> entry : model.entrySet()) {
      this.model.put(entry.getKey(), new ArrayList<RfFunction>(entry.getValue()));
    }
    this.parentsHierarchy = parentsHierarchy;

    SelectDialog selectDialog 
        = new SelectDialog(Utils.getActiveShell(), getLabelProvider(), getContentProvider());
    selectDialog.setBlockOnOpen(true);
    selectDialog.setTitle(OVERRIDE_METHODS_TITLE);
    // The tree starts on the caller's map, but update() replaces that input with a filtered view
    // of the copy.
    selectDialog.setInput(model);

    // A non-empty prefix becomes the initial search text, which also pre-checks each matching
    // function when the dialog area is built.
    if (replacementPrefix != null && !replacementPrefix.isEmpty()) {
      selectDialog.setSearchTextString(replacementPrefix);
    }

    List<RfFunction> result = new ArrayList<>();

    // Blocks until the dialog closes; any status other than OK yields an empty list.
    int status = selectDialog.open();
    if (status == Window.OK) {
      Map<RfClass, Set<RfFunction>> dialogResult = selectDialog.getResultMap();
      if (dialogResult == null) {
        return null;
      }
      
      // Flattens the per-class sets, including checked functions that the filter hid; the base
      // dialog keeps them in a HashMap, so the order of classes is not fixed.
      for (Set<RfFunction> value : dialogResult.values()) {
        Set<RfFunction> newSet = new HashSet<>();
        value.forEach(v -> newSet.add(v));
        result.addAll(newSet);
      }
      
      return result;
    }
    return result;
  }

}
