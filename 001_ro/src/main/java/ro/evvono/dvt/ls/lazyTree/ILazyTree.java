package ro.evvono.dvt.ls.lazyTree;

import java.util.function.BooleanSupplier;

import ro.evvono.dvt.ls.extendedDataTypes.LazyTreeRequest;

/**
 * A view whose tree the client pages through lazy tree requests.
 */
public interface ILazyTree {

	/**
	 * The result is an Object, so each implementation decides the shape of its reply.
	 */
	Object handleRequest(BooleanSupplier isCanceled, LazyTreeRequest request);

}
