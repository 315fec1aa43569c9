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

	// flags to check if the segments ends with one or two '/'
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

}
