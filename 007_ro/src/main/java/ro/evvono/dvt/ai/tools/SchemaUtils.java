/*
 * Single-instance helper built on the networknt validator with the OpenAPI 3.0 dialect. It parses
 * tool input schemas, validates JSON tool input against them, and converts a schema tree into the
 * AIToolInputJsonSchema model for MCP clients. It also reads optional typed members from tool
 * input, falling back to a default when a member is absent or cannot be converted.
 */
package ro.evvono.dvt.ai.tools;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.networknt.schema.InputFormat;
import com.networknt.schema.Schema;
import com.networknt.schema.SchemaRegistry;
import com.networknt.schema.dialect.Dialects;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.ai.model.AIToolInputJsonSchema;

import tools.jackson.databind.JsonNode;

public enum SchemaUtils {
	INSTANCE;

	public List<com.networknt.schema.Error> computeValidationErrors(String schema, JsonObject input) {

		// When no schema is parsed there is nothing to check, so an empty list is returned rather
		// than an error.
		Schema jsonSchema = getJsonSchema(schema);
		if (jsonSchema == null) {
			return Collections.emptyList();
		}

		// Gson and the validator use different JSON models, so the input is passed to the
		// validator as serialized text.
		return jsonSchema.validate(input.toString(), InputFormat.JSON);
	}

	public Schema getJsonSchema(String schema) {
		// A new registry is built on each call; this method keeps none between calls.
		SchemaRegistry registry = SchemaRegistry.withDialect(Dialects.getOpenApi30());
		if (registry == null) {
			return null;
		}
		return registry.getSchema(schema);
	}

	// Convert the JSON Schema document into MCP Inputschema object
	public AIToolInputJsonSchema convertSchema(String schema) {
		if (schema == null)
			return null;

		Schema jsonSchema = getJsonSchema(schema);
		if (jsonSchema == null)
			return null;

		// Conversion starts at the root node and recurses from there.
		return convert(jsonSchema.getSchemaNode());
	}

	public boolean getOptionalBooleanMember(JsonObject input, String memberName, boolean defaultValue) {

		try {
			JsonElement memberElement = input.get(memberName);
			// A JSON null member is a JsonNull rather than Java null. Its getAsBoolean throws, so
			// it also yields defaultValue.
			if (memberElement == null) {
				return defaultValue;
			}
			return memberElement.getAsBoolean();
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/**
	 * Example: {"n":"12"} gives 12, because a string primitive is parsed, while {"n":"x"} gives
	 * defaultValue.
	 */
	public int getOptionalIntegerMember(JsonObject input, String memberName, int defaultValue) {
		try {
			JsonElement memberElement = input.get(memberName);
			if (memberElement == null) {
				return defaultValue;
			}
			return memberElement.getAsInt();
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/**
	 * Numbers and booleans come back as their text; for example, 5 gives "5".
	 */
	public String getOptionalStringMember(JsonObject input, String memberName, String defaultValue) {
		try {
			JsonElement memberElement = input.get(memberName);
			if (memberElement == null) {
				return defaultValue;
			}
			return memberElement.getAsString();
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/**
	 * Copies only type, description, enum, required, properties and items; other keywords are
	 * dropped. Example: {"type":"object","properties":{},"additionalProperties":true} becomes a
	 * model with type object and an empty properties map, and additionalProperties is lost.
	 */
	private AIToolInputJsonSchema convert(JsonNode node) {
		if (node == null || node.isMissingNode()) {
			return null;
		}

		AIToolInputJsonSchema result = new AIToolInputJsonSchema();

		// type
		if (node.has("type")) {
			result.setType(node.get("type").asText());
		}
		// description
		if (node.has("description")) {
			result.setDescription(node.get("description").asText());
		}
		// enum
		if (node.has("enum")) {
			List<Object> enumValues = new ArrayList<>();
			// Each enum value keeps its JSON kind: text becomes a String, numbers a Number,
			// booleans a Boolean. Anything else, such as null or an object, is kept as its JSON
			// text.
			for (JsonNode enumNode : node.get("enum")) {
				if (enumNode.isTextual())
					enumValues.add(enumNode.asText());
				else if (enumNode.isNumber())
					enumValues.add(enumNode.numberValue());
				else if (enumNode.isBoolean())
					enumValues.add(enumNode.asBoolean());
				else
					enumValues.add(enumNode.toString());
			}
			result.setEnumValues(enumValues);
		}
		// required
		if (node.has("required")) {
			List<String> required = new ArrayList<>();
			for (JsonNode reqNode : node.get("required")) {
				required.add(reqNode.asText());
			}
			result.setRequired(required);
		}
		// properties
		if (node.has("properties") && node.get("properties").isObject()) {
			// LinkedHashMap keeps the properties in the order the schema declares them.
			Map<String, AIToolInputJsonSchema> properties = new LinkedHashMap<>();
			node.get("properties").properties()
					.forEach(entry -> properties.put(entry.getKey(), convert(entry.getValue())));

			result.setProperties(properties);
		}

		// items (for arrays)
		if (node.has("items")) {
			// Array item schemas are converted by the same recursion.
			result.setItems(convert(node.get("items")));
		}

		return result;
	}
}
