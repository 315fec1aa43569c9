/*
 * Stores the expression, literal, struct and package names and a flag for one check that
 * statement. It creates its own single layer from the given line info and comment block. Module,
 * line and comment are all read back through getFirstLayer, so they rely on that layer.
 */
package ro.evvono.edt.base.model.reflection;

import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.parser.CommentBlock;

/**
 * Represents a {@code check that} in the form {@code check that I.x == 4}.
 */
public class RfCheckThat extends RfNamedElement {

	public static final String ANONYMOUS_CHECK = "[anonymous]";
	
	private boolean defaultDutError;
	private String literal;
	private String structName;
	private String packageName;
	private String expression;
	
	public RfCheckThat(RfProject proj, RfModule module, IRfLayersParent layersParent, String layerName, String layerComment, String layerPackage, String expression, boolean appendDvtError,
			String literal, LineInfo lineInfo, LineInfo lineInfoEnd, CommentBlock commentBlock) {
		super(proj, layerName);
		
		// Set from the appendDvtError argument and exposed by isDefaultDutError.
		this.defaultDutError = appendDvtError;
		// The literal is stored shortened by DVTStringUtil.abbreviate, with " ..." as the marker.
		this.literal = DVTStringUtil.abbreviate(literal, " ...");	
		// Filled from the layerComment argument; getStructName returns this value.
		this.structName = layerComment;
		this.packageName = layerPackage;
		this.expression = expression;
		addLayer(new RfCheckThatLayer(module, layersParent, lineInfo, lineInfoEnd, commentBlock));
	}

	@Override
	public String getSignature() {
		return null;
	}

	public boolean isDefaultDutError() {
		return defaultDutError;
	}
	
	@Override
	public RfModule getModule() {
		return getFirstLayer().getLayerModule();
	}
	
	@Override
	public int getLine() {
		return getFirstLayer().getStartLine();
	}

	public String getLiteral() {
		return literal;
	}

	public String getStructName() {
		return structName;
	}
	
	public String getPackageName() {
		return packageName;
	}
	
	public String getExpression() {
		return expression;
	}
	
	@Override
	public String getComment() {
		return getFirstLayer().getLayerComment();
	}
}
