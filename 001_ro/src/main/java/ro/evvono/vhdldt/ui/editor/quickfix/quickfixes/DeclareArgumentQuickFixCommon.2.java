/*
 * Builds a quick fix that adds a missing argument to the VHDL function or procedure that encloses
 * the marked reference. createChange picks an anchor declaration and composes the argument text.
 * It then finds where the parameter list ends and records an insert edit, keeping the direction
 * and type spans as named regions. linkPositions later turns those regions into linked edit
 * positions. insertOffset and anchorDeclaration carry state between these calls, and
 * getAffectedFiles reads the anchor that createChange left behind.
 */
package ro.evvono.vhdldt.ui.editor.quickfix.quickfixes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.swt.graphics.Image;
import org.eclipse.text.edits.InsertEdit;
import org.eclipse.text.edits.MultiTextEdit;

import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.refactor.linkedpositions.DVTLinkedPositionProvider;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vhdldt.model.reflection.DataType;
import ro.evvono.vhdldt.model.reflection.RfDefElement;
import ro.evvono.vhdldt.model.reflection.RfFunction;
import ro.evvono.vhdldt.model.reflection.RfVariable;
import ro.evvono.vhdldt.ui.editor.quickfix.util.VhdlQuickFixUtil;
import ro.evvono.vhdldt.ui.refactor.VhdlTextFileChange;

/**
 * Declare argument common quick fix.
 *
 */
public abstract class DeclareArgumentQuickFixCommon extends AbstractVariableQuickFix {

  /**
   * Document offset where the argument text goes; createChange resets it to -1 and leaves it
   * negative when no place is found.
   */
  protected int insertOffset;

  /**
   * Declaration that bounds the search for the insertion point: the last existing argument, or the
   * scope declaration that contains the caret.
   */
  private IRfDefElement anchorDeclaration;

  protected DeclareArgumentQuickFixCommon(IMarker marker, ITextViewer viewer) {
    super(marker, viewer);
  }

  @Override
  public Image getImage() {
    return DVTImages.imageCache.getImage(DVTImages.OUTLINE_ARGUMENT);
  }

  @Override
  public String getDisplayString() {
    return "Declare argument '" + name + "'";
  }

  @Override
  public void createChange(IDocument document, boolean preview) throws Exception {

    // The enclosing function scope supplies both the existing arguments and the declarations used
    // as fallback anchors.
    RfFunction scope = ((RfDefElement) sourceElement).getEnclosingScope(RfFunction.class);

    StringBuilder text = new StringBuilder();
    insertOffset = -1;
    // Type text for the name as seen from that scope; it may be empty, and then no typeName region
    // is recorded.
    String typeName = VhdlQuickFixUtil.getInstance()
                                      .getTypeText(VhdlQuickFixUtil.getInstance().getNameReference(scope, name), true);
    boolean hasTypeName = DVTStringUtil.isNotEmpty(typeName);
    // The same helper called with false gives the text that fills the direction slot.
    String direction = VhdlQuickFixUtil.getInstance()
                                       .getTypeText(VhdlQuickFixUtil.getInstance().getNameReference(scope, name),
                                            false);

    anchorDeclaration = null;

    List<RfVariable> arguments = scope.getArguments();
    Map<String, List<IRegion>> regions = new HashMap<String,List<IRegion>>();
    // With existing arguments, the new one follows the last one after a '; ' separator. Region
    // offsets are relative to the start of the inserted text: for name x and direction in, '; x :
    // ' is 6 characters, so the direction region is (6, 2), and after 'in ' the type region starts
    // at 9.
    if (arguments != null && !arguments.isEmpty()) {
      anchorDeclaration = arguments.get(arguments.size() - 1).getDeclaration();
      text.append("; " + name + " : ");
      regions.put("direction", Collections.<IRegion>singletonList(new Region(text.length(), direction.length())));
      text.append(direction + " ");
      if(hasTypeName){
        regions.put("typeName", Collections.<IRegion>singletonList(new Region(text.length(), typeName.length())));
      }
      text.append(typeName);
    } else {
      // Without arguments, the anchor is the first declaration in the marker's own file whose span
      // strictly contains the caret; a caret exactly on either boundary does not match.
      Collection<IRfDefElement> declarations = scope.getDeclarations();
      if (declarations != null) {
        for (IRfDefElement declaration : declarations) {
          IResource resource = (IResource) declaration.getDefFile().getAdapter(IResource.class);
          if (resource != null && resource.equals(marker.getResource()) && (caretOffset > declaration.getStartOffset()
                                                                       && caretOffset < declaration.getEndOffset())) {
            anchorDeclaration = declaration;
            break;
          }
        }
      }
      // Opens a new parameter list; for name x, '(x : ' puts the direction region at offset 5, and
      // a trailing ') ' closes the list.
      text.append("(" + name + " : ");
      regions.put("direction", Collections.<IRegion>singletonList(new Region(text.length(), direction.length())));
      text.append(direction + " ");
      if(hasTypeName){
        regions.put("typeName", Collections.<IRegion>singletonList(new Region(text.length(), typeName.length())));
      }
      text.append(typeName + ") ");

    }

    if (anchorDeclaration == null) {
      // exit with no quick fix
      return;
    }

    // The keyword search runs from the anchor's start to 1000 characters past its end.
    int startOffset = anchorDeclaration.getStartOffset();
    int endOffset = anchorDeclaration.getEndOffset() + 1000;

    // A scope with no result type name is matched on 'is', and one with a type name on 'return'.
    DataType dataType = scope.getDataType();
    if (dataType == null || dataType.getTypeName() == null) {
      String declarationLine = "is";
      insertOffset = VhdlQuickFixUtil.getInstance().findText(document, declarationLine, startOffset, endOffset, false);
      if (insertOffset < 0) {
        // exit with no quick fix
        return;
      }
      // Moves the found offset back by the keyword length, 2 for 'is'.
      insertOffset -= declarationLine.length();

    } else {
      String declarationLine = "return";
      insertOffset = VhdlQuickFixUtil.getInstance().findText(document, declarationLine, startOffset, endOffset, false);
      if (insertOffset < 0) {
        // exit with no quick fix
        return;
      }
      // Moves the found offset back by 6, the length of 'return'.
      insertOffset -= declarationLine.length();

    }

    // A ')' found between the anchor start and the keyword takes precedence, so the text lands at
    // the close of an existing list. A result of 0, or one not before the keyword, is ignored.
    int offset = VhdlQuickFixUtil.getInstance().findTextBefore(document, ")", startOffset, insertOffset, true, true);
    if (offset > 0 && offset < insertOffset) {
      insertOffset = offset;
    }

    if (insertOffset < 0) {
      // exit with no quick fix
      return;
    }

    // The edit targets targetResource, and the regions map goes in with the insert so the typed
    // slots can be looked up later by key.
    textChange = new VhdlTextFileChange(targetResource.getProjectRelativePath().toOSString(), (IFile) targetResource);
    textChange.setEdit(new MultiTextEdit());
    InsertEdit insert = new InsertEdit(insertOffset, text.toString());
    textChange.addTrackedEdit(insert, regions);
  }

  /**
   * Linked positions are added in this order: direction regions, then type regions, then the exit
   * point. The keys must match those used in createChange.
   */
  protected void linkPositions() throws BadLocationException, BadPositionCategoryException  {
    positionProvider = new DVTLinkedPositionProvider(viewer, editor, owner, getCategoryId(), 
        true, true, textChange);

    Collection<IRegion> regions = textChange.getRegionsFor("direction");
    if(regions != null && !regions.isEmpty()) {
      for (IRegion region : regions) {
        positionProvider.addRegion(region.getOffset(), region.getLength(), linkedDocument);
      }
    }
    
    regions = textChange.getRegionsFor("typeName");
    if(regions != null && !regions.isEmpty()) {
      for (IRegion region : regions) {
        positionProvider.addRegion(region.getOffset(), region.getLength(), linkedDocument);
      }
    }
    positionProvider.addExitEdit(linkedDocument, null);
  }

  /**
   * Derived from this object's toString, which gives each quick fix instance its own category.
   */
  public String getCategoryId() {
    return "QuickFixCategory_".concat(this.toString());
  }

  @Override
  public IFile[] getAffectedFiles() throws Exception {
    // Relies on createChange having set anchorDeclaration. Returns the anchor's file as a
    // one-element array, or null when the adapter is not an IFile.
    IResource ifile = anchorDeclaration.getFileAdapter();

    if (ifile != null && ifile instanceof IFile) {
      List<IFile> files = new ArrayList<IFile>();
      files.add((IFile) ifile);

      return files.toArray(new IFile[1]);
    } else {
      return null;
    }
  }

}
