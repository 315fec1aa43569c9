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

      // Registers the region group before linking, then rewrites the change with tab stops.
      textChange.addRegionGroup(regionGroup);
      linkPositions();

      textChange.rewriteWithTabStops();
    } catch(Exception ex) {
      DVTLogger.INSTANCE.logError(ex);
    }
  }

}
