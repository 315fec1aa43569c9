package ro.evvono.dvt.ls.lazyTree;

import java.util.function.BooleanSupplier;

import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Progress monitor of a lazy tree request: canceled when set so, or when the supplier of the
 * request being served reports it canceled.
 */
public class LazyTreeProgressMonitor extends NullProgressMonitor {

	/**
	 * volatile so a supplier swapped in by another thread is seen at the next isCanceled call.
	 */
	private volatile BooleanSupplier cancelSupplier;

	public LazyTreeProgressMonitor() {
		this(() -> false);
	}

	public LazyTreeProgressMonitor(BooleanSupplier cancelSupplier) {
		this.cancelSupplier = cancelSupplier;
	}

	public void setCancelSupplier(BooleanSupplier cancelSupplier) {
		this.cancelSupplier = cancelSupplier;
	}

	@Override
	public boolean isCanceled() {
		// A null supplier counts as not canceled; setCanceled on the monitor itself still makes it
		// canceled.
		return super.isCanceled() || (cancelSupplier != null && cancelSupplier.getAsBoolean());
	}
}
