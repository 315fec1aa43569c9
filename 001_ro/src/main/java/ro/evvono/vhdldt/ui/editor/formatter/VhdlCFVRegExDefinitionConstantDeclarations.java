/*
 * Alignment definition for constant declarations that registers the constant table with a value
 * before the one without. acceptScanner returns true for any scanner, and the load and prepare
 * hooks do nothing.
 */
package ro.evvono.vhdldt.ui.editor.formatter;

import java.util.ArrayList;

import ro.evvono.dvt.ui.editor.formatter.scanner.vregex.CFVRegExPattern;
import ro.evvono.dvt.ui.editor.formatter.scanner.vregex.CFVRegExScanner;

public class VhdlCFVRegExDefinitionConstantDeclarations extends VhdlCFVRegExBaseDefinition {

  public VhdlCFVRegExDefinitionConstantDeclarations() {
    super("VhdlConstantDeclarations", "Constant Declarations");
  }

  @Override
  public void setup(boolean skipTraverse) {
    keys = new ArrayList<>();
    keys.add("pnames");
    keys.add("pcolon");
    keys.add("ptype");
    keys.add("eq");
    keys.add("pvalue");
    keys.add("pcomment");

    patterns = new ArrayList<>();
    // The no-value table would also match a line with ":=", keeping the value inside ptype, so the
    // value form is listed first.
    patterns.add(new CFVRegExPattern(constantPatterns, ""));
    patterns.add(new CFVRegExPattern(constantNoValuePatterns, ""));
  }

  @Override
  protected void loadFullPatterns() {
  }

  @Override
  protected void loadBasicPatterns() {
  }

  @Override
  public boolean acceptScanner(CFVRegExScanner scanner) {
    return true;
  }

  @Override
  public void prepare() {
  }
}
