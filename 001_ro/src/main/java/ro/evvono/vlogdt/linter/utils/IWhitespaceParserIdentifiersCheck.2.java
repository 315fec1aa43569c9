package ro.evvono.vlogdt.linter.utils;

import ro.evvono.vlogdt.linter.IOVMComplianceCheck;

/**
 * Interface for checks on identifiers that rely on the whitespace parser.
 */
public interface IWhitespaceParserIdentifiersCheck extends IOVMComplianceCheck {
  /**
   * This gets the same project parser as IWhitespaceParserCheck, keyed by this check instance.
   */
  default SVTBWhitespaceParser getIdentifiersWhitespaceParser() {
    return getProject().getWhitespaceParser(this);
  }
}
