package ro.evvono.dvt.ls;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import ro.evvono.dvt.ai.model.params.AIAssistantInvokeToolParams;

public class AIInvokeToolParamsDeserializer implements JsonDeserializer<AIAssistantInvokeToolParams> {

	public AIAssistantInvokeToolParams parseToolParams(JsonElement element, Type type, JsonDeserializationContext context)
			throws JsonParseException {
		
		// Assumes the top-level element is a JSON object; any other shape makes Gson throw here
		// rather than return null.
		JsonObject overallObject = element.getAsJsonObject();
		
		String toolName = overallObject.get("toolName").getAsString();
		
		JsonElement inputElement = overallObject.get("input");
		// A missing "input" yields null, which fails this instanceof check, so absent and
		// non-object inputs are both rejected.
		if (inputElement instanceof JsonObject) {
			return new AIAssistantInvokeToolParams(toolName, (JsonObject)inputElement);
		} else {
			throw new JsonParseException("Deserializing AI tool parameters failed: Field 'input' is not a JSON Object.");
		}
	}

	@Override
	public AIAssistantInvokeToolParams deserialize(JsonElement element, Type type, JsonDeserializationContext context)
			throws JsonParseException {
		return parseToolParams(element, type, context);
	}

}
