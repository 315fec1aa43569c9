/*
 * Supplies the entries of a selector that lists e structs of the project taken from the current
 * selection. getItems installs a sort comparator, checks the project, its e nature and its
 * reflection model, then either wraps every struct or walks the subtree under the configured base
 * struct, limited by the hierarchy level and optionally adding when subtypes of leaf structs. Any
 * failed check returns a single wrapped message instead of structs. The setters only store
 * settings, so they must be called before getItems for them to apply.
 */
package ro.evvono.dvt.customdialog.widgets.e;

import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.widgets.Composite;

import ro.evvono.dvt.core.DVTNature;
import ro.evvono.dvt.customdialog.widgets.BaseSelector;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.model.reflection.RfStruct;
import ro.evvono.edt.base.model.reflection.RfStructLayer;
import ro.evvono.edt.base.model.reflection.RfType;
import ro.evvono.edt.base.model.reflection.views.AbstractRfTreeElementWrapper;
import ro.evvono.edt.base.model.reflection.views.RfTreeElementWrapper;
import ro.evvono.edt.base.model.reflection.views.THViewLabelProvider;
import ro.evvono.edt.core.EPluginConfig;
import ro.evvono.edt.model.reflection.RfManager;

/**
 * Selector listing the e structs of the current project.
 * 
 * If no base struct name is set, all structs are shown; otherwise the structs below the base struct
 * are shown, optionally limited by the hierarchy levels and optionally including the "when" subtypes.
 */
public class StructSelector extends BaseSelector {

    public StructSelector(Composite parent, int style) {
        super(parent, style);

    }

    @Override
    protected Object[] getSampleItems() {
        return new RfTreeElementWrapper[] { new RfTreeElementWrapper("Struct_A"),
                new RfTreeElementWrapper("Struct_B"), new RfTreeElementWrapper("Struct_C") };
    }

    @Override
    public ILabelProvider getLabelProvider() {
        return new THViewLabelProvider(EPluginConfig.getInstance());
    }

    @Override
    public Object[] getItems() {

        // Sorts strings by their last space-separated word, then by the whole string; e.g. "a b"
        // vs "c b" share the word "b" and both contain spaces, so "a b" comes first, while "b" vs
        // "a b" returns -1, putting the single word first.
        setComparator(new Comparator<Object>() {

            public int compare(Object o1, Object o2) {
                if (o1 instanceof String && o2 instanceof String) {
                    String s1 = (String) o1;
                    String s2 = (String) o2;
                    int index1 = s1.lastIndexOf(" ");
                    int index2 = s2.lastIndexOf(" ");

                    // compare by the last word first
                    String comp1 = "";
                    String comp2 = "";
                    comp1 += s1.substring(index1 + 1);
                    comp2 += s2.substring(index2 + 1);

                    if (comp1.equals(comp2)) {
                        if (index1 != -1 && index2 != -1) {
                            return s1.compareTo(s2);
                        } else if (index1 == -1 && index2 != -1) {
                            return -1;
                        } else if (index1 != -1 && index2 == -1) {
                            return 1;
                        } else {
                            return 0;
                        }
                    } else {
                        return comp1.compareTo(comp2);
                    }
                } else {
                    // Pairs that are not both strings compare as equal, so this comparator leaves
                    // their relative order unchanged.
                    return 0;
                }

            }

        });
        // Checks run in order from project to nature to model, and the first failure is shown as
        // the only entry.
        IProject project = getProject();

        if (project == null) {
            return makeMessageElements("Unable to infer project from current selection");
        }

        if (!DVTNature.hasNature(project, "ro.evvono.edt.enature")) {
            return makeMessageElements("Project '" + project.getName() + "' does not have the e Language nature!");
        }

        RfProject eProject = RfManager.getInstance().getRfProject(project);

        if (eProject == null) {
            return makeMessageElements("Project '" + project.getName() + "' is not properly configured!");
        }
        Set<AbstractRfTreeElementWrapper> elements = null;

        // Without a base struct every struct is listed, and the hierarchy level and when subtype
        // settings are ignored; the HashSet gives the returned array no defined order.
        if (fBaseStructName == null) {
            List<RfStruct> structs = eProject.getAllStructs();
            elements = new HashSet<AbstractRfTreeElementWrapper>();
            for (RfStruct s : structs) {
                elements.add(new RfTreeElementWrapper(s));
            }
        } else {
            // If setHierarchyLevels was never called, the depth limit is unbounded.
            if (fHierarchyLevelString == null) {
                fHierarchyLevel = Integer.MAX_VALUE;
            }
            // Only the first match is used, and it is cast to RfStruct.
            List<RfType> structs = eProject.getStructsWithPrefix(1, fBaseStructName);
            if (structs == null || structs.isEmpty()) {
                return makeMessageElements("No struct called " + getBaseStructName() + " in project '"
                        + project.getName() + "'");
            }
            RfStruct s = (RfStruct) structs.get(0);
            elements = new HashSet<AbstractRfTreeElementWrapper>();
            getRecursiveStructChildren(elements, s);
        }

        // Reached from either branch when nothing was collected.
        if (elements.isEmpty()) {
            return makeMessageElements("No children for struct called " + getBaseStructName() + " in project '"
                    + project.getName() + "'");
        }

        return elements.toArray();
    }

    /**
     * Depth limit used by getRecursiveStructChildren; Integer.MAX_VALUE means unlimited.
     */
    private int fHierarchyLevel;
    private String fBaseStructName;
    private String fHierarchyLevelString;

    /**
     * Collects the structs below the given one and returns the distance from the given struct to its
     * nearest leaf descendant.
     */
    private int getRecursiveStructChildren(Set<AbstractRfTreeElementWrapper> elements, RfStruct startStruct) {
        // A null or empty child list makes the struct a leaf; otherwise each child is recursed
        // into first, and the smallest returned depth plus one becomes this struct's depth.
        List<RfStruct> childStructs = startStruct.getChildStructs();
        if (childStructs != null && !childStructs.isEmpty()) {
            // With the level at Integer.MAX_VALUE, level + 1 wraps to Integer.MIN_VALUE, so no
            // child depth is smaller, each inner struct returns MIN_VALUE + 1 and passes the check
            // below, and every struct is included.
            int upChildrenDepthToAdd = fHierarchyLevel + 1;
            for (RfStruct t : childStructs) {
                int downChildrenDepth = getRecursiveStructChildren(elements, t);
                if (downChildrenDepth < upChildrenDepthToAdd) {
                    upChildrenDepthToAdd = downChildrenDepth;
                }
            }
            upChildrenDepthToAdd++;
            // A struct is added only when its nearest leaf is closer than the level; with level 2,
            // leaves (0) and their parents (1) are added, but grandparents (2) are not.
            if (upChildrenDepthToAdd < fHierarchyLevel) {
                elements.add(new RfTreeElementWrapper(startStruct));
            }
            return upChildrenDepthToAdd;
        } else {
            // When subtypes are added only for structs with no child structs, whatever the level.
            if (fShowWhenSubtypes) {
                // we need to add the subtypes.
                List<RfStructLayer> layers = startStruct.getSubTypeLayers();
                for (RfStructLayer l : layers) {
                    RfTreeElementWrapper subtypeWrapper = new RfTreeElementWrapper(l);
                    elements.add(subtypeWrapper);
                }
            }
            // A level of 0 or below adds no leaves, and then no inner struct either.
            if (fHierarchyLevel > 0) {
                elements.add(new RfTreeElementWrapper(startStruct));
            }
            return 0;
        }
    }

    private AbstractRfTreeElementWrapper[] makeMessageElements(String message) {
        return new AbstractRfTreeElementWrapper[] { new RfTreeElementWrapper(message) };
    }

    /**
     * When subtypes are hidden until setShowWhenSubtypes(true) is called.
     */
    private boolean fShowWhenSubtypes = false;

    public void setBaseStructName(String baseStruct) {
        fBaseStructName = baseStruct;
    }

    public String getBaseStructName() {
        return fBaseStructName;
    }

    public void setHierarchyLevels(String hierarchyLevels) {
        this.fHierarchyLevelString = hierarchyLevels;
        // Set before parsing so a null or unparsable string leaves the depth unlimited; the
        // exception is swallowed.
        fHierarchyLevel = Integer.MAX_VALUE;
        try {
            fHierarchyLevel = Integer.parseInt(fHierarchyLevelString);
        } catch (Exception ex) {
        }
    }

    public String getHierarchyLevels() {
        return fHierarchyLevelString;
    }

    public void setShowWhenSubtypes(boolean showWhenSubtypes) {
        fShowWhenSubtypes = showWhenSubtypes;
    }

    public boolean getShowWhenSubtypes() {
        return fShowWhenSubtypes;
    }

}
