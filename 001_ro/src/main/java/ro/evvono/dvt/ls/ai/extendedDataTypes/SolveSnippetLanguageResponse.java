package ro.evvono.dvt.ls.ai.extendedDataTypes;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * Gson response listing language names under the key languages.
 */
public class SolveSnippetLanguageResponse {

    @SerializedName("languages")
    private List<String> languages;

    public SolveSnippetLanguageResponse(List<String> languages) {
        this.languages = languages;
    }
}
