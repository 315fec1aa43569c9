/*
 * Holds the per-request search state that DVTSymbolCollector creates and passes to contributors
 * and input configurators. The constructor splits the raw query into a key and a StringMatcher
 * through SymbolQueryUtils, while the other settings are read from the request on each call. A
 * mutable count is raised by incrementCount, cleared by resetCount and compared with the request's
 * max count to decide when collection must stop.
 */
package ro.evvono.dvt.symbolcollector;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.ILabelProvider;

import ro.evvono.dvt.model.reflection.views.IRfFilterableTreeAccessor;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.UpdateJob;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.utils.StringMatcher;

public class SymbolCollectorConfigurator {
	private final String query;
	private final StringMatcher matcher;
	private final ISymbolCollectorRequest request;
	private int count;

	protected SymbolCollectorConfigurator(ISymbolCollectorRequest request) {
		// The request must be non-null, because its query is read here before any field is set.
		SymbolQueryWrapper wrapper = SymbolQueryUtils.newQuery(request.getQuery());

		this.query = wrapper.getKey();
		this.matcher = wrapper.getMatcher();

		this.request = request;
		count = 0;
	}

	public boolean isExhausted() {
		if (isCancelled()) {
			return true;
		}

		// With a max count of 50, the 50th incrementCount makes the count 50 and every later check
		// reports exhausted; a max count of zero or less is exhausted from the start.
		if (count >= request.getMaxCount()) {
			return true;
		}

		return false;
	}

	public boolean isCancelled() {
		// A missing request counts as cancelled, which also makes isExhausted true.
		if (request == null || request.isCancelled()) {
			return true;
		}

		return false;
	}

	public void incrementCount() {
		count++;
	}

	protected DVTSymbolKind[] getKinds() {
		if (request == null) {
			return null;
		}

		return request.getSymbolKinds();
	}

	public IProject getProject() {
		if (request == null) {
			return null;
		}

		return request.getProject();
	}

	public StringMatcher getMatcher() {
		return matcher;
	}

	public String getQuery() {
		return query;
	}

	protected void resetCount() {
		count = 0;
	}

	/**
	 * One accessor is shared by all configurators. It reports no active filter and empty search
	 * strictness and segments, and it returns null for the update job, port, label provider and
	 * member names.
	 */
	private static IRfFilterableTreeAccessor treeAccessor = new IRfFilterableTreeAccessor() {
		@Override
		public boolean isFiltered() {
			return false;
		}

		@Override
		public UpdateJob getUpdateJob() {
			return null;
		}

		@Override
		public boolean[] getTreeSearchStrictness() {
			return ViewsUtils.emptyStrictness;
		}

		@Override
		public StringMatcher[] getTreeSearchSegments() {
			return ViewsUtils.emptyMatchers;
		}

		@Override
		public String getTreeSearchPort() {
			return null;
		}

		@Override
		public ILabelProvider getTreeLabelProvider() {
			return null;
		}

		@Override
		public List<String> getMemberNames(IDVTElementWrapper wrapper) {
			return null;
		}
	};

	protected IRfFilterableTreeAccessor getTreeAccessor() {
		return treeAccessor;
	}

	protected boolean isFilterOnly() {
		if (request == null) {
			return false;
		}

		return request.isFilterOnly();
	}

	public boolean isRecursive() {
		if (request == null) {
			return false;
		}

		return request.isRecursive();
	}
	
	protected boolean isExcluded(ISymbolCollectorPrerequisite prerequisite) {
		if (request == null) {
			return false;
		}
		
		return request.isExcluded(prerequisite);
	}
}
