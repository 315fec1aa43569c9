/*
 * Gson-mapped description of a tool: its name, display name, description and input schema, plus
 * whether using it needs confirmation and the confirmation message. The fields are public, and the
 * constructor stores each argument unchanged, including the schema reference.
 */
package ro.evvono.dvt.ai.model;

import com.google.gson.annotations.SerializedName;

public class Tool {
    @SerializedName("name") public String name;
    @SerializedName("displayName") public String displayName;
    @SerializedName("description") public String description;
    @SerializedName("needsConfirmation") public boolean needsConfirmation;
    @SerializedName("confirmationMessage") public String confirmationMessage;
    @SerializedName("inputSchema") public AIToolInputJsonSchema inputSchema;

    public Tool(String name, String displayName, String description, boolean needsConfirmation,
                String confirmationMessage, AIToolInputJsonSchema inputSchema) {
        this.name = name;
        this.displayName = displayName;
        this.description = description;
        this.needsConfirmation = needsConfirmation;
        this.confirmationMessage = confirmationMessage;
        this.inputSchema = inputSchema;
    }
}
