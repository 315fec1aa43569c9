package ro.evvono.dvt.buildconfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.preproc.PreprocMappingsUtils;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * Case-sensitive mapping from an SVP path pattern to an SV path pattern.<br>
 * <br>
 * The formatting of a path pattern is like this:<br>
 * <ul>
 * <li>Constant parts of the path are written as usual.
 * <li>Variable parts of the path (i.e. tags) are between angled brackets.
 * <li>The same tag name can appear multiple times in a pattern. In this case, all occurrences have to match the
 * same substring of the path.
 * </ul>
 * <p/>
 * Examples with relative paths: <br>
 * {@code "/v<version>/src/" -> "/v<version>/hd/"}<br>
 * {@code "/v<version>/testbench/" -> "/v<version>/verif/"}<br>
 */
public class Svp2SvPatternTagMap implements Serializable {
	private static final long serialVersionUID = 1L;

	// Tag delimiters and error messages
	private static final char OPEN_TAG_CHAR = '<';
	private static final char CLOSE_TAG_CHAR = '>';
	private static final String NO_PATTERN_MESSAGE = "No pattern found";
	private static final String UNBALANCED_BRACKETS_MESSAGE = "Unbalanced angled brackets";
	private static final String UNNAMED_TAG_MESSAGE = "Unnamed tag";
	private static final String CONSTANT_PART_MESSAGE = "Pattern cannot be used without a constant part";
	private static final String ADJACENT_TAGS_MESSAGE = "Adjacent tags";
	private static final String NO_MAPPING_MESSAGE = "No mapping";
	
	/** Inner class used for pattern matching. */
	public static abstract class BasePart implements Serializable {
		private static final long serialVersionUID = 1L;
		String content;

		protected BasePart(String content) {
			this.content = content;
		}

		public String getContent() {
			return content;
		}
		
	}
	
	/** Inner class used for pattern matching: a constant part of a pattern. */
	private static class FixedPart extends BasePart {

		public FixedPart(String content) {
			super(content);
		}
		
		/** @see java.lang.Object#toString() */
		@Override
		public String toString() {
			return getContent();
		}

		/** @see java.lang.Object#equals(java.lang.Object) */
		@Override
		public boolean equals(Object anotherObj) {
			if (anotherObj != null && (anotherObj instanceof FixedPart)) {
				return content.equals(((FixedPart) anotherObj).getContent());
			}
			return false;
		}

		/** @see java.lang.Object#hashCode() */
		@Override
		public int hashCode() {
			return toString().hashCode();
		}
	}

	/** Inner class used for pattern matching: a tag part of a pattern. */
	private static class TagPart extends BasePart {

		public TagPart(String content) {
			super(content);
		}
		
		/** @see java.lang.Object#toString() */
		@Override
		public String toString() {
			return OPEN_TAG_CHAR + getContent() + CLOSE_TAG_CHAR;
		}

		/** @see java.lang.Object#equals(java.lang.Object) */
		@Override
		public boolean equals(Object anotherObj) {
			if (anotherObj != null && (anotherObj instanceof TagPart)) {
				return content.equals(((TagPart) anotherObj).getContent());
			}
			return false;
		}

		/** @see java.lang.Object#hashCode() */
		@Override
		public int hashCode() {
			return toString().hashCode();
		}
	}

	
	/**
	 * Inner class used for pattern matching.<br>
	 * Path patterns used here look like {@code "/v<DUT_TAG>/GCOV/"} or {@code "/v<DUT_TAG>/files/src/"}.
	 */
	private static class TagPattern implements Serializable {
		private static final long serialVersionUID = 1L;
		private static final int INITIAL_PART_CAPACITY = 4;
		
		/** Constant parts and tag parts. Both are non-empty; no two tags are adjacent. */ 
		private List<BasePart> parts= new ArrayList<Svp2SvPatternTagMap.BasePart>(INITIAL_PART_CAPACITY);
		
		public TagPattern(String message) throws BaseTagException {
			super();
			parseTemplate(message);
		}

		/** Parse constant parts and tag parts from the message */
		private void parseTemplate(String message) throws BaseTagException {
			if (message == null || message.isEmpty()) {
				throw new NoPatternException(message);
			}
			
			int openTagPos = -1;
			int closeTagPos = -1;
			boolean hasConstantPart = false;
			int i = 0;
			// Scans left to right; text between the last '>' and the next '<' becomes a constant
			// part, and text between '<' and '>' becomes a tag. For "/v<version>/src/" the parts
			// are "/v", tag "version", "/src/".
			while (i < message.length()) {
				if (message.charAt(i) == OPEN_TAG_CHAR) {
					// An open tag is detected
					if (closeTagPos + 1 < i) {
						// Add new constant part
						String constantPart = message.substring(closeTagPos + 1, i);
						parts.add(new FixedPart(constantPart));
						hasConstantPart = true;
					}
					
					// A second '<' before a '>' just moves the tag start, so "<a<b>" yields the
					// tag "b" without raising an error.
					openTagPos = i + 1;
					i++;
					continue;
				} 
				if (message.charAt(i) == CLOSE_TAG_CHAR) {
					// A close tag is detected
					if (openTagPos == -1 ) {
						throw new UnbalancedBracketsException(message, i);
					}
					if (openTagPos == i) {
						throw new UnnamedTagException(message, i);
					}

					// Only a tag as the very last part counts as adjacent, because a constant part
					// is always added between two tags when there is text between them.
					int lastPartIndex = parts.size() - 1;
					if (lastPartIndex >= 0 && parts.get(lastPartIndex) instanceof TagPart) {
						throw new AdjacentTagsException(message, i);
					} 

					// Add new tag part
					String tagString = message.substring(openTagPos, i);
					parts.add(new TagPart(tagString));
					
					closeTagPos = i;
					openTagPos = -1;
				}
				
				i++;
			}

			// A '<' that is never closed is reported with the whole message as context.
			if(openTagPos != -1) {
				throw new UnbalancedBracketsException(message, i);
			}
			
			if (closeTagPos + 1 < i) {
				// Add new constant part at the end of the message
				String constantPart = message.substring(closeTagPos + 1, i);
				parts.add(new FixedPart(constantPart));
				hasConstantPart = true;
			}
			
			// A pattern made only of one tag would match every path, so at least one constant part
			// is required.
			if (!hasConstantPart) {
				throw new SingleTagPatternException(message);
			}
		}
		
		/**
		 * @return a string like {@code "/v<version>/src/"}.
		 * @see ro.evvono.dvt.buildconfig.Svp2SvPatternTagMap.BasePart#toString()
		 */
		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			for (BasePart part : parts) {
				builder.append(part.toString());
			}
			return builder.toString();
		}
		
		/** Try to parse variable values from {@code stringValue} */
		public Map<String, String> parseTags(String stringValue) {
			Map<String, String> tagValues = new HashMap<String, String>();

			// Iterate over all parts and search matches
			int currentTagStartPosition = 0;
			int currentTagEndPosition = 0;
			TagPart openTagPart = null;
			TagPart closeTagPart = null;
			for (BasePart part : parts) {
				if (part instanceof TagPart) {
					// We have an opening tag
					openTagPart= (TagPart) part;
					// A tag's value starts where the previous constant ended and runs up to where
					// the next constant is found.
					currentTagStartPosition = currentTagEndPosition;
				} else {
					// We have a constant part
					String constantPartValue = part.getContent();
					// Find constant part
					int index = DVTStringUtil.indexOfNth(constantPartValue, stringValue, currentTagEndPosition);

					// A constant that is not found means the path does not fit the pattern.
					if (index == -1) {
						// No match found
						return null;
					}

					// A constant with no tag before it must start exactly where the previous match ended.
					if (openTagPart == null && index != currentTagEndPosition) {
						return null;
					}

					if (openTagPart != null) {
						// It means that the last part was a tag
						closeTagPart = openTagPart;
						String tagValue = stringValue.substring(currentTagStartPosition, index);

						// Tags must bind at least one character, which keeps the tag value from
						// ever being empty.
						if (tagValue.isEmpty()) {
							// A match for a tag was found, but it is empty
							return null;
						}

						String tagName = closeTagPart.getContent();
						
						// Check if tag was already identified
						String tagFixedValue = tagValues.get(tagName);
						// Repeated tags must bind the same substring every time.
						if (tagFixedValue != null) {
							// Tag was replaced, compare them
							if (tagValue.equals(tagFixedValue) == false) {
								// Tag values do not match	
								return null;
							}
						} else {
							// First tag occurrence
							tagValues.put(tagName, tagValue);
						}
						openTagPart = null;
					}
					
					// With no tag before a leading constant, that constant must be found at
					// position 0, so the match is anchored at the start.
					currentTagEndPosition = index + constantPartValue.length();
				}
			}

			// A trailing tag takes the rest of the string and may be empty here, unlike inner
			// tags.
			if (openTagPart != null) {
				// It means that the last part was a tag
				closeTagPart = openTagPart;
				String tagValue = stringValue.substring(currentTagStartPosition);

				String tagName = closeTagPart.getContent();
				// Check if tag was already identified
				String tagFixedValue = tagValues.get(tagName);
				if (tagFixedValue != null) {
					// Tag was replaced, compare them
					if (tagValue.equals(tagFixedValue) == false) {
						// Tag values do not match	
						return null;
					}
				} else {
					// First tag occurrence
					tagValues.put(tagName, tagValue);
				}
				
				currentTagEndPosition = stringValue.length();
			}
			
			// Rejects the match when a trailing constant is followed by extra text.
			if (currentTagEndPosition != stringValue.length()) {
				// The mapping didn't get to the end of the stringValue
				return null;
			}
			
			return tagValues;
		}

		/** Fill out values for tags */
		public String fillTags(Map<String, String> tagValues) {
			StringBuilder builder = new StringBuilder();
			// iterate over all fields (constant or tags) and build the new path
			for (BasePart part : parts) {
				if (part instanceof FixedPart) {
					builder.append(part.getContent());
				} else {
					String tagValue = tagValues.get(part.getContent());
					if (tagValue == null) {
						return null;
					}
					builder.append(tagValue);
				}
			}

			return builder.toString();
		}

		/** @see java.lang.Object#equals(java.lang.Object) */
		@Override
		public boolean equals(Object anotherObj) {
			if (anotherObj != null && (anotherObj instanceof TagPattern)) {
				return parts.equals(((TagPattern) anotherObj).parts);
			}
			return false;
		}

		/** @see java.lang.Object#hashCode() */
		@Override
		public int hashCode() {
			return parts.hashCode();
		}


		private final static int INITIAL_CAPACITY = 4;
		
		/**
		 * Fills parts with alternating fixed and tag parts. For "<name>.sv" the parts are tag
		 * "name" and fixed ".sv". Empty, null, unclosed, nameless, adjacent or tag-only patterns
		 * are rejected.
		 */
		private void parse(String pattern) throws BaseTagException {
			if ((pattern == null) || pattern.isEmpty()) {
				throw new NoPatternException(pattern);
			}
			
			int openPos = -1;
			int prevClosePos = -1;
			int pos = 0;
			boolean fixedText = false;
			
			for (; pos < pattern.length(); pos++) {
				// A second '<' before a '>' restarts the tag, so in "<a<b>" the tag name is "b"
				// and "<a" is lost.
				if (pattern.charAt(pos) == OPEN_TAG_CHAR) {
					if (prevClosePos + 1 < pos) {
						parts.add(new FixedPart(pattern.substring(prevClosePos + 1, pos)));
						fixedText = true;
					}
					
					openPos = pos + 1;
				} else if (pattern.charAt(pos) == CLOSE_TAG_CHAR) {
					if (openPos == -1) {
						throw new UnbalancedBracketsException(pattern, pos);
					} else if (openPos == pos) {
						throw new UnnamedTagException(pattern, pos);
					}
					
					int partCount = parts.size();
					// Two tags with no fixed text between them give no boundary to split the input
					// on, so they are rejected.
					if ((partCount >= 1) && (parts.get(partCount - 1) instanceof TagPart)) {
						throw new AdjacentTagsException(pattern, pos);
					} 
										
					parts.add(new TagPart(pattern.substring(openPos, pos)));
					
					prevClosePos = pos;
					openPos = -1;
				}
			}
			
			// A '<' left open at the end is unbalanced; pos equals the pattern length here.
			if (openPos != -1) {
				throw new UnbalancedBracketsException(pattern, pos);
			}

			if (prevClosePos + 1 < pos) {
				parts.add(new FixedPart(pattern.substring(prevClosePos + 1, pos)));
				fixedText = true;
			}
			
			// At least one fixed part is required; a tag alone would match any input.
			if (!fixedText) {
				throw new SingleTagPatternException(pattern);
			}
		}
	}
	

	/** Base exception for all errors that occur when handling path patterns */
	private static abstract class BaseTagException extends Exception {
		private static final long serialVersionUID = 1L;
		private String extraDetails;

		protected BaseTagException(String message) {
			extraDetails = message;
		}
		
		protected BaseTagException() {
		}
		
		abstract protected String getErrorMessage();
		
		/**
		 * Appends ": details" only when there are details, for example "Unnamed tag: /v<>".
		 */
		public String getExplanation() {
			String explanationDetails = "";
			if (extraDetails != null && !extraDetails.isEmpty()) {
				explanationDetails = ": " + extraDetails;
			}
			return getErrorMessage() + explanationDetails;
		}
	}

	/** Exception thrown by {@link TagPattern#parseTemplate(String)} when message does not contain a pattern */
	private static class NoPatternException extends BaseTagException {
		private static final long serialVersionUID = 1L;

		public NoPatternException(String message) {
			super(message);
		}		
		
		@Override
		protected String getErrorMessage() {
			return NO_PATTERN_MESSAGE;
		}
	}

	/** Exception thrown by {@link TagPattern#parseTemplate(String)} when angled brackets mismatch */
	private static class UnbalancedBracketsException extends BaseTagException {
		private static final long serialVersionUID = 1L;

		public UnbalancedBracketsException(String message, int pos) {
			// The context is the message up to and including the failing position, clamped to the
			// message length.
			super(message.substring(0, Math.min(pos+1, message.length())));
		}		
		
		@Override
		protected String getErrorMessage() {
			return UNBALANCED_BRACKETS_MESSAGE;
		}
	}

	/** Exception thrown by {@link TagPattern#parseTemplate(String)} when angled brackets are empty */
	private static class UnnamedTagException extends BaseTagException {
		private static final long serialVersionUID = 1L;

		public UnnamedTagException(String message,  int pos) {
			super(message.substring(0, Math.min(pos+1, message.length())));
		}		
		
		@Override
		protected String getErrorMessage() {
			return UNNAMED_TAG_MESSAGE;
		}
	}
	
	/** Exception thrown by {@link TagPattern#parseTemplate(String)} when the pattern has no constant part */
	private static class SingleTagPatternException extends BaseTagException {
		private static final long serialVersionUID = 1L;

		public SingleTagPatternException(String message) {
			super(message);
		}		
		
		@Override
		protected String getErrorMessage() {
			return CONSTANT_PART_MESSAGE;
		}
	}

	/** Exception thrown by {@link TagPattern#parseTemplate(String)} when the pattern contains
	 * two contiguous tags.
	 */
	private static class AdjacentTagsException extends BaseTagException {
		private static final long serialVersionUID = 1L;

		public AdjacentTagsException(String message, int pos) {
			super(message.substring(0, Math.min(pos+1, message.length())));
		}		
		
		@Override
		protected String getErrorMessage() {
			return ADJACENT_TAGS_MESSAGE;
		}
	}

	/** Exception thrown by {@link #checkNotOverlapping(TagPattern)} when the new pattern is overlapped by another one */
	private static class PatternIsContainedException extends BaseTagException {
		private static final long serialVersionUID = 1L;
		private String containedPattern;
		private String containingPattern;

		public PatternIsContainedException(String message, String newPattern) {
			containedPattern = message;
			containingPattern = newPattern;
		}		
		
		@Override
		protected String getErrorMessage() {
			return "Pattern '" + containedPattern + "' is overlapped by '" + containingPattern + "'";
		}

		
		private String checkedPattern;
		private String existingPattern;
	}


	/** Exception thrown by {@link #checkNotOverlapping(TagPattern)} when the new pattern overlaps another one */
	private static class PatternContainsException extends BaseTagException {
		private static final long serialVersionUID = 1L;
		private String containingPattern;
		private String containedPattern;

		public PatternContainsException(String message, String newPattern) {
			containingPattern = message;
			containedPattern = newPattern;
		}		
		
		@Override
		protected String getErrorMessage() {
			return "Pattern '" + containingPattern + "' overlaps '" + containedPattern + "'";
		}


		private String checkingPattern;
		private String existingPattern;
	}


	/** Exception thrown by {@link #checkTagsMatch(TagPattern, TagPattern)} when tags appear in only one pattern */
	private static class UnusedTagsException extends BaseTagException {
		private static final long serialVersionUID = 1L;
		private Set<String> unusedTags;

		public UnusedTagsException(Set<String> newTags) {
			unusedTags = newTags;
		}		
		
		@Override
		protected String getErrorMessage() {
			return "Unused tag" + (unusedTags.size() > 1 ? "s" : "") + ": " + DVTStringUtil.joinIterable(unusedTags, ", ");
		}

		
		private Set<String> tags;
	}

	/** The SV to SVP list, case sensitive */
	private Map<TagPattern, TagPattern> fSv2SvpMap = new LinkedHashMap<TagPattern, TagPattern>();
	
	/** The SVP to SV list, case sensitive */
	private Map<TagPattern, TagPattern> fSvp2SvMap = new LinkedHashMap<TagPattern, TagPattern>();

	/**
	 * Returns null on success or a readable error. The SVP pattern is parsed first, so its syntax
	 * errors are reported before those of the SV pattern. Both maps are updated only after every
	 * check passes, and a key that is already present is overwritten.
	 */
	public String putWithErrorReporting(String svPattern, String svpPattern) {
		try {
			TagPattern svpTagPattern = new TagPattern(svpPattern);
			TagPattern svTagPattern = new TagPattern(svPattern);
			checkTagsMatch(svpTagPattern, svTagPattern);
			fSv2SvpMap.put(svTagPattern, svpTagPattern);
			fSvp2SvMap.put(svpTagPattern, svTagPattern);
		} catch (BaseTagException e) {
			return e.getExplanation();
		}
		
		// No error, return no message
		return null;
	}

	/**
	 * Iterate over all pre-existing patterns and check if new pattern is not included in any of them.
	 * 
	 * @param newTagPattern
	 * @throws BaseTagException
	 */
	private void checkNotOverlapping(TagPattern newTagPattern) throws BaseTagException {
		// Overlap is tested by matching each pattern's text form, tags included, against the
		// other. A tag in the tested string is just literal text.
		String newPattern = newTagPattern.toString();
		// Iterate through SV patterns
		Iterator<Map.Entry<TagPattern, TagPattern>> iterator = fSv2SvpMap.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<TagPattern, TagPattern> entry = iterator.next();
			TagPattern preexistingSvPattern = entry.getKey();
			TagPattern preexistingSvpPattern = entry.getValue();
			String preexistingSvPatternString = preexistingSvPattern.toString();
			String preexistingSvpPatternString = preexistingSvpPattern.toString();

			// Check different combinations
			if (preexistingSvPattern.parseTags(newPattern) != null) {
				// new pattern is included in the pre-existing SV pattern
				throw new PatternIsContainedException(newPattern, preexistingSvPatternString);
			}
			
			if (preexistingSvpPattern.parseTags(newPattern) != null) {
				// new pattern is included in the pre-existing SVP pattern
				throw new PatternIsContainedException(newPattern, preexistingSvpPatternString);
			}
			
			if (newTagPattern.parseTags(preexistingSvPatternString) != null) {
				// pre-existing SV pattern is included in the new pattern
				throw new PatternContainsException(newPattern, preexistingSvPatternString);
			}
			
			if (newTagPattern.parseTags(preexistingSvpPatternString) != null) {
				// pre-existing SVP pattern is included in the new pattern
				throw new PatternContainsException(newPattern, preexistingSvpPatternString);
			}
		}
	}

	/** Error is thrown when there is a tag in SVP pattern, which doesn't appear in SV one. Or vice-versa */
	private void checkTagsMatch(TagPattern svpTagPattern, TagPattern svTagPattern) throws BaseTagException {
		Set<String> svpSet = new LinkedHashSet<String>();
		Set<String> svSet = new LinkedHashSet<String>();

		// build tag sets
		for (BasePart part : svpTagPattern.parts) {
			if (part instanceof TagPart) {
				svpSet.add(part.getContent());
			}
		}

		for (BasePart part : svTagPattern.parts) {
			if (part instanceof TagPart) {
				svSet.add(part.getContent());
			}
		}

		// check that all tags in the SVP pattern appear in the SV one and vice-versa
		Set<String> diffTags = new LinkedHashSet<String>();
		for (String tag : svpSet) {
			if (!svSet.contains(tag)) {
				diffTags.add(tag);
			} 
		}
		for (String tag : svSet) {
			if (!svpSet.contains(tag)) {
				diffTags.add(tag);
			} 
		}
		// The error lists the tags found in the SVP pattern only first, then those found in the SV
		// pattern only.
		if (!diffTags.isEmpty()) {
			throw new UnusedTagsException(diffTags);
		}
	}

	/**
	 * @return the SVP/SV file that corresponds to the given SV/SVP file. There may be multiple matches. Return only the
	 *        first one, or null if no match exists.
	 */
	public String getFirstPairFileName(String fileName, PreprocMappingsUtils.PreprocMappingDirection fromType) {
		List<String> result = getPairFileNames(fileName, fromType, 1);
		if (result.isEmpty()) {
			return null;
		}
		return result.get(0);
	}

	/**
	 * @return a list containing the SVP/SV file(s) that corresponds to the given SV/SVP file. The maximum size of the
	 *        list is given as argument.
	 */
	public List<String> getPairFileNames(String fileName, PreprocMappingsUtils.PreprocMappingDirection fromType, int maxSize) {
		// G_TO_P looks up through the SV-keyed map; every other direction, including null, uses
		// the SVP-keyed map.
		if (PreprocMappingsUtils.PreprocMappingDirection.G_TO_P.equals(fromType)) {
			return collectPairFileNames(fileName, fSv2SvpMap, maxSize);
		}
		
		return collectPairFileNames(fileName, fSvp2SvMap, maxSize);
	}

	/**
	 * Entries are tried in the order they were inserted. A maxSize of zero or less returns an
	 * empty list.
	 */
	private List<String> collectPairFileNames(String fileName, Map<TagPattern, TagPattern> patternMap, int maxSize) {
		List<String> result = new LinkedList<String>();
		for (Map.Entry<TagPattern, TagPattern> entry : patternMap.entrySet()) {
			// Check if there is space for more elements
			if (maxSize <= 0) {
				break;
			}
			
			Map<String, String> tagValues = entry.getKey().parseTags(fileName);
			if (tagValues != null) {
				// It means that we found a match
				result.add(entry.getValue().fillTags(tagValues));
				maxSize--;
			}
		}
		return result;
	}

	/** Indicates that no mapping is selected. */
	@Override
	public String toString() {
		return NO_MAPPING_MESSAGE;
	}

	/** @see java.lang.Object#hashCode() */
	@Override
	public int hashCode() {
		int prime = 31;
		int result = 1;
		result = prime * result + ((fSv2SvpMap == null) ? 0 : fSv2SvpMap.hashCode());
		result = prime * result + ((fSvp2SvMap == null) ? 0 : fSvp2SvMap.hashCode());
		return result;
	}

	/** @see java.lang.Object#equals(java.lang.Object) */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		
		if (!(obj instanceof Svp2SvPatternTagMap)) {
			return false;
		}
		
		Svp2SvPatternTagMap other = (Svp2SvPatternTagMap) obj;
		if (fSv2SvpMap == null) {
			if (other.fSv2SvpMap != null) {
				return false;
			}
			
		} else if (!fSv2SvpMap.equals(other.fSv2SvpMap)) {
			return false;
		}
		
		if (fSvp2SvMap == null) {
			if (other.fSvp2SvMap != null) {
				return false;
			}
			
		} else if (!fSvp2SvMap.equals(other.fSvp2SvMap)) {
			return false;
		}
		
		return true;
	}

	private final static String SINGLE_TAG_MESSAGE = "Pattern cannot be used without a constant part";
	
	public Svp2SvPatternTagMap() {
		fSv2SvpMap = new LinkedHashMap<TagPattern, TagPattern>();
		fSvp2SvMap = new LinkedHashMap<TagPattern, TagPattern>();
	}
	
	/**
	 * Checks the pattern neither is contained in nor contains any of the already stored patterns.
	 * @param checkedSourcePattern
	 * @throws BaseTagException 
	 */
	private void checkNotContained(TagPattern checkedSourcePattern) throws BaseTagException {
		String checkedSource = checkedSourcePattern.toString();
		
		for (Map.Entry <TagPattern, TagPattern> entry : fSv2SvpMap.entrySet()) {
			TagPattern sourcePattern = entry.getKey();
			TagPattern generatedPattern = entry.getValue();
			String source = sourcePattern.toString();
			String generated = generatedPattern.toString();
			
			if (sourcePattern.parseTags(checkedSource) != null) {
				throw new PatternIsContainedException(checkedSource, source);
			}
			
			if (generatedPattern.parseTags(checkedSource) != null) {
				throw new PatternIsContainedException(checkedSource, generated);
			}
			
			if (checkedSourcePattern.parseTags(source) != null) {
				throw new PatternContainsException(checkedSource, source);
			}
			
			if (checkedSourcePattern.parseTags(generated) != null) {
				throw new PatternContainsException(checkedSource, generated);
			}
		}
	}
}
