/*
 * Alignment definition that handles signal, constant and variable declarations together and
 * accepts any scanner. Each kind registers its value table before its no-value table. For
 * variables, the shared table, with its optional "shared" prefix, serves as the no-value form.
 */
package ro.evvono.vhdldt.ui.editor.formatter;

import java.util.ArrayList;

import ro.evvono.dvt.ui.editor.formatter.scanner.vregex.CFVRegExPattern;
import ro.evvono.dvt.ui.editor.formatter.scanner.vregex.CFVRegExScanner;

public class VhdlCFVRegExDefinitionSignalConstantVariableDeclarations extends VhdlCFVRegExBaseDefinition {

  public VhdlCFVRegExDefinitionSignalConstantVariableDeclarations() {
    super("VhdlVariableSignalConstantDeclarations", "Variable, Signal, Constant Declarations");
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
    patterns.add(new CFVRegExPattern(signalPatterns, ""));
    patterns.add(new CFVRegExPattern(signalNoValuePatterns, ""));
    
    patterns.add(new CFVRegExPattern(constantPatterns, ""));
    patterns.add(new CFVRegExPattern(constantNoValuePatterns, ""));
    
    patterns.add(new CFVRegExPattern(variablePatterns, ""));    
    // This table has no eq or pvalue group, so whenever it is the one that matches, any initial
    // value stays inside ptype.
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
