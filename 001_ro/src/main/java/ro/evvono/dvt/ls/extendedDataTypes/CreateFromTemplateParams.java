/*
 * Pairs a text document position with a template path, serialized under textDocumentPosition and
 * templatePath. Both are set once in the constructor and only read afterwards, and both take part
 * in equality and hashing.
 */
package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import org.eclipse.lsp4j.TextDocumentPositionParams;

/**
 * Parameters to create code from template
 */
@SuppressWarnings("unused")
public class CreateFromTemplateParams {

    /** the textDocument Position */
    @SerializedName("textDocumentPosition")
    private TextDocumentPositionParams textDocumentPosition;
    
    /** the template path */
    @SerializedName("templatePath")
    private String templatePath;
    
    /**
     * Stores both references as given; no null check is made on either.
     */
    public CreateFromTemplateParams(TextDocumentPositionParams textDocumentPosition, String templatePath) {
    	this.textDocumentPosition = textDocumentPosition;
    	this.templatePath = templatePath;
	}
    
    public TextDocumentPositionParams getTextDocumentPosition() {
		return textDocumentPosition;
	}
    
    public String getTemplatePath() {
		return templatePath;
	}
    
    @Override
    public int hashCode() {
        // Delegates to the hash code of the position object, in step with equals delegating to its
        // equals.
        return Objects.hash(this.templatePath, this.textDocumentPosition);
    }
    
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        CreateFromTemplateParams other = (CreateFromTemplateParams) obj;
        // Null template paths or null positions on both sides count as equal through
        // Objects.equals.
        if (Objects.equals(this.templatePath, other.templatePath) && Objects.equals(this.textDocumentPosition, other.textDocumentPosition)) {
            return true;
        }
        return false;
    }
    

    
}
