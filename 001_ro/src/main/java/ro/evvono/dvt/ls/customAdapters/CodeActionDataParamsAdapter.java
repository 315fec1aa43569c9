/*
 * Converts CodeActionDataParams to and from a JSON object with the keys "kind", "displayMessage",
 * "isRefactoringOperation" and "additionalData". The kind is stored as its enum ordinal. When
 * reading, additionalData is first parsed as a generic Object. After the whole object has been
 * read, it is converted to the concrete params class that the kind selects, so the order of keys
 * in the input does not matter.
 */
package ro.evvono.dvt.ls.customAdapters;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import ro.evvono.dvt.ls.JSONConverter;
import ro.evvono.dvt.ls.extendedDataTypes.CodeActionDataParams;
import ro.evvono.dvt.ls.extendedDataTypes.CodeActionProposalKind;
import ro.evvono.dvt.ls.extendedDataTypes.codeActions.AddCodeActionAdditionalDataParams;
import ro.evvono.dvt.ls.extendedDataTypes.codeActions.AdditionalDataParams;
import ro.evvono.dvt.ls.extendedDataTypes.codeActions.ChangeMethodSignatureDataParams;
import ro.evvono.dvt.ls.extendedDataTypes.codeActions.ExtractToFileAdditionalDataParams;

public class CodeActionDataParamsAdapter extends TypeAdapter<CodeActionDataParams> {

    @Override
    public void write(JsonWriter out, CodeActionDataParams value) throws IOException {
        out.beginObject();
        out.name("kind");
        // A missing kind is written as JSON null, and read back as null.
        if (value.getKind() == null) {
            out.nullValue();
        } else {
            // Stores the ordinal, so reordering or inserting CodeActionProposalKind constants
            // changes which kind earlier JSON decodes to.
            out.value(value.getKind().ordinal());
        }
        out.name("displayMessage");
        out.value(value.getText());
        out.name("isRefactoringOperation");
        out.value(value.getEnabled());
        out.name("additionalData");
        // Goes through a JSON tree built by the shared Gson, so the fields written are those of
        // the value's runtime class.
        JSONConverter.INSTANCE.getGson().toJson(JSONConverter.INSTANCE.getGson().toJsonTree(value.getAdditionalData()), out);
        out.endObject();
    }

    @Override
    public CodeActionDataParams read(JsonReader in) throws IOException {
        // These defaults stand when a key is absent; for example, a missing
        // "isRefactoringOperation" reads as false.
        CodeActionProposalKind type = null;
        boolean isRefactoring = false;
        String displayMessage = null;
        Object additionalData = null;

        in.beginObject();
        while(in.hasNext()) {
            switch (in.nextName()) {
                case "kind":
                    if (in.peek() == JsonToken.NULL) {
                        in.nextNull();
                        break;
                    }
                    int storedType = in.nextInt();
                    // An ordinal equal to or above the number of constants leaves type null; with
                    // 5 constants, a stored 7 yields no kind and no additional data.
                    if (storedType < CodeActionProposalKind.values().length) {
                        type = CodeActionProposalKind.values()[storedType];
                    }
                    break;
                case "isRefactoringOperation":
                    isRefactoring = in.nextBoolean();
                    break;
                case "displayMessage":
                    displayMessage = in.nextString();
                    break;
                case "additionalData":
                    additionalData = JSONConverter.INSTANCE.toModel(in, Object.class);
                    break;
                // Unknown keys are skipped, so extra fields from the client do not break parsing.
                default:
                    in.skipValue();
            }
        }
        // The conversion runs after the loop because "kind" may appear after "additionalData" in
        // the input.
        AdditionalDataParams additionalDataParams = createAdditionalDataParams(type, additionalData);
        in.endObject();
        return new CodeActionDataParams(type, displayMessage, additionalDataParams, isRefactoring);
    }

    /**
     * Serializes the generic value back to JSON and parses it as the class that matches the kind;
     * for example, ADD_PORT_QUICK_FIX gives an AddCodeActionAdditionalDataParams. A null type, or
     * any kind not listed, returns null.
     */
    private AdditionalDataParams createAdditionalDataParams(CodeActionProposalKind type, Object additionalData) {
        if (type == null) {
            return null;
        }
        switch (type) {
            case EXTRACT_TO_MODULE_REFACTOR:
            case MOVE_SELECTION_REFACTOR:
                return JSONConverter.INSTANCE.toModel(JSONConverter.INSTANCE.getGson().toJson(additionalData),
                        ExtractToFileAdditionalDataParams.class);
            case ADD_PORT_QUICK_FIX:
            case ADD_PARAMETER_QUICK_FIX:
            case ADD_GENERIC_QUICK_FIX:
            case ADD_PORT_REFACTOR:
            case ADD_PARAMETER_REFACTOR:
            case ADD_GENERIC_REFACTOR:
                return JSONConverter.INSTANCE.toModel(JSONConverter.INSTANCE.getGson().toJson(additionalData),
                        AddCodeActionAdditionalDataParams.class);
            case CHANGE_METHOD_SIGNATURE:
                return JSONConverter.INSTANCE.toModel(JSONConverter.INSTANCE.getGson().toJsonTree(additionalData),
                        ChangeMethodSignatureDataParams.class);
        }
        return null;
    }
}
