/*
 * Pairs two lists of code template data, one custom and one default, serialized under the names
 * customTemplates and defaultTemplates.
 */
package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The custom and default code templates
 */
@SuppressWarnings("unused")
public class CodeTemplatesResponse {

    @SerializedName("customTemplates")
    private List<CodeTemplateData> customTemplates;

    @SerializedName("defaultTemplates")
    private List<CodeTemplateData> defaultTemplates;

    /**
     * Stores both list references as given, without copying, so later changes to the caller's
     * lists show through the getters.
     */
    public CodeTemplatesResponse(List<CodeTemplateData> customTemplates, List<CodeTemplateData> defaultTemplates) {
        this.customTemplates = customTemplates;
        this.defaultTemplates = defaultTemplates;
    }

    public List<CodeTemplateData> getCustomTemplates() {
        return customTemplates;
    }

    public List<CodeTemplateData> getDefaultTemplates() {
        return defaultTemplates;
    }

}
