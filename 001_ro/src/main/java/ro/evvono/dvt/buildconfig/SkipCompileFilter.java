package ro.evvono.dvt.buildconfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.StringMatcher;

/**
 * Decides, per project, whether a path is left out of compilation, using an ordered list of regex
 * or wildcard rules that may be inverted.
 */
public class SkipCompileFilter implements Serializable {
	
	private static class SkipCompile implements Serializable {
		private static final long serialVersionUID = 1L;
		
		boolean allExcept;
		Pattern pattern;                 // when using regex
		StringMatcher stringMatcher;	 // when using string or wildcard
		
		SkipCompile(String testString, boolean regExp, boolean allExcept) { 
			if (regExp) {
				pattern = Pattern.compile(testString);
			} else {
		        stringMatcher = new StringMatcher(testString, false, false, true);
			}
			
			this.allExcept = allExcept;
		}

		@Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + (allExcept ? 1231 : 1237);
            result = prime * result + ((stringMatcher == null) ? 0 : stringMatcher.hashCode());
            return result;
        }

		@Override
        public boolean equals(Object obj) {
            if(this == obj){
                return true;
            }
            // As with the shallow filter, a regex is not compared, so regex rules are told apart
            // only by their all-except flag.
            if(!( obj instanceof SkipCompile)){
                return false;
            }
            
            SkipCompile another = (SkipCompile)obj;
            
            if(allExcept != another.allExcept){
                return false;
            }
            
            if(stringMatcher == null){
                if(another.stringMatcher != null){
                    return false;
                }
            } else if(!stringMatcher.equals(another.stringMatcher)){
                return false;
            }
            
            return true;
        }
	}

	private static final long serialVersionUID = 1L;

	/**
	 * The project is transient, so it is null after deserialization until setProject is called.
	 */
	private transient IProject project;
	private List<SkipCompile> skipCompiles = new ArrayList<SkipCompile>();
	
	
	public SkipCompileFilter(IProject project) {
	  this.project = project;
	}


  public void add(String testString, boolean regExp, boolean allExcept) {
	  // Rules are stored as unix paths so they compare with the unix paths built in isSkipped.
	  // Null or empty strings after conversion add no rule.
	  testString = DVTStringUtil.toUnixPath(testString);
	  if (testString == null) {
	    return;
	  }
		
	  if (testString.isEmpty()) {
	    return;
	  }

	    
	  skipCompiles.add(new SkipCompile(testString, regExp, allExcept));
	}
	
	public void add(SkipCompileFilter skipCompileFilter) {
		skipCompiles.addAll(skipCompileFilter.skipCompiles);
	}
  
  	/**
  	 * Checks the path against the filters and records the result for the project.
  	 * 
  	 * @param ppath - the parsed path; it is converted to a unix-like path before matching
  	 * @param isFile - when false, the path is matched as a directory ending with /
  	 */
  	public boolean shouldSkip(ParserPath ppath, boolean isFile) {
  		// The decision is also recorded on the project through BuildConfigManager, so callers see
  		// the same flag later.
  		boolean skip = isSkipped(ppath.path, isFile);
  		BuildConfigManager.setParsedPathFlag(this.project, ppath, skip);
  		return skip;
  	}
  
  private boolean isSkipped(String fullPath, boolean isFile) {
		if (skipCompiles.isEmpty()) {
			return false;
		}
		
		String  unixFullPath = DVTStringUtil.toUnixPath(fullPath);
		
		if (!isFile && !unixFullPath.endsWith("/")) {
			unixFullPath = unixFullPath.concat("/");
		}
		
		// For a directory the trailing slash is part of the path, and this check depends on what
		// lastSegment returns for such a path.
		String lastSegment = Path.fromOSString(unixFullPath).lastSegment();
		
		// Never skip files whose name starts with one of these reserved prefixes
		if ((lastSegment != null) && 	
		    	(lastSegment.startsWith("__edt__") ||
		    	 lastSegment.startsWith("__sln__") ||
		    	 lastSegment.startsWith("__msdl__") ||
		    	 lastSegment.startsWith("__pss__") ||
				 lastSegment.startsWith("__vlog__"))) {

			return false;
		}
		
		boolean result = false;
		// The first rule's all-except flag sets the default. With it, a path that no rule matches
		// is skipped.
		boolean allExcept = !skipCompiles.isEmpty() ? skipCompiles.get(0).allExcept : false;
		boolean atLeastOneMatched = false;
		
		for (SkipCompile sc: skipCompiles) {
				if((sc.pattern != null && sc.pattern.matcher(unixFullPath).matches())
					|| (sc.stringMatcher != null && sc.stringMatcher.match(unixFullPath))) {
					atLeastOneMatched = true;
					result = !sc.allExcept;
				}
		}

		if (allExcept && !atLeastOneMatched) {
			result = true;
		}
		
		return result;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (SkipCompile sc: skipCompiles) {
			sb.append("[");
			if (sc.allExcept) {
			  sb.append("ALL_EXCEPT:");
			}
			
			if (sc.pattern != null) {
				sb.append(sc.pattern.pattern()); 
			} else {
			  sb.append(sc.stringMatcher.toString());
			}
			sb.append("]");
		}
		
		return sb.toString();
	}


    public void setProject(IProject project) {
      this.project = project;
    }

    @Override
    public int hashCode() {
      final int prime = 31;
      int result = 1;
      result = prime * result + ((skipCompiles == null) ? 0 : skipCompiles.hashCode());
      return result;
    }

    @Override
    public boolean equals(Object obj) {
        if(this == obj){
            return true;
        }
        if(!( obj instanceof SkipCompileFilter)){
            return false;
        }
        
        SkipCompileFilter another = (SkipCompileFilter)obj;
        
        if(skipCompiles == null){
            if(another.skipCompiles != null){
                return false;
            }
        } else if(!skipCompiles.equals(another.skipCompiles)){
            return false;
        }
        
        return true;
    }
	
}
