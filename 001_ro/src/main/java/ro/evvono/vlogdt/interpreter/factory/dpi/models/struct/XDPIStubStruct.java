/*
 * Holds one struct's name, its reflection element and its field list, and renders C text for it
 * from three templates through XSystemCGenUtils.render. The definition template gets each field's
 * declaration string in list order. The read/write template gets the field objects themselves, and
 * the read/write header gets only the struct name.
 */
package ro.evvono.vlogdt.interpreter.factory.dpi.models.struct;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ro.evvono.vlogdt.interpreter.factory.systemc.XSystemCGenUtils;
import ro.evvono.vlogdt.model.reflection.RfStruct;

/**
 * This is what gets printed for structures defined in SV.
 */
public class XDPIStubStruct {

    /** used for RW ftl file */
    private static final String RW_TEMPLATE = "dpic_struct_read_write.ftl";

    /** used for RW HEADER ftl */
    private static final String RW_HEADER_TEMPLATE = "dpic_struct_rw_functions_header.ftl";

    /**
     * Template for the C struct definition, rendered by generateHeaderStruct.
     */
    private static final String STRUCT_DEF_TEMPLATE = "dpic_struct_def.ftl";

    /**
     * Shared data-model key, bound to different values by generateHeaderStruct and
     * generateRWStructCmpFunctions.
     */
    private static final String FIELDS_KEY = "fields";

    private static final String STRUCT_NAME_KEY = "struct_name";

    private final String name;

    /**
     * Kept as the caller's list, not copied, and returned unchanged by getFields.
     */
    private final List<XDPIStubStructField> fields;
    
    /** The original struct element reference that this struct stub was built from */
    private final RfStruct rfStruct;
    
    public XDPIStubStruct(String name, RfStruct rfStruct, List<XDPIStubStructField> fields) {
        this.name = name;
        this.rfStruct = rfStruct;
        this.fields = fields;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @return the fields
     */
    public List<XDPIStubStructField> getFields() {
        return fields;
    }

    public String generateHeaderStruct() {

        // Declarations follow list order, so the rendered struct keeps its fields in the same
        // order as this list.
        List<String> fieldDeclaration = new ArrayList<>();
        for (XDPIStubStructField field : fields) {
            fieldDeclaration.add(field.generateFieldDeclaration());
        }

        Map<String, Object> dataModel = new HashMap<>();
        dataModel.put(STRUCT_NAME_KEY, name);
        dataModel.put(FIELDS_KEY, fieldDeclaration);

        return XSystemCGenUtils.render(STRUCT_DEF_TEMPLATE, dataModel);
    }

    public String generateRWStructCmpFunctions() {
        Map<String, Object> dataModel = new HashMap<>();
        dataModel.put(STRUCT_NAME_KEY, name);
        // Here the fields key maps to the field objects rather than to declaration strings as in
        // generateHeaderStruct.
        dataModel.put(FIELDS_KEY, fields);

        return XSystemCGenUtils.render(RW_TEMPLATE, dataModel);
    }

    /**
     * Needs only the struct name, so a single-entry map is enough for the data model.
     */
    public String generateRWStructCmpFunctionsHeader() {
        return XSystemCGenUtils.render(RW_HEADER_TEMPLATE, Collections.singletonMap(STRUCT_NAME_KEY, name));
    }

	public RfStruct getRfStruct() {
		return rfStruct;
	}
}
