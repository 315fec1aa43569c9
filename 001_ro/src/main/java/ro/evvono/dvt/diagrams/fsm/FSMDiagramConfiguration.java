/*
 * Holds the settings that steer how an FSM diagram is built and laid out, in one map from each
 * key's string name to its value. Typed keys carry the value type, so get and put need no casts at
 * the call site, while flags are stored as Boolean.TRUE and read by presence. Three factories fill
 * a configuration. createDefault uses fixed values and fromPreferences reads the plugin's
 * preference store. fromModel and fromSpecadorModel start from fromPreferences and overwrite
 * entries from a SpecadorModel. copy gives a separate map, so a caller can change settings without
 * touching the source configuration.
 */
package ro.evvono.dvt.diagrams.fsm;

import de.cau.cs.kieler.kiml.options.Direction;
import de.cau.cs.kieler.kiml.options.EdgeRouting;
import de.cau.cs.kieler.klay.layered.p4nodes.NodePlacementStrategy;
import de.cau.cs.kieler.klay.layered.properties.LayerConstraint;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import org.eclipse.jface.preference.IPreferenceStore;
import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.diagrams.fsm.editor.actions.TransitionLabelType;
import ro.evvono.dvt.fsm.utils.FSMUtils;
import ro.evvono.dvt.wizards.specador.SpecadorModel;

/**
 * Diagram settings held as a map from key name to value; a flag is on when its key is present,
 * whatever its value, and off when absent.
 * <p>
 * Holds FSM diagram settings as a string-keyed map; two configurations are equal exactly when
 * their maps hold the same keys with equal values.
 */
public final class FSMDiagramConfiguration implements Cloneable {


	/**
	 * Read by the importer: NONE creates no ports on transition edges, while either other value
	 * gives each edge its own source and target port, and ALL_STATES_EXCEPT_INITIAL also passes a
	 * true flag for a target port on an initial state.
	 */
	public static enum EnforceTransitionPortsOption {
		NONE, ALL_STATES, ALL_STATES_EXCEPT_INITIAL
	}

	/**
	 * Typed handle for one setting. Only its name reaches the map, so two keys with the same name
	 * read and write the same entry, and the type parameter exists only at compile time. The
	 * private constructor means keys can only be created inside FSMDiagramConfiguration.
	 */
	public static final class FSMDiagramConfigurationKey<V> {

		public static final FSMDiagramConfigurationKey<Boolean> mergeDuplicateTransitions = new FSMDiagramConfigurationKey<Boolean>(
				"fsm.merge_duplicate_transitions");
		public static final FSMDiagramConfigurationKey<Boolean> removeLoopbackTransitions = new FSMDiagramConfigurationKey<Boolean>(
				"fsm.remove_loopback_transitions");
		public static final FSMDiagramConfigurationKey<TransitionLabelType> showEdgeTransitionLabels = new FSMDiagramConfigurationKey<TransitionLabelType>(
				"fsm.show_edge_transition_labels");
		public static final FSMDiagramConfigurationKey<Boolean> showDefaultState = new FSMDiagramConfigurationKey<Boolean>(
				"fsm.show_default_state");
		public static final FSMDiagramConfigurationKey<Boolean> showStateAsCircle = new FSMDiagramConfigurationKey<Boolean>(
				"fsm.show_state_as_circle");
		/**
		 * Holds a set of names; fromModel stores an immutable one-element set here, so callers
		 * must not add to the set they get back.
		 */
		public static final FSMDiagramConfigurationKey<Set<String>> filterNamesInConditions = new FSMDiagramConfigurationKey<Set<String>>(
				"fsm.filter_names_in_conditions");
		public static final FSMDiagramConfigurationKey<EnforceTransitionPortsOption> enforceTransitionPorts = new FSMDiagramConfigurationKey<EnforceTransitionPortsOption>(
				"fsm.enforce_transition_ports");
		public static final FSMDiagramConfigurationKey<LayerConstraint> enforceInitialStateLayer = new FSMDiagramConfigurationKey<LayerConstraint>(
				"fsm.enforce_initial_state_layer");
		public static final FSMDiagramConfigurationKey<NodePlacementStrategy> nodePlacementStrategy = new FSMDiagramConfigurationKey<NodePlacementStrategy>(
				"fsm.node_placement_strategy");
		public static final FSMDiagramConfigurationKey<Direction> direction = new FSMDiagramConfigurationKey<Direction>(
				"fsm.direction");
		public static final FSMDiagramConfigurationKey<EdgeRouting> edgeRouting = new FSMDiagramConfigurationKey<EdgeRouting>(
				"fsm.edge_routing");
		public static final FSMDiagramConfigurationKey<Boolean> tooltip = new FSMDiagramConfigurationKey<Boolean>(
				"fsm.tooltip");
		public static final FSMDiagramConfigurationKey<Boolean> filterCommonExpressionsInConditions = new FSMDiagramConfigurationKey<Boolean>(
				"fsm.filter_common_expressions_in_conditions");
		/**
		 * Every factory shown sets node spacing to 20 and each spacing factor to 1.0.
		 */
		public static final FSMDiagramConfigurationKey<Float> nodeSpacing = new FSMDiagramConfigurationKey<Float>(
				"fsm.node_spacing");
		public static final FSMDiagramConfigurationKey<Float> edgeNodeSpacingFactor = new FSMDiagramConfigurationKey<Float>(
				"fsm.edge_node_spacing_factor");
		public static final FSMDiagramConfigurationKey<Float> edgeSpacingFactor = new FSMDiagramConfigurationKey<Float>(
				"fsm.edge_spacing_factor");
		public static final FSMDiagramConfigurationKey<Float> objSpacingInLayerFactor = new FSMDiagramConfigurationKey<Float>(
				"fsm.obj_spacing_in_layer_factor");
		/**
		 * Used as the map key in settings; equals and hashCode look only at this string.
		 */
		private String name;

		private FSMDiagramConfigurationKey(String name) {
			this.name = name;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			// Equal names give equal hashes, consistent with equals, and a null name contributes
			// 0.
			result = prime * result + ((name == null) ? 0 : name.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			// The class is final, so this exact class match behaves like an instanceof test.
			if (getClass() != obj.getClass()) {
				return false;
			}
			FSMDiagramConfigurationKey other = (FSMDiagramConfigurationKey) obj;
			if (name == null) {
				if (other.name != null) {
					return false;
				}
			} else if (!name.equals(other.name)) {
				return false;
			}
			return true;
		}

	}

	/**
	 * Keyed by FSMDiagramConfigurationKey.name rather than by the key object; values are stored
	 * untyped and cast back in get.
	 */
	private Map<String, Object> settings = new HashMap<String, Object>();

	public void enable(FSMDiagramConfigurationKey<Boolean> key) {
		// Stores Boolean.TRUE, though the flag checks in this code only test whether the key is
		// present.
		settings.put(key.name, Boolean.TRUE);
	}

	public <V> void remove(FSMDiagramConfigurationKey<V> key) {
		// Removing is how a flag is switched off; it also clears a valued setting, after which get
		// returns null.
		settings.remove(key.name);
	}

	public void toggle(FSMDiagramConfigurationKey<Boolean> key) {
		// Decides by presence, so a key holding Boolean.FALSE counts as on and is removed by the
		// first toggle.
		if (contains(key)) {
			remove(key);
		} else {
			enable(key);
		}
	}

	public <V> void put(FSMDiagramConfigurationKey<V> key, V value) {
		// Replaces any earlier value under the same name; storing null still leaves the key
		// present, so contains reports true.
		settings.put(key.name, value);
	}

	@SuppressWarnings("unchecked")
	public <V> V get(FSMDiagramConfigurationKey<V> key) {
		// Unchecked cast: the value comes back as V without a runtime check, so a wrong type only
		// shows up where the caller uses it. Returns null when the key is absent.
		return (V) settings.get(key.name);
	}

	public <V> boolean contains(FSMDiagramConfigurationKey<V> key) {
		return settings.containsKey(key.name);
	}

	public static final FSMDiagramConfiguration fromPreferences() {
		FSMDiagramConfiguration diagConfiguration = new FSMDiagramConfiguration();
		// Every enum setting below goes through valueOf, so a stored name that matches no constant
		// throws IllegalArgumentException and no configuration is returned.
		IPreferenceStore ps = DVTPlugin.getInstance().getLsPreferenceStore();
		diagConfiguration.put(FSMDiagramConfigurationKey.direction,
				de.cau.cs.kieler.kiml.options.Direction.valueOf(ps
						.getString("designdiagrams.fsm_direction")));
		// Edge routing, duplicate merging and the spacing values are fixed here rather than read
		// from preferences.
		diagConfiguration.put(FSMDiagramConfigurationKey.edgeRouting,
				EdgeRouting.SPLINES);
		diagConfiguration
				.enable(FSMDiagramConfigurationKey.mergeDuplicateTransitions);
		// The preference says whether loopbacks are shown, so the flag is its inverse: a false
		// preference enables removeLoopbackTransitions.
		if (!ps.getBoolean("designdiagrams.fsm_loopback_transitions")) {
			diagConfiguration
					.enable(FSMDiagramConfigurationKey.removeLoopbackTransitions);
		}
		if (ps.getBoolean("designdiagrams.fsm_show_default_state")) {
			diagConfiguration
					.enable(FSMDiagramConfigurationKey.showDefaultState);
		}
		if (ps.getBoolean("designdiagrams.fms_filter_common_expressions_in_conditions")) {
			diagConfiguration
					.enable(FSMDiagramConfigurationKey.filterCommonExpressionsInConditions);
		}
		diagConfiguration
				.put(FSMDiagramConfigurationKey.showEdgeTransitionLabels,
						TransitionLabelType.valueOf(ps
								.getString("designdiagrams.fsm_show_edge_transition_labels")));
		// FSMUtils.splitNameSet turns the stored string into the set of names to filter.
		diagConfiguration
				.put(FSMDiagramConfigurationKey.filterNamesInConditions,
						FSMUtils.splitNameSet(ps.getString("designdiagrams.fsm_hide_names_in_conditions")));
		diagConfiguration
				.put(FSMDiagramConfigurationKey.enforceTransitionPorts,
						EnforceTransitionPortsOption.valueOf(ps
								.getString("designdiagrams.fsm_enforce_transition_ports")));
		diagConfiguration
				.put(FSMDiagramConfigurationKey.enforceInitialStateLayer,
						LayerConstraint.valueOf(ps
								.getString("designdiagrams.fsm_enforce_initial_state_layer")));
		diagConfiguration
				.put(FSMDiagramConfigurationKey.nodePlacementStrategy,
						NodePlacementStrategy.valueOf(ps
								.getString("designdiagrams.fsm_node_placement_strategy")));
		diagConfiguration.put(FSMDiagramConfigurationKey.nodeSpacing,
				Float.valueOf(20f));
		diagConfiguration.put(
				FSMDiagramConfigurationKey.edgeNodeSpacingFactor, Float.valueOf(1.0f));
		diagConfiguration.put(FSMDiagramConfigurationKey.edgeSpacingFactor, Float.valueOf(1.0f));
		diagConfiguration.put(
				FSMDiagramConfigurationKey.objSpacingInLayerFactor, Float.valueOf(1.0f));

		return diagConfiguration;
	}

	public static final FSMDiagramConfiguration fromModel(SpecadorModel model) {
		// Starting from preferences means entries the model does not set, such as edge routing and
		// spacing, keep their preference values. Invalid enum names in preferences also make this
		// factory throw, even for settings the model overwrites.
		FSMDiagramConfiguration diagConfiguration = fromPreferences();
		diagConfiguration.put(FSMDiagramConfigurationKey.direction,
				FSMUtils.parseDirection(model.getFsmDiagramDirection()));
		// Each model flag either sets or clears its key, so the model fully overrides what the
		// preferences chose for these three flags.
		if (!model.isFsmShowLoopbackEdges()) {
			diagConfiguration
					.enable(FSMDiagramConfigurationKey.removeLoopbackTransitions);
		} else {
			diagConfiguration
					.remove(FSMDiagramConfigurationKey.removeLoopbackTransitions);
		}
		if (model.isFsmShowDefaultState()) {
			diagConfiguration
					.enable(FSMDiagramConfigurationKey.showDefaultState);
		} else {
			diagConfiguration
					.remove(FSMDiagramConfigurationKey.showDefaultState);
		}
		if (model.isFsmFilterCommonExpressionsInConditions()) {
			diagConfiguration
					.enable(FSMDiagramConfigurationKey.filterCommonExpressionsInConditions);
		} else {
			diagConfiguration
					.remove(FSMDiagramConfigurationKey.filterCommonExpressionsInConditions);
		}
		// fromPreferences never adds tooltip, so after this factory it is on only for HTML output
		// or when no output format is set.
		if (model.getOutputFormat() == null
				|| model.getOutputFormat().equals(SpecadorModel.OutputFormat.HTML)) {
			diagConfiguration.enable(FSMDiagramConfigurationKey.tooltip);
		}

		// Label type and name filter ignore the preference values on this path: labels show
		// indices and the filter set holds just reset.
		diagConfiguration
				.put(FSMDiagramConfigurationKey.showEdgeTransitionLabels,
						TransitionLabelType.INDEX);
		diagConfiguration.put(
				FSMDiagramConfigurationKey.filterNamesInConditions,
				Collections.singleton("reset"));
		diagConfiguration.put(
				FSMDiagramConfigurationKey.enforceTransitionPorts,
				FSMUtils.parseEnforcePortsOption(model.getFsmEnforceEdgePortSide()));
		diagConfiguration.put(
				FSMDiagramConfigurationKey.enforceInitialStateLayer,
				FSMUtils.parseLayerConstraint(model.getFsmInitialStatePosition()));
		diagConfiguration.put(FSMDiagramConfigurationKey.nodePlacementStrategy,
				FSMUtils.parseNodePlacement(model.getFsmPlacementStrategy()));
		return diagConfiguration;
	}

	public static final FSMDiagramConfiguration createDefault() {
		// Builds from constants only, with no preference or model access.
		// removeLoopbackTransitions, tooltip and filterCommonExpressionsInConditions stay absent,
		// so those flags are off.
		FSMDiagramConfiguration diagConfiguration = new FSMDiagramConfiguration();
		diagConfiguration.put(FSMDiagramConfigurationKey.direction,
				de.cau.cs.kieler.kiml.options.Direction.DOWN);
		diagConfiguration.put(FSMDiagramConfigurationKey.edgeRouting,
				EdgeRouting.SPLINES);
		diagConfiguration
				.enable(FSMDiagramConfigurationKey.mergeDuplicateTransitions);

		diagConfiguration
				.put(FSMDiagramConfigurationKey.showEdgeTransitionLabels,
						TransitionLabelType.CONDITION);
		diagConfiguration
				.enable(FSMDiagramConfigurationKey.showDefaultState);
		diagConfiguration
				.put(FSMDiagramConfigurationKey.filterNamesInConditions,
						Collections.<String> emptySet());
		diagConfiguration
				.put(FSMDiagramConfigurationKey.enforceTransitionPorts,
						EnforceTransitionPortsOption.ALL_STATES_EXCEPT_INITIAL);
		diagConfiguration
				.put(FSMDiagramConfigurationKey.enforceInitialStateLayer,
						LayerConstraint.FIRST_SEPARATE);
		diagConfiguration.put(FSMDiagramConfigurationKey.nodePlacementStrategy,
				NodePlacementStrategy.BRANDES_KOEPF);
		diagConfiguration.put(FSMDiagramConfigurationKey.nodeSpacing,
				Float.valueOf(20f));
		diagConfiguration.put(
				FSMDiagramConfigurationKey.edgeNodeSpacingFactor, Float.valueOf(1.0f));
		diagConfiguration.put(FSMDiagramConfigurationKey.edgeSpacingFactor, Float.valueOf(1.0f));
		diagConfiguration.put(
				FSMDiagramConfigurationKey.objSpacingInLayerFactor, Float.valueOf(1.0f));
		return diagConfiguration;
	}

	public FSMDiagramConfiguration copy() {
		FSMDiagramConfiguration aux = new FSMDiagramConfiguration();
		// The new HashMap copies the entries, so a later put or remove on either configuration
		// leaves the other alone; the values themselves, such as a name set, are shared.
		aux.settings = new HashMap<String, Object>(this.settings);
		return aux;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Derived from the whole settings map, matching equals, so a configuration used as a hash
		// key must not be changed afterwards.
		result = prime * result
				+ ((settings == null) ? 0 : settings.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		FSMDiagramConfiguration other = (FSMDiagramConfiguration) obj;
		if (settings == null) {
			if (other.settings != null) {
				return false;
			}
		} else if (!settings.equals(other.settings)) {
			return false;
		}
		return true;
	}

  /**
   * Marks a key as flag.
   */
  public void setFlag(FSMDiagramConfigurationKey<Boolean> keyType) {
    enable(keyType);
  }

  /**
   * Removes the flag with the given key.
   */
  public <V> void unset(FSMDiagramConfigurationKey<V> keyType) {
    remove(keyType);
  }

  /**
   * Flips a flag.
   */
  public void toggleFlag(FSMDiagramConfigurationKey<Boolean> keyType) {
    // Decided by presence through isSet, as in toggle.
    if (isSet(keyType)) {
      unset(keyType);
    } else {
      setFlag(keyType);
    }
  }

  /**
   * Sets the given value to a specific property. Not to be used for boolean values.
   */
  public <V> void set(FSMDiagramConfigurationKey<V> keyType,
      V value) {
    put(keyType, value);
  }

  /**
   * Presence test only; true even when the stored value is null or Boolean.FALSE.
   */
  public <V> boolean isSet(FSMDiagramConfigurationKey<V> key) {
    return contains(key);
  }
  
  /** Creates a config instance initialized with Specador settings. */
  public static final FSMDiagramConfiguration fromSpecadorModel(SpecadorModel model) {
    // Follows the same steps as fromModel in the same order, using the set, setFlag and unset
    // aliases.
    final FSMDiagramConfiguration configuration = FSMDiagramConfiguration.fromPreferences();

    configuration.set(FSMDiagramConfigurationKey.direction,
        FSMUtils.parseDirection(model.getFsmDiagramDirection()));
    if (!model.isFsmShowLoopbackEdges()) {
      configuration.setFlag(FSMDiagramConfigurationKey.removeLoopbackTransitions);
    } else {
      configuration.unset(FSMDiagramConfigurationKey.removeLoopbackTransitions);
    }
    if (model.isFsmShowDefaultState()) {
      configuration.setFlag(FSMDiagramConfigurationKey.showDefaultState);
    } else {
      configuration.unset(FSMDiagramConfigurationKey.showDefaultState);
    }
    if (model.isFsmFilterCommonExpressionsInConditions()) {
      configuration.setFlag(FSMDiagramConfigurationKey.filterCommonExpressionsInConditions);
    } else {
      configuration.unset(FSMDiagramConfigurationKey.filterCommonExpressionsInConditions);
    }
    if (model.getOutputFormat() == null || model.getOutputFormat().equals(SpecadorModel.OutputFormat.HTML)) {
      configuration.setFlag(FSMDiagramConfigurationKey.tooltip);
    }
    configuration.set(FSMDiagramConfigurationKey.showEdgeTransitionLabels, TransitionLabelType.INDEX);
    configuration.set(FSMDiagramConfigurationKey.filterNamesInConditions,
        Collections.singleton("reset"));
    configuration.set(FSMDiagramConfigurationKey.enforceTransitionPorts,
        FSMUtils.parseEnforcePortsOption(model.getFsmEnforceEdgePortSide()));
    configuration.set(FSMDiagramConfigurationKey.enforceInitialStateLayer,
        FSMUtils.parseLayerConstraint(model.getFsmInitialStatePosition()));
    configuration.set(FSMDiagramConfigurationKey.nodePlacementStrategy,
        FSMUtils.parseNodePlacement(model.getFsmPlacementStrategy()));
    return configuration;
  }
}
