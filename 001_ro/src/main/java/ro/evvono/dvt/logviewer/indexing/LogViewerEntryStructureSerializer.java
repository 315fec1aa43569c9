/*
 * Converts one entry structure to and from a flat JSON object with name, enabled and structure
 * strings. Reading goes through LogViewerEntryStructure.create, so every loaded structure is
 * validated and compiled, and one that fails turns into a JsonParseException.
 */
package ro.evvono.dvt.logviewer.indexing;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Serializes the structure objects into Gson format
 * 
 */
public enum LogViewerEntryStructureSerializer implements JsonDeserializer<LogViewerEntryStructure>,
                                                          JsonSerializer<LogViewerEntryStructure> {

    INSTANCE;

    @Override
    public JsonElement serialize(LogViewerEntryStructure structure,
                                 Type classOfT,
                                 JsonSerializationContext context) {
        JsonObject jsonEntryStructure = new JsonObject();
        jsonEntryStructure.addProperty("name", structure.getName());
        // toString gives lower case, for example auto, which fromString reads back to the same
        // state.
        jsonEntryStructure.addProperty("enabled", structure.getEnabledState().toString());
        jsonEntryStructure.addProperty("structure", structure.getStructure());
        return jsonEntryStructure;
    }

    @Override
    public LogViewerEntryStructure deserialize(JsonElement json,
                                               Type typeOfT,
                                               JsonDeserializationContext context) throws JsonParseException {
        JsonObject jsonEntryStructure = json.getAsJsonObject();

        String name = null;
        JsonElement jsonNameElement = jsonEntryStructure.get("name");
        // A missing name stays null; a missing structure also stays null, and create then rejects
        // it as empty.
        if (jsonNameElement != null) {
            name = jsonNameElement.getAsString();
        }
        String structure = null;
        JsonElement jsonStructureElement = jsonEntryStructure.get("structure");

        if (jsonStructureElement != null) {
            structure = jsonStructureElement.getAsString();
        }
        // A missing enabled key means TRUE, whereas a present but unrecognised value means FALSE
        // through fromString.
        LogViewerEntryStructureEnabledState enabled = LogViewerEntryStructureEnabledState.TRUE;
        JsonElement jsonEnabledElement = jsonEntryStructure.get("enabled");
        if (jsonEnabledElement != null) {
            enabled = LogViewerEntryStructureEnabledState.fromString(jsonEnabledElement.getAsString());
        }

        LogViewerEntryStructure entryStructure = LogViewerEntryStructure.create(name, structure, enabled);
        // create has already logged the reason; this exception stops the surrounding category from
        // loading, since the category deserializer does not catch it.
        if (entryStructure == null) {
            throw new JsonParseException("Failed to deserialize the entry structures!");
        }
        return entryStructure;

    }


}
