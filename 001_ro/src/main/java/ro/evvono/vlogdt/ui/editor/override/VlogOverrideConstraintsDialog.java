/*
 * Lets the user pick inherited constraints to override. A copy of the class-to-constraints map and
 * the class hierarchy are stored in the inherited fields. A modal tree selection dialog is then
 * built over them with the base class's providers, and the checked constraints are flattened into
 * one list. The inner SelectDialog adapts the shared selection dialog to constraints: only
 * RfConstraint items count as children, they are sorted by name, no extra buttons or checks are
 * added, and its preference flag and help context are the constraint-specific ones.
 */
package ro.evvono.vlogdt.ui.editor.override;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.help.IWorkbenchHelpSystem;

import ro.evvono.dvt.ui.Utils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfConstraint;
import ro.evvono.vlogdt.ui.preferences.PrefConst;

/**
 * Dialog implementation for the override Constraints.
 * 
 *
 */
public class VlogOverrideConstraintsDialog extends VlogOverrideDialog<RfConstraint> {

    private static final String OVERRIDE_CONSTRAINTS_TITLE = "Override Constraints";
    private static final String EMPTY_LIST_MESSAGE = "No constraints to override.";

    public VlogOverrideConstraintsDialog(String replacementPrefix) {
        super(replacementPrefix);
    }

    /**
     * Delegates to getSelectedConstraints, so both entry points behave the same.
     */
    @Override
    public List<RfConstraint> getSelectedElements(Map<RfClass, List<RfConstraint>> model, List<RfClass> parentsHierarchy) {
        return getSelectedConstraints(model, parentsHierarchy);
    }

    public List<RfConstraint> getSelectedConstraints(Map<RfClass, List<RfConstraint>> model,
                                                     List<RfClass> parentsHierarchy) {
        // Each class's list is copied into a fresh ArrayList in an insertion-ordered map, which
        // the SelectDialog receives through the outer field; the dialog input set below is still
        // the caller's map.
        this.model = new LinkedHashMap<>();
        for (Map.Entry<RfClass, List<RfConstraint>> entry : model.entrySet()) {
            this.model.put(entry.getKey(), new ArrayList<RfConstraint>(entry.getValue()));
        }

        this.parentsHierarchy = parentsHierarchy;
        // The SelectDialog constructor reads the outer model and parentsHierarchy fields, so both
        // must be assigned before this line.
        SelectDialog selectDialog = new SelectDialog(
                Utils.getActiveShell(),
                getLabelProvider(),
                getContentProvider());

        //configure the dialog 
        selectDialog.setBlockOnOpen(true);
        selectDialog.setTitle(OVERRIDE_CONSTRAINTS_TITLE);

        // The content provider only builds roots from a HashMap (a LinkedHashMap qualifies); any
        // other map type yields no roots.
        selectDialog.setInput(model);

        // Pre-fills the filter with the prefix only when there is one.
        if (replacementPrefix != null && !replacementPrefix.isEmpty()) {
            selectDialog.setSearchTextString(replacementPrefix);
        }
        ArrayList<RfConstraint> result = new ArrayList<>();
        // Blocks until the dialog closes, because setBlockOnOpen(true) was set above.
        int status = selectDialog.open();
        if (status == IDialogConstants.OK_ID) {
            Map<RfClass, Set<RfConstraint>> dialogResult = selectDialog.getResultMap();
            // A null result map after OK yields null rather than an empty list; a cancel yields
            // the empty list below.
            if (dialogResult == null) {
                return null;
            }
            // Constraints are collected class by class. Within one class the order follows HashSet
            // iteration, and a constraint present under two classes is added twice.
            for (Set<RfConstraint> value : dialogResult.values()) {
                HashSet<RfConstraint> newSet = new HashSet<>();
                value.forEach(v -> newSet.add(v));
                result.addAll(newSet);
            }
            return result;
        }

        return result;
    }

    private class SelectDialog extends VlogOverrideSelectDialog<RfConstraint> {

        protected SelectDialog(Shell parent, ILabelProvider labelProvider,
                               ITreeContentProvider contentProvider) {
            super(parent, labelProvider, contentProvider, EMPTY_LIST_MESSAGE,
                    VlogOverrideConstraintsDialog.this.parentsHierarchy, VlogOverrideConstraintsDialog.this.model);
        }

        /**
         * nothing to implement for constraints
         */
        @Override
        protected void performAdditionalChecks(Object function, boolean isChecked) {
        }

        /**
         * Only constraints count as children; any other object, such as an RfClass root, does not.
         */
        @Override
        public boolean isChild(Object obj) {
            if (obj instanceof RfConstraint) {
                return true;
            }
            return false;
        }

        @Override
        protected void setHelp(Composite c) {
            IWorkbench wb = PlatformUI.getWorkbench();
            IWorkbenchHelpSystem hs = wb.getHelpSystem();
            hs.setHelp(c, "ro.evvono.vlogdt.help.OverrideConstraintsDialog");
        }

        @Override
        protected void configureAdditionalButtons(Composite bottomComposite) {
            return;
        }

        /**
         * The flag is stored and read back through the constraints-specific PrefConst setting.
         */
        @Override
        protected void setPreferenceValue(boolean selection) {
            PrefConst.setConstraintsExternPrototypeAndImplementation(selection);
        }

        @Override
        protected boolean getPreferenceValue() {
            return PrefConst.getConstraintsExternPrototypeAndImplementation();
        }

        /**
         * Sorts constraints by name with String.compareTo, which is case-sensitive, so "Z" sorts
         * before "a". Any other pair compares equal, leaving class rows in the content provider's
         * order.
         */
        @Override
        protected ViewerComparator getElementComparator() {
            return new ViewerComparator() {
                @Override
                public int compare(Viewer viewer, Object e1, Object e2) {
                    if (e1 instanceof RfConstraint &&
                            e2 instanceof RfConstraint) {
                        String name1 = ((RfConstraint) e1).getName();
                        String name2 = ((RfConstraint) e2).getName();
                        return name1.compareTo(name2);
                    } else {
                        return 0;
                    }
                }
            };
        }
    }
}
