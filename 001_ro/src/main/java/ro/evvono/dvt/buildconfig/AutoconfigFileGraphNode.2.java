package ro.evvono.dvt.buildconfig;

import java.util.EnumMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IPath;

public class AutoconfigFileGraphNode {

	private Map<FileDependencyType, ProvideRequirePair> dependencies;
	private final IPath path;

	public AutoconfigFileGraphNode(IPath path) {
		this.path = path;
		this.dependencies = new EnumMap<>(FileDependencyType.class);
	}

	public IPath getPath() {
		return this.path;
	}

	/**
	 * Weights accumulate on every call, so setting the same type twice counts it twice. For
	 * example, 3 requires of PACKAGE add 300.
	 */
	public void setDependencies(FileDependencyType type, Set<String> provides, Set<String> reqires) {
		int newReq = reqires == null ? 0 : reqires.size(), newPro = provides == null ? 0 : provides.size();

		this.dependencies.put(type, new ProvideRequirePair(provides, reqires));
		this.requireWeight += newReq * type.getWeight();
		this.provideWeight += newPro * type.getWeight();
	}

	public Set<String> getProvides(FileDependencyType type) {
		ProvideRequirePair pair = this.dependencies.get(type);
		return (pair != null) ? pair.getProvides() : null;

	}

	public Set<String> getRequires(FileDependencyType type) {
		ProvideRequirePair pair = this.dependencies.get(type);
		return (pair != null) ? pair.getRequires() : null;
	}

	/**
	 * Equality is by path, but hashCode is identity-based, so equal nodes built separately land in
	 * different hash buckets and count as different map keys.
	 */
	@Override
	public boolean equals(Object model) {
		if (model == this) {
			return true;
		}

		if (!(model instanceof AutoconfigFileGraphNode)) {
			return false;
		}

		AutoconfigFileGraphNode m2 = (AutoconfigFileGraphNode) model;
		return this.getPath().equals(m2.getPath());
	}

	@Override
	public String toString() {
		return this.getPath().lastSegment();
	}

	private int requireWeight = 0;
	private int provideWeight = 0;
	public int inDegree = 0;
	public int outDegree = 0;

	public int getRequireWeight() {
		return requireWeight;
	}

	public int getProvideWeight() {
		return provideWeight;
	}

	enum FileDependencyType {
		/**
		 * The weights make one macro or VHDL dependency count as much as 100 package dependencies,
		 * or 10000 ifdef dependencies.
		 */
		MACRO(10000), PACKAGE(100), IFDEF(1), VHDL_PACKAGE(10000), ENTITY(10000), COMPONENT(10000), CONFIGURATION(10000);

		private final Integer weight;

		public Integer getWeight() {
			return weight;
		}

		FileDependencyType(Integer w) {
			this.weight = w;
		}
	};

	private static class ProvideRequirePair {
		private Set<String> provides;
		private Set<String> requires;

		public ProvideRequirePair(Set<String> provides, Set<String> requires) {
			this.provides = provides;
			this.requires = requires;
		}

		public Set<String> getProvides() {
			return provides;
		}

		public Set<String> getRequires() {
			return requires;
		}
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}
}
