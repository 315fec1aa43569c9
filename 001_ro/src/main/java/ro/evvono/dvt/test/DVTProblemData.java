/*
 * Carries a problem's uid and its elaboration-context attribute as JSON fields. Equality and
 * hashing use the uid alone, so two entries with the same uid but different contexts are equal.
 */
package ro.evvono.dvt.test;

import com.google.gson.annotations.SerializedName;

import ro.evvono.dvt.model.problems.DVTProblem;
import ro.evvono.dvt.utils.DVTStringUtil;

public class DVTProblemData {

	@SerializedName("uid")
	private long uid;
	@SerializedName("elabContexts")
	private String elabContexts;

	public DVTProblemData(DVTProblem p) {
		setUid(p.getUid());
		setElabContexts((String) p.getAttribute("TEST_ELAB_CONTEXT_PROBLEM_ATTRIBUTE"));
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public String getElabContexts() {
		return elabContexts;
	}

	public void setElabContexts(String elabContexts) {
		// Null stays null. Any other text passes through truncateUtf8 before it is stored.
		this.elabContexts = elabContexts != null ? DVTStringUtil.truncateUtf8(elabContexts) : null;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Folds the 64-bit uid into an int by XOR-ing its high and low halves.
		result = prime * result + (int) (uid ^ (uid >>> 32));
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
		DVTProblemData other = (DVTProblemData) obj;
		if (uid != other.uid)
			return false;
		return true;
	}

}
