/*
 * Searches a hid tree for the operator whose only right-hand value is the hid named hidName inside
 * the given position, and finds the struct declaration tied to it. The walker calls visit only for
 * HidOperator objects, as getType reports, and each call goes to checkOperator. The struct type
 * comes from the parent hid when checkParent is set and that parent is a struct. Otherwise it
 * comes from the operator's single left-hand hid. Returning false ends the walk, either because a
 * struct was found or because the monitor was cancelled. After the walk, callers read getStructDef
 * and isCancelled.
 */
package ro.evvono.vlogdt.ui.editor.quickfix.quickfixes;

import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.Region;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOccurrenceHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.ui.editor.quickfix.util.DVTQuickFixUtil;
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfStructDef;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.ui.editor.quickfix.util.VlogQuickFixUtil;

/**
 * Visitor that looks for an operator whose right-hand side is the hid named {@link #hidName} at the given position
 * and determines the declaration of the left-hand side type.
 * 
 * If checkParent is true the type of the parent hid is checked first.
 * 
 */
public class EnumTypeLHHidOperatorVisitor implements IHidVisitor {

    private IProgressMonitor monitor;
    private String hidName;
    private Position position;
    private boolean checkParent;
    private RfHidAccess hidAccess;
    private boolean cancelled;
    private RfNamedElement contextElement;
    /**
     * Result of the search; it stays null until an operator resolves to a struct type.
     */
    private RfStructDef structDef;

    public EnumTypeLHHidOperatorVisitor(IProgressMonitor progressMonitor, String name, Position position, boolean checkParent, RfNamedElement contextElement,
            RfHidAccess access) {
        this.monitor = progressMonitor;
        this.hidName = name;
        this.position = position;
        this.checkParent = checkParent;
        this.contextElement = contextElement;
        this.hidAccess = access;
    }

    @Override
    public boolean visit(IHidObject hidObject) {
        // The cast relies on getType limiting visits to HidOperator objects.
        return checkOperator((HidOperator) hidObject);
    }

    /**
     * Checks the given operator and stores the declaration of the left-hand side type when found.
     * 
     * @param hidOperator
     *            the operator to check
     * @return false if the declaration was found or the monitor was cancelled
     */
    public boolean checkOperator(HidOperator hidOperator) {
        if (monitor != null && monitor.isCanceled()) {
            cancelled = true;
            return false;
        }
        ListContainer rhValues = hidOperator.getRHValues();
        // Only operators with exactly one right-hand value qualify, so something like a = x
        // matches but a = {x, y} is skipped.
        if (rhValues == null || rhValues.size() != 1) {
            return true;
        }
        IHidObject hidObject = (IHidObject) rhValues.get(0);

        if (!(hidObject instanceof RfHid)) {
            return true;
        }
        RfHid hid = (RfHid) hidObject;

        if (!hidName.equals(hid.getName())) {
            return true;
        }
        // Restricts the match to the occurrence under the given position, so other uses of the
        // same name elsewhere in the tree are ignored.
        if (!DVTQuickFixUtil.isOccurrenceInRegion((IHidOccurrenceHolder) hid, new Region(position.getOffset(), position.getLength()))) {
            return true;
        }
        RfNamedElement hidType = null;
        boolean typesMatch = true;
        if (checkParent) {
            Hid superHid = hid.getParentHid();
            if (superHid != null) {
                IRfNamedElement element = superHid.getElement();
                // A parent hid without a resolved element leaves nothing to check, so this
                // operator is skipped.
                if (element == null) {
                    return true;
                }

                if (element instanceof RfAssociatedType) {
                    hidType = (RfNamedElement) ((RfAssociatedType) element).getAssociatedType();
                }
                if (hidType instanceof RfTypeAlias) {
                    hidType = (RfNamedElement) ((RfTypeAlias) hidType).getTranslatedType();
                }
                // When the parent's type is a struct, the left-hand side is not consulted: hidType
                // keeps the parent struct and the final check stores it.
                if (VlogQuickFixUtil.getInstance().isStructType(hidType)) {
                    typesMatch = false;
                } else {
                    // For a non-struct parent, the left-hand side is used only when the parent
                    // access matches the expected access; a null hidAccess never matches.
                    typesMatch = hidAccess != null && hidAccess.equals(hid.getParentAccess());
                }

            }
        }
        // Cancellation is checked again after resolving the parent, so a cancel during that work
        // stops the walk before the left-hand lookup.
        if (monitor != null && monitor.isCanceled()) {
            cancelled = true;
            return false;
        }
        if (typesMatch) {
            // Only a single left-hand hid is accepted; assignments to several targets are skipped.
            Set<?> hids = hidOperator.getLHHids(DVTQuickFixUtil.LH_HIDS_FILTER);
            if (hids == null || hids.size() != 1) {
                return true;
            }
            IHid lhsHid = (IHid) hids.iterator().next();
            if (!(lhsHid instanceof IHid)) {
                return true;
            }
            IHid lastParentHid = lhsHid;

            IRfNamedElement element = lastParentHid.getElement();
            if (element instanceof RfAssociatedType) {
                hidType = (RfNamedElement) ((RfAssociatedType) element).getAssociatedType();
            } else if (lastParentHid instanceof IHidImplicit && ((IHidImplicit) lastParentHid).isID()) {
                String fieldName = ((IHidImplicit) lastParentHid).getName();
                RfField field = contextElement.getLocalMember(RfField.class, fieldName, true);
                if (field == null) {
                    return true;
                }
                hidType = (RfNamedElement) field.getAssociatedType();
            }
            // Unwrapping an alias lets a typedef of a struct count as a struct in the check below.
            if (hidType instanceof RfTypeAlias) {
                hidType = (RfNamedElement) ((RfTypeAlias) hidType).getTranslatedType();
            }

        }

        // Only a struct type ends the search; any other type, or none at all, lets the walk
        // continue.
        if (hidType != null && VlogQuickFixUtil.getInstance().isStructType(hidType)) {
            this.structDef = (RfStructDef) hidType.getDeclaration();
            return false;
        }
        return true;
    }

    @Override
    public Class<HidOperator> getType() {
        return HidOperator.class;
    }

    public RfStructDef getStructDef() {
        return structDef;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
