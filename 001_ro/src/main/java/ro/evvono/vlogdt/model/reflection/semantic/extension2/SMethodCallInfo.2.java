package ro.evvono.vlogdt.model.reflection.semantic.extension2;

import java.util.List;

import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;

/**
 * Plain holder of a hid, an index and a field list; fields are public and not copied.
 */
public class SMethodCallInfo {

    public Hid hid;
    public List<? extends IRfFieldElement> fields;
    public int index;

    public SMethodCallInfo(Hid hid,int index, List<? extends IRfFieldElement> fields) {
        this.hid = hid;
        this.fields = fields;
        this.index = index;
    }
    
    
}
