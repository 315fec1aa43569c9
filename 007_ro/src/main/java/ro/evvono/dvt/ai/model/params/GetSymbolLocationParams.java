/*
 * Holds a single query string that is fixed at construction, exposed through a getter and written
 * under the key simpleQuery.
 */
package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

public class GetSymbolLocationParams {

	@SerializedName("simpleQuery")
	private String simpleQuery;
	
	public String getSimpleQuery() {
		return simpleQuery;
	}

	public GetSymbolLocationParams(String simpleQuery) {
		this.simpleQuery = simpleQuery;
	}
}
