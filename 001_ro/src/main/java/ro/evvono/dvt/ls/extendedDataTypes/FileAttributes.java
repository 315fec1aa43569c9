package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

public class FileAttributes {

    @SerializedName("language")
    private String language;

    @SerializedName("languageSyntax")
    private String languageSyntax;

    @SerializedName("languageId")
    private String languageId;

    public String getLanguage() {
        return language;
    }

    public String getLanguageSyntax() {
        return languageSyntax;
    }

    public String getLanguageId() {
        return languageId;
    }
}
