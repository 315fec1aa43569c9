package ro.evvono.dvt.buildconfig;

/**
 * Same grouping rules, keyed on a different prefix and kind.
 */
public class MakelibpostHandler extends MakelibHandler {

  public MakelibpostHandler(BuildConfigParser parser) {
    super(parser);
  }

  @Override
  protected String getDirectivePrefix() {
    return "-makelibpost";
  }
  
  @Override
  protected String getArgument(DirTok t) {
    // Uses the overridden prefix length, unlike the base version, which is fixed to "-makelib".
    return t.text.substring(getDirectivePrefix().length()).trim();
  }
  
  @Override
  BuildConfigParser.InvocationKind getInvocationKind() {
    return BuildConfigParser.InvocationKind.MAKELIBPOST;
  }
}
