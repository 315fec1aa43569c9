package ro.evvono.vlogdt.linter.api.impl.factory;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Factory used for creating APIS model elements
 * 
 * @param <T> model base type
 * @param <U> APIS element type
 */
public abstract class AElementFactory<T, U> {
	/**
	 * API factory
	 */
	private final APIFactory apiFactory;

	/**
	 * Constructor with given API factory
	 * 
	 * @param apiFactory the API factory
	 */
	protected AElementFactory(APIFactory apiFactory) {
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
	 * Method for creating new APIS elements
	 * 
	 * @param base the RF element
	 * @return the APIS created element
	 */
	public abstract U create(T base);

	/**
	 * Factory method that creates the element only if it is accepted by all the
	 * validators
	 * 
	 * @param base       the RF element
	 * @param validators the validators
	 * @return the APIS created element
	 */
	public U create(T base, IElementValidator... validators) {
		// Validators run in order and stop at the first rejection. With no validators, every
		// non-null element is created.
		if (base == null)
			return null;

		for (IElementValidator validator : validators) {
			if (!validator.accept(base))
				return null;
		}
		return create(base);
	}

	/**
	 * Creates new list based on a collection of model objects.
	 * 
	 * <p>
	 * Observation: The order of the initial collection is kept for the created
	 * collection.
	 * 
	 * @param base the collection with RF elements
	 * @return the created APIS elements list
	 */
	public Set<U> createAll(Collection<T> base) {
		if (base == null || base.isEmpty())
			return Collections.emptySet();
		// The result is a set, so equal created elements collapse to one. Nulls from create are
		// dropped, and the result can be smaller than the input.
		Set<U> elements = new LinkedHashSet<>(base.size());

		for (T t : base) {
			U created = create(t);
			if (created != null)
				elements.add(created);
		}

		return elements;
	}

	/**
	 * Creates new list based on an array of model objects.
	 * 
	 * <p>
	 * Observation: The order of the initial array is kept for the created
	 * collection.
	 * 
	 * @param base the array with RF elements
	 * @return the created APIS elements list
	 */
	public Set<U> createAll(T[] base) {
		if (base == null || base.length == 0)
			return Collections.emptySet();

		Set<U> elements = new LinkedHashSet<>(base.length);

		for (T t : base) {
			U created = create(t);
			if (created != null)
				elements.add(created);
		}

		return elements;
	}

	/**
	 * Creates new list based on a map of model objects.
	 * 
	 * @param base the map with Rf elements
	 * @return the created APIS elements list
	 */
	public Set<U> createAll(Map<String, T> base) {
		if (base == null || base.isEmpty())
			return Collections.emptySet();

		Set<U> elements = new LinkedHashSet<>(base.size());
		// The order follows the map's own iteration order, and the keys are ignored.
		for (T b : base.values()) {
			U created = create(b);
			if (created != null)
				elements.add(created);
		}

		return elements;
	}

	/**
	 * Creates new list based on a collection of model objects.
	 * 
	 * <p>
	 * Observation: A new Set is created.
     * The returned Set retains the order of the received collection. The returned Set is optimized for iteration operations, which occur
     * in linear time regardless of its size. Insertions have amortized constant time cost
	 * 
	 * @param base       the collection with RF elements
	 * @param validators the validators
	 * @return the created APIS elements list
	 */
	public Set<U> createAllValid(Collection<T> base, IElementValidator... validators) {
		if (base == null || base.isEmpty())
			return Collections.emptySet();

		LinkedHashSet<U> validElements = new LinkedHashSet<>(base.size());
		addAllValid(validElements, base, validators);
		return validElements;
	}

	/**
	 * Creates new list based on an array of model objects.
	 * 
	 * <p>
	 * Observation: A new Set is created.
	 * The returned Set retains the order of the received array
     * The returned Set is optimized for iteration operations, which occur in linear time regardless of its size. Insertions have amortized constant time cost.
	 * 
	 * @param base       the array with Rf elements
	 * @param validators the validators
	 * @return the created APIS elements list
	 */
	public Set<U> createAllValid(T[] base, IElementValidator... validators) {
		if (base == null || base.length == 0)
			return Collections.emptySet();

		LinkedHashSet<U> validElements = new LinkedHashSet<>(base.length);
		addAllValid(validElements, base, validators);
		return validElements;
	}

	/**
	 * Adds all the valid element from a given model to the target collection
	 * 
	 * @param target     the target collection
	 * @param base       the source collection
	 * @param validators the element validators
	 */
	private void addAllValid(Collection<U> target, Collection<T> base, IElementValidator[] validators) {
		// Unlike the single create with validators, elements are not null-checked before the
		// validators run, so validators must accept null or not receive it.
		for (T element : base) {
			boolean valid = true;

			for (IElementValidator validator : validators) {
				if (!validator.accept(element)) {
					valid = false;
					break;
				}
			}

			if (valid) {
				U created = create(element);
				if (created != null)
					target.add(created);
			}
		}
	}

	/**
	 * Adds all the valid elements from a given array to the target collection
	 * 
	 * @param target     the target collection
	 * @param base       the array of model
	 * @param validators the element validators
	 */
	private void addAllValid(Collection<U> target, T[] base, IElementValidator[] validators) {
		for (T element : base) {
			boolean valid = true;

			for (IElementValidator validator : validators) {
				if (!validator.accept(element)) {
					valid = false;
					break;
				}
			}

			if (valid) {
				U created = create(element);
				if (created != null)
					target.add(created);
			}
		}
	}
}
