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

/**
 * Single-instance holder for stateless helpers that validate tool arguments against input schemas
 * and read optional argument members.
 */
public enum SchemaUtils {

	INSTANCE;
	
	/**
	 * Computes validation errors for the given JSON object
	 * based on the provided JSON schema.
	 *
	 * <p>This method converts the JSON object to its string
	 * representation and validates it against the given JSON
	 * schema using a JSON schema validator.
	 *
	 * @param jsonStr the schema represented as a string
	 * @param json the JSON object to validate
	 * @return a list of validation errors; empty if the JSON
	 *         object is valid or the schema could not be created
	 */
	public List<com.networknt.schema.Error> computeValidationErrors(String jsonStr, JsonObject json) {
		Schema schema = getJsonSchema(jsonStr);
		if(schema == null) {
			return Collections.emptyList();
		}
		// The Gson object is serialized to text because the validator parses its input with
		// Jackson, not Gson.
		return schema.validate(
			json.toString(), 
			InputFormat.JSON
		);
	}

	/**
	 * Creates a JSON schema representation from the
	 * provided input string.
	 *
	 * <p>The input string is expected to contain a
	 * schema definition compatible with the configured
	 * JSON schema parser.
	 *
	 * @param json the schema definition as a JSON string
	 * @return the constructed {@link Schema} instance
	 */
	public Schema getJsonSchema(String json) {
		// A new registry is built on every call. The OpenAPI 3.0 dialect decides how keywords are
		// interpreted, such as its nullable keyword.
		SchemaRegistry registry =
			SchemaRegistry.withDialect(Dialects.getOpenApi30());
		if(registry == null)
			return null;
		
		return registry.getSchema(json);
	}

	/**
	 * Converts a JSON schema string into an {@link AIToolInputJsonSchema}
	 * instance.
	 *
	 * <p>If the provided schema string is {@code null},
	 * this method returns {@code null}. The schema string
	 * is first parsed into a {@link Schema} object, and then
	 * its root schema node is transformed into an internal
	 * {@link AIToolInputJsonSchema} representation.
	 *
	 * @param schemaStr the JSON schema definition as a string;
	 *        may be {@code null}
	 * @return the converted {@link AIToolInputJsonSchema},
	 *         or {@code null} if the input schema string is {@code null}
	 */
	public AIToolInputJsonSchema convertSchema(String schemaStr) {
		if(schemaStr == null) {
			return null;
		}
		
		Schema schema = getJsonSchema(schemaStr);
		if(schema == null)
			return null;
		
		return convertNode(schema.getSchemaNode());
	}

	/**
	 * Retrieves an optional boolean property from a JSON object.
	 *
	 * <p>If the specified member does not exist or cannot be
	 * converted to a boolean value, the provided default value
	 * is returned.
	 *
	 * @param args the JSON object containing the input arguments
	 * @param member the name of the member to retrieve
	 * @param defaultValue the value to return if the member
	 *        is missing or invalid
	 * @return the boolean value of the member if available and valid;
	 *         otherwise the default value
	 */
	public boolean getOptionalBooleanMember(
			JsonObject args, 
			String member, 
			boolean defaultValue
	) {
		// The catch covers JsonNull, arrays and objects, which return the default. A string such
		// as "yes" does not throw and reads as false.
		try {
			JsonElement elem = args.get(member);
			return elem == null ? defaultValue : elem.getAsBoolean();
		} catch(Exception ex) {
			return defaultValue;
		}
	}

	/**
	 * Retrieves an optional integer property from a JSON object.
	 *
	 * <p>If the specified member does not exist or cannot be
	 * converted to an integer value, the provided default value
	 * is returned.
	 *
	 * @param args the JSON object containing the input arguments
	 * @param member the name of the member to retrieve
	 * @param defaultValue the value to return if the member
	 *        is missing or invalid
	 * @return the integer value of the member if available and valid;
	 *         otherwise the default value
	 */
	public int getOptionalIntegerMember(
			JsonObject args, 
			String member, 
			int defaultValue
	) {
		try {
			JsonElement elem = args.get(member);
			// A numeric string such as "12" reads as 12, and 3.7 truncates to 3. A non-numeric
			// string like "abc" returns the default.
			return elem == null ? defaultValue : elem.getAsInt();
		} catch(Exception ex) {
			return defaultValue;
		}
	}

	/**
	 * Retrieves an optional string property from a JSON object.
	 *
	 * <p>If the specified member does not exist or cannot be
	 * converted to a string value, the provided default value
	 * is returned.
	 *
	 * @param args the JSON object containing the input arguments
	 * @param member the name of the member to retrieve
	 * @param defaultValue the value to return if the member
	 *        is missing or invalid
	 * @return the string value of the member if available and valid;
	 *         otherwise the default value
	 */
	public String getOptionalStringMember(
			JsonObject args, 
			String member, 
			String defaultValue
	) {
		try {
			JsonElement elem = args.get(member);
			// Numbers and booleans come back as their text, e.g. 5 becomes "5". JsonNull, arrays
			// and objects return the default.
			return elem == null ? defaultValue : elem.getAsString();
		} catch(Exception ex) {
			return defaultValue;
		}
	}
	
	/**
	 * Recursively converts a JSON schema node into an
	 * {@link AIToolInputJsonSchema} representation.
	 *
	 * <p>The conversion processes common JSON schema keywords,
	 * including type, description, enumeration values,
	 * required properties, object properties, and array items.
	 * Enumeration values are converted into native Java values
	 * according to their JSON representation:
	 *
	 * <ul>
	 *   <li>textual values are converted to {@link String}</li>
	 *   <li>numeric values are converted to {@link Number}</li>
	 *   <li>boolean values are converted to {@link Boolean}</li>
	 *   <li>all other values fall back to their string representation</li>
	 * </ul>
	 *
	 * @param schemaNode the JSON schema node to convert
	 * @return the converted {@link AIToolInputJsonSchema},
	 *         or {@code null} if the provided node is {@code null}
	 *         or missing
	 */
	private AIToolInputJsonSchema convertNode(JsonNode schemaNode) {
		if(schemaNode == null || schemaNode.isMissingNode())
			return null;

		AIToolInputJsonSchema schema = new AIToolInputJsonSchema();

		if(schemaNode.has("type")) {
			schema.setType(schemaNode.get("type").asText());
		}

		if(schemaNode.has("description")) {
			schema.setDescription(
				schemaNode.get("description").asText()
			);
		}

		if(schemaNode.has("enum")) {

			List<Object> enumValues = new ArrayList<>();

			// Enum values keep their order from the schema.
			for(JsonNode enumNode : schemaNode.get("enum")) {

				if(enumNode.isTextual()) {
					enumValues.add(enumNode.asText());
				} else if(enumNode.isNumber()) {
					// numberValue keeps the parsed numeric type instead of forcing a single one,
					// such as Integer versus Double.
					enumValues.add(enumNode.numberValue());
				} else if(enumNode.isBoolean()) {
					enumValues.add(enumNode.asBoolean());
				} else {
					// Null, object and array entries are kept as JSON text, e.g. a null entry
					// becomes "null".
					enumValues.add(enumNode.toString());
				}
			}

			schema.setEnumValues(enumValues);
		}

		if(schemaNode.has("required")) {

			List<String> required = new ArrayList<>();

			for(JsonNode reqNode : schemaNode.get("required")) {
				required.add(reqNode.asText());
			}

			schema.setRequired(required);
		}

		// A LinkedHashMap keeps properties in declaration order. A properties member that is not
		// an object is ignored.
		if(schemaNode.has("properties") &&
				schemaNode.get("properties").isObject()) {

			Map<String, AIToolInputJsonSchema> props =
				new LinkedHashMap<>();

			schemaNode.get("properties")
					.properties()
					.forEach(entry ->
						props.put(
							entry.getKey(),
							convertNode(entry.getValue())
						)
					);

			schema.setProperties(props);
		}

		// Items are converted as a single nested schema, with the same recursion as properties.
		if(schemaNode.has("items")) {
			schema.setItems(
				convertNode(schemaNode.get("items"))
			);
		}

		return schema;
	}
}
