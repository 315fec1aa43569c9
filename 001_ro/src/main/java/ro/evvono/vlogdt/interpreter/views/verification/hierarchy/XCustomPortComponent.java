/*
 * A port component that differs from its base only in showing the display text "custom-port"; it
 * is built from a custom port holder and its parent.
 */
package ro.evvono.vlogdt.interpreter.views.verification.hierarchy;

import ro.evvono.dvt.interpreter.IXXVMComponent;
import ro.evvono.vlogdt.interpreter.factory.chs.XVHCustomPortComponent;

public class XCustomPortComponent extends XXVMPortComponent {

    public XCustomPortComponent(XVHCustomPortComponent portHolder, IXXVMComponent parent) {
        super(portHolder, parent);
    }

    @Override
    public String getDisplayText() {
        return "custom-port";
    }

}
