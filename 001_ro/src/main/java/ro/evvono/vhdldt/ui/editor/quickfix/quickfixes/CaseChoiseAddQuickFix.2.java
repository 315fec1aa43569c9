/*
 * Adds a missing choice to a case statement by inserting a new when line before the block's end
 * keyword. prepareChange finds the insertion point, copies the spelling and indentation of an
 * existing when, and builds one zero-length replace edit. performChange applies that edit through
 * DVTTextChangePerformer, and getSelection then places the cursor just after the inserted text.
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
import org.eclipse.swt.graphics.Point;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.ReplaceEdit;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.editor.DVTCharacterScanner;
import ro.evvono.dvt.ui.refactor.linkedpositions.DVTTextChangePerformer;
import ro.evvono.vhdldt.ui.editor.quickfix.util.VhdlQuickFixUtil;
import ro.evvono.vhdldt.ui.refactor.VhdlTextFileChange;

/**
 * Quick-fix supporting handling missing choices in case statements.
 */
public class CaseChoiseAddQuickFix extends BaseAbstractQuickFix {
  private int cursorOffset;
  private String insertedText;
  private int insertionOffset;

  public CaseChoiseAddQuickFix(IMarker marker, ITextViewer textViewer) {
    super(marker, textViewer);
  }

  @Override
  public String getDisplayString() {
    StringBuilder sb = new StringBuilder();
    sb.append("Add case choice '");
    sb.append(name);
    sb.append("'");
    return sb.toString();
  }

  @Override
  public Image getImage() {
    return DVTImages.imageCache.get(DVTImages.OUTLINE_BLOCK);
  }

  @Override
  public void prepareChange(IDocument document, boolean positionsAreRelativeToThisDocument) throws Exception {
    // calculate case start & end offsets
    int blockStart = element.getStartOffset();
    int blockEnd = element.getEndOffset();
    VhdlQuickFixUtil instance = VhdlQuickFixUtil.getInstance();
    // insertionOffset marks the end keyword inside the case block; the when search is limited to
    // the range before it.
    insertionOffset = instance.findKeywordOffset(document, "end", blockStart, blockEnd, true, true);
    int whenOffset = instance.findKeywordOffset(document, "when", blockStart, insertionOffset, false, false);
    // Copying the keyword from the document keeps the letter case the user wrote.
    String whenText = document.get(whenOffset, 4);
    DVTCharacterScanner dvtCharacterScanner = new DVTCharacterScanner(100, document, whenOffset - 1, false);
    while (Character.isWhitespace(((char) (dvtCharacterScanner.read()))))
      ;
    // After the loop, the scanner offset plus one is taken as the start of the whitespace run
    // directly before when; that run is reused as indentation for the new line.
    int ws_offset = dvtCharacterScanner.getOffset() + 1;
    String ws_chars = document.get(ws_offset, (whenOffset - ws_offset));
    insertedText = "\n" + ws_chars + whenText + " " + name + " =>\n";
    // make the change
    cursorOffset = insertionOffset + insertedText.length();
    textChange = new VhdlTextFileChange(resource.getProjectRelativePath().toOSString(), (IFile) resource);
    textChange.setEdit(new MultiTextEdit());
    // A replace of zero length at insertionOffset acts as a pure insertion.
    ReplaceEdit re = new ReplaceEdit(insertionOffset, 0, insertedText);
    textChange.addEdit(re);
  }

  @Override
  public IFile[] getAffectedFiles() throws Exception {
    IResource fa = element.getFileAdapter();
    if (fa != null && fa instanceof IFile) {
      List<IFile> ret = new ArrayList<IFile>();
      ret.add((IFile) fa);
      return ret.toArray(new IFile[1]);
    }
    // Returns null, not an empty array, when the element has no file.
    return null;
  }

  @Override
  public void performChange(IDocument documentToChange, boolean positionsAreRelativeToThisDocument) throws Exception {
    // A negative insertion offset leaves the document unchanged.
    if (insertionOffset < 0) {
      return;
    }
    DVTTextChangePerformer.getInstance().perform(editor, documentToChange, getDisplayString(), textChange);
  }

  /**
   * Set cursor after inserted text.
   */
  @Override
  public Point getSelection(IDocument document) {
    return new Point(cursorOffset, 0);
  }

}
