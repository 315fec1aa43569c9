package ro.evvono.dvt.ls.extendedDataTypes;

import java.util.Objects;

import com.google.gson.annotations.SerializedName;

/**
 * Language of one workspace file: the client's language id and the language syntax the build
 * gives it.
 */
public class FileAttributes {

    @SerializedName("languageSyntax")
    private String languageSyntax;

    @SerializedName("languageId")
    private String languageId;

    @SerializedName("decorationKind")
    private DecorationKind decorationKind;

    public String getLanguageSyntax() {
        return languageSyntax;
    }

    public String getLanguageId() {
        return languageId;
    }

    public DecorationKind getDecorationKind() {
        return decorationKind;
    }

    public FileAttributes(String languageSyntax, String languageId, DecorationKind decorationKind) {
        this.languageSyntax = languageSyntax;
        this.languageId = languageId;
        this.decorationKind = decorationKind;
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal instances hash alike.
        return Objects.hash(languageSyntax, languageId, decorationKind);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // instanceof also admits subclasses and rejects null.
        if (!(obj instanceof FileAttributes)) {
            return false;
        }
        FileAttributes other = (FileAttributes) obj;
        // Any of the three fields may be null and still compare; decorationKind is compared by
        // identity.
        return Objects.equals(languageSyntax, other.languageSyntax) && Objects.equals(languageId, other.languageId)
                && decorationKind == other.decorationKind;
    }
}
