/*
 * Builds editor hyperlinks for the Verilog/VHDL reflection model. It can link a method or
 * constraint to the first overridden implementation in its parent classes or interfaces, and count
 * child overrides. It can link a name to its type, instance, entity or architecture declaration,
 * choosing among these with the elaborated design instance for the element's declaration path. It
 * can pick the next usage of an enum element or parameter after the caret, and build a "jump to
 * connected TLM port" link. That link finds the port's references and checks each hid's access
 * chain against the breadcrumb objects and the clicked element/scope stack. The port link keeps
 * state between calls: updateNonGuiPart fills connectedHit or the tree rooted at rootNode, and
 * updateGuiPart reads them, so the non-GUI step has to run first.
 */
package ro.evvono.vlogdt.ui.editor.hyperlink;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiPredicate;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IDVTHyperlink;
import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.model.reflection.IRfClassElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbInput;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbSegment;
import ro.evvono.dvt.ui.editor.hyperlink.DVTHyperlinkDetector;
import ro.evvono.dvt.ui.editor.hyperlink.DVTHyperlinkMessages;
import ro.evvono.dvt.ui.editor.pathmanager.DesignPathManager;
import ro.evvono.dvt.ui.editor.vhbreadcrumb.VHBreadcrumbViewer;
import ro.evvono.dvt.ui.search.SearchHit;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.TypeParametersUtils;
import ro.evvono.vlogdt.hyperlink.tlmtreeviewer.JumpToTLMPathNode;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfConstraint;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfInstance;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfSpecializedClass;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.model.reflection.util.RfUtils;
import ro.evvono.vlogdt.model.reflection.util.RfUtilsBase;
import ro.evvono.vlogdt.model.reflection.util.RfWNamedElementAndScope;
import ro.evvono.vlogdt.model.reflection.util.VlogRfGUIReferencesUtils;
import ro.evvono.vlogdt.model.reflection.util.VlogUsagesFilteringWrapper;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmBase;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmObject;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmObjectInstance;
import ro.evvono.vlogdt.ui.search.text.VlogSearchHit;

/**
 * Subclasses supply the editor-to-file lookup and the display of the connected-port tree;
 * everything else here is shared, and the helpers hold no per-instance state.
 */
public abstract class RfHyperlinkDetectorCommon extends DVTHyperlinkDetector {

  /**
   * Fallback kind label put in the "open instance type declaration" text whenever
   * RfUtils.getKindLabel returns an empty string.
   */
  protected static final String MODULE_LABEL = "Module";

  private static final EnumSet<HidFlatteningOption> FLATTENING_OPTIONS = EnumSet.of(
      HidFlatteningOption.IGNORE_IMPLICITS,
      HidFlatteningOption.IGNORE_SELECTS,
      HidFlatteningOption.IGNORE_OBJECTS_IN_SELECTS,
      HidFlatteningOption.IGNORE_METHOD_CALLS);

  /**
   * Finds and adds open super implementation link if any
   */
  public void addSuperImplementationLink(final IRegion region, IProject file, List<IDVTHyperlink> result,
      IRfNamedElement memberToFind, String memberName) {

    // Only functions and constraints can have a super implementation here; any other member adds
    // nothing to result.
    if ((!(memberToFind instanceof RfFunction)) && !(memberToFind instanceof RfConstraint)) {
      return;
    }

    boolean isFunction = memberToFind instanceof RfFunction;

    // The member must sit directly in a class; members of other type containers get no super link.
    RfNamedElement closestTypeContainer = ((RfNamedElement) memberToFind).getClosestTypeContainer();

    if (!(closestTypeContainer instanceof RfClass)) {
      return;
    }
    // Functions qualify only when virtual or a constructor; constraints skip this test.
    if (isFunction && !(((RfFunction) memberToFind).isVirtual()
        || ((RfFunction) memberToFind).isConstructor())) {
      return;
    }

    RfNamedElement superImplementation = null;

    // Walks the single-parent chain nearest-first and stops at the first same-named local member
    // that is not inside encrypted code, so an encrypted override lets the search go on to the
    // grandparent.
    RfClass parentClass = ((RfClass) closestTypeContainer).getParent();

    while (parentClass != null) {
      superImplementation = isFunction ?
          parentClass.getLocalMember(RfFunction.class, memberName, true) :
          parentClass.getLocalMember(RfConstraint.class, memberName, true);
      if (null != superImplementation && !superImplementation.isInsideEncrypted()) {
        break;
      }
      parentClass = parentClass.getParent();
    }

    // The parent chain gave nothing usable, so interface classes are searched next, starting from
    // the interfaces of the member's own class.
    if ((null == superImplementation) || superImplementation.isInsideEncrypted()) {
      // this is for interface classes.

      List<RfClass> classDeque = new ArrayList<>(
          getParentInterfaceList((RfClass) closestTypeContainer));

      // The list acts as a FIFO queue (remove(0) plus addAll at the end), so interfaces are
      // visited breadth-first, nearer ones before inherited ones.
      while (!classDeque.isEmpty()) {
        RfClass currentClass = classDeque.remove(0);

        superImplementation = isFunction ?
            currentClass.getLocalMember(RfFunction.class, memberName, true) :
            currentClass.getLocalMember(RfConstraint.class, memberName, true);

        if (null != superImplementation && !superImplementation.isInsideEncrypted()) {
          break;
        }

        // Never null, so addAll is safe even for classes with no interfaces.
        Collection<RfClass> parentInterfaces = getParentInterfaceList(currentClass);
        classDeque.addAll(parentInterfaces);
      }

    }

    // Checked again because the interface loop can end on an exhausted queue with the last
    // looked-up member still encrypted or null.
    if (superImplementation != null && !superImplementation.isInsideEncrypted()) {
      RfNamedElementActionHyperlink implementationHyperlink = null;

      // Extern functions link to their out-of-class definition; if that definition is missing no
      // link is added at all, rather than falling back to the prototype.
      if (isFunction && superImplementation.isExtern()) {
        RfDefElement superMethodImplementation = ((RfFunction) superImplementation).getImplementation();
        if (superMethodImplementation != null) {
          implementationHyperlink = RfUtils.createDefHyperlinkWithName(superMethodImplementation,
              memberName, file, region);
        } else {
          return;
        }
      } else {
        implementationHyperlink = RfUtils.createHyperlinkWithText(superImplementation, file, region,
            memberName);
      }
      // Either helper may return null, in which case nothing is added.
      if (null == implementationHyperlink)
        return;
      result.add(createHyperlink(implementationHyperlink, DVTHyperlinkMessages.openSuperImplementation));
    }

  }

  /**
   * Turns a null interface list into an empty mutable list so callers can copy, iterate and addAll
   * without null checks.
   */
  private Collection<RfClass> getParentInterfaceList(RfClass classToSearch) {
    List<RfClass> parentInterfaces = classToSearch.getParentInterfaces();
    if (parentInterfaces == null) {
      return new ArrayList<RfClass>();
    }
    return parentInterfaces;
  }

  /**
   * Go through all children and search in each for a new implementation of
   * <code>matchFunction</code>. If a new implementation is found, increase the
   * counter. If none of the children or none of the subchildren implement the
   * <code>matchFunction</code>, the counter stays 0. At the end, return the sum of
   * all counters.
   * 
   * @param rootClass     the class in which <code>matchFunction</code> is (super
   *                      function)
   * @param classToSearch class where to search in first children and then all
   *                      subchildren
   * @return the number of implementations found and the first implementation
   */
  public FirstImplementationNrOfImplementationsPair countImplementations(
      RfClass rootClass, RfClass classToSearch, RfFunction matchFunction, Set<RfClass> visitedClasses,
      Set<RfFunction> allImplementingFunctions) {

    // Depth-first over all descendants: each child's count is summed first, then this class's own
    // override is checked. Example: root A declares f, child B overrides f, grandchild C overrides
    // f; C gives (1, C.f), B gives 1 + 1 = 2 with first = B.f (its own override replaces C.f), and
    // A adds nothing since its f is matchFunction, so the result is (2, B.f).
    int counter = 0;
    RfFunction firstImplementation = null;

    // visitedClasses stops the recursion from looping on a cyclic child graph; a class seen again
    // is only logged, its children are not walked again, and the local-member check below still
    // runs for it.
    if (!visitedClasses.contains(classToSearch)) {
      visitedClasses.add(classToSearch);

      Collection<RfClass> children = classToSearch.getChildren();
      if (null != children && !children.isEmpty()) {
        for (RfClass child : children) {
          // add the number of implementations from the current children
          FirstImplementationNrOfImplementationsPair pair = countImplementations(rootClass, child, matchFunction,
              visitedClasses, allImplementingFunctions);

          counter += pair.count;
          // Keeps the first non-null implementation reported by the children in iteration order;
          // an override in this class replaces it below.
          if (firstImplementation == null) {
            firstImplementation = pair.function;
          }
        }
      }
    } else {
      // chain detected in count implementations
      DVTLogger.INSTANCE.logInfo("[Open Child Implementation] Chain detection in computing children tree "
          + "for class " + rootClass.getName() + "\n These are visited classes: "
          + DVTStringUtil.joinIterable(visitedClasses, ","));
    }

    RfFunction foundImplementation = classToSearch.getLocalMember(RfFunction.class, matchFunction.getName(),
        true);
    if (null != foundImplementation) {
      // Identity comparison keeps the super function itself from counting when rootClass is the
      // class being searched.
      if (!foundImplementation.isInsideEncrypted() && matchFunction != foundImplementation) {
        firstImplementation = foundImplementation;

        counter++;
        // The collecting set is optional; when given, every counted override is recorded once.
        if ((allImplementingFunctions != null) && !allImplementingFunctions.contains(firstImplementation)) {
          allImplementingFunctions.add(firstImplementation);
        }
      }
    }
    return new FirstImplementationNrOfImplementationsPair(counter, firstImplementation);
  }

  /**
   * Special case for arrays: if clicked member is instance list - then no need
   * to have intermediary page.
   */
  protected void addHyperlink(List<IDVTHyperlink> result, IRfNamedElement scope,
      RfNamedElementActionHyperlink fileHyperlink, String HYPERLINK_TEXT) {
    // Instance lists and null links add nothing, so callers can pass a link straight from a
    // factory that may fail.
    if ((scope instanceof RfInstance.RfInstanceList) || fileHyperlink == null) {
      return;
    }
    result.add(createHyperlink(fileHyperlink, HYPERLINK_TEXT));
  }

  protected void addHyperlinks(List<IDVTHyperlink> result, IDVTHyperlink fileHyperlink,
      IDVTHyperlink arhHyperlink, boolean checkedAstRepresentation) {
    // Without the AST-representation check the links go to the front of the list, file link at
    // index 0 and architecture link at index 1; inserting at index 1 requires the list to already
    // hold at least one link. With the check they are simply appended in the same order.
    if (!checkedAstRepresentation) {
      if (fileHyperlink != null) {
        result.add(0, fileHyperlink);
      }
      if (arhHyperlink != null) {
        result.add(1, arhHyperlink);
      }
    } else {
      if (fileHyperlink != null) {
        result.add(fileHyperlink);
      }
      if (arhHyperlink != null) {
        result.add(arhHyperlink);
      }
    }
  }

  protected IDVTHyperlink createArchitectureLink(IRfDesignElement architecture, IProject project,
      IRegion region) {

    if (architecture == null) {
      return null;
    }

    // A non-architecture element (such as an entity) is replaced by its architecture; the result
    // must really be a VHDL architecture or no link is made.
    if (architecture.getKind() != IRfNamedElement.ElementKind.VHDL_ARCHITECTURE) {
      architecture = architecture.getArchitecture();
    }
    if (architecture == null) {
      return null;
    }

    if (architecture.getKind() != IRfNamedElement.ElementKind.VHDL_ARCHITECTURE) {
      return null;
    }
    RfNamedElementActionHyperlink architectureFileHyperlink = RfUtils.createHyperlink(architecture,
        project, region);
    if (architectureFileHyperlink == null) {
      return null;
    }
    return createHyperlink(architectureFileHyperlink,
        DVTHyperlinkMessages.getMessage(DVTHyperlinkMessages.openArchitectureDeclaration,
            architecture.getName()));
  }

  /**
   * Mutable result holder for countImplementations: count is the number of overrides found in a
   * subtree and function is the one chosen as first, null when count is 0.
   */
  public static class FirstImplementationNrOfImplementationsPair {

    public int count;
    public RfFunction function;

    public FirstImplementationNrOfImplementationsPair(int count, RfFunction function) {
      super();
      this.count = count;
      this.function = function;
    }
  }

  public SearchHit findUsageHit(int lastCaretOffset, ParserPath thisFilePath, RfProject project,
      IRfNamedElement declaration, IRfScopeElement super_scope) {

    // Only enum elements and parameters get a usage hit; any other declaration returns null.
    if (!(declaration instanceof RfField))
      return null;

    if (!(((RfField) declaration).isEnumElement() || ((RfField) declaration).isParameter()))//needed only for enums & parameters
      return null;

    // The predicate given to the filtering wrapper is false only for operator hids that occur as a
    // case item expression, and true for every other hid.
    BiPredicate<IHidObject, IRfClassElement> onFailLambda = (hid, mem) -> {
      return isNotCaseItemOperator(hid);
    };

    VlogUsagesFilteringWrapper filterDummy = new VlogUsagesFilteringWrapper(onFailLambda, true);

    Set<SearchHit> hits = VlogRfGUIReferencesUtils.collectReferences(declaration, super_scope,
        project.getProject(), filterDummy);

    if (hits == null || hits.isEmpty()) {
      return null;
    }

    // A single hit is returned as is, even without a path.
    if (hits.size() == 1) {
      return hits.iterator().next();
    }

    SearchHit closestHitBeforeSearchLoc = null;
    SearchHit closestHitAfterSearchLoc = null;

    // Hits without a path are ignored. One variable ends up holding the smallest hit overall by
    // (path, end offset); the other holds the smallest hit that lies after the caret in that same
    // order.
    for (SearchHit searchHit : hits) {
      if (searchHit.getPath() == null) {
        continue;
      }

      if (isBetterHit(closestHitAfterSearchLoc, searchHit)) {
        closestHitAfterSearchLoc = searchHit;
      }

      if (isBetterHitAt(closestHitBeforeSearchLoc, searchHit, thisFilePath, lastCaretOffset)) {
        closestHitBeforeSearchLoc = searchHit;
      }
    }

    // Prefers the next hit after the caret and wraps to the first hit overall. Example: hits in
    // this file ending at 10, 50 and 90: caret at 60 gives the hit ending at 90; caret at 95 gives
    // none after it, so the one ending at 10 is returned.
    if (closestHitBeforeSearchLoc == null)
      return closestHitAfterSearchLoc;
    else
      return closestHitBeforeSearchLoc;
  }

  /**
   * Non-operator hids always pass; operators pass unless flagged as a case item expression.
   */
  private boolean isNotCaseItemOperator(IHidObject hid) {
    if (hid instanceof RfHidOperator)
      return !((RfHidOperator) hid).hasOccurrence(HidOperatorQualifier.IS_CASE_ITEM_EXPRESSION);
    else
      return true;
  }

  /**
   * Ordering is path first, then end offset within the same path; on an exact tie the hit already
   * held is kept.
   */
  private boolean isBetterHit(SearchHit oldHit, SearchHit newHit) {
    if (oldHit == null)
      return true;

    if (newHit.getPath().compareTo(oldHit.getPath()) < 0)
      return true;

    if (newHit.getPath().equals(oldHit.getPath()) && newHit.getEndOffset() < oldHit.getEndOffset()) {
      return true;
    }

    return false;
  }

  private boolean isBetterHitAt(SearchHit closestHitBefore, SearchHit newHitAfter,
      ParserPath thisFilePath, int lastCaretOffset) {
    // A hit in an earlier file, or in this file ending at or before the caret, is never chosen as
    // the next hit.
    if (newHitAfter.getPath().compareTo(thisFilePath) < 0)
      return false;

    if (newHitAfter.getPath().equals(thisFilePath)
        && newHitAfter.getEndOffset() <= lastCaretOffset)
      return false;

    if (closestHitBefore == null)
      return true;

    // Among hits after the caret, the one earliest in (path, end offset) order wins; equal end
    // offsets keep the older one.
    if (newHitAfter.getPath().compareTo(closestHitBefore.getPath()) > 0)
      return false;

    if (newHitAfter.getPath().equals(closestHitBefore.getPath())
        && newHitAfter.getEndOffset() >= closestHitBefore.getEndOffset()) {
      return false;
    }

    return true;
  }

  /**
   * verifies if a rfscopeelement is a port from uvm library, i.e. a field whose
   * type is a subclass of uvm_port_base.
   */
  public static boolean isUvmPortField(IRfNamedElement element) {
    if (!(element instanceof RfField)) {
      return false;
    }

    RfField field = (RfField) element;

    // Only a resolved class type can be checked; an unresolved or non-class type gives false.
    IRfNamedElement type = field.getResolvedType(true);

    if (type == null) {
      return false;
    }

    if (!(type instanceof RfClass)) {
      return false;
    }

    RfClass typeAsClass = (RfClass) type;

    // The boolean is passed straight to isSubClass; only the class name is matched here.
    return typeAsClass.isSubClass("uvm_port_base", true);
  }

  /**
   * Wraps an existing link: label and region come from myHyperlink, while the target is found
   * lazily by updateNonGuiPart.
   */
  public IDVTHyperlink createConnectedPortLink(ITextEditor editor, RfNamedElementActionHyperlink myHyperlink) {

    return new IDVTHyperlink() {

      // Root of the connection tree, set by updateNonGuiPart when more than one connection is
      // found; passed to updateTlmTree and null until then.
      JumpToTLMPathNode rootNode;

      // Non-null means a single connection was found and updateGuiPart jumps to it directly; null
      // means the tree is shown.
      private SearchHit connectedHit;

      @Override
      public String getTypeLabel() {
        return myHyperlink.getTypeLabel();
      }

      @Override
      public String getHyperlinkText() {
        return DVTHyperlinkMessages.jumpToConnectedTLMPort;
      }

      @Override
      public IRegion getHyperlinkRegion() {
        return myHyperlink.getHyperlinkRegion();
      }

      @Override
      public void updateGuiPart() {
        // If updateNonGuiPart has not run or found several connections, connectedHit is null and
        // the tree path is taken.
        if (connectedHit == null) {
          updateTlmTree(myHyperlink, rootNode);
        } else {
          jumpToHit(connectedHit);
        }
      }

      private void jumpToHit(SearchHit connectedHits) {
        // The hit's project and path locate the workspace file; a zero-length region at the hit's
        // start offset moves the editor there.
        IFile file = DVTFileUtils.getInstance().getFile(connectedHits.getProject(),
            connectedHits.getPath().toString());
        if (file == null)
          return;
        DVTFileUtils.getInstance().reportRegion(file, new Region(connectedHits.getStartOffset(), 0));
      }

      @Override
      public boolean updateNonGuiPart() {

        // The search context comes from the breadcrumb of a DVTEditor; any other editor, or a
        // breadcrumb with no input, gives no link.
        if (!(editor instanceof DVTEditor)) {
          return false;
        }

        Object viewer = ((DVTEditor) editor).getViewer(VHBreadcrumbViewer.class);
        if (!(viewer instanceof VHBreadcrumbViewer)) {
          return false;
        }

        BreadcrumbInput input = ((VHBreadcrumbViewer) viewer).getInput();

        if (input == null || input.getSegments2() == null) {
          return false;
        }

        List<BreadcrumbSegment> segments = input.getSegments2();
        List<RfXvmBase> breadcrumbBasedObjectsStack = new ArrayList<RfXvmBase>();

        // Collects the segments from last to first, so the list starts with the last breadcrumb
        // segment; any segment that is not an RfXvmBase object cancels the link.
        for (int i = segments.size() - 1; i >= 0; i--) {

          IRfBreadcrumbElement element = segments.get(i).getElement();

          if (element instanceof RfXvmBase) {
            breadcrumbBasedObjectsStack.add((RfXvmBase) element);
          } else {
            return false;
          }

        }

        final IDocument document = ((DVTEditor) editor).getDocument();
        if (document == null) {
          return false;
        }

        IFile thisFile = getFileForEditor(editor);

        if (thisFile == null) {
          return false;
        }

        RfProject project = RfManager.getInstance().getVlogProject(myHyperlink.getProject());

        if (project == null) {
          return false;
        }

        // Resolves the element under the hyperlink offset together with its chain of enclosing
        // element/scope pairs.
        RfWNamedElementAndScope elementAndScope = RfUtilsBase.findNamedElementAndScope(project, editor,
            document, myHyperlink.getHyperlinkRegion().getOffset(), null, false);

        if (elementAndScope == null) {
          return false;
        }

        List<RfWNamedElementAndScope> refsListFromWhereWasCalled = new ArrayList<>();
        Deque<RfWNamedElementAndScope> stack = elementAndScope.getElementAndScopeStack();

        // pollLast drains the deque into the list, reversing it, so the list holds the deque's
        // last entry first; the deque is left empty.
        while (!stack.isEmpty()) {
          refsListFromWhereWasCalled.add(stack.pollLast());
        }

        // Each reference found for the port is tested with matchesConnectHid against the clicked
        // element and both context lists.
        BiPredicate<IHidObject, IRfClassElement> onFailTransform = (hid, element) -> {
          return matchesConnectHid(hid, element, myHyperlink.getElement(),
              breadcrumbBasedObjectsStack, refsListFromWhereWasCalled);
        };

        VlogUsagesFilteringWrapper extraFilter = new VlogUsagesFilteringWrapper(onFailTransform, false);

        Set<SearchHit> hits = VlogRfGUIReferencesUtils.collectReferences(myHyperlink.getElement(),
            myHyperlink.getParentScope(), myHyperlink.getProject(), extraFilter);

        if (hits == null || hits.isEmpty()) {
          return false;
        }

        // A single reference becomes the direct jump target, but only if it is a VlogSearchHit.
        if (hits.size() == 1) {
          SearchHit theOnlyHit = hits.iterator().next();
          if (!(theOnlyHit instanceof VlogSearchHit)) {
            return false;
          }

          this.connectedHit = theOnlyHit;
          return true;
        }

        // multiple connections found, make the tree
        List<SearchHit> connectedHitsList = new ArrayList<>();

        // Non-Verilog hits and hits whose file can't be resolved are dropped.
        for (SearchHit searchHit : hits) {
          if (!(searchHit instanceof VlogSearchHit)) {
            continue;
          }

          IFile hitFile = DVTFileUtils.getInstance().getFile(searchHit.getProject(),
              searchHit.getPath().toString());

          if (hitFile == null) {
            continue;
          }

          // A hit in this file ending exactly at the hyperlink offset is the clicked port itself,
          // so it becomes the tree root and is not listed as a connection.
          if (hitFile.equals(thisFile) &&
              (searchHit.getEndOffset() == myHyperlink.getHyperlinkRegion().getOffset())) {
            //this hit actually creates the rootnode.
            rootNode = new JumpToTLMPathNode(null, searchHit);
            continue;
          }

          connectedHitsList.add(searchHit);
        }

        // Without such a hit the root is labelled with the clicked line as "number: trimmed text",
        // the number being one-based: an offset on line index 11 gives "12: ...". A bad offset is
        // only logged and leaves rootNode null.
        if (rootNode == null) {
          try {
            IRegion line = document.getLineInformationOfOffset(getHyperlinkRegion().getOffset());
            String lineStr = document.get(line.getOffset(), line.getLength()).trim();
            int lineNr = document.getLineOfOffset(line.getOffset()) + 1;

            rootNode = new JumpToTLMPathNode(null, lineNr + ": " + lineStr);
          } catch (BadLocationException e) {
            DVTLogger.INSTANCE.logError(e);
          }
        }

        // With no remaining connections or no root there is nothing to show, so no link is
        // offered.
        if (connectedHitsList.isEmpty() || rootNode == null) {
          return false;
        }

        // Exactly one connection besides the root: jump directly instead of building a tree.
        if (connectedHitsList.size() == 1) {
          // if a single hit, then just jump in the update gui part.
          this.connectedHit = connectedHitsList.get(0);
          return true;
        }

        // let's sort the hits
        Collections.sort(connectedHitsList, (SearchHit a, SearchHit b) -> {
          int res = a.getPath().compareTo(b.getPath());
          if (res != 0) {
            return res;
          }
          return Integer.valueOf(a.getStartOffset()).compareTo(b.getStartOffset());
        });

        // first hit goes in the tree mandatory, so no verifications required here.
        SearchHit connectHit = connectedHitsList.get(0);
        String thisFileKey = connectHit.getPath().toString();

        JumpToTLMPathNode secondLevelNode = new JumpToTLMPathNode(rootNode, thisFileKey);
        rootNode.addChild(secondLevelNode);

        JumpToTLMPathNode thirdLevelNode = new JumpToTLMPathNode(secondLevelNode, connectHit);
        secondLevelNode.addChild(thirdLevelNode);

        for (int i = 1; i < connectedHitsList.size(); i++) {
          String newFileKey = connectedHitsList.get(i).getPath().toString();

          // A new file node is started only when the path changes, which works because the list is
          // sorted by path.
          if (!thisFileKey.equals(newFileKey)) {
            thisFileKey = newFileKey;
            secondLevelNode = new JumpToTLMPathNode(rootNode, thisFileKey);
            rootNode.addChild(secondLevelNode);
          }

          thirdLevelNode = new JumpToTLMPathNode(secondLevelNode, connectedHitsList.get(i));
          secondLevelNode.addChild(thirdLevelNode);
        }
        // Cleared so updateGuiPart shows the tree even if an earlier call left a single jump
        // target.
        this.connectedHit = null;
        return true;
      }
    };
  }

  /**
   * Supplies the workspace file open in the editor; returning null makes the connected-port link
   * unavailable.
   */
  protected abstract IFile getFileForEditor(ITextEditor editor);

  /**
   * Dispatches on hid kind, testing operators before plain accesses; any other kind of hid returns
   * true.
   */
  public static boolean matchesConnectHid(IHidObject hid, IRfClassElement member,
      IRfNamedElement originalElement, List<RfXvmBase> refsListFromBreadcrumb,
      List<RfWNamedElementAndScope> refsListFromWhereWasCalled) {
    if (hid instanceof RfHidOperator) {
      return matchesConnectOperator((RfHidOperator) hid, member, originalElement, refsListFromBreadcrumb,
          refsListFromWhereWasCalled);
    }
    if (hid instanceof RfHid) {
      return matchesConnectAccess((RfHid) hid, member, originalElement, refsListFromBreadcrumb,
          refsListFromWhereWasCalled);
    }
    return true;
  }

  private static boolean matchesConnectAccess(RfHid hidAccess, IRfClassElement member,
      IRfNamedElement originalElement, List<RfXvmBase> refsListFromBreadcrumb,
      List<RfWNamedElementAndScope> refsFromWhereWasCalled) {

    // Accesses to a differently named element return true without further checks.
    if (!originalElement.getName().equals(hidAccess.getName())) {
      return true;
    }

    // matchesConnectHidChain returns true at its first mismatch against the context, so in that
    // case this returns true as well.
    if (matchesConnectHidChain(hidAccess, member, refsListFromBreadcrumb, refsFromWhereWasCalled)) {
      return true;
    }

    // the hid chain did not match; filter it out only if one of its accesses is a connect call
    ListContainer<HidAccess> chainAccesses = hidAccess.getAccesses();

    if (chainAccesses == null || chainAccesses.isEmpty()) {
      return true;
    }

    // Returns false as soon as any hid in any of the chain's accesses is named "connect";
    // otherwise true.
    for (HidAccess chain : chainAccesses) {
      ListContainer<Hid> hids = chain.getHids();
      for (Hid hid : hids) {
        if (!hid.getName().equals("connect")) {
          continue;
        }
        return false; // we have found a "connect"
      }
    }

    return true;
  }

  public void addTypeDeclarationLinks(List<IDVTHyperlink> result,
      RfNamedElementActionHyperlink fileHyperlink, RfProject project, IRfNamedElement scope,
      ITextEditor editor, boolean checkedAstRepresentation) {

    // Nothing is added unless the editor is a DVTEditor and the link, project, elaboration
    // manager, its memory and the workspace project all exist.
    if (!(editor instanceof DVTEditor)) {
      return;
    }

    if (fileHyperlink == null) {
      return;
    }

    if (project == null) {
      return;
    }

    ELManager elManager = project.getELManager();
    if (elManager == null) {
      return;
    }
    IELMemory mem = elManager.getMemory();
    if (mem == null) {
      return;
    }

    final IProject file = project.getProject();
    if (file == null) {
      return;
    }

    IRegion relativeRegion = fileHyperlink.getHyperlinkRegion();

    DVTEditor dvtEditor = (DVTEditor) editor;
    // A type parameter under the link is resolved to its actual type where possible; otherwise the
    // link targets the scope element itself.
    IRfNamedElement resolvedAssociatedType = TypeParametersUtils.resolveTypeParameterElement(project, mem, dvtEditor,
        scope, fileHyperlink);

    RfNamedElementActionHyperlink fileHyperlinkToAssocType = null;

    if (resolvedAssociatedType != null) {
      // The parent scope of the original link is preferred as context, falling back to its own
      // scope.
      fileHyperlinkToAssocType = RfUtils.createAssocTypeHyperlink(dvtEditor,
          resolvedAssociatedType,
          (fileHyperlink.getParentScope() != null) ? fileHyperlink.getParentScope()
              : fileHyperlink.getScope(),
          file, relativeRegion);
    } else {
      fileHyperlinkToAssocType = RfUtils.createAssocTypeHyperlink(dvtEditor, scope,
          (fileHyperlink.getParentScope() != null) ? fileHyperlink.getParentScope()
              : fileHyperlink.getScope(),
          file, relativeRegion);
    }

    if (fileHyperlinkToAssocType != null) {
      // The new link takes the original link's scope, not the one used to build it.
      fileHyperlinkToAssocType.setScope(fileHyperlink.getScope());
    }

    // Targets inside encrypted code get no type-declaration links at all.
    if (null != fileHyperlinkToAssocType
        && null != fileHyperlinkToAssocType.getElement()
        && fileHyperlinkToAssocType.getElement().isInsideEncrypted()) {
      return;
    }

    String scopeLabel = RfUtils.getKindLabel(scope);

    // An empty kind label gives the generic message; otherwise the label goes into the message
    // text.
    String HYPERLINK_TEXT = scopeLabel.isEmpty() ?
        DVTHyperlinkMessages.openEmptyTypeDeclaration :
        DVTHyperlinkMessages.getMessage(DVTHyperlinkMessages.openTypeDeclaration, scopeLabel);

    // without an elaborated instance, fall back to the instance links or the plain type link
    ElementPath path = DesignPathManager.getInstance().findDeclarationPath(dvtEditor, scope, false);
    // No declaration path means no elaborated instance to consult, so instances get their fallback
    // links and everything else a plain type link.
    if (path == null) {
      if (addInstanceFallbackLinks(result, scope, file, fileHyperlinkToAssocType, checkedAstRepresentation)) {
        return;
      } else {
        addHyperlink(result, scope, fileHyperlinkToAssocType, HYPERLINK_TEXT);
        return;
      }
    }

    // The path may still have no elaborated instance in memory; the same fallbacks apply.
    ELInstance instance = mem.getInstance(path);
    if (instance == null) {
      if (addInstanceFallbackLinks(result, scope, file, fileHyperlinkToAssocType, checkedAstRepresentation)) {
        return;
      } else {
        addHyperlink(result, scope, fileHyperlinkToAssocType, HYPERLINK_TEXT);
        return;
      }
    }

    // Without a type link but with an instance, only an architecture link for a VHDL entity scope
    // can still be offered.
    if (fileHyperlinkToAssocType == null) {//here fileHyperlinkToAssocType can still be null if the first if fails...
      addArchitectureFromEntity(result, scope, file, instance, relativeRegion);
      return;
    }

    IDVTHyperlink architectureHyperlink = null;
    IRfNamedElement assocElem = fileHyperlinkToAssocType.getElement();

    //if we are dealing with vhdl instances, we have to separately add link to instance one and link to entity

    if (scope instanceof RfInstance) {
      // Instances that are not design instances get no links here.
      if (!ELUtils.isDesignInstance(instance)) {
        return;
      }

      IRfNamedElement namedElement = instance.getNamedElement(true);

      RfNamedElementActionHyperlink defHyperlink = RfUtils.createHyperlink(namedElement, file,
          relativeRegion);

      String HYPERLINK_STRING;
      // A reflection-model element is labelled as the instance's type declaration using the kind
      // of the resolved type; any other element is treated as a VHDL entity and gets an
      // architecture link built from the unresolved named element.
      if (namedElement instanceof RfNamedElement) {

        String declarationKind = RfUtils.getKindLabel(assocElem);

        if (declarationKind.isEmpty()) {
          declarationKind = MODULE_LABEL;
        }

        HYPERLINK_STRING = DVTHyperlinkMessages
            .getMessage(DVTHyperlinkMessages.openInstanceTypeDeclaration, declarationKind);

      } else {
        IRfNamedElement declNamedElement = instance.getNamedElement(false);

        HYPERLINK_STRING = DVTHyperlinkMessages.getMessage(DVTHyperlinkMessages.openEntityDeclaration,
            namedElement.getName());
        architectureHyperlink = createArchitectureLink((IRfDesignElement) declNamedElement, file,
            fileHyperlink.getHyperlinkRegion());
      }
      IDVTHyperlink defaultLink = null;
      if (defHyperlink != null) {
        // The definition link keeps the original scope and records the elaborated instance path.
        defHyperlink.setScope(fileHyperlink.getScope());
        defHyperlink.setPath(instance.getPath());
        defaultLink = createHyperlink(defHyperlink, HYPERLINK_STRING);
      }
      addHyperlinks(result, defaultLink, architectureHyperlink, checkedAstRepresentation);
    } else {
      // Non-instance scopes get the plain type link plus, for VHDL entities, the architecture of
      // this instance.
      addHyperlink(result, scope, fileHyperlinkToAssocType, HYPERLINK_TEXT);
      addArchitectureFromEntity(result, scope, file, instance, relativeRegion);
    }
  }

  /**
   * Returns false, adding nothing, when the scope is not an instance or there is no target
   * element, so the caller adds a plain type link instead; otherwise adds the instance link, plus
   * an architecture link for non-RfNamedElement targets, and returns true.
   */
  private boolean addInstanceFallbackLinks(List<IDVTHyperlink> result, IRfNamedElement scope,
      IProject file, RfNamedElementActionHyperlink fileHyperlinkToAssocType,
      boolean checkedAstRepresentation) {
    if (!(scope instanceof RfInstance) || fileHyperlinkToAssocType == null) {
      return false;
    }
    IRfNamedElement assocElem = fileHyperlinkToAssocType.getElement();
    if (assocElem == null) {
      return false;
    }
    IDVTHyperlink instanceHyperlink = null;
    String HYPERLINK_STRING = "";
    IDVTHyperlink defUnit = null;
    // Same labelling as the elaborated case: RfNamedElement targets get the instance-type message
    // with their kind or the module label, and other targets get the entity message.
    if (assocElem instanceof RfNamedElement) {

      String declarationKind = RfUtils.getKindLabel(assocElem);

      if (declarationKind.isEmpty()) {
        declarationKind = MODULE_LABEL;
      }

      HYPERLINK_STRING = DVTHyperlinkMessages
          .getMessage(DVTHyperlinkMessages.openInstanceTypeDeclaration, declarationKind);

      instanceHyperlink = createHyperlink(fileHyperlinkToAssocType, HYPERLINK_STRING);
    } else {
      HYPERLINK_STRING = DVTHyperlinkMessages.getMessage(DVTHyperlinkMessages.openEntityDeclaration,
          assocElem.getName());

      defUnit = createArchitectureLink((IRfDesignElement) assocElem, file,
          fileHyperlinkToAssocType.getHyperlinkRegion());

      instanceHyperlink = createHyperlink(fileHyperlinkToAssocType, HYPERLINK_STRING);

    }
    addHyperlinks(result, instanceHyperlink, defUnit, checkedAstRepresentation);
    return true;
  }

  /**
   * Adds a link only for design instances whose scope is a VHDL entity, targeting the unit
   * returned by getNamedElement(false) and labelled as its architecture declaration.
   */
  private void addArchitectureFromEntity(List<IDVTHyperlink> result, IRfNamedElement scope, IProject file,
      ELInstance instance, IRegion relativeRegion) {

    if (instance == null) {
      return;
    }

    if (!ELUtils.isDesignInstance(instance)) {
      return;
    }

    IRfNamedElement topStatementUnitProxy = null;
    if (scope instanceof IRfDesignElement) {
      IRfDesignElement design = (IRfDesignElement) scope;
      if (design.getKind() == IRfNamedElement.ElementKind.VHDL_ENTITY) {
        topStatementUnitProxy = instance.getNamedElement(false);

        String HYPERLINK_STRING = DVTHyperlinkMessages.getMessage(
            DVTHyperlinkMessages.openArchitectureDeclaration,
            topStatementUnitProxy.getName());

        RfNamedElementActionHyperlink defUnit = RfUtils.createHyperlink(topStatementUnitProxy,
            file,
            relativeRegion);
        if (defUnit == null) {
          return;
        }
        result.add(createHyperlink(defUnit, HYPERLINK_STRING));
      }
    }
  }

  /**
   * Returns false only when the operator assigns to a field declared inside a function named
   * "connect", its first right-hand value has the original element's name, and
   * matchesConnectHidChain finds no mismatch; every other case returns true.
   */
  private static boolean matchesConnectOperator(RfHidOperator operatorHid, IRfClassElement member,
      IRfNamedElement originalElement, List<RfXvmBase> refsListFromBreadcrumb,
      List<RfWNamedElementAndScope> refsFromWhereWasCalled) {
    // check if the lhs value of the operator is a field declared inside a connect function
    IHidObject lhValue = operatorHid.getLHValue();

    if (!(lhValue instanceof RfHid)) {
      return true;
    }

    // The left side must resolve to a field; other targets return true.
    IRfNamedElement element = ((RfHid) lhValue).getElement();

    if (!(element instanceof RfField)) {
      return true;
    }

    RfField field = (RfField) element;

    if (field == null) {
      return true;
    }

    // The field must be declared directly in a function named "connect" for the operator to count
    // as a port connection.
    IRfScopeElement enclosingScope = field.getEnclosingScope();
    if ((enclosingScope == null) || !(enclosingScope instanceof RfFunction)) {
      return true;
    }

    RfFunction containingFunction = (RfFunction) enclosingScope;

    if (containingFunction == null) {
      return true;
    }

    if (!containingFunction.getName().equals("connect")) {
      return true;
    }

    // we have a connect port.

    IHidObject rhValue = operatorHid.getFirstRHValue();

    // The connected value must be a plain access named like the clicked element.
    if (!(rhValue instanceof RfHid)) {
      return true;
    }

    if (!((RfHid) rhValue).getName().equals(originalElement.getName())) {
      return true;
    }

    if (matchesConnectHidChain((RfHid) rhValue, member, refsListFromBreadcrumb, refsFromWhereWasCalled)) {
      return true;
    }

    return false;
  }

  /**
   * Walks outward from the starting access through parent accesses and compares each step with the
   * context. It returns true at the first mismatch or missing piece and false when every compared
   * step agrees, or when there is no context to compare.
   */
  private static boolean matchesConnectHidChain(RfHid startingAccess, IRfClassElement member,
      List<RfXvmBase> breadcrumbRefs, List<RfWNamedElementAndScope> namedElementsBefore) {
    HidAccess nextAccess = startingAccess.getParentAccess();

    // First phase: each element/scope pair from the click site, in list order, must match the next
    // outer access. The access's associated type must equal the pair's called-from element and its
    // parent hid must carry the element's name. Elements named "this" are skipped without
    // consuming an access.
    if (namedElementsBefore != null) { //directly from where was clicked
      for (RfWNamedElementAndScope hyperDeq : namedElementsBefore) {
        RfNamedElement namedElement = hyperDeq.getRfNamedElement();

        if (namedElement == null) {
          return true;
        }

        String elemName = namedElement.getName();

        if (elemName == null) {
          return true;
        }

        if ("this".equals(elemName)) {
          continue;
        }

        if (nextAccess == null) {
          return true;
        }

        RfNamedElement calledFromNamedElem = hyperDeq.getCalledFromNamedElement();

        if (calledFromNamedElem == null) {
          return true;
        }

        if (!calledFromNamedElem.equals(nextAccess.getAssociatedType())) {
          return true;
        }

        Hid hid = nextAccess.getParentHid();

        if (hid == null) {
          return true;
        }

        if (!(elemName.equals(hid.getName()))) {
          return true;
        }

        // Steps one access outward for the next stack entry.
        nextAccess = hid.getParentAccess();
      }
    }

    // Second phase uses the breadcrumb objects, first entry first, and applies only if any exist.
    if (breadcrumbRefs != null && !breadcrumbRefs.isEmpty()) {

      if (nextAccess != null) {
        for (int i = 0; i < breadcrumbRefs.size(); i++) {
          RfXvmBase xvmObj = breadcrumbRefs.get(i);

          RfClass currentClass = getRfClassOf(xvmObj);

          IRfNamedElement associatedType = nextAccess.getAssociatedType();

          // Specialized classes are compared through their generic class, so breadcrumb objects of
          // parameterized types still match.
          if (associatedType instanceof RfSpecializedClass) {
            associatedType = ((RfSpecializedClass) associatedType).getGenericClass();
          }

          if (currentClass == null || !currentClass.equals(associatedType)) {
            return true;
          }

          Hid currentHid = nextAccess.getParentHid();

          if (currentHid == null) {
            return true;
          }

          String hyperName = currentHid.getName();

          if (hyperName == null) {
            return true;
          }

          // The parent hid must be "this" or the breadcrumb object's own name.
          if (!hyperName.equals("this") && !hyperName.equals(xvmObj.getName())) {
            return true;
          }

          nextAccess = currentHid.getParentAccess();

          // The chain ends here. If another breadcrumb follows, the member must belong to its
          // class; otherwise the chain matches.
          if (nextAccess == null) {

            if (i < breadcrumbRefs.size() - 1 && !member.equals(getRfClassOf(breadcrumbRefs.get(i + 1)))) {
              return true;
            }

            return false;
          }
        }

      } else {

        // No access remains after the first phase, so the member itself must be the class of the
        // first breadcrumb object.
        if (!(member instanceof RfClass)) {
          return true;
        }

        RfClass memberClass = (RfClass) member;

        RfClass thisClass = getRfClassOf(breadcrumbRefs.get(0));

        if (thisClass == null || !thisClass.equals(memberClass)) {
          return true;
        }

      }
    }

    return false;
  }

  /**
   * An object instance maps to the class of its object. A bare object maps to its own class.
   * Anything else, including an instance without an object that is not itself an RfXvmObject,
   * gives null.
   */
  private static RfClass getRfClassOf(RfXvmBase xvmObj) {

    if (xvmObj instanceof RfXvmObjectInstance) {
      if (((RfXvmObjectInstance) xvmObj).getObject() != null) {
        return ((RfXvmObjectInstance) xvmObj).getObject().getRfClass();
      }
    }
    if (xvmObj instanceof RfXvmObject) {
      return ((RfXvmObject) xvmObj).getRfClass();
    }

    return null;
  }

  /**
   * Shows the connections of linkToType under rootElement. rootElement is null if updateGuiPart
   * runs before updateNonGuiPart has built a tree.
   */
  protected abstract void updateTlmTree(RfNamedElementActionHyperlink linkToType, JumpToTLMPathNode rootElement);

}
