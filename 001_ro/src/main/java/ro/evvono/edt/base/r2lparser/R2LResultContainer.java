package ro.evvono.edt.base.r2lparser;

import java.io.File;
import java.util.List;

import ro.evvono.edt.base.model.reflection.Determinant;
import ro.evvono.edt.base.model.reflection.IRfScope;
import ro.evvono.edt.base.model.reflection.RfNamedElement;

/**
 * A data structure that holds the information to be returned by the parser:
 * candidates that will be proposed, the prefix, the path of types and others.
 */
public class R2LResultContainer {
	
	/**
	 * The candidates that will be proposed
	 */
	public RfNamedElement[] candidates;
	
	/**
	 * File candidates for r2l specific file proposals
	 */
	public File[] fileCandidates;
	
	/**
	 * The initial written prefix
	 */
	public String prefix;
	
	/**
	 * The type path for the current scope
	 */
	public List<String> path;
	
	/**
	 * The initial scope
	 */
	public IRfScope initialScope;
	
	/**
	 * Whether it should show the possible node candidates for event expressions
	 */
	public boolean isAtStructLayer;
	
	/**
	 * true if the next proposal is a number
	 */
	public boolean isNumber;

	/**
	 * The rule id where the parsing stopped
	 */
	public int rule;

	/**
	 * The scope where the parser stopped
	 */
	public IRfScope scope;
	
	/**
	 * <code>true</code> if there were found more than one possible imports for a type
	 * (this will be needed to put the fully qualified name for that type)
	 */
	public boolean multipleImports;
	
	/**
	 * Holds information about the current determinant for this r2l result
	 */
	public Determinant scopeDeterminant;

	/**
	 * <code>true</code> when the proposed files are inserted as a snippet, so no ';' is appended
	 * to them; nothing sets it yet
	 */
	public boolean snippetNeeded;

	/**
	 * Passed to each element proposal as its sixth argument; nothing sets it yet
	 */
	public boolean dollarPrefix;

	/**
	 * Indicates whether the candidates were cut at the proposal limit
	 * ({@link R2LProposalManager#MAX_ITEMS})
	 *
	 * @return <code>true</code> if the candidates reach the limit
	 */
	public boolean isTruncated() {
		return candidates != null && candidates.length >= R2LProposalManager.MAX_ITEMS;
	}

	/**
	 * Indicates whether there are any proposal candidates
	 * 
	 * @return <code>true</code> if there are proposal candidates,
	 *         <code>false</code> otherwise
	 */
	public boolean hasProposals() {
		// A null array and an empty array both count as no proposals; either kind of candidate is
		// enough.
		if ((candidates != null && candidates.length > 0) || (fileCandidates != null && fileCandidates.length > 0)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Indicates whether the candidates should be displayed inside the proposal window.
	 * Will allow proposals only if {@link R2LResultContainer#path} is empty or <code>null</code>
	 * 
	 * @return <code>true</code> - if the proposals should be displayed,
	 * <code>false</code> otherwise
	 */
	public boolean allowProposals() {
		// A non-empty type path means the parser is still inside a type, so proposals are held
		// back.
		return path == null || path.isEmpty();
	}
}
