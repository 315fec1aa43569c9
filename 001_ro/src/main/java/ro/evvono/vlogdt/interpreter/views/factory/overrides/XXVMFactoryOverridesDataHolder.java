package ro.evvono.vlogdt.interpreter.views.factory.overrides;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.interpreter.IXUVMElaborationStarter;
import ro.evvono.dvt.interpreter.IXXVMFactoryOverrideElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.vlogdt.interpreter.factory.XVlogValueHolderFactory;

/**
 * Class containing all the data needed to find and display factory overrides in the XXVM Factory
 */
public class XXVMFactoryOverridesDataHolder {
    /**
     * Elements that were already processed
     */
    public final Set<IRfNamedElement> processedElements;
    /**
     * Collected factory override elements, in insertion order
     */
    public final Set<IXXVMFactoryOverrideElement> overrideElements;
    /**
     * List of the overrides for all the classes
     */
    public final List<IXXVMFactoryOverrideElement> overrideList;
    /** Reflection named elements for class names. */
    public final Map<String, IRfNamedElement> elementsByName;
    /**
     * Overrides indexed by their named element
     */
    public final Map<IRfNamedElement, List<IXXVMFactoryOverrideElement>> overridesByElement;
    /**
     * Name-keyed overrides; the map compares keys by identity, so a lookup only hits with the same
     * String instance used when storing.
     */
    public final Map<String, List<IXXVMFactoryOverrideElement>> overridesByName;
    /**
     * Overrides still waiting to be handled, kept in insertion order and emptied by clear.
     */
    public final List<IXXVMFactoryOverrideElement> overrideQueue;
    /**
     * True if the elaboration finished successfully
     */
    public boolean elaborated;
    /** The reference to the holder factory, used to get the testname */
    public final XVlogValueHolderFactory valueHolderFactory;
    /** Cache for getTestName */
    private String testName;

    /**
     * Constructor
     * 
     * @param valueHolderFactory
     *            reference to the holder factory
     */
    public XXVMFactoryOverridesDataHolder(XVlogValueHolderFactory valueHolderFactory) {
        this.valueHolderFactory = valueHolderFactory;
        // Identity map: two distinct named elements that are equal still get separate override
        // lists.
        overridesByElement = new IdentityHashMap<IRfNamedElement, List<IXXVMFactoryOverrideElement>>();
        overridesByName = new IdentityHashMap<String, List<IXXVMFactoryOverrideElement>>();
        overrideList = new ArrayList<IXXVMFactoryOverrideElement>();
        processedElements = new HashSet<IRfNamedElement>();
        elementsByName = new HashMap<String, IRfNamedElement>();
        overrideQueue = new ArrayList<IXXVMFactoryOverrideElement>();
        overrideElements = new LinkedHashSet<IXXVMFactoryOverrideElement>();
    }

    /**
     * Get the name of the test if it is found in the simulator options
     * 
     * @return the test name
     */
    public String getTestName() {
        // The option lookup runs once; a null result is not cached, so a missing test name is
        // looked up again on each call.
        if (testName == null) {
            testName = IXUVMElaborationStarter.extractOptionValue(valueHolderFactory.getContext().options,
                    Arrays.asList(new String[] { "+UVM_TESTNAME", "+OVM_TESTNAME" }), false);
        }
        return testName;
    }

    /**
     * Clear all structures holding data
     */
    public void clear() {
        // Every collection and the cached test name are reset so the holder can be reused for a
        // fresh elaboration.
        overridesByElement.clear();
        overridesByName.clear();
        overrideList.clear();
        processedElements.clear();
        elementsByName.clear();
        overrideQueue.clear();
        overrideElements.clear();
        testName = null;
    }
}
