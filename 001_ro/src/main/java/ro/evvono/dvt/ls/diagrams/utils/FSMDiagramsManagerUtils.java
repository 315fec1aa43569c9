/*
 * Translates client settings to and from FSM diagram objects. convertPrefsToConfig starts from the
 * stored FSM preferences and overrides them with the name/value entries of a JSON array. The two
 * row methods turn transition-table rows into JSON objects for the client. The class keeps no
 * state of its own; its single enum constant gives callers one shared instance, which also
 * inherits the diagram-content helper of the interface.
 */
package ro.evvono.dvt.ls.diagrams.utils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import ro.evvono.dvt.diagrams.fsm.FSMDiagramConfiguration;
import ro.evvono.dvt.diagrams.fsm.editor.FSMTransitionTableRow;
import ro.evvono.dvt.fsm.utils.FSMUtils;

public enum FSMDiagramsManagerUtils implements IDiagramsManagerUtils{
    INSTANCE;

    /**
     * These three labels are the only values getFSMTransitionTableRowsAsJsonArray writes under the
     * selectedColumn key.
     */
    public static final String FSM_TRANSITION_TABLE_CURRENT_STATE = "Current state";
    public static final String FSM_TRANSITION_TABLE_NEXT_STATE = "Next state";
    public static final String FSM_TRANSITION_TABLE_EDGE = "Edge";


    /**
     * convertPrefsToConfig Converts properties received from the client to FSMDiagramConfiguration object
     *
     * @param props Properties received from client
     * @return FSMDiagramConfiguration
     */
    public FSMDiagramConfiguration convertPrefsToConfig(final JsonArray props) {
        // A null array yields null rather than a configuration built from preferences, so callers
        // must handle a null result.
        if (props == null) return null;

        // Starting from fromPreferences means any option absent from props keeps its stored
        // preference value; entries are applied in array order, later ones after earlier ones.
        FSMDiagramConfiguration config = FSMDiagramConfiguration.fromPreferences();

        for (JsonElement element : props) {
            // Gson's getAsJsonObject throws IllegalStateException for an element that is not a
            // JSON object, so every array element must be an object carrying "name" and "value"
            // members.
            JsonObject object = element.getAsJsonObject();
            if (object == null) {
                continue;
            }
            JsonElement name = object.get("name");
            // Entries without a name or a value are skipped without error, as are names that match
            // no case in the switch below.
            if (name == null) {
                continue;
            }
            JsonElement value = object.get("value");
            if (value == null) {
                continue;
            }

            switch (name.getAsString()) {
                case "fsm.direction":
                    // The raw string goes to FSMUtils.parseDirection and whatever it returns is
                    // stored; this method does no validation of its own.
                    config.put(FSMDiagramConfiguration.FSMDiagramConfigurationKey.direction, FSMUtils.parseDirection(value.getAsString()));
                    break;
                case "fsm.show_default_state":
                    boolean showDef = value.getAsBoolean();
                    if (showDef) {
                        config.enable(FSMDiagramConfiguration.FSMDiagramConfigurationKey.showDefaultState);
                    } else {
                        // A false value removes the key, like the filter option below, so the
                        // result does not depend on what fromPreferences loaded.
                        config.remove(FSMDiagramConfiguration.FSMDiagramConfigurationKey.showDefaultState);
                    }
                    break;
                case "fsm.remove_loopback_transitions":
                    boolean removeLoopback = value.getAsBoolean();
                    if (removeLoopback) {
                        config.enable(FSMDiagramConfiguration.FSMDiagramConfigurationKey.removeLoopbackTransitions);
                    } else {
                        config.remove(FSMDiagramConfiguration.FSMDiagramConfigurationKey.removeLoopbackTransitions);
                    }
                    break;
                case "fsm.filter_common_expressions_in_conditions":
                    boolean filter = value.getAsBoolean();
                    if (filter) {
                        config.enable(FSMDiagramConfiguration.FSMDiagramConfigurationKey.filterCommonExpressionsInConditions);
                    } else {
                        config.remove(FSMDiagramConfiguration.FSMDiagramConfigurationKey.filterCommonExpressionsInConditions);
                    }
                    break;
                // The value arrives as a single string, and FSMUtils.splitNameSet turns it into
                // the name set stored under filterNamesInConditions.
                case "fsm.filter_names_in_conditions":
                    String names = value.getAsString();
                    config.put(FSMDiagramConfiguration.FSMDiagramConfigurationKey.filterNamesInConditions, FSMUtils.splitNameSet(names));
                    break;
                // The remaining options follow one pattern: the raw string is passed to its
                // FSMUtils parser and the parsed result is put under the matching key.
                case "fsm.node_placement_strategy":
                    String placement = value.getAsString();
                    config.put(FSMDiagramConfiguration.FSMDiagramConfigurationKey.nodePlacementStrategy, FSMUtils.parseNodePlacement(placement));
                    break;
                case "fsm.enforce_initial_state_layer":
                    String enforceInitialStateLayer = value.getAsString();
                    config.put(FSMDiagramConfiguration.FSMDiagramConfigurationKey.enforceInitialStateLayer, FSMUtils.parseLayerConstraint(enforceInitialStateLayer));
                    break;
                case "fsm.show_edge_transition_labels":
                    String showEdgeTransitionLabels = value.getAsString();
                    config.put(FSMDiagramConfiguration.FSMDiagramConfigurationKey.showEdgeTransitionLabels, FSMUtils.parseLabelType(showEdgeTransitionLabels));
                    break;
                case "fsm.enforce_transition_ports":
                    String enforceTransitionPorts = value.getAsString();
                    config.put(FSMDiagramConfiguration.FSMDiagramConfigurationKey.enforceTransitionPorts, FSMUtils.parseEnforcePortsOption(enforceTransitionPorts));
                    break;
            }
        }

        return config;
    }

    /**
     * Converts a FSMTransitionTableRow to a JSON object
     *
     * @param row the row object
     * @return the row as json
     */
    public JsonObject convertFSMTransitionTableRowToJsonObject(FSMTransitionTableRow row) {
        // Every property is always written: a missing source, target or input becomes an empty
        // string instead of being left out, so the client can read all four keys unconditionally.
        // For example, a row with index 3 and no target state gives next_state "".
        JsonObject rowAsJsonObject = new JsonObject();
        rowAsJsonObject.addProperty("index", row.getIndex());
        rowAsJsonObject.addProperty("current_state", row.getSourceState() == null ? "" : row.getSourceState().toString());
        rowAsJsonObject.addProperty("next_state", row.getTargetState() == null? "" : row.getTargetState().toString());
        rowAsJsonObject.addProperty("condition", row.getInput() == null ? "" : row.getInput().toString());
        return rowAsJsonObject;
    }

    /**
     * Converts the selected rows to JSON; rows without a selected column are skipped
     *
     * @param selectedRows the selected rows
     * @return the rows converted to JSON array
     */
    public JsonArray getFSMTransitionTableRowsAsJsonArray(ArrayList<FSMTransitionTableRow> selectedRows) {
        JsonArray array = new JsonArray();
        // Output keeps the order of selectedRows; a null list makes the for-each throw
        // NullPointerException.
        for (FSMTransitionTableRow row : selectedRows) {
            JsonObject rowObj = new JsonObject();
            rowObj.addProperty("index", row.getIndex());
            // A null flags value skips the row entirely, so the returned array can be shorter than
            // the input list.
            Integer selectedColumn = row.flags;
            if (selectedColumn == null) {
                continue;
            }
            // Switching on the Integer unboxes it, which the null check above allows. Flags 4, 2
            // and 15 choose a column label. Any other value matches no case, and the row is still
            // added with only its index. For example, flags 15 on index 7 gives
            // {"index":7,"selectedColumn":"Edge"}.
            switch (selectedColumn) {
                case 4:
                    rowObj.addProperty("selectedColumn", FSM_TRANSITION_TABLE_CURRENT_STATE);
                    break;
                case 2:
                    rowObj.addProperty("selectedColumn", FSM_TRANSITION_TABLE_NEXT_STATE);
                    break;
                case 15:
                    rowObj.addProperty("selectedColumn", FSM_TRANSITION_TABLE_EDGE);
                    break;
            }
            array.add(rowObj);
        }
        return array;
    }
}
