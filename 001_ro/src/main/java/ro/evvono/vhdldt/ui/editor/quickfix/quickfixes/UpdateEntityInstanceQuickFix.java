/*
 * Applies a quick fix for an instance element, with the marker, viewer, element, instance ports
 * and module ports all handed to the common base class. At finish time it applies the base class's
 * pending text change to the editor and document, then adds linked positions.
 */
package ro.evvono.vhdldt.ui.editor.quickfix.quickfixes;

import java.util.Collection;
import java.util.List;

import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;

import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.refactor.linkedpositions.DVTTextChangePerformer;

public class UpdateEntityInstanceQuickFix extends UpdateEntityInstanceQuickFixCommon {

    public UpdateEntityInstanceQuickFix(IMarker marker, ITextViewer textViewer, IRfInstanceElement element,
            List<IHidOperator> instancePorts, Collection<? extends IRfPortElement> modulePorts) {
        super(marker, textViewer, element, instancePorts, modulePorts);
    }

    @Override
    public void finishChange(IDocument document, boolean showErrors) throws Exception {
        // Any exception from either step is logged here and not rethrown.
        try {
            DVTTextChangePerformer.getInstance().perform(editor, document, getDisplayString(), textChange);
            // Runs only after the text change has been performed, because a throw from perform
            // skips this call.
            addLinkedPositions();
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }
}
