/*
 * Removes an access qualifier from a declaration by replacing the text between the qualifier and
 * the declared element. initDocument points the fix at the element's definition file,
 * prepareChange finds the qualifier between the enclosing type's start and the element and builds
 * one replace edit, and finishChange applies it and moves the caret to where the qualifier was.
 */
package ro.evvono.vlogdt.ui.editor.quickfix.quickfixes;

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
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.ui.editor.quickfix.util.VlogQuickFixUtil;
import ro.evvono.vlogdt.ui.refactor.VlogTextFileChange;

/**
 * This class implements a quick fix that removes an illegal access qualifier (e.g. protected or local).
 */
public class ChangeIllegalAccessIdentifierQuickFix extends BaseAbstractQuickFix {

  /**
   * The qualifier word to remove; it is also placed unchanged into the removal regex and the
   * display string.
   */
  private String qualifier;

  private RfDefElement element;

  /**
   * Offset and length of the replaced section, which runs from the qualifier through the element's
   * first character.
   */
  private int qualifierOffset;
  private int qualifierLength;
  private String newText;

  /**
   * Constructor - save lint marker, text viewer, the element in which the qualifier is broken & the actual qualifier.
   */
  public ChangeIllegalAccessIdentifierQuickFix(IMarker lintMarker, ITextViewer viewer, RfDefElement element, String qualifier) {
    super(lintMarker, viewer);
    this.element = element;
    this.qualifier = qualifier;
  }

  @Override
  public void initDocument(IDocument document) throws Exception {
    IResource resolvedResource = element.getDefFile().getFileAdapter();
    // Compares references: when the definition file is a different resource object from the
    // marker's, the edit targets the definition file.
    if (resolvedResource != marker.getResource()) {
      resource = resolvedResource;
    }
  }

  @Override
  public void finishChange(IDocument document, boolean mightNeedImports) throws Exception {
    // Runs the prepared change against the document held by the fix, then puts the caret at the
    // start of the removed qualifier.
    DVTTextChangePerformer.getInstance().perform(editor, this.document, getDisplayString(), textChange);

    editor.selectAndReveal(qualifierOffset, 0);
  }

  @Override
  public String getDisplayString() {
    return "Remove '" + qualifier + "' qualifier";
  }

  @Override
  public Image getImage() {
    return DVTImages.imageCache.getImage(DVTImages.OUTLINE_FIELD);
  }

  @Override
  public void prepareChange(IDocument document, boolean iScanOnly) throws Exception {
    // Every early return leaves textChange unset, so no edit is produced for a missing qualifier,
    // document, scope or type container.
    if (qualifier == null) {
      return;
    }

    if (document == null) {
      return;
    }

    editor = getOrInitEditor(resource);

    RfNamedElement currentElement;

    currentElement = element.getEnclosingScope();
    if (currentElement == null) {
      return;
    }

    // The qualifier search starts at the closest type container of the element's scope, so only
    // text between that type's start and the element is searched.
    currentElement = currentElement.getClosestTypeContainer();
    if (currentElement == null) {
      return;
    }

    int scopeStartOffset = currentElement.getStartOffset();
    int elementOffset = element.getStartOffset();

    qualifierOffset = VlogQuickFixUtil.getInstance()
        .indexOfToken(document, qualifier, scopeStartOffset, elementOffset, false, false);
    // A match at the scope start is treated as not usable and no change is built.
    if (qualifierOffset == scopeStartOffset) {
      return;
    }

    String wholeSection;

    // The length adds one so the section includes the element's first character; e.g. "local " at
    // 50 and the element at 56 give the 7 characters "local x".
    wholeSection = document.get(qualifierOffset, elementOffset - qualifierOffset + 1);
    qualifierLength = wholeSection.length();
    // Remove the qualifier and subsequent whitespace with a RegEx with a positive lookbehind for a whitespace character.
    // This prevents a preceding whitespace from being removed.
    newText = wholeSection.replaceFirst("(^|(?<=\\s))" + qualifier.concat("\\s+"), "");

    textChange = new VlogTextFileChange(resource.getProjectRelativePath().toOSString(), (IFile) resource);
    textChange.setEdit(new MultiTextEdit());
    ReplaceEdit replaceEdit = new ReplaceEdit(qualifierOffset, qualifierLength, newText);
    textChange.addEdit(replaceEdit);
  }

  @Override
  public IFile[] getAffectedFiles() throws Exception {
    // Reports the definition file as the only file touched, which matches the resource chosen in
    // initDocument.
    return new IFile[] { (IFile) element.getDefFile().getFileAdapter() };
  }
}
