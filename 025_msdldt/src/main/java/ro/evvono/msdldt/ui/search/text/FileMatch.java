package ro.evvono.msdldt.ui.search.text;

import org.eclipse.core.resources.IFile;

import ro.evvono.dvt.ui.search.BaseFileMatch;
import ro.evvono.dvt.ui.search.LineElement;

/**
 * File search match for this language. The second constructor has no line element and serves as a
 * per-file placeholder.
 */
public class FileMatch extends BaseFileMatch {

	/**
	 * public FileMatch(IFile aElement, int aOffset, int aLength, boolean aPossibleMatch, LineElement aLineEntry)
	 * 
	 * @param aElement a file in the search results
	 * @param aOffset offset where the searched word/pattern was found
	 * @param aLength length of the searched element/pattern
	 * @param aPossibleMatch possible match or not
	 * @param aLineEntry {@link LineElement} on this line
	 **/
	public FileMatch(IFile aElement, int aOffset, int aLength, boolean aPossibleMatch, LineElement aLineEntry) {
		// The offset is in the file and the length is that of the matched text; possible matches
		// are flagged, not confirmed.
		super(aElement, aOffset, aLength, aPossibleMatch, aLineEntry);
	}

	/**
	 * public FileMatch(IFile aElement, int aOffset, int aLength, boolean aPossibleMatch)
	 * 
	 * @param aElement a file in the search results
	 * @param aOffset offset where the searched word/pattern was found
	 * @param aLength length of the searched element/pattern
	 * @param aPossibleMatch possible match or not
	 **/
	public FileMatch(IFile aElement, int aOffset, int aLength, boolean aPossibleMatch) {
		// Used by makeMatch with offset 0 and length 0, so this entry marks the whole file.
		super(aElement, aOffset, aLength, aPossibleMatch);
	}

}
