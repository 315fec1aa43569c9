package ro.evvono.dvt.model.reflection.semantic.extension2;

import java.util.Collection;
import java.util.HashSet;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;

/**
 * Turns reflection elements into data type models for one language. SDataAbstracts holds one per
 * LanguageKind, and the first registration wins.
 */
public interface ISTransformer {

    /**
     * Transforms element into a data type model object ISDataType/ISHidValue
     * 
     * @param element - expression element to be transformed into data type
     * @param evaluator - context element to be used for evaluation
     * @param visitedSet - elements already visited
     * @return the data type model object, as ISDataType/ISHidValue. See {@link ISDataType}.
     */
    ISDataAbstract transform(IRfNamedElement element, 
                             IHidEvaluator evaluator,
                             HashSet<IRfNamedElement> visitedSet, 
                             boolean dontResolveGenericTypesToObjectClass, 
                             boolean original_scope,
                             boolean allowCache,
                             boolean allowPrimitives,
                             boolean onlyPacked,
                             boolean visitObject);
    
	/**
	 * Transform a list of elements to a data type model object ISDataType/ISHidValue
	 */
	ISDataAbstract transform(Collection<? extends IRfNamedElement> elements, boolean considerIdElementType,boolean resolveTypes);
    
    /**
     * SDataAbstracts.getOperandCategory calls this on the transformer for the operand's own
     * language.
     */
    SDataTypeCategory getCategory(ISDataAbstract operand);
}
