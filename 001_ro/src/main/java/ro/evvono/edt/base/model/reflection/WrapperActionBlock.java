package ro.evvono.edt.base.model.reflection;

import ro.evvono.dvt.model.reflection.LineInfo;

/**
 * Wrapper class to hold all the information that will be used by 
 * the constructor of action blocks 
 */
public class WrapperActionBlock {
    /**
     * Plain holder of the values an action block constructor needs.
     */
    public LineInfo startLine;
    public LineInfo endLine;

    public String name;
    public int layer;
    public RfActionBlockLayer.ActionKind actionKind;
    
    public WrapperActionBlock(String name, int layer, LineInfo startLine, 
            LineInfo endLine, RfActionBlockLayer.ActionKind actionKind) {
        this.name = name;
        this.layer = layer;
        
        this.startLine = startLine;
        this.endLine = endLine;
        
        this.actionKind = actionKind;
    }

    public WrapperActionBlock(LineInfo startLine, LineInfo endLine, 
    		RfActionBlockLayer.ActionKind actionKind) {
        // Unnamed blocks use null for the name and -1 for the layer.
        this(null, -1, startLine, endLine, actionKind);
    }
}
