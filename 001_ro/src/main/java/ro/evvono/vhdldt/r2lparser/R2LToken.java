/*
 * A token whose getText and setText use this class's own text field instead of the inherited one.
 */
package ro.evvono.vhdldt.r2lparser;

import antlr.Token;

class R2LToken extends Token {

  private String text;

  public R2LToken(int tokenType, String text) {
    super(tokenType, text);
  }

  @Override
  public void setText(String text) {
    this.text = text;
  }

  @Override
  public String getText() {
    return this.text;
  }

}
