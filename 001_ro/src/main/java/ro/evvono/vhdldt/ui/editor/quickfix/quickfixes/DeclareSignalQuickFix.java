package ro.evvono.vhdldt.ui.editor.quickfix.quickfixes;

import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Declare signal quick fix
 *
 */
public class DeclareSignalQuickFix extends DeclareSignalQuickFixCommon {

  public DeclareSignalQuickFix(IMarker marker, ITextViewer viewer) {
    super(marker, viewer);
  }

  @Override
  public void finishChange(IDocument document, boolean preview) throws Exception {

    // Errors while linking or rewriting are logged and not rethrown, so the quick fix ends
    // quietly.
    try {

      // Refreshes the regions before linking, then rewrites the change with tab stops.
      textChange.refreshRegions(triggerDocument);
      addLinkedPositions();

      textChange.rewriteWithTabStops();
    } catch(Exception ex) {
      DVTLogger.INSTANCE.logError(ex);
    }
  }

}
