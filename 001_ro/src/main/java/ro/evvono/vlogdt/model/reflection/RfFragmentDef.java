package ro.evvono.vlogdt.model.reflection;

import ro.evvono.dvt.model.reflection.LineInfo;

/**
 * 	Definition of a fragment.
 */

public class RfFragmentDef extends RfDefElement 
{
	/**
	 * UID
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Builder
	 * @param defFile the file where the definition is located
	 * @param startLine the start line of the definition
	 * @param endLine the end line of the definition
	 * @param insideEncryptedChunk is it inside an encrypted chunk
	 */
	public RfFragmentDef(RfFileDef defFile, LineInfo startLine, LineInfo endLine, boolean insideEncryptedChunk)
	{
		// A fragment definition has no name, so an empty string is passed along with null for the
		// two following arguments.
		super(defFile, "", startLine, endLine, null, null, insideEncryptedChunk); //no name for a fragment def
	}
	
	@Override
	public String getInfo()
	{
		// A fragment definition offers no info text, so callers get null.
		return null;
	}
}
