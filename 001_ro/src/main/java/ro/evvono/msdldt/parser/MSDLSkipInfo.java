/*
 * Parsing event of kind 3 that names a path together with a length; MSDLLexerStack.handleSkip
 * accepts these events and does nothing with them.
 */
package ro.evvono.msdldt.parser;

import ro.evvono.dvt.model.reflection.ParserPath;

public class MSDLSkipInfo implements IParsingInfo {

  public static final int FIRST_KIND  = 0;

  public static final int SECOND_KIND = 1;

  private ParserPath      path;

  /**
   * Only stored and returned by getLength; nothing in this class checks its range.
   */
  private int             length;

  public MSDLSkipInfo(ParserPath path, int length) {
    this.path = path;
    this.length = length;
  }

  @Override
  public final int getKind() {
    return 3;
  }

  public int getLength() {
    return length;
  }

  public final ParserPath getPath() {
    return path;
  }
}
