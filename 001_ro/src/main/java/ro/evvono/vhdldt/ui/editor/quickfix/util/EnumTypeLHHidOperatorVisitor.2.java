/*
 * Looks for the enum to offer for an identifier that is used as the right-hand side of an
 * assignment-like operator. Each HidOperator is checked in visitOperator by a chain of filters.
 * The right side must be a single RfHid with the given name inside the given position. The left
 * side must be a single RfHid whose element has an associated type, resolved through an alias if
 * needed, that yields enums. On the first operator that passes, the last enum is stored and false
 * is returned to stop the traversal. After the visit, callers read getFoundEnum and isCanceled.
 */
package ro.evvono.vhdldt.ui.editor.quickfix.util;

import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.Region;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.ui.editor.quickfix.util.DVTQuickFixUtil;
import ro.evvono.vhdldt.model.reflection.RfAlias;
import ro.evvono.vhdldt.model.reflection.RfAssociatedType;
import ro.evvono.vhdldt.model.reflection.RfEnum;
import ro.evvono.vhdldt.model.reflection.RfPackage;
import ro.evvono.vhdldt.model.reflection.RfType;
import ro.evvono.vhdldt.model.reflection.semantic.extension.RfHid;

/**
 * 
 * Visitor used to check if a left hand hid is an enum type and the right hand expression is a value assignation.
 * 
 * 
 */
public class EnumTypeLHHidOperatorVisitor implements IHidVisitor {

    /**
     * Polled at the start of every visitOperator call so that a long traversal can be stopped.
     */
    private IProgressMonitor monitor;

    /**
     * Stays null unless some operator passes every filter; the visitor stops right after setting
     * it, so it holds the first match.
     */
    private RfEnum           foundEnum = null;
    private String           name;
    private Position         position;
    /**
     * Set only when the monitor reports cancellation, so a null foundEnum can be told apart from
     * an interrupted search.
     */
    private boolean          canceled;

    /**
     * Constructor
     * 
     * @param monitor
     *            progress monitor
     * @param name
     *            name of the hid that it should check
     * @param position
     *            position of the hid
     */
    public EnumTypeLHHidOperatorVisitor(IProgressMonitor monitor, String name, Position position) {
        super();
        this.monitor = monitor;
        this.name = name;
        this.position = position;
    }

    @Override
    public Class<HidOperator> getType() {
        return HidOperator.class;
    }

    public RfEnum getFoundEnum() {
        return foundEnum;
    }

    public boolean isCanceled() {
        return canceled;
    }

    /**
     * Returning true lets the traversal move on to the next operator; false means either canceled
     * or found.
     */
    public boolean visitOperator(HidOperator operator) {
        if (monitor.isCanceled()) {
            canceled = true;
            return false;
        }

        ListContainer rhValues = operator.getRHValues();
        // An operator with no right-hand values, or with two (for example a binary expression), is
        // skipped.
        if (rhValues == null || rhValues.size() != 1) {
            return true;
        }

        IHidObject rhValue = (IHidObject) rhValues.get(0);
        if (!(rhValue instanceof RfHid)) {
            return true;
        }

        RfHid hid = (RfHid) rhValue;
        if (!name.equals(hid.getName())) {
            return true;
        }

        // The region is rebuilt from the stored position, for example offset 40 and length 5, so
        // that a same-named hid elsewhere in the statement does not match.
        if (!DVTQuickFixUtil.isHidInRegion(hid, new Region(position.getOffset(), position.getLength()))) {
            return true;
        }

        RfType hidLHType = null;
        IRfNamedElement element = null;

        HidAccess parentAccess;
        // A hid with no parent access passes. One whose access kind is 0 passes only when the
        // associated type of that access is a package.
        if ((parentAccess = hid.getParentAccess()) != null
                && parentAccess.getAccessKind() == 0
                && !(parentAccess.getAssociatedType() instanceof RfPackage)) {
            return true;
        }

        Set lhHids = operator.getLHHids(DVTQuickFixUtil.HID_FILTER);

        // Exactly one left-hand hid is required, so multi-target left sides are ignored.
        if (lhHids == null || lhHids.size() != 1) {
            return true;
        }

        IHid lhHid = (IHid) lhHids.iterator().next();
        if (!(lhHid instanceof RfHid)) {
            return true;
        }

        IRfNamedElement lhElement = ((RfHid) lhHid).getElement();

        // only elements with an associated type are considered
        if (lhElement instanceof RfAssociatedType) {
            element = ((RfAssociatedType) lhElement).getAssociatedType();
        }

        // The alias is replaced by its translated type before the RfType test, so enums of the
        // aliased type are found.
        if (element instanceof RfAlias) {
            element = ((RfAlias) element).getTranslatedType();
        }

        if (!(element instanceof RfType)) {
            return true;
        }

        hidLHType = (RfType) element;
        List matchingEnums = hidLHType.getEnumsWithPrefix("", 2);
        if (matchingEnums == null || matchingEnums.isEmpty()) {
            return true;
        }

        // The last entry of the returned list is taken; with three enums that is index 2.
        foundEnum = (RfEnum) matchingEnums.get(matchingEnums.size() - 1);

        return false;
    }

    @Override
    public boolean visit(IHidObject hidObject) {
        // The cast assumes every object handed to this visitor is a HidOperator, matching what
        // getType returns; any other object would throw ClassCastException.
        return visitOperator((HidOperator) hidObject);
    }
}
