/*
 * Alignment definition for port declarations, using the single port table and its pnames, pcolon,
 * pdir, ptype and pcomment groups.
 */
package ro.evvono.vhdldt.ui.editor.formatter;

import java.util.ArrayList;

import ro.evvono.dvt.ui.editor.formatter.scanner.vregex.CFVRegExPattern;
import ro.evvono.dvt.ui.editor.formatter.scanner.vregex.CFVRegExScanner;

public class VhdlCFVRegExDefinitionPortDeclarations extends VhdlCFVRegExBaseDefinition {

  public VhdlCFVRegExDefinitionPortDeclarations() {
    super("VhdlPortDeclarations", "Port Declarations");
  }

  @Override
  public void setup(boolean skipTraverse) {
    keys = new ArrayList<>();
    keys.add("pnames");
    keys.add("pcolon");
    keys.add("pdir");
    keys.add("ptype");
    keys.add("pcomment");

    patterns = new ArrayList<>();
    patterns.add(new CFVRegExPattern(portPatterns, ""));
  }

  @Override
  protected void loadFullPatterns() {
  }

  @Override
  protected void loadBasicPatterns() {
  }

  @Override
  public boolean acceptScanner(CFVRegExScanner scanner) {

    // Applies only while the base class holds a port scope, that is on lines inside a port list
    // found by onToken.
    if (getCurrentScope() != null) {
      return true;
    }
    return false;
  }

  @Override
  public void prepare() {
  }

}
