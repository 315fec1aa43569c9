package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

/**
 * The kind is a plain int on the wire; line and character are stored as given.
 */
public class AnnotationsParams {

    @SerializedName("kind")
    private int kind;

    @SerializedName("text")
    private String text;

    @SerializedName("line")
    private int line;

    @SerializedName("character")
    private int character;

    public AnnotationsParams(int kind, String text, int line, int character) {
        this.kind = kind;
        this.text = text;
        this.line = line;
        this.character = character;
    }
}
