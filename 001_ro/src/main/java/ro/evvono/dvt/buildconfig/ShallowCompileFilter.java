/*
 * Decides whether a file or named element should be shallow compiled, from an ordered list of
 * match rules. Rules are appended with add, each holding a compiled regex or a string matcher, a
 * target mode and an "all except" flag. shouldShallow walks the rules in insertion order. The
 * first rule's flag sets the default answer when nothing matches, so the order of add calls
 * matters.
 */
package ro.evvono.dvt.buildconfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.StringMatcher;

public class ShallowCompileFilter implements Serializable {
	
	/**
	 * One rule. Exactly one of pattern and stringMatcher is set, chosen by the regExp flag at
	 * construction. A match means "shallow" unless allExcept inverts it.
	 */
	private static class ShallowCompile implements Serializable {
		private static final long serialVersionUID = 1L;
		boolean allExcept;           
		Pattern pattern;                 // when using regex
		StringMatcher stringMatcher;	 // when using string or wildcard
		ShallowCompileMode mode;
		
		ShallowCompile(String testString, boolean regExp, boolean allExcept, ShallowCompileMode mode) { 
			if (regExp) {
				pattern = Pattern.compile(testString);
			} else {
		        stringMatcher = new StringMatcher(testString, false, false, true);
			}
			this.allExcept = allExcept;
			this.mode = mode;
		}

		/**
		 * Combines the same three fields that equals compares, so equal rules hash alike.
		 */
		@Override
		public int hashCode() {
		  final int prime = 31;
		  int result = 1;
		  result = prime * result + (allExcept ? 1231 : 1237);
		  result = prime * result + ((mode == null) ? 0 : mode.hashCode());
		  result = prime * result + ((stringMatcher == null) ? 0 : stringMatcher.hashCode());
		  return result;
		}

		@Override
		public boolean equals(Object obj) {
		  if (this == obj)
		    return true;
		  if (!(obj instanceof ShallowCompile))
		    return false;
		  ShallowCompile other = (ShallowCompile)obj;
		  if (allExcept != other.allExcept)
		    return false;
		  if (mode != other.mode)
		    return false;
		  if (stringMatcher == null) {
		    if (other.stringMatcher != null)
		      return false;
		  } else if (!stringMatcher.equals(other.stringMatcher))
		    return false;
		  return true;
		}		
	}

	private static final long serialVersionUID = 1L;
	
	private List<ShallowCompile> shallowCompiles = new ArrayList<ShallowCompile>();
	
	/**
	 * Null or empty test strings are dropped silently. FILE rules are converted to Unix separators
	 * so they line up with the Unix path that shouldShallow matches against. A string that becomes
	 * empty after conversion is also dropped.
	 */
	public void add(String testString, boolean regExp, boolean allExcept, ShallowCompileMode mode) {
		if (testString == null) {
			return;
		}
		
		if (testString.isEmpty()) {
			return;
		}
		
		if (mode == ShallowCompileMode.FILE) {
			testString = DVTStringUtil.toUnixPath(testString);
			if ((testString == null) || testString.isEmpty()) {
				return;
			}
		}
		
		shallowCompiles.add(new ShallowCompile(testString, regExp, allExcept, mode));
	}
	
	/**
	 * Appends the other filter's rules after this filter's own. The leading rule, and so the
	 * default, stays the one already first here unless this list is empty.
	 */
	public void add(ShallowCompileFilter shallowCompileFilter) {
		shallowCompiles.addAll(shallowCompileFilter.shallowCompiles);
	}
  
  	/**
  	 * Checks if this filter should shallow compile this entity in the given mode
  	 * 
  	 * @param fileName the full path of the file
  	 * @param elementName the element full name, matched in modes other than FILE
  	 */
  	public boolean shouldShallow(String fileName, String elementName, ShallowCompileMode mode) {
		// With no rules, nothing is shallow compiled.
		if (shallowCompiles.isEmpty()) {
			return false;
		}

		String unixFilePath = DVTStringUtil.toUnixPath(fileName);
		
		// Files whose last segment starts with one of these prefixes are never shallow compiled,
		// whatever the rules say.
		String lastSegment = Path.fromOSString(unixFilePath).lastSegment();
		if ((lastSegment != null) && 	
				(lastSegment.startsWith("__edt__") ||
				 lastSegment.startsWith("__sln__") ||
				 lastSegment.startsWith("__msdl__") ||
				 lastSegment.startsWith("__pss__") ||
				 lastSegment.startsWith("__vlog__") ||
				 lastSegment.startsWith("__vhdl__"))) {
			
			return false;
		}

		
		boolean result = false;
		boolean atLeastOne = false;
		// The first rule decides the default. If it is an "all except" rule, anything that no rule
		// matches is shallow compiled.
		boolean allExcept = shallowCompiles.get(0).allExcept;
		
		// Rules in the FILE mode apply in every mode, while other rules apply only in their own
		// mode. Once a rule has matched, "result ^ !sc.allExcept" is true only for rules whose
		// match would flip the result. For example, with result true, only "all except" rules are
		// still tested.
		for (ShallowCompile sc: shallowCompiles) {
			// after the first match, only filters that would change the result are checked
			if ((sc.mode == ShallowCompileMode.FILE || sc.mode == mode)
					&& (!atLeastOne || (result ^ !sc.allExcept))) {
				// FILE rules match the Unix file path, and all other rules match the element name.
				String elem = sc.mode == ShallowCompileMode.FILE ? unixFilePath : elementName;
				if ((sc.pattern != null && sc.pattern.matcher(elem).matches()) || 
					(sc.stringMatcher != null && sc.stringMatcher.match(elem)) ) {
					atLeastOne = true;          
					result = !sc.allExcept;
				}
			}
		}

		// Example: with rules [ALL_EXCEPT "*test*"], "a/test.sv" matches and gives false, while
		// "a/top.sv" matches nothing and gives true.
		if (allExcept && !atLeastOne) {
			return true;
		}
		
		return result;
	}  	
  

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (ShallowCompile sc: shallowCompiles) {
			sb.append("[");
			if (sc.allExcept) {
			  sb.append("ALL_EXCEPT:");
			}
			
			// Regex rules print their pattern source, and the others print the matcher's own text.
			if (sc.pattern != null) {
				sb.append(sc.pattern.pattern()); 
			} else {
			  sb.append(sc.stringMatcher.toString());
			}
			sb.append("]");
		}
		
		return sb.toString();
	}

	@Override
	public int hashCode() {
	  final int prime = 31;
	  int result = 1;
	  result = prime * result + ((shallowCompiles == null) ? 0 : shallowCompiles.hashCode());
	  return result;
	}

	
	@Override
    public boolean equals(Object obj) {
	    if(this == obj){
	        return true;
	    }
	    if(!( obj instanceof ShallowCompileFilter)){
	        return false;
	    }
	    
	    ShallowCompileFilter another = (ShallowCompileFilter)obj;
	    
	    if(shallowCompiles == null){
	        if(another.shallowCompiles != null){
	            return false;
	        }
	    } else if(! shallowCompiles.equals(another.shallowCompiles)){
	        return false;
	    }
	    
	    return true;
    }
}
