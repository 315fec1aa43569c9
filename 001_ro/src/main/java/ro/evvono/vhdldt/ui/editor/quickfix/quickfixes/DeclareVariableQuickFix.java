/*
 * Variable quick fix whose last step links the edited positions and turns them into tab stops,
 * logging any failure instead of propagating it.
 */
package ro.evvono.vhdldt.ui.editor.quickfix.quickfixes;

import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Declare variable quick fix
 *
 */
public class DeclareVariableQuickFix extends DeclareVariableQuickFixCommon {

  public DeclareVariableQuickFix(IMarker marker, ITextViewer viewer) {
    super(marker, viewer);
  }

  @Override
  public void finishChange(IDocument document, boolean preview) throws Exception {

    try {
      // Regions are refreshed from the trigger document first, so the linked positions are built
      // from current offsets.
      textChange.refreshRegions(triggerDocument);
      createLinkedPositions();

      textChange.rewriteWithTabStops();
    } catch (Exception ex) {
      DVTLogger.INSTANCE.logError(ex);
    }

  }

}
