/*
 * Models a named or anonymous block whose kind picks its signature text, icon and duplicate
 * message. Name lookup treats "it" and "me" as implicit fields, and "outer" too inside IN_WITH
 * blocks; each is created once and re-pointed on every request. Other names are searched in the
 * block's own members, its anonymous nested blocks, and the scope of the type set through
 * setAssociatedType. removeDeclaration clears the associated type, the owner and every cached
 * implicit field together.
 */
package ro.evvono.msdldt.model.reflection;

import java.util.Collection;
import java.util.Set;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.reflection.IRfElementFilter;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.MaxSizeReachedException;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.msdldt.model.reflection.semantic.SemanticUtils;

/**
 * Block entity. This could represent for example an activity, a constraint or a select.
 *
 */
public class RfBlock extends RfMembersContainer {
    /**
     * Defaults to ACTIVITY; setKind can replace it with any BlockKind or with null.
     */
    private BlockKind kind = BlockKind.ACTIVITY;

    private RfNamedElement owner;

    /**
     * Implicit fields, built lazily by implicitIt, implicitMe and implicitOuter and dropped by
     * removeDeclaration.
     */
    private RfPredefinedField itField;
    private RfPredefinedField meField;
    private RfPredefinedField outerField;

    /**
     * Source of the targets of it and me, and of the extra scope that lookupInScope searches. When
     * null, both implicit fields point at nothing.
     */
    private RfAssociatedType associatedType;

    public RfBlock(String name) {
        super(name);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return (RfBlock) super.clone();
    }

    public void setAssociatedType(RfAssociatedType associatedType) {
        this.associatedType = associatedType;
    }

    @Override
    public String getKindName() {
        if (kind == null) {
            return null;
        }
        return kind.toString();
    }

    /**
     * Set the PSS element where this block is defined.
     *
     * @param owner
     *            the owner member container
     */
    public void setOwner(RfNamedElement owner) {
        this.owner = owner;
    }

    public RfNamedElement getOwner() {
        return owner;
    }

    /**
     * The resolved type of the field this block is tied to (its items are matched against that
     * type's enum items), or null when the block has no associated field.
     */
    public RfNamedElement getMatchScope() {
        return associatedType == null ? null : associatedType.getResolvedType2();
    }

    @Override
    public void removeDeclaration(RfDefElement decl) {
        super.removeDeclaration(decl);

        itField = null;
        meField = null;
        outerField = null;
        associatedType = null;
        owner = null;
    }

    @Override
    public RfNamedElement getLocalMember(Determinant determinant, Set<Class<? extends IRfNamedElement>> filter,
            String nam, IRfElementFilter filter2) {
        // Implicit names win over any declared member with the same name. outer counts only inside
        // an IN_WITH block; elsewhere it is looked up like an ordinary name.
        if ("it".equals(nam)) { //$NON-NLS-1$
            return implicitIt();
        }

        if ("me".equals(nam)) { //$NON-NLS-1$
            return implicitMe();
        }

        if ("outer".equals(nam) && kind == BlockKind.IN_WITH) { //$NON-NLS-1$
            return implicitOuter();
        }

        // The inherited lookup runs with a null determinant, whatever determinant the caller
        // passed.
        RfNamedElement found = super.getLocalMember(null, filter, nam, filter2);
        if (found != null) {
            return found;
        }

        Collection<RfNamedElement> nestedBlocks = getNestedMembers();
        if (nestedBlocks == null || nestedBlocks.isEmpty())
            return null;

        // Only anonymous nested blocks are searched, in iteration order, and the first hit wins.
        // Because each runs this same method, the search also reaches anonymous blocks nested
        // inside anonymous blocks at any depth.
        for (RfNamedElement rfNamedElement : nestedBlocks) {
            if (rfNamedElement instanceof RfBlock == false)
                continue;

            // descend into nested unnamed blocks
            if (rfNamedElement.isAnonymous()) {
                found = rfNamedElement.getLocalMember(null, filter, nam, filter2);
                if (found != null)
                    return found;
            }
        }

        return null;
    }

    private RfNamedElement implicitIt() {
        // Created once, but its associated element is refreshed on every call, so a type resolved
        // after the first use is still seen.
        if (itField == null)
            itField = new RfPredefinedField("it", null, "Implicit variable that refers to the current item"); //$NON-NLS-1$ //$NON-NLS-2$

        itField.setAssociatedElement(associatedType != null ? associatedType.getAssociatedElement() : null);
        return itField;
    }

    private RfNamedElement implicitMe() {
        if (meField == null)
            meField = new RfPredefinedField("me", null, "Implicit variable that refers to the current scenario scope"); //$NON-NLS-1$ //$NON-NLS-2$

        // me points at the parent scope of the associated type, not at this block.
        meField.setAssociatedElement(associatedType != null ? associatedType.getParentScope() : null);
        return meField;
    }

    private RfNamedElement implicitOuter() {
        if (outerField == null)
            outerField = new RfPredefinedField("outer", null, "Implicit variable that refers to the current item"); //$NON-NLS-1$ //$NON-NLS-2$

        // outer points at the enclosing scope returned for RfStruct.
        outerField.setAssociatedElement(getEnclosingScope(RfStruct.class));
        return outerField;
    }

    @Override
    public <T extends IRfNamedElement> void collectMembersOfType(Collection<T> table, Determinant determinant,
            Class<T> cls, String typeName, int declarationOffset, boolean sortByPosition,
            IRfElementFilter filter) throws MaxSizeReachedException {
        super.collectMembersOfType(table, determinant, cls, typeName, declarationOffset, sortByPosition, filter);
    }

    @Override
    protected void lookupInScope(Set<RfNamedElement> results, Determinant determinant, Set<IRfNamedElement> visitedElements,
            String name, boolean lookupParents, boolean includeBeforeOffset,
            Set<Class<? extends IRfNamedElement>> filter, IRfElementFilter filterRef) {

        // Each implicit name adds exactly one result and returns at once, so neither the
        // associated type's scope nor the inherited lookup is consulted.
        if ("it".equals(name)) { //$NON-NLS-1$
            results.add(implicitIt());
            return;
        }

        if ("me".equals(name)) { //$NON-NLS-1$
            results.add(implicitMe());
            return;
        }

        if ("outer".equals(name) && kind == BlockKind.IN_WITH) { //$NON-NLS-1$
            results.add(implicitOuter());
            return;
        }

        // The associated type's scope is searched only when both the type and its element pass
        // isUsableElement. It uses the determinant from sortDeclarations, not the caller's
        // determinant.
        if (associatedType != null && SemanticUtils.isUsableElement(associatedType)) {
            RfNamedElement scope = associatedType.getAssociatedElement();
            if (scope != null && SemanticUtils.isUsableElement(scope))
                scope.lookupInScope(results, associatedType.sortDeclarations(), visitedElements, name, lookupParents,
                        includeBeforeOffset, filter, filterRef);
        }

        // A hit in that scope hides the inherited lookup. If results already held entries on
        // entry, the inherited lookup is skipped as well.
        if (!results.isEmpty())
            return;

        super.lookupInScope(results, determinant, visitedElements, name, lookupParents, includeBeforeOffset, filter, filterRef);
    }

    @Override
    protected <T extends IRfNamedElement> void collectVisibleMembers(Set<IRfNamedElement> visitedElements,
            Collection<T> table, Determinant determinant, Class<T> cls, String name, int startOffset, int endOffset,
            boolean partial, IRfNamedElement.AccessModifier modifier, IRfElementFilter filter)
            throws MaxSizeReachedException {
        super.collectVisibleMembers(
                visitedElements, table, determinant, cls, name, startOffset, endOffset, partial, modifier, filter);
    }

    @Override
    public Collection<RfNamedElement> getChildMembers(Determinant determinant, Set<Class<? extends IRfNamedElement>> filter) {
        return super.getChildMembers(determinant, filter);
    }

    @Override
    public void reportDuplicates(RfProject rfProject, RfDefElement decl) {
        // Anonymous blocks are never reported as duplicates.
        if (isAnonymous()) {
            return;
        }
        super.reportDuplicates(rfProject, decl);
    }

    @Override
    public String getSignature() {
        // A null kind throws here and in getImage and getDuplicateMessage, while getKindName handles
        // null.
        switch (kind) {
        case ACTIVITY:
            return "activity " + getName(); //$NON-NLS-1$
        case CONSTRAINT:
            return "activity statement " + getName(); //$NON-NLS-1$
        case SELECT:
            return "activity select " + getName(); //$NON-NLS-1$
        // IN_WITH, and any other kind not listed above, falls here.
        default:
            return "[unknown]"; //$NON-NLS-1$
        }
    }

    @Override
    public String getScopeName() {
        // Every block returns the same fixed scope name, whatever its kind.
        return "ro.evvono.msdldt.templates.contextType.unknown"; //$NON-NLS-1$
    }

    @Override
    public Image getImage() {
        // Only CONSTRAINT gets its own icon; every other kind shares the activity icon.
        switch (kind) {
        case CONSTRAINT:
            return DVTImages.imageCache.get(DVTImages.OUTLINE_CONSTRAINT);

        case ACTIVITY:
        case SELECT:
        default:
            return DVTImages.imageCache.get(DVTImages.PSS_ACTIVITY);
        }
    }

    @Override
    public String getDuplicateMessage() {
        // Constraint blocks use the constraint message and all other kinds use the activity
        // message. In both, {0} takes a quoted name and {1} a line number formatted without
        // grouping separators.
        switch (kind) {
        case CONSTRAINT:
            return "DUPLICATE_CONSTRAINT: Duplicate constraint ''{0}'' already declared\n    at line {1,number,#######} in {2}"; //$NON-NLS-1$

        case ACTIVITY:
        case SELECT:
        default:
            return "DUPLICATE_ACTIVITY: Duplicate activity ''{0}'' already declared\n    at line {1,number,#######} in {2}"; //$NON-NLS-1$
        }
    }

    public void setKind(BlockKind kind) {
        this.kind = kind;
    }

    public BlockKind getKind() {
        return kind;
    }
}
