/*
 * Finds the outermost action block around the marker's line for removing an invalid case choice.
 * finishChange asks the definition file for the action-block scope at the end of that line and
 * then steps outward from it. prepareChange adds no edit. getAffectedFiles reports the file of the
 * block found by finishChange.
 */
package ro.evvono.vhdldt.ui.editor.quickfix.quickfixes;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.vhdldt.model.reflection.RfActionBlock;
import ro.evvono.vhdldt.model.reflection.RfDefElement;
import ro.evvono.vhdldt.model.reflection.RfFileDef;

/**
 * Quick-fix supporting handling invalid choices in case statements.
 */
public class CaseChoiseRemoveQuickFix extends BaseAbstractQuickFix {
  /**
   * Set by finishChange, so getAffectedFiles must run after it.
   */
  private RfDefElement actionBlock;

  public CaseChoiseRemoveQuickFix(IMarker marker, ITextViewer textViewer) {
    super(marker, textViewer);
  }

  @Override
  public String getDisplayString() {
    StringBuilder sb = new StringBuilder();
    sb.append("Remove case choice '");
    sb.append(sourcePath);
    sb.append("'");
    return sb.toString();
  }

  @Override
  public Image getImage() {
    return DVTImages.imageCache.get(DVTImages.OUTLINE_BLOCK);
  }

  @Override
  public void finishChange(IDocument document, boolean positionsAreRelativeToThisDocument) throws Exception {
    // The lookup offset is the end of the line holding the marker position, not the position
    // itself.
    IRegion lineInfo = document.getLineInformationOfOffset(position.getOffset());
    // scope at the end of the current line
    RfFileDef defFile = ((RfDefElement) defElement).getDefFile();
    actionBlock = defFile.getScope(lineInfo.getOffset() + lineInfo.getLength(), RfActionBlock.class);
    // find the top-most scope
    while (actionBlock != null && actionBlock.getNamedElement() instanceof RfActionBlock) {
      actionBlock = defFile.getScope(actionBlock.getStartOffset() - 1, RfActionBlock.class);
    }
  }

  @Override
  public void prepareChange(IDocument document, boolean positionsAreRelativeToThisDocument) throws Exception {
  }

  @Override
  public IFile[] getAffectedFiles() throws Exception {
    IResource fa = actionBlock.getFileAdapter();
    if (fa != null && fa instanceof IFile) {
      List<IFile> ret = new ArrayList<IFile>();
      ret.add((IFile) fa);
      return ret.toArray(new IFile[1]);
    }
    // Null is returned when the block has no file.
    return null;
  }

}
