package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;
import java.util.Map;

/**
 * Carries the decoration kind for each string key, exactly as given by the caller.
 */
public class FileDecorationsParams {

    /**
     * Serialized as a JSON object whose property names are the map keys.
     */
    @SerializedName("decorations")
    private Map<String, DecorationKind> decorations;

    public Map<String, DecorationKind> getDecorations() {
        return decorations;
    }

    public FileDecorationsParams(Map<String, DecorationKind> decorations) {
        this.decorations = decorations;
    }
}
