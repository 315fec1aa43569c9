/*
 * Binds the category sort toggle to one tree viewer. Whenever the checked state changes, the
 * viewer gets the nested category sorter or no sorter at all. The sorter groups definition nodes
 * by the kind of element they define, such as packages, actors, structs, aliases, enums, fields
 * and methods. Within a group it orders nodes by their source start line. At construction the
 * action reads both sort preferences and stays disabled if alphabetical sorting is on.
 */
package ro.evvono.msdldt.ui.editor.outline;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

import ro.evvono.msdldt.core.MSDLPlugin;
import ro.evvono.msdldt.model.reflection.RfBlock;
import ro.evvono.msdldt.model.reflection.RfCovergroup;
import ro.evvono.msdldt.model.reflection.RfDefElement;
import ro.evvono.msdldt.model.reflection.RfEnumItem;
import ro.evvono.msdldt.model.reflection.RfEnumType;
import ro.evvono.msdldt.model.reflection.RfField;
import ro.evvono.msdldt.model.reflection.RfMethod;
import ro.evvono.msdldt.model.reflection.RfPackage;
import ro.evvono.msdldt.model.reflection.RfStruct;
import ro.evvono.msdldt.model.reflection.RfTypeAlias;
import ro.evvono.msdldt.model.reflection.StructKind;
import ro.evvono.msdldt.model.reflection.views.RfTreeElementWrapper;

public class ViewCategorySortingAction extends CategorySortingAction {

    private MSDLCategorySorter fSorter;
    private TreeViewer fTreeViewer;

    /**
     * Both fields are set before valueChanged runs, because the override uses the viewer and the
     * sorter. When lexical sorting is on, the viewer's sorter is left as it was.
     */
    public ViewCategorySortingAction(TreeViewer treeViewer) {
        fTreeViewer = treeViewer;
        fSorter = new MSDLCategorySorter();
        boolean isLexicalSortingEnabled = MSDLPlugin.getInstance().getPreferenceStore().getBoolean("outline.lexical_sort");
        setEnabled(!isLexicalSortingEnabled);
        if (!isLexicalSortingEnabled) {
            boolean isSortingEnabled = MSDLPlugin.getInstance().getPreferenceStore().getBoolean("outline.category_sort");
            valueChanged(isSortingEnabled);
        }
    }

    @Override
    protected void valueChanged(boolean isChecked) {
        super.valueChanged(isChecked);
        // Passing null removes sorting, so unchecking brings back the order given by the content
        // provider.
        fTreeViewer.setSorter(isChecked ? fSorter : null);
    }

    private static class MSDLCategorySorter extends ViewerSorter {

        /**
         * Maps a node to a rank, and lower ranks are listed first. A definition is ranked by its
         * scope owner. For example, a definition owned by an actor struct ranks 1, one owned by a
         * method ranks 10, and any unmatched node ranks 100, after every known kind.
         */
        public int category(Object obj) {
            if (obj instanceof RfTreeElementWrapper) {
                Object elem = ((RfTreeElementWrapper) obj).getRfElement();
                if (elem instanceof RfDefElement) {
                    elem = ((RfDefElement) elem).getScopeOwner();
                }

                if (elem instanceof RfPackage) {
                    return 0;
                }
                else if (elem instanceof RfStruct && ((RfStruct) elem).getStructKind() == StructKind.ACTOR) {
                    return 1;
                }
                else if (elem instanceof RfStruct && ((RfStruct) elem).getStructKind() == StructKind.SCENARIO) {
                    return 2;
                }
                else if (elem instanceof RfStruct && ((RfStruct) elem).getStructKind() == StructKind.STRUCT) {
                    return 2;
                }
                else if (elem instanceof RfStruct) {
                    return 3;
                }
                else if (elem instanceof RfTypeAlias) {
                    return 4;
                }
                else if (elem instanceof RfEnumType) {
                    return 5;
                }
                else if (elem instanceof RfCovergroup) {
                    return 6;
                }
                else if (elem instanceof RfField) {
                    return 7;
                }
                else if (elem instanceof RfEnumItem) {
                    return 8;
                }
                else if (elem instanceof RfEnumItem) {
                    return 9;
                }
                else if (elem instanceof RfMethod) {
                    return 10;
                }
                else if (elem instanceof RfBlock) {
                    return 11;
                }
            }
            return 100;
        }

        @Override
        public int compare(Viewer viewer, Object e1, Object e2) {
            // Both arguments are cast to RfTreeElementWrapper, so the sorter expects only wrapper
            // nodes. A pair in which either node is not a definition compares as 0, that is,
            // equal.
            if (((RfTreeElementWrapper) e1).getRfElement() instanceof RfDefElement && ((RfTreeElementWrapper) e2).getRfElement() instanceof RfDefElement) {
                int cat1 = category(e1);
                int cat2 = category(e2);

                if (cat1 != cat2) {
                    // Ranks lie between 0 and 100, so the difference cannot overflow. A package
                    // (0) against a method (10) gives -10, and the package comes first.
                    return cat1 - cat2;
                }
                else {
                    int line1 = ((RfDefElement) ((RfTreeElementWrapper) e1).getRfElement()).getStartLine();
                    int line2 = ((RfDefElement) ((RfTreeElementWrapper) e2).getRfElement()).getStartLine();
                    if (line1 == line2) {
                        return 0;
                    }
                    else {
                        if (line1 > line2) {
                            return 1;
                        }
                        else {
                            return -1;
                        }
                    }
                }
            }

            return 0;
        }

    }

}
