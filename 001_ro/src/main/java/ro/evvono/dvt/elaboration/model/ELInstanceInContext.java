/*
 * Pairs an elaboration instance with the instance it is seen from, as a graph vertex keyed by the
 * source's element path. The two-argument of starts a new visited set at depth 0. The
 * five-argument of reuses the caller's visited set when one is given, raises depth by one unless
 * the source element is a block, and picks the program-context subclass on request. A passed-in
 * visited set is stored as given, so vertices built from it share it.
 */
package ro.evvono.dvt.elaboration.model;

import java.util.Set;

import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.utils.OptimizedIdentityHashSet;

public class ELInstanceInContext implements IELGraphVertex<ElementPath> {

	public final ELInstance source;
	public final ELInstance context;
	public final Set<IRfNamedElement> visited;
	public int depth;

	/**
	 * reset raises this counter and markVisited lowers it, and getIndex reports it, so it returns
	 * to its starting value only when the two calls balance.
	 */
	private int activeCount;

	@NotNull
	public static ELInstanceInContext of(ELInstance source, ELInstance context) {
		if (source == null || context == null) {
			throw new NullPointerException(source == null ? "Instance is null" : "Context is null");
		}
		return new ELInstanceInContext(source, context, new OptimizedIdentityHashSet<>(), 0);
	}

	@NotNull
	public static ELInstanceInContext of(ELInstance source, ELInstance context, Set<IRfNamedElement> visited, int depth,
			boolean isProgramContext) {
		if (source == null || context == null) {
			throw new NullPointerException(source == null ? "Instance is null" : "Context is null");
		}

		// A block keeps the caller's depth; for example, depth 2 stays 2 for a block and becomes 3
		// otherwise.
		int depthIncrement = DesignUtils.isBlock(source.getNamedElement(false)) ? depth : ++depth;

		return isProgramContext
				? new ELInstanceInProgramContext(source, context,
						visited != null ? visited : new OptimizedIdentityHashSet<>(), depthIncrement)
				: new ELInstanceInContext(source, context,
						visited != null ? visited : new OptimizedIdentityHashSet<>(), depthIncrement);
	}

	private ELInstanceInContext(ELInstance source, ELInstance context, Set<IRfNamedElement> visited, int depth) {
		this.source = source;
		this.context = context;
		this.visited = visited;
		this.depth = depth;
	}

	@Override
	public void reset() {
		activeCount++;
	}

	@Override
	public void markVisited() {
		activeCount--;
	}

	@Override
	public int getIndex() {
		return activeCount;
	}

	public ElementPath getElementPath() {
		return source.getPath();
	}

	public ELInstance getContext() {
		return this.context;
	}

	public boolean isProgramContext() {
		return false;
	}

	private static class ELInstanceInProgramContext extends ELInstanceInContext {

		private ELInstanceInProgramContext(ELInstance source, ELInstance context, Set<IRfNamedElement> visited,
				int depth) {
			super(source, context, visited, depth);
		}

		@Override
		public boolean isProgramContext() {
			return true;
		}
	}

	@Override
	public String toString() {
		return "" + source + " { " + context + " }";
	}

	@Override
	public ElementPath computeKey() {
		return getElementPath();
	}

}
