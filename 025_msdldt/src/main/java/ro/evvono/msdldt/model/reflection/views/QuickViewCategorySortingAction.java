/*
 * Category-sort toggle for a quick outline view: when on, its comparator orders wrapped
 * definitions first by a fixed kind rank and then by source start line. The constructor enables it
 * only while the lexical-sort preference is off, so the two sorts aren't active together, and
 * seeds its checked state from the category-sort preference. Each toggle goes to the base action
 * first and then asks the IUpdateElement to refresh.
 */
package ro.evvono.msdldt.model.reflection.views;

import java.util.Comparator;

import ro.evvono.dvt.ui.views.IDVTElementWrapper;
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
import ro.evvono.msdldt.ui.editor.outline.CategorySortingAction;
import ro.evvono.msdldt.ui.editor.outline.IUpdateElement;

public class QuickViewCategorySortingAction extends CategorySortingAction {
    private Comparator<IDVTElementWrapper> fComparator;
    private IUpdateElement fAtic;

    public QuickViewCategorySortingAction(IUpdateElement atic) {
        fAtic = atic;
        // When disabled, the checked state is left as the base class sets it.
        boolean disabled = MSDLPlugin.getInstance().getPreferenceStore()
                .getBoolean("outline.lexical_sort");
        setEnabled(!disabled);
        if (!disabled) {
            boolean checked = MSDLPlugin.getInstance().getPreferenceStore()
                    .getBoolean("outline.category_sort");
            super.valueChanged(checked);
        }
    }

    @Override
    protected void valueChanged(boolean on) {
        super.valueChanged(on);
        // Refresh comes after the base class has recorded the new state, so the view re-sorts with
        // it.
        fAtic.update(true);
    }

    /**
     * The comparator is built on the first call and reused after that.
     */
    public Comparator<IDVTElementWrapper> getComparator() {
        if (fComparator == null) {
            fComparator = new Comparator<IDVTElementWrapper>() {
                // Anything but an RfTreeElementWrapper ranks 100; a definition element is ranked
                // by what its getScopeOwner returns, through the chain below (packages 0, actors
                // 1, scenarios 2, other structs 3, and so on), and unmatched kinds rank 100.
                public int category(Object obj) {
                    Object elem;

                    if (obj instanceof RfTreeElementWrapper) {
                        elem = ((RfTreeElementWrapper) obj).getRfElement();
                    } else {
                        return 100;
                    }
                    if (elem instanceof RfDefElement)
                        elem = ((RfDefElement) elem).getScopeOwner();

                    if (elem instanceof RfPackage)
                        return 0;
                    else if (elem instanceof RfStruct
                            && ((RfStruct) elem).getStructKind() == StructKind.ACTOR)
                        return 1;
                    else if (elem instanceof RfStruct
                            && ((RfStruct) elem).getStructKind() == StructKind.SCENARIO)
                        return 2;
                    else if (elem instanceof RfStruct)
                        return 3;
                    else if (elem instanceof RfTypeAlias)
                        return 4;
                    else if (elem instanceof RfEnumType)
                        return 5;
                    else if (elem instanceof RfCovergroup)
                        return 6;
                    else if (elem instanceof RfField)
                        return 7;
                    else if (elem instanceof RfEnumItem)
                        return 8;
                    else if (elem instanceof RfEnumItem)
                        return 9;
                    else if (elem instanceof RfMethod)
                        return 10;
                    else if (elem instanceof RfBlock)
                        return 11;
                    return 100;
                }

                // Only pairs where both wrapped objects are definition elements are ordered; any
                // other pair compares equal. Lower rank goes first, e.g. an actor (1) before a
                // scenario (2) gives 1 - 2 = -1; equal ranks fall back to start lines, which are
                // compared rather than subtracted.
                @Override
                public int compare(IDVTElementWrapper e1, IDVTElementWrapper e2) {
                    RfDefElement o1;
                    RfDefElement o2;

                    if (e1.getRfElement() instanceof RfDefElement
                            && e2.getRfElement() instanceof RfDefElement) {
                        int cat1 = category(e1);
                        int cat2 = category(e2);

                        if (cat1 != cat2)
                            return cat1 - cat2;

                        o1 = (RfDefElement) e1.getRfElement();
                        o2 = (RfDefElement) e2.getRfElement();

                        int line1 = o1.getStartLine();
                        int line2 = o2.getStartLine();

                        if (line1 == line2) {
                            return 0;
                        }
                        return line1 > line2 ? 1 : -1;
                    }
                    return 0;
                }
            };
        }

        return fComparator;
    }
}
