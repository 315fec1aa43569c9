/*
 * Converts JSON into an LSP Diagnostic, turning its data member into a DVTProblemData instead of
 * leaving it generic.
 */
package ro.evvono.dvt.test;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import org.eclipse.lsp4j.Diagnostic;

import ro.evvono.dvt.ls.JSONConverter;

public final class DiagnosticDeserializer implements JsonDeserializer<Diagnostic> {
	public Diagnostic deserializeDiagnostic(JsonElement json, Type type, JsonDeserializationContext cxt)
			throws JsonParseException {

		JsonObject object = json.getAsJsonObject();
		// Removes data from the object before conversion, so the generic converter never sees it.
		// Note that this changes the JSON object passed in.
		JsonElement data = object.has("data") ? object.remove("data") : null;
		Diagnostic d = JSONConverter.INSTANCE.toModel(object, Diagnostic.class);

		// If data is absent, JSON null or not an object, the diagnostic's data stays unset.
		if (data != null && !data.isJsonNull() && data.isJsonObject()) {
			DVTProblemData pData = JSONConverter.INSTANCE.toModel(data, DVTProblemData.class);
			d.setData(pData);
		}

		return d;
	}

	@Override
	public Diagnostic deserialize(JsonElement json, Type type, JsonDeserializationContext requester)
			throws JsonParseException {
		return deserializeDiagnostic(json, type, requester);
	}

}
