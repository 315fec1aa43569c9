/*
 * Converts a Gson JsonElement shaped as {"toolName": string, "input": object} into
 * AIAssistantInvokeToolParams. Gson calls deserialize, which passes the same arguments on to
 * parseInvokeToolParams. parseToolParams performs the same steps and raises the same error
 * message. The type and context arguments are accepted but never read.
 */
package ro.evvono.dvt.ls;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import java.lang.reflect.Type;
import ro.evvono.dvt.ai.model.params.AIAssistantInvokeToolParams;

public class AIInvokeToolParamsDeserializer implements JsonDeserializer<AIAssistantInvokeToolParams> {

  public AIAssistantInvokeToolParams parseInvokeToolParams(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
    // getAsJsonObject throws IllegalStateException when the element is not an object, so arrays
    // and primitives fail before any field is read.
    JsonObject jsonObject = json.getAsJsonObject();
    String toolName = jsonObject.get("toolName").getAsString();
    JsonElement inputElement = jsonObject.get("input");
    // The instanceof test also rejects a missing field (null) and JsonNull; for example, "input":
    // [1] raises JsonParseException.
    if (!(inputElement instanceof JsonObject)) {
      throw new JsonParseException(
        "Deserializing AI tool parameters failed: Field 'input' is not a JSON Object.");
    }
    JsonObject input = (JsonObject) inputElement;
    return new AIAssistantInvokeToolParams(toolName, input);
  }

  @Override
  public AIAssistantInvokeToolParams deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
    return parseInvokeToolParams(json, typeOfT, context);
  }


	public AIAssistantInvokeToolParams parseToolParams(JsonElement element, Type type, JsonDeserializationContext context)
			throws JsonParseException {
		
		JsonObject overallObject = element.getAsJsonObject();
		
		String toolName = overallObject.get("toolName").getAsString();
		
		JsonElement inputElement = overallObject.get("input");
		if (inputElement instanceof JsonObject) {
			return new AIAssistantInvokeToolParams(toolName, (JsonObject)inputElement);
		} else {
			throw new JsonParseException("Deserializing AI tool parameters failed: Field 'input' is not a JSON Object.");
		}
	}

}
