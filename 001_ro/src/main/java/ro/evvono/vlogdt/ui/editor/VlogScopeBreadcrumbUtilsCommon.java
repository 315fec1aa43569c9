/*
 * Computes the scope breadcrumb for Vlog editors. findElementAt finds the innermost definition
 * around an offset by a recursive backward scan over the file's definition tree. It caches the
 * result per line and file in three shared fields. getSegments then walks from the chosen element
 * out through enclosing scopes, keeping only shown kinds and skipping encrypted, anonymous or
 * redundant blocks, and reverses the list so the root comes first. When the element comes from a
 * macro, a macro segment and matching member segments are added at the deepest end.
 */
package ro.evvono.vlogdt.ui.editor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.vlogdt.core.VlogPlugin;
import ro.evvono.vlogdt.ui.preferences.PrefConst;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.breadcrumb.AbstractBreadcrumbConfiguration;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbSegment;
import ro.evvono.dvt.ui.editor.scopebreadcrumb.ScopeBreadcrumbConfiguration;
import ro.evvono.dvt.ui.editor.scopebreadcrumb.ScopeBreadcrumbUtils;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.DummyScopeBCElement;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfActionBlockDef;
import ro.evvono.vlogdt.model.reflection.RfAssertExpect;
import ro.evvono.vlogdt.model.reflection.RfAssertExpectDef;
import ro.evvono.vlogdt.model.reflection.RfChecker;
import ro.evvono.vlogdt.model.reflection.RfCheckerDef;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfClassDef;
import ro.evvono.vlogdt.model.reflection.RfConfiguration;
import ro.evvono.vlogdt.model.reflection.RfConfigurationDef;
import ro.evvono.vlogdt.model.reflection.RfCovergroup;
import ro.evvono.vlogdt.model.reflection.RfCovergroupDef;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfForwardTypedef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfFunctionDef;
import ro.evvono.vlogdt.model.reflection.RfGenerateBlock;
import ro.evvono.vlogdt.model.reflection.RfGenerateBlockDef;
import ro.evvono.vlogdt.model.reflection.RfInstance;
import ro.evvono.vlogdt.model.reflection.RfInstanceDef;
import ro.evvono.vlogdt.model.reflection.RfInterface;
import ro.evvono.vlogdt.model.reflection.RfInterfaceDef;
import ro.evvono.vlogdt.model.reflection.RfLibrary;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfModuleDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPackage;
import ro.evvono.vlogdt.model.reflection.RfPackageDef;
import ro.evvono.vlogdt.model.reflection.RfPrimitive;
import ro.evvono.vlogdt.model.reflection.RfPrimitiveDef;
import ro.evvono.vlogdt.model.reflection.RfProgram;
import ro.evvono.vlogdt.model.reflection.RfProgramDef;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;
import ro.evvono.vlogdt.model.reflection.RfTypeAliasDef;
import ro.evvono.vlogdt.parser.VlogMacroInfo;
import ro.evvono.vlogdt.ui.editor.contentassist.PositionalTooltipsNamedElementAndOffsetWrapper;
import ro.evvono.vlogdt.ui.editor.contentassist.VlogParameterHintsUtils;

public abstract class VlogScopeBreadcrumbUtilsCommon extends ScopeBreadcrumbUtils {
  
  // Root segment, shown first in every breadcrumb.
  private final static BreadcrumbSegment ROOT_SEGMENT = new BreadcrumbSegment(new DummyScopeBCElement("ro.evvono.vlogdt.VlogNature", false));
  
  /**
   * Cache of the last lookup: findElementAt reuses lastElement when a non-updating call hits the
   * same line of the same file.
   */
  private int lastLine;
  private RfFileDef lastFile;
  private RfNamedElement lastElement;
  
  /**
   * Returns null on any missing piece: project, disabled feature, document, out-of-range offset,
   * model or file. An offset equal to the document length is still accepted, so a cursor at the
   * very end is valid.
   */
  @Override
  public IRfBreadcrumbElement findElementAt(final ITextEditor textEditor, final int offset, final boolean update) {
    
    IProject project = getProject(textEditor);
    
    if(project == null) {
      return null;
    }
    
    if(!DVTPlugin.getInstance().getSplash().isFeatureEnabled(project, "F7376")) {
      return null;
    }
    
    IDocument doc = DVTFileUtils.getInstance().getDocument2(textEditor);
    if(doc == null) {
      return null;
    }
    int len = doc.getLength();
    if(offset < 0 || offset > len) {
      return null;
    }
    
    RfProject vlogProject = RfManager.getInstance().getVlogProject(project);
    if(vlogProject == null) {
      return null;
    }
    
    IFile ifile = (IFile) textEditor.getAdapter(IResource.class);
    if(ifile == null) {
      return null;
    }
    
    RfFileDef file = vlogProject.getFile(ifile);
    if(file == null) {
      return null;
    }
    
    try {
      int line = doc.getLineOfOffset(offset);
      // A null cached element never counts as a hit, so lookups that ended in null or in encrypted
      // code are recomputed on each call.
      if(!update && lastLine == line && lastFile == file && lastElement != null) {
        return lastElement;
      }
      
      lastLine = line;
      lastFile = file;
      
      Collection<RfDefElement> children = file.getChildren();
      // With no child definitions, the file's own named element is the answer, unless it lies
      // inside encrypted text, in which case null is cached.
      if(children == null || children.isEmpty()) {
        RfNamedElement ne = file.getNamedElement();
        lastElement = ne != null && ne.isInsideEncrypted() ? null : ne;
        return lastElement;
      }
      
      // The children are copied into a new list, so the recursion sees the top level as a
      // collection distinct from any element's getChildren().
      RfDefElement innermost = findInnermostElement(offset, null, new ArrayList<>(children));
      
      if(innermost == null) {
        RfNamedElement ne = file.getNamedElement();
        lastElement = ne != null && ne.isInsideEncrypted() ? null : ne;
        return lastElement;
      }
      
      lastElement = innermost != null && innermost.isInsideEncrypted() ? null : innermost.getNamedElement();
      return lastElement;
      
    } catch(BadLocationException ex) {
      DVTLogger.INSTANCE.logError(ex);
      return null;
    }
  }
  
  /**
   * Scans elements from last to first and returns the deepest accepted element containing the
   * offset, with last holding the best match so far. The first accepted element that ends before
   * the offset stops the scan, which relies on the elements being ordered by offset. A match
   * recurses into its children with itself as the new last. Any exception is logged and gives
   * null, which findElementAt then treats like no match.
   */
  private RfDefElement findInnermostElement(final int offset, RfDefElement last, final Collection<RfDefElement> elements) {
    try {
      if(elements == null) {
        return last;
      }
      RfDefElement[] elems = elements.toArray(new RfDefElement[elements.size()]);
      // The jump size is at least 100, e.g. 50 elements give 100 and 25000 give 250. With fewer
      // elements than the step, i - step is always negative and the scan is purely one element at
      // a time.
      int step = Math.max(100, elems.length / 100);
      
      // Walk backwards, jumping a whole step while the elements start after the offset.
      for(int i = elems.length - 1; i >= 0; i--) {
        RfDefElement r = null;
        if(i - step >= 0) {
          r = elems[i - step];
          if(r.getChildren() == elements) {
            continue;
          }
          // If the element step places back still starts after the offset, it and every element
          // after it up to i are skipped unchecked. For example, with step 100 at i = 350, i drops
          // to 250 and the loop's decrement resumes at 249.
          if(r.getStartOffset() > offset) {
            i -= step;
            continue;
          }
        }
        RfDefElement el = elems[i];
        if(el.getChildren() == elements) {
          continue;
        }
        // Action blocks count only when their named element exists and is not hidden.
        if(el instanceof RfActionBlockDef) {
          RfNamedElement ne = ((RfActionBlockDef) el).getNamedElement();
          if(ne == null || isHidden(ne)) {
            continue;
          }
        }
        if(accepts(el)) {
          int end = el.getEndOffset();
          // An end of -1 is treated as open-ended and never stops the scan.
          if(end != -1 && end < offset) {
            return last;
          }
          int start = -1;
          // For a type alias that is not a forward typedef, the start is taken from its data
          // type's offset. If there is no data type, start stays -1 and the element passes the
          // start check.
          if(el instanceof RfTypeAliasDef && !(el.getNamedElement() instanceof RfForwardTypedef)) {
            DataType dt = el.getDataType(el.getNamedElement());
            if(dt != null) {
              start = dt.getOffset();
            }
          } else {
            start = el.getStartOffset();
          }
          if(start <= offset) {
            // A nested candidate must lie wholly inside the current match, with both its start and
            // end offsets contained, before it replaces last.
            if(last == null || last.containsOffset(el.getStartOffset()) && last.containsOffset(el.getEndOffset())) {
              last = el;
              last = findInnermostElement(offset, last, el.getChildren());
              return last;
            }
          }
        }
      }
      return last;
      
    } catch(Exception ex) {
      DVTLogger.INSTANCE.logError(ex);
      return null;
    }
  }
  
  /**
   * Resolves the project through the editor input's IFile adapter, returning null at the first
   * missing link.
   */
  private IProject getProject(final ITextEditor textEditor) {
    
    if(textEditor == null) {
      return null;
    }
    
    IEditorInput editorInput = textEditor.getEditorInput();
    if(editorInput == null) {
      return null;
    }
    
    IFile ifile = editorInput.getAdapter(IFile.class);
    if(ifile == null) {
      return null;
    }
    
    return ifile.getProject();
  }
  
  /**
   * Returns an empty list for a configuration of another kind or when the file, project or model
   * is missing.
   */
  @Override
  protected List<BreadcrumbSegment> getSegments(final AbstractBreadcrumbConfiguration configuration) {
    
    List<BreadcrumbSegment> segments = new ArrayList<>();
    
    if(!(configuration instanceof ScopeBreadcrumbConfiguration)) {
      return segments;
    }
    
    IFile ifile = ((ScopeBreadcrumbConfiguration) configuration).getFile();
    if(ifile == null) {
      return segments;
    }
    
    IProject project = ifile.getProject();
    if(project == null) {
      return segments;
    }
    
    RfProject vlogProject = RfManager.getInstance().getVlogProject(project);
    if(vlogProject == null) {
      return segments;
    }
    
    IRfBreadcrumbElement elem = ((ScopeBreadcrumbConfiguration) configuration).getBreadcrumbElement();
    // With no element, the list is built directly in display order: root, then the enclosing
    // library if any, then the file's named element. The file element is left out when it is
    // encrypted or equal to the library, so the same node is not shown twice.
    if(elem == null) {
      RfFileDef file = vlogProject.getFile(ifile);
      
      segments.add(ROOT_SEGMENT);
      if(file == null) {
        // The file is not known to the project model.
        return segments;
      }
      
      RfLibrary library = file.getEnclosingLibrary();
      if(library != null) {
        segments.add(new BreadcrumbSegment(library));
      }
      
      RfNamedElement ne = file.getNamedElement();
      if(ne != null && !ne.isInsideEncrypted() && !ne.equals(library)) {
        segments.add(new BreadcrumbSegment(ne));
      }
      
      return segments;
    }
    
    // Added before the walk, the macro and its member segments end up deepest once the list is
    // reversed.
    addMacroSegment(configuration, segments, ifile, vlogProject, elem);
    
    // Each pass maps a definition to its named element and then moves to the enclosing scope. The
    // walk ends when the scope is null or not a breadcrumb element, because getEnclosingElement
    // returns null in that case.
    while(elem != null) {
      if(elem instanceof RfDefElement) {
        elem = ((RfDefElement) elem).getNamedElement();
      }
      
      if(elem instanceof RfNamedElement && ((RfNamedElement) elem).isInsideEncrypted()) {
        elem = (IRfBreadcrumbElement) getEnclosingElement(elem);
        continue;
      }
      
      if(isAnonymousBlock(elem) || isRedundantForBlock(elem)) {
        elem = (IRfBreadcrumbElement) getEnclosingElement(elem);
        continue;
      }
      
      // Only these named kinds get a segment. Other kinds are passed through without appearing in
      // the breadcrumb.
      boolean matchedType = elem instanceof RfLibrary || elem instanceof RfModule || elem instanceof RfProgram || elem instanceof RfInterface || elem instanceof RfChecker || elem instanceof RfCovergroup || elem instanceof RfConfiguration || elem instanceof RfFunction || elem instanceof RfClass || elem instanceof RfPackage || elem instanceof RfTypeAlias || elem instanceof RfGenerateBlock || elem instanceof RfPrimitive || elem instanceof RfInstance || elem instanceof RfActionBlock || elem instanceof RfAssertExpect;
      
      if(matchedType) {
        segments.add(new BreadcrumbSegment(elem));
      }
      
      elem = (IRfBreadcrumbElement) getEnclosingElement(elem);
    }
    
    // The list runs innermost to outermost here, so the root goes last and the reverse puts it
    // first.
    segments.add(ROOT_SEGMENT);
    
    Collections.reverse(segments);
    return segments;
  }
  
  // Add a segment for the defining macro if needed.
  private void addMacroSegment(final AbstractBreadcrumbConfiguration configuration, final List<BreadcrumbSegment> segments, final IFile ifile, final RfProject vlogProject, final IRfBreadcrumbElement bcElem) {
    
    // Nothing is added unless the tooltip target at the cursor resolves to a macro.
    PositionalTooltipsNamedElementAndOffsetWrapper wrapper = findMacroWrapper(configuration, ifile, vlogProject, bcElem);
    if(wrapper == null) {
      return;
    }
    
    RfNamedElement ne = wrapper.getElement();
    if(!(ne instanceof VlogMacroInfo)) {
      return;
    }
    
    segments.add(new BreadcrumbSegment(ne));
    
    addMemberSegments(wrapper, ne, bcElem, segments);
    
  }
  
  /**
   * Only anonymous action blocks or assert/expect blocks are hidden, and only while the preference
   * to show unnamed blocks is off.
   */
  private boolean isAnonymousBlock(final IRfBreadcrumbElement elem) {
    if(elem instanceof RfActionBlock || elem instanceof RfAssertExpect) {
      if(!((RfNamedElement) elem).isAnonymous()) {
        return false;
      }
      
      return !isShowAnonymousBlocks();
    }
    return false;
  }
  
  // A begin-end block with content directly inside a for/foreach is redundant.
  private boolean isRedundantForBlock(final IRfBreadcrumbElement elem) {
    // Returns true only for an action block that has begin-end, has at least one member and sits
    // directly inside a for or foreach action block.
    if(!(elem instanceof RfActionBlock)) {
      return false;
    }
    
    RfNamedElement parent = (RfNamedElement) elem.getEnclosingScope();
    
    boolean hasForParent = parent instanceof RfActionBlock && ((RfActionBlock) parent).isForOrForeach();
    boolean hasBeginEnd = ((RfActionBlock) elem).hasBeginEnd() && hasContent(elem);
    
    if(hasForParent && hasBeginEnd) {
      return true;
    }
    
    return false;
  }
  
  private boolean isShowAnonymousBlocks() {
    return VlogPlugin.getInstance().getLspStore().getBoolean(PrefConst.showScopeBreadcrumbUnnamedActionBlocks);
  }

  // A block has content when it has members.
  private boolean hasContent(final IRfBreadcrumbElement elem) {
    Collection<RfNamedElement> members = ((RfNamedElement) elem).getMembers();
    return members != null && !members.isEmpty();
  }

  private IRfScopeElement getEnclosingElement(final IRfBreadcrumbElement elem) {
    
    IRfScopeElement enclosingScope = elem.getEnclosingScope();
    if(!(enclosingScope instanceof IRfBreadcrumbElement)) {
      return null;
    }
    
    return enclosingScope;
  }
  
  /**
   * Libraries never yield a macro. Otherwise the element is cast to a named element, and its
   * declaration start is paired with the cursor position from the configuration. Resolution needs
   * an editor already registered for the file's parser path; without one, the result is null.
   */
  private PositionalTooltipsNamedElementAndOffsetWrapper findMacroWrapper(final AbstractBreadcrumbConfiguration configuration, final IFile ifile, final RfProject vlogProject, final IRfBreadcrumbElement bcElem) {
    
    if(bcElem instanceof RfLibrary) {
      return null;
    }
    
    RfFileDef file = vlogProject.getFile(ifile);
    if(file == null) {
      return null;
    }
    
    IRfNamedElement ne = (IRfNamedElement) bcElem;
    IRfDefElement decl = ne.getDeclaration();
    if(decl == null) {
      return null;
    }
    
    int declOffset = decl.getStartOffset();
    int offset = ((ScopeBreadcrumbConfiguration) configuration).getPosition();
    
    DVTEditor editor = vlogProject.getEditor(file.getParserPath());
    if(editor == null) {
      return null;
    }
    
    return VlogParameterHintsUtils.getInstance().resolveTooltipTarget(vlogProject, ifile, editor, offset, declOffset);
  }
  
  private void addMemberSegments(final PositionalTooltipsNamedElementAndOffsetWrapper wrapper, final RfNamedElement ne, final IRfBreadcrumbElement bcElem, final List<BreadcrumbSegment> segments) {
    // Members whose declaration ends where the macro name begins get a segment. For example, an
    // offset of 120 and a three-letter macro name give an end position of 117.
    int endPos = wrapper.getOffset() - ((VlogMacroInfo) ne).getName().length();
    
    Collection members = ((IRfNamedElement) bcElem).getMembers(true, true);
    
    if(members == null) {
      return;
    }
    
    // The raw collection is cast to named elements unchecked, so a member of any other type would
    // throw here.
    for(IRfNamedElement member : (Collection<IRfNamedElement>) members) {
      IRfDefElement declaration = member.getDeclaration();
      
      if(declaration == null) {
        continue;
      }
      // Members are only considered while the show-unnamed-blocks preference is on; with it off,
      // no member segment is ever added.
      if(!isShowAnonymousBlocks()) {
        continue;
      }
      if(isExcluded(member)) {
        continue;
      }
      if(member instanceof RfActionBlock && ((RfActionBlock) member).isSimpleBeginEnd()) {
        continue;
      }
      
      if(declaration.getEndOffset() == endPos) {
        segments.add(new BreadcrumbSegment(member));
      }
    }
  }
  
  /**
   * Accepts only the fifteen definition kinds listed here. findInnermostElement uses it, so
   * definitions of any other kind are passed over during the scan.
   */
  @Override
  public boolean accepts(final IRfBreadcrumbElement elem) {
    
    if(elem instanceof RfModuleDef || elem instanceof RfProgramDef || elem instanceof RfInterfaceDef || elem instanceof RfCheckerDef || elem instanceof RfCovergroupDef || elem instanceof RfConfigurationDef || elem instanceof RfFunctionDef || elem instanceof RfTypeAliasDef || elem instanceof RfClassDef || elem instanceof RfPackageDef || elem instanceof RfGenerateBlockDef || elem instanceof RfPrimitiveDef || elem instanceof RfInstanceDef || elem instanceof RfActionBlockDef || elem instanceof RfAssertExpectDef) {
      return true;
    }
    
    // Rest of the def elements are excluded.
    return false;
  }
}
