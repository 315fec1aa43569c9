package ro.evvono.dvt.buildconfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the directives of the +dvt_prepend_init section; the parser replays them at the start of
 * every later invocation. Only one section is allowed: once {@link #reset()} is called for a second
 * section, further directives are dropped and the first section's directives are kept.
 */
public class PrependInitHandler {
	private final List<DirTok> directives = new ArrayList<DirTok>();
	private boolean locked;

	public void addDirective(DirTok t) {
		if (!locked)
			directives.add(t);
	}

	public List<DirTok> getDirectives() {
		return directives;
	}

	/** Starts ignoring directives: a second +dvt_prepend_init section is ignored as a whole. */
	public void reset() {
		locked = true;
	}

	public void lock() {
		locked = true;
	}
}
