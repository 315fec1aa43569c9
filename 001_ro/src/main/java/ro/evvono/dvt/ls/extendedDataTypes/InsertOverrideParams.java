/*
 * Mutable JSON-mapped request describing an insertion: a document position, a list of candidate
 * names, an insert option string, a kind and an optional filter text. The constructor fills four
 * of the five fields and leaves filterText null until setFilterText is called. Setters allow any
 * field to change later. equals and hashCode both cover all five fields, so they stay consistent
 * with each other.
 */
package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Objects;

import org.eclipse.lsp4j.TextDocumentPositionParams;

/**
 * Custom data type used to interact with the client to insert override functions.
 *
 */
public class InsertOverrideParams {
    @SerializedName("textDocumentPosition")
    private TextDocumentPositionParams textDocumentPosition;

    @SerializedName("missingCandidates")
    private List<String> missingCandidates;

    @SerializedName("filterText")
    private String filterText;

    @SerializedName("insertOption")
    private String insertOption;

    @SerializedName("kind")
    private OverrideElementKind kind;


    /**
     * The list is stored by reference, so later changes to the caller's list show up in this
     * object and in its hash.
     */
    public InsertOverrideParams(TextDocumentPositionParams textDocumentPosition,
                                List<String> missingCandidateNameList, String insertOption, OverrideElementKind kind) {
        super();
        this.textDocumentPosition = textDocumentPosition;
        this.missingCandidates = missingCandidateNameList;
        this.insertOption = insertOption;
        this.kind = kind;
    }


    public TextDocumentPositionParams getTextDocumentPosition() {
        return textDocumentPosition;
    }

    public void setTextDocumentPosition(TextDocumentPositionParams textDocumentPosition) {
        this.textDocumentPosition = textDocumentPosition;
    }

    public List<String> getMissingCandidates() {
        return missingCandidates;
    }

    public void setMissingCandidates(List<String> missingCandidateNameList) {
        this.missingCandidates = missingCandidateNameList;
    }

    public String getInsertOption() {
        return insertOption;
    }

    public void setInsertOption(String insertOption) {
        this.insertOption = insertOption;
    }

    public String getFilterText() {
        return filterText;
    }

    public void setFilterText(String filterText) {
        this.filterText = filterText;
    }

    public OverrideElementKind getKind() {
        return kind;
    }

    public void setKind(OverrideElementKind kind) {
        this.kind = kind;
    }

    @Override
    public int hashCode() {
        // Objects.hash counts null fields as 0, so a new instance with no filter text still hashes
        // without error.
        return Objects.hash(filterText, insertOption, kind, missingCandidates, textDocumentPosition);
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

        InsertOverrideParams other = (InsertOverrideParams) obj;
        // kind is compared by reference with ==, and every other field with Objects.equals, which
        // treats two nulls as equal.
        return Objects.equals(filterText, other.filterText) && Objects.equals(insertOption, other.insertOption)
               && kind == other.kind && Objects.equals(missingCandidates, other.missingCandidates)
               && Objects.equals(textDocumentPosition, other.textDocumentPosition);
    }

}
