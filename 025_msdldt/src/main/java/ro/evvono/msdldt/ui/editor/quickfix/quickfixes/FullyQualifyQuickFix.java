/*
 * Offers a quick fix that fully qualifies a reference by inserting a qualifying prefix in front of
 * it. The prefix is the import name passed to the base class. prepareChange copies it into
 * fReplacementString, and finishChange inserts that string at the marker's start without deleting
 * anything. getAffectedFiles reports the inherited definition element's file, or null when its
 * resource is not a file.
 */
package ro.evvono.msdldt.ui.editor.quickfix.quickfixes;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;

public class FullyQualifyQuickFix extends BaseImportOrFullyQualifyQuickFix {

  private String fReplacementString;

  public FullyQualifyQuickFix(IMarker marker, ITextViewer viewer, String qualifyName) {
    super(marker, viewer, qualifyName);
  }

  /**
   * Precomputes the prefix that finishChange inserts; finishChange depends on this running
   * first.
   */
  public void prepareChange(IDocument document, boolean editorChanged) throws Exception {

    StringBuilder qualifySeg = new StringBuilder();

    qualifySeg.append(fImportName);

    fReplacementString = qualifySeg.toString();
  }

  public IFile[] getAffectedFiles() throws Exception {

    IResource elementResource = defElement.getFileAdapter();

    if (elementResource != null && elementResource instanceof IFile) {
      List<IFile> affectedFiles = new ArrayList<IFile>();
      affectedFiles.add((IFile) elementResource);
      return affectedFiles.toArray(new IFile[1]);
    }

    return null;
  }

  public void finishChange(IDocument document, boolean editorChanged) throws Exception {
    // A length of 0 makes this a pure insertion: a prefix of 8 characters inserted at offset 40
    // moves the original name to start at 48.
    document.replace(position.offset, 0, fReplacementString);
  }

  @Override
  public String getDisplayString() {
    // Joins the prefix and the referenced name as they will read after the insertion.
    return new StringBuilder("Fully qualify '").append(fImportName).append(sourcePath).append("'").toString();
  }

}
