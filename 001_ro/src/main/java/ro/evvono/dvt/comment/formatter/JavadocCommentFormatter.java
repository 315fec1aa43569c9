/*
 * Turns a Javadoc-style comment into formatted text for display, with link lookup handed to an
 * ICommentLinkResolver and all markup to CommentUtils. parse first swaps {@literal} and {@code}
 * bodies for numbered placeholders, then runs one pass per block tag. Each pass cuts the tags out
 * of the text and gathers their content into a titled section, while {@link} tags are replaced
 * inline. The @deprecated line becomes a leading note, and the sections are appended after the
 * description. The placeholders are filled back in only at the very end, so their content skips
 * the HTML filtering applied to the rest.
 */
package ro.evvono.dvt.comment.formatter;

import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.utils.CommentUtils;
import ro.evvono.dvt.utils.DVTStringUtil;

// formats comments written with Javadoc's tags
public enum JavadocCommentFormatter {
	/**
	 * Has no instance state; parse keeps all its working state in locals, so separate calls share
	 * nothing.
	 */
	INSTANCE;
	
	private static final Pattern seeTagPattern = Pattern
			.compile("(?ms)((?:^|\\n)[ \\t]*@[sS][eE][eE][ \\t]+(((?!\\n\\s*@).)*))");
	private static final Pattern sinceTagPattern = Pattern.compile("(?ms)((?:^|\\n)[ \\t]*@[sS][iI][nN][cC][eE][ \\t]+(((?!\\n\\s*@).)*))");
	private static final Pattern versionTagPattern = Pattern.compile("(?ms)((?:^|\\n)[ \\t]*@[vV][eE][rR][sS][iI][oO][nN][ \\t]+(((?!\\n\\s*@).)*))");
	private static final Pattern authorTagPattern = Pattern.compile("(?ms)((?:^|\\n)[ \\t]*@[aA][uU][tT][hH][oO][rR][ \\t]+(((?!\\n\\s*@).)*))");
	
	private static final Pattern linkTagPattern = Pattern.compile("(\\{@[lL][iI][nN][kK]\\s+([^\\n\\}]+)\\})");
	private static final Pattern literalTagPattern = Pattern.compile("(\\{@[lL][iI][tT][eE][rR][aA][lL](.*?)\\})");
	private static final Pattern codeTagPattern = Pattern.compile("(\\{@[cC][oO][dD][eE](.*?)\\})");
	
	private static final Pattern paramTagPattern = Pattern.compile("(?ms)((?:^|\\n)[ \\t]*@[pP][aA][rR][aA][mM][ \\t]+(((?!\\n\\s*@).)*))");
	private static final Pattern returnTagPattern = Pattern.compile("(?ms)((?:^|\\n)[ \\t]*@[rR][eE][tT][uU][rR][nN][ \\t]+(((?!\\n\\s*@).)*))");
	/**
	 * Unlike the other block tags, this captures only the rest of the single line.
	 */
	private static final Pattern deprecatedTagPattern = Pattern.compile("(?m)((?:^|\\n)[ \\t]*@[dD][eE][pP][rR][eE][cC][aA][tT][eE][dD][ \\t]+([^\\n\\r]*))");

	/**
	 * Holds all ten tag patterns, including the literal, code and deprecated ones that parse
	 * handles outside its main loop.
	 */
	public static final Pattern[] SPECIAL_TAGS = {
		authorTagPattern,  
		linkTagPattern,   
		literalTagPattern,
		codeTagPattern,
		paramTagPattern,  
		returnTagPattern, 
		seeTagPattern,    
		sinceTagPattern,  
		versionTagPattern, 
		deprecatedTagPattern
	};
	
	/**
	 * A placeholder is START + decimal index + END, so "```CODE_START```2```CODE_END```" stands
	 * for entry 2 of the codes list.
	 */
	public static final String IGNORE_JAVADOC_LITERAL_START 	= "```LITERAL_START```";
	public static final String IGNORE_JAVADOC_LITERAL_END 		= "```LITERAL_END```";
	public static final String IGNORE_JAVADOC_CODE_START 		= "```CODE_START```";
	public static final String IGNORE_JAVADOC_CODE_END 			= "```CODE_END```";
	
	public String parse( String inputText , IRfNamedElement linkerPosition, ICommentLinkResolver resolver, boolean escapeHtml, ITextEditor editor, boolean byLatexPreserver, List<String> paramArguments) {
		
		// replace any type break with linebreak
		String inputText2Lines = DVTStringUtil.replaceAll2(CommentConstants.horizontalRulePattern, inputText, "\n\n") + "\n";

		// This order sets both the pass order and the section order: Arguments, Returns, Since,
		// Version, See Also, Authors. The link pass runs last, over what remains after the block
		// tags were cut out, so only links left in the main description are replaced inline.
		Pattern[] myPatterns = {paramTagPattern, returnTagPattern, sinceTagPattern, versionTagPattern, seeTagPattern, authorTagPattern, linkTagPattern};

		StringBuilder htmlDeprecated = new StringBuilder();
		StringBuilder html =  new StringBuilder();
		
		LinkedList<String> literals = new LinkedList<String>();
		LinkedList<String> codes = new LinkedList<String>();
		StringBuilder dynamicTempContent  = new StringBuilder();
		
		// Marks the end of the text already copied into dynamicTempContent during the current
		// pass.
		int textIdx = 0;
		{
			// Literals go first, so a {@literal} inside a {@code} body is already a placeholder
			// when the code tag is extracted. An empty result means nothing was extracted, and the
			// text is kept.
			String processed = extractLiterals(inputText2Lines,literals);
			if(processed != null && !processed.isEmpty())
				inputText2Lines = processed;
		}
		
		{
			String codesExtracted = extractCodeTags(inputText2Lines,codes, escapeHtml);
			if(codesExtracted != null && !codesExtracted.isEmpty())
				inputText2Lines = codesExtracted;
		}
		
		for (Pattern myPatern : myPatterns) {
			
			List<String> tempContentsHtml = new LinkedList<String>(); // helper for the content of the javadoc tag ( html form of course)
			String[] line;

			Matcher m = myPatern.matcher(inputText2Lines);

			dynamicTempContent.setLength(0);
			textIdx = 0;

			// The matcher scans the text as it stood at the start of the pass; the rebuilt text
			// replaces it only after the loop.
			while(m.find()){				
				if(m.groupCount() >= 2){
					line = new String[m.groupCount()]; // line[i] holds group i+1
					for(int i=0; i<m.groupCount(); i++)
						line[i] = m.group(i+1);
					
					
					// if valid line for processor to process
					if( line[0] != null && !line[0].isEmpty()){
						// Block tag content may end with the newline that parse appended, which is
						// removed here.
						line[1] = line[1].trim();
						
						if(linkTagPattern.pattern().equals(myPatern.pattern())){
							String htmlLink = resolver.resolveDocLink(linkerPosition,line[1], editor);
							if(htmlLink != null && !htmlLink.isEmpty()){
								// Copies the text up to the tag and puts the link in its place. If
								// the link resolves to nothing, the tag stays, since textIdx is
								// not moved and the later copy includes it.
								dynamicTempContent.append(inputText2Lines.substring(textIdx, m.start(1)));
								dynamicTempContent.append(htmlLink);
								textIdx = m.end(1);
							}
							
							// Links are replaced inline and never go into a section.
							line[1] = null;
						}
						else if(seeTagPattern.pattern().equals(myPatern.pattern())) {
							// A @see whose target does not resolve keeps its plain text.
							String htmlLink = resolver.resolveDocLinkFormatted(linkerPosition,line[1], editor, escapeHtml);
							if(htmlLink != null && !htmlLink.isEmpty()){
								line[1] = htmlLink;
							}
						}
						else if(paramTagPattern.pattern().equals(myPatern.pattern())){
							// The first word is the parameter name. A tag naming one of
							// paramArguments is cut from the text and left out of the Arguments
							// section.
							String[] tokens = DVTStringUtil.split2(DVTStringUtil.whitespacePattern, line[1]);
							String arg = tokens[0];
							
							if (paramArguments.stream().anyMatch(e -> e.equals(arg))){
								// skip param javadoc
								dynamicTempContent.append(inputText2Lines.substring(textIdx, m.start(1)));
								textIdx = m.end(1);
								continue;
							}
						}
						
						
						if(line[1] != null){
							tempContentsHtml.add( line[1]);
							dynamicTempContent.append(inputText2Lines.substring(textIdx, m.start(1)));
							textIdx = m.end(1);
						}
						
					}
				}

			} // ~searching all the '@' 

			// textIdx stays 0 when nothing was cut, and the text is then kept as is.
			if(textIdx > 0){
				dynamicTempContent.append(inputText2Lines.substring(textIdx));
				inputText2Lines = dynamicTempContent.toString();
			}
				
			
			if(!tempContentsHtml.isEmpty()) {
				if(paramTagPattern.pattern().equals(myPatern.pattern())){
					html = html.append(formatSection(tempContentsHtml, "Arguments:", escapeHtml));
				}
				else if(seeTagPattern.pattern().equals(myPatern.pattern())){
					html = html.append(formatSection(tempContentsHtml, "See Also:", escapeHtml).toString());
				}
				else if(sinceTagPattern.pattern().equals(myPatern.pattern())){
					html = html.append(formatSection(tempContentsHtml, "Since:", escapeHtml));
				}
				else if(versionTagPattern.pattern().equals(myPatern.pattern())){
					html = html.append(formatSection(tempContentsHtml, "Version:", escapeHtml));
				}
				else if(returnTagPattern.pattern().equals(myPatern.pattern())){
					html = html.append(formatSection(tempContentsHtml, "Returns:", escapeHtml));
				}
				else if(authorTagPattern.pattern().equals(myPatern.pattern())){
					// Two @author tags, for example, give the title "Authors:".
					html = html.append(formatSection(tempContentsHtml, ("Author"+(tempContentsHtml.size()>1 ? "s:" : ":")), escapeHtml));
				}
			} // ~if line(s) for pattern found 

		}// ~pattern = {@param, @return, @since, @version, @see, @author, @link}


		{
			// The helper returns an empty string when there is no @deprecated tag, so the text is
			// kept in that case.
			String processed = applyJavadocDeprecatedPattern(inputText2Lines, htmlDeprecated, escapeHtml);
			if(processed != null && !processed.isEmpty())
				inputText2Lines = processed;
		}
		
		String comment = inputText2Lines.trim();
		
		String encoded = CommentUtils.getInstance().filterHtmlTags(comment, escapeHtml);
		encoded = CommentUtils.getInstance().convertCommentBlocks(encoded, escapeHtml);
		
		
		String deprecated = CommentUtils.getInstance().filterHtmlTags(CommentUtils.getInstance().wrapParagraph(htmlDeprecated.toString(),escapeHtml) , escapeHtml); // converts to html lines the deprecation remark
		String javadoc = CommentUtils.getInstance().filterHtmlTags(CommentUtils.getInstance().wrapParagraph(html.toString(),escapeHtml), escapeHtml); // converts to html lines the content from arguments/see also 
		// Puts the deprecation note first, then the description, then the tag sections.
		encoded =  deprecated + encoded + javadoc;
		
		encoded =  CommentUtils.getInstance().addHeader(encoded); // add header
		// Runs last so that literal and code bodies never pass through filterHtmlTags or
		// convertCommentBlocks.
		encoded =  restorePlaceholders(encoded, literals, codes);
		
		 return encoded;
	} // ~parse


	// puts the extracted literal and code contents back in place of their placeholders
	private static String restorePlaceholders(String encoded, List<String> literals, List<String> codes) {
		StringBuilder sb = new StringBuilder();
		int ignoreStartIdx = -1;
		int idx = 0;

		boolean wasReplacementMade = false;
		
		if(encoded.indexOf("```", idx) == -1) {
			return encoded;
		}
				
		// Each "```" opens a candidate, and the span up to the next "```" is compared with the two
		// start markers; for example, "```LITERAL_START```" matches exactly.
		while( (ignoreStartIdx = encoded.indexOf("```", idx)) != -1 ) {
			int crtIdx = ignoreStartIdx + "```".length();
			int ignoreEndIdx = encoded.indexOf("```", crtIdx);
			if(ignoreEndIdx == -1) {
				break;
			}
			
			String placeHolder = encoded.substring(ignoreStartIdx, ignoreEndIdx+"```".length());
			if(placeHolder.equals(IGNORE_JAVADOC_LITERAL_START)){
				int indexOf = encoded.indexOf(IGNORE_JAVADOC_LITERAL_END, ignoreStartIdx + IGNORE_JAVADOC_LITERAL_START.length());
				
				if(indexOf != 1){
					// The text between the start and end marker must be a decimal index, or
					// Integer.valueOf throws NumberFormatException.
					int lIdx = Integer.valueOf(encoded.substring(ignoreStartIdx + IGNORE_JAVADOC_LITERAL_START.length(), indexOf));
					// A placeholder index outside the list keeps its text, and the scan moves
					// past its first backtick.
					if(lIdx <= literals.size() - 1){
						sb.append(encoded.subSequence(idx, ignoreStartIdx));
						sb.append(literals.get(lIdx));
						idx = indexOf + IGNORE_JAVADOC_LITERAL_END.length();
						
						wasReplacementMade = true;
					} else {
						sb.append(encoded.substring(idx, ignoreStartIdx+1));
						idx = ignoreStartIdx+1;
					}
				}
				continue;
			}
			if(placeHolder.equals(IGNORE_JAVADOC_CODE_START)){
				int indexOf = encoded.indexOf(IGNORE_JAVADOC_CODE_END, ignoreStartIdx + IGNORE_JAVADOC_CODE_START.length());
				
				if(indexOf != 1){
					int cIdx = Integer.valueOf(encoded.substring(ignoreStartIdx + IGNORE_JAVADOC_CODE_START.length(), indexOf));
					if(cIdx <= codes.size() - 1){
						sb.append(encoded.subSequence(idx, ignoreStartIdx));
						sb.append(codes.get(cIdx));
						idx = indexOf + IGNORE_JAVADOC_CODE_END.length();
						
						wasReplacementMade = true;
					} else {
						sb.append(encoded.substring(idx, ignoreStartIdx+1));
						idx = ignoreStartIdx+1;
					}
				}
				continue;
			}
			// not a placeholder: keep the text and move past the backtick
			sb.append(encoded.substring(idx, ignoreStartIdx+1));
			idx = ignoreStartIdx+1;
		}

		sb.append(encoded.subSequence(idx, encoded.length()));

		// Restored content can itself hold placeholders, such as a code body that contained a
		// {@literal}, so another pass runs until one makes no replacement.
		if(wasReplacementMade)
			encoded = restorePlaceholders(sb.toString(), literals, codes);
		else
			encoded = sb.toString();
		
		return encoded;
	}
	
	protected String applyJavadocDeprecatedPattern(String inputText, StringBuilder html, boolean escapeHtml) {	
		
		StringBuilder sb = new StringBuilder();
		int textIdx = 0;
		
		Matcher m = deprecatedTagPattern.matcher(inputText);

		if (m.find()) {
			String content = m.group(2);
			StringBuilder b = html.append(CommentUtils.getInstance().toBoldStyled("DEPRECATED:", escapeHtml) + " ");
			if(content != null){
				sb.append(inputText.substring(textIdx, m.start(0)));
				textIdx = m.end(0);

				b.append(content);
			}
		}

		if (textIdx  > 0) {
			sb.append(inputText.substring(textIdx));
		}
		
		return sb.toString();
	}
	


	private static String extractLiterals(String inputText, List<String> literalContents) {
		StringBuilder sb = new StringBuilder();

		int textIdx = 0;
		int idx = 0;
		Matcher m = literalTagPattern.matcher(inputText);
		while (m.find()) {
			if(m.groupCount() < 2)
				continue;
			
			String contents = m.group(2);
			if(contents != null && !contents.isEmpty()){
				literalContents.add(contents);

				sb.append(inputText.substring(textIdx, m.start(1)));
				textIdx = m.end(1);
				
				sb.append(IGNORE_JAVADOC_LITERAL_START + (idx++) + IGNORE_JAVADOC_LITERAL_END);
			}
		}
		if (textIdx > 0)
			sb.append(inputText.substring(textIdx));

		return sb.toString();
	}

	
	/**
	 * Works like extractLiterals, but stores each body already formatted by toCode.
	 */
	private static String extractCodeTags(String inputText, List<String> codeContents, boolean escapeHtml) {
		StringBuilder sb = new StringBuilder();

		int textIdx = 0;
		int idx = 0;
		Matcher m = codeTagPattern.matcher(inputText);
		while (m.find()) {
			if(m.groupCount() < 2)
				continue;
			
			String contents = m.group(2);
			if(contents != null && !contents.isEmpty()){
				codeContents.add( CommentUtils.getInstance().toCode(contents, false, escapeHtml) );

				sb.append(inputText.substring(textIdx, m.start(1)));
				textIdx = m.end(1);
				
				sb.append(IGNORE_JAVADOC_CODE_START + (idx++) + IGNORE_JAVADOC_CODE_END);
			}
		}
		if (textIdx > 0)
			sb.append(inputText.substring(textIdx));

		return sb.toString();
	}


	/**
	 * Builds a definition list with the title as the term and each content wrapped as its own
	 * paragraph inside one shared description.
	 */
	private static StringBuilder formatSection( List<String> contents, String sectionTitle , boolean escapeHtml) {
		StringBuilder sb = new StringBuilder();
		StringBuilder s = new StringBuilder();
		sb.append(CommentUtils.getInstance().formatDefinitionTerm(sectionTitle, true, escapeHtml));
		for (String content : contents) {
			s.append(CommentUtils.getInstance().wrapParagraph(content, escapeHtml));
		}
		sb.append(CommentUtils.getInstance().formatDefinitionDescription(s.toString(),escapeHtml));
		return new StringBuilder(CommentUtils.getInstance().wrapDefinitionList(sb.toString(), escapeHtml));
	}
	
}
