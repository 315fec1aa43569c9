/*
 * A recursive JSON Schema node that Gson writes under the keys type, properties, items, required,
 * enum and description. Nested schemas hang off properties, one per named field, and off items,
 * the element schema of an array. A tool's whole input shape is therefore one tree of these
 * objects, built through the setters.
 */
package ro.evvono.dvt.ai.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class AIToolInputJsonSchema {

    @SerializedName("type")
    private String type;

    /**
     * Maps each property name to its own schema, which may itself carry properties or items.
     */
    @SerializedName("properties")
    private Map<String, AIToolInputJsonSchema> properties;

    @SerializedName("items")
    private AIToolInputJsonSchema items;

    @SerializedName("required")
    private List<String> required;

    /**
     * Stored under the JSON key enum, which Java can't use as a field name because it is a
     * reserved word. The Object elements allow strings and numbers to sit in the same list.
     */
    @SerializedName("enum")
    private List<Object> enumValues;

    @SerializedName("description")
    private String description;

    public AIToolInputJsonSchema() {

    }

    public AIToolInputJsonSchema(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Map<String, AIToolInputJsonSchema> getProperties() {
        return properties;
    }

    public void setProperties(Map<String, AIToolInputJsonSchema> properties) {
        this.properties = properties;
    }

    public AIToolInputJsonSchema getItems() {
        return items;
    }

    public void setItems(AIToolInputJsonSchema items) {
        this.items = items;
    }

    public List<String> getRequired() {
        return required;
    }

    public void setRequired(List<String> required) {
        this.required = required;
    }

    public List<Object> getEnumValues() {
        return enumValues;
    }

    public void setEnumValues(List<Object> enumValues) {
        this.enumValues = enumValues;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        // Children print through their own toString, so the output nests. Only description is
        // wrapped in quotes.
        return "JSONSchema{type="
                + type
                + ", properties="
                + properties
                + ", items="
                + items
                + ", required="
                + required
                + ", enumValues="
                + enumValues
                + ", description='"
                + description
                + '\''
                + '}';
    }

}
