package ro.evvono.vlogdt.ui.views.templates;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.stream.Stream;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.templates.DocumentTemplateContext;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.TemplateBuffer;
import org.eclipse.jface.text.templates.TemplateException;
import org.eclipse.jface.text.templates.TemplateVariable;
import org.eclipse.jface.text.templates.persistence.TemplatePersistenceData;
import org.eclipse.jface.text.templates.persistence.TemplateReaderWriter;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.JarUtils;
import ro.evvono.vlogdt.ui.editor.contentassist.VlogTemplateContentAssistProcessor;

/** Applies a Vlog template based on {@link VlogBaseTemplateConfig}. */
public abstract class VlogBaseTemplateInserterCommon
{

  /** Status to keep or skip lines in {@link #processLines(String, int, Map, boolean)} */
  enum LineStatus
  {
    /** Status for lines with only whitespace so far. */
    POTENTIAL_KEEP,
    /** Status for lines containing an empty template variable and only whitespace so far. */
    POTENTIAL_SKIP,
    /** Status for lines with non-space characters or non-empty template variables. */
    KEEP
  }

  /** Config to be used. */
  protected VlogBaseTemplateConfig<?> config;

  /**
   * Constructor with config.
   *
   * @param config
   */
  protected VlogBaseTemplateInserterCommon(VlogBaseTemplateConfig<?> config)
  {
    this.config = config;
  }

  /**
   * Create the context in which the template is evaluated.
   *
   * @return
   */
  protected abstract DocumentTemplateContext createContext();

  /**
   * Create the template to apply specific Vlog code.
   *
   * @return
   */
  protected abstract Template createTemplate();

  /**
   * Loads the template named by the config prefix from the bundled Vlog templates.
   */
  protected Template createDefaultTemplate()
  {
    // Templates are matched by name against the config prefix; if none matches, or the file can't
    // be read, the result is null.
    try (InputStream templates = JarUtils.getResourceStream("/templates/vlog.xml", VlogTemplateContentAssistProcessor.class))
    {
      return Stream.of(new TemplateReaderWriter().read(templates, null))
          .map(TemplatePersistenceData::getTemplate)
          .filter(template -> template.getName().equals(config.getPrefix()))
          .findFirst()
          .orElse(null);
    }
    catch (IOException exc)
    {
      DVTLogger.INSTANCE.logError(exc);
      return null;
    }
  }

  protected TemplateBuffer onEvaluationError(Exception exc)
  {
    DVTLogger.INSTANCE.logError(exc);
    return null;
  }

  /**
   * Execute the template on specified range.
   *
   * @return
   */
  public String expand()
  {
    // expand returns an empty string whenever no template or buffer can be produced.
    Template template = config.isTrimTrailing() ? createDefaultTemplate() : createTemplate();
    if (template == null)
    {
      return "";
    }

    TemplateBuffer templateBuffer;
    try
    {
      templateBuffer = createContext().evaluate(template);
    }
    catch (TemplateException | BadLocationException e)
    {
      templateBuffer = onEvaluationError(e);
      if (templateBuffer == null)
      {
        return "";
      }
    }

    if (templateBuffer == null)
    {
      return "";
    }
    String content = templateBuffer.getString();

    StringBuilder offsetedContent = new StringBuilder();

    // Compute variables and offset.
    TemplateVariable[] variables = templateBuffer.getVariables();
    // Maps each buffer offset where a variable occurrence starts to that variable's resolved
    // length; a length of 0 marks an empty variable.
    Map<Integer, Integer> offsetToVariableStatus = new HashMap<>();

    for (TemplateVariable variable : variables)
    {
      for (int offset : variable.getOffsets())
      {
        offsetToVariableStatus.put(offset, variable.getLength());
      }
    }

    int lastOffset = 0;
    boolean isTemplateWithEmptyComment = false;

    // Detect a block comment inside the template as it is skipped from the trimming operation.
    Matcher matcher = DVTStringUtil.blockCommentPattern.matcher(content);
    // Only the first block comment is handled apart from the rest; any later comments pass through
    // processLines like ordinary text.
    if (matcher.find())
    {
      int startOffset = matcher.start();
      int endOffset = matcher.end();
      if (lastOffset < startOffset)
      {
        offsetedContent.append(processLines(content.substring(lastOffset, startOffset), lastOffset, offsetToVariableStatus,
            isTemplateWithEmptyComment));
      }
      String processedBlockLines = processBlockLines(content.substring(startOffset, endOffset), startOffset,
          offsetToVariableStatus);
      offsetedContent.append(processedBlockLines);
      // An empty result means the trailer removed the comment, so the blank line left after it is
      // dropped as well.
      isTemplateWithEmptyComment = processedBlockLines.isEmpty();
      lastOffset = endOffset;
    }

    if (lastOffset < content.length())
    {
      offsetedContent.append(processLines(content.substring(lastOffset), lastOffset, offsetToVariableStatus,
          isTemplateWithEmptyComment));
    }

    String lineSeparator = config.getDocumentText();

    // A negative count n removes up to n separators from the start, and stops at the first
    // position that is not a separator.
    for (int i = 0; i < -config.getLeadingBlankLines(); i++)
    {
      if (offsetedContent.indexOf(lineSeparator) == 0)
      {
        offsetedContent.delete(0, lineSeparator.length());
      }
      else
      {
        break;
      }
    }

    for (int i = 0; i < -config.getTrailingBlankLines(); i++)
    {
      int lastOcurence = offsetedContent.lastIndexOf(lineSeparator);
      // Only a separator at the very end is removed; for example "a\n\n" with -2 becomes "a".
      if (lastOcurence != offsetedContent.length() - lineSeparator.length())
      {
        break;
      }
      else
      {
        offsetedContent.delete(lastOcurence, offsetedContent.length());
      }
    }

    StringBuilder reindentedContent = new StringBuilder(DVTStringUtil.mapLines(offsetedContent.toString(), lineSeparator, (line, index) ->
    {
      // Unless trimLeading is set, the first line is left as it is, since it follows the insertion
      // offset.
      if (index == 0 && !config.isTrimLeading())
      {
        return line;
      }
      if (line.isEmpty() && !config.isKeepEmptyLines())
      {
        return "";
      }
      return config.getLineText() + line;
    }));

    if (config.isIndentFirstLine())
    {
      reindentedContent.insert(0, config.getIndentation());
    }

    StringBuilder leadingSpaces = new StringBuilder();

    for (int i = 0; i < config.getLeadingBlankLines(); ++i)
    {
      leadingSpaces.append(lineSeparator);
    }

    if (leadingSpaces.length() != 0)
    {
      reindentedContent.insert(0, leadingSpaces.toString());
    }

    for (int i = 0; i < config.getTrailingBlankLines(); ++i)
    {
      reindentedContent.append(lineSeparator);
    }

    // A negative trailing count suppresses the suffix.
    if (config.getTrailingBlankLines() >= 0 && config.isAppendSuffix())
    {
      reindentedContent.append(config.getSuffix());
    }

    return reindentedContent.toString();
  }

  /**
   * Process template text and remove the lines left blank by empty template variables.
   *
   * @param content
   *          - Text to be processed.
   * @param offset
   *          - Position of the text in the template buffer.
   * @param offsetToVariableStatus
   *          - Dictionary with key the position in the template buffer where a variable exists and value its length.
   * @param isTemplateWithEmptyComment
   *          - Whether the text follows a block comment that was removed entirely.
   * @return the processed lines joined with the line separator.
   *         <p>
   * @implNote Each line is kept unless it contains an empty template variable and only whitespace. Whitespace at the
   *           position of an empty template variable is dropped.
   */
  private String processLines(String content, int offset, Map<Integer, Integer> offsetToVariableStatus,
      boolean isTemplateWithEmptyComment)
  {
    String lineSeparator = config.getDocumentText();
    // A limit of -1 keeps trailing empty strings, so a final line end still gives an empty last
    // line.
    String[] contentLines = DVTStringUtil.splitLimit(DVTStringUtil.newlinePattern, content, -1);

    // Treat each line separately to add as needed spaces.
    List<String> processedLines = new ArrayList<>();

    for (int i = 0; i < contentLines.length; ++i)
    {
      String line = contentLines[i];
      StringBuilder processedLine = new StringBuilder();

      // Skip the first empty line following a block comment that was removed entirely.
      if (i == 0 && isTemplateWithEmptyComment && line.isEmpty())
      {
        // The offset still advances past the skipped line, so variable positions stay aligned.
        offset += line.length() + lineSeparator.length();
        continue;
      }

      LineStatus status = LineStatus.POTENTIAL_KEEP;

      // Process all characters until end of line is encountered.
      for (int j = 0; j <= line.length(); ++j)
      {
        // Check if must skipped or kept.
        Integer templateVariableOffset = offsetToVariableStatus.get(offset + j);

        // If inside a template variable, keep or skip it.
        if (templateVariableOffset != null)
        {
          if (templateVariableOffset > 0)
          {
            status = LineStatus.KEEP;
          }
          else
          { // Empty variable found. The line may be skipped.
            if (status == LineStatus.POTENTIAL_KEEP)
            {
              status = LineStatus.POTENTIAL_SKIP;
            }
          }
        } // Do nothing, the status is kept the same.

        // Process characters.
        if (j == line.length())
        {
          break; // Avoid processing line ending.
        }
        char currentCharacter = line.charAt(j);
        boolean isWhiteSpace = Character.isWhitespace(currentCharacter);

        // Whitespace is dropped only where an empty variable starts.
        if (!isWhiteSpace || // Non-whitespace is always kept.
            templateVariableOffset == null || // Whites not coming from variable are kept.
            templateVariableOffset > 0)
        { // Whites at non-empty template variables are kept too.
          processedLine.append(currentCharacter);
        }

        // Process spaces
        if (!isWhiteSpace)
        {
          status = LineStatus.KEEP;
        }
        // else status is kept from previous step.
      } // End characters loop

      // Add any line that is not left blank by an empty variable.

      if (status != LineStatus.POTENTIAL_SKIP)
      {
        processedLines.add(processedLine.toString());
      }
      // The document separator length is used, so offsets drift if the template's line ends differ
      // from the document separator.
      offset += contentLines[i].length() + lineSeparator.length();
    }

    return DVTStringUtil.joinIterable(processedLines, lineSeparator);
  }

  /**
   * Process block comments and remove the inner lines that contain only spaces, a leading asterisk or empty template
   * variables. The first and last lines are always kept.
   *
   * @param content
   *          Block comment being processed.
   * @param offset
   *          Position of block comment start in the template buffer.
   * @param offsetToVariableStatus
   *          Position and length of template variables.
   *
   * @return provided comment with lines to be preserved, or the trailer if one is configured.
   */
  private String processBlockLines(String content, int offset, Map<Integer, Integer> offsetToVariableStatus)
  {
    // If a trailer is configured, it replaces the whole block comment.
    String trailer = config.getTrailer();
    // A configured trailer replaces the whole block comment, even when it is the empty string.
    if (trailer != null)
    {
      return trailer;
    }

    String lineSeparator = config.getDocumentText();

    String[] contentLines = DVTStringUtil.split2(DVTStringUtil.newlinePattern, content);
    // Treat each line separately to add as needed spaces.
    List<String> processedLines = new ArrayList<>();
    for (int i = 0; i < contentLines.length; ++i)
    {
      // Process each line. If them are empty except asterisks and results from template, then they are eliminated,
      // otherwise they are stored.
      String line = contentLines[i];
      // First and last lines are always kept.
      if (i != 0 && i != contentLines.length - 1)
      {
        boolean isKept = false;
        boolean isOnlySpaceKept = false;

        for (int j = 0; j <= line.length(); ++j)
        {
          Integer variableStatus = offsetToVariableStatus.get(offset + j);
          if (variableStatus != null)
          {
            if (variableStatus > 0) // Not an empty variable and it includes line.
            {
              isKept = true;
              break;
            }
          }
          else
          {
            if (j == line.length()) // End of line processing.
            {
              continue;
            }
            char currentChar = line.charAt(j);
            if (!Character.isWhitespace(currentChar))
            {
              // One leading asterisk per inner line is treated like whitespace; a second one keeps
              // the line.
              if (currentChar == '*' && !isOnlySpaceKept) // First non-space char may be *.
              {
                isOnlySpaceKept = true;
              }
              else
              {
                isKept = true;
                break;
              }
            }
            // Do nothing otherwise
          }
        }
        if (isKept)
        {
          processedLines.add(line);
        }
      }
      else
      {
        processedLines.add(line);
      }
      offset += contentLines[i].length() + lineSeparator.length();
    }

    return DVTStringUtil.joinIterable(processedLines, lineSeparator);
  }
}
