package ro.evvono.vlogdt.ui.editor.quickfix.quickfixes;

import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;

import ro.evvono.vlogdt.model.reflection.RfNamedElement;

/**
 * A base quickfix that is targeted at declaring an enum type before declaring an enum field.
 * 
 *
 */
public abstract class BaseDeclareEnumAndFieldQuickFix extends BaseDeclareEnumAndFieldQuickFixCommon {

    /**
     * Constructor
     *
     * @param marker         Used to identify the marker that triggers this quick fix
     * @param defaultViewer  Used for applying the fix
     * @param id             The element associated with this quick fix
     */
    protected BaseDeclareEnumAndFieldQuickFix(IMarker marker, ITextViewer defaultViewer, RfNamedElement id) {
        super(marker, defaultViewer, id);
    }

    @Override
    public void finishChange(IDocument document, boolean restoreOld) throws Exception {
        try {
            // The label must be set before linked mode reads the change.
            textChange.setLabel(label);
            enterLinkedMode();
            // Exceptions from any step are swallowed, so a failed linked mode still leaves the
            // applied edit.
            textChange.rewriteWithTabStops();
        } catch (Exception e) {
            // failures are ignored
        }
    }
}
