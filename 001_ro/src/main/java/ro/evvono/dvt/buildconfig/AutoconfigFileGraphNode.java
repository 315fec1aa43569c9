/*
 * Holds one file's dependency data for AutoconfigFileGraph: for each dependency type, the names
 * the file provides and requires, two weights summed from those sets, and the incomingCount and
 * outgoingCount that the graph raises in buildEdges and lowers while sorting. Two nodes are equal
 * when their paths are equal.
 */
package ro.evvono.dvt.buildconfig;

import java.util.EnumMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IPath;

public class AutoconfigFileGraphNode {
	/**
	 * A single shared MACRO, VHDL or ENTITY-style name weighs as much as 100 PACKAGE names or
	 * 10000 IFDEF names.
	 */
	enum FileDependencyType {
		MACRO(10000),
		PACKAGE(100),
		IFDEF(1),

		VHDL_PACKAGE(10000),
		ENTITY(10000),
		COMPONENT(10000),
		CONFIGURATION(10000);

		private final Integer weight;

		public Integer getWeight() {
			return weight;
		}

		private FileDependencyType(Integer weight) {
			this.weight = weight;
		}

	};

	/**
	 * At most one pair per type; for a type never set, the getters return null.
	 */
	private Map<FileDependencyType, ProvideRequirePair> dependencies;
	private final IPath path;

	private int provideWeight = 0;
	private int requireWeight = 0;

	/**
	 * Public and written directly by the graph, so their values depend on how far a sort has gone.
	 */
	public int incomingCount = 0;
	public int outgoingCount = 0;

	public AutoconfigFileGraphNode(IPath path) {
		this.path = path;
		this.dependencies = new EnumMap<FileDependencyType, AutoconfigFileGraphNode.ProvideRequirePair>(
				FileDependencyType.class);
	}

	public IPath getPath() {
		return path;
	}

	/**
	 * Weights add up across calls: provideWeight grows by the require size times the type weight,
	 * and requireWeight by the provide size times it. For example, require {X, Y} as MACRO and
	 * provide {P} as PACKAGE give provideWeight 20000 and requireWeight 100. A null set counts as
	 * size 0, and a second call for the same type replaces the sets but adds to the weights again.
	 */
	public void setDependencies(FileDependencyType type, Set<String> provide, Set<String> require) {

		int requireCount = (require == null ? 0 : require.size());
		int provideCount = (provide == null ? 0 : provide.size());

		dependencies.put(type, new ProvideRequirePair(provide, require));
		provideWeight += requireCount * type.getWeight();
		requireWeight += provideCount * type.getWeight();
	}

	public Set<String> getProvided(FileDependencyType type) {
		ProvideRequirePair pair = dependencies.get(type);

		return pair != null ? pair.getProvided() : null;
	}

	public Set<String> getRequired(FileDependencyType type) {
		ProvideRequirePair pair = dependencies.get(type);

		return pair != null ? pair.getRequired() : null;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof AutoconfigFileGraphNode)) {
			return false;
		}
		AutoconfigFileGraphNode other = (AutoconfigFileGraphNode) obj;

		return this.getPath().equals(other.getPath());
	}

	@Override
	public String toString() {
		// Only the last path segment, which is what the graph dumps show.
		return getPath().lastSegment();
	}

	public int getProvideWeight() {
		return provideWeight;
	}

	public int getRequireWeight() {
		return requireWeight;
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}

	private static class ProvideRequirePair {
		private Set<String> require;
		private Set<String> provide;

		public ProvideRequirePair(Set<String> provide, Set<String> require) {
			this.provide = provide;
			this.require = require;
		}

		public Set<String> getProvided() {
			return provide;
		}

		public Set<String> getRequired() {
			return require;
		}

		private Set<String> provides;
		private Set<String> requires;

		public Set<String> getProvides() {
			return provides;
		}

		public Set<String> getRequires() {
			return requires;
		}
	}


	/**
	 * Returns the same set as getProvided.
	 */
	public Set<String> getProvides(FileDependencyType type) {
		ProvideRequirePair pair = this.dependencies.get(type);
		return (pair != null) ? pair.getProvided() : null;

	}

	public Set<String> getRequires(FileDependencyType type) {
		ProvideRequirePair pair = this.dependencies.get(type);
		return (pair != null) ? pair.getRequired() : null;
	}
	public int inDegree = 0;
	public int outDegree = 0;

}
