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
 * A dotted path of named elements built only by the static factories, so it always holds at least
 * two segments and never nests another hierarchical element. Most queries go to the first or last
 * segment, and the lookup methods answer empty.
 */
public class HierarchicalElement implements IRfNamedElement {
	private final List<IRfNamedElement> segments;

	/**
	 * Index that splits the segments into a fixed part [0, hardLimit) and a movable part
	 * [hardLimit, length-1); the last segment belongs to neither.
	 */
	private int hardLimit = 0;

	/**
	 * Placeholder segment for a parent identifier that has no resolved element, so the path keeps
	 * its full length.
	 */
	public static class UnresolvedSegment extends DummyElement {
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
	 * Builds an element from the given segments, flattening nested hierarchical elements
	 * 
	 * @param parts segments
	 * @return the single segment, a hierarchical element, or null if any part is null or there are no parts
	 */
	public static final IRfNamedElement of(IRfNamedElement... parts) {
		if (parts == null || parts.length == 0) {
			return null;
		}
		// Nested hierarchical elements are expanded in place, so of(a.b, c) gives a three-segment
		// path a.b.c, not a two-segment one.
		List<IRfNamedElement> normalizedList = new ArrayList<>(parts.length);
		for (IRfNamedElement element : parts) {
			if (element == null) {
				return null;
			}
			if (element instanceof HierarchicalElement) {
				flattenInto(HierarchicalElement.class.cast(element).segments, normalizedList);
			} else {
				normalizedList.add(element);
			}
		}
		if (normalizedList.isEmpty()) {
			return null;
		} else if (normalizedList.size() == 1) {
			return normalizedList.get(0);
		}
		// The hard limit is the count of arguments, not of flattened segments: of(a.b, c) has
		// length 3 but hard limit 2.
		return new HierarchicalElement(normalizedList, parts.length);
	}

	/**
	 * Recursive, so nesting at any depth ends up as a flat list in left-to-right order.
	 */
	private static final void flattenInto(List<IRfNamedElement> o, List<IRfNamedElement> l) {
		for (IRfNamedElement e : o) {
			if (e instanceof HierarchicalElement) {
				flattenInto(HierarchicalElement.class.cast(e).segments, l);
			} else {
				l.add(e);
			}
		}
	}

	/**
	 * Builds an element from a hierarchical identifier by walking up its parents
	 * 
	 * @param hid
	 *            hierarchical identifier
	 * @param stopLimit
	 *            identifier at which to stop walking up the parents
	 * @param allowDummy
	 *            create the dummy elements for unresolved identifiers
	 * @param stopIndex
	 *            hard limit of the resulting hierarchical element
	 * @return element
	 */
	public static final IRfNamedElement upwardsOf(Hid hid, IHidObject stopLimit, boolean allowDummy, int stopIndex) {
		if (hid == null) {
			return null;
		}
		ArrayDeque<IRfNamedElement> elements = new ArrayDeque<>();
		Hid iter = hid;
		// The walk goes from the child up to its parents, so addFirst leaves the root segment
		// first and the given identifier last.
		while (iter != null) {
			IRfNamedElement e = iter.getElement();

			// Without dummies, a single unresolved identifier anywhere on the chain makes the
			// whole result null.
			if (e == null && !allowDummy) {
				return null;
			} else if (e == null) {
				e = new UnresolvedSegment(iter);
			}

			// The hidden flag is written onto the shared field element, so it reflects the
			// qualifier of the identifier walked most recently.
			if (e instanceof IRfFieldElement) {
				((IRfFieldElement) e).setHidden(iter.hasQualifier(HidQualifierCache.HIDDEN));
			}
			elements.addFirst(e);
			// stopLimit is included as the top segment; if it is never met, the walk runs up to
			// the root.
			if (iter.equals(stopLimit)) {
				break;
			}
			iter = iter.getParentHid();
		}
		// A single segment is returned as itself, matching of(), so callers never see a
		// one-segment hierarchical element.
		if (elements.size() == 1) {
			return elements.getFirst();
		}
		return new HierarchicalElement(new ArrayList<>(elements), stopIndex);
	}

	private HierarchicalElement(List<IRfNamedElement> segments, int stopIndex) {
		this.segments = segments;
		this.hardLimit = stopIndex;
	}

	/**
	 * Return the index that separates the fixed part from the movable part
	 * 
	 * @return hard stop limit
	 */
	public int getHardLimit() {
		return hardLimit;
	}

	public IRfNamedElement getLastSegment() {
		return segments.get(segments.size() - 1);
	}

	public IRfNamedElement getFirstSegment() {
		return segments.get(0);
	}

	public int length() {
		return segments.size();
	}

	public IRfNamedElement getSubPart(int startIndex, int endIndex) {
		// endIndex is exclusive; out-of-range or reversed bounds give null instead of an
		// exception. An empty range also gives null through of().
		if (startIndex > endIndex || startIndex < 0 || endIndex > segments.size()) {
			return null;
		}
		return of(segments.subList(startIndex, endIndex).toArray(new IRfNamedElement[0]));
	}

	/**
	 * Segments before the hard limit
	 * 
	 * @return segments before the hard limit
	 */
	public IRfNamedElement getFixedPart() {
		return getSubPart(0, hardLimit);
	}

	/**
	 * Segments from the hard limit up to, but excluding, the last segment
	 * 
	 * @return segments from the hard limit up to, but excluding, the last segment
	 */
	public IRfNamedElement getMovablePart() {
		// With hardLimit equal to length-1 the range is empty and this returns null.
		return getSubPart(hardLimit, segments.size() - 1);
	}

	/**
	 * Returns the internal list, so changes made by the caller change this element and its hash
	 * code.
	 */
	public List<IRfNamedElement> getSegments() {
		return segments;
	}

	/**
	 * May return a single element, not a hierarchical one, when only one segment stays visible.
	 */
	public IRfNamedElement getSegmentsWithoutHidden() {
		List<IRfNamedElement> elements = new ArrayList<>();
		for (IRfNamedElement e : segments) {
			if (e instanceof IRfFieldElement) {
				if (!((IRfFieldElement) e).isHidden()) {
					elements.add(e);
				}
			} else {
				elements.add(e);
			}
		}
		if (elements.isEmpty()) {
			return null;
		}
		return of(elements.toArray(new IRfNamedElement[0]));
	}

	public boolean hasHiddenSegments() {
		return segments.stream().anyMatch(
		        e -> e instanceof IRfFieldElement && ((IRfFieldElement) e).isHidden());
	}

	@Override
	public String toString() {
		// Spaced separator for display; getFullName uses a bare dot.
		return DVTStringUtil.join(segments.toArray(), " . ");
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
	public <T extends IRfScopeElement> T getEnclosingScope(Class<T> type) {
		return getFirstSegment().getEnclosingScope(type);
	}

	@Override
	public IRfScopeElement getEnclosingScope(Set<?> set) {
		return getFirstSegment().getEnclosingScope(set);
	}

	public String getFullNameExcludingHiddenSegments() {
		List<IRfNamedElement> elements = new ArrayList<>();
		for (IRfNamedElement e : segments) {
			if (e instanceof IRfFieldElement) {
				if (!((IRfFieldElement) e).isHidden()) {
					elements.add(e);
				}
			} else {
				elements.add(e);
			}
		}
		return DVTStringUtil.join(elements, ".");
	}

	public String getFullName() {
		return DVTStringUtil.join(segments.toArray(), ".");
	}

	@Override
	public String getName() {
		return getFirstSegment().getName();
	}

	@Override
	public String getLowerCaseName() {
		String n = getName();
		return n == null ? null : n.toLowerCase();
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
		return getLastSegment().isEscaped();
	}

	@Override
	public IRfDefElement getDeclaration() {
		return getFirstSegment().getDeclaration();
	}

	@Override
	public String getTooltipSignature(IRfScopeElement scoping, ElementPath predictionPath,
			Hid basedHid, boolean withReplacement) {
		return getLastSegment().getTooltipSignature(scoping, predictionPath, basedHid,
				withReplacement);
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
	public boolean hasNoDefs(boolean allowNestedScope) {
		return getFirstSegment().hasNoDefs(allowNestedScope);
	}

	@Override
	public int getLine() {
		return getFirstSegment().getLine();
	}

	@Override
	public IRfLibraryElement getEnclosingLibrary() {
		return getFirstSegment().getEnclosingLibrary();
	}

	/**
	 * Hash and equality depend only on the segments; the hard limit is ignored, so paths that
	 * differ only in their split compare equal.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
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
		if (getClass() != obj.getClass()) {
			return false;
		}
		HierarchicalElement other = (HierarchicalElement) obj;
		// Size is checked first so that two lists of different length are rejected before any
		// array is copied.
		if (segments.size() != other.segments.size()) {
			return false;
		}
		return Arrays.equals(segments.toArray(), other.segments.toArray());
	}

	@Override
	public List<? extends IRfNamedElement> getSignalsWithPrefix(String prefix,
			int maxReachedSize) {
		return null;
	}

	@Override
	public IRfNamedElement getSignalWithPrefix(String prefix, int maxReachedSize) {
		return null;
	}

	@Override
	public IRfInstanceElement getInstanceWithPrefix(String prefix, int maxReachedSize) {
		return null;
	}

	@Override
	public List<? extends IRfPackageElement> getPackagesWithPrefix(String prefix,
			int maxReachedSize) {
		return null;
	}

	@Override
	public IRfPackageElement getPackageWithPrefix(String prefix, int maxReachedSize) {
		return null;
	}

	@Override
	public List<? extends IRfDesignElement> getDesignsWithPrefix(String prefix,
			int maxReachedSize) {
		return null;
	}

	@Override
	public IRfDesignElement getDesignWithPrefix(String prefix, int maxReachedSize) {
		return null;
	}

	@Override
	public IRfConfiguration getConfigurationWithPrefix(String prefix, int maxReachedSize) {
		return null;
	}

	@Override
	public List<? extends IRfNamedElement> getTypesWithPrefix(String prefix,
			int maxReachedSize) {
		return null;
	}

	@Override
	public IRfNamedElement getTypeWithPrefix(String prefix, int maxReachedSize) {
		return null;
	}

	@Override
	public boolean checkEquals(Object obj) {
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
	public Image testGetImage(String selected) {
		return getLastSegment().testGetImage(selected);
	}

	@Override
	public List<IRfInstanceElement> getBindInstances(long obj) {
		return null;
	}

	@Override
	public List<Hid> getHids(HidQualifier[] qualifiers, boolean allowNested) {
		return null;
	}

	@Override
	public List<IHidOperator> getHidOperators(HidOperatorQualifier[] qualifiers,
			boolean allowNestedScope, boolean allowScriptedClass) {
		return null;
	}

	@Override
	public boolean visitHidObject(IRfSingleLangProject project, IHidVisitor<?> iHidVisitor) {
		return false;
	}

	@Override
	public IHidHolder getHidHolder() {
		return null;
	}

	@Override
	public IRfNamedElement semanticGetMember(String name, IHid hid, ParserPath path,
			IRfNamedElement element, IRfNamedElement prediction, boolean b, boolean b1,
			boolean b2) {
		return null;
	}

	@Override
	public IRfNamedElement semanticGetLocalMember(String name, IHid hid, ParserPath path,
			IRfNamedElement element, Set<IRfNamedElement> set, List<String> list, boolean b,
			boolean b1, boolean b2) {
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
	public Collection<? extends IRfNamedElement> getMembers(boolean includeNested,
			boolean allowLocalsEndingWithUnderscore) {
		return null;
	}

	@Override
	public IRfNamedElement getLocalMember(Set<Class<? extends IRfNamedElement>> fieldClasses,
			String name, IRfNamedElement surroundingScope) {
		return null;
	}

	@Override
	public void getElementsWithPrefix(Collection<IRfNamedElement> elements, String prefix,
			int max, int offset, boolean includeEnclosingScope, AccessModifier accessModifier,
			IRfElementFilter filter) {
	}

	@Override
	public boolean hasLocalMembers() {
		return false;
	}

	@Override
	public IRfNamedElement getVisibleMemberInScope(String name,
			Set<Class<? extends IRfNamedElement>> fieldClasses,
			IRfNamedElement surroundingScope, Set<IRfNamedElement> visitedElements,
			List<String> hierarchicalNames, boolean methodsOnly, boolean onlyParameters,
			boolean constructor, boolean prediction) {
		return null;
	}

	@Override
	public Class<? extends IRfNamedElement> getCustomClass() {
		return null;
	}

	@Override
	public IRfNamedElement getMember(String name,
			Set<Class<? extends IRfNamedElement>> fieldClasses,
			IRfNamedElement surroundingScope, boolean unlessPrivate, boolean checkInheritance,
			boolean checkInterfaces, boolean methodsOnly, boolean constructor) {
		return null;
	}

	@Override
	public <T extends IRfNamedElement> void getLocalMembers(Collection<T> membersFound,
			Class<T> aClass, String filter, List<String> predictPath, int checkedDepth,
			boolean methodsOnly, AccessModifier accessModifier, IRfElementFilter elementFilter)
			throws MaxSizeReachedException {
	}

	@Override
	public boolean hasReferenceToIdentifierName(String name) {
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
	public IRfNamedElement elementPathMember(String name, boolean onlyOneScopeUp,
			boolean unlessPrivate, boolean checkInherited, boolean onlyLocal, IRfNamedElement enclosingScope,
			Set<Class<? extends IRfNamedElement>> classesToBeReturned,
			IRfNamedElement prediction, ParserPath preCalculatedAncestry, int predictedDataDepth) {
		return null;
	}
}
