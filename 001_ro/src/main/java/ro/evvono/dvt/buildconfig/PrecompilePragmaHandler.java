/*
 * Checks varargs arguments for the QUESTA_QRUN tool only. For any other tool, handleArgument
 * returns the given argument with a false flag and consumes no token. Otherwise it takes the next
 * parser token and returns its text, with a true flag when acceptsArgument rejects that text.
 */
package ro.evvono.dvt.buildconfig;

import antlr.Token;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class PrecompilePragmaHandler implements IVarArgsHandler {
  
  /**
   * Group 1 is the base name and optional group 2 the suffix with its leading character, so
   * "top.sv" gives group 2 ".sv".
   */
  private static final Pattern namePattern = Pattern.compile("([a-zA-Z0-9_]+)(.[a-zA-Z0-9_]+)?");

  Map<String, IBuildConfigParserConstants.LanguageSyntax> extensionSyntax;

  @Override
  public boolean acceptsTool(IBuildConfigParserConstants.ToolCompat toolCompat) {
    if (IBuildConfigParserConstants.ToolCompat.QUESTA_QRUN == toolCompat) {
      return true;
    }
    
    return false;
  }

  @Override
  public boolean acceptsArgument(String argument) {
    Matcher m = namePattern.matcher(argument);
    if (!m.matches())
      return false;
    if (m.group(2) == null) // means no extension
      return true;
    String extension = m.group(2);
    // has extension, accept it only if it is not a mapped language extension
    if (extensionSyntax != null) {
      return !extensionSyntax.containsKey(extension);
    }
    
    return true;
  }

  @Override
  public VarArgsHandlerStatus handleArgument(String arg, BuildConfigParser parser) {
    if (!acceptsTool(parser.getToolCompat())) {
      return new VarArgsHandlerStatus(arg, false);
    }
    
    Token t = parser.nextToken();
    if (t == null)
      return null;
    
    // The map is refreshed here because acceptsArgument skips the extension check while it is
    // null.
    this.extensionSyntax = parser.getExtensionSyntax();
    if (!acceptsArgument(t.getText()))
      return new VarArgsHandlerStatus(t.getText(), true);
    
    return new VarArgsHandlerStatus(t.getText(), false);
  }
  
}
