/*
 * Alignment definition for variable declarations that accepts any scanner and uses only the shared
 * variable table.
 */
package ro.evvono.vhdldt.ui.editor.formatter;

import java.util.ArrayList;

import ro.evvono.dvt.ui.editor.formatter.scanner.vregex.CFVRegExPattern;
import ro.evvono.dvt.ui.editor.formatter.scanner.vregex.CFVRegExScanner;

public class VhdlCFVRegExDefinitionVariableDeclarations extends VhdlCFVRegExBaseDefinition {

  public VhdlCFVRegExDefinitionVariableDeclarations() {
    super("VhdlVariableDeclarations", "Variable Declarations");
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
    // Its SHARED fragment is optional, so plain "variable" lines match too; with no eq group,
    // initial values stay inside ptype.
    patterns.add(new CFVRegExPattern(sharedVariablePatterns, ""));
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
