/*
 * Wraps one request dependency that is either an outline or a code snippet, chosen by the
 * isOutline flag, with both kept as Gson-mapped fields. The flag decides which of the two
 * getCharCount measures and toString renders. Equality and hashing use all three fields.
 */
package ro.evvono.dvt.ai.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Objects;

import ro.evvono.dvt.ai.AIUtils;

/**
 * An AI query dependency in the request.
 */
public class Dependency {
	@SerializedName("isOutline")
	private boolean isOutline;

	@SerializedName("outlineResult")
	private OutlineResult outlineResult;

	@SerializedName("codeSnippet")
	private CodeSnippet codeSnippet;

	public Dependency(boolean isOutline, OutlineResult outlineResult, CodeSnippet codeSnippet) {
		this.isOutline = isOutline;
		this.outlineResult = outlineResult;
		this.codeSnippet = codeSnippet;
	}

	public boolean isOutline() {
		return isOutline;
	}

	public OutlineResult getOutlineResult() {
		return outlineResult;
	}

	public CodeSnippet getCodeSnippet() {
		return codeSnippet;
	}

	@Override
	public int hashCode() {
		return Objects.hash(codeSnippet, isOutline, outlineResult);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Dependency other = (Dependency) obj;
		return Objects.equals(codeSnippet, other.codeSnippet) && isOutline == other.isOutline
				&& Objects.equals(outlineResult, other.outlineResult);
	}

	/**
	 * Get the character count of the code snippet or outline of this dependency.
	 *
	 * @return number of characters of the code snippet or outline
	 */
	public int getCharCount() {
		// For a snippet, the size is the code length, or 0 when the snippet or its code is null.
		// For an outline, the count that AIUtils.getCharCountOfTree gives for each root is summed
		// from 0. Roots of 120 and 30 characters give 150, and a missing outline or an empty root
		// list gives 0.
		if (!isOutline) {
			return (codeSnippet == null || codeSnippet.getCode() == null) ? 0 : codeSnippet.getCode().length();
		} else {
			if (outlineResult == null || outlineResult.getOutline() == null) {
				return 0;
			}

			List<TreeElement> roots = outlineResult.getOutline().getRoots();
			return roots == null || roots.isEmpty() ? 0 :
					roots.stream().<Integer>map(AIUtils.getInstance()::getCharCountOfTree).reduce(0, Integer::sum);
		}
	}

	@Override
	public String toString() {
		return isOutline ? outlineResult.toString() : codeSnippet.toString();
	}
}
