package ro.evvono.vlogdt.linter.api.impl.factory;

import java.util.HashMap;

/**
 * Caching  abstract element factory
 * 
 * @param <T> the model type
 * @param <U> the API element type
 */
public abstract class AElementFactoryCache<T, U> extends AElementFactory<T, U> {
	/**
	 * The elements cache
	 */
	private final HashMap<T, U> cache;
	
	/**
	 * Default constructor
	 * 
	 * @param apiFactory the API factory
	 */
	protected AElementFactoryCache(APIFactory apiFactory) {
		super(apiFactory);
		cache = new HashMap<>();
	}
	
	/**
	 * Method that creates the APIS element
	 * 
	 * @param apiFactory the API factory 
	 * @param base the model element
	 * @return the wrapped element 
	 */
	protected abstract U createElement(APIFactory apiFactory, T base);
	
	/**
	 * Creates APIS elements
	 * 
	 * <p>
	 * For efficiency reasons, this method also uses the cached entities
	 * 
	 * @param base the model basic element
	 * @return the APIS element
	 */
	@Override
	public U create(T base) {
		if (base == null)
			return null;
		
		// Lookup uses the model element's equals and hashCode, so equal model elements share one
		// API element. The cache is never cleared and keeps every element for the factory's
		// lifetime.
		U element = cache.get(base);
		// A null result from createElement is cached, but it is recreated on every call because
		// null reads as a miss.
		if (element == null) {
			// Create the API element
			element = createElement(getApiFactory(), base);
			// cache the created element
			cache.put(base, element);
		}
				
		return element;
	}
}
