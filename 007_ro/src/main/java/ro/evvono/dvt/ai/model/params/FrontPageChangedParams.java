/*
 * Carries one string under the key toFrontPage, set once in the constructor and read through its
 * getter.
 */
package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

public class FrontPageChangedParams {

	@SerializedName("toFrontPage")
	private String toFrontPage;
	
	public String getToFrontPage() {
		return toFrontPage;
	}

	public FrontPageChangedParams(String toFrontPage) {
		this.toFrontPage = toFrontPage;		
	}
}
