/*
 * Builds a new UML diagram configuration from the client's name/value preference entries. For the
 * member-display options, it also records whether each value differs from the one seen in an
 * earlier call. The remembered values and changed flags live in the single enum constant, so they
 * are shared by every caller and persist between calls. A flag is rewritten only when its option
 * appears in props, so callers should read the getters right after convertPrefsToConfig.
 * openUMLDiagramEditor does not touch this state and just opens an editor for a diagram.
 */
package ro.evvono.dvt.ls.diagrams.utils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import ro.evvono.dvt.diagrams.uml.UMLDiagram;
import ro.evvono.dvt.diagrams.uml.UMLDiagramConfiguration;
import ro.evvono.dvt.diagrams.uml.editor.DUMLEditorFactory;

public enum UMLDiagramsManagerUtils implements IDiagramsManagerUtils {
    INSTANCE;

    /**
     * Last value seen for each tracked option. These start as null and false, so a first call
     * carrying a true flag or any non-null members option reports a change, while a first false
     * does not.
     */
    private UMLDiagramConfiguration.MembersOption oldMembers;
    private boolean oldShowMethods;
    private boolean oldShowFields;
    private boolean oldShowEvents;
    private boolean oldShowFullMethodSignature;

    /**
     * Results of the most recent comparison for each tracked option; they are not cleared at the
     * start of a conversion.
     */
    private boolean membersChanged;
    private boolean showMethodsChanged;
    private boolean showFieldsChanged;
    private boolean showEventsChanged;
    private boolean showFullMethodSignatureChanged;

    /**
     * convertPrefsToConfig Converts properties received from the client to UMLDiagramConfiguration object
     *
     * @param props Properties received from client
     * @return UMLDiagramConfiguration
     */
    public UMLDiagramConfiguration convertPrefsToConfig(final JsonArray props) {
        // A null array yields null and leaves all remembered values and changed flags untouched.
        if (props == null) return null;

        // Options absent from props keep whatever defaults the UMLDiagramConfiguration constructor
        // sets.
        UMLDiagramConfiguration config = new UMLDiagramConfiguration();
        for (JsonElement element : props) {
            // Gson throws IllegalStateException here for an element that is not a JSON object, so
            // each entry must be an object.
            JsonObject object = element.getAsJsonObject();

            if (object == null) {
                continue;
            }
            JsonElement name = object.get("name");
            if (name == null) {
                continue;
            }
            JsonElement value = object.get("value");
            if (value == null) {
                continue;
            }

            switch (name.getAsString()) {
                case "DVT.diagrams.uML.groupByPackage":
                    // update is declared in this case, but its scope is the whole switch block, so
                    // the following boolean cases assign to it without redeclaring it. Moving or
                    // deleting this case breaks compilation of those cases.
                    boolean update = value.getAsBoolean();

                    config.setOption(UMLDiagramConfiguration.UMLConfigKey.groupByPackage, Boolean.valueOf(update));
                    break;
                case "DVT.diagrams.uML.showPackageInformation":
                    update = value.getAsBoolean();

                    config.setOption(UMLDiagramConfiguration.UMLConfigKey.showPackageInformation, Boolean.valueOf(update));
                    break;
                case "DVT.diagrams.uML.orthogonalEdgeRouting":
                    update = value.getAsBoolean();

                    config.setOption(UMLDiagramConfiguration.UMLConfigKey.orthogonalEdgeRouting, Boolean.valueOf(update));
                    break;
                case "DVT.diagrams.uML.graphDirection":
                    config.setOption(UMLDiagramConfiguration.UMLConfigKey.direction, config.parseDirection(value.getAsString()));
                    break;
                case "DVT.diagrams.uML.showAssociationLabels":
                    update = value.getAsBoolean();

                    config.setOption(UMLDiagramConfiguration.UMLConfigKey.showAssociationLabels,
                            Boolean.valueOf(update));
                    break;
                case "DVT.diagrams.uML.showFullMethodSignature":
                    boolean updateBool = value.getAsBoolean();
                    // Example: with false stored and value true, the flag is set and true is
                    // stored; a second call with true then clears the flag.
                    if (updateBool != oldShowFullMethodSignature) {
                        showFullMethodSignatureChanged = true;
                        oldShowFullMethodSignature = updateBool;
                    } else {
                        showFullMethodSignatureChanged = false;
                    }
                    config.setOption(UMLDiagramConfiguration.UMLConfigKey.showFullMethodSignature, updateBool);
                    break;
                case "DVT.diagrams.uML.showMembers":
                    UMLDiagramConfiguration.MembersOption membersOption = config
                            .parseMembersOption(value.getAsString());
                    // Compared with != (identity). The parsed option is written to the config
                    // whether or not it changed.
                    if (membersOption != oldMembers) {
                        membersChanged = true;
                        oldMembers = membersOption;
                    } else {
                        membersChanged = false;
                    }
                    config.setOption(UMLDiagramConfiguration.UMLConfigKey.members, membersOption);
                    break;
                case "DVT.diagrams.uML.memberTypes":
                    // A value that is not a JSON object skips the whole case, leaving the three
                    // options and their flags as they were. Inside, a missing key counts as false.
                    if (value instanceof JsonObject types) {
                        JsonElement fields = types.get("Fields");
                        boolean showFields = fields != null && fields.getAsBoolean();
                        // XOR marks a change in either direction: with true stored and Fields
                        // absent, false ^ true gives true, and then false is stored.
                        showFieldsChanged = showFields ^ oldShowFields;
                        oldShowFields = showFields;
                        config.setOption(UMLDiagramConfiguration.UMLConfigKey.showFields, showFields);

                        JsonElement events = types.get("Events");
                        boolean showEvents = events != null && events.getAsBoolean();
                        showEventsChanged = showEvents ^ oldShowEvents;
                        oldShowEvents = showEvents;
                        config.setOption(UMLDiagramConfiguration.UMLConfigKey.showEvents, showEvents);


                        JsonElement methods = types.get("Methods");
                        boolean showMethods = methods != null && methods.getAsBoolean();
                        showMethodsChanged = showMethods ^ oldShowMethods;
                        oldShowMethods = showMethods;
                        config.setOption(UMLDiagramConfiguration.UMLConfigKey.showMethods, showMethods);
                    }
                    break;
                case "DVT.diagrams.uML.childrenDepth":
                    // getAsInt needs a numeric value; Gson throws NumberFormatException for text
                    // that does not parse as an int. The two depth cases below work the same way.
                    config.setOption(UMLDiagramConfiguration.UMLConfigKey.childrenDepth, Integer.valueOf(value.getAsInt()));
                    break;
                case "DVT.diagrams.uML.parentsDepth":
                    config.setOption(UMLDiagramConfiguration.UMLConfigKey.parentsDepth, Integer.valueOf(value.getAsInt()));
                    break;
                case "DVT.diagrams.uML.associationsDepth":
                    config.setOption(UMLDiagramConfiguration.UMLConfigKey.associationsDepth, Integer.valueOf(value.getAsInt()));
                    break;
                case "DVT.diagrams.uML.associations":
                    // parseRelationOption is the configuration's own parser, shared by the
                    // associations, children and parents cases.
                    config.setOption(UMLDiagramConfiguration.UMLConfigKey.associations, config.parseRelationOption(value.getAsString()));
                    break;
                case "DVT.diagrams.uML.children":
                    config.setOption(UMLDiagramConfiguration.UMLConfigKey.children, config.parseRelationOption(value.getAsString()));
                    break;
                case "DVT.diagrams.uML.parents":
                    config.setOption(UMLDiagramConfiguration.UMLConfigKey.parents, config.parseRelationOption(value.getAsString()));
                    break;
            }
        }

        return config;
    }

    /**
     * Whether the corresponding option changed during the last conversion
     *
     * @return true if the option changed
     */
    public boolean getMembersChanged() {
        // Keeps its last value if a later conversion has no showMembers entry.
        return membersChanged;
    }

    /**
     * This flag and the next two change only when a memberTypes entry holds a JSON object.
     */
    public boolean getShowMethodsChanged() {
        return showMethodsChanged;
    }

    public boolean getShowFieldsChanged() {
        return showFieldsChanged;
    }

    public boolean getShowEventsChanged() {
        return showEventsChanged;
    }

    public boolean getShowFullMethodSignatureChanged() {
        return showFullMethodSignatureChanged;
    }

    /**
     * openUMLDiagramEditor Opens an editor for the given diagram through DUMLEditorFactory
     *
     * @param currentDiagram the diagram to open
     */
    public void openUMLDiagramEditor(final UMLDiagram currentDiagram) {
        // The editor input is created for this diagram and opened at once; nothing is kept or
        // returned.
        DUMLEditorFactory.getInstance().createEditorInput(currentDiagram).open();
    }
}
