package ro.evvono.vlogdt.linter.svtb;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.utils.IWhitespaceParserCheck;
import ro.evvono.vlogdt.linter.utils.LiteralToken;
import ro.evvono.vlogdt.linter.utils.SVTBWhitespaceParser;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

/**
 * Base for checks that count parentheses in the source text between two operators.
 */
public abstract class AbstractOperatorParenthesesParity extends OVMComplianceCheck implements IWhitespaceParserCheck{
 
  protected AbstractOperatorParenthesesParity(OVMProject pro, OVMComplianceCategory category) {
    super(pro, category);
  }
  
  /**
   * Check if the parentheses in the code between the two given operators are unbalanced.
   * 
   * @param first one of the operators delimiting the checked code
   * @param last the other operator delimiting the checked code
   * @param path the path of the file containing the operators
   * @return {@code true} when the parentheses are unbalanced or the text cannot be checked
   */
  protected boolean hasUnbalancedParentheses(final RfHidOperator first, final RfHidOperator last, final ParserPath path) {

    // skip the re-parse case
    if (first.getReparseInfo() != null || last.getReparseInfo() != null) {
      // Re-parsed operators give no usable stream offsets, so they are treated as unbalanced.
      return true;
    }

    // prepare the offsets to run the parsing algorithm
    int streamOffsetFrom = 0;
    int streamOffsetTo = 0;
    // The operators may come in either order; the text is always scanned from the lower offset to
    // the higher one.
    if (first.getOffset() > last.getOffset()) {
      streamOffsetFrom = last.getOffset();
      streamOffsetTo = first.getOffset();
    } else {
      streamOffsetFrom = first.getOffset();
      streamOffsetTo = last.getOffset();
    }

    // find the token containing the start offset
    LiteralToken t = getWhitespaceParser().getTokenContaining( streamOffsetFrom, path);
    if (t == null) {
      return true;
    }

    // characters of the current token that precede the remaining text
    int skippedCharacters = streamOffsetFrom - t.getOffset();

    // get the remaining string
    String remainingText = t.getText()
        .substring(skippedCharacters);

    SVTBWhitespaceParser.ZoneType zoneType = t.getZoneType();
    int parenthesesMatch = 0;

    // iterate through each token
    while (t.getOffset() + t.getLength() < streamOffsetTo) {

      // the following tokens are taken from their start
      skippedCharacters = 0;

      // parse the text
      if (zoneType == SVTBWhitespaceParser.ZoneType.CODE) {
        for (char c : remainingText.toCharArray())
          if (c == '(') {
              parenthesesMatch++;
          } else if (c == ')') {
              parenthesesMatch--;
          }
      }

      // get the next token
      t = getWhitespaceParser().getNextToken(t, path);
      // Running out of tokens before the end offset is treated as unbalanced.
      if (t == null) {
        return true;
      }

      // iterate the remaining text
      remainingText = t.getText();
      zoneType = t.getZoneType();
    }

    // adjust the remaining text to the last index of the operator
    remainingText = remainingText.substring(0, streamOffsetTo - t.getOffset() - skippedCharacters);

    // parse the text
    if (zoneType == SVTBWhitespaceParser.ZoneType.CODE) {
      for (char c : remainingText.toCharArray())
        if (c == '(') {
            parenthesesMatch++;
        } else if (c == ')') {
            parenthesesMatch--;
        }
    }

    // unbalanced
    if (parenthesesMatch != 0) {
      return true;
    }

    return false;
  }

}
