/*
 * Compiles one waiver path into the matcher its syntax calls for and tests hit paths against it.
 * The constructor picks the form once: a regex for non-simple syntax, otherwise a wildcard matcher
 * when the path contains * or ?, else a plain path used for a prefix test. matchesPath applies
 * that form and inverts the result when the mode is anything but matched.
 */
package ro.evvono.vlogdt.linter.waivers;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.dvt.utils.StringMatcher;

/**
 *  Store a path as a regex pattern converted from either a Regex,
 *  simple regex or file expression.
 */
public class PathEntry {
	private final String pattern ;
	private final IPath osPath ;
	private final StringMatcher wildcardMatcher ;
	private final Pattern regex ;
	private String mode;

	public PathEntry(String path, boolean isSimple) {
		this(path, isSimple, IWaiver.MATCHED);
	}
	
	public PathEntry(String path, boolean isSimple, String mode) {
		if (path == null) {
			throw new IllegalArgumentException("Path is null!");
		}		
		pattern = path ;
		
	    // The trimmed text is also kept as an IPath; for simple syntax without wildcards this is
	    // what the prefix test uses.
	    this.osPath = Path.fromOSString(DVTStringUtil.toNativePath(path.trim()));
	    String p = osPath.toOSString();
	    if (p.contains("*") || p.contains("?")) 
			wildcardMatcher = new StringMatcher(p, false, false, true);
	    else 
	    	wildcardMatcher = null;
		 
		try {
			// Simple syntax leaves regex null so matchesPath falls through to the wildcard or
			// prefix test; a bad regex surfaces as IllegalArgumentException.
			this.regex = isSimple ? null : Pattern.compile(path.trim()) ;
	    } catch (PatternSyntaxException e) {
			throw new IllegalArgumentException("Invalid path pattern '" + path + "', it must be a valid regular expression!"); 
	    }
		this.mode = mode;
	}
	
	/**
	 * Check that path match the pattern and matching mode 
	 * @param path
	 * @return
	 */
	public boolean matchesParserPath(ParserPath path) {
		return matchesPath(path.path);
	}
	
	/**
	 * Check that path match the pattern and matching mode 
	 * @param path
	 * @return
	 */
	public boolean matchesPath(String path) {
		// A null path or the literal "none" never matches, even in not-matched mode, where every
		// other result is inverted.
		if ((path != null) && !path.equals("none")) {
			boolean matched = (mode == null) || IWaiver.MATCHED.equals(mode);
			if (regex != null) {
				// matches() requires the whole path to fit, so "rtl/.*" matches "rtl/top.sv" but
				// not "src/rtl/top.sv".
				return matched ? regex.matcher(path).matches() : !regex.matcher(path).matches() ;
			} else if (wildcardMatcher != null) {
				return matched ? wildcardMatcher.match(Path.fromOSString(path).toOSString()) : 
					             !wildcardMatcher.match(Path.fromOSString(path).toOSString());
			} else {
				// Segment-wise prefix test: entry "src/rtl" matches "src/rtl/top.sv", and in
				// not-matched mode the same path returns false.
				return matched ? osPath.isPrefixOf(Path.fromOSString(path)) : 
				                 !osPath.isPrefixOf(Path.fromOSString(path));
			}
		} else {
			return false ;
		}
	}
		
	// Utils
    public static boolean isValidPattern(String p, boolean isSimple) {
	    if ((p == null) || (p.isEmpty())) { // Null if does not exist
	    	return true;
	    }
	    try {
	    	if (isSimple) {
	    		DVTUtilsCommon.INSTANCE.compileSimpleRegex(p);
	    	} else {
	    		Pattern.compile(p, Pattern.DOTALL);
	    	}
    	}
        catch (PatternSyntaxException e) {
        	return false;
        }
        
        return true;
    }

	@Override
	public String toString() {
		return this.pattern ;
	}
	
	/**
	 * @return the mode
	 */
	public String getMode() {
		return mode;
	}	

}
