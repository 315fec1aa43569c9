package ro.evvono.vlogdt.linter.api.impl.factory;

import java.util.HashMap;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.vlogdt.linter.api.model.IMethodCall;

/**
 * Cache for method call factory
 */
public abstract class AMethodCallFactoryCache extends AMethodCallFactory {

	/**
	 * Cache
	 */
	private final HashMap<MethodCall, IMethodCall> cache;
	
	/**
	 * Constructor with given API factory
	 * 
	 * @param apiFactory the API factory
	 */
	protected AMethodCallFactoryCache(APIFactory apiFactory) {
		super(apiFactory);
		cache = new HashMap<>();
	}
	
	/**
	 * 
	 * Creates the method call wrapper.
	 * 
	 * @param apiFactory the APIS factory.
	 * @param methodCall the base methodCall
	 * @param parserPath Parser path
	 * @param namedElem Validating named element
	 * 
	 * @return APIS element
	 */
	protected abstract IMethodCall createCall(APIFactory apiFactory, MethodCall methodCall, ParserPath parserPath, IRfNamedElement namedElem);
	
	/**
	 * 
	 * Creates method call elements, reusing the cached ones.
	 * 
	 * @param methodCall
	 * @param parserPath
	 * @param namedElem
	 * 
	 * @return apis element
	 */
	@Override
	public IMethodCall create(MethodCall methodCall, ParserPath parserPath, IRfNamedElement namedElem) {
		if (methodCall == null)
			return null;
		
		// The cache is keyed by method call only. A cached wrapper is returned even if a later
		// call passes a different parser path or named element, so the first arguments seen are
		// the ones kept.
		IMethodCall apisMethodCall = cache.get(methodCall);		
		if (apisMethodCall == null) {
			apisMethodCall = createCall(getApiFactory(), methodCall, parserPath, namedElem);

			// A null from createCall is stored, but it is treated as a miss, so the wrapper is
			// rebuilt on the next call.
			cache.put(methodCall, apisMethodCall);
		}
		return apisMethodCall;
	}
	
}
