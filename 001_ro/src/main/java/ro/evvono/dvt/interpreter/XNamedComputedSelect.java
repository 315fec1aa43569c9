/*
 * Prints a computed select through the hid returned by toStandIn: toString concatenates it as a
 * single object, and describe formats it with HidUtils.toNiceString.
 */
package ro.evvono.dvt.interpreter;

import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.utils.DVTStringUtil;

public class XNamedComputedSelect extends XComputedSelect {

    public XNamedComputedSelect(IHid hid, IELParamValue... lastFieldHolders) {
        // All given holders go to the superclass unchanged, in their given order.
        super(hid, lastFieldHolders);
    }

    @Override
    public String toString() {
        IHidObject evalTarget = toStandIn();

        return DVTStringUtil.concat(new Object[] { evalTarget });
    }

    @Override
    public String describe() {
        return HidUtils.toNiceString(toStandIn());
    }
}
