/*
 * Converts a category to and from a JSON object with a categoryName string and a structures array,
 * handing each array element to the context for LogViewerEntryStructure. The location field is
 * neither written nor read, so a category read back always has the default location.
 */
package ro.evvono.dvt.logviewer.indexing;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Serializes the category from/to Gson format
 */
public enum LogViewerEntryStructureCategorySerializer implements JsonDeserializer<LogViewerEntryStructureCategory>,
                                                                 JsonSerializer<LogViewerEntryStructureCategory>
{

    /**
     * A single-constant enum, so one shared, stateless instance can be registered with Gson.
     */
    INSTANCE;

    @Override
    public JsonElement serialize(LogViewerEntryStructureCategory category, Type classOfT, JsonSerializationContext context) {
        JsonObject jsonEntryStructureCategory = new JsonObject();
        jsonEntryStructureCategory.addProperty("categoryName", category.getName());
        JsonArray jsonEntryStructures = new JsonArray();
        // Elements are written in the insertion order of the category's set, and read back in
        // array order.
        for (LogViewerEntryStructure entryStructure : category.getStructures()) {
            JsonElement jsonEntryStructure = context.serialize(entryStructure, LogViewerEntryStructure.class);
            jsonEntryStructures.add(jsonEntryStructure);
        }
        jsonEntryStructureCategory.add("structures", jsonEntryStructures);

        return jsonEntryStructureCategory;
    }

    @Override
    public LogViewerEntryStructureCategory deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject jsonEntryStructureCategory = json.getAsJsonObject();

        // A missing or JSON-null categoryName leaves the name null.
        String categoryName = null;
        JsonElement jsonCategoryName = jsonEntryStructureCategory.get("categoryName");
        if (jsonCategoryName != null && !jsonCategoryName.isJsonNull()) {
            categoryName = jsonCategoryName.getAsString();
        }

        // A missing or non-array structures element yields an empty set; structures with equal
        // text collapse into the first one, because equality compares structure text.
        Set<LogViewerEntryStructure> structures = new LinkedHashSet<>();

        JsonElement jsonEntryStructures = jsonEntryStructureCategory.get("structures");
        if ((jsonEntryStructures != null) && (jsonEntryStructures.isJsonArray())) {
            for (JsonElement jsonEntryStructure : jsonEntryStructures.getAsJsonArray()) {
                // If the context's structure deserializer throws, the exception is not caught
                // here, so the whole category fails to load.
                structures.add(context.deserialize(jsonEntryStructure, LogViewerEntryStructure.class));
            }
        }

        return new LogViewerEntryStructureCategory(categoryName, structures);
    }

}
