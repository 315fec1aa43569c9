package ro.evvono.dvt.buildconfig;

/**
 * The same section rules as {@link MakelibHandler}, for -makelibpost sections, which become
 * MAKELIBPOST invocations.
 */
public class MakelibpostHandler extends MakelibHandler {

	public MakelibpostHandler(BuildConfigParser parser) {
		super(parser);
	}

	@Override
	protected String getDirectivePrefix() {
		return "-makelibpost"; //$NON-NLS-1$
	}

	@Override
	BuildConfigParser.InvocationKind getInvocationKind() {
		return BuildConfigParser.InvocationKind.MAKELIBPOST;
	}
}
