/*
 * Offers a quick fix that deletes the declaration of a signal reported as never used.
 * prepareChange resolves the signal's declaration through init, then computes the range to delete
 * in startOffset and endOffset. Inside a comma list it trims just the name and one comma;
 * otherwise it widens the range back to a preceding ';' or 'is' token and forward to the closing
 * ';'. finishChange turns that range into one delete edit on the declaring file and performs it,
 * so it depends on prepareChange having succeeded, and failed checks throw QuickFixException
 * before any edit is built.
 */
package ro.evvono.msdldt.ui.editor.quickfix.quickfixes;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.text.edits.DeleteEdit;
import org.eclipse.text.edits.MultiTextEdit;

import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.editor.quickfix.quickfixes.QuickFixException;
import ro.evvono.dvt.ui.refactor.linkedpositions.DVTTextChangePerformer;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.msdldt.model.reflection.RfField;
import ro.evvono.msdldt.model.reflection.RfFileDef;
import ro.evvono.msdldt.model.reflection.RfNamedElement;
import ro.evvono.msdldt.model.reflection.util.RfUtils;
import ro.evvono.msdldt.model.reflection.util.RfWNamedElementAndScope;
import ro.evvono.msdldt.ui.editor.edit.strategy.DocumentLineAccessor;
import ro.evvono.msdldt.ui.editor.edit.strategy.MSDLCodeTokenProcessor.Token;
import ro.evvono.msdldt.ui.refactor.MSDLTextFileChange;

public class RemoveUnusedSignalQuickFix extends BaseAbstractQuickFix {

  /**
   * Set by init; its start offset anchors both the token scan and the search for the end of the
   * name.
   */
  private IRfDefElement declaration;
  /**
   * startOffset and endOffset bound the half-open range that finishChange deletes.
   */
  private int startOffset;
  private int endOffset;
  private RfFileDef targetFile;

  public RemoveUnusedSignalQuickFix(IMarker marker, ITextViewer viewer) {
    super(marker, viewer);
  }

  public Image getImage() {
    return DVTImages.imageCache.getImage(DVTImages.OUTLINE_SIGNAL);
  }

  @Override
  public String getDisplayString() {
    return new StringBuilder("Remove signal '").append(sourcePath).append("' (never used)").toString();
  }

  /**
   * Offsets are computed here and used by finishChange; any failure throws QuickFixException and
   * no edit is built.
   */
  public void prepareChange(IDocument document, boolean editorChanged) throws Exception {
    init(document);

    DocumentLineAccessor documentLineAccessor = new DocumentLineAccessor(document, declaration.getStartOffset(), 2500);

    // Also sets startOffset to the end of the first token that is not of type 3.
    Token prevToken = getInitialStartOffset(documentLineAccessor);

    Object[] endPair = getInitialEndOffset(document);

    // When that token is a comma, the range starts one character earlier to take the comma in and
    // ends at the first non-blank character after the name, so only the name and that comma are
    // removed.
    if (prevToken.getValue().equals(",")) {
      startOffset--;
      return;
    } else if ((Character) endPair[0] == ',') {
      startOffset = DVTDocumentUtils.findNonWhitespaceOffset(document, startOffset, true, "__msdl_partitioning") - 1;
      endOffset++;
      return;
    }

    // With no comma on either side, the whole declaration is removed, from the ';' or 'is' token
    // found to the terminating ';'.
    setStartOffset(document, prevToken, documentLineAccessor);

    setEndOffset(document, endPair);
  }

  private void setEndOffset(IDocument document, Object[] endPair) throws Exception {
    // The forward search stops at the definition element's end offset, or just past the first
    // non-blank character when there is no definition element.
    int searchLimit = defElement != null ? defElement.getEndOffset()
        : Math.min(document.getLength(), (Integer) endPair[1] + 1);

    do {
      if ((Character) endPair[0] == ';') {
        // endOffset is one past the ';', so the semicolon is deleted too: a ';' at 87 gives
        // endOffset 88.
        endOffset = (Integer) endPair[1] + 1;
        return;
      }

      endPair = DVTDocumentUtils.findNonWhitespaceCharAndOffset(document, (Integer) endPair[1] + 1, true,
          "__msdl_partitioning");
    } while ((Integer) endPair[1] < searchLimit);

    // No ';' was found before the limit, so the fix aborts.
    throw new QuickFixException();
  }

  private void setStartOffset(IDocument document, Token prevToken, DocumentLineAccessor documentLineAccessor)
      throws QuickFixException {
    // Takes tokens until one is ';' or 'is'; running out of tokens aborts the fix.
    while (!prevToken.getValue().equals(";") && !prevToken.getValue().equals("is")) {
      prevToken = documentLineAccessor.nextToken();
      if (prevToken == null) {
        throw new QuickFixException();
      }
    }

    int prevTokenEndOffset = prevToken.getStartOffset() + prevToken.getValue().length();

    // Example: an 'is' starting at 40 ends at 42, and startOffset becomes one less than the offset
    // the search returns from 42.
    startOffset = DVTDocumentUtils.findNonWhitespaceOffset(document, prevTokenEndOffset, true,
        "__msdl_partitioning") - 1;
  }

  private void init(IDocument document) throws QuickFixException {
    if (defElement == null) {
      throw new QuickFixException();
    }

    // The signal is resolved from the element at the marker's offset; defElement only has to be
    // non-null here.
    RfWNamedElementAndScope elementAndScope = RfUtils.getRfElement(sourceEditor, document, position.getOffset());
    if (elementAndScope == null) {
      throw new QuickFixException();
    }

    RfNamedElement field = elementAndScope.getNamedElement();

    // Elements that are not RfField abort the fix.
    if (!(field instanceof RfField)) {
      throw new QuickFixException();
    }

    declaration = field.getDeclaration();

    if (declaration == null) {
      throw new QuickFixException();
    }

    // The cast requires the declaring file to be an RfFileDef; finishChange builds its change on
    // this file.
    targetFile = (RfFileDef) declaration.getDefFile();
  }

  private Token getInitialStartOffset(DocumentLineAccessor documentLineAccessor) throws QuickFixException {
    Token prevToken = documentLineAccessor.nextToken();

    // Tokens of type 3 are skipped.
    while (prevToken != null && prevToken.getType() == 3) {
      prevToken = documentLineAccessor.nextToken();
    }

    if (prevToken == null) {
      throw new QuickFixException();
    }

    startOffset = prevToken.getStartOffset() + prevToken.getValue().length();
    return prevToken;
  }

  private Object[] getInitialEndOffset(IDocument document) throws QuickFixException {
    // The name ends at the declaration start plus the marked name's length: a start of 100 and
    // 'clk' give 103, where the search for the next non-blank character begins.
    int declarationEndOffset = declaration.getStartOffset() + sourcePath.length();

    Object[] endPair = DVTDocumentUtils.findNonWhitespaceCharAndOffset(document, declarationEndOffset, true,
        "__msdl_partitioning");
    if (endPair == null) {
      throw new QuickFixException();
    }

    // The pair holds the character found at [0] and its offset at [1]; endOffset starts at that
    // offset.
    endOffset = (Integer) endPair[1];
    return endPair;
  }

  public void finishChange(IDocument document, boolean editorChanged) throws Exception {
    textChange = new MSDLTextFileChange(targetFile.getName(), (IFile) targetFile.getFileAdapter());
    textChange.setEdit(new MultiTextEdit());

    // Length is endOffset minus startOffset: 80 and 95 delete 15 characters.
    DeleteEdit deleteEdit = new DeleteEdit(startOffset, endOffset - startOffset);

    textChange.addEdit(deleteEdit);
    // Applied to the document passed in, through the inherited editor, with the display string as
    // the change's title.
    DVTTextChangePerformer.getInstance().perform(editor, document, getDisplayString(), textChange);
  }

  public IFile[] getAffectedFiles() throws Exception {
    // A one-slot array that holds the declaration's resource only when that resource is an IFile.
    IFile[] affectedFiles = new IFile[1];

    IResource funcResource = declaration.getFileAdapter();

    if (funcResource instanceof IFile) {
      affectedFiles[0] = (IFile) funcResource;
    }

    return affectedFiles;
  }
}
