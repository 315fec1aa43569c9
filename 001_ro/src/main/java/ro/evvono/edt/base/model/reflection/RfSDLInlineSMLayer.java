/*
 * Declaration layer for an inline struct member. It holds the argument name, the inline text and
 * the else text, and points back to its parent struct layer. Struct-layer queries go through that
 * parent: its info gives the name and its determinant is reused. formatName builds generated names
 * from the project's inline counter.
 */
package ro.evvono.edt.base.model.reflection;

import java.text.MessageFormat;

import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.etools.eparser.ReparseElement;

public class RfSDLInlineSMLayer extends RfDefElement implements
		IRfStructMemberLayer {

	/**
	 * MessageFormat pattern in which {0} is replaced by the inline index.
	 */
	private static final String namePattern = "[inline_{0}]";

	/**
	 * Builds the name from whatever getNextInlineIndex returns; an index of 3 gives "[inline_3]".
	 */
	protected static String formatName(RfProject pProject) {
		return MessageFormat.format(namePattern,
				new Object[] { Integer.valueOf(pProject.getNextInlineIndex()) });
	}

	/**
	 * structLayer associated to this sdl struct member layer (the parent)
	 */
	private RfStructLayer structLayer;

	private String argName;
	private String inlineText;
	private String inlineElseText;

	protected RfSDLInlineSMLayer(RfModule pModule,
			RfStructLayer parentStructLayer, String pArgName,
			String pInlineText, String pInlineElseText, LineInfo pLi,
			ReparseElement[] pReChildren) {
		// The parent struct layer becomes the layers parent and is also stored below. The same
		// LineInfo is used as both start and end, and no comment block is passed.
		super(pModule, parentStructLayer, 378, pLi, pLi, null, pReChildren);
		structLayer = parentStructLayer;
		argName = pArgName;
		inlineText = pInlineText;
		inlineElseText = pInlineElseText;
	}

	public String getArgName() {
		return argName;
	}

	public String getInlineText() {
		return inlineText;
	}

	public String getInlineElseText() {
		return inlineElseText;
	}

	@Override
	public void deepClean() {
		// After this the struct layer is gone, so the name getter returns "" and the determinant
		// uses its fallback.
		structLayer = null;
		super.deepClean();
	}

	@Override
	public RfStructLayer getStructLayer() {
		return structLayer;
	}

	@Override
	public String getDefStructLayerName() {
		return getStructLayer() == null ? "" : getStructLayer().getInfo();
	}

	@Override
	public Determinant getDefStructDeterminant() {
		RfStructLayer stlay = getStructLayer();
		// Without a struct layer, a determinant holding one empty string stands in.
		return stlay == null ? new Determinant(new String[] { "" }) : stlay
				.getDeterminant();
	}

	@Override
	public String getInfo() {
		// Expects the named element to be an RfSDLInlineSM; any other kind makes the cast throw.
		return ((RfSDLInlineSM) getNamedElement()).getName();
	}

}
