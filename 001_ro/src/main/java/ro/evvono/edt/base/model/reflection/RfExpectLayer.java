/*
 * Holds one textual definition of an expect or constraint within a struct layer: the expect flag,
 * the dut_error_is_default flag, the expression text and a shortened literal. RfExpect reads these
 * layers for its redefinition checks and its isDefaultDutError scan, and gets its struct-layer
 * name through getDefStructLayerName.
 */
package ro.evvono.edt.base.model.reflection;

import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.etools.eparser.ReparseElement;

public class RfExpectLayer extends RfDefElement implements IRfStructMemberLayer {
	private boolean expect;
	private boolean defaultDutError;
	private RfStructLayer structLayer;
	private String literal;
	private String expression;

	public RfExpectLayer(RfModule module,
			RfStructLayer parentStructLayer, boolean expect,
			String expression, boolean dut_error_is_default,
			String literal, int line,
			LineInfo startLineInfo, LineInfo definitionLineInfo,
			CommentBlock comment, ReparseElement[] rpElems) {
		super(module, parentStructLayer, line, startLineInfo, definitionLineInfo, comment, rpElems);
		this.expect = expect;
		this.defaultDutError = dut_error_is_default;
		// Only the form abbreviated by DVTStringUtil, with " ..." as the marker, is stored, so
		// getLiteral returns that form and not the raw literal.
		this.literal = DVTStringUtil.abbreviate(literal, " ...");
		this.structLayer = parentStructLayer;
		this.expression = expression;
	}

	@Override
	public void deepClean() {
		// The struct-layer link is dropped before the superclass cleanup; after that, the
		// struct-layer name and determinant methods fall back to their placeholder values.
		structLayer = null;
		super.deepClean();
	}

	@Override
	public RfStructLayer getStructLayer() {
		return structLayer;
	}

	@Override
	public String getDefStructLayerName() {
		return (getStructLayer() == null ? "" : getStructLayer().getInfo());
	}

	@Override
	public Determinant getDefStructDeterminant() {
		return (getStructLayer() == null ? new Determinant(new String[] {""}) :
					getStructLayer().getDeterminant());
	}

	@Override
	public String getInfo() {
		return getName() + " " + getKindAsString();
	}

	public String getLiteral() {
		return this.literal;
	}

	public boolean isExpect() {
		return expect;
	}

	/**
	 * @return whether dut_error_is_default was set
	 */
	public boolean isDefaultDutError() {
		return defaultDutError;
	}

	public String getExpression() {
		return expression;
	}

}
