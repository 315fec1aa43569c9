package ro.evvono.vlogdt.linter.svtb;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterOverride;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LiteralToken;

/**
 * Reports each line whose measured length is above maxNofChars, and can leave out comments, waiver
 * text and lines matching allowed patterns from the measurement.
 */
@CheckVersion("3.5.34")
@CheckID("SVTB.1.1.4")
@CheckName("SVTB.1.1.4")
@CheckLabel(labels = {RuleLabel.STYLING})
@CheckTitle("Max line length")
@CheckDescription("A line should not exceed 'maxNofChars'.\n" +
    "\n" +
    "Examples for maxNofChars = 15:\n" +
    "\n" +
    "int x = 100 + a + b + c; // not allowed\n" +
    "int x = 100\n" +
    "+ a + b + c; //  allowed\n" +
    "\n" +
    "Check supports pre-waiving."
)
@CheckParameterOverride( name="maxHitsPerFile", isVisible=false)
public class Check_SVTB_1_1_4 extends AbstractMaxHitsPerFileCheck {

  // Tokens that mark a linter waiver inside a comment; with allowPragmaWaivers on, the waiver text
  // after them is not counted.
  private static final Set<String> waiverMarkers = new HashSet<String>(Arrays.asList(
      "@DVT_LINTER_WAIVER", "@DVT_LINTER_WAIVER_START", "@DVT_LINTER_WAIVER_END"));
  /**********************************************************************************************************
   * Configurable parameters by the user.
   **********************************************************************************************************/
  @CheckParameter(defaultValue = "120", description="Maximum number of characters per line.", name="maxNofChars", required=CheckParameterRequired.OPTIONAL, type=CheckParameterType.INTEGER)
  protected int maxNofChars;

  @CheckParameter(defaultValue = "true", description= "Allow long lines caused by in-line or block comments.", name="allowLongComments", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.BOOLEAN)
  protected boolean allowLongComments;

  @CheckParameter(defaultValue = "true", description= "Allow long lines caused by linter pragma waivers.", name="allowPragmaWaivers", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.BOOLEAN)
  private boolean allowPragmaWaivers;

  // Patterns are matched against the whole trimmed line, so a pattern has to cover the entire
  // line, not just a part of it.
  @CheckParameter(defaultValue = "", description= "Comma separated list of allowed long lines patterns.", name="allowedPatterns", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.CSL_REGEX)
  private HashSet<Pattern> allowedPatterns;

  public Check_SVTB_1_1_4(OVMProject ovmproject, OVMComplianceCategory ovmcategory) {
    super(ovmproject, ovmcategory);
  }

  @Override
  public void runCheck() {

    HashSet<ParserPath> files = project.getAllImportedFiles();
    if (files == null || files.isEmpty()) {
      return;
    }
    // Process each file and look for long lines
    for (ParserPath file : files) {
      if (shouldSkipPath(file)) {
        continue;
      }

      checkTimeout();
      // The hit count starts again for each file, so the per-file limit applies to each file on
      // its own.
      int hitCount = 0;

      // Measure line lengths taking into account the comments, if needed
      Map<Integer, Integer> lineNumbers2Lengths = measureLineLengths(file, allowLongComments, allowPragmaWaivers, allowedPatterns);

      if (lineNumbers2Lengths != null) {
        // Go through the computed line lengths
        for (Iterator<Entry<Integer, Integer>> entryIt = lineNumbers2Lengths.entrySet().iterator(); entryIt.hasNext();) {
          // Get length information
          Entry<Integer, Integer> entry = entryIt.next();
          Integer lineNumber = entry.getKey();
          Integer nofChars = entry.getValue();

          // A line exactly maxNofChars long passes; for a limit of 120, only 121 characters or
          // more is reported.
          if (nofChars > maxNofChars) {
            // Create the issue
            if (addHit(file, lineNumber, describeLength(nofChars), null, false, null, isHitLimitExceeded(hitCount)) != null) {
              hitCount++;
            }
          } else {
            continue; // max. characters not exceeded
          }

          // Stops scanning this file once the per-file hit limit is reached, so no lines after
          // that point are reported.
          if (isHitLimitReached(hitCount)) {
            break;
          }
        }//for
      }//if
    }//for
  }

  /**
   * Parses the file and returns a map of line numbers to line lengths, in line order.
   *
   * @param path                  {@link ParserPath} of the file
   * @param allowLongComments     if long lines caused by comments need to be allowed
   * @param allowPragmaWaivers    if lines with linter waivers in the end need to be allowed
   * @param allowedPatternsRegExp patterns of lines that are allowed to be long
   * @return a <code>Map<Integer, Integer></code> indexed by 'line number' storing on 'value' the computed line length
   */
  private Map<Integer, Integer> measureLineLengths(ParserPath path, boolean allowLongComments, boolean allowPragmaWaivers,
                                                   final Set<Pattern> allowedPatternsRegExp) {

    // retrieve the line numbers2Tokens map of the file
    Map<Integer, List<LiteralToken>> line2Tokens = getWhitespaceParser().getTokensByLine(path);
    if (line2Tokens == null) {
      return null; // safety check
    }

    List<String> lines = null;
    // The file is read from disk only when patterns are configured, because the raw line text is
    // needed only for matching.
    if (allowedPatternsRegExp != null && !allowedPatternsRegExp.isEmpty()) {
      File file = new File(path.path);
      String data = DVTFileUtils.getInstance().readFile(file);
      // The split limit of -1 keeps trailing empty lines, so line N is still at index N-1 when the
      // file ends in blank lines.
      lines = Arrays.asList(data.split(getWhitespaceParser().getLineSeparator(path), -1)).stream().map(String::trim).collect(Collectors.toList());
    }//if

    // Create data map to store the line number and its length
    Map<Integer, Integer> lineNumbers2Lengths = new LinkedHashMap<Integer, Integer>();

    // compute line length, taking into account the comments, if needed
    for (Iterator<Entry<Integer, List<LiteralToken>>> iterator = line2Tokens.entrySet().iterator();
         iterator.hasNext(); ) {
      Entry<Integer, List<LiteralToken>> entry = iterator.next();
      Integer lineNumber = entry.getKey();

      //Check if the line matches one of the allowed patterns and jump to next line if so
      if ((lines != null) && (allowedPatternsRegExp != null)) {
        // Token line numbers are 1-based and the list is 0-based, so line 1 is at index 0.
        String line = lines.get(lineNumber - 1);
        boolean matchPattern = false;
        for (Pattern pattern : allowedPatternsRegExp) {
          if ((pattern != null) && (pattern.matcher(line).matches())) {
            matchPattern = true;
            break;
          }
        }
        if (matchPattern) {
          continue;
        }
      }

      int lineLength = 0;
      boolean foundWaiverMarker = false;
      for (Iterator<LiteralToken> tokens = entry.getValue().iterator(); tokens.hasNext(); ) {
        LiteralToken token = tokens.next();

        //Leading whitespace is counted unless it belongs to a trailing comment while allowLongComments is active.
        if (token.hasLeadingWhitespace() && (!allowLongComments || (allowLongComments && !isTrailingComment(path, token)))) {
          lineLength += token.getLeadingSpaces() + token.getLeadingTabs();
        }

        // When allowLongComments is on, the waiver handling below never runs, because comments are
        // already excluded.
        if (allowLongComments) {
          // Comments do not count towards the line length; a line comment ends the line.
          // Only the whitespace after the end of a block comment is counted.
          if (token.isLineComment()) {
            // Nothing after a line comment is counted, so a long trailing comment never makes the
            // line too long.
            break;
          }
          if (token.isComment()) {
            // Only the whitespace after the closing marker of a block comment is counted, so the
            // code after the comment keeps its spacing in the length.
            if (token.getText().equals("*/")) {
              lineLength += token.getTrailingSpaces() + token.getTrailingTabs();
            }
            continue;
          }
        } else if (allowPragmaWaivers) {
          // After a waiver marker, the rest of the comment holding it is skipped until the block
          // comment closes or a line comment ends the line.
          if (foundWaiverMarker) {
            if (token.isLineComment()) {
              break;
            }
            if (token.isComment()) {
              if (token.getText().equals("*/")) {
                lineLength += token.getTrailingSpaces() + token.getTrailingTabs();
                foundWaiverMarker = false;
              }
              continue;
            }
          }
          if (token.isInComment() && waiverMarkers.contains(token.getText())) {
            foundWaiverMarker = true;
            continue;
          }
        }
        //Add to the line length the current token size.
        lineLength += token.getLength() + token.getTrailingSpaces() + token.getTrailingTabs();
      }

      // store the length of the line
      lineNumbers2Lengths.put(lineNumber, lineLength);
    }

    return lineNumbers2Lengths;
  }

  // True only for a comment token that has whitespace before it, is not a block comment opening,
  // and is followed by another comment token.
  private boolean isTrailingComment(ParserPath path, LiteralToken token) {
    if (token.hasLeadingWhitespace() == false) {
      return false;
    }

    if (token.isComment() == false) {
      return false;
    }

    if (token.getText().equals("/*")) {
      // means that we are visiting a /* */ comment, return false.
      return false;
    }//if

    // Grab next token
    LiteralToken nextLT = getWhitespaceParser().getNextToken(token, path);
    if (nextLT == null) {
      return false;
    }

    if (nextLT.isComment() == false) {
      return false;
    }

    return true;
  }

  /**
   * Returns the message to be printed in hit.
   */
  protected String describeLength(int chars) {
    return new StringBuilder("Line has ")
        .append(chars)
        .append(" characters. It exceeds max ")
        .append(maxNofChars)
        .append(" characters!")
        .toString();
  }

  /**
   * Decides if the file should be skipped or not
   *
   * @param path the file's path
   * @return <true> if the file should be skipped. <false> otherwise.
   */
  public boolean shouldSkipPath(ParserPath path) {
    // A null path is reported as skipped, so it never reaches the token parser.
    if (path == null) {
      return true; // null path cannot be checked.
    }
    return project.getProjectWaivers().isPathWaived(path, this);
  }
}
