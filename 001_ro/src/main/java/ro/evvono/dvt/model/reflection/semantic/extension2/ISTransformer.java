package ro.evvono.dvt.model.reflection.semantic.extension2;

import java.util.Collection;
import java.util.HashSet;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;

/**
 * Transform elements to a single ISDataAbstract object
 * 
 */
public interface ISTransformer {
    /**
     * Transforms an element to its data abstract representation
     * 
     * @param e Scope element
     * @param hidEvaluator The global HID evaluator
     * @param lookedInForInclude Used to detect cycles
     * @param traverseVars True if variables should be returned as SDataVariable objects
     */
    ISDataAbstract transform(IRfNamedElement e, IHidEvaluator hidEvaluator, HashSet<IRfNamedElement> lookedInForInclude, boolean traverseVars, boolean ignoreDims, boolean goupLsts, boolean addListTypes,
            boolean ignoreUnderRangeAlias, boolean ignoreAliases);
    
    /**
     * Transforms a collection of uniform elements to a single data abstract
     */
    ISDataAbstract transform(Collection<? extends IRfNamedElement> eleList, boolean simplified, boolean grouped);

    /**
     * @param dataType (can be SDataType or SDataVariable)
     * @return The general category of the argument
     */
    SDataTypeCategory getCategory(ISDataAbstract dataType);
}
