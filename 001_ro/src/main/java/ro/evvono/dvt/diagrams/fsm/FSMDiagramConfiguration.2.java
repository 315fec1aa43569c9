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
 * Holds FSM diagram settings as a string-keyed map; two configurations are equal exactly when
 * their maps hold the same keys with equal values.
 */
public final class FSMDiagramConfiguration implements Cloneable {
  /** How to enforce ports */
  public enum EnforceTransitionPortsOption {
    /** Never enforce ports, do not create any port */
    NONE,
    /** Always enforce ports, create ports in all types of states */
    ALL_STATES,
    /** Always enforce ports, create ports in all types of states, except initial */
    ALL_STATES_EXCEPT_INITIAL
  }

  /**
   * Typed key for a configuration entry. The type parameter only steers callers toward the right
   * value type; lookups go by the key string alone.
   */
  public static final class FSMDiagramConfigurationKey<V> {
    /**
     * Two key objects with the same string address the same map entry, whatever their declared
     * value type.
     */
    private String key;

    private FSMDiagramConfigurationKey(String key) {
      this.key = key;
    }

    /** Whether to merge duplicate transitions. Expects a boolean value. */
    public static final FSMDiagramConfigurationKey<Boolean> mergeDuplicateTransitions = new FSMDiagramConfigurationKey<>(
        "fsm.merge_duplicate_transitions");
    // TODO: split into two settings, one for self-loops and another one for loopback transition
    /** Whether to remove loopback transitions. Expects a boolean value. */
    public static final FSMDiagramConfigurationKey<Boolean> removeLoopbackTransitions = new FSMDiagramConfigurationKey<>(
        "fsm.remove_loopback_transitions");
    /**
     * Whether to include label for transitions on edges. Expects a {@link TransitionLabelType}
     * value.
     */
    public static final FSMDiagramConfigurationKey<TransitionLabelType> showEdgeTransitionLabels = new FSMDiagramConfigurationKey<>(
        "fsm.show_edge_transition_labels");
    /** Whether to show start state. Expects a boolean value. */
    public static final FSMDiagramConfigurationKey<Boolean> showDefaultState = new FSMDiagramConfigurationKey<>(
        "fsm.show_default_state");
    /** Whether to draw the state as a circle (instead of a rectangle). Expects a boolean value. */
    public static final FSMDiagramConfigurationKey<Boolean> showStateAsCircle = new FSMDiagramConfigurationKey<>(
        "fsm.show_state_as_circle");
    /** Whether to filter names in conditions. Expects a Set[String]. */
    public static final FSMDiagramConfigurationKey<Set<String>> filterNamesInConditions = new FSMDiagramConfigurationKey<>(
        "fsm.filter_names_in_conditions");
    /**
     * Whether to create ports in states for connecting edges. Expects a
     * {@link EnforceTransitionPortsOption} value.
     */
    public static final FSMDiagramConfigurationKey<EnforceTransitionPortsOption> enforceTransitionPorts = new FSMDiagramConfigurationKey<>(
        "fsm.enforce_transition_ports");
    /**
     * Whether to enforce the initial state to be on the first layer. Expects a
     * {@link LayerConstraint} value.
     */
    public static final FSMDiagramConfigurationKey<LayerConstraint> enforceInitialStateLayer = new FSMDiagramConfigurationKey<>(
        "fsm.enforce_initial_state_layer");
    /** The strategy to use for placing nodes in layers. Expects a NodePlacementStrategy value. */
    public static final FSMDiagramConfigurationKey<NodePlacementStrategy> nodePlacementStrategy = new FSMDiagramConfigurationKey<>(
        "fsm.node_placement_strategy");
    /** Diagram layout. Expects a Direction value. */
    public static final FSMDiagramConfigurationKey<Direction> direction = new FSMDiagramConfigurationKey<>(
        "fsm.direction");
    /** Edge routing algorithm. Expects a EdgeRouting value. */
    public static final FSMDiagramConfigurationKey<EdgeRouting> edgeRouting = new FSMDiagramConfigurationKey<>(
        "fsm.edge_routing");
    /** Tooltip. Expects a boolean value. */
    public static final FSMDiagramConfigurationKey<Boolean> tooltip = new FSMDiagramConfigurationKey<>(
        "fsm.tooltip");

    /** Filter common expressions in conditions. Expects a boolean value. */
    public static final FSMDiagramConfigurationKey<Boolean> filterCommonExpressionsInConditions =
        new FSMDiagramConfigurationKey<>("fsm.filter_common_expressions_in_conditions");

    /**
     * the preferred minimal distance between each two nodes and edges in the same layer.
     * <em /> The spacing between nodes and long edges dummies will be increased by edge spacing.
     * <em /> Expects a Float value.
     */
    public static final FSMDiagramConfigurationKey<Float> nodeSpacing =
        new FSMDiagramConfigurationKey<>("fsm.node_spacing");
    /**
     * Note, that this property is used only in the case of {@link NodePlacementStrategy BRANDES_KOEPF} !
     * <em />
     * The spacing between nodes (including node and long edge dummies) will be increased by
     * {@code FACTOR * LP_SPACING(LP_SPACING(nodeSpacing, edgeSpacing), objSpacingInLayer) }.
     * <em /> Expects a Float value.
     */
    public static final FSMDiagramConfigurationKey<Float> edgeNodeSpacingFactor =
        new FSMDiagramConfigurationKey<>("fsm.edge_node_spacing_factor");
    /**
     * The spacing between edges (edges dummies) will be increased by
     * {@code FACTOR * LP_SPACING(LP_SPACING(nodeSpacing, edgeSpacing), objSpacingInLayer) }.
     * <em /> Expects a Float value.
     */
    public static final FSMDiagramConfigurationKey<Float> edgeSpacingFactor =
        new FSMDiagramConfigurationKey<>("fsm.edge_spacing_factor");
    /**
     * The spacing between successive layers (between two node or edge dummies) will be increased by
     * {@code FACTOR * LP_SPACING(LP_SPACING(nodeSpacing, edgeSpacing), objSpacingInLayer) }.
     * <em /> Expects a Float value.
     */
    public static final FSMDiagramConfigurationKey<Float> objSpacingInLayerFactor =
        new FSMDiagramConfigurationKey<>("fsm.obj_spacing_in_layer_factor");

    /**
     * Hashes only the key string, so it agrees with equals.
     */
    @Override
    public int hashCode() {
      final int prime = 31;
      int result = 1;
      result = prime * result + ((key == null) ? 0 : key.hashCode());
      return result;
    }

    /**
     * Keys compare by their string; a null string equals only another null string.
     */
    @Override
    public boolean equals(Object obj) {
      if (this == obj)
        return true;
      if (obj == null)
        return false;
      if (getClass() != obj.getClass())
        return false;
      FSMDiagramConfigurationKey other = (FSMDiagramConfigurationKey) obj;
      if (key == null) {
        if (other.key != null)
          return false;
      } else if (!key.equals(other.key))
        return false;
      return true;
    }
  }

  /**
   * Boolean settings are stored by presence: a flag is on when its key is in the map, off when
   * absent. Other settings map the key string to their value.
   */
  private Map<String, Object> properties = new HashMap<>();

  /**
   * Marks a key as flag.
   */
  public void setFlag(FSMDiagramConfigurationKey<Boolean> keyType) {
    // Always stores TRUE; turning a flag off is done by removing the key, never by storing FALSE.
    properties.put(keyType.key, Boolean.TRUE);
  }

  /**
   * Removes the flag with the given key.
   */
  public <V> void unset(FSMDiagramConfigurationKey<V> keyType) {
    // Removing an absent key is harmless, so this can be called whether or not the setting exists.
    properties.remove(keyType.key);
  }

  /**
   * Flips a flag.
   */
  public void toggleFlag(FSMDiagramConfigurationKey<Boolean> keyType) {
    // Works because flags are presence-based: a present key means on, whatever value it holds.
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
    // A null value still counts as set for isSet, while get returns null for it just as for a
    // missing key.
    properties.put(keyType.key, value);
  }

  /**
   * Unchecked cast: the returned value is only as correct as what set stored under the same key
   * string. Returns null when the key is absent.
   */
  public <V> V get(FSMDiagramConfigurationKey<V> keyType) {
    return (V) properties.get(keyType.key);
  }

  /**
   * Tests presence only, not the stored value, which is how boolean flags are read.
   */
  public <V> boolean isSet(FSMDiagramConfigurationKey<V> key) {
    return properties.containsKey(key.key);
  }

  /** Creates a config instance initialized with default/applications settings. */
  public static final FSMDiagramConfiguration fromPreferences() {
    // Each preference string must match an enum constant name exactly; valueOf throws
    // IllegalArgumentException on a mismatch, including an empty string.
    FSMDiagramConfiguration config = new FSMDiagramConfiguration();
    IPreferenceStore store = DVTPlugin.getDefault().getPreferences();
    config.set(FSMDiagramConfigurationKey.direction,
        Direction.valueOf(store.getString("designdiagrams.fsm_direction")));
    // Edge routing and duplicate merging are fixed here and not read from preferences.
    config.set(FSMDiagramConfigurationKey.edgeRouting, EdgeRouting.SPLINES);
    config.setFlag(FSMDiagramConfigurationKey.mergeDuplicateTransitions);
    // invert the logic
    if (!store.getBoolean("designdiagrams.fsm_loopback_transitions")) {
      config.setFlag(FSMDiagramConfigurationKey.removeLoopbackTransitions);
    }
    if (store.getBoolean("designdiagrams.fsm_show_default_state")) {
      config.setFlag(FSMDiagramConfigurationKey.showDefaultState);
    }
    // The preference key is spelled "fms_" here, unlike its siblings; the lookup uses this
    // spelling as written.
    if (store.getBoolean("designdiagrams.fms_filter_common_expressions_in_conditions")) {
      config.setFlag(FSMDiagramConfigurationKey.filterCommonExpressionsInConditions);
    }
    config.set(FSMDiagramConfigurationKey.showEdgeTransitionLabels,
        TransitionLabelType.valueOf(store.getString("designdiagrams.fsm_show_edge_transition_labels")));
    config.set(FSMDiagramConfigurationKey.filterNamesInConditions,
        FSMUtils.splitNameSet(store.getString("designdiagrams.fsm_hide_names_in_conditions")));
    config.set(FSMDiagramConfigurationKey.enforceTransitionPorts,
        EnforceTransitionPortsOption
            .valueOf(store.getString("designdiagrams.fsm_enforce_transition_ports")));
    config.set(FSMDiagramConfigurationKey.enforceInitialStateLayer, LayerConstraint
        .valueOf(store.getString("designdiagrams.fsm_enforce_initial_state_layer")));
    config.set(FSMDiagramConfigurationKey.nodePlacementStrategy,
        NodePlacementStrategy.valueOf(store.getString("designdiagrams.fsm_node_placement_strategy")));
    // CHECKSTYLE:OFF - defaults
    config.set(FSMDiagramConfigurationKey.nodeSpacing, 20f);
    // A factor of 1 means the base spacing is added once; for example, with node spacing 20 it
    // adds 20 times the combined spacing term.
    config.set(FSMDiagramConfigurationKey.edgeNodeSpacingFactor, 1f);
    config.set(FSMDiagramConfigurationKey.edgeSpacingFactor, 1f);
    config.set(FSMDiagramConfigurationKey.objSpacingInLayerFactor, 1f);
    // CHECKSTYLE:ON

    return config;
  }
  
  /** Creates a config instance initialized with Specador settings. */
  public static final FSMDiagramConfiguration fromSpecadorModel(SpecadorModel model) {
    // Starts from preferences so that settings not overridden below, such as edge routing and
    // spacing, keep their preference-based values.
    final FSMDiagramConfiguration configuration = FSMDiagramConfiguration.fromPreferences();

    // Each flag below is set or explicitly unset, so that the model's choice replaces whatever the
    // preferences had chosen.
    configuration.set(FSMDiagramConfigurationKey.direction,
        FSMUtils.toDirection(model.getFsmDirection()));
    if (!model.isFsmLoopbackTransitions()) {
      configuration.setFlag(FSMDiagramConfigurationKey.removeLoopbackTransitions);
    } else {
      configuration.unset(FSMDiagramConfigurationKey.removeLoopbackTransitions);
    }
    if (model.isFsmShowDefaultState()) {
      configuration.setFlag(FSMDiagramConfigurationKey.showDefaultState);
    } else {
      configuration.unset(FSMDiagramConfigurationKey.showDefaultState);
    }
    if (model.isFsmFilterCommonExpressions()) {
      configuration.setFlag(FSMDiagramConfigurationKey.filterCommonExpressionsInConditions);
    } else {
      configuration.unset(FSMDiagramConfigurationKey.filterCommonExpressionsInConditions);
    }
    // A missing output format is handled like HTML, so tooltips are on in both cases. They are
    // never explicitly unset here; fromPreferences does not set them.
    if (model.getOutputFormat() == null || model.getOutputFormat().equals(SpecadorModel.OutputFormat.HTML)) {
      configuration.setFlag(FSMDiagramConfigurationKey.tooltip);
    }
    // The label type and name filter are fixed for this path and ignore both the model and the
    // preferences.
    configuration.set(FSMDiagramConfigurationKey.showEdgeTransitionLabels, TransitionLabelType.INDEX);
    configuration.set(FSMDiagramConfigurationKey.filterNamesInConditions,
        Collections.singleton("reset"));
    configuration.set(FSMDiagramConfigurationKey.enforceTransitionPorts,
        FSMUtils.toEnforceTransitionPortsOption(model.getFsmEnforceTransitionPorts()));
    configuration.set(FSMDiagramConfigurationKey.enforceInitialStateLayer,
        FSMUtils.toLayerConstraint(model.getFsmEnforceInitialStateLayer()));
    configuration.set(FSMDiagramConfigurationKey.nodePlacementStrategy,
        FSMUtils.toNodePlacementStrategy(model.getFsmNodePlacementStrategy()));
    return configuration;
  }

  /**
   * Creates a config instance initialized with default values.
   */
  public static final FSMDiagramConfiguration createDefault() {
    // Needs no preference store, unlike fromPreferences. Any flag not set here, such as
    // removeLoopbackTransitions or tooltip, starts off.
    FSMDiagramConfiguration config = new FSMDiagramConfiguration();
    config.set(FSMDiagramConfigurationKey.direction, Direction.DOWN);
    config.set(FSMDiagramConfigurationKey.edgeRouting, EdgeRouting.SPLINES);
    config.setFlag(FSMDiagramConfigurationKey.mergeDuplicateTransitions);
    config.set(FSMDiagramConfigurationKey.showEdgeTransitionLabels, TransitionLabelType.CONDITION);
    config.setFlag(FSMDiagramConfigurationKey.showDefaultState);
    config.set(FSMDiagramConfigurationKey.filterNamesInConditions, Collections.emptySet());
    config.set(FSMDiagramConfigurationKey.enforceTransitionPorts,
        EnforceTransitionPortsOption.ALL_STATES_EXCEPT_INITIAL);
    config.set(FSMDiagramConfigurationKey.enforceInitialStateLayer, LayerConstraint.FIRST_SEPARATE);
    config.set(FSMDiagramConfigurationKey.nodePlacementStrategy, NodePlacementStrategy.BRANDES_KOEPF);
    // CHECKSTYLE:OFF - defaults
    config.set(FSMDiagramConfigurationKey.nodeSpacing, 20f);
    config.set(FSMDiagramConfigurationKey.edgeNodeSpacingFactor, 1f);
    config.set(FSMDiagramConfigurationKey.edgeSpacingFactor, 1f);
    config.set(FSMDiagramConfigurationKey.objSpacingInLayerFactor, 1f);
    // CHECKSTYLE:ON

    return config;
  }

  /**
   * Shallow copy: the map is new, but stored values such as name sets are shared with the
   * original.
   */
  public FSMDiagramConfiguration copy() {
    FSMDiagramConfiguration copy = new FSMDiagramConfiguration();
    copy.properties = new HashMap<>(properties);
    return copy;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((properties == null) ? 0 : properties.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    FSMDiagramConfiguration other = (FSMDiagramConfiguration) obj;
    if (properties == null) {
      if (other.properties != null)
        return false;
    } else if (!properties.equals(other.properties))
      return false;
    return true;
  }
}
