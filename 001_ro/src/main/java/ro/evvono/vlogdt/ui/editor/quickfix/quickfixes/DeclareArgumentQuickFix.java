/*
 * Finishes the argument-declaration quick fix once its change has been prepared. It applies the
 * declaring file's recorded edits to the trigger document, sets up linked editing positions in the
 * active document, and then assigns placeholders. Any exception is logged and not rethrown.
 */
package ro.evvono.vlogdt.ui.editor.quickfix.quickfixes;

import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.vlogdt.ui.refactor.VlogTextFileChange;

public class DeclareArgumentQuickFix extends DeclareArgumentQuickFixCommon {

  public DeclareArgumentQuickFix(IMarker marker, ITextViewer viewer) {
    super(marker, viewer);
  }

  @Override
  public void finishChange(IDocument document, boolean showImportPosititions) throws Exception {

    VlogTextFileChange vlogTextFileChange = fileChanges.get(declarationResource);
    
    try {      
      vlogTextFileChange.applyToDocument(triggerDocument);

      // Linking has to follow applyToDocument, because the regions it links refer to text those
      // edits insert.
      linkPositions(activeDocument);

      vlogTextFileChange.assignPlaceholders();
      
    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
    }

  }

}
