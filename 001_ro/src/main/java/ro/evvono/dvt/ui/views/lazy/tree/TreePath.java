/*
 * Immutable-by-construction tree locations keyed by an array of name segments, with a parallel
 * array of child indexes and a link to the parent path, built top-down with appendSegment starting
 * from ROOT or null. Equality and hashing look only at the segments, while ordering uses an
 * optional comparator and otherwise compares segments lexicographically. A path can also hold a
 * model element, used for its display name, and trimmed paths supply their own ancestor lists. A
 * few methods rewrite the tail segment in place, which changes how the path compares and hashes.
 */
package ro.evvono.dvt.ui.views.lazy.tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import ro.evvono.dvt.model.reflection.IRfConfigurationRule;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.ui.views.designhierarchy.InstancesToBindContainer;

public class TreePath implements Comparable {
	/**
	 * The sentinel root has one "." segment and a single zero index; appendSegment never copies
	 * this segment into its children.
	 */
	public final static TreePath ROOT = createPath(null, new String[] { "." }, new int[1]);

	public final static String ELLIPSIS="...";
	
    protected String[] segments;
    
    private int [] indexes;

    protected TreePath parent;
    
    protected Object element;
    
    public InstancesToBindContainer bindContainer;
    
    public Comparator<TreePath> comparator;
    
    public Collection<? extends IRfConfigurationRule> configurationRules;
    
    /**
     * Parent, indexes and element are ignored, so two paths with the same segment names are equal
     * wherever they were built.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof TreePath)) {
            return false;
        }
        TreePath other = (TreePath) obj;
        return Arrays.equals(other.segments, this.segments);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(segments);
    }

    @Deprecated
    protected TreePath() {
    }

    private TreePath(TreePath parent, String[] segments, int[] indexes) {
    	this(parent, segments, indexes, null);
    }
    
    /**
     * The arrays are stored as given, not copied, so the caller must not reuse them for another
     * path.
     */
    protected TreePath(TreePath parent, String[] segments, int[] indexes, Comparator<TreePath> comparator) {
    	this.segments = segments;
    	this.setIndexes(indexes);
        this.parent = parent;
        this.comparator = comparator;
    }

    public String[] getSegments() {
        return segments;
    }

    public static TreePath createPath(TreePath parent, String[] segments, int[] indexes) {
    	return createPath(parent, segments, indexes, null);
    }
    
    public static TreePath createPath(TreePath parent, String[] segments, int[] indexes, Comparator<TreePath> comparator) {
        
    	return new TreePath(parent, segments, indexes, comparator);
    }

    @Override
    public String toString() {
    	
		// The empty path and ROOT both print as "/"; otherwise ["a","b"] prints as "/a/b".
		if (segments.length == 0 || this == ROOT)
			return "/";

        StringBuilder sb = new StringBuilder ("/").append(Arrays.asList(segments).stream().collect(Collectors.joining("/")));
		
        return sb.toString();
    }
    
    /**
     * Unlike toString, this adds no leading separator: ["a","b"] with "." gives "a.b".
     */
    public String joinSegments(String splitter) {
    	if (segments.length == 0 || this == ROOT) {
			return "/";
    	}
		return Arrays.asList(segments).stream().collect(Collectors.joining(splitter));
    }


    public TreePath getParent() {
        return parent;
    }

    public static TreePath appendSegment(TreePath path, String newSegment, int childIndex) {
    	return appendSegment(path, newSegment, childIndex, null);
    }
    
    /**
     * Appending to null or ROOT gives a one-segment path; for example, appending "c" with index 5
     * to [a,b] with indexes [0,3] gives [a,b,c] and [0,3,5], whose parent is the given path.
     */
    public static TreePath appendSegment(TreePath path, String newSegment, int childIndex, Comparator<TreePath> comparator) {
        if (path == null) {
            return createPath(path, new String[] { newSegment }, new int[] { childIndex }, comparator);
        }
        if (path == ROOT) {
            return createPath(path, new String[] { newSegment }, new int[] { childIndex }, comparator);
        } else {
            String newSegments[] = new String[path.segments.length + 1];
            System.arraycopy(path.segments, 0, newSegments, 0, path.segments.length);
            newSegments[newSegments.length - 1] = newSegment;
            int newIndexes[] = new int[path.getIndexes().length + 1];
            System.arraycopy(path.getIndexes(), 0, newIndexes, 0, path.getIndexes().length);
            newIndexes[newIndexes.length - 1] = childIndex;
            return createPath(path, newSegments, newIndexes, comparator);
        }
    }

    public String getLastSegment() {
        return segments[segments.length - 1];
    }

    /**
     * With a named element this gives its design name, then " : ", then the last segment;
     * otherwise it uses the element's own text.
     */
    public String getDisplayName() {
        IRfNamedElement nElement = getNamedElement();
        if (nElement == null) {
            return getElement().toString();
        }
        return DesignUtils.getDesign(DesignUtils.DesignRequest.of(nElement)).getName() + " : " + getLastSegment();
    }

    public boolean isRoot() {
        return segments.length == 0 || this == ROOT;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
	public static List<TreePath> getAncestors(TreePath path, boolean trimmed) {
        List<TreePath> toRet = new ArrayList<>();
        if (path instanceof ITrimmedTreePath && trimmed) {
        		List<TreePath> ancestors =((ITrimmedTreePath)path).getAncestors();
        		if (ancestors == null) {
        			return null;
        		}
        		for (TreePath p:new ArrayList<>(ancestors)) {
        			if (p==ROOT) {
        				continue;
        			}
        			toRet.add(p);
        		}
        		return toRet;
        }
        TreePath p = path;
        if (path==null) {
        	return null;
        }
        while ((p = p.getParent()) != null) {
        	if (p==ROOT) {
        		continue;
        	}
            toRet.add(p);
        }
        return toRet;
    }
    
    /**
     * A trimmed path counts here when its ancestor list is null or empty; any other path counts
     * when its parent is ROOT or it has one segment.
     */
    public static boolean isLeaf(TreePath p) {
    	if (p==null) {
    		return false;
    	}
    	if (p instanceof ITrimmedTreePath) {
    		List childrenPath = ((ITrimmedTreePath)p).getAncestors(); 
    		return childrenPath == null || childrenPath.isEmpty();
    	}
    	if (p.getParentPath() == ROOT || p.segments.length == 1) {
    		return true;
    	} 
    	return false;
    }

	/**
	 * Compares only the leading segments, so [a,b] is a prefix of [a,b,c] and of itself, but
	 * [a,b,c] is not a prefix of [a,b].
	 */
	public static boolean isPrefixOf(TreePath supposedPrefix, TreePath path) {
		if (supposedPrefix == path) {
			return true;
		}
		if (supposedPrefix.segments.length > path.segments.length) {
			return false;
		}
		String[] pathKey2 = Arrays.copyOf(path.segments, supposedPrefix.segments.length);
		return Arrays.equals(supposedPrefix.segments, pathKey2);
	}

	/**
	 * An attached comparator takes priority over the built-in segment order.
	 */
	public int compareWith(TreePath other) {
		if (this.comparator != null) {
			return comparator.compare(this, other);
		} else {
			return compareSegments(other);
		}
	}
	
	public int compareSegments(TreePath o) {
		if (this == o) {
			return 0;
		}
		// Segments are compared pairwise by String order, and on a shared prefix the shorter path
		// sorts first: [a] against [a,b] gives -1.
		for (int i = 0; i < Math.min(o.segments.length, segments.length); i++) {
			int c = segments[i].compareTo(o.segments[i]);
			if (c != 0) {
				return c;
			}
		}
		return segments.length - o.segments.length;
	}

    public void setElement(Object element) {
		this.element = element;
	}
    
    public Object getElement() {
    	return this.element;
    }

	public IRfNamedElement getNamedElement() {
		if(this.element instanceof IRfNamedElement) {
			return (IRfNamedElement)this.element;
		}
		return null;
	}
	
	/**
	 * Returns "" for an empty path, where getTailName returns null.
	 */
	public String getName4() {
		if (segments.length == 0)
			return "";

		return segments[segments.length - 1];
	}
	
	
	/**
	 * Requires at least one index; an empty indexes array makes this throw.
	 */
	public int getLastIndex() {
		return this.getIndexes()[this.getIndexes().length-1];
	}
	
	/**
	 * This refers to the actual suffix
	 * @return the last segment, or null if there are no segments
	 */
	public String getTailName() {
		if (segments.length == 0)
			return null;

		return segments[segments.length - 1];
	}
	
	public TreePath getParentPath() {
		return this.parent;
	}
	
	public void setParent(TreePath parent) {
		this.parent = parent;
	}

	/**
	 * Obtain the root of this object
	 */
	public TreePath getRoot() {
		// Ancestors come nearest first, so the last one is the topmost, and a path without
		// ancestors is its own root.
		List<TreePath> ancestors = getAncestors(this, true);
		if (ancestors == null || ancestors.isEmpty()) {
			return this;
		} else {
			return ancestors.get(ancestors.size() - 1);
		}
	}

	/**
	 * Append the String to the tail
	 * @param string
	 */
	public void appendToLast(String string) {
		if (this.segments == null || this.segments.length == 0)
			return;
		
		StringBuilder sb = new StringBuilder(this.getTailName());
		sb.append(string);
		String newTerminal = sb.toString();
		// Writes into the path's own array, so equals and hashCode change at once.
		this.segments[this.segments.length-1] = newTerminal;
		
	}
	
	/**
	 * Remove parameters from the tail
	 */
	public void stripParameters() {
		if (this.segments == null || this.segments.length == 0)
			return;
		
		String tail = getTailName();
		// Cuts at the first "(", so "run(int)" becomes "run"; a tail without "(" is left as it is.
		int offset = tail.indexOf("(");
		
		if (offset < 0) 
			return;
		
		String newTerminal = tail.substring(0, offset);
		this.segments[this.segments.length-1] = newTerminal;
		
	}
	
	/**
	 * Since the the actual search is made taking into consideration that the tree path has to match the tree path
	 * of the object, this logic needs to be added here, to ignore the private or protected suffix.
	 * @param obj 
	 * 
	 * @param ignoreParameters 
	 */
	public boolean matchesPath(Object obj, boolean ignoreParameters) {
		if (!(obj instanceof TreePath)) {
			return false;			
		}
		String[] supposedPrefix = ((TreePath) obj).segments;
		String[] pathKey2 = this.segments;
		 // delete private and protected suffix
		if (ignoreParameters) {
			
			String pathKey1TT = ((TreePath)obj).getTailName();
			String valueSuffix = "@(";
			// With ignoreParameters, each tail is cut at its first "@(", so "x@(1)" matches "x".
			// The arrays are copied first, which leaves both stored paths unchanged.
			int offset = pathKey1TT.indexOf(valueSuffix);
			
			if (offset >= 0) {
				supposedPrefix = Arrays.copyOf(supposedPrefix, supposedPrefix.length);
				supposedPrefix[supposedPrefix.length - 1] = pathKey1TT.substring(0, offset);
			}
			
			String pathKey2TT = this.getTailName();
			offset = pathKey2TT.indexOf(valueSuffix);
			
			if (offset >= 0) {
				pathKey2 = Arrays.copyOf(pathKey2, pathKey2.length);
				pathKey2[pathKey2.length - 1] = pathKey2TT.substring(0, offset);
			}
		}
		return Arrays.equals(supposedPrefix, pathKey2);
	}

	public int[] getIndexes() {
		return indexes;
	}

	public void setIndexes(int[] indexes2) {
		this.indexes = indexes2;
	}

	@Override
	public int compareTo(Object arg0) {
		return this.compareWith((TreePath)arg0);
	}

	
}
