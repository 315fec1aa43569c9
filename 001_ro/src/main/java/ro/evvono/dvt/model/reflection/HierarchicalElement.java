/*
 * Represents a chain of named elements, such as this.facet.myPin, as one IRfNamedElement whose
 * segments run from the outermost element first to the innermost last. The private constructor is
 * used only by two factories: of joins elements and splices in nested chains, and upwardsOf climbs
 * a Hid's parents until it reaches a given Hid. Both factories return a lone segment unwrapped, so
 * any built instance holds at least two segments. Identity queries such as name, declaration,
 * project, scope, file and line go to the first segment. Display queries such as image, tooltip
 * and escaping go to the last segment. Most member and search lookups return null, false or
 * nothing, and hardLimit splits the segments into a fixed leading part and a movable middle.
 */
package ro.evvono.dvt.model.reflection;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.problems.LibraryPackageScope;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension2.DummyElement;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * An element which behaves like an {@link IRfNamedElement} object (it implements the <code>IRfNamedElement</code> interface),
 * but contains also other segments. This element can be used when specific segments should appear after others,
 * like in case of upwards search (ex: <code>this.facet.myPin</code>, where <code>this</code> must appear first,
 * <code>facet</code> in the middle and <code>myPin </code>last).
 */
public class HierarchicalElement implements IRfNamedElement {
  /**
   * A special {@link DummyElement} which is used for unresolved segments; it keeps the {@link Hid} which is unresolved.
   */
  public static class UnresolvedSegment extends DummyElement {
    /**
     * The unresolved Hid, set only by the Hid constructor; it stays null when the segment is built
     * from a bare name.
     */
    private Hid hid;

    public UnresolvedSegment(String name) {
      super(name);
    }

    public UnresolvedSegment(Hid hid) {
      super(hid.getName());

      this.hid = hid;
    }
  }

  /**
   * Creates a HierarchicalElement based on the given segments, or return an existing one (i.e. without creating a new object in-place).
   * 
   * @param segments
   *          the segments of the path
   * @return new or existing {@link IRfNamedElement}
   */
  public static final IRfNamedElement of(IRfNamedElement... segments) {
    // A null or empty argument list yields null, never an empty path.
    if ((segments == null) || (segments.length == 0)) {
      return null;
    }

    // The capacity is only a starting size; the list grows when nested HierarchicalElements are
    // flattened into it.
    List<IRfNamedElement> list = new ArrayList<IRfNamedElement>(segments.length);

    for (IRfNamedElement candidate : segments) {
      // A single null argument makes the whole result null, even when every other segment is
      // valid.
      if (candidate == null) {
        return null;
      }

      // Nested chains are spliced in segment by segment, so a chain built here never holds a
      // HierarchicalElement as a segment.
      if (candidate instanceof HierarchicalElement) {
        flattenInto(((HierarchicalElement) candidate).getSegments(), list);
      } else {
        list.add(candidate);
      }
    }

    if (list.isEmpty()) {
      return null;
    } else if (list.size() == 1) {
      // A single segment is returned as itself: of(a) returns a, not a one-segment wrapper.
      return list.get(0);
    }

    // The hard limit is the number of arguments, not the flattened size. For example, of(h, c)
    // where h is a.b gives the segments [a, b, c] with hardLimit 2, so the fixed part is a.b.
    return new HierarchicalElement(list, segments.length);
  }

  /**
   * Recurses into nested HierarchicalElements at any depth and appends their leaf segments to
   * target in order.
   */
  private static final void flattenInto(List<IRfNamedElement> source, List<IRfNamedElement> target) {
    for (IRfNamedElement candidate : source) {
      if (candidate instanceof HierarchicalElement) {
        flattenInto(((HierarchicalElement) candidate).getSegments(), target);
      } else {
        target.add(candidate);
      }
    }
  }

  /**
   * Builds an IRfNamedElement (a single element or a special HierarchicalElement) with all
   * elements starting from the beginning of the given hid, up to the element identified by searchFor parameter.
   * Returns null if it cannot resolve all elements, except when allowUnresolved parameter is true, in which case
   * unresolved elements are kept as {@link UnresolvedSegment} objects.
   * Field elements get their hidden flag from the HIDDEN qualifier of their hid.
   * 
   * @param hid
   *          - the Hierarchical ID to resolve
   * @param searchFor
   *          - The hid, from the given hid, at which search should end
   * @param allowUnresolved
   *          - allows unresolved elements to be kept in the hierarchy (see {@link UnresolvedSegment} for more information)
   * @param hardLimit
   *          - the hard limit that will be set on the resulting element
   * @return the {@link IRfNamedElement} ending at given searchFor Hid
   */
  public static final IRfNamedElement upwardsOf(Hid hid, IHidObject searchFor, boolean allowUnresolved, int hardLimit) {
    if (hid == null) {
      return null;
    }

    // The walk goes from the leaf up to its parents, so addFirst puts the outermost element at
    // index 0.
    ArrayDeque<IRfNamedElement> list = new ArrayDeque<>();

    while (hid != null) {
      IRfNamedElement element = hid.getElement();

      // An unresolved Hid either aborts the whole build with null or, when allowUnresolved is
      // true, becomes an UnresolvedSegment that remembers that Hid.
      if ((element == null) /** Object is not resolved. */
          && (!allowUnresolved /** Object is not allowed to be unresolved. */
          )) {
        return null;
      } else if (element == null) {
        element = new UnresolvedSegment(hid);
      }

      // This changes the shared field element itself, so its hidden flag follows the qualifier of
      // the Hid that was walked most recently.
      if (element instanceof IRfFieldElement) {
        ((IRfFieldElement) element).setHidden(hid.hasQualifier(HidQualifierCache.HIDDEN));
      }

      list.addFirst(element);

      // The search ends at searchFor, and that element is included. For myPin in this.facet.myPin
      // with searchFor set to facet, the result is [facet, myPin]. If searchFor is never matched,
      // the walk goes on until a Hid has no parent.
      if (hid.equals(searchFor)) {
        break;
      } else {
        hid = hid.getParentHid();
      }
    }

    // When only one element was collected, it is returned unwrapped and the given hardLimit is
    // dropped.
    if (list.size() == 1) {
      return list.getFirst();
    }

    // The deque is copied into an ArrayList for indexed access. hardLimit is stored as given,
    // without being checked against the number of segments.
    return new HierarchicalElement(new ArrayList<IRfNamedElement>(list), hardLimit);
  }

  /**
   * Ordered from the outermost element to the innermost, and always holds two or more elements,
   * which is what getFirstSegment and getLastSegment rely on.
   */
  private final List<IRfNamedElement> segments;

  /**
   * Number of leading segments (starting by index 0) which form the fixed part and must NOT be modified.
   */
  private int hardLimit = 0;

  private HierarchicalElement(List<IRfNamedElement> segments, int hardLimit) {
    this.segments = segments;
    this.hardLimit = hardLimit;
  }

  public int getHardLimit() {
    return hardLimit;
  }

  public IRfNamedElement getLastSegment() {
    // This is safe without a size check because every instance holds at least two segments.
    return segments.get(segments.size() - 1);
  }

  public IRfNamedElement getFirstSegment() {
    return segments.get(0);
  }

  public int length() {
    return segments.size();
  }

  public IRfNamedElement getSubPart(int start, int end) {
    // The end index is exclusive, as in subList. When start equals end, the empty array makes of
    // return null, and an out-of-range pair also returns null.
    if ((start <= end) && (start >= 0) && (end <= segments.size())) {
      return of(segments.subList(start, end).toArray(new IRfNamedElement[0]));
    }

    return null;
  }

  public IRfNamedElement getFixedPart() {
    // With hardLimit 0 the range is empty, so the fixed part is null.
    return getSubPart(0, hardLimit);
  }

  public IRfNamedElement getMovablePart() {
    // The last segment is always left out. For [a, b, c, d] with hardLimit 1 this returns b.c, and
    // when hardLimit equals the segment count, start exceeds end and the result is null.
    return getSubPart(hardLimit, segments.size() - 1);
  }

  public List<IRfNamedElement> getSegments() {
    // The internal list is returned directly, so a caller that changes it also changes this
    // element's equality and hash.
    return segments;
  }

  public IRfNamedElement getSegmentsWithoutHidden() {
    List<IRfNamedElement> list = new ArrayList<>();

    for (IRfNamedElement candidate : segments) {
      // A segment is hidden only if it is a field element flagged hidden, which upwardsOf sets
      // from the HIDDEN qualifier.
      if (candidate instanceof IRfFieldElement && ((IRfFieldElement) candidate).isHidden()) {
        continue;
      }

      list.add(candidate);
    }

    // Returns null when every segment is hidden. When exactly one remains, of returns it
    // unwrapped, and otherwise the new chain's hardLimit is the number of kept segments.
    if (list.isEmpty()) {
      return null;
    }

    return HierarchicalElement.of(list.toArray(new IRfNamedElement[0]));
  }

  public boolean hasHiddenSegments() {
    return segments.stream().anyMatch(segment -> segment instanceof IRfFieldElement && ((IRfFieldElement) segment).isHidden());
  }

  @Override
  public String toString() {
    // The spaced separator is only for display; getFullName joins the same segments with a plain
    // dot.
    return DVTStringUtil.joinArray(segments.toArray(), " . ");
  }

  @Override
  public String getKindName() {
    return "[unknown]";
  }

  @Override
  public IRfSingleLangProject getRfProject() {
    return getFirstSegment().getRfProject();
  }

  @Override
  public IRfScopeElement getEnclosingScope() {
    return getFirstSegment().getEnclosingScope();
  }

  @Override
  public <T extends IRfScopeElement> T getEnclosingScope(Class<T> clazz) {
    return getFirstSegment().getEnclosingScope(clazz);
  }

  @Override
  public IRfScopeElement getEnclosingScope(Set<?> acceptedChildren) {
    return getFirstSegment().getEnclosingScope(acceptedChildren);
  }

  public String getFullNameExcludingHiddenSegments() {
    List<IRfNamedElement> list = new ArrayList<>();

    for (IRfNamedElement candidate : segments) {
      // This uses the same hidden test as getSegmentsWithoutHidden, but the result is joined into
      // a string instead of being wrapped as an element.
      if (!((candidate instanceof IRfFieldElement) && ((IRfFieldElement) candidate).isHidden())) {
        list.add(candidate);
      }
    }

    return DVTStringUtil.joinIterable(list, ".");
  }

  public String getFullName() {
    return DVTStringUtil.joinArray(segments.toArray(), ".");
  }

  @Override
  public String getName() {
    // The chain takes the name of its first segment, so this.facet.myPin is named like this.
    return getFirstSegment().getName();
  }

  @Override
  public String getLowerCaseName() {
    String name = getName();

    // toLowerCase() without a locale argument uses the JVM default locale.
    return (name == null) ? null : name.toLowerCase();
  }

  @Override
  public String getNameForNoDuplicateList() {
    return getName();
  }

  @Override
  public String getNameForDiagram() {
    return getName();
  }

  @Override
  public boolean isEscaped() {
    // Escaping, the tooltip, the image and the test image all describe what the chain points to,
    // so they come from the last segment.
    return getLastSegment().isEscaped();
  }

  @Override
  public IRfDefElement getDeclaration() {
    // The declaration, comment, declarations, file, line and library all come from the first
    // segment, where the chain is anchored.
    return getFirstSegment().getDeclaration();
  }

  @Override
  public String getTooltipSignature(IRfScopeElement currElement, ElementPath currHierarchy, Hid hid, boolean forDH) {
    return getLastSegment().getTooltipSignature(currElement, currHierarchy, hid, forDH);
  }

  @Override
  public String getComment() {
    return getFirstSegment().getComment();
  }

  @Override
  public Image getImage() {
    return getLastSegment().getImage();
  }

  @Override
  public Collection<? extends IRfDefElement> getDeclarations() {
    return getFirstSegment().getDeclarations();
  }

  @Override
  public IResource getFileAdapter() {
    return getFirstSegment().getFileAdapter();
  }

  @Override
  public boolean hasNoDefs(boolean lazyEvaluation) {
    return getFirstSegment().hasNoDefs(lazyEvaluation);
  }

  @Override
  public int getLine() {
    return getFirstSegment().getLine();
  }

  @Override
  public IRfLibraryElement getEnclosingLibrary() {
    return getFirstSegment().getEnclosingLibrary();
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // Only the segments feed the hash, which matches equals: hardLimit is ignored by both.
    result = prime * result + ((segments == null) ? 0 : segments.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }

    if (obj == null) {
      return false;
    }

    // Only the exact class matches, so a subclass instance is never equal to a
    // HierarchicalElement.
    if (getClass() != obj.getClass()) {
      return false;
    }

    HierarchicalElement other = (HierarchicalElement) obj;

    // The size check lets unequal lengths return early, before both lists are copied into arrays.
    if (segments.size() != other.segments.size()) {
      return false;
    }

    // Segments are compared pairwise with their own equals, in order.
    return Arrays.equals(segments.toArray(), other.segments.toArray());
  }

  @Override
  public List<? extends IRfNamedElement> getSignalsWithPrefix(String prefix, int searchMode) {
    // This lookup and the similar ones below return null rather than an empty list, so a caller
    // treating a chain as an ordinary element must check for null.
    return null;
  }

  @Override
  public IRfNamedElement getSignalWithPrefix(String prefix, int searchMode) {
    return null;
  }

  @Override
  public IRfInstanceElement getInstanceWithPrefix(String prefix, int searchMode) {
    return null;
  }

  @Override
  public List<? extends IRfPackageElement> getPackagesWithPrefix(String prefix, int searchMode) {
    return null;
  }

  @Override
  public IRfPackageElement getPackageWithPrefix(String prefix, int searchMode) {
    return null;
  }

  @Override
  public List<? extends IRfDesignElement> getDesignsWithPrefix(String prefix, int searchMode) {
    return null;
  }

  @Override
  public IRfDesignElement getDesignWithPrefix(String prefix, int searchMode) {
    return null;
  }

  @Override
  public IRfConfiguration getConfigurationWithPrefix(String prefix, int searchMode) {
    return null;
  }

  @Override
  public List<? extends IRfNamedElement> getTypesWithPrefix(String prefix, int searchMode) {
    return null;
  }

  @Override
  public IRfNamedElement getTypeWithPrefix(String prefix, int searchMode) {
    return null;
  }

  @Override
  public boolean checkEquals(Object other) {
    // This returns false for every argument, including this element itself, unlike equals.
    return false;
  }

  @Override
  public String getSignature() {
    return null;
  }

  @Override
  public boolean isPredefined() {
    return false;
  }

  @Override
  public Image testGetImage(String imageFile) {
    return getLastSegment().testGetImage(imageFile);
  }

  @Override
  public List<IRfInstanceElement> getBindInstances(long simulatorTime) {
    return null;
  }

  @Override
  public List<Hid> getHids(HidQualifier[] rules, boolean stopAtRule) {
    return null;
  }

  @Override
  public List<IHidOperator> getHidOperators(HidOperatorQualifier[] rules, boolean stopAtRule, boolean failIfUnresolvedHid) {
    return null;
  }

  @Override
  public boolean visitHidObject(IRfSingleLangProject project, IHidVisitor<?> visitor) {
    // The chain holds no Hid objects of its own, so a visitor is never applied and the result is
    // false.
    return false;
  }

  @Override
  public IHidHolder getHidHolder() {
    return null;
  }

  @Override
  public IRfNamedElement semanticGetMember(String name, IHid hid, ParserPath path, IRfNamedElement fromDeclaration, IRfNamedElement comingFrom, boolean allDeclarations,
      boolean includeHiddenMembers, boolean quiet) {
    return null;
  }

  @Override
  public IRfNamedElement semanticGetLocalMember(String name, IHid hid, ParserPath path, IRfNamedElement fromDeclaration, Set<IRfNamedElement> skipScopes,
      List<String> skipInheritedScopes, boolean localOnly, boolean includeHiddenMembers, boolean includeInherited) {
    return null;
  }

  @Override
  public LibraryPackageScope getLibPkgScope() {
    return null;
  }

  @Override
  public boolean isDirtyElement() {
    return false;
  }

  @Override
  public Collection<? extends IRfNamedElement> getMembers(boolean allThisDeclarations, boolean includeDuplicatesInDec) {
    return null;
  }

  @Override
  public IRfNamedElement getLocalMember(Set<Class<? extends IRfNamedElement>> refTypes, String name, IRfNamedElement fromDec) {
    return null;
  }

  /**
   * Does nothing, so results stays as the caller passed it.
   */
  @Override
  public void getElementsWithPrefix(Collection<IRfNamedElement> results, String prefix, int prefixLength, int searchPrefixMode,
      boolean directRefOnly, AccessModifier accessModifier, IRfElementFilter filter) {
  }

  @Override
  public boolean hasLocalMembers() {
    return false;
  }

  @Override
  public IRfNamedElement getVisibleMemberInScope(String name, Set<Class<? extends IRfNamedElement>> refTypes, IRfNamedElement fromDeclaration,
      Set<IRfNamedElement> skipScopes, List<String> skipInheritedScopes, boolean localOnly, boolean includeHiddenMembers,
      boolean includeInherited, boolean directRefOnly) {
    return null;
  }

  @Override
  public Class<? extends IRfNamedElement> getCustomClass() {
    return null;
  }

  @Override
  public IRfNamedElement getMember(String name, Set<Class<? extends IRfNamedElement>> refTypes, IRfNamedElement fromDeclaration,
      boolean skipComingFrom, boolean allDeclarations, boolean includeHiddenMembers, boolean quiet, boolean ignoreDuplicates) {
    return null;
  }

  @Override
  public <T extends IRfNamedElement> void getLocalMembers(Collection<T> results, Class<T> type, String namePart, List<String> suffixes,
      int searchPrefixMode, boolean onlyLocalResults, AccessModifier accessModifier, IRfElementFilter filter)
      throws MaxSizeReachedException {
  }

  @Override
  public boolean hasReferenceToIdentifierName(String identifier) {
    return false;
  }

  @Override
  public boolean isNonStandard() {
    return false;
  }

  @Override
  public String elementPathName() {
    return null;
  }

  @Override
  public IRfNamedElement elementPathMember(String alias, boolean allDeclarations, boolean includeDuplicatesInDec, boolean local, boolean quiet,
      IRfNamedElement comingFrom, Set<Class<? extends IRfNamedElement>> refTypes, IRfNamedElement hierarchicalContextElement,
      ParserPath aliasedPR, int aliasStartIndex) {
    return null;
  }
}
