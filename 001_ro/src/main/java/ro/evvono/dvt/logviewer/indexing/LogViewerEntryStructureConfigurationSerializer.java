/*
 * Converts the whole entry-structure configuration to and from a JSON object holding the
 * contentFilters flag, the autoDetected state and a categories array. Category elements are passed
 * to the context for LogViewerEntryStructureCategory in both directions, so their format is
 * decided there. Reading always builds the wrapper through its three-argument constructor, which
 * marks it as configured even when all keys are missing.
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

public enum LogViewerEntryStructureConfigurationSerializer implements JsonDeserializer<LogViewerEntryStructureConfigurationWrapper>,
                                                                      JsonSerializer<LogViewerEntryStructureConfigurationWrapper> {

    INSTANCE;
    

    /**
     * Key names shared by serialize and deserialize; renaming one changes the stored format, and
     * data written under the old key is no longer read.
     */
    private static final String CATEGORIES_KEY = "categories";
    private static final String CONTENT_FILTERS_KEY = "contentFilters";
    private static final String AUTO_DETECTED_KEY = "autoDetected";

    @Override
    public JsonElement serialize(LogViewerEntryStructureConfigurationWrapper entryStructureConfiguration,
                                 Type classOfT,
                                 JsonSerializationContext context) {
        JsonObject jsonEntryStructureConfiguration = new JsonObject();

        // Written as a JSON boolean; deserialize reads it back as a string and parses it.
        jsonEntryStructureConfiguration.addProperty(CONTENT_FILTERS_KEY, entryStructureConfiguration.isContentFilters());
        LogViewerAutoDetectedState autoDetected = entryStructureConfiguration.getAutoDetected();
        // A null state is written as FALSE's text, so every written object carries an autoDetected
        // value.
        jsonEntryStructureConfiguration.addProperty(AUTO_DETECTED_KEY, autoDetected != null ? autoDetected.toString() : LogViewerAutoDetectedState.FALSE.toString());

        JsonArray jsonEntryStructureCategories = new JsonArray();
        for (LogViewerEntryStructureCategory category : entryStructureConfiguration.getCategories()) {
            JsonElement jsonEntryStructureCategory = context.serialize(category, LogViewerEntryStructureCategory.class);
            jsonEntryStructureCategories.add(jsonEntryStructureCategory);
        }
        jsonEntryStructureConfiguration.add(CATEGORIES_KEY, jsonEntryStructureCategories);

        return jsonEntryStructureConfiguration;
    }

    @Override
    public LogViewerEntryStructureConfigurationWrapper deserialize(JsonElement json,
                                                                   Type typeOfT,
                                                                   JsonDeserializationContext context) throws JsonParseException {
        JsonObject jsonEntryStructureConfiguration = json.getAsJsonObject();

        String jsonContentFilters = null;
        JsonElement jsonContentFiltersElement = jsonEntryStructureConfiguration.get(CONTENT_FILTERS_KEY);
        if (jsonContentFiltersElement != null && !jsonContentFiltersElement.isJsonNull()) {
            // getAsString on a JSON boolean yields true or false, which Boolean.parseBoolean turns
            // back into the flag. A missing or null key leaves null, which parses as false, and a
            // string such as TRUE also gives true because the check ignores case.
            jsonContentFilters = jsonContentFiltersElement.getAsString();
        }
        LogViewerAutoDetectedState autoDetected = null;
        JsonElement jsonAutoDetectedElement = jsonEntryStructureConfiguration.get(AUTO_DETECTED_KEY);
        if (jsonAutoDetectedElement != null && !jsonAutoDetectedElement.isJsonNull()) {
            // A missing or null key leaves autoDetected null, which the wrapper's mergeFrom treats
            // as unset and may fill from another configuration.
            autoDetected = LogViewerAutoDetectedState.fromString(jsonAutoDetectedElement.getAsString());
        }

        // The capacity is only an initial size; the set grows as needed.
        Set<LogViewerEntryStructureCategory> categories = new LinkedHashSet<>(4);
        JsonElement jsonEntryStructureCategories = jsonEntryStructureConfiguration.get(CATEGORIES_KEY);
        // Without a categories array the result still holds an empty, modifiable set rather than
        // null.
        if ((jsonEntryStructureCategories == null) || (jsonEntryStructureCategories.isJsonArray() == false)) {
            return new LogViewerEntryStructureConfigurationWrapper(Boolean.parseBoolean(jsonContentFilters), categories, autoDetected);
        }

        for (JsonElement jsonEntryStructureCategory : jsonEntryStructureCategories.getAsJsonArray()) {
            categories.add(context.deserialize(jsonEntryStructureCategory, LogViewerEntryStructureCategory.class));
        }
        return new LogViewerEntryStructureConfigurationWrapper(Boolean.parseBoolean(jsonContentFilters), categories, autoDetected);
    }

}
