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
 * <p>Contains dotted path of elements, can be incomplete and partially validated,
 *  used for step-by-step elaborating and validating element paths</p>
 * 
 *
 */
public class ElementPath implements Serializable, Comparable<ElementPath>, IELVertexId, IRfBreadcrumbElement {
	
	private static final long serialVersionUID = 2L;
	
	public static final ElementPath EMPTY_PATH = new ElementPath(null, null); // create empty path

	public static final ElementPath $ROOT_NAME_PATH = new ElementPath(null, "$root");
	
	protected int length;
	
	/**
	 * Last segment of the path, <i>null</i> only for the empty path
	 */
	protected String segment;
	
	/**
	 * Path of the preceding segments, <i>null</i> when this path has a single segment <br>
	 * 
	 * <b>Do not use kind of IELElement not directly into segments, use only names </b>
	 */
	protected ElementPath parent;

	protected ElementPath(ElementPath parent, String segment) {  
		this.segment = DVTStringUtil.intern(segment);
		// An empty parent is stored as null so that the chain never ends in EMPTY_PATH. That keeps
		// length, equals and the parent walks consistent.
		this.parent = (parent == null || parent.isEmpty()) ? null : parent;
		// Length is cached once per node and later read directly by the splicing methods, which
		// must keep it equal to the number of segments.
		this.length = computeLength();    
	}
	
	private int computeLength() {
		int pl = parent != null ? parent.length() : 0;
		return pl + (segment != null ? 1 : 0);
	}
	
	public static  ElementPath create(ElementPath parent, String segment) {
		if (segment == null || segment.isEmpty()) return EMPTY_PATH;
		// Only a segment ending in ']' or ')' can carry indices. Any other segment is stored as
		// plain text.
		char lastCh = segment.charAt(segment.length() - 1);
		if (lastCh != ']' && lastCh != ')') {
			return new ElementPath(parent, segment);
		}
		int indexStart, indexEnd;
		char brt;
		                
		if (lastCh == ']') {
			brt = '[';
		} else {
			brt = '(';
		}
		indexStart = segment.indexOf(brt);
		// The first closing bracket is used, so "a[1][2]" is read first as "[1]" and then as
		// "[2]".
		indexEnd = segment.indexOf(lastCh);
		
		
		if (indexEnd > indexStart ) {
			try {
				// A segment starting with a bracket, such as "[3]", gets an empty name.
				String name = indexStart > 0 ? segment.substring(0, indexStart) : "";
				List<Integer> indices = new ArrayList<>(2);
				
				/* extract all indices */
				
				String ts = segment;
				while (!ts.isEmpty()) {
					// A non-numeric index, as in "a[i]", throws here and the segment is kept
					// unsplit as a plain ElementPath.
					indices.add(Integer.parseInt(ts.substring(indexStart + 1 , indexEnd)));
					
					ts = ts.substring(indexEnd + 1);
					indexStart = ts.indexOf(brt);
					indexEnd = ts.indexOf(lastCh);
					// Stops at the first bracket pair that is missing or out of order, and any
					// trailing text is dropped. "a[1]x" gives index 1 with name "a".
					if (indexStart == -1 || 
							indexEnd <= indexStart) {
						break;
					}
				}
				
				// A single index gets the one-index subclass, and two or more get the array form.
				// The bracket kind is kept so that the segment can be rendered back.
				if (indices.size() == 1) {
					return new IndexedElementPath(parent, name, indices.get(0), brt);
				} else {
					int[] indexArray = indices.stream().mapToInt(Integer::intValue).toArray();
					return new MultiIndexedElementPath(parent, name, indexArray, brt);
				}
			} catch (NumberFormatException e) {
				/* no index to solve */
				return new ElementPath(parent, segment);
			}
				
		} else {
			/* not an indexed path */
			return new ElementPath(parent, segment);
		}
	}
	
	public static ElementPath create(List<String> segments) {
		if (segments.isEmpty()) return EMPTY_PATH;
		else {
			ElementPath parent = null;
			for (String segm : segments) {
				// Each segment goes through create, so indexed segments are parsed. A null or
				// empty segment resets the chain to EMPTY_PATH at that point.
				parent = create(parent, segm);
			}
			return parent;
		}
	}
	
	public static ElementPath create(String[] segments) {
		if (segments.length == 0) return EMPTY_PATH;
		else {
			ElementPath parent = null;
			for (String segm : segments) {
				parent = create(parent,  segm);
			}
			return parent;
		}
	}
	
	/** 
	 * Returns a copy of p whose first maxSharedSegs segments are replaced by pt
	 * <br> returns p itself if pt is null or maxSharedSegs exceeds its length 
	 */
	public final static ElementPath usePrefix(ElementPath pt, ElementPath p, int maxSharedSegs) {
		if (pt == null) return p;
		if (maxSharedSegs > p.length()) {
			return p;
		}
		
		ElementPath tp2 = p.copy();
		int l = tp2.length;
		ElementPath tp = tp2;
		// Walks the copied chain down to the node holding segment number maxSharedSegs + 1 and
		// shifts each visited node's length by the size change. For p = a.b.c.d, maxSharedSegs = 2
		// and pt = x, the nodes for d and c are visited and c ends with parent x, so the result is
		// x.c.d with length 3.
		while(--l > maxSharedSegs) {
			tp = tp.parent;
			tp.length = tp.length + pt.length() - maxSharedSegs;
		}
		// Splicing pt in only works on the copy, because p and its parents may be shared by other
		// paths.
		tp.parent = pt;
		// The top node's length is set apart from the loop because the loop starts on its parent.
		// In the example this gives 1 + 4 - 2 = 3.
		tp2.length = pt.length() + p.length() - maxSharedSegs;
				
		return tp2;
	}
	
	/**
	 * Go up a copy of the path and reset parent to null after <strong>count_levels</strong>.
	 * 
	 * If count_levels < 1 return empty path
	 * 
	 * @param p
	 * @param count_levels
	 */
	public static ElementPath relativize(ElementPath p, int count_levels) {
		if (p == null) return EMPTY_PATH;
		ElementPath p2 = p.copy();
		ElementPath p2tmp = p2;
		
		// Runs after the copy is made, so for count_levels below 1 the copy is simply dropped.
		if (count_levels < 1 ) return EMPTY_PATH;
		
		// Keeps count_levels trailing segments and cuts the chain below them. For a.b.c with
		// count_levels 2 the result is b.c. Lengths in the copy are not recomputed here.
		while (p2tmp.parent != null) {
			if (--count_levels > 0) {
				p2tmp = p2tmp.parent;
			} else {
				break;
			}
		}

		p2tmp.parent = null;
		return p2;
	}
	
	protected ElementPath copy() {
		if (parent == null) {
			return new ElementPath(null, segment);
		}
		return new ElementPath(parent.copy(), segment);
	}

	protected ElementPath copyNoRoot() {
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
	
	public final static ElementPath join(ElementPath p1, List<String> p2) {
		ElementPath pp1 = p1;
		
		for (String p : p2) { /* p2 in order, not reversed */
			pp1 = create(pp1, p);
		}
		return pp1;
		
	}
	
	/**
	 * Add a new segment path to existing ElementPath <br>
	 * Don't modify p1
	 */
	public final static ElementPath join(ElementPath p1, String p2) {
		if (p1 == null || p1.isEmpty()) return create(null, p2);
		return create(p1,p2);
	}
	
	public final static ElementPath join(ElementPath p1, ElementPath p2) {
		if (p1 == null || p1.isEmpty()) return p2;
		if (p2.isEmpty()) return p1;
		
		// p2 is copied so that its nodes can be re-parented onto p1 without changing p2 or paths
		// that share its nodes.
		ElementPath p2_copy = p2.copy();
		
		ElementPath p2_aux = p2_copy;
		while ((p2_aux.parent != null)) {
			p2_aux = p2_aux.parent;
			// Every node of the copy below the top one now has all of p1 in front of it, so p1's
			// length is added to each.
			p2_aux.length += p1.length; // all path lengths were recomputed, add just the top path length
		}
		p2_aux.parent = p1;
		// The top node of the copy is not visited by the loop, so its length is set directly.
		p2_copy.length = p1.length + p2.length;
		
		return p2_copy;
	}
	
	/**
	 * Converts path to ElementPath, using the first character of separators as separator
	 */
	public final static ElementPath from(String path, String separators) {
		if (path == null || separators == null || separators.isEmpty()) {
			return EMPTY_PATH;
		}

		char separator = separators.charAt(0);

		return ElementPath.from(path, separator, false);
	}
	
	/**
	 * Converts path to ElementPath
	 * @param escapeColons - if "::" also ends a segment (the colons stay on that segment)
	 */
	public final static ElementPath from(String path, char separator, boolean escapeColons) {
		if (path == null) {
			return EMPTY_PATH;
		}

		StringBuilder buff = new StringBuilder();
		List<String> components = new ArrayList<String>();
		
		int i = 0;
		int size = path.length();
		boolean escaped = false;
		while (i < size) {
			char c = path.charAt(i);
			
			// A backslash only sets the escape flag. It is still appended as a character, and the
			// flag is never cleared except by whitespace.
			if (!escaped && c == '\\') {
				escaped = true;
			} 

			if (Character.isWhitespace(c)) {
				/* do not store whitespace characters */
				escaped = false;
			} else if (!escaped && (c == separator || (escapeColons && c == ':' && i > 0 && path.charAt(i-1) == ':'))) {
				if (c == ':') {
					buff.append(c);
				}
				components.add(DVTStringUtil.intern(buff.toString()));
				buff.delete(0, buff.length());
			} else {
				buff.append(c);
			}
			
			i++;
		}
		
		// Trailing text without a separator becomes the last segment. Empty text between two
		// separators is added as an empty segment, which create turns into a reset.
		if (buff.length() > 0) {
			components.add(DVTStringUtil.intern(buff.toString()));
		}
		
		return create(components);
	}
	
	/** Builds a path from hid names, appending each select as an index */
	public final static ElementPath from(List<HidNameAndSelects> path) {
		var components = new ArrayList<String>();
		for (HidNameAndSelects hn : path) {
			StringBuilder bld = new StringBuilder().append(hn.name);
			if (hn.selects != null) {
				for (XComputedSelect xs : hn.selects) {
					// Returns null rather than EMPTY_PATH, so callers must check for null.
					if (xs.value == null) {
						/* an unresolved select cannot be expressed as a path */
						return null;
					}
					bld.append('[');
					bld.append(xs.formatValue());
					bld.append(']');
				}
			}
			components.add(bld.toString());
		}
		return create(components);
	}
	
	public static final ElementPath upperPathOf(ElementPath p) {
		if (p == null || p.isEmpty()) return p;
		else
			return p.parent;
	}
	
	public static final ElementPath firstPathOf(ElementPath p) {
		if (p == null) return null;
		
		ElementPath crt_p = p;
		while (crt_p.parent != null) {
			crt_p = crt_p.parent;
		}
		
		return crt_p;
	}
	
	public boolean isEmpty() {
		if (length == 0) return true;
		else return false;
	}
	
	/**
	 * Returns length of the ElementPath <br>
	 * 
	 * 0: EMPTY_PATH 1: $root and any other item path<br>
	 * 
	 */
	public int length() {
		return length;
	}
	
	public String firstSegment () {
		if (parent != null) {
			return parent.firstSegment();
		}
		
		return lastSegment();
	}
	public String lastSegment ()  {
		return segment;
	}
	
	public String prevLastSegment () {
		return parent != null ? parent.lastSegment() : null;
	}
	
	public boolean hasRootPrefix() {
		return "$root".equals(firstSegment());
	}
	
	/** 
	 * Create a copy without root segment <br>
	 * Used for elaboration
	 */
	public ElementPath toElaborationForm() {
		ElementPath pc = copyNoRoot();
		// Equal lengths mean no "$root" parent was dropped, so the existing instance is returned
		// and the copy is discarded.
		if (pc.length == length) return this; // we have no root anyway
		return pc;
	}
	
	/**
	 * Remove last segment and return a new ElementPath <br>
	 * e.g. a.b.c -> a.b and EMPTY_PATH if is already empty <br> 
	 */
	public ElementPath removeLastSegment() {
		if (isEmpty()) return this;
		if (parent == null) return EMPTY_PATH;
		/* no copies at parent since objects don't change */
		return parent;
	}
	
	/**
	 * Remove first segment and return a new ElementPath <br>
	 * e.g. a.b.c -> b.c, the path itself if is already empty <br>
	 *                 a.b -> b
	 */
	public ElementPath removeFirstSegment() {
		if (isEmpty()) return this;
		ElementPath comp = copy(); 
		ElementPath cmp = comp;
		                    
	    // Stops on the second node from the top and detaches the first segment. Each remaining
	    // node loses one from its length.
	    while ((cmp.parent != null) && (cmp.parent.parent != null)) {
            cmp = cmp.parent;
            cmp.length -= 1;
        }    
	    
	    cmp.parent = null;
	    comp.length -= 1;
	    
	    return comp;
	}
	/**
	 * Tests if this path ends with the specified ending component.<br>
	 * 
	 * Returns <code>true</code> if the substring of this path at the end matches
	 * with all the segments (names and indexes(if there is the case)) specified by the
	 * <tt>endingPath</tt> argument. Otherwise, it returns <code>false</code>.<br>
	 * 
	 * Both paths can be {@linkplain EMPTY_PATH} in which case this method returns <code>true</code>.<br>
	 * 
	 * @param endingPath - represents the ending path that must match the end of this path.
	 *  
	 * @return <code>true</code> if thisPath matches the ending specified by the <tt>endingPath</tt>
	 * 
	 * @throws NullPointerException if arguments is null
	 */
	public boolean endsWith(ElementPath endingPath) {
		//particular cases like empty ones are also taken care of ...
		if (this.length == 0 && endingPath.length == 0) {
			 // quick test ... both paths are empty
			return true;
		} else if(this.length == 0) {
			/* particular case: there are no components at all in 
			 * this ElementPath so this cannot be an ending of path parameter
			 */
			return false;
		}
		
		if(this.length < endingPath.length) {
			/* path parameter contains more components than this ElementPath,
			 * so this ElementPath cannot be an ending
			 */
			return false;
		}
		
		ElementPath ep = endingPath;
		ElementPath ti = this;
		
		// The loop compares from the last segment backwards and ends when either chain runs out.
		// Since this path is at least as long, endingPath runs out first.
		while (true) {
			/* compare every ElementPath component from each path from last to first, 
			 * if all components are equal => it's an ending 
			 */
			String componentName1 = ti.getSegmentName();
			String componentName2 = ep.getSegmentName();
			
			if(!Objects.equals(componentName1, componentName2)) {
				/* this component differs, so one of the ending paths is not */
				return false;
			}
			
			/* current component names are equal, now compare their indexes*/
			int[] currentIndex1 = ti.getSegmentIndices();
			int[] currentIndex2 = ep.getSegmentIndices();
			
			/* for both null => true, one of them null => false, both not null => Arrays.equals(...)*/
			if(!Arrays.equals(currentIndex1, currentIndex2)) {
				/* this component indexes differs from the one to be tested */
				return false;
			}
			ep = ep.parent;
			ti = ti.parent;
			
			if (ep != null && ti != null ) {
				continue;
			} else {
				break;
			} 
		}
		
		return true;
	}
	
	/**
	 * Tests if this path starts with the specified starting component.<br>
	 * 
	 * Returns <code>true</code> if the substring of this path at the 
	 * begin matches with all the segments (names and indexes (if there is the case)) 
	 * specified at the corresponding positions by the <tt>startingPath</tt> argument. 
	 * Otherwise, it returns <code>false</code>.<br>
	 * 
	 * Both paths can be {@linkplain EMPTY_PATH} in which case this method returns <code>true</code>.<br>
	 * 
	 * @param startingPath - represents the starting path that must match the 
	 * 						 begin of this path.
	 *  
	 * @return <code>true</code> if thisPath matches the begin specified by 
	 * 		   the <tt>startingPath</tt>
	 *
	 * @throws NullPointerException if arguments is null
	 */
	public boolean startsWith(ElementPath startingPath) {
		
		//particular cases like empty ones are also taken care of ...
		if (this.length == 0 && startingPath.length == 0) {
			 // quick test ... both paths are empty
			return true;
		} else if(this.length == 0) {
			/* particular case: there are no components at all in 
			 * this ElementPath so this cannot be a starting of path parameter
			 */
			return false;
		}
		
		if(this.length < startingPath.length) {
			/* path parameter contains more components than this ElementPath,
			 * so this ElementPath cannot be a starting
			 */
			return false;
		}
		
		ElementPath ti = this;
		// Skips this.length - startingPath.length trailing segments so that both chains have the
		// same number of nodes left.
		for(int i = 0; i < this.length-startingPath.length; i++) {
			/* move ti to the position where it is needed for
			 * comparison with the startingPath
			 */
			ti = ti.parent;
		}
		
		ElementPath sp = startingPath;
		
		while(true) {
			/* compare every ElementPath component from the start to the end, 
			 * if all components are equal => it's an starting point
			 */
			String componentName1 = ti.getSegmentName();
			String componentName2 = sp.getSegmentName();
			
			if(!Objects.equals(componentName1, componentName2)) {
				/* this component differs, so one of the component paths is not */
				return false;
			}
			
			/* current component names are equal, now compare their indexes*/
			int[] currentIndex1 = ti.getSegmentIndices();
			int[] currentIndex2 = sp.getSegmentIndices();
			if(!Arrays.equals(currentIndex1, currentIndex2)) {
				/* for both null => true, one of them null => false, both not null => Arrays.equals(...) */
				/* this component indexes differs from the one to be tested*/
				return false;
			}
			
			sp = sp.parent;
			ti = ti.parent;
			
			if((sp == null) || (ti == null)) {
				break;
			}
		}
		
		return true;
	}


		
	/**
	 * Check if this path is a prefix of a longer path
	 * @param checkPath Other ElementPath to check against
	 * @return true if this is the prefix of checkPath
	 **/
	public boolean isPrefixOf(ElementPath checkPath) {
		return checkPath.startsWith(this);
	}
	
	/**
	 * Check if this path is the direct parent of a longer path
	 * @param checkPath Other ElementPath to check against
	 * @return true if this is the direct parent of checkPath
	 **/
	public boolean isDirectParentOf(ElementPath checkPath) {
		if (checkPath == null || checkPath.isEmpty()) return false;  
		if (this.equals(checkPath.parent)) return true;
		else return false;
	}
	
	/** Split path into several segments */
	public String[] getSegments () {
		String[] segArray = new String[length];
		ElementPath crt = this;
		for (int i = 0; i < length; i++) {
			segArray[length-i-1] = crt.lastSegment();
			/* reverse the order from ending to beginning */
			crt = crt.parent;
		}
		
		return segArray;
	}
	
	/** Split path into its sub paths, from the first segment to the whole path */
	public List<ElementPath> getSubPaths () {
		List<ElementPath> result = new ArrayList<>(length);
		ElementPath crt = this;
		while (crt != null && !crt.isEmpty()) {
			result.add(crt);
			crt = crt.parent;
		}
		
		Collections.reverse(result);
		return result;
	}
	
	public String getSegment(int i) {
		if (i >= length) return null;
		
		ElementPath crt = this;
		
		for (int a = 0; a < (length - i - 1); a++) {
			crt = crt.parent;
		}
		
		return crt.lastSegment();
	}

	public int[] getSegmentIndices () {
		return null;
	}
	
	public String getSegmentName () {
		return segment;
	}

	@Override
	public int compareTo(ElementPath o) {
		/* same object */
		if (this == o) return 0;
		if (o == null) throw new NullPointerException();
		
		int l1 = this.length;
		int l2 = o.length;
		
		/* both paths are empty */
		if (l1 == 0 && l2 == 0) return 0;
		/* path 1 is first if it's empty */
		else if (l1 == 0) return -1;
		/* path2 is first if it's empty */
		else if (l2 == 0) return 1; 

		ElementPath ep1 = this;
		ElementPath ep2 = o;
		
		/* check for matching length */
		int l = Math.max(l1, l2);

		// Steps the longer path up to the shorter one's length. For example, a.b.c against x.y
		// leaves a.b against x.y.
		while (l > Math.min(l1, l2)) {
			if (l == ep1.length) {
				ep1 = ep1.parent;
			}
			if (l == ep2.length) {
				ep2 = ep2.parent;
			}
			l--;
		}
		
		if (ep1 == null && ep2 == null) {
			return 0;
		} else if (ep1 == null) {
			return -1;
		} else if (ep2 == null) {
			return 1;
		}
		
		// Parents are compared first so that ordering goes segment by segment from the start. The
		// final length difference makes a prefix sort before the longer path.
		if (ep1.parent != null && ep2.parent != null) {
			int cmp = ep1.parent.compareTo(ep2.parent);
			
			if (cmp != 0)  {
				return cmp;
			}
		}

		int cmp = ep1.getSegmentName().compareTo(ep2.getSegmentName());
		
		if (cmp != 0) {
			return cmp;
		}
		// Arrays.compare orders a null array first, so a plain segment sorts before an indexed one
		// with the same name.
		cmp = Arrays.compare(ep1.getSegmentIndices(), ep2.getSegmentIndices());
		
		if (cmp != 0) {
			return cmp;
		}
		
		return l1 - l2;
	}

	@Override
	public IRfScopeElement getEnclosingScope() {return null;  }

	@Override
	public String getName() {
		return lastSegment();
	}

	@Override
	public String toString() {
		StringBuilder buff = new StringBuilder();
		appendTo(".", buff);
		return buff.toString();
	}
	
	public String toString(String separator) {
		StringBuilder buff = new StringBuilder();
		appendTo(separator, buff);
		
		return buff.toString();
	}

	private void appendTo(String separator, StringBuilder buff) {
		if (parent == null) {
			if (segment != null) {
				buff.append(lastSegment());
			}
		} else {
			parent.appendTo(separator, buff);
			int l = buff.length();
			
			/* in case we have :: from package 
			ex: xvhdl_a::pack1 */
			if (l >= 2 && buff.charAt(l -2) == ':' && buff.charAt(l -1) == ':')  {
				/* no separator */
			} else {
				/* yes separator */
				buff.append(separator);
			}
			
			buff.append(lastSegment());
		}
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hashes over segment and parent only, matching equals, which also checks length.
		result = prime * result + ((parent == null) ? 0 : parent.hashCode());
		result = prime * result + ((segment == null) ? 0 : segment.hashCode());
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (!(obj instanceof ElementPath)) return false;
		ElementPath other = (ElementPath) obj;

		// Checking length first is a cheap rejection before the recursive parent comparison.
		if (this.length != other.length) return false;
		
		if (!Objects.equals(this.segment, other.segment)) {
			return false;
		}
		
		if (!Objects.equals(this.parent, other.parent)) {
			return false;
		}
		return true;
	}
	
	
}
