package ro.evvono.dvt.model.reflection;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import ro.evvono.dvt.elaboration.model.IELVertexId;
import ro.evvono.dvt.interpreter.XComputedSelect;
import ro.evvono.dvt.model.reflection.semantic.extension.HidNameAndSelects;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * A hierarchical path of a model element (selectable).
 * <p>
 * A path is made of its parent path and its last segment. A path made only of the last segments of another path can
 * be obtained by calling {@link #relativize(ElementPath, int)} with the segment count.
 *
 */
public class ElementPath implements Serializable, Comparable<ElementPath>, IELVertexId, IRfBreadcrumbElement {
	private static final long serialVersionUID = 2L;

	public final static ElementPath EMPTY_PATH = new ElementPath(null, null);

	/**
	 * The name of the root of the entire model
	 */
	public final static ElementPath $ROOT_NAME_PATH = new ElementPath(null, "$root");

	protected String segment;
	protected ElementPath parent;
	protected int length;

	/**
	 * An empty parent is stored as null, so an empty path never appears as an ancestor and the
	 * lengths stay exact.
	 */
	protected ElementPath(ElementPath parent, String segment) {
		this.segment = DVTStringUtil.intern(segment);
		// only non-empty parent paths can belong to a path
		this.parent = (parent != null && !parent.isEmpty()) ? parent : null;
		length = computeLength();
	}

	private int computeLength() {
		// A null segment adds nothing, so EMPTY_PATH has length 0 and "$root" has length 1.
		return (parent != null ? parent.length() : 0) + ((segment != null) ? 1 : 0);
	}

	/**
	 * Creates an ElementPath or an array indexed version {@link IndexedElementPath} from the given parent and the string
	 * representation of the segment.
	 *
	 * @param parent
	 * @param segment May be an indexed array expression or a simple segment
	 * @return
	 */
	public static ElementPath create(ElementPath parent, String segment) {
		if (segment == null || segment.isEmpty()) {
			return EMPTY_PATH;
		}

		// the only case when making an indexed path, is when the name ends on ] or )
		// useful for speed optimization, in order to avoid computing the indices
		final char lastc = segment.charAt(segment.length() - 1);
		// Only segments ending in ']' or ')' can be indexed, so all other names skip the index
		// parsing.
		if (lastc != ']' && lastc != ')') {
			return new ElementPath(parent, segment);
		}

		char lastIndexCh = lastc;
		char firstIndexCh = lastIndexCh == ']' ? '[' : '(';

		// try to parse indices
		int idxPosL = segment.indexOf(firstIndexCh);
		int idxPosR = segment.indexOf(lastIndexCh);
		// A closing bracket at or before the first opening bracket cannot form an index pair, so
		// the segment is kept as a plain name.
		if (idxPosR <= idxPosL) {
			// not numerical array index
			return new ElementPath(parent, segment);
		}

		try {
			// may be an expression with numerical indices
			String name = idxPosL > 0 ? segment.substring(0, idxPosL) : "";
			List<Integer> indices = new ArrayList<>(2);
			String txt = segment;
			// Reads one bracket pair on each pass. For example "a[2][3]" gives indices 2 and 3 and
			// builds a MultiIndexedElementPath named "a".
			while (!txt.isEmpty()) {
				indices.add(Integer.parseInt(txt.substring(idxPosL + 1, idxPosR)));
				txt = txt.substring(idxPosR + 1);
				// work on the remainder of the path
				idxPosL = txt.indexOf(firstIndexCh);
				idxPosR = txt.indexOf(lastIndexCh);
				if (idxPosL == -1 || idxPosR <= idxPosL) {
					// no further index pair follows
					break;
				}
			}
			if (indices.size() == 1) {
				return new IndexedElementPath(parent, name, indices.get(0), firstIndexCh);
			} else {
				int[] ints = indices.stream().mapToInt((n) -> n).toArray();
				return new MultiIndexedElementPath(parent, name, ints, firstIndexCh);
			}
		} catch (NumberFormatException nfe) {
			return new ElementPath(parent, segment);
		}
	}

	public static ElementPath create(List<String> segments) {
		if (segments.isEmpty()) {
			return EMPTY_PATH;
		}

		ElementPath parent = null;
		for (String segment : segments) {
			parent = create(parent, segment);
		}
		return parent;
	}

	public static ElementPath create(String[] segments) {
		if (segments.length == 0) {
			return EMPTY_PATH;
		}

		ElementPath parent = null;
		for (String segment : segments) {
			parent = create(parent, segment);
		}
		return parent;
	}
	/**
	 * Replaces the first <code>index</code> segments of the inner path with the parent path.
	 *
	 * For example, given an inner path <code>a::b::c::d</code> and a parent
	 * <code>x::y</code>, calling this method with index <code>1</code> we obtain
	 * <code>x::y::b::c::d</code>, while with the index <code>0</code>, we obtain
	 * <code>x::y::a::b::c::d</code>. For the index <code>2</code>, we obtain
	 * <code>x::y::c::d</code>.
	 *
	 * @param parentPath
	 * @param innerPath
	 * @param index
	 * @return
	 */
	public static final ElementPath usePrefix(final ElementPath parentPath, final ElementPath innerPath, int index) {
		if (parentPath == null) {
			return innerPath;
		}
		if (index > innerPath.length) {
			return innerPath;
		}
		if (index == innerPath.length) {
			return parentPath;
		}
		// Works on a copy because the loop below rewrites parent links and lengths.
		ElementPath result = innerPath.copy();
		// go down to the point where to skip
		int len = result.length;
		ElementPath node = result;
		// Walks up to the node holding the segment just after the skipped ones and adds the length
		// change to each node on the way. Taking inner a::b::c::d, parent x::y and index 1, each
		// length grows by 2-1=1, giving x::y::b::c::d with length 5.
		while (len - 1 > index) {
			node = node.parent;
			node.length += parentPath.length - index;
			len--;
		}
		node.parent = parentPath;
		result.length += parentPath.length - index;
		return result;
	}

	/**
	 * Keeps only the last <code>length</code> segments of the given path. If the given length is negative or zero,
	 * returns an {@link #EMPTY_PATH}.
	 *
	 * @param parentPath
	 * @param length
	 * @return
	 */
	public static ElementPath relativize(ElementPath parentPath, int length) {
		if (parentPath == null) {
			return EMPTY_PATH;
		}
		ElementPath result = parentPath.copy();
		ElementPath node = result;
		if (length < 1) {
			return EMPTY_PATH;
		}
		// Stops at the node that becomes the new first segment. With a.b.c.d and length 2, this is
		// c.
		while (node.parent != null && --length > 0) {
			node = node.parent;
		}
		// drop the upper segments and shorten the lengths of the remaining nodes accordingly
		int removed = node.parent != null ? node.parent.length : 0;
		node.parent = null;
		for (ElementPath tmp = result; tmp != null; tmp = tmp.parent) {
			tmp.length -= removed;
		}
		return result;
	}

	/**
	 * Avoids calling the full path computation
	 *
	 * @return
	 */
	protected ElementPath copy() {
		if (parent == null) {
			return new ElementPath(null, segment);
		}
		return new ElementPath(parent.copy(), segment);
	}

	protected ElementPath copyNoRoot() {
		// Drops a leading "$root" segment, so the copy starts at the first segment after the root.
		if (parent == null || "$root".equals(parent.segment)) {
			return new ElementPath(null, segment);
		}
		return new ElementPath(parent.copyNoRoot(), segment);
	}

	public ElementPath copyLowerCase() {
		if (parent == null) {
			return segment != null ? new ElementPath(null, segment.toLowerCase()) : EMPTY_PATH;
		}
		return new ElementPath(parent.copyLowerCase(), segment.toLowerCase());
	}

	public static final ElementPath join(ElementPath parent, List<String> segments) {
		ElementPath result = parent;
		for (String segment : segments) {
			result = create(result, segment);
		}
		return result;
	}

	public static final ElementPath join(ElementPath parent, String segment) {
		if (parent == null || parent.isEmpty()) {
			return create(null, segment);
		}
		return create(parent, segment);
	}

	public static final ElementPath join(final ElementPath parent, final ElementPath subpath) {
		if (parent == null || parent.isEmpty()) {
			return subpath;
		}
		if (subpath.isEmpty()) {
			return parent;
		}
		// need to copy the path to avoid mutating the original
		ElementPath result = subpath.copy();
		// go down to the left-most point & change its parent
		ElementPath node = result;
		while (node.parent != null) {
			node = node.parent;
			// Every node above the subpath's leaf becomes longer by the parent's length before the
			// top node is linked to the parent.
			node.length += parent.length;
		}
		node.parent = parent;
		result.length += parent.length;
		return result;
	}

	/**
	 * Splits the path into an ElementPath using the given separator
	 *
	 * @param path The path; if null, an empty path is returned
	 * @param separator
	 * @return
	 */
	public static final ElementPath from(String path, String separator) {
		if (path == null || separator == null || separator.isEmpty()) {
			return EMPTY_PATH;
		}
		return from(path, separator.charAt(0), false);
	}

	/**
	 * Splits the path into an ElementPath using the given separator. Considers escape chars as well
	 *
	 * @param path The path; if null, an empty path is returned
	 * @param separator
	 * @return
	 */
	public static final ElementPath from(String path, final char separator, boolean useColonSep) {
		if (path == null) {
			return EMPTY_PATH;
		}

		StringBuilder segLit = new StringBuilder();
		List<String> parts = new ArrayList<>();
		int i = 0;
		boolean lastCharEscape = false;
		for (int len = path.length(); i < len; i++) {
			final char c = path.charAt(i);
			// A backslash keeps the separators that follow it inside the segment until the next
			// whitespace. The whitespace itself is never added to a segment.
			if (!lastCharEscape && c == '\\') {
				// escaping lasts until the next whitespace
				lastCharEscape = true;
			}
			if (Character.isWhitespace(c)) {
				lastCharEscape = false;
			} else if (lastCharEscape || (c != separator && !(useColonSep && c == ':' && i > 0 && path.charAt(i - 1) == ':'))) {
				// not a separator, or an escaped one
				segLit.append(c);
			} else {
				if (c == ':') {
					segLit.append(c);
				}
				parts.add(DVTStringUtil.intern(segLit.toString()));
				segLit.delete(0, segLit.length());
			}
		}
		if (segLit.length() > 0) {
			parts.add(DVTStringUtil.intern(segLit.toString()));
		}
		return create(parts);
	}

	public static final ElementPath from(List<HidNameAndSelects> pathLiteralSegments) {
		List<String> segments = new ArrayList<>(pathLiteralSegments.size());
		for (HidNameAndSelects litSeg : pathLiteralSegments) {
			StringBuilder segName = new StringBuilder().append(litSeg.name);
			if (litSeg.selects != null) {
				for (XComputedSelect sel : litSeg.selects) {
					// Returns null rather than a path when any select is unresolved, so callers
					// must check for null.
					if (sel.values == null) {
						// at least one sel is unresolved
						return null;
					}
					segName.append('[').append(sel.describe()).append(']');
				}
			}
			segments.add(segName.toString());
		}
		return create(segments);
	}

	public static final ElementPath upperPathOf(ElementPath path) {
		return path == null || path.isEmpty() ? path : path.parent;
	}

	public static final ElementPath firstPathOf(ElementPath path) {
		if (path == null) {
			return null;
		}
		while (path.parent != null) {
			path = path.parent;
		}
		return path;
	}

	// getters & manipulation

	public boolean isEmpty() {
		return length == 0 ? true : false;
	}

	/**
	 * @return The number of segments of the entire path, or ZERO for an empty path.
	 */
	public int length() {
		return length;
	}

	public String firstSegment() {
		return parent != null ? parent.firstSegment() : lastSegment();
	}

	public String lastSegment() {
		return segment;
	}

	public String prevLastSegment() {
		return parent != null ? parent.lastSegment() : null;
	}

	public boolean hasRootPrefix() {
		return "$root".equals(firstSegment());
	}

	public ElementPath toElaborationForm() {
		ElementPath elabPath = copyNoRoot();
		// Returns this when no "$root" was removed, so no new path is allocated.
		return elabPath.length == length ? this : elabPath;
	}

	// derivatives

	public ElementPath removeLastSegment() {
		if (isEmpty()) {
			return this;
		}
		return parent == null ? EMPTY_PATH : parent;
	}

	public ElementPath removeFirstSegment() {
		if (isEmpty()) {
			return this;
		}
		if (parent == null) {
			return EMPTY_PATH;
		}
		//copy the path
		ElementPath result = copy();
		//remove the segment
		ElementPath node = result;
		// Stops at the second-highest node so the highest node (the first segment) can be
		// unlinked. Each node below it loses one from its length.
		while (node.parent != null && node.parent.parent != null) {
			node = node.parent;
			node.length--;
		}
		node.parent = null;
		result.length--;
		return result;
	}

	// search methods

	public boolean endsWith(ElementPath suffix) {
		// if both are empty, yes
		if ((length == 0) && (suffix.length == 0)) {
			return true;
		}
		// if only my is empty, not a suffix
		if (length == 0) {
			return false;
		}
		// is suffix longer than my? not a suffix
		if (length < suffix.length) {
			return false;
		}
		// go upwards and compare segments
		ElementPath tmpIsSuffix = suffix;
		ElementPath tmpEndsWith = this;
		do {
			// different segment?
			if (!Objects.equals(tmpEndsWith.getSegmentName(), tmpIsSuffix.getSegmentName())) {
				return false;
			}
			// different index?
			if (!Arrays.equals(tmpEndsWith.getSegmentIndices(), tmpIsSuffix.getSegmentIndices())) {
				return false;
			}
			// move up the tree
			tmpIsSuffix = tmpIsSuffix.parent;
			tmpEndsWith = tmpEndsWith.parent;
		} while (tmpIsSuffix != null && tmpEndsWith != null);
		// all segments equal, yes
		return true;
	}

	public boolean startsWith(ElementPath prefix) {
		// if the prefix is empty, yes
		if (prefix.length == 0) {
			return true;
		}
		// if only my is empty, not a prefix
		if (length == 0) {
			return false;
		}
		// is prefix longer than my? not a prefix
		if (length < prefix.length) {
			return false;
		}
		// go up to the prefix length
		ElementPath tmpStartsWith = this;
		// Climbs until the length equals the prefix's length, so both paths are compared segment
		// by segment from there.
		for (int i = 0; i < length - prefix.length; i++) {
			tmpStartsWith = tmpStartsWith.parent;
		}
		// go up and compare segments
		ElementPath tmpIsPrefix = prefix;
		do {
			// different segment?
			if (!Objects.equals(tmpStartsWith.getSegmentName(), tmpIsPrefix.getSegmentName())) {
				return false;
			}
			// different index?
			if (!Arrays.equals(tmpStartsWith.getSegmentIndices(), tmpIsPrefix.getSegmentIndices())) {
				return false;
			}
			// move up the tree
			tmpIsPrefix = tmpIsPrefix.parent;
			tmpStartsWith = tmpStartsWith.parent;
		} while (tmpIsPrefix != null && tmpStartsWith != null);
		// all segments equal, yes
		return true;
	}

	/**
	 * Searches for a path that is a prefix of the other path.
	 *
	 * @param other
	 * @return True if other path starts with this one, false otherwise
	 */
	public boolean isPrefixOf(ElementPath other) {
		return other.startsWith(this);
	}

	/**
	 * Checks if the other path is a direct child of this one
	 *
	 * @param other
	 * @return True if the given path is a direct child of this, false otherwise
	 */
	public boolean isDirectParentOf(ElementPath other) {
		if (other == null || other.isEmpty()) {
			return false;
		}
		return equals(other.parent);
	}

	public String[] getSegments() {
		String[] segments = new String[length];
		ElementPath node = this;
		for (int i = 0; i < length; i++) {
			segments[length - i - 1] = node.lastSegment();
			node = node.parent;
		}
		return segments;
	}

	public List<ElementPath> getSubPaths() {
		List<ElementPath> subPaths = new ArrayList<>(length);
		ElementPath node = this;
		while (node != null && !node.isEmpty()) {
			subPaths.add(node);
			node = node.parent;
		}
		Collections.reverse(subPaths);
		return subPaths;
	}

	public String getSegment(int index) {
		if (index >= length) {
			return null;
		}

		ElementPath node = this;
		for (int i = 0; i < length - index - 1; i++) {
			node = node.parent;
		}
		return node.lastSegment();
	}

	/**
	 * @see IndexedElementPath
	 *
	 * @return
	 */
	public int[] getSegmentIndices() {
		return null;
	}

	public String getSegmentName() {
		return segment;
	}

	@Override
	public IRfScopeElement getEnclosingScope() {
		return null;
	}

	@Override
	public String getName() {
		return lastSegment();
	}

	// accepted interfaces

	@Override
	public int compareTo(ElementPath other) {
		if (this == other) {
			return 0;
		}
		if (other == null) {
			throw new NullPointerException();
		}
		final int thisLen = length;
		final int otherLen = other.length;
		if ((thisLen == 0) && (otherLen == 0)) {
			return 0;
		}
		if (thisLen == 0) {
			return -1;
		}
		if (otherLen == 0) {
			return 1;
		}

		ElementPath thisTmp = this;
		// Cuts the longer path up to the length of the shorter one so that the compare is done at
		// equal depth. If the cut paths are equal, the length difference puts the shorter path
		// first.
		for (int i = Math.max(thisLen, otherLen); i > Math.min(thisLen, otherLen); i--) {
			if (i == thisTmp.length) {
				thisTmp = thisTmp.parent;
			}
			if (i == other.length) {
				other = other.parent;
			}
		}
		if (thisTmp == null && other == null) {
			return 0;
		}
		if (thisTmp == null) {
			return -1;
		}
		if (other == null) {
			return 1;
		}
		// Parents are compared first, so the order runs from the first segment to the last.
		if (thisTmp.parent != null && other.parent != null) {
			int parentCompare = thisTmp.parent.compareTo(other.parent);
			if (parentCompare != 0) {
				return parentCompare;
			}
		}

		int segmentCompare = thisTmp.getSegmentName().compareTo(other.getSegmentName());
		if (segmentCompare != 0) {
			return segmentCompare;
		}
		int indexCompare = Arrays.compare(thisTmp.getSegmentIndices(), other.getSegmentIndices());
		if (indexCompare != 0) {
			return indexCompare;
		}

		return thisLen - otherLen;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		appendTo(".", sb);
		return sb.toString();
	}

	public String toString(String separator) {
		StringBuilder sb = new StringBuilder();
		appendTo(separator, sb);
		return sb.toString();
	}

	private void appendTo(String separator, StringBuilder sb) {
		if (parent == null) {
			// the root of the path can be empty
			if (segment != null) {
				sb.append(lastSegment());
			}
			return;
		}
		parent.appendTo(separator, sb);
		int len = sb.length();
		// No separator is added after a segment that already ends in "::", so "::"-split paths
		// print without a doubled separator.
		if (!(len >= 2 && sb.charAt(len - 2) == ':' && sb.charAt(len - 1) == ':')) {
			sb.append(separator);
		}
		sb.append(lastSegment());
	}

	// implementation

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The hash uses only segment names, so indexed paths that differ only in their indices
		// hash alike. This is still consistent with equals.
		result = prime * result + ((parent == null) ? 0 : parent.hashCode());
		result = prime * result + ((segment == null) ? 0 : segment.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof ElementPath))
			return false;
		ElementPath other = (ElementPath) obj;
		// The length check is a cheap way to rule out a match before the recursive compare of the
		// parents.
		if (length != other.length) {
			return false;
		}
		if (!Objects.equals(segment, other.segment))
			return false;
		if (!Objects.equals(parent, other.parent))
			return false;
		return true;
	}

}
