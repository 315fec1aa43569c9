/*
 * A tool definition made of a name, a display name, a description, a needsConfirmation flag with
 * its confirmationMessage, and an AIToolInputJsonSchema for its input. The fields are public and
 * have no setters. Gson writes them under the same names.
 */
package ro.evvono.dvt.ai.model;

import com.google.gson.annotations.SerializedName;

public class Tool {

    @SerializedName("name")
    public String name;

    @SerializedName("displayName")
    public String displayName;

    @SerializedName("description")
    public String description;

    @SerializedName("needsConfirmation")
    public boolean needsConfirmation;

    @SerializedName("confirmationMessage")
    public String confirmationMessage;

    /**
     * Root of the schema tree that describes the tool's arguments.
     */
    @SerializedName("inputSchema")
    public AIToolInputJsonSchema inputSchema;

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
