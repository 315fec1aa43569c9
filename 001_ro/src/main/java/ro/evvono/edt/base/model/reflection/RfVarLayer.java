/*
 * Declaration layer for a variable. Each constructor records position and comment through
 * RfDefElement and casts the parent layer to IRfScope to keep as its enclosing scope. The first
 * two constructors also build the variable object, choosing its class by VariableKind and by
 * whether the parent is a cover layer. They link the variable back to this layer with addLayer and
 * set its depth from the number of enclosing action blocks. The third constructor builds no
 * variable, and deepClean drops the scope reference before the superclass cleanup runs.
 */
package ro.evvono.edt.base.model.reflection;

import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.utils.parser.CommentBlock;

public class RfVarLayer extends RfDefElement {
    private IRfScope enclosingScope;

    public RfVarLayer( // NOSONAR
            RfProject rfProject, String fieldName,
            WrapperType declaredType, RfModule ownerModule,
            IRfLayersParent layer, RfStruct struct,
            boolean isSetter, RfProject.VariableKind kind) {
        // Start and end position and the comment all come from the declared type's wrapper, so
        // declaredType must not be null.
        super(ownerModule, layer, 378, declaredType.line,
                declaredType.line, declaredType.comment, null);
        RfVar var = null;

        // IT and INDEX get dedicated subclasses. Any other kind yields an RfCoverItem when the
        // parent is an RfCoverLayer, and a plain RfVar otherwise.
        switch (kind) {
        case IT:
            var = new RfVar.RfIteratorVar(rfProject, ownerModule,
                    struct, fieldName, declaredType, isSetter);
            break;
        case INDEX:
            var = new RfVar.RfIndexVar(rfProject, ownerModule,
                    struct, fieldName, declaredType, isSetter);
            break;
        default:
            if(layer instanceof RfCoverLayer)
                var = new RfCoverItem(rfProject, ownerModule,
                        struct, fieldName, declaredType, isSetter);
            else
                var = new RfVar(rfProject, ownerModule,
                        struct, fieldName, declaredType, isSetter);
            break;
        }
        var.addLayer(this);
        // The depth stays 0 unless the parent layer is an action block.
        var.setJavaVarDepth(computeVarDepth(layer));
        // This cast throws ClassCastException if the parent layer does not implement IRfScope, and
        // by then the variable has already been created and linked.
        this.enclosingScope = (IRfScope)layer;
    }
    
    @Override
    public void deepClean() {
    	this.enclosingScope = null;
    	super.deepClean();
    }
    
    /**
     * Used when no WrapperType is available: position and comment are passed in directly, and each
     * variable class is built from the name alone.
     */
    public RfVarLayer(RfProject rfProject, String fieldName,
            RfModule ownerModule,
            IRfLayersParent layer, LineInfo lineInfo,
            CommentBlock comment, RfProject.VariableKind kind) {
        super(ownerModule, layer, 378, lineInfo,
                lineInfo, comment, null);
        RfVar var = null;

        switch (kind) {
        case IT:
            var = new RfVar.RfIteratorVar(rfProject, fieldName);
            break;
        case INDEX:
            var = new RfVar.RfIndexVar(rfProject, fieldName);
            break;
        default:
            if(layer instanceof RfCoverLayer)
                var = new RfCoverItem(rfProject, fieldName);
            else
                var = new RfVar(rfProject, fieldName);
            break;
        }
        var.addLayer(this);
        var.setJavaVarDepth(computeVarDepth(layer));
        this.enclosingScope = (IRfScope)layer;
    }

    /**
     * Sets up only the layer and its scope; no variable object is created or linked.
     */
    public RfVarLayer(RfProject rfProject,
            WrapperType declaredType, RfModule ownerModule,
            IRfLayersParent layer) {
        super(ownerModule, layer, 378, declaredType.line,
                declaredType.line, declaredType.comment, null);
        this.enclosingScope = (IRfScope)layer;
    }
    
    public RfVar getVariable() {
        return (RfVar) getNamedElement();
    }
    
    @Override
    public IRfScope getEnclosingScope() {
        return this.enclosingScope;
    }
    
    /**
     * Counts the action block layers enclosing the given action block layer.
     */
    private int computeVarDepth(IRfLayersParent layer) {
        // The given block itself is not counted. For example, block A inside block B, with B
        // inside a non-block scope, gives 1; A directly inside a non-block scope gives 0.
        if(layer instanceof RfActionBlockLayer) {
            int depth = 0;
            RfActionBlockLayer parent = (RfActionBlockLayer) layer;
            IRfScope scope = null;
            while((scope = parent.getEnclosingScope()) instanceof RfActionBlockLayer) {
                parent = (RfActionBlockLayer) scope;
                depth++;
            }
            
            return depth;
        }
        
        return 0;
    }

    @Override
    public String getInfo()
    {
        return "";
    }
    
    @Override
    public String toString() {
        RfNamedElement namedElement = getNamedElement();
        
        // Falls back to the superclass text when no named element is attached, as with a layer
        // built without a variable.
        if(namedElement == null)
            return super.toString();
        
        return namedElement.getName() + " @line: " + getStartLine();
    }

}
