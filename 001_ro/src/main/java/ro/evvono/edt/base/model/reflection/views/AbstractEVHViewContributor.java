/*
 * Supplies the reflection-model side of a view contributor for EVH views. It takes the project
 * from the language-server manager, turns tree items into go-to targets, and turns a named element
 * with its scope into a history item. A history item needs a unit struct: its package name, its
 * name paired with a determinant, and the language kind of its project. Most other view operations
 * here do nothing or return null or false.
 */
package ro.evvono.edt.base.model.reflection.views;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.utils.StringMatcher;
import ro.evvono.edt.base.model.reflection.Determinant;
import ro.evvono.edt.base.model.reflection.FullName;
import ro.evvono.edt.base.model.reflection.IRfScope;
import ro.evvono.edt.base.model.reflection.RfDefElement;
import ro.evvono.edt.base.model.reflection.RfDummyElement;
import ro.evvono.edt.base.model.reflection.RfField;
import ro.evvono.edt.base.model.reflection.RfListType;
import ro.evvono.edt.base.model.reflection.RfNamedElement;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.model.reflection.RfStruct;
import ro.evvono.edt.base.model.reflection.RfStructLayer;
import ro.evvono.edt.base.model.reflection.RfStructMember;
import ro.evvono.edt.base.model.reflection.RfType;
import ro.evvono.edt.base.model.reflection.util.RfWNamedElementAndScope;

/**
 * This class has the purpose to collect the EVHViewContributor functionalities required for the EVHView content.
 * All operations required to interact with EVHView are defined here.
 */
public abstract class AbstractEVHViewContributor extends AbstractEVHViewContributorCommon {

    /**
     * The history item is not consulted; every item resolves to the project held by the LSManager
     * singleton.
     */
    @Override
    protected IProject resolveProject(VHHistoryItem item) {
        return LSManager.INSTANCE.getIProject();
    }

    /**
     * Computes a list of files/objects to be handled by the GoTo actions.
     */
    @Override
    public List<GoToInfo> computeGoToInfoList(Object treeItem) {
        // The element comes from the last segment of a tree path, from a wrapper's reflection
        // element, or is the item itself.
        Object element = null;// used for computing goToInfo
        if (treeItem instanceof TreePath) {
            element = ((TreePath) treeItem).getLastSegment();
        } else if (treeItem instanceof IDVTElementWrapper) {
            element = ((IDVTElementWrapper) treeItem).getRfElement();
        } else {
            element = treeItem;
        }

        // Dummy elements and anything that is neither a layer nor a named element give null rather
        // than an empty list.
        if (element instanceof RfDummyElement) {
            return null;
        }

        // Layers are checked before named elements and get a source location built with an empty
        // string argument.
        if (element instanceof RfStructLayer) {
            GoToInfo sourceOf = GoToInfo.sourceOf((RfStructLayer) element, "");
            return Collections.singletonList(sourceOf);
        }
        if (element instanceof RfNamedElement) {
            return Collections.singletonList(GoToInfo.sourceOf((RfNamedElement) element));
        }

        return null;
    }

    @Override
    public HistoryItem computeHistoryItemFromNamedElement(IProject project, IRfNamedElementAndScope object) {
        // Only RfWNamedElementAndScope objects with a project can produce an item. Three cases
        // pick the source: a layer scope of the same element, a unit struct with a declaration, or
        // an instance field whose type is a unit struct.
        if (((object == null) || (project == null)) || !(object instanceof RfWNamedElementAndScope)) {
            return null;
        }

        RfDefElement defElem = null;

        RfWNamedElementAndScope rfObject = (RfWNamedElementAndScope) object;
        RfNamedElement a_namedElement = rfObject.getNamedElement();
        IRfScope scope = rfObject.getScope();

        // Identity comparison: the layer is used only when it belongs to exactly this named
        // element.
        if ((scope instanceof RfStructLayer) && (((RfStructLayer) scope).getNamedElement() == a_namedElement)) {
            // if it is a layer, work only with the layer
            defElem = (RfStructLayer) scope;
        } else if (a_namedElement instanceof RfStruct) {
            if (((RfStruct) a_namedElement).isUnit() && (a_namedElement.getDeclaration(false) != null)) {
                defElem = a_namedElement.getDeclaration(false);
            }
        } else if (a_namedElement instanceof RfField) {
            // For a list-typed field, both the type and the determinant are taken from the list's
            // element type instead of from the field.
            RfField field = (RfField) a_namedElement;
            RfType type = field.getAssociatedType();

            Determinant determinant = field.getAssociatedTypeDeterminant();
            if (type instanceof RfListType) {
                RfListType listType = (RfListType) field.getAssociatedType();
                type = listType.getAssociatedType();
                determinant = listType.getDeterminant();
            }
            // Non-instance fields give null, even when their type is a unit struct.
            if (field.isInstance() == false) {
                return null;
            }
            if (type instanceof RfStruct) {
                RfStruct struct = (RfStruct) type;
                RfProject rfProject = struct.getRfProject_2();
                if (rfProject == null) {
                    return null;
                }

                if (struct.isUnit() == false) {
                    return null;
                }

                // A field's history item is built directly from its struct type and returns early,
                // bypassing the defElem path below.
                return VHHistoryItem.parseHistoryItem(project.getName(), struct.getPackageName(),
                        new FullName(struct.getName(), determinant), rfProject.getLanguageKind());
            }
        }
        // This covers non-unit structs, structs without a declaration and other element kinds,
        // which all leave defElem null.
        if (defElem == null || project == null) {
            return null;
        }

        RfStruct packageElement = null;
        Determinant determinant = null;

        // A member's item points at its parent struct with that struct's determinant. For a
        // struct, defElem is cast to RfStructLayer to read the determinant from the layer.
        RfNamedElement defNamedElement = defElem.getNamedElement();
        if (defNamedElement instanceof RfStructMember) { // layers can be also members
            packageElement = ((RfStructMember) defNamedElement).getParentStruct();
            determinant = packageElement.getDeterminant();
        } else if (defNamedElement instanceof RfStruct) {
            packageElement = (RfStruct) defNamedElement;
            determinant = ((RfStructLayer) defElem).getDeterminant();
        }

        if ((packageElement == null) || (determinant == null)) {
            return null;
        }

        // History items exist only for unit structs; a missing struct, missing determinant or
        // non-unit struct gives null.
        if (packageElement.isUnit() == false) {
            return null;
        }

        IRfSingleLangProject di = defElem.getRfProject_2();
        if (di == null) {
            return null;
        }

        // The language kind comes from defElem's project, while the name is the IProject passed
        // in.
        return VHHistoryItem.parseHistoryItem(project.getName(), packageElement.getPackageName(),
                new FullName(packageElement.getName(), determinant), di.getLanguageKind());
    }

    @Override
    public void openViewForElementAtCursor() {
        // not supported
    }

    @Override
    public List<String> getAdditionalContextMenuActionIds(Object selection) {
        return null;
    }

    @Override
    public void openTypeDeclarationAction(Object selection, IProject project) {
        // not supported
    }

    @Override
    public void openCreateCallAction(Object selection, IProject project) {
    }

    @Override
    public void setHasGUIFilteredTree(boolean b) {
        // not supported
    }

    @Override
    public boolean hasGUIFilteredTree() {
        return false;
    }

    @Override
    public void setVHBreadcrumbData(Object stackElement, IProject project) {
    }

    @Override
    public void gotoSelectedMember(IProject project, IDVTElementWrapper selectedMember) {
    }

    @Override
    public void gotoElement(IProject project, Object selectedElement) {
    }

    /**
     * No tree element is selectable through this contributor.
     */
    @Override
    public boolean isSelectable(Object wrapper, Object objectToCheck, StringMatcher filter) {
        return false;
    }

    /**
     * A three-way result: TRUE or FALSE when the argument is a LanguageKind, null when it is
     * anything else, so callers can tell "no match" from "not applicable".
     */
    protected Boolean matchesLanguageKind(Object anObject) {
        if (anObject instanceof LanguageKind) {
            return getLanguageKind().equals(anObject);
        }
        return null;
    }

    @Override
    public void copyHierarchyPathAction(Object target, Object arg1) {
    }
}
