/*
 * Named element for an assert statement. It holds the struct, package, expression and a shortened
 * literal. It creates one RfAssertLayer at construction, and module, line and comment are then
 * read from that first layer.
 */
package ro.evvono.edt.base.model.reflection;

import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.parser.CommentBlock;

public class RfAssert extends RfNamedElement {

    public static final String ANONYMOUS_ASSERT     = "[anonymous]";

    private boolean            defaultDutError;
    private String             literal;
    private String             structName;
    private String             packageName;
    private String             expression;

    public RfAssert(RfProject project, RfModule module, IRfLayersParent parent, String name,
                    String structName, String packageName, String expression, boolean defaultDutError, String literal,
                    LineInfo start, LineInfo end, CommentBlock comment) {
        super(project, name);
        this.defaultDutError=defaultDutError;
        // The literal is stored shortened, with " ..." marking the cut.
        this.literal=DVTStringUtil.abbreviate(literal, " ...");
        this.structName=structName;
        this.packageName=packageName;
        this.expression=expression;
        // Every assert starts with exactly this one layer, which the getters below rely on.
        addLayer(new RfAssertLayer(module, parent, start, end, comment));
    }

    @Override
    public String getSignature() {
        // Asserts have no signature text.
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
