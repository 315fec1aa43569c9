package ro.evvono.dvt.ls.ai.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

/**
 * Gson response holding the scope as a single string.
 */
public class SolveSnippetCursorScopeResponse {

    @SerializedName("scope")
    private String scope;

    public SolveSnippetCursorScopeResponse(String scope) {
        this.scope = scope;
    }
}
