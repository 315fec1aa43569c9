/*
 * Builds a covergroup's coverpoint directly from a field, copying its name, escaping and data
 * type, and pointing the coverpoint's expression at that field instead of at parsed text.
 */
package ro.evvono.vlogdt.model.reflection.predefined;

import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.vlogdt.model.reflection.RfCovergroup;
import ro.evvono.vlogdt.model.reflection.RfCoverpoint;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension2.STransformer;

public class RfPredefinedCoverpoint extends RfCoverpoint {
    
    private static final long serialVersionUID = 1L;
    
    public RfPredefinedCoverpoint(RfCovergroup covergroup, RfField field) {
	super(field.getName(), field.isEscaped(), field.getDataType());
	// The expression is a hid made from the field's name and the field itself, with a dummy
	// occurrence.
	setExpression(STransformer.makeStandInHid(field.getName(), field, HidOccurrence.DUMMY_OCCURRENCE, 0L));
	setEnclosingScope(covergroup);
    }
    @Override
    public RfHid getExpression() {
	// The cast relies on the constructor storing an RfHid; any expression set later must also be
	// an RfHid, or this throws ClassCastException.
	return (RfHid)super.getExpression();
    }
    @Override
    public boolean isPredefined() {
	return true;
    }    

}
