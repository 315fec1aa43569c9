/*
 * Alignment definition for signal declarations that accepts any scanner and uses only the no-value
 * signal table.
 */
package ro.evvono.vhdldt.ui.editor.formatter;

import java.util.ArrayList;

import ro.evvono.dvt.ui.editor.formatter.scanner.vregex.CFVRegExPattern;
import ro.evvono.dvt.ui.editor.formatter.scanner.vregex.CFVRegExScanner;

public class VhdlCFVRegExDefinitionSignalDeclarations extends VhdlCFVRegExBaseDefinition {

  public VhdlCFVRegExDefinitionSignalDeclarations() {
    super("VhdlSignalDeclarations", "Signal Declarations");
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
    // That table defines no eq or pvalue group, so a signal's ":=" and initial value end up inside
    // ptype even though those keys are listed.
    patterns.add(new CFVRegExPattern(signalNoValuePatterns, ""));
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
