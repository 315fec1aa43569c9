/*
 * Represents a lexer token compactly, as its text plus a line and column packed into one int. The
 * create factory maps a token kind to a small subclass whose getType returns a fixed number, so
 * the kind lives in the class rather than in a field. Any other kind becomes a plain LightToken
 * whose getType returns 0.
 */
package ro.evvono.vlogdt.model.reflection;

import java.io.Serializable;

import ro.evvono.dvt.utils.DVTStringUtil;

public class LightToken implements Serializable {

  int lineColumn;
  String text;

  static class FunctionLightToken extends LightToken {

    public FunctionLightToken(String text) {
      super(text);
    }

    @Override
    public int getType() {
      return 108;
    }
  }

  static class IdLightToken extends LightToken {

    public IdLightToken(String text) {
      super(text);
    }

    @Override
    public int getType() {
      return 542;
    }
  }

  static class ExternLightToken extends LightToken {

    public ExternLightToken(String text) {
      super(text);
    }

    @Override
    public int getType() {
      return 99;
    }
  }

  static class EndFunctionLightToken extends LightToken {

    public EndFunctionLightToken(String text) {
      super(text);
    }

    @Override
    public int getType() {
      return 81;
    }
  }

  static class WithLightToken extends LightToken {

    public WithLightToken(String text) {
      super(text);
    }

    @Override
    public int getType() {
      return 260;
    }
  }

  public static LightToken create(int type, String text) {
    // type values are lexer token kinds
    switch (type) {
      case 542:
      return new IdLightToken(text);
      case 108:
      // Kinds 223 and 93 are folded into other classes, so create(223, t).getType() returns 108
      // and create(93, t).getType() returns 81.
      case 223:
      return new FunctionLightToken(text);
      case 81:
      case 93:
      return new EndFunctionLightToken(text);
      case 99:
      return new ExternLightToken(text);
      case 260:
      return new WithLightToken(text);

    }
    return new LightToken(text);
  }

  protected LightToken(String aText) {
    setText(aText);
  }

  public int getType() {
    return 0;
  }

  public int getLine() {
    return lineColumn >> 12;
  }

  public void setLine(int line) {
    // The column bits are kept and the old line bits are cleared before the new line is ORed in.
    lineColumn &= 0xFFF;
    lineColumn |= line << 12;
  }

  public int getColumn() {
    return lineColumn & 0xFFF;
  }

  public void setColumn(int column) {
    // The mask clears the column and the sign bit but keeps line bits 12 to 30.
    lineColumn &= 0x7FFFF000;
    lineColumn |= column;
  }

  public String getText() {
    return text;
  }

  public void setText(String text) {
    this.text = DVTStringUtil.intern(text);
  }
}
