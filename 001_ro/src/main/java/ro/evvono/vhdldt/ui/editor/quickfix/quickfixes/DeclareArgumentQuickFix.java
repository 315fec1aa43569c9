package ro.evvono.vhdldt.ui.editor.quickfix.quickfixes;

import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Quick-fix which inserts a declaration of the element called at the parameter level.
 */
public class DeclareArgumentQuickFix extends DeclareArgumentQuickFixCommon {
  public DeclareArgumentQuickFix(IMarker marker, ITextViewer textViewer) {
    super(marker, textViewer);
  }

  @Override
  public void finishChange(IDocument document, boolean positionsAreRelativeToThisDocument) throws Exception {
    try {
      // Regions are refreshed before positions are linked and rewritten with tab stops. Any failure
      // is logged, not rethrown.
      textChange.refreshRegions(triggerDocument);
      addLinkedPositions();
      textChange.rewriteWithTabStops();
    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
    }
  }

}
