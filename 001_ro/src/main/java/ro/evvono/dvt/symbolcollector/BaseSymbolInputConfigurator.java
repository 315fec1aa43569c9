/*
 * Gives symbol input classes null-tolerant access to a shared SymbolCollectorConfigurator. Each
 * accessor forwards to the configurator when one is present and otherwise returns a neutral value:
 * false, null or an empty query, or it does nothing. A subclass built with the no-argument
 * constructor is therefore never exhausted or cancelled and has no matcher, project or tree
 * accessor.
 */
package ro.evvono.dvt.symbolcollector;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.reflection.views.IRfFilterableTreeAccessor;
import ro.evvono.dvt.utils.StringMatcher;

public abstract class BaseSymbolInputConfigurator {
	/**
	 * Null when built through the no-argument constructor; every accessor below checks for that
	 * case before delegating.
	 */
	private final SymbolCollectorConfigurator configurator;

	protected BaseSymbolInputConfigurator() {
		configurator = null;
	}

	protected BaseSymbolInputConfigurator(SymbolCollectorConfigurator configurator) {
		this.configurator = configurator;
	}

	public final SymbolCollectorConfigurator getConfigurator() {
		return configurator;
	}

	public final boolean hasConfigurator() {
		if (configurator != null) {
			return true;
		}
		return false;
	}

	/**
	 * Without a configurator there is no limit to reach, so such input is never reported
	 * exhausted.
	 */
	public final boolean isExhausted() {
		if (configurator == null) {
			return false;
		}
		return configurator.isExhausted();
	}

	public final boolean isCancelled() {
		if (configurator == null) {
			return false;
		}
		return configurator.isCancelled();
	}

	protected StringMatcher getMatcher() {
		if (configurator == null) {
			return null;
		}
		return configurator.getMatcher();
	}

	/**
	 * The symbol query's matcher is a pattern (wildcards, any case), never an exact name.
	 */
	protected boolean isStrictMatch() {
		return false;
	}

	public final String getQuery() {
		if (configurator == null) {
			// Returns an empty string rather than null, so callers always receive a non-null
			// query.
			return "";
		}
		return configurator.getQuery();
	}

	protected IProject getProject() {
		if (configurator == null) {
			return null;
		}
		return configurator.getProject();
	}

	protected IRfFilterableTreeAccessor getTreeAccessor() {
		if (configurator == null) {
			return null;
		}
		return configurator.getTreeAccessor();
	}

	protected final boolean isFilterOnly() {
		if (configurator == null) {
			return false;
		}
		return configurator.isFilterOnly();
	}

	public final boolean isRecursive() {
		if (configurator == null) {
			return false;
		}
		return configurator.isRecursive();
	}

	/**
	 * Counts one collected symbol toward the configurator's limit; isExhausted becomes true once
	 * the count reaches the request's max count.
	 */
	public final void incrementCount() {
		if (configurator == null) {
			return;
		}
		configurator.incrementCount();
	}
}
