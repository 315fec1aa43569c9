/*
 * Builds a quick fix that declares a missing signal near the other declarations of its scope, or a
 * record field when the scope is a type. getDisplayString and initialize both resolve the scope
 * element, either from a path stored on the marker or as the enclosing architecture. initialize
 * then chooses an anchor declaration and target file, and createChange composes the declaration
 * text and insert offset from that anchor. performChange applies the edit and links the type slot.
 * The scope, anchor, fallback flag and offset are instance state that must be filled in that
 * order.
 */
package ro.evvono.vhdldt.ui.editor.quickfix.quickfixes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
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
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.RfElementPath;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.editor.TextUtils;
import ro.evvono.dvt.ui.refactor.linkedpositions.DVTLinkedPositionProvider;
import ro.evvono.dvt.ui.refactor.linkedpositions.DVTTextChangePerformer;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vhdldt.model.reflection.RfArchitecture;
import ro.evvono.vhdldt.model.reflection.RfBlock;
import ro.evvono.vhdldt.model.reflection.RfDefElement;
import ro.evvono.vhdldt.model.reflection.RfFunction;
import ro.evvono.vhdldt.model.reflection.RfFunctionsHolder;
import ro.evvono.vhdldt.model.reflection.RfNamedElement;
import ro.evvono.vhdldt.model.reflection.RfPackageBody;
import ro.evvono.vhdldt.model.reflection.RfProcess;
import ro.evvono.vhdldt.model.reflection.RfType;
import ro.evvono.vhdldt.model.reflection.RfVariable;
import ro.evvono.vhdldt.ui.editor.quickfix.util.VhdlQuickFixUtil;
import ro.evvono.vhdldt.ui.refactor.VhdlTextFileChange;

/**
 * Declare signal common quick fix
 *
 */
public abstract class DeclareSignalQuickFixCommon extends AbstractVariableQuickFix {

  /**
   * Orders named elements by the start offset of their declarations, latest first: elements at 40
   * and 120 compare as 120 - 40 = 80, so the one at 40 sorts after. An element without a
   * declaration compares equal to anything, and the raw Comparator casts its arguments to
   * RfNamedElement.
   */
  static class NamedElementsComparator implements Comparator {

    public int compareStartOffsets(RfNamedElement namedElement1, RfNamedElement namedElement2) {
      RfDefElement declaration1 = namedElement1.getDeclaration();
      RfDefElement declaration2 = namedElement2.getDeclaration();

      if (declaration1 != null && declaration2 != null) {
        return declaration2.getStartOffset() - declaration1.getStartOffset();
      } else {
        return 0;
      }
    }

    @Override
    public int compare(Object o1, Object o2) {
      return compareStartOffsets((RfNamedElement) o1, (RfNamedElement) o2);
    }
  }

  /**
   * Anchor chosen by initialize; stays null when no scope was resolved.
   */
  protected IRfDefElement declaration;

  /**
   * Set when no variable, type or function served as anchor and the scope itself is used instead.
   * createChange then puts the new line after the anchor's line.
   */
  protected boolean useScopeDeclaration;

  /**
   * Resolved by both getDisplayString and initialize. getImage reads whatever was resolved last
   * and shows the signal icon while it is null.
   */
  private RfNamedElement scopeElement;

  protected int insertOffset;

  protected DeclareSignalQuickFixCommon(IMarker marker, ITextViewer viewer) {
    super(marker, viewer);
  }

  @Override
  public Image getImage() {
    if (scopeElement instanceof RfType) {
      return DVTImages.imageCache.getImage(DVTImages.OUTLINE_FIELD);
    } else {
      return DVTImages.imageCache.getImage(DVTImages.OUTLINE_SIGNAL);
    }
  }

  @Override
  public String getDisplayString() {
    // A hierarchical marker carries a scope path string that is resolved in the marker's project.
    // A path that does not resolve, or a result that is not an RfNamedElement, leaves the scope
    // null, which gives the signal label.
    if (marker.getAttribute("QUICKFIX_HIERARCHICAL_ID", false)) {
      RfElementPath scopeElementPath = RfElementPath
          .fromString(marker.getAttribute("QUICKFIX_SCOPE_ELEMENT_PATH", null),
              DeclareSignalQuickFixCommon.class);
      IRfNamedElement namedElement = scopeElementPath == null ? null
          : scopeElementPath.toNamedElement(marker.getResource().getProject());
      scopeElement = namedElement instanceof RfNamedElement ? (RfNamedElement) namedElement : null;
    } else {
      // get architecture
      scopeElement = VhdlQuickFixUtil.getInstance().findEnclosingScope((RfDefElement) sourceElement,
          RfArchitecture.class);
    }

    if (scopeElement instanceof RfType) {
      return "Declare field '" + name + "'";
    } else {
      return "Declare signal '" + name + "'";
    }
  }

  @Override
  public void initialize(IDocument document) throws Exception {

    // Repeats the scope lookup from getDisplayString, so initialize does not depend on the label
    // having been built.
    if (marker.getAttribute("QUICKFIX_HIERARCHICAL_ID", false)) {
      RfElementPath scopeElementPath = RfElementPath
          .fromString(marker.getAttribute("QUICKFIX_SCOPE_ELEMENT_PATH", null),
              DeclareSignalQuickFixCommon.class);
      IRfNamedElement namedElement = scopeElementPath == null ? null
          : scopeElementPath.toNamedElement(marker.getResource().getProject());
      scopeElement = namedElement instanceof RfNamedElement ? (RfNamedElement) namedElement : null;
    } else {
      // get architecture
      scopeElement = VhdlQuickFixUtil.getInstance().findEnclosingScope((RfDefElement) sourceElement,
          RfArchitecture.class);
    }
    if (scopeElement == null) {
      return;
    }

    // get a non predefined variable in the scope
    List<RfVariable> variables = scopeElement.getLocalMembers(RfVariable.class);
    IRfDefElement decl = null;
    // Variables are searched only when the last one in the list is not predefined. After sorting
    // latest first, the first non-predefined variable that lives in another file or starts at or
    // before the caret wins. With variables at 100 and 300 and the caret at 200, 300 is dropped
    // and 100 is chosen.
    if (variables != null && !variables.isEmpty()
        && !variables.get(variables.size() - 1).isPredefined()) {

      Collections.sort(variables, new NamedElementsComparator());
      for (RfVariable var : variables) {
        if (!var.isPredefined()) {
          decl = var.getDeclaration();
          if (decl != null) {
            if (decl.getDefFile().getAdapter(IResource.class) != marker.getResource()
                || decl.getStartOffset() <= caretOffset) {
              break;
            } else {
              // Cleared so the rejected value does not carry into the next iteration or past the
              // loop; only a break leaves decl set.
              decl = null;
            }
          }
        }
      }
    }
    if (decl == null) {
      // take the last entry in the scope
      Collection declarations = scopeElement.getMembers();

      List<RfNamedElement> members = Collections.<RfNamedElement>emptyList();
      if (declarations != null) {
        members = new ArrayList<RfNamedElement>(declarations);
      }
      // Applies the same latest-before-caret rule over all members, but only types, functions and
      // function holders qualify.
      if (members != null && !members.isEmpty()
          && !members.get(members.size() - 1).isPredefined()) {
        Collections.sort(members, new NamedElementsComparator());
        for (RfNamedElement memb : members) {
          if (!memb.isPredefined()) {
            if (memb instanceof RfType || memb instanceof RfFunction
                || memb instanceof RfFunctionsHolder) {
              // A holder that is not dirty stands in for its last defined function; when it has
              // none, the member is skipped.
              if (memb instanceof RfFunctionsHolder && !memb.isDirtyElement()) {
                // pick the last defined function in a holder
                memb = ((RfFunctionsHolder) memb).getLastDefinedFunction();
              }
              if (memb == null) {
                continue;
              }
              decl = memb.getDeclaration();
              if (decl != null) {
                if (decl.getDefFile().getAdapter(IResource.class) != marker.getResource()
                    || decl.getStartOffset() <= caretOffset) {
                  break;
                } else {
                  decl = null;
                }
              }
            }
          }
        }
      }
    }

    if (decl == null) {
      // No declaration was found or the declaration is after the error
      // insertion point - use the scope as last resort
      useScopeDeclaration = true;
      decl = scopeElement.getDeclaration();
    }

    // A declaration in another file redirects the edit to that file; otherwise targetResource
    // keeps its value. Resources are compared by reference.
    if (decl != null && decl.getDefFile() != null) {
      IResource declResource = (IResource) decl.getDefFile().getAdapter(IResource.class);
      if (declResource != marker.getResource()) {
        targetResource = declResource;
      }
      declaration = decl;
    }
  }

  @Override
  public void createChange(IDocument document, boolean preview) throws Exception {

    // Field syntax is used only for a hierarchical marker whose scope is a type, and it omits the
    // SIGNAL keyword.
    boolean declaringField = marker.getAttribute("QUICKFIX_HIERARCHICAL_ID", false)
        && (scopeElement instanceof RfType);

    // check where is the declaration
    if (declaration == null) {
      // A negative offset makes performChange skip the edit.
      insertOffset = -1;
      return;
    }
    insertOffset = declaration.getStartOffset();
    // After a variable, the insert point moves to the ';' that the search finds between the
    // declaration start and the caret, when there is one.
    if (declaration.getNamedElement() instanceof RfVariable) {

      int off = VhdlQuickFixUtil.getInstance().findText(document, ";", declaration.getStartOffset(), caretOffset,
          true);
      if (off >= 0) {
        insertOffset = off;
      }
    }

    // Resolve the type text in the enclosing scope
    RfNamedElement container = VhdlQuickFixUtil.getInstance()
        .findEnclosingScope(((RfDefElement) sourceElement), RfFunction.class, RfProcess.class, RfBlock.class,
            RfArchitecture.class, RfPackageBody.class);

    // The type is resolved relative to the nearest function, process, block, architecture or
    // package body around the source element, not relative to scopeElement.
    String typeName = VhdlQuickFixUtil.getInstance().getTypeText(
        VhdlQuickFixUtil.getInstance().getNameReference(container, name), true);
    boolean hasTypeName = DVTStringUtil.isNotEmpty(typeName);
    // The indent is copied from the line holding the insert point; a line with no indent falls
    // back to a fresh indent of indentWidth.
    String whitespace = DVTDocumentUtils.getLineIndent(insertOffset, document);
    if (whitespace.isEmpty()) {
      whitespace = TextUtils.makeIndent(true, indentWidth);
    }

    IRegion lineInfo = document.getLineInformationOfOffset(insertOffset);

    StringBuilder decl = new StringBuilder();
    Map<String, List<IRegion>> regions = new HashMap<String,List<IRegion>>();
    String signalKeyword = VhdlQuickFixUtil.getInstance().formatKeyword("SIGNAL ", false);
    // After a variable or the scope declaration, the text goes at the end of that line behind a
    // leading newline. Otherwise it goes at the start of the anchor's line with a trailing
    // newline, above the anchor. With a two-space indent, keyword 'SIGNAL ' and name s, the
    // newline, indent, keyword, name and ' : ' make 14 characters, so the type region starts at
    // 14.
    if (useScopeDeclaration || declaration.getNamedElement() instanceof RfVariable) {
      insertOffset = lineInfo.getOffset() + lineInfo.getLength();
      decl.append("\n" + whitespace + (declaringField ? "" : signalKeyword) + name
              + " : ");
      if(hasTypeName){
        regions.put("typeName",Collections.<IRegion>singletonList(new Region(decl.length(), typeName.length())));
      }
      decl.append(typeName + ";");
    } else {
      // Inserting at the line start with the anchor's own indent lines the new declaration up with
      // the anchor.
      insertOffset = lineInfo.getOffset();
      decl.append(whitespace + (declaringField ? "" : signalKeyword) + name
              + " : ");
      if(hasTypeName){
        regions.put("typeName", Collections.<IRegion>singletonList(new Region(decl.length(), typeName.length())));
      }
      decl.append(typeName + ";" + "\n");
     
    }

    // The change is built against targetResource, which initialize may have pointed at the
    // anchor's file.
    textChange = new VhdlTextFileChange(targetResource.getProjectRelativePath().toOSString(), (IFile) targetResource);
    textChange.setEdit(new MultiTextEdit());
    InsertEdit insert = new InsertEdit(insertOffset, decl.toString());
    textChange.addTrackedEdit(insert, regions);
  }

  @Override
  public void performChange(IDocument document, boolean preview) throws Exception {

    // Negative when createChange found no declaration to anchor on.
    if (insertOffset < 0) {
      // exit with no quick fix
      return;
    }
   
    // Apply the dynamic change
    DVTTextChangePerformer.getInstance().perform(editor, linkedDocument, getDisplayString(), textChange);
    
    // Linking comes after the edit is performed, since the tracked regions point into the inserted
    // text.
    linkPositions();
  }

  /**
   * Only the typeName slot is linked. When the type text was empty no region exists, and no exit
   * edit is added either.
   */
  protected void linkPositions() throws BadLocationException, BadPositionCategoryException {
    positionProvider = new DVTLinkedPositionProvider(viewer, editor, owner, getCategoryId(), 
        true, true, textChange);

    Collection<IRegion> regions = textChange.getRegionsFor("typeName");
    if(regions != null && !regions.isEmpty()) {
      for (IRegion region : regions) {
        positionProvider.addRegion(region.getOffset(), region.getLength(), linkedDocument);
      }
      positionProvider.addExitEdit(linkedDocument, null);
    }
  }

  /**
   * Derived from this object's toString, which gives each instance its own category.
   */
  public String getCategoryId() {
    return "QuickFixCategory_".concat(this.toString());
  }

  @Override
  public IFile[] getAffectedFiles() throws Exception {
    // declaration is null here when initialize found no scope.
    if (declaration == null) {
      return null;
    }
    // Returns the anchor's file as a one-element array, or null when its adapter is not an IFile.
    IResource ifile = declaration.getFileAdapter();

    if (ifile != null && ifile instanceof IFile) {
      List<IFile> files = new ArrayList<IFile>();
      files.add((IFile) ifile);

      return files.toArray(new IFile[1]);
    } else {
      return null;
    }
  }

}
