/*
 * Deletes a VHDL 'use' clause that names a deprecated package. prepareChange scans backward from
 * the marker for 'use' and forward for ';', then records a single delete over that span in
 * textChange. finishChange applies textChange under the display string. If either keyword is not
 * found, prepareChange returns without creating a change.
 */
package ro.evvono.vhdldt.ui.editor.quickfix.quickfixes;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.text.edits.DeleteEdit;
import org.eclipse.text.edits.MultiTextEdit;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.refactor.linkedpositions.DVTTextChangePerformer;
import ro.evvono.vhdldt.ui.editor.quickfix.util.VhdlQuickFixUtil;
import ro.evvono.vhdldt.ui.refactor.VhdlTextFileChange;

public class DeprecatedPkgRemoveQuickFix extends BaseAbstractQuickFix {

  /**
   * First character of the deleted span: the start of the 'use' keyword.
   */
  private int startOffset;
  /**
   * End of the deleted span, just past the ';'.
   */
  private int endOffset;

  public DeprecatedPkgRemoveQuickFix(IMarker marker, ITextViewer editor) {
    super(marker, editor);
  }

  @Override
  public String getDisplayString() {
    return "Remove deprecated package '" + sourcePath + "'";
  }

  @Override
  public Image getImage() {
    return DVTImages.imageCache.getImage(DVTImages.OUTLINE_PACKAGE);
  }

  @Override
  public void finishChange(IDocument document, boolean isFinalVersion) throws Exception {
    DVTTextChangePerformer.getInstance().perform(editor, document, getDisplayString(), textChange);
  }

  @Override
  public void prepareChange(IDocument document, boolean isFinalVersion) throws Exception {
    // For example, a marker at offset 150 searches from 0, and one at 500 searches from 300.
    int searchStartOffset = Math.max(0, position.getOffset() - 200); //search back at most 200 characters for the 'use' keyword
    startOffset = VhdlQuickFixUtil.getInstance().scanForKeyword(document, "use", searchStartOffset, position.getOffset(), true, true);
    if (startOffset < 0)
      return;

    // The forward search for ';' stops 1000 characters after the start of 'use'.
    int searchEndOffset = startOffset + 1000;
    // Offset just after the ';', so the semicolon is deleted along with the clause.
    endOffset = VhdlQuickFixUtil.getInstance().scanForKeywordEnd(document, ";", position.getOffset(), searchEndOffset, true);
    if (endOffset < 0)
      return;

    textChange = new VhdlTextFileChange(file.getProjectRelativePath().toOSString(), file);
    textChange.setEdit(new MultiTextEdit());
    // For example, 'use' at 40 and ';' ending at 72 delete 32 characters.
    DeleteEdit replaceEdit = new DeleteEdit(startOffset, endOffset - startOffset);
    textChange.addEdit(replaceEdit);

  }

  @Override
  public IFile[] getAffectedFiles() throws Exception {
    // The affected file comes from the element's file adapter, not from the file field that the
    // edit uses.
    IResource resource = defElement.getFileAdapter();
    if (resource != null && resource instanceof IFile) {
      List<IFile> list = new ArrayList<IFile>();
      list.add((IFile) resource);
      return list.toArray(new IFile[1]);
    }
    return null;
  }

}
