/*
 * Holds a list of CodeAndLineRange entries, mapped by Gson from the JSON key "results" or passed
 * in directly.
 */
package ro.evvono.dvt.ai.model.responses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import ro.evvono.dvt.ai.model.CodeAndLineRange;

public class CodeSectionsResult {

	@SerializedName("results")
	public List<CodeAndLineRange> results;

 /**
  * Leaves results null until Gson or a caller fills it.
  */
 public CodeSectionsResult() {}

 public CodeSectionsResult(List<CodeAndLineRange> results) {
  this.results = results;
 }
}
