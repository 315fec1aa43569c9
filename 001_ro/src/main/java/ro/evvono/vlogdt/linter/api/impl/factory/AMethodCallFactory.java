package ro.evvono.vlogdt.linter.api.impl.factory;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.utils.DVTPair;
import ro.evvono.vlogdt.linter.api.model.IMethodCall;

/**
 * Abstract class for creating method call elements
 */
public abstract class AMethodCallFactory {
	/**
	 * API factory
	 */
	private final APIFactory apiFactory;
	
	/**
	 * Constructor with given API factory
	 * 
	 * @param apiFactory the API factory
	 */
	protected AMethodCallFactory(APIFactory apiFactory) {
		this.apiFactory = apiFactory;
	}
	
	/**
	 * Returns the API factory
	 * 
	 * @return the APIS factory
	 */
	protected APIFactory getApiFactory() {
		return apiFactory;
	}
	
	/**
	 * Method call element creation
	 * 
	 * @param methodCall the method call object
	 * @param parserPath the parser path object 
	 * @param namedElem the named element object
	 * 
	 * @return new method call element
	 */
	public abstract IMethodCall create(MethodCall methodCall, ParserPath parserPath, IRfNamedElement namedElem);
	
	/**
	 * Creates the method call element only if it is accepted by all the validators
	 * 
	 * @param methodCall the method call object
	 * @param validators the validators
	 * @return the created element or null
	 */
	public IMethodCall create(MethodCall methodCall, IElementValidator... validators) {
		if (methodCall == null)
			return null;

		for (IElementValidator validator : validators) {
			if (!validator.accept(methodCall))
				return null;
		}
		// No parser path or named element is known here, so both are passed as null.
		return create(methodCall, null, null);
	}
	 
	/**
	 * Factory method that creates only the valid method call elements from the given map
	 * 
	 * @param base
	 * @param validators
	 * @return Set of IMethodCall
	 */
	public Set<IMethodCall> createAll(Map<MethodCall, DVTPair<ParserPath, IRfNamedElement>> base,
			IElementValidator... validators) {
		if (base == null || base.isEmpty()) {
			return Collections.emptySet();
		}
		
		LinkedHashSet<IMethodCall> validJavaElements = new LinkedHashSet<>(base.size());
		addAllValid(validJavaElements, base, validators);
		return validJavaElements;
	}
	
	/**
	 * Adds all the valid elements from a given map to the target collection
	 * 
	 * @param target     the target collection
	 * @param base       the source map
	 * @param validators the element validators
	 */
	private void addAllValid(Set<IMethodCall> target, Map<MethodCall, DVTPair<ParserPath, IRfNamedElement>> base, IElementValidator[] validators) {
		for (Map.Entry<MethodCall, DVTPair<ParserPath, IRfNamedElement>> entry : base.entrySet()) {
			boolean valid = true;

			for (IElementValidator validator : validators) {
				// Validators see only the MethodCall key, never the parser path or named element.
				if (!validator.accept(entry.getKey())) {
					valid = false;
					break;
				}
			}

			if (valid) {
				// Every entry value must be non-null, otherwise reading the pair throws.
				IMethodCall newCall = create(entry.getKey(), entry.getValue().getKey(), entry.getValue().getValue());
				if (newCall != null)
					target.add(newCall);
			}
		}
	}

}
