/*
 * Holds a named search query: a language kind, a label, a flag for reporting unresolved references
 * and an optional list of searched element strings. Equality and hashing use only the query label,
 * while ordering uses the language-prefixed label from getLabel.
 */
package ro.evvono.dvt.ui.search.favorites;

import java.util.List;

/**
 * Abstract representation for a named query.
 *
 */
public class FavoriteQuery implements Comparable<FavoriteQuery> {
    private String queryLabel;
    private List<String> searchedElements;
    private String languageKind;
    private boolean reportUnresolved;


    /**
     * Leaves the searched elements null, so getText yields an empty string until
     * setSearchedElements is called.
     */
    public FavoriteQuery(String languageKind, String label, boolean reportUnresolved) {
        this(null, languageKind, label, reportUnresolved);
    }


    public FavoriteQuery(List<String> searchedElements, String languageKind, String label, boolean reportUnresolved) {
        super();
        this.searchedElements = searchedElements;
        this.languageKind = languageKind;
        this.queryLabel = label;
        this.reportUnresolved = reportUnresolved;
    }


    public String getLanguageKind() {
        return languageKind;
    }


    public List<String> getSearchedElements() {
        return searchedElements;
    }


    public boolean isReportUnresolved() {
        return reportUnresolved;
    }


    public String getLabel() {
        // For kind "sv" and label "ports" this returns "[sv] ports". compareTo sorts by this text,
        // so queries group by language first.
        return "[" + languageKind + "] " + queryLabel;
    }


    public String getQueryLabel() {
        return queryLabel;
    }


    public String getText() {
        // Joins the elements with "\n" and adds no trailing separator: ["a","b"] gives "a\nb", and
        // a null or empty list gives "".
        if (searchedElements != null && !searchedElements.isEmpty()) {
            StringBuilder text = new StringBuilder();
            int i = 0;
            for (String searchedString : searchedElements) {
                text.append(searchedString);
                // The counter detects the last element so that no separator follows it.
                if (i != searchedElements.size() - 1) {
                    // append the line separator
                    text.append("\n");
                }
                i++;
            }
            return text.toString();
        } else {
            return "";
        }
    }


    public void setSearchedElements(List<String> searchedElements) {
        this.searchedElements = searchedElements;
    }


    public void setLanguage(String languageKind) {
        this.languageKind = languageKind;
    }

    @Override
    public int hashCode() {
        // Hashes only queryLabel so that it agrees with equals; a null label hashes to 31.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((queryLabel == null) ? 0 : queryLabel.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof FavoriteQuery)) {
            return false;
        }
        FavoriteQuery otherQuery = (FavoriteQuery) obj;
        // Two queries are equal only when this label is non-null and equals the other's label, so
        // a query with a null label equals nothing, not even itself.
        if (queryLabel != null && queryLabel.equals(otherQuery.getQueryLabel())) {
            return true;
        }
        return false;
    }


    /**
     * Sets whether to also consider unresolved references
     * 
     * @param reportUnresolved - true to report unresolved, false otherwise
     */
    public void setReportUnresolved(boolean reportUnresolved) {
        this.reportUnresolved = reportUnresolved;
    }

    @Override
    public int compareTo(FavoriteQuery o) {
        return getLabel().compareTo(o.getLabel());
    }

}
