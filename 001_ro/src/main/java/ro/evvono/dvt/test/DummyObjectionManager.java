/*
 * An ObjectionManager whose methods have no effect. Raising, dropping and clearing objections do
 * nothing, getErrors returns an empty map, whenDone never runs its runnable, and call returns null
 * without invoking the supplier.
 */
package ro.evvono.dvt.test;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.function.Supplier;

class DummyObjectionManager extends ObjectionManager {
	@Override
	@ProductSafe
	public void raise(Objection objection) {
	}

	@Override
	@ProductSafe
	public void setRaised(boolean checkpoint, Objection objection) {
	}

	@Override
	public void raiseCount(int count, Objection objection) {
	}

	@Override
	public void dropCount(int count, Objection objection) {
	}

	@Override
	public void raise(Collection<Objection> objections) {

	}

	@Override
	public void clear() {
	}

	@Override
	public void clear(Objection objection) {
	}

	@Override
	public Map<String, Collection<RuntimeException>> getErrors() {
		return Collections.emptyMap();
	}

	@Override
	public void whenDone(Runnable runnable) {
		
	}

	@Override
	public <T> T call(Supplier<T> runnable) {
		return null;
	}
	
}
