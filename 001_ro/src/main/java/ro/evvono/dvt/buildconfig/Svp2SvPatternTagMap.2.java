package ro.evvono.dvt.buildconfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.preproc.PreprocMappingsUtils;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * A pair of maps of source-to-preprocessed pattern and preprocessed-to-source pattern.
 * Patterns are parsed into tag names and fixed parts.
 */
public class Svp2SvPatternTagMap implements Serializable {
	private static final long serialVersionUID = 1L;

	private final static char OPEN_TAG_CHAR = '<';
	private final static char CLOSE_TAG_CHAR = '>';

	private final static String NO_PATTERN_MESSAGE = "No pattern found";
	private final static String UNBALANCED_BRACKETS_MESSAGE = "Unbalanced angled brackets";
	private final static String UNNAMED_TAG_MESSAGE = "Unnamed tag";
	private final static String SINGLE_TAG_MESSAGE = "Pattern cannot be used without a constant part";
	private final static String ADJACENT_TAGS_MESSAGE = "Adjacent tags";
	private final static String NO_MAPPING_MESSAGE = "No mapping";
	
	private Map<TagPattern, TagPattern> fSv2SvpMap;
	private Map<TagPattern, TagPattern> fSvp2SvMap;
	
	public Svp2SvPatternTagMap() {
		fSv2SvpMap = new LinkedHashMap<TagPattern, TagPattern>();
		fSvp2SvMap = new LinkedHashMap<TagPattern, TagPattern>();
	}
		
	/**
	 * Saves a pair of source and preprocessed patterns corresponding to same file. Parses tags.
	 * @param source
	 * @param generated
	 * @return null if no error and the error explanation if error occurs (and no data is saved in internal structures)
	 */
	public String putWithErrorReporting(String source, String generated) {		
		try {
			// The generated pattern is parsed first, so when both are malformed the reported error
			// is the generated one's.
			TagPattern generatedPattern = new TagPattern(generated);
			TagPattern sourcePattern = new TagPattern(source);
			
			// A pair is stored only if both sides use the same set of tag names, so every tag
			// parsed from one side can be filled in the other.
			checkTagsMatch(generatedPattern, sourcePattern);

			// Both maps are written together after all checks pass, so a failed put leaves neither
			// map changed.
			fSv2SvpMap.put(sourcePattern, generatedPattern);
			fSvp2SvMap.put(generatedPattern, sourcePattern);
		} catch (BaseTagException e) {
			return e.getExplanation();
		} 
		
		return null;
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

	/**
	 * Checks all tags in the generated pattern are also in the source pattern and vice versa.
	 * @param generatedPattern
	 * @param sourcePattern
	 * @throws BaseTagException 
	 */
	private void checkTagsMatch(TagPattern generatedPattern, TagPattern sourcePattern) throws BaseTagException {
		Set<String> generatedTags = new LinkedHashSet<String>();
		Set<String> sourceTags = new LinkedHashSet<String>();
		
		for (BasePart part : generatedPattern.parts) {
			if (part instanceof TagPart) {
				generatedTags.add(part.getContent());
			}
		}
		
		for (BasePart part : sourcePattern.parts) {
			if (part instanceof TagPart) {
				sourceTags.add(part.getContent());		
			}
		}
		
		Set<String> unmatchedTags = new LinkedHashSet<String>();
		
		for (String generatedTag : generatedTags) {
			if (!sourceTags.contains(generatedTag)) {
				unmatchedTags.add(generatedTag);
			}
		}
		
		for (String sourceTag : sourceTags) {
			if (!generatedTags.contains(sourceTag)) {
				unmatchedTags.add(sourceTag);
			}
		}
		
		if (!unmatchedTags.isEmpty()) {
			throw new UnusedTagsException(unmatchedTags);
		}
	}
	
	/**
	 * Returns the file name from the after preprocessing directory corresponding to the source file name.
	 * @param sourceFileName
	 * @param mapDirection Whether to retrieve the pair of GENERATED file from the SOURCE file or viceversa.
	 * @return
	 */
	public String getFirstPairFileName(String sourceFileName, PreprocMappingsUtils.PreprocMappingDirection mapDirection) {
		List<String> pairFileNames = getPairFileNames(sourceFileName, mapDirection, 1);
		
		if (pairFileNames.isEmpty()) {
			return null;
		}
		
		return pairFileNames.get(0);
	}
	
	/**
	 * Returns the file names paired with the given file name.
	 * @param fileName
	 * @param mapDirection Whether to retrieve the pair of GENERATED file from the SOURCE file or viceversa.
	 * @param maxCount The maximum number of file names to return
	 * @return
	 */
	public List<String> getPairFileNames(String fileName, PreprocMappingsUtils.PreprocMappingDirection mapDirection, int maxCount) {
		if (PreprocMappingsUtils.PreprocMappingDirection.G_TO_P.equals(mapDirection)) {
			return collectPairFileNames(fileName, fSv2SvpMap, maxCount);
		}
		
		return collectPairFileNames(fileName, fSvp2SvMap, maxCount);
	}
	
	/**
	 * Entries are tried in insertion order and the first maxCount matches win; maxCount of zero or
	 * less returns an empty list.
	 */
	private List<String> collectPairFileNames(String fileName, Map<TagPattern, TagPattern> fromTo, int maxCount) {
		List<String> pairFileNames = new LinkedList<String>();
		
		for (Map.Entry<TagPattern, TagPattern> entry : fromTo.entrySet()) {
			if (maxCount <= 0) {
				return pairFileNames;
			}
			
			// A null result means this pattern does not describe the file name, so the entry is
			// skipped.
			Map<String, String> tags = entry.getKey().parseTags(fileName);
			
			if (tags == null) {
				continue;
			}
			
			// fillTags can return null only if a tag is missing, which checkTagsMatch rules out
			// for stored pairs.
			pairFileNames.add(entry.getValue().fillTags(tags));
			
			--maxCount;
		}		
		
		return pairFileNames;
	}

	public abstract static class BasePart implements Serializable {
		private static final long serialVersionUID = 1L;
		
		String content;
				
		protected BasePart(String content) {
			this.content = content;
		}
		
		public String getContent() {
			return content;
		}
	}
	
	private static class FixedPart extends BasePart {
		public FixedPart(String content) {
			super(content);
		}

		@Override
		public String toString() {
			return getContent();
		}
		
		@Override
		public boolean equals(Object obj) {
			if (obj == null || !(obj instanceof FixedPart)) {
				return false;
			}
			
			return content.equals(((FixedPart) obj).getContent());
		}
		
		@Override
		public int hashCode() {
			// Hashing the rendered text keeps a fixed part "a" and a tag "<a>" from sharing a
			// hash.
			return toString().hashCode();
		}
	}
	
	private static class TagPart extends BasePart {
		public TagPart(String content) {
			super(content);
		}

		@Override
		public String toString() {
			return OPEN_TAG_CHAR + getContent() + CLOSE_TAG_CHAR;
		}
		
		@Override
		public boolean equals(Object obj) {
			if (obj == null || !(obj instanceof TagPart)) {
				return false;
			}
			
			return content.equals(((TagPart) obj).getContent());
		}
		
		@Override
		public int hashCode() {
			return toString().hashCode();
		}
	}
	
	private static class TagPattern implements Serializable {
		private static final long serialVersionUID = 1L;

		private final static int INITIAL_CAPACITY = 4;
		
		private List<BasePart> parts;

		/**
		 * Parses the tags of the pattern text.
		 * @param pattern
		 * @throws BaseTagException 
		 */
		public TagPattern(String pattern) throws BaseTagException {
			parts = new ArrayList<BasePart>(INITIAL_CAPACITY);
			
			parse(pattern);
		}
		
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

		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			
			for (BasePart part : parts) {
				builder.append(part.toString());
			}
			
			return builder.toString();
		}

		/**
		 * Tries to match the tag parts in this pattern with the given text.
		 * If it matches, it returns a mapping of tag parts and their values from the given text string.
		 * If some fixed parts in the pattern do not match the values in the text, it returns null.
		 * If multiple occurrences of a tag are mapped to different values from the given text, it returns null.
		 * @return a tags map, where the keys are the tag names and the values are the text matched by that tag.
		 */
		public Map<String, String> parseTags(String text) {
			Map<String, String> tags = new HashMap<String, String>();
			TagPart openPart = null;
			
			int pos = 0;
			int openPos = 0;
			
			for (BasePart part : parts) {
				if (part instanceof TagPart) {
					openPart = (TagPart) part;
					openPos = pos;
					
					continue;
				}
				
				String fixedPart = part.getContent();
				
				// First occurrence only: "a_b_tb.sv" against "<x>_<y>.sv" splits at the first "_".
				int foundPos = DVTStringUtil.indexOf(fixedPart, text, pos);
				
				if (foundPos == -1) {
					return null;
				}
				
				if (openPart != null) {
					String tagValue = text.substring(openPos, foundPos);
						
					// A tag between fixed parts must match at least one character.
					if (tagValue.isEmpty()) {
						return null;
					}
					
					String tagName = openPart.getContent();
					String oldValue = tags.get(tagName);
					
					if (oldValue != null) {
						if (!tagValue.equals(oldValue)) {
							return null;
						}
					} else {
						tags.put(tagName, tagValue);
					}
					
					openPart = null;
				}
				
				pos = foundPos + fixedPart.length();
			}
			
			if (openPart != null) {
				// A trailing tag takes the rest of the text and may be empty.
				String tagValue = text.substring(openPos);
				String tagName = openPart.getContent();
				String oldValue = tags.get(tagName);
				
				if (oldValue != null) {
					if (!tagValue.equals(oldValue)) {
						return null;
					}
				} else {
					tags.put(tagName, tagValue);
				}
				pos = text.length();
			}
			
			// Text left after the last fixed part means the match failed.
			if (pos != text.length()) {
				return null;
			}
			
			return tags;
		}
	
		/**
		 * Fills the tag values in the pattern from the tags Map provided.
		 * @param tags
		 * @return The resulting String
		 */
		public String fillTags(Map<String, String> tags) {
			StringBuilder builder = new StringBuilder();
			
			for (BasePart part : parts) {
				if (part instanceof FixedPart) {
					builder.append(part.getContent());
				} else {
					String replacement = tags.get(part.getContent());
					
					if (replacement == null) {
						return null;
					}
					
					builder.append(replacement);	
				}
			}
			
			return builder.toString();
		}
		
		@Override
		public boolean equals(Object obj) {
			if (obj == null || !(obj instanceof TagPattern)) {
				return false;
			}
			
			return parts.equals(((TagPattern) obj).parts);
		}
		
		@Override
		public int hashCode() {
			return parts.hashCode();
		}
	}	
	
	private static abstract class BaseTagException extends Exception {
		private static final long serialVersionUID = 1L;
		
		private String extraDetails;
	
		protected BaseTagException(String extraDetails) {
			this.extraDetails = extraDetails;
		}
		
		protected BaseTagException() {
			super();
		}
		
		public String getExplanation() {
			String details = "";
			
			if (extraDetails != null && !extraDetails.isEmpty()) {
				details = ": " + extraDetails;
			}
			
			return getErrorMessage() + details;
		}
	
		protected abstract String getErrorMessage();
	}
	
	private static class NoPatternException extends BaseTagException {
		private static final long serialVersionUID = 1L;

		public NoPatternException(String extraDetails) {
			super(extraDetails);
		}

		@Override
		protected String getErrorMessage() {
			return NO_PATTERN_MESSAGE;
		}
	}

	private static class UnbalancedBracketsException extends BaseTagException {
		private static final long serialVersionUID = 1L;

		public UnbalancedBracketsException(String patternText, int pos) {
			// The message shows the pattern up to and including the position of the error.
			super(patternText.substring(0, Math.min(pos + 1, patternText.length())));
		}

		@Override
		protected String getErrorMessage() {
			return UNBALANCED_BRACKETS_MESSAGE;
		}
	}

	private static class UnnamedTagException extends BaseTagException {
		private static final long serialVersionUID = 1L;

		public UnnamedTagException(String patternText, int pos) {
			super(patternText.substring(0, Math.min(pos + 1, patternText.length())));
		}

		@Override
		protected String getErrorMessage() {
			return UNNAMED_TAG_MESSAGE;
		}
	}

	private static class SingleTagPatternException extends BaseTagException {
		private static final long serialVersionUID = 1L;

		public SingleTagPatternException(String patternText) {
			super(patternText);
		}

		@Override
		protected String getErrorMessage() {
			return SINGLE_TAG_MESSAGE;
		}
	}

	private static class AdjacentTagsException extends BaseTagException {
		private static final long serialVersionUID = 1L;

		public AdjacentTagsException(String patternText, int pos) {
			super(patternText.substring(0, Math.min(pos + 1, patternText.length())));
		}

		@Override
		protected String getErrorMessage() {
			return ADJACENT_TAGS_MESSAGE;
		}
	}
	
	private static class PatternIsContainedException extends BaseTagException {
		private static final long serialVersionUID = 1L;
		
		private String checkedPattern;
		private String existingPattern;

		public PatternIsContainedException(String checkedPattern, String existingPattern) {
			super();
			
			this.checkedPattern = checkedPattern;
			this.existingPattern = existingPattern;
		}

		@Override
		protected String getErrorMessage() {
			return "Pattern '" + checkedPattern + "' is overlapped by '" + existingPattern + "'";
		}
	}

	private static class PatternContainsException extends BaseTagException {
		private static final long serialVersionUID = 1L;

		private String checkingPattern;
		private String existingPattern;

		public PatternContainsException(String checkingPattern, String existingPattern) {
			super();
			
			this.checkingPattern = checkingPattern;
			this.existingPattern = existingPattern;
		}

		@Override
		protected String getErrorMessage() {
			return "Pattern '" + checkingPattern + "' overlaps '" + existingPattern + "'";
		}
	}

	private static class UnusedTagsException extends BaseTagException {
		private static final long serialVersionUID = 1L;
		
		private Set<String> tags;

		public UnusedTagsException(Set<String> tags) {
			super();
			
			this.tags = tags;
		}

		@Override
		protected String getErrorMessage() {
			return "Unused tag" + (tags.size() > 1 ? "s" : "") + ": " + DVTStringUtil.join(tags, ", ");
		}
	}
	
	@Override
	public String toString() {
		return NO_MAPPING_MESSAGE;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((fSv2SvpMap == null) ? 0 : fSv2SvpMap.hashCode());
		result = prime * result
				+ ((fSvp2SvMap == null) ? 0 : fSvp2SvMap.hashCode());
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof Svp2SvPatternTagMap))
			return false;
		Svp2SvPatternTagMap other = (Svp2SvPatternTagMap) obj;
		if (fSv2SvpMap == null) {
			if (other.fSv2SvpMap != null)
				return false;
		} else if (!fSv2SvpMap.equals(other.fSv2SvpMap))
			return false;
		if (fSvp2SvMap == null) {
			if (other.fSvp2SvMap != null)
				return false;
		} else if (!fSvp2SvMap.equals(other.fSvp2SvMap))
			return false;
		return true;
	}
}
