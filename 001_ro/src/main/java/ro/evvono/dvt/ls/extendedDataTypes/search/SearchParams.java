/*
 * Holds the options of one search request: the scope limit, the search input, a nature string, the
 * text searched for and two inclusion flags. They are set once through the constructor, read
 * through getters, and compared by value over all six fields in equals and hashCode.
 */
package ro.evvono.dvt.ls.extendedDataTypes.search;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * Represents the SearchParams extended data type.
 * 
 *
 */
public class SearchParams {
	
	/**
	 * Gson reads and writes this under limitTo, with values taken from SearchLimit.
	 */
	@SerializedName("limitTo")
	private SearchLimit limit;
	
	@SerializedName("searchInput")
	private SearchInput input;
	
	@SerializedName("nature")
	private String nature;
	
	@SerializedName("searchFor")
	private String searchFor;
	
	@SerializedName("includeDeclarations")
	private boolean includeDeclarations;
	
	@SerializedName("includeLayers")
	private boolean includeLayers;

	/**
	 * No setters are declared, so code using this class reads the values given here only through
	 * the getters.
	 */
	public SearchParams(SearchLimit limit, SearchInput input, String nature, String searchFor, boolean includeDeclarations, boolean includeLayers) {
		this.limit = limit;
		this.input = input;
		this.nature = nature;
		this.searchFor = searchFor;
		this.includeDeclarations = includeDeclarations;
		this.includeLayers = includeLayers;
	}

	public SearchLimit getLimit() {
		return limit;
	}

	public SearchInput getInput() {
		return input;
	}
	
	public String getNature() {
		return nature;
	}

	public String getSearchFor() {
		return searchFor;
	}

	public boolean isIncludeDeclarations() {
		return includeDeclarations;
	}

	public boolean isIncludeLayers() {
		return includeLayers;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Objects.hash boxes the two booleans and takes null entries, so hashing does not fail
		// when limit, input, nature or searchFor is null.
		result = prime * result + Objects.hash(limit, input, nature, searchFor, includeDeclarations, includeLayers);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		
		SearchParams other = (SearchParams) obj;
		// Each object field is compared null-safely: two nulls match, and a null against a
		// non-null does not.
		if (input == null) {
			if (other.input != null)
				return false;
		} else if (!input.equals(other.input))
			return false;
		
		if (nature == null) {
			if (other.nature != null)
				return false;
		} else if (!nature.equals(other.nature))
			return false;
		
		if (searchFor == null) {
			if (other.searchFor != null)
				return false;
		} else if (!searchFor.equals(other.searchFor))
			return false;
		
		// Because limit is an enum, comparing references with != is enough; the booleans are
		// compared directly.
		if (other.limit != this.limit || other.includeDeclarations != this.includeDeclarations || other.includeLayers != this.includeLayers)
			return false;
		
		return true;
	}
}
