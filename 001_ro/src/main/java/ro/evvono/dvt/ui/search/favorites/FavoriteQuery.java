package ro.evvono.dvt.ui.search.favorites;

import java.util.List;

/**
 * Equality and hash code depend only on the query text, while ordering uses the display name,
 * which also includes the category.
 */
public class FavoriteQuery implements Comparable {

	/** the lines of the query */
	private List<String> lines;
	/** this field represents the group under which the query will be saved */
	private String category;
	/** this field represents the text given by the user as a description for a favorite query */
	private String queryText;
	/** this field represents whether the occurrence search is case sensitive or not */
	private boolean caseSensitive;
	
	
	/**
	 * Creates a query with no lines; getLinesText then returns an empty string.
	 */
	public FavoriteQuery(String category, String queryText, boolean caseSensitive) {
		this(null, category, queryText, caseSensitive);
	}

	
	public FavoriteQuery(List<String> lines, String category, String statement, boolean caseSensitive) {
		this.lines = lines;
		this.category = category;
		this.queryText = statement;
		this.caseSensitive = caseSensitive;
	}
	
	/**
	 * @return the category
	 */
	public String getCategory() {
		return category;
	}
	
	/**
	 * @return the lines
	 */
	public List<String> getLines() {
		return lines;
	}

	
	/**
	 * @return whether the occurrence search is case sensitive or not
	 */
	public boolean isCaseSensitive() {
		return caseSensitive;
	}


	public String getDisplayName(){
		// For example, category "A" and query text "x" give "[A] x".
		return new StringBuilder("[").append(category).append("] ").append(queryText).toString();
	}
	public String getQueryText() {
		return queryText;
	}

	/**
	 * Joins the lines with "\n" and adds no trailing newline, so ["a","b"] gives "a\nb"; a null or
	 * empty list gives "".
	 */
	public String getLinesText() {
		StringBuilder text = new StringBuilder();
		int index = 0;
		if (lines != null && !lines.isEmpty()){
			for(String line : lines){
				text.append(line);
				if ( index != lines.size() - 1){
					text.append("\n");
				}
				index++;
			}
			return text.toString(); 
		}else return "";
	}
	
	
	/**
	 * @param lines the lines to set
	 */
	public void setLines(List<String> lines) {
		this.lines = lines;
	}

	
	/**
	 * @param category the category to set
	 */
	public void setCategory(String category) {
		this.category = category;
	}

	
	/**
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((queryText == null) ? 0 : queryText.hashCode());
		return result;
	}

	
	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		// Two queries with a null query text are never equal, not even an object compared with
		// itself.
		if (!(obj instanceof FavoriteQuery)) return false;
		FavoriteQuery another = (FavoriteQuery) obj;
		if ((queryText != null) && (queryText.equals(another.getQueryText()))) 
			return true;
		return false;
	}


	public void setCaseSensitive(boolean caseSensitive) {
		this.caseSensitive = caseSensitive;
	}


	
	public int compareByDisplayName(FavoriteQuery another){
		return this.getDisplayName().compareTo(another.getDisplayName());
	}


	@Override
	public int compareTo(Object another) {
		// Throws ClassCastException if the argument is not a FavoriteQuery.
		return compareByDisplayName((FavoriteQuery)another);
	}
}
