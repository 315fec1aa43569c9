package ro.evvono.vlogdt.model.reflection;

import ro.evvono.dvt.utils.parser.CommentBlock;

/**
 * Implicit field errors coming from if_generate block
 * 
 *
 */
public class RfErrorImplicitField extends RfField {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Created with no comment block; the signature carries the error text shown to the user.
	 */
	public RfErrorImplicitField(String name, boolean escaped, DataType type, int tokenId,  int size) {
		super(name, escaped, type, tokenId, size, null);
	}
	
	/**
	 * Returns a message telling that this field has to be declared explicitly.
	 * 
	 * @return the error message used as signature
	 */
	@Override
	public String getSignature(RfTypesResolver typesResolver) {
		return "This field should be explicitly declared because `default_nettype is set to none";
	}
	
	@Override
	public String getComment() {
		return "";
	}
	
	@Override
	public CommentBlock getCommentBlock() {
		return null;
	}

}
