/*
 * Removes one library name from a VHDL library clause, or the whole clause when it names only that
 * library. prepareChange finds 'library' up to 200 characters before the marker and ';' up to 100
 * after it, then looks for a comma on either side of the name. The commas decide the span that is
 * replaced and whether a single comma goes in its place. finishChange applies the single replace
 * edit.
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
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.ReplaceEdit;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.refactor.linkedpositions.DVTTextChangePerformer;
import ro.evvono.vhdldt.ui.editor.quickfix.util.VhdlQuickFixUtil;
import ro.evvono.vhdldt.ui.refactor.VhdlTextFileChange;

public class LibraryClauseRemoveQuickFix extends BaseAbstractQuickFix {

  /**
   * Start and end of the span that the edit replaces.
   */
  int removeStart;
  int removeEnd;
  /**
   * Either "" or ","; finishChange also passes it as the change's label.
   */
  String replacementText;

  public LibraryClauseRemoveQuickFix(IMarker marker, ITextViewer editor) {
    super(marker, editor);
  }

  @Override
  public String getDisplayString() {
    return "Remove clause library '" + sourcePath + "'";
  }

  @Override
  public Image getImage() {
    return DVTImages.imageCache.getImage(DVTImages.OUTLINE_LIBRARY);
  }

  @Override
  public void finishChange(IDocument document, boolean isFinalVersion) throws Exception {
    DVTTextChangePerformer.getInstance().perform(editor, document, replacementText, textChange);
  }

  @Override
  public void prepareChange(IDocument document, boolean isFinalVersion) throws Exception {
    int regOffset = position.getOffset();
    int regEndOffset = position.getOffset() + position.getLength();
    int libOffset = VhdlQuickFixUtil.getInstance().scanForKeyword(document, "library", Math.max(0, regOffset - 200), regOffset, false, false);
    // Offset just past the ';' that ends the clause.
    int libEndOffset = VhdlQuickFixUtil.getInstance().scanForKeywordEnd(document, ";", regOffset, regOffset + 100, true);
    if (libOffset < 0 || libEndOffset < 0)
      return;

    // With no comma on either side, the whole clause from 'library' through ';' is removed.
    removeStart = libOffset;
    removeEnd = libEndOffset;
    replacementText = "";
    // A comma between 'library' and the name means the name is not the first entry.
    int commaOffset = VhdlQuickFixUtil.getInstance().scanForKeyword(document, ",", libOffset, regOffset, false, false);
    int commaEndOffset = VhdlQuickFixUtil.getInstance().scanForKeywordEnd(document, ",", regEndOffset, libEndOffset, false);
    // Example: in "library a, b, c;" removing b replaces ", b," (9 to 13) with ",", giving
    // "library a, c;"; if b were last, ", b" is removed without replacement.
    if (commaOffset > libOffset && commaOffset <= regOffset) {
      removeStart = commaOffset;
      if (commaEndOffset >= regEndOffset && commaEndOffset < libEndOffset) {
        removeEnd = commaEndOffset;
        replacementText = ",";
      } else {
        removeEnd = regEndOffset;
      }
    } else if (commaEndOffset >= regEndOffset && commaEndOffset < libEndOffset) {
      removeStart = regOffset;
      removeEnd = commaEndOffset;
    }

    textChange = new VhdlTextFileChange(file.getProjectRelativePath().toOSString(), file);
    textChange.setEdit(new MultiTextEdit());
    ReplaceEdit replaceEdit = new ReplaceEdit(removeStart, removeEnd - removeStart, replacementText);
    textChange.addEdit(replaceEdit);
  }

  @Override
  public IFile[] getAffectedFiles() throws Exception {
    // The affected file comes from the element's file adapter, not from the file field used for
    // the edit.
    IResource resource = defElement.getFileAdapter();
    if (resource != null && resource instanceof IFile) {
      List<IFile> list = new ArrayList<IFile>();
      list.add((IFile) resource);
      return list.toArray(new IFile[1]);
    }
    return null;
  }
}
