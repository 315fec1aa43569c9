/*
 * Alignment definition for record fields, applied only when the scanner's current scope was opened
 * by a "record" token. Two tables are registered, the range form first and the plain field form
 * second, and the key list covers the groups of both.
 */
package ro.evvono.vhdldt.ui.editor.formatter;

import java.util.ArrayList;

import ro.evvono.dvt.ui.editor.formatter.scanner.CFScope;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFToken;
import ro.evvono.dvt.ui.editor.formatter.scanner.vregex.CFVRegExPattern;
import ro.evvono.dvt.ui.editor.formatter.scanner.vregex.CFVRegExScanner;

public class VhdlCFVRegExDefinitionRecordDeclarations extends VhdlCFVRegExBaseDefinition {

  public VhdlCFVRegExDefinitionRecordDeclarations() {
    super("VhdlRecordDeclarations", "Record Declarations");
  }

  @Override
  public void setup(boolean skipTraverse) {
    keys = new ArrayList<String>();
    keys.add("pnames");
    keys.add("pcolon");
    keys.add("ptype");
    keys.add("RANGE");
    keys.add("limit_1");
    keys.add("pdir");
    keys.add("limit_2");
    keys.add("pcomment");

    patterns = new ArrayList<CFVRegExPattern>();
    // A field with a range also matches the plain table, with the range text inside ptype, which
    // is why the range table comes first.
    patterns.add(new CFVRegExPattern(rangePatterns, ""));
    patterns.add(new CFVRegExPattern(recordPatterns, ""));
  }

  @Override
  protected void loadFullPatterns() {
  }

  @Override
  protected void loadBasicPatterns() {
  }

  @Override
  public boolean acceptScanner(CFVRegExScanner scanner) {
    // A null scanner, scope or scope token means the definition does not apply.
    if (scanner == null) return false;
    CFScope scope = scanner.currentScope();
    if (scope == null) return false;
    CFToken token = scope.getToken();
    if (token == null) return false;
    // The comparison is case-sensitive, so a scope opened by "RECORD" or "Record" is not accepted.
    if ("record".equals(token.getText())) {
      return true;
    } else {
      return false;
    }
  }

  @Override
  public void prepare() {    
  }
}
