/*
 * Adapts a BatchProgressMonitor so that whether it is canceled is decided by a caller-supplied
 * BooleanSupplier.
 */
package ro.evvono.dvt.ls;

import java.util.function.BooleanSupplier;

import ro.evvono.dvt.main.BatchProgressMonitor;

public class BooleanSupplierBatchProgressMonitor extends BatchProgressMonitor {
	
	private BooleanSupplier supplier;
	
	public BooleanSupplierBatchProgressMonitor(BooleanSupplier supplier) {
		this.supplier = supplier;
	}

	@Override
	public boolean isCanceled() {
		// The supplier is polled on every call.
		return supplier.getAsBoolean();
	}
}
