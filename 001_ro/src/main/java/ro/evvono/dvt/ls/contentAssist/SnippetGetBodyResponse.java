package ro.evvono.dvt.ls.contentAssist;

import com.google.gson.annotations.SerializedName;

/**
 * Filled by Gson from the client's reply; absent keys leave the fields null.
 */
public class SnippetGetBodyResponse {

    @SerializedName("body")
    private String body;

    @SerializedName("defaultBody")
    private String defaultBody;

    public String getBody() {
        return body;
    }

    public String getDefaultBody() {
        return defaultBody;
    }
}
