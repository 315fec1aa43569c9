package ro.evvono.pssdt.model.reflection.elaboration;

import java.util.IdentityHashMap;
import java.util.Map;

import ro.evvono.pssdt.model.reflection.DataType;
import ro.evvono.pssdt.model.reflection.RfField;
import ro.evvono.pssdt.model.reflection.elaboration.util.ScenarioUtils;
import ro.evvono.pssdt.model.reflection.elaboration.util.Utils;

/**
 * Stores static field instances so they are not associated direct with scenario scope.<br/>
 * They need to be available accross the entire verification environment - since they belong to types and not instances
 * of those types.
 */
public class StaticFieldInstances {
	
	/** Static instances unrelated to hierarchy, keyed by their RfField */
	private Map<RfField, FieldInstance> staticInstancesMap = new IdentityHashMap<RfField, FieldInstance>();
	private InstancesContainer staticInstancesScope;
	
	/**
	 * Returns the associated static field instance for the given instance.
	 * 
	 * It uses as a global scope a field instance with no parent.
	 * This scope can be used so that all the static instances have that scope added.
	 * 
	 */
	public FieldInstance getStaticFieldInstance(InstancesContainer instance, Scenario scenario){
		RfField rfField = instance.getRfField();
        FieldInstance staticFieldInstance = staticInstancesMap.get(rfField);
        //if it's null it means it is the first time we need that static instance
        if (staticFieldInstance == null) {
        	//the global scope is created lazily
            if (staticInstancesScope == null) {
                // The scope is made once and shared, with no parent and the default runtime, so
                // every static instance hangs under the same global scope.
                staticInstancesScope = FieldInstance.create(new RfField("[global scope]", new DataType("")), scenario.solver.voidType, false, -1, -1, Solver.DEFAULT_RUNTIME_ID, scenario);
            }
            staticFieldInstance = staticInstancesScope
            		.createFieldInstance(new IdentityHashMap(), null, rfField,
            				Utils.getAssociatedType(rfField), rfField.getDataType().getArrayDimAsInteger(), -1, true, true);
            
            staticInstancesMap.put(rfField, staticFieldInstance);
        } else {
        	// On a repeated request the cached instance is added to the scope again under its
        	// deduplicated name.
        	staticInstancesScope.addChildFieldInstance(ScenarioUtils.getDeduplicateName(rfField), staticFieldInstance, true);
        }
        
		// The result is looked up in the shared scope for the requesting instance, not taken
		// straight from the map.
		FieldInstance fieldInstance = staticInstancesScope.getFieldInstance(instance);
        return fieldInstance;
	}

}
