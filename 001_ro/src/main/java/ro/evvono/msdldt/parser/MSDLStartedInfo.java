/*
 * Parsing event of kind 1 that carries only the path whose parsing has started.
 */
package ro.evvono.msdldt.parser;

import ro.evvono.dvt.model.reflection.ParserPath;

public class MSDLStartedInfo implements IParsingInfo {

  private ParserPath path;

  public MSDLStartedInfo(ParserPath path) {
    this.path = path;
  }

  @Override
  public int getKind() {
    return 1;
  }

  public ParserPath getPath() {
    return path;
  }

}
