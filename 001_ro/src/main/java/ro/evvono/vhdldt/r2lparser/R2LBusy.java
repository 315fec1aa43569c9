package ro.evvono.vhdldt.r2lparser;

import org.eclipse.swt.graphics.Image;

/**
 * Dummy R2L element used to signal the user that proposals are being computed.
 * 
 * 
 */
public class R2LBusy extends R2LDummyElement {
    private static final long serialVersionUID = 1L;

    public R2LBusy() {
        // Fixed label shown as the placeholder proposal while real proposals load.
        super("Loading...");  //$NON-NLS-1$
    }

    @Override
    public String getSignature() {
        return "Computing proposals.";
    }

    @Override
    public Image getImage() {
        return null;
    }

}
