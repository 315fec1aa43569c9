/*
 * Holds the chain of macro references through which a token was produced. The outer references sit
 * in an array and the innermost, last reference in its own field, so the size is the array length
 * plus one when the last element is set. getReparseStack joins them with the last element at the
 * end, getReparseStackTrace prints one line per element, and collectParserPaths gathers their
 * files. Elements built through of are shared through a static cache keyed by macro info identity,
 * so equal requests get one instance until clearCache empties it.
 */
package ro.evvono.vlogdt.parser;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Objects;

import ro.evvono.dvt.model.reflection.IReparseElement;
import ro.evvono.dvt.model.reflection.IReparseInfo;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * The stack of macro references in whose context a token produced by
 * macro expansion must be reparsed.
 */
public class ReparseInfo implements Serializable, IReparseInfo {

	private static final long serialVersionUID = 2L;
	
	public final static int OVERFLOW_SIZE_LIMIT = 100;
	
	/**
	 * Message format ("reparse string") for a macro name, line in file, file.
	 */
	public final static String MACRO_PART_FORMAT = "    inside macro {0} at line {1} in ''{2}''";

	/**
	 * Represents one element in the reparse stack. It represents an element reference macro, the current line and the referenced macro's file.
	 */
	public static class ReparseElement implements Serializable, IReparseElement {
		
		/**
		 * The outer map compares macro infos by identity and accepts a null key. Each inner map
		 * compares elements by equals and maps every element to its canonical instance.
		 */
		public final static Map<VlogMacroInfo, Map<ReparseElement, ReparseElement>> REPARSE_ELEMENT_CACHE 
							= Collections.synchronizedMap(new IdentityHashMap<VlogMacroInfo, Map<ReparseElement,ReparseElement>>()); 
		/**
		 * Due to fact that multiple ReparseElement instances are cached in the previous field, both {@link #equals(Object)} and 
		 * {@link #hashCode()} methods are overridden.
		 */
		private static final long serialVersionUID = 2L;
		
		private ParserPath fReparseMacroFile;
		private String fReparseMacroName;
		private int fReparseMacroLine;

		private String[] fReparseMacroParams;
		private String[] fReparseMacroUnprocessedParams;
		
		/**
		 * A direct reference to the macro info; might be null.
		 */
		private VlogMacroInfo fReparseMacroInfo;  
		
		private ReparseElement(VlogMacroInfo reparseMacroInfo, String[] reparseMacroParams, String[] reparseMacroUnprocessedParams, ParserPath reparseMacroFile, int reparseMacroLine) {
			this.fReparseMacroInfo = reparseMacroInfo;
			// A missing macro info or name becomes the empty string, so the name is never null and
			// equals can call it directly.
			this.fReparseMacroName = DVTStringUtil.intern(reparseMacroInfo == null || reparseMacroInfo.getName() == null ? "" : reparseMacroInfo.getName());
			this.fReparseMacroParams = reparseMacroParams;
			this.fReparseMacroUnprocessedParams = reparseMacroUnprocessedParams;
			this.fReparseMacroFile = reparseMacroFile;
			this.fReparseMacroLine = reparseMacroLine;
		}

		public final VlogMacroInfo getTransientReparseMacroInfo() {
			return fReparseMacroInfo;
		}

		/* (non-Javadoc)
		 * @see ro.evvono.dvt.model.reflection.IReparseElement#getReparseMacroName()
		 */
		@Override
		public final String getReparseMacroName() {
			return fReparseMacroName;
		}

		/**
		 * Get the parameters of the referenced macro
		 * 
		 * @return the parameters
		 */
		public final String[] getReparseMacroParams() {
			// Falls back to the unprocessed parameters when no processed ones were recorded, e.g.
			// processed {} and unprocessed {"a"} yields {"a"}.
			return fReparseMacroParams.length != 0 ? fReparseMacroParams : fReparseMacroUnprocessedParams;
		}
		
		public final String[] getReparseMacroUnprocessedParams() {
			return fReparseMacroUnprocessedParams;
		}

		/* (non-Javadoc)
		 * @see ro.evvono.dvt.model.reflection.IReparseElement#getReparseMacroFile()
		 */
		@Override
		public final ParserPath getReparseMacroFile() {
			return fReparseMacroFile;
		}

		/* (non-Javadoc)
		 * @see ro.evvono.dvt.model.reflection.IReparseElement#getReparseMacroLine()
		 */
		@Override
		public final int getReparseMacroLine() {
			return fReparseMacroLine;
		}

		@Override
		public String toString() {
			return "    inside macro `" + fReparseMacroName + " at line " + fReparseMacroLine + " in '" + fReparseMacroFile.path + "'\n";
		}
		
		/**
		 * Get a ReparseElement from object cache or create it
		 * 
		 * @return the reparse element
		 */
		public static ReparseElement of(
				VlogMacroInfo reparseMacroInfo,
				String[] reparseMacroParams, String[] reparseMacroUnprocessedParams,
				ParserPath reparseMacroFile,
				int reparseMacroLine) {
			
			// A candidate is built first because the lookup key must itself be an element. It is
			// discarded if an equal one is already cached.
			final ReparseElement re = new ReparseElement(reparseMacroInfo, reparseMacroParams, reparseMacroUnprocessedParams, reparseMacroFile, reparseMacroLine);
			
			Map<ReparseElement, ReparseElement> map = REPARSE_ELEMENT_CACHE.get(reparseMacroInfo);
			if (map == null) {
				map = new HashMap<>();
				// A first-seen macro info gets an empty inner map, so the candidate is stored
				// without a lookup.
				REPARSE_ELEMENT_CACHE.put(reparseMacroInfo, map);
			} else {
				final ReparseElement val = map.get(re);
				if (val != null) {
					return val;
				}
			}
			// The candidate becomes the instance returned for later equal requests under the same
			// macro info.
			map.put(re, re);
			return re;
		}
		
		/**
		 * Instances already handed out stay usable, but later calls to of will not return them.
		 */
		public static void clearCache() {
			REPARSE_ELEMENT_CACHE.clear();
		}
		
		

		@Override
		public final boolean equals(Object obj) {
			if (obj == this) {
				return true;
			}
			if (!(obj instanceof ReparseElement)) {
				return false;
			}
			ReparseElement re = (ReparseElement) obj;
			if (fReparseMacroLine != re.fReparseMacroLine) {
				return false;
			}
			// Null and non-null processed parameters never match; two nulls reach Arrays.equals,
			// which treats them as equal.
			if (fReparseMacroParams != null && re.fReparseMacroParams == null) {
				return false;
			}
			if (fReparseMacroParams == null && re.fReparseMacroParams != null) {
				return false;
			}
			if (!fReparseMacroName.equals(re.fReparseMacroName)) {
				return false;
			}
			// A null file equals only another null one, matching hashCode.
			if (!Objects.equals(fReparseMacroFile, re.fReparseMacroFile)) {
				return false;
			}
			// Here macro infos are compared with their own equals, although the cache groups them
			// by identity.
			if (fReparseMacroInfo == null) {
				if (re.fReparseMacroInfo != null) {
					return false;
				}
			} else if (!fReparseMacroInfo.equals(re.fReparseMacroInfo)) {
				return false;
			}
			
			if (!Arrays.equals(fReparseMacroParams, re.fReparseMacroParams) || !Arrays.equals(fReparseMacroUnprocessedParams, re.fReparseMacroUnprocessedParams)) {
				return false;
			}

			return true;
		}

		@Override
		public final int hashCode() {
			final int prime = 31;
			// Mixes the same six fields that equals compares, so equal elements hash alike, as the
			// inner HashMap of the cache requires.
			int result = 1;
			result = prime * result + fReparseMacroLine;
			result = prime * result + ((fReparseMacroFile == null) ? 0 : fReparseMacroFile.hashCode());
			result = prime * result + ((fReparseMacroName == null) ? 0 : fReparseMacroName.hashCode());
			result = prime * result + ((fReparseMacroInfo == null) ? 0 : fReparseMacroInfo.hashCode());
			result = prime * result + Arrays.hashCode(fReparseMacroParams);
			result = prime * result + Arrays.hashCode(fReparseMacroUnprocessedParams);
			return result;
		}
	} 

	/**
	 * Simple "invalid" reparse stack element. Use it if the stack is too large.
	 */
	public static class OverflowReparseElement extends ReparseElement {
		
		private static final long serialVersionUID = 1L;

		/**
		 * All fields are null and the line is -1, so the name becomes the empty string and
		 * toString prints a fixed marker instead of macro details.
		 */
		public OverflowReparseElement() {
			super(null, null, null, null, -1);
		}
		
		@Override
		public final String toString() {
			return "    ... (stack size too large to print)";
		}
	}

	/**
	 * The reparse stack, without the last element.
	 */
	private ReparseElement[] fReparseStack;
	/**
	 * The last reparse element, stored separately from the stack.
	 */
	private ReparseElement fLastReparseElement;

	public ReparseInfo(ReparseElement[] reparseStack,
			ReparseElement lastReparseElement) {
		this.fReparseStack = reparseStack;
		this.fLastReparseElement = lastReparseElement;
	}

	public final int getReparseStackSize() {
		// For example, a stack array of 3 with a last element gives 4, and a null array without a
		// last element gives 0.
		final int lastElementSize = fLastReparseElement == null ? 0 : 1;
		
		if (fReparseStack == null || fReparseStack.length == 0) {
			return lastElementSize;
		} else {
			return fReparseStack.length + lastElementSize;
		}
	}

	@Override
	public final void collectParserPaths(Collection<ParserPath> pp) {
		// The last element's file is added first, then the stack's files in array order, skipping
		// nulls.
		ParserPath pp1 = getLastReparseMacroFile();
		if (pp1 != null) {
			pp.add(pp1);
		}
		if (fReparseStack == null || fReparseStack.length == 0) {
			return;
		} else {
			for (ReparseElement e : fReparseStack) {
				pp1 = e.getReparseMacroFile();
				if (pp1 != null) {
					pp.add(pp1);
				}
			}
		}
	}
		
	public final ReparseElement[] getReparseStack() {
		final int size = getReparseStackSize();
		// Sized to include the last element, which takes the final slot, e.g. a stack of 2 plus a
		// last element gives [s0, s1, last].
		ReparseElement arr[] = new ReparseElement[size];
		// A null fReparseStack is treated as empty, as getReparseStackSize does.
		if (fReparseStack != null) {
			System.arraycopy(fReparseStack, 0, arr, 0, fReparseStack.length);
		}
		if (fLastReparseElement != null) {
			arr[size - 1] = fLastReparseElement;
		}
		return arr;
	}

	public final String getReparseStackTrace() {
		if (getReparseStackSize() == 0) {
			// An empty info yields null rather than an empty string, and toString passes that null
			// on.
			return null;
		}
		
		final StringBuilder sb = new StringBuilder();
		for (ReparseElement e : fReparseStack == null ? new ReparseElement[0] : fReparseStack) {
			// The check runs before each append, so the text can pass 9000 characters by one
			// element before "..." replaces the rest. The last element is still appended after the
			// loop.
			if (sb.length() > 9000) {
				sb.append("...");
				break;
			}
			sb.append(e.toString());
		}
		if (fLastReparseElement != null) {
			sb.append(fLastReparseElement.toString());
		}
		return sb.toString();
	}

	@Override
	public final String toString() {
		return getReparseStackTrace();
	}

	/**
	 * @return the name of the directly referenced macro
	 */
	@Override
	public final String getLastReparseMacroName() {
		if (fLastReparseElement == null) {
			// With no last element, the name is the empty string, the file null and the line -1.
			return "";
		} else {
			return fLastReparseElement.getReparseMacroName();
		}
	}

	/**
	 * @return the file of the/a reference macro
	 */
	@Override
	public final ParserPath getLastReparseMacroFile() {
		if (fLastReparseElement == null) {
			return null;
		} else {
			return fLastReparseElement.getReparseMacroFile();
		}
	}

	/**
	 * @return the line at which we call another macro from this macro
	 */
	@Override
	public final int getLastReparseMacroLine() {
		if (fLastReparseElement == null) {
			return -1;
		} else {
			return fLastReparseElement.getReparseMacroLine();
		}
	}

	public final ReparseElement getLastReparseElement() {
		return fLastReparseElement;
	}
	
	/**
	 * Compares against a stack array and a last element passed separately, checking the last
	 * element first through this info's own last element.
	 */
	protected boolean equals(ReparseElement[] stack, ReparseElement last) {
		if (!fLastReparseElement.equals(last)) {
			return false;
		} else {
			if (!Arrays.equals(stack, fReparseStack)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((fLastReparseElement == null) ? 0 : fLastReparseElement.hashCode());
		result = prime * result + Arrays.hashCode(fReparseStack);
		return result;
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		ReparseInfo other = (ReparseInfo) obj;
		if (fLastReparseElement == null) {
			if (other.fLastReparseElement != null) {
				return false;
			}
		} else if (!fLastReparseElement.equals(other.fLastReparseElement)) {
			return false;
		}
		// Two null stacks are equal. Otherwise Arrays.equals decides, treating null against
		// non-null as unequal and comparing elements with ReparseElement.equals.
		if (fReparseStack == null && other.fReparseStack == null) {
			return true;
		} else if (!Arrays.equals(fReparseStack, other.fReparseStack)) {
			return false;
		}
		return true;
	}
	
}
