/*
 * Maps each of the three delay-selection directives to a constant; from does an exact,
 * case-sensitive match and returns null for null or unmatched text.
 */
package ro.evvono.dvt.buildconfig;

public enum MinTypMax {

  MIN("+mindelays"),
  TYP("+typdelays"),
  MAX("+maxdelays");
  
  private String directive;
  
  private MinTypMax(String directive) {
    this.directive = directive;
  }

  public String getDirective() {
    return directive;
  }
  
  static MinTypMax from(String directive) {
    if (directive == null)
      return null;
    for (MinTypMax kind : MinTypMax.values())
      if (kind.directive.equals(directive))
        return kind;
    return null;
  }

  public String getHelp() {
    // Help text uses the lowercased constant name, so MAX yields "Use max timing delay from
    // min:typ:max expressions".
    return "Use " + toString().toLowerCase() + " timing delay from min:typ:max expressions";
  }
  
}
