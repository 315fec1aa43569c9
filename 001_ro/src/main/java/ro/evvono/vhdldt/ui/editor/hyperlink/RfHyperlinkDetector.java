/*
 * Supplies one lazily created shared detector, made by the first getInstance call under the class
 * lock; createHyperlink here returns null for any hyperlink and text.
 */
package ro.evvono.vhdldt.ui.editor.hyperlink;

import ro.evvono.dvt.model.reflection.IDVTHyperlink;
import ro.evvono.dvt.ui.editor.hyperlink.IActionHyperlink;

public class RfHyperlinkDetector extends RfHyperlinkDetectorCommon {

    private static RfHyperlinkDetector instance;

    public static RfHyperlinkDetector getInstance() {
        synchronized (RfHyperlinkDetector.class) {
            if (instance == null) {
                instance = new RfHyperlinkDetector();
            }
        }
        return instance;
    }

    @Override
    protected IDVTHyperlink createHyperlink(final IActionHyperlink hyperlink, final String text) {
        return null;
    }

}
