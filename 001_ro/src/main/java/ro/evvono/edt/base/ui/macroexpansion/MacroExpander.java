/*
 * Reformats macro text by putting each semicolon and brace on its own line and then indenting the
 * result to a given level.
 */
package ro.evvono.edt.base.ui.macroexpansion;

import java.util.regex.Pattern;

import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.utils.EDTFileUtils;

public class MacroExpander
{
  public static final int DEFAULT_LEVEL = 1;
  public static final int MAX_LEVEL = Integer.MAX_VALUE;

  /**
   * Uses only indexLevel and source; the other arguments are ignored.
   */
  public String expandMacro(int indexLevel, String macroName, RfProject _ref, String filePath, int offset, String source)
      throws Exception
  {
    return expandText(indexLevel, source);
  }

  private static final Pattern MULTI_SEMICOLON = Pattern.compile(";\\s*;+");
  private static final Pattern OPEN_BRACE = Pattern.compile("\\{\\s*");
  private static final Pattern CLOSE_BRACE = Pattern.compile("(\\};?)\\s*");
  private static final Pattern SEMICOLON_SPACED = Pattern.compile("\\s*;\\s*");

  public static String expandText(int indexLevel, final String source)
  {
    if (source == null) return null;

    String s = source.trim();

    // Collapsing repeated semicolons must come first, otherwise the last step would split ";;"
    // into two lines. Example: "a;;b{c}d" becomes "a;b{c}d", then "a;b{\nc}d", then
    // "a;b{\nc\n}\nd", then "a;\nb{\nc\n}\nd" before indenting.
    s = DVTStringUtil.replaceAll(MULTI_SEMICOLON, (CharSequence) s, ";");
    s = DVTStringUtil.replaceAll(OPEN_BRACE, (CharSequence) s, "\\{\n");
    s = DVTStringUtil.replaceAll(CLOSE_BRACE, (CharSequence) s, "\n$1\n");
    s = DVTStringUtil.replaceAll(SEMICOLON_SPACED, (CharSequence) s, ";\n");

    return EDTFileUtils.getInstance2().indentCode(indexLevel, s);
  }
}
