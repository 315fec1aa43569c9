package ro.evvono.dvt.utils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.script.ScriptException;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.comment.formatter.CommentConstants;
import ro.evvono.dvt.comment.formatter.DVTComment.CommentFormat;
import ro.evvono.dvt.comment.formatter.JavadocCommentFormatter;
import ro.evvono.dvt.comment.formatter.MarkdownCommentFormatter;
import ro.evvono.dvt.comment.formatter.NaturalDocsCommentFormatter;
import ro.evvono.dvt.diagrams.wavedrom.Wavedrom;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.specador.LanguageContributor;
import ro.evvono.dvt.startup.core.DVTLogger;

public abstract class CommentUtilsCommon {
	
	/**
	 * CSS class names passed as the type to toDivBlock; in Markdown mode the two title classes
	 * become bold-italic lines and the content classes plain blocks.
	 */
	public static final String headingTitleClass = "heading_title";
	public static final String headingContentClass = "heading_content";
	public static final String topicTitleClass = "topic_title";
	public static final String topicContentClass = "topic_content";
	
	/**
	 * Two trailing spaces before a newline form a Markdown hard line break; most non-HTML wrappers
	 * put this on both sides of their content.
	 */
	protected static final String lineBreak = "  \n";
	
	/**
	 * Counts the run of empty lines starting at startIdx and returns it only when the next line
	 * opens with a closing div, li, dd or dt tag; otherwise it returns 0, which the caller treats
	 * as a paragraph break. For lines {"a", "", "", "</li>"} and startIdx 1 it returns 2.
	 */
	protected int blankLinesBeforeBlockEnd(int startIdx, String[] lines) {
		int blankLines = 0;
		//count the blank lines starting at startIdx
		while (lines[startIdx].isEmpty() && startIdx < lines.length) {
			blankLines++;
			startIdx++;
		}
		if (startIdx < lines.length && startsWithBlockEndTag(lines[startIdx])) {
			//the blank lines are followed by a block end tag, so they can be skipped
			return blankLines;
		} else {
			//otherwise the blank lines are treated as a paragraph break
			return 0;
		}
	}
	/**
	 * Closing tags after which the blank lines before them are swallowed instead of ending a
	 * paragraph.
	 */
	private final Set<String> blockEndTags = 
			new HashSet<String>(Arrays.asList("div", "li","dd", "dt"));
	/**
	 * Only exact closing tags at the very start of the line count, so "</li>" matches but " </li>"
	 * or "</li >" do not.
	 */
	protected boolean startsWithBlockEndTag(String line) {
		for (String tag : blockEndTags) {
			if (line.startsWith("</" + tag + ">")) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * By default it returns the format as configured in preferences or autodetected
	 * @param comment the comment being converted - needed for autodetection functionality
	 * @return the resolved comment format
	 */
	public CommentFormat resolveFormat(String comment) {
		CommentFormat format;
		format = getFormat();
		// The old verbatim setting wins over both the configured format and AUTO; only AUTO
		// triggers detection from the comment text.
		if (isOldVerbatim()) {
			format = CommentFormat.OLD_VERBATIM;
		} else if (format == CommentFormat.AUTO) {
			format = autoDetectFormat(comment);
		}
		return format;
	}
	/**
	 * Subclass settings read by resolveFormat.
	 */
	public abstract boolean isOldVerbatim();
	public abstract CommentFormat getFormat();
	
	
	/**
	 * Tag names whose opening at the start of a line ends the current block in
	 * convertCommentBlocks.
	 */
	private final Set<String> htmlBlockTags = new HashSet<String>(Arrays.asList("code", "dt", "dd", "div", "ol", "pre", "p", "section", "table"));
	protected boolean startsWithHtmlBlockTag(String line) {
		if (!line.startsWith("<")) {
			return false;
		}
		String lineStripped = line.substring("<".length());
		// A line that is just "<" has nothing after the bracket and is not a block tag.
		if (lineStripped == null || lineStripped.isEmpty()) return false;
		for (String tag : htmlBlockTags) {
			// The match is by prefix only, so any tag name beginning with one of these names, such
			// as "<pre" or "<p class=", counts.
			if (lineStripped.startsWith(tag)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Matches the possibly empty run of spaces, tabs, vertical tabs and form feeds at the start of
	 * a line; replaceLeadingWhitespace hands it to DVTStringUtil.replaceAll2 with a single space
	 * as replacement.
	 */
	private static final Pattern leadingWhitespacePattern = Pattern.compile("^[ \\t\\v\\f]*");
	private String replaceLeadingWhitespace(String src) {
		return DVTStringUtil.replaceAll2(leadingWhitespacePattern, src, " ");
	}
	
	/**
	 * Markdown conversion; the same as convertCommentBlocks with isHtml false.
	 */
	public String convertComment(String inputComment) {
		return convertCommentBlocks(inputComment,false);
	}
	
	/**
	 * Groups non-empty lines into paragraphs and paragraphs into blocks. An empty line closes the
	 * paragraph into blockSb, and if the line after it is also empty or opens an HTML block tag,
	 * the block is wrapped into the result. In HTML mode both paragraphs and blocks get p
	 * wrapping; otherwise paragraphs go through wrapPlainBlock and blocks through lineBreak
	 * wrapping.
	 */
	public String convertCommentBlocks(String inputComment, boolean isHtml) {
		StringBuilder resultSb = new StringBuilder();
		StringBuilder blockSb = new StringBuilder();
		StringBuilder paragraphSb = new StringBuilder();
		// split drops trailing empty strings, so input made only of newlines yields no elements,
		// which the lines.length > 0 check after the loop handles.
		String[] lines = inputComment.split("\n");
		// The loop stops before the last line so lines[i + 1] stays in range; the last line is
		// handled after the loop.
		for (int i = 0; i < lines.length - 1; i++) {
			if (!lines[i].isEmpty()) {
				// A separating space is added when the new line is whitespace-only or not
				// indented; an indented line has its leading whitespace replaced by one space
				// instead.
				if (paragraphSb.length() > 0 && (lines[i].trim().isEmpty() || !lines[i].startsWith(" "))) {
					paragraphSb.append(" ");
				}
				paragraphSb.append(replaceLeadingWhitespace(lines[i]));
				paragraphSb.append("\n");
			} else if (paragraphSb.length() != 0) {
				// blank lines followed by a block end tag don't break the paragraph
				int blankLines = blankLinesBeforeBlockEnd(i, lines);
				if (blankLines > 0) {
					// Example: blank lines at i=3 and i=4 followed by "</li>" give blankLines 2,
					// so i becomes 4 and the next iteration reads the tag line at 5.
					i += blankLines - 1;//the loop increment moves past the last blank line
					continue;
				}
				blockSb.append(isHtml ? wrapParagraph(paragraphSb.toString(), isHtml) : wrapPlainBlock(paragraphSb.toString()));
				paragraphSb.setLength(0);
				// One empty line only ends the paragraph; a second empty line or a following block
				// tag also ends the block. Example: "a\n\nb" gives one block holding two
				// paragraphs, while "a\n\n\nb" gives two blocks.
				if (lines[i + 1].isEmpty() || startsWithHtmlBlockTag(lines[i + 1])) {
					//the block ends at an empty line or an HTML block tag
					resultSb.append(wrapParagraph(blockSb.toString(), isHtml));
					blockSb.setLength(0);
				}
			}
		}
		//now treat the last line
		if (lines.length > 0 && !lines[lines.length - 1].isEmpty()) {
			if (paragraphSb.length() > 0 && (lines[lines.length - 1].trim().isEmpty() || !lines[lines.length - 1].startsWith(" "))) {
				paragraphSb.append(" ");
			}
			paragraphSb.append(replaceLeadingWhitespace(lines[lines.length - 1]));
			paragraphSb.append("\n");
		}
		if (paragraphSb.length() > 0) {
			blockSb.append(isHtml ? wrapParagraph(paragraphSb.toString(), isHtml) : wrapPlainBlock(paragraphSb.toString()));
			resultSb.append(wrapParagraph(blockSb.toString(), isHtml));
		}
		return resultSb.toString();
	}
	/**
	 * Non-HTML paragraph wrapper; empty content stays empty so no stray line breaks appear.
	 */
	public String wrapPlainBlock(String content) { 
		return content.isEmpty() ? content : lineBreak + content + lineBreak;
	}

	public String toParagraph(String content) {
		return wrapParagraph(content, false);
	}
	
	/**
	 * Empty content is returned as is in both modes; the non-HTML output is the same as
	 * wrapPlainBlock.
	 */
	public String wrapParagraph(String content, boolean isHtml) {
		return content.isEmpty() ? content : isHtml ? "<p>\n\n" + content + "\n\n</p>" : lineBreak + content + lineBreak;
	}
	
	/**
	 * Markdown has no definition-list wrapper, so non-HTML content is returned unchanged.
	 */
	public String wrapDefinitionList(String content, boolean isHtml) {
		if (content.isEmpty()) return content;
		if (!isHtml) return content;
		return "<dl>" + content + "</dl>";
	}
	
	/**
	 * Whitespace-only terms are returned unchanged. Markdown terms are bolded after every '*' is
	 * removed, so inner asterisks cannot close the bold early; special tags start on a new line,
	 * others get a leading space only. Example: a non-special " *id* " becomes " **id**" followed
	 * by lineBreak.
	 */
	public String formatDefinitionTerm(String term, boolean isSpecialTag, boolean isHtml) {
		if (term.trim().isEmpty()) return term;
		if (isHtml) {
			return "<dt class='def_name_wrapper'>\n\n" + term.trim() + "\n\n" + "</dt>";
		}
		if (isSpecialTag) {
			return lineBreak + "**" + stripAsterisks(term.trim()) + "**" + lineBreak; 
		} else {
			return " **" + stripAsterisks(term.trim()) + "**" + lineBreak;
		}
	}
	/**
	 * Unlike the term, an empty description still yields an empty dd element in HTML mode; in
	 * Markdown a blank description comes back untrimmed.
	 */
	public String formatDefinitionDescription(String description, boolean isHtml) {
		if (isHtml) {
			return "<dd class='def_description_wrapper'>\n\n" + description.trim() + "\n\n" + "</dd>";
		}
		return description.trim().isEmpty() ? description : 
			lineBreak + description.trim() + lineBreak;
	}
	
	public String toBold(String string) {
		return toBoldStyled(string, false);
	}
	
	/**
	 * HTML keeps the string untrimmed inside the b tag; Markdown trims it and pads with spaces so
	 * the ** markers stay apart from neighbouring words.
	 */
	public String toBoldStyled(String string, boolean isHtml) {
		return string.isEmpty() ? string : isHtml ? "<b class='bold_wrapper'>" + string + "</b>" : " **" + string.trim() + "** ";
	}
	
	public String toItalic(String string) {
		return string.isEmpty() ? string : " *" + string.trim() + "* ";
	}
	
	/**
	 * Three underscores on each side mark bold italic in Markdown; the padding spaces keep the
	 * markers apart from adjacent text.
	 */
	public String toBoldItalic(String string) {
		return string.isEmpty() ? string : " ___" + string.trim() + "___ ";
	}
	
	public String toUnderline(String string, boolean isHtml) {
		if (string.isEmpty()) return string;
		// Markdown has no underline, so the text is only trimmed.
		if (!isHtml) return string.trim();
		return "<u class='underline_wrapper'>" + string + "</u>";
	}
	
	/**
	 * Turns the escaped forms of <, > and backtick matched by the CommentConstants patterns back
	 * into the plain characters, for text placed inside code spans and fences.
	 */
	public String escapeSpecialChars(String input) {
		String result;
		result = DVTStringUtil.replaceAll2(CommentConstants.escapedLessThanPattern, input,"<");
		result = DVTStringUtil.replaceAll2(CommentConstants.escapedGreaterThanPattern, result,">");
		result = DVTStringUtil.replaceAll2(CommentConstants.escapedBacktickPattern, result,"`");
		
		return result;
	}
	// markers of text that shall not be escaped again
	private static final String preIgnoreMark = "```HTML_IGNORE_PRE_MARK```";
	private static final String codeIgnoreMark = "```HTML_IGNORE_CODE_MARK```";
	
	/**
	 * Text holding either marker is passed through by toCodeBlock and toCode without fences being
	 * added.
	 */
	private boolean containsIgnoreMarker(String string) {
		return string.contains(codeIgnoreMark) || string.contains(preIgnoreMark);
	}
	
	/**
	 * HTML wraps the raw string in a pre element. Markdown output is a fenced block: a newline,
	 * ``` on its own line, the unescaped text, a newline added only if the text lacks one, then
	 * the closing fence. Example: "x" becomes "\n```\nx\n```\n".
	 */
	public String toCodeBlock(String string, boolean isHtml) {
		if (string.isEmpty()) return string;
		if (isHtml) return "\n<pre class='pre_section'>" + string + "</pre>\n";
		if (containsIgnoreMarker(string)) return string;
		string = "\n```\n" + escapeSpecialChars(string);
		if (string.charAt(string.length() - 1) != '\n') string += "\n";
		string += "```\n";
		return string;
	}

	/**
	 * Markdown list items use a "+" bullet on their own line; HTML items carry the list_wrapper
	 * class.
	 */
	public String toListItem(String string, boolean isHtml) {
		if (string.isEmpty()) return string;
		if (isHtml) return "<li class='list_wrapper'>\n\n" + string + "\n" + "</li>";
		return lineBreak + "+ " + string + lineBreak;
	}
	
	/**
	 * In Markdown the items already carry their bullets, so the list only adds line breaks around
	 * them.
	 */
	public String toUnorderedList(String string, boolean isHtml) {
		if (string.isEmpty()) return string;
		if (isHtml) return "<ul class='unordered_list_wrapper'>\n\n" + string + "\n" + "</ul>";
		return lineBreak + string + lineBreak;
	}
	/**
	 * trimDelimiters removes getDelimiterLength() characters for every match of getDelimiter(), so
	 * the two values need to agree.
	 */
	protected abstract String getDelimiter();
	protected abstract int getDelimiterLength();
	
	
	/**
	 * Returns the input string without '*' characters
	 * @param str the input string
	 * @return the string with all '*' characters removed
	 */
	protected String stripAsterisks(String str) {
		//strip asterisk characters
		StringBuilder newTitleSb = new StringBuilder();
		// Builds a copy keeping every character except '*', so "**Note**" becomes "Note".
		for (int j = 0; j < str.length(); j++) {
			if(str.charAt(j) != '*') {
				newTitleSb.append(str.charAt(j));
			}
		}
		return newTitleSb.toString();
	}
	
	public String toDivBlock(String string, String type, boolean isHtml) {
		// Empty content or an empty type returns the content unchanged.
		if (string.isEmpty() || type.isEmpty()) return string;
		if (isHtml) return "<div class='" + type + "'>" + "\n\n" + string + "\n\n" + "</div>\n";
		// In Markdown, heading and topic titles become bold-italic lines with inner asterisks
		// removed; every other type, the content classes included, is just surrounded by line
		// breaks.
		if (headingTitleClass.equals(type) ||
			topicTitleClass.equals(type)) {
			return lineBreak + "***" + stripAsterisks(string).trim() + "***" + lineBreak;
		} else if (headingContentClass.equals(type) ||
			topicContentClass.equals(type)) {
			return lineBreak + string + lineBreak;
		}
		return lineBreak + string + lineBreak;
	}
	
	public String toImage(String string, String label, boolean isOut) {
		// An empty URL or label returns the URL text unchanged. isOut routes the URL through the
		// subclass's resolveImageUrl, and the doubled line breaks set the image apart from
		// surrounding text.
		if (string.isEmpty() || label.isEmpty()) return string;
		string = isOut ? resolveImageUrl(string) : string;
		return lineBreak + lineBreak + "![" + label + "]" + "(" + string + ")" + lineBreak + lineBreak;
	}
	
	protected abstract String resolveImageUrl(String string);
	public String toLink(String string, String label, boolean isHtml) {
		// An empty URL or label falls back to the label alone, so the visible text is kept even
		// without a target.
		if (string.isEmpty() || label.isEmpty()) return label;
		if (isHtml) return "<a class='a_wrapper' href=\"" + string + "\">" + label + "</a>";
		return "[" + label + "]" + "(" + string + ")";
	}
	
	public String toMailLink(String string, String label) {
		// Markdown only; the address is prefixed with mailto: inside the link target.
		if (string.isEmpty() || label.isEmpty()) return label;
		return "[" + label + "]" + "(mailto:" + string + ")";
	}
	
	public String toCode(String string, boolean isPres, boolean isHtml) {
		if (string.isEmpty()) return string;
		// HTML input is left unescaped, while Markdown input has its escaped characters restored
		// first; text carrying an ignore marker is returned at this point without wrapping.
		String escapedString = isHtml ? string : escapeSpecialChars(string);
		if (containsIgnoreMarker(string)) return escapedString;
		if (isHtml) return "<code>" + escapedString.trim() + "</code>";
		// isPres gives a fenced block built from lineBreak; otherwise an inline span with triple
		// backticks padded by spaces. Example: toCode(" a ", false, false) gives " ```a``` ".
		return isPres ? lineBreak + "```" + lineBreak + escapedString.trim() + lineBreak + "```" + lineBreak :
			" ```" + escapedString.trim() + "``` ";
	}
	
	public String toHorizontalLine(boolean isHtml) {
		// In Markdown a rule is *** on its own line.
		return isHtml ? "<hr class='horizontal_line'>" : lineBreak + "***" + lineBreak;
	}
	
	/**
	 * Builds the HTML notice appended to trimmed comments, stating the character threshold; the
	 * link points at the editors preference page id with an openPreferenceDialog query.
	 */
	public static String trimmedNotice(int commentLength) {
		return "..." + "<br>" + "<b>" + "Comment was trimmed because it exceeds the " + commentLength + " characters threshold." + 
				"<br>" + "You can change the threshold value from <a href=\"" + "ro.evvono.dvt.EditorsPreferencePage" + "?" + "openPreferenceDialog" + "\">" + "Editors Preference Page" + 
				"</a>" + ".";
	}
	
	/**
	 * Checks in priority order: a Markdown code block wins, then any Javadoc special tag, then a
	 * NaturalDocs tag or a comment the NaturalDocs formatter accepts. Text matching none of them
	 * becomes Markdown unless the DVT_DISABLE_MARKDOWN environment variable is set, in which case
	 * NaturalDocs is chosen whatever its value.
	 */
	public CommentFormat autoDetectFormat(String comment) {
		if (MarkdownCommentFormatter.INSTANCE.hasCodeBlock(comment)) {
			return CommentFormat.MARKDOWN;
		} else if (containsAnyPattern(comment, JavadocCommentFormatter.SPECIAL_TAGS)) {
			return CommentFormat.JAVADOC;
		} else if (containsAnyPattern(comment, NaturalDocsCommentFormatter.SPECIAL_TAGS) || NaturalDocsCommentFormatter.INSTANCE.isValid(comment)) {
			return CommentFormat.NATURAL_DOCS;
		} else {
			if(System.getenv("DVT_DISABLE_MARKDOWN")!=null || "true".equals(System.getenv("DVT_DISABLE_MARKDOWN"))) {
				return CommentFormat.NATURAL_DOCS;
			} else {
				return CommentFormat.MARKDOWN;
			}
		}
	}
	
	/**
	 * True as soon as any pattern finds a match anywhere in the comment; a null or empty array
	 * gives false.
	 */
	private boolean containsAnyPattern(String comment, Pattern[] pattern) {
		if (pattern == null) {
			return false;
		}
		Pattern oneKwPattern = null;
		for(Pattern p : pattern) {
			Matcher matcher = p.matcher(comment);
			if(matcher.find()) {
				return true;
			}
		}
		return false;
	}
	
	public String toBitfield(String content) {
		// Wraps the content unchanged in a div with class bitfield, with no Markdown variant.
		return "<div class=\"bitfield\">" + content + "</div>";
	}

    /**
     * Render diagram for the specified named element with the specified diagram description.
     *
     * @param namedElement the named element for which to render the diagram
     * @param diagramDescription the diagram description
     * @return the absolute path of the rendered diagram file, a failure message, or the original diagram
     * description if an error occurred
     */
    public static String renderDiagram(IRfNamedElement namedElement, String diagramDescription) {
        // Non-preview call: output goes to the diagrams folder and the absolute file path is
        // returned.
        return renderDiagramOutput(namedElement, diagramDescription, false);
    }

	/**
	 * Render diagram for the specified named element with the specified diagram description.
	 * 
	 * @param namedElement the named element for which to render the diagram
	 * @param diagramDescription the diagram description
	 * @param internalOrPreview true to render a preview (an HTML image tag is returned); false to place the output
	 * in the "diagrams" folder of the language output location (its path is returned)
	 * @return the rendered result, a failure message, or the original diagram description if an error occurred
	 */
    public static String renderDiagramOutput(IRfNamedElement namedElement, String diagramDescription, boolean internalOrPreview) {
        try {
            if (namedElement == null) {
                return "[FAILURE] Could not determine the identifier!";
            }

            // Get the path of the file where the diagram description exists
            // (for resolving paths of executable, input files, etc.)
            String diagramDescriptionFilePath = namedElement.getDeclaration().getParserPath().toString();
            // The project location becomes the working directory of the renderer program.
            String workingDir = DVTUtilsCommon.INSTANCE.getProject(namedElement).getLocation().toOSString();
            File diagramDescriptionFile = new File(diagramDescriptionFilePath);
            if (!diagramDescriptionFile.exists()) {
                return "[FAILURE] Source file of the diagram description does not exist!";
            }

            // Parse the pragma variables
            Map<String, String> pragmaVariables = parsePragmaVariables(diagramDescription.trim());
            if (pragmaVariables == null || pragmaVariables.isEmpty()) {
                return "[FAILURE] Could not parse the pragma variables!";
            }

            // Determine the path of the renderer program (and check if it is actually an executable)
            String executablePath = pragmaVariables.get("@program");
            // System variables in the program path are expanded before the empty check.
            executablePath = DVTUtilsCommon.INSTANCE.replaceAllSystemVariables(executablePath);

            if (executablePath == null || executablePath.isEmpty()) {
                return "[FAILURE] Program path was not specified!";
            }

            // Resolve home path if inserted through ~
            executablePath = executablePath.replaceFirst("^~", System.getProperty("user.home"));
            if (!(new File(executablePath)).isAbsolute()) {
                executablePath = diagramDescriptionFile.getParentFile().getAbsolutePath() +
                        File.separator + executablePath;
            }
            // The resolved program must be executable by this process; otherwise the failure
            // message names the resolved path.
            if (!Files.isExecutable(Paths.get(executablePath))) {
                return "[FAILURE] Program " + executablePath + " is not an executable!";
            }
            
            // Check if we want to replace the parameters attached to elements or not
            // default: true
            boolean replaceParams = pragmaVariables.containsKey("@replace_params")
            		? Boolean.valueOf(pragmaVariables.get("@replace_params"))
            		: true;
            
            // Obtain or build the input file for the renderer
            // If the input file is specified, it overrides the inline input
            File inFile = pragmaVariables.containsKey("@input_file")
            		? new File(pragmaVariables.get("@input_file").replaceFirst("^~", System.getProperty("user.home")))
            		: null;
            // Without @input_file the inline @input text is written to a new temporary file,
            // passed through normalizeDescription unless @replace_params is given as anything
            // other than true.
            if (inFile == null) {
                String inputToRenderer = pragmaVariables.get("@input");
                if (inputToRenderer == null) {
                    return "[FAILURE] No input provided!";
                }
                
                inFile = Files.createTempFile("dvt_diagram_description_input_", null).toFile();
                FileUtils.writeStringToFile(inFile,
                		replaceParams
                			? normalizeDescription(namedElement, inputToRenderer)
                			: inputToRenderer);
            }
            
            // Resolve input file path (it's either the path to the file given in the "@input_file" pragma variable,
            // or the path to a temporary file created with the contents given in the "@input" variable).
            if (!inFile.isAbsolute()) {
                inFile = new File(diagramDescriptionFile.getParentFile().getAbsolutePath() +
                        File.separator + inFile.getPath());
            }
            
            // Obtain the requested output file path, if any
            File outFile = pragmaVariables.containsKey("@output_file")
            		? new File(pragmaVariables.get("@output_file").replaceFirst("^~", System.getProperty("user.home")))
            		: null;
            
            // If not any, use a temporary location
            if (outFile == null) {
            	// The default name embeds the current time in milliseconds, so calls made in
            	// different milliseconds get different names.
            	outFile = new File(System.getProperty("java.io.tmpdir") + File.separator +
                        "dvt_diagram_description_output_" + System.currentTimeMillis() + ".tmp");
            }
            
            // Resolve output directory if relative
            if (!outFile.isAbsolute()) {
            	// A relative @output_file is placed next to the file holding the description.
            	outFile = new File(diagramDescriptionFile.getParentFile().getAbsolutePath() +
            			File.separator + pragmaVariables.get("@output_file"));
            }
            
            // Unless previewing, the output goes to the "diagrams" folder of the language output location,
            // named after the @output_file pragma or a generated name.
            String outputFileShortName = pragmaVariables.containsKey("@output_file")
            		? pragmaVariables.get("@output_file")
					: "dvt_diagram_description_output_" + System.currentTimeMillis() + ".svg";
            // Outside preview the path chosen above is replaced: the file goes into diagrams under
            // the language's output location, keeping only the @output_file value or a generated
            // .svg name.
            if (!internalOrPreview) {
            	outFile = new File(LanguageContributor.get(namedElement.getLanguageKind()).getOutputLocation(),
            			"diagrams" + File.separator + outputFileShortName);
            }
        
            // Create an output location if necessary
            outFile.getParentFile().mkdirs();

            // Store the preprocessor params in a temporary file, if any
            File paramFile = null;
            // Preprocessor parameters in effect at the element's line are written as key=value
            // lines to a temporary file, whose path becomes an extra program argument.
            Map<String, String> preprocessorParams = namedElement.getRfProject().getPreprocessingParamsForDiagrams(
                    namedElement, diagramDescriptionFile.getAbsolutePath(), namedElement.getLine());

            if (!preprocessorParams.isEmpty()) {
                paramFile = Files.createTempFile("dvt_diagram_description_params_", null).toFile();

                StringBuilder sb = new StringBuilder();
                for (Map.Entry<String, String> entry : preprocessorParams.entrySet()) {
                    sb.append(entry.getKey()).append('=').append(entry.getValue()).append('\n');
                }

                FileUtils.writeStringToFile(paramFile, sb.toString());
            }

            // Prepare the program call
            List<String> programCall = new ArrayList<>();
            programCall.add(executablePath);
            programCall.add(inFile.getAbsolutePath());
            programCall.add(outFile.getAbsolutePath());

            if (paramFile != null) {
                programCall.add(paramFile.getAbsolutePath());
            }

            if (pragmaVariables.containsKey("@args")) {
                String[] extraArgs = pragmaVariables.get("@args").split(DVTStringUtil.whitespacePattern.toString());
                programCall.addAll(Arrays.asList(extraArgs));
            }

            // Execute the program
            final int defaultTimeoutMsec = 5000;
            // Runs the program from the project folder with a five second limit; the captured
            // output is used only in the failure message.
            String executionOutput = DVTUtilsCommon.INSTANCE.executeProgram(programCall, workingDir, defaultTimeoutMsec);

            // Check output file and return properly formatted html output
            if (!outFile.exists()) {
                return "[FAILURE] Diagram output file could not be generated! "
                		+ "Program output:<br>"
                		+ DVTStringUtil.replaceAll2(DVTStringUtil.newlinePattern,
                				executionOutput,
                				"<br>")
                		+ "[PROGRAM CALL]:"
                		+ DVTStringUtil.joinIterable(programCall, " ");
            }

            // Delete temporary files
            if (inFile.getAbsolutePath().contains(System.getProperty("java.io.tmpdir"))) {
                inFile.deleteOnExit();
            }

            if (paramFile != null) {
                paramFile.deleteOnExit();
            }

            // The caller gets the absolute output path, or in preview an img tag whose t query
            // carries the current time, so each preview URL differs; the doubled quotes in the
            // MessageFormat pattern produce single quotes around src.
            if (!internalOrPreview) {
            	return outFile.getAbsolutePath();
            } else {
            	// Delete the preview output file if it's placed inside the temporary directory.
            	if (outFile.getAbsolutePath().contains(System.getProperty("java.io.tmpdir"))) {
                    outFile.deleteOnExit();
                }
            	// Append a timestamp query parameter to the image URL
                return MessageFormat.format("<br><img src=''file://{0}?t={1}''/><br>",
                		outFile.getAbsolutePath().toString(),
                		System.currentTimeMillis());
            }
        } catch (Exception e) {
            // Any exception along the way is logged and the untouched description is returned, so
            // the caller shows the source text instead of a diagram.
            DVTLogger.INSTANCE.logError(e);
            return diagramDescription;
        }
    }

    private static Map<String, String> parsePragmaVariables(String pragmaData) {
        // Predefined list of pragma variables
        Set<String> pragmaVars = new HashSet<>();
        pragmaVars.add("@program");
        pragmaVars.add("@input_file");
        pragmaVars.add("@output_file");
        pragmaVars.add("@input");
        pragmaVars.add("@args");
		pragmaVars.add("@replace_params");

        Map<String, String> parsedVars = new HashMap<>();
        StringBuilder value = new StringBuilder();
        StringBuilder aux = new StringBuilder();
        boolean isVar = false;
        String pragmaVarCurrent = "";

        for (int i = 0; i < pragmaData.length(); ++i) {
            switch (pragmaData.charAt(i)) {
            	case ' ':
            	case '\n':
	                if (pragmaVars.contains(aux.toString().trim())) {
	                    // Finished reading a string containing a special variable; next token is most likely another variable
	                    if (!pragmaVarCurrent.isEmpty()) {
	                        // Store the accumulated value for the previous variable
	                        parsedVars.put(pragmaVarCurrent, value.toString().trim());
	                        value.setLength(0);
	                    }
	                    
	                    // Start processing the new variable
	                    pragmaVarCurrent = aux.toString();
	                } else {
	                	// The auxiliary string doesn't represent the name of a pragma variable,
	                	// so the content should go to the value.
	                    value.append(aux.toString());
	                }
	                
	                // The separator itself is kept in the value, so multi-line @input text keeps
	                // its line breaks; tabs are not separators.
	                value.append(pragmaData.charAt(i));
	                aux.setLength(0);
	                isVar = false;
	                break;
                case '@':
                	// Starts reading a potential variable name
                    isVar = true;
                    // no break here to avoid code duplication
                default:
                    // An @ inside a word also starts aux, so in "a@b" the "@b" part waits in aux
                    // and returns to the value at the next separator.
                    if (isVar) {
                        aux.append(pragmaData.charAt(i));
                    } else {
                        value.append(pragmaData.charAt(i));
                    }
            }
        }
        
        // Store value for the last encountered variable
        value.append(aux.toString());
        parsedVars.put(pragmaVarCurrent, value.toString().trim());

        return parsedVars;
    }
	
	
	/**
	 * Skips an empty entry unless it is first, last or right after a skipped one, so of two
	 * adjacent empty entries the second is kept. Kept entries have " #" turned into "#" and a
	 * trailing "()" removed, and are also written back into the input array. Example: {"a()", "",
	 * "b #c"} gives {"a", "b#c"}; an empty array is returned as the same object.
	 */
	public String[] normalizeSymbolNames(String[] symbols) {
		List<String> normalizedSymbols = new ArrayList<>();
		if (symbols.length == 0) {
			return symbols;
		}
		boolean previousMatchWasEmptyLine = false;
		for(int i = 0; i < symbols.length; i++) {
			if (symbols[i].isEmpty() && 
					!previousMatchWasEmptyLine && i != 0 && i != symbols.length - 1) {
				previousMatchWasEmptyLine = true;
				continue;
			}
			previousMatchWasEmptyLine = false;
			symbols[i] = symbols[i].replace(" #", "#");
			normalizedSymbols.add(symbols[i].endsWith("()") 
					? symbols[i].substring(0, symbols[i].length() - 2)
							: symbols[i]);
		}
		return normalizedSymbols.toArray(new String[normalizedSymbols.size()]);
	}
	
	public boolean hasSpecialTag(String commentLine) {
		// Empty and one-character lines are rejected first; otherwise any of the
		// CommentConstants.colonPairs strings anywhere in the line counts.
		if (commentLine.isEmpty() ||
			commentLine.length() == 1) {
			return false;
		}
		for (String str: CommentConstants.colonPairs) {
			if (commentLine.contains(str)) return true;
		}
		return false;
			
	}

	/**
	 * Word-bounded, case-insensitive forms of the abbreviations; singular and plural need separate
	 * patterns because \b stops "bfm" from matching inside "bfms".
	 */
	private static final Pattern bfmPattern = Pattern.compile("\\b[bB][fF][mM]\\b");
	private static final Pattern tcmPattern = Pattern.compile("\\b[tT][cC][mM]\\b");
	private static final Pattern dutPattern = Pattern.compile("\\b[dD][uU][tT]\\b");
	private static final Pattern evcPattern = Pattern.compile("\\b[eE][vV][cC]\\b");
	private static final Pattern bfmsPattern = Pattern.compile("\\b[bB][fF][mM][sS]\\b");
	private static final Pattern tcmsPattern = Pattern.compile("\\b[tT][cC][mM][sS]\\b");
	private static final Pattern dutsPattern = Pattern.compile("\\b[dD][uU][tT][sS]\\b");
	private static final Pattern evcsPattern = Pattern.compile("\\b[eE][vV][cC][sS]\\b");
	/**
	 * Only an @ with whitespace on both sides is rewritten, and that whitespace is replaced by the
	 * single spaces of " at ".
	 */
	private static final Pattern atSignPattern = Pattern.compile("\\s@\\s");
	/**
	 * Returns the normalized description: first letter capitalized (unless it starts with the element's name),
	 * preprocessing parameters replaced by their values, the abbreviations BFM, TCM, DUT, eVC (and plurals)
	 * written uniformly and " @ " replaced by " at ".
	 */
	public static String normalizeDescription(IRfNamedElement relatedToElement, String description) {
		if (description.isEmpty()) {
			return description;
		}
		String testName = relatedToElement == null ? "" : relatedToElement.getName();
		if (testName != null && !testName.isEmpty()) {
			// regionMatches ignoring case checks whether the description begins with the element
			// name; if so the case is kept. Example: for element "fifo", "fifo depth" stays as is
			// while "depth of fifo" becomes "Depth of fifo".
			if(!description.regionMatches(true, 0, testName, 0, testName.length()))
			{
				// capitalize first letter of a description even if written by the user
				description = description.substring(0, 1).toUpperCase() + description.substring(1);
			}
		} else {
			// capitalize first letter of a description even if written by the user
			description = description.substring(0, 1).toUpperCase() + description.substring(1);
		}
		//replace parameters texts with their values as they were defined
		Map<String, String> textParameters = new HashMap<String, String>();
		// Parameters are looked up only for design elements, at the element's own file and line.
		if (relatedToElement instanceof IRfDesignElement) {
			textParameters.putAll(relatedToElement.getRfProject().getPreprocessingParamsForDiagrams(relatedToElement,relatedToElement.getDeclaration().getParserPath().toString(), relatedToElement.getLine()));
		}
		for (Map.Entry<String, String> param : textParameters.entrySet()) {
			// An occurrence not preceded by a backslash becomes the parameter value; a
			// backslash-escaped one keeps the name and loses the backslash. Example: with WIDTH=8,
			// "WIDTH bits, \WIDTH" becomes "8 bits, WIDTH". Keys and values are quoted, so regex
			// characters in them are taken literally.
			description = description.replaceAll("((?<!\\\\)" + Pattern.quote(param.getKey()) + ")", Matcher.quoteReplacement(param.getValue()))
					.replaceAll("\\\\" + Pattern.quote(param.getKey()), Matcher.quoteReplacement(param.getKey()));
		}
		
		// Runs after parameter substitution, so abbreviations brought in by parameter values are
		// written uniformly too.
		description = DVTStringUtil.replaceAll2(bfmPattern, description,"BFM");
		description = DVTStringUtil.replaceAll2(tcmPattern, description,"TCM");
		description = DVTStringUtil.replaceAll2(dutPattern, description,"DUT");
		description = DVTStringUtil.replaceAll2(evcPattern, description,"eVC");
		description = DVTStringUtil.replaceAll2(bfmsPattern, description,"BFMs");
		description = DVTStringUtil.replaceAll2(tcmsPattern, description,"TCMs");
		description = DVTStringUtil.replaceAll2(dutsPattern, description,"DUTs");
		description = DVTStringUtil.replaceAll2(evcsPattern, description,"eVCs");
		description = DVTStringUtil.replaceAll2(atSignPattern, description," at ");
		return description;
	}
	/**
	 * Strips repeated delimiters from the front, then from the back; a string made only of
	 * delimiters ends up empty. Example with delimiter "**" and length 2: "****x**" becomes "x".
	 */
	public String trimDelimiters(String string) {
		final String delimStr = getDelimiter();
		final int length = getDelimiterLength();
		while (string.startsWith(delimStr)) {
			string = string.substring(length);
		}
		while (string.endsWith(delimStr)) {
			string = string.substring(0, string.length() - length);
		}
		return string;
	}

	/**
	 * <bi> and </bi> expand to a bold plus an italic tag, keeping the slash on both.
	 */
	private static final Pattern biTagPattern = Pattern.compile("<(/)?bi>");
	/**
	 * Matches a < that does not start a b, i or br tag (b and i in either case, br as br or BR);
	 * the close pattern is its mirror for >.
	 */
	private static final Pattern unescapedOpenTagPattern = Pattern.compile("<(?!/?([bBiI]|br|BR)>)");
	private static final Pattern unescapedCloseTagPattern = Pattern.compile("(?<!</?([bBiI]|br|BR))>");

	/**
	 * Escape any HTML tag other than b, i and br.
	 */
	public String escapeHtmlTags(String input, boolean escapeBlockTags) {
		// we now add <b> and <i> anywhere a <bi> is found
		String result = DVTStringUtil.replaceAll2(biTagPattern, input,"<$1b><$1i>");
		
		// we escape unescaped '<' found either explicitly, or as part of an unsupported tag
		result = DVTStringUtil.replaceAll2(unescapedOpenTagPattern, result,"&lt;");
		// we escape unescaped '>' found independently or as ending of an unsupported tag (e.g. <md> or <prog_note>)
		result = DVTStringUtil.replaceAll2(unescapedCloseTagPattern, result,"&gt;");
		return result;
	}
	
	/**
	 * Rewrites the HTML tags whose names are known block tags in a normalized form;
	 * the rest of the input is kept unchanged.
	 */
	public String filterHtmlTags(String input, boolean escapeBlockTags) {
		if (input.trim().isEmpty()) return input;
		Matcher m = CommentConstants.htmlTagPattern.matcher(input);
		StringBuilder sb = new StringBuilder();
		int prevEnd = 0; //keep track of previous replacements
		while(m.find()) {
			String localTagName = m.group(3).trim();
			if (CommentConstants.htmlBlockTags.contains(localTagName)) {
				sb.append(input.substring(prevEnd, m.start()));
				sb.append("<" + m.group(2).trim() +  localTagName + ">");
				prevEnd = m.end();
			}
		}
		sb.append(input.substring(prevEnd));
		return sb.toString();
	}
	
	/**
	 * Tries the element's own definition file, then for fields the definition file of the
	 * associated type, then the macro parser path, and returns the folder holding it; a field
	 * without a usable type returns null without trying the macro path.
	 */
	public String getDefinitionFolder(IRfNamedElement rfNamedElement) {
		IRfDefElement declaration = rfNamedElement.getDeclaration();
		if (declaration != null && declaration.getDefFile() != null) {
			return new Path(declaration.getDefFile().getParserPath().getCanonicalPath()).toFile().getParentFile().getAbsolutePath();
		}
		// fields fall back to the definition of their associated type
		if (rfNamedElement instanceof IRfFieldElement) {
			IRfNamedElement associatedType = ((IRfFieldElement) rfNamedElement).getAssociatedType();
			if (associatedType != null && associatedType.getDeclaration() != null && associatedType.getDeclaration().getDefFile() != null) {
				return new Path(associatedType.getDeclaration().getDefFile().getParserPath().getCanonicalPath()).toFile().getParentFile().getAbsolutePath();
			}
			return null;
		}
		//in case of macros
		if (rfNamedElement.getMacroParserPath() != null) {
			return new Path(rfNamedElement.getMacroParserPath().getCanonicalPath()).toFile().getParentFile().getAbsolutePath();
		}
		return null;
	}

	public String renderWavedrom( String jscode, boolean storeAnSvg) throws NoSuchMethodException, ScriptException {
		if (storeAnSvg) {
			// storeAnSvg selects Wavedrom's renderSvg over render; script failures reach the
			// caller as ScriptException or NoSuchMethodException.
			return Wavedrom.getInstance().renderSvg(jscode);
		} else {
			return Wavedrom.getInstance().render(jscode);	
		}
	}
	
	/**
	 * Prefix that addHeader puts before a formatted comment.
	 */
	public abstract String getStartMarker();

	/**
	 * The comment's line breaks; with addSpaceForEveryNewline each one is preceded by a space, so
	 * lines joined later stay separate words.
	 */
	public String formatNewlines(String comment, boolean addSpaceForEveryNewline) {
		// Example: "a\nb" with the flag set becomes "a \nb".
		return addSpaceForEveryNewline ? comment.replace("\n", " \n") : comment;
	}

	/**
	 * The formatted comment preceded by the start marker, as the tooltip builders put it before a
	 * comment's content.
	 */
	public String addHeader(String comment) {
		return getStartMarker() + comment;
	}
	
}
