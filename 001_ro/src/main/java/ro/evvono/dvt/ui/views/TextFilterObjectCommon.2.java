package ro.evvono.dvt.ui.views;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.StringMatcher;

/**
 * Parses a hierarchy filter such as "top/a//b.member". Each '/'-ended piece becomes a segment
 * matcher, and "//" is flagged as a deeper-level jump.
 */
public class TextFilterObjectCommon {

	public static final Pattern LEADING_SLASHES = Pattern.compile("^/*");
	public static final Pattern REPEATED_SLASHES = Pattern.compile("//+");
	
	/**
	 * see {@code segmentFlags}
	 */
	protected StringMatcher[] segmentMatchers = new StringMatcher[0];

	/** 
	 * segmentFlags[i] == false if the segment ended with '//'
	 * segmentFlags[i] == true if the segment ended with a single '/' or is the last one
	 */
	protected boolean[] segmentFlags = new boolean[0];

	
	/** 
	 * matches full path including '.member'
	 */
	protected StringMatcher fullMatcher = null;

	// parsed membername pattern
	protected String memberName;
	
	/**
	 * 
	 * @return the part of the filter indicating member name ( design element path.memberName )
	 */
	public String getMemberName (  ){
		return this.memberName;
	}//end getMemberName()
	
	
	/**
	 * 
	 * @return matchers corresponding to each segment of the path
	 */
	public StringMatcher[] getSegmentMatchers (  ){
		return this.segmentMatchers;
	}//end getSegmentMatchers()
	
	
	/**
	 * 
	 * @return boolean array with a flag for each segment ( see {@link TextFilterObjectCommon#segmentFlags} )
	 */
	public boolean[] getSegmentFlags (  ){
		return this.segmentFlags;
	}//end getSegmentFlags()
	
	
	/**
	 * 
	 * @return matcher for the entire path. This matcher contains also the member name at
	 * the end if there is any
	 */
	public StringMatcher getFullMatcher (  ){
		return this.fullMatcher;
	}//end getFullMatcher()
	
	/**
	 * Checks if this text filter has a full matcher defined.
	 * @return true if there is a full matcher, false otherwise
	 */
	public boolean hasFullMatcher (  ){
		if(fullMatcher != null){
			return true;
		}
		return false;
	}//end hasFullMatcher()
	
	/**
	 * Parse string and divide it in different intances of the path that are
	 * separated by '/'. 
	 * @param p
	 * @param parseMembers
	 */
	protected void parseSegments(String p, boolean parseMembers){
		
		// A null pattern leaves the earlier segments and member name in place.
		if(p==null) return;
		
		memberName=null;
		p = p.trim();
		int lastDot = p.lastIndexOf('.');
		// Everything after the last dot is the member name. Example: "top/u1.clk" gives member
		// "clk" and the path "top/u1".
		if (lastDot != -1 && parseMembers) {
			if (lastDot < p.length())
				memberName = p.substring(lastDot + 1);
			
			p = p.substring(0, lastDot);
		}
		
		// remove leading slashes
		p = DVTStringUtil.replaceAll(LEADING_SLASHES, (CharSequence) p, "");
		
		/*
		 * a single trailing '/' gets a blank so that a last segment is kept;
		 * runs of two or more '/' collapse to '//'
		 */
		if (p.endsWith("/") && !p.endsWith("//")) 
			p += " ";
		// Example: "a///b/" becomes "a//b/ ", which splits into "a//" (false), "b/" (true) and " "
		// (true, trimmed to empty).
		p = DVTStringUtil.replaceAll(REPEATED_SLASHES, (CharSequence) p, "//");
		
		ArrayList<String> ppUnc = new ArrayList<String>();
		StringBuilder sb = new StringBuilder();
		
		for (int ii = 0; ii < p.length(); ii++) {
			sb.append(p.charAt(ii));
			
			// A segment ends at a slash that is not followed by another slash, so "//" stays
			// inside one segment.
			if (ii == (p.length()-1) || (p.charAt(ii) == '/' && p.charAt(ii+1) != '/')) {
				ppUnc.add(sb.toString());
				
				sb.delete(0, sb.length());
			}
		}
		
		String [] pp = ppUnc.toArray(new String[ppUnc.size()]);
		String [] segs = new String[pp.length];
		segmentMatchers = new StringMatcher[pp.length];
		segmentFlags = new boolean[pp.length];
		
		for (int ii = 0; ii < pp.length; ii++) {
			if (pp[ii].endsWith("//")) {
				segs[ii] = pp[ii].substring(0, pp[ii].length() - 2);
				segmentFlags[ii] = false;
			} else if (pp[ii].endsWith("/")) {
				segs[ii] = pp[ii].substring(0, pp[ii].length() - 1);
				segmentFlags[ii] = true;
			} else if (ii==pp.length-1){
				/*
				 * treat the last segment 
				 */
				segs[ii] = pp[ii].trim();
				segmentFlags[ii] = true;
			}else{
				// A segment that is not last and has no slash is only logged. Its matcher would
				// then be built from a null entry and fail.
				DVTLogger.INSTANCE.logError("Design Hierarchy complex filter: malformed segment "+pp[ii]);
				
			}//end ifelse segments
		}
		
		for (int ii = 0; ii < segs.length; ii++)
			segmentMatchers[ii] = ViewsUtils.getMatcher(segs[ii].isEmpty()?"*":segs[ii],
				true, false);		
		
	}//end parseSegments()
	
	/**
	 * Parse filter and determine the segment matchers and the full matcher. 
	 * @param pattern - input filter string
	 * @param parseMembers - true if filter string contains member
	 * <p>
	 * The member name ( if parseMembers is true) is found by parsing the last 
	 * part of the path and it is saved in {@link TextFilterObjectCommon#memberName}.
	 * The matcher for the whole pattern is saved in
	 * {@link TextFilterObjectCommon#fullMatcher}
	 * </p>
	 */
	protected void initFilter(String pattern, boolean parseMembers){
		this.parseSegments(pattern, parseMembers);
		// The full matcher uses the untrimmed pattern, member name included. A null pattern is
		// passed on as is.
		this.fullMatcher = ViewsUtils.getMatcher(pattern, true, false);
	}//end initFilter()
	
}
