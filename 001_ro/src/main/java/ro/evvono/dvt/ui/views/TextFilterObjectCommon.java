package ro.evvono.dvt.ui.views;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.StringMatcher;

/**
 * Parses a slash-separated filter into per-segment matchers, a whole-filter matcher and an
 * optional extension.
 */
public class TextFilterObjectCommon {

	// a 'pattern' for the leading slashes
	public static final Pattern LEADING_SLASHES = Pattern.compile("^/*");

	// a 'pattern' for the two (or more) consecutive slashes
	public static final Pattern DOUBLE_SLASHES = Pattern.compile("//+");

	// Matchers to each segment of the filter
	protected StringMatcher segmentMatchers[] = new StringMatcher[0];

	// flags to check if the segments ends with one or two '/':
	// segmentFlags[i] == false if the segment ended with '//'
	// segmentFlags[i] == true if the segment ended with a single '/' or is the last one
	protected boolean segmentFlags[] = new boolean[0];

	// Matcher built from the whole filter string
	protected StringMatcher matcher;

	/** the desired extension; potentially null */
	protected String extension;

	public TextFilterObjectCommon() {

	}

	public String getExtension() {
		return extension;
	}
	
	public StringMatcher[] getSegmentMatchers() {
		return segmentMatchers;
	}

	public boolean[] getSegmentFlags() {
		return segmentFlags;
	}

	public StringMatcher getMatcher() {
		return matcher;
	}
	
	public boolean hasMatcher() {
		if (matcher != null) {
			return true;
		}
		return false;
	}

	/**
	 * Parses the filter and allocates the {@link #segmentMatchers},
	 * {@link #segmentFlags} and {@link #extension}
	 * 
	 * @param filter
	 *            - the pattern filter input string
	 * @param shouldExtract
	 *            - if a extension should be extracted
	 */
	protected void parseFilter(String filter, boolean shouldExtract) {
		// A null filter keeps the previous segments, matchers and extension.
		if (filter == null) {
			return;
		}

		this.extension = null;
		String segments[] = null;

		String filterCopy = filter.trim();

		// extract extension
		final int lastDot = filterCopy.lastIndexOf('.');
		// Everything from the last dot on is cut off when extracting, so "a.b/c" yields extension
		// "b/c" and keeps "a".
		if (lastDot != -1 && shouldExtract) {
			if (lastDot < filterCopy.length()) {
				extension = filterCopy.substring(lastDot + 1);
			}
			// remove extension from input string
			filterCopy = filterCopy.substring(0, lastDot);
		}

		// remove all leading slashes
		filterCopy = DVTStringUtil.replaceAll2(LEADING_SLASHES, (CharSequence) filterCopy, "");

		// if the filter ends with a single '/', it will be skipped when
		// segmentizing the filter.
		// Add a single-space segment so that its presence can be acknowledged
		// later (the space is replaced with *)
		if (filterCopy.endsWith("/") && !filterCopy.endsWith("//")) {
			filterCopy += " ";
		}

		// replace all consecutive slashes into a single slash
		filterCopy = DVTStringUtil.replaceAll2(DOUBLE_SLASHES, (CharSequence) filterCopy, "//");

		// cut off the segments on each '/' or '//'. Order is important!
		List<String> segmentList = new ArrayList<String>();
		StringBuilder segmentSplitBuilder = new StringBuilder();
		for (int i = 0; i < filterCopy.length(); i++) {
			segmentSplitBuilder.append(filterCopy.charAt(i));

			// A cut happens after a '/' only when the next character is not '/', so "//" stays
			// with its segment. The i+1 read is safe because the end test comes first.
			if (i == filterCopy.length() - 1 || (filterCopy.charAt(i) == '/' && filterCopy.charAt(i + 1) != '/')) {
				segmentList.add(segmentSplitBuilder.toString());
				segmentSplitBuilder.delete(0, segmentSplitBuilder.length());
			}
		}

		segments = segmentList.toArray(new String[segmentList.size()]);

		// STEP 1: split each segment on /, // or none (last)
		String patterns[] = new String[segments.length];
		segmentMatchers = new StringMatcher[segments.length];
		segmentFlags = new boolean[segments.length];

		for (int i = 0; i < segments.length; i++) {

			// A trailing "//" sets the flag to false and a single '/' sets it to true; the last
			// segment with no slash counts as true.
			if (segments[i].endsWith("//")) {
				patterns[i] = segments[i].substring(0, segments[i].length() - 2);
				segmentFlags[i] = false;
			} else if (segments[i].endsWith("/")) {
				patterns[i] = segments[i].substring(0, segments[i].length() - 1);
				segmentFlags[i] = true;
			} else {
				if (i == segments.length - 1) {
					patterns[i] = segments[i].trim();
					segmentFlags[i] = true;
				} else {
					// Only logged; the pattern stays null, so the matcher step below then throws.
					DVTLogger.INSTANCE.logError("Design Hierarchy complex filter: malformed segment " + segments[i]);
				}
			}
		}

		// STEP 2: extract the StringMatcher from the pattern; if a pattern is
		// empty, replace it with *
		for (int i = 0; i < patterns.length; i++) {
			segmentMatchers[i] = ViewsUtils.createMatcher(patterns[i].isEmpty() ? "*" : patterns[i], true, false);
		}

	}

	/**
	 * Parses the filter and allocates the segment data as well as the
	 * {@link #matcher}
	 * 
	 * @param filter
	 */
	protected void parseFilterAndMatcher(String filter, boolean shouldExtract) {
		parseFilter(filter, shouldExtract);
		// The whole-filter matcher uses the untrimmed filter, extension included.
		this.matcher = ViewsUtils.createMatcher(filter, true, false);
	}

	public static final Pattern REPEATED_SLASHES = Pattern.compile("//+");

	/** 
	 * matches full path including '.member'
	 */
	protected StringMatcher fullMatcher = null;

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
			segmentMatchers[ii] = ViewsUtils.createMatcher(segs[ii].isEmpty()?"*":segs[ii],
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
		this.fullMatcher = ViewsUtils.createMatcher(pattern, true, false);
	}//end initFilter()
}
