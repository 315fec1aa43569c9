/*
 * Action block that always reports itself as named and not anonymous, and prints its scope as a
 * dotted prefix of names.
 */
package ro.evvono.vlogdt.model.reflection;

public class RfNamedActionBlock extends RfActionBlock {

  private static final long serialVersionUID = 1L;

  public RfNamedActionBlock(String name, boolean escaped, long qualifiers,
      RfNamedElement parent, String rawRangeStmtText, int level, boolean isUniquePar)
  {
    super(name, escaped, qualifiers, parent, rawRangeStmtText, level, isUniquePar);
  }

  @Override
  public boolean isNamedBlock() {
    return true;
  }

  @Override
  public void printScope(StringBuilder builder, boolean selfTypeQualifier) {
    // Enclosing scopes print first, always with their own qualifier, so outer names precede inner
    // ones; with no enclosing scope nothing is prepended.
    RfNamedElement size = getEnclosingScope();
    if (size != null) {
      size.printScope(builder, true);
    }
    if (selfTypeQualifier) {
      builder.append(getName());
      builder.append('.');
    }
  }

  @Override
  public boolean isAnonymous() {
    return false;
  }
}
