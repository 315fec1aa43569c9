/*
 * Registers one listener both with the build event manager and among the model manager's
 * build-done listeners. It then fires a full build and a canceled build, in either order, and
 * counts the callbacks. Whichever event comes first, the callback must run exactly once.
 */
package ro.evvono.dvt.ai.build.listeners;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

import ro.evvono.dvt.model.DVTMixedLangModelManager;
import ro.evvono.dvt.model.IBuildDoneListener.BuildFinishReason;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.ui.views.BuildEventManager;

/**
 * The one-time listener of the assistant's build tool answers once and is then gone from both
 * places it was registered in.
 */
class AIFullBuildOneTimeListenerTest {

	@Test
	void aFullBuildThenALaterCancelCallsBackOnce() {
		AtomicInteger calls = new AtomicInteger();
		// The callback only counts its runs. The project and the canceled flag are ignored.
		AIFullBuildOneTimeListener listener = new AIFullBuildOneTimeListener((project, canceled) -> calls.incrementAndGet());
		BuildEventManager.getInstance().addListener(listener);
		// The same object is registered in two places, so either event can reach it.
		DVTMixedLangModelManager.getInstance().addBuildDoneListener(listener);

		BuildEventManager.getInstance().fireFullBuild(RfMixedLangManager.BATCH_PROJECT);
		// A cancel that comes after the full build has already been answered must not call back a
		// second time.
		DVTMixedLangModelManager.getInstance().fireBuildDone(BuildFinishReason.FULL_BUILD_CANCEL, RfMixedLangManager.BATCH_PROJECT.getName());

		assertEquals(1, calls.get());
		// After answering, the listener is no longer registered with the build event manager.
		assertFalse(BuildEventManager.getInstance().hasListener(listener));
	}

	@Test
	void aCancelThenALaterFullBuildCallsBackOnce() {
		AtomicInteger calls = new AtomicInteger();
		AIFullBuildOneTimeListener listener = new AIFullBuildOneTimeListener((project, canceled) -> calls.incrementAndGet());
		BuildEventManager.getInstance().addListener(listener);
		DVTMixedLangModelManager.getInstance().addBuildDoneListener(listener);

		DVTMixedLangModelManager.getInstance().fireBuildDone(BuildFinishReason.FULL_BUILD_CANCEL, RfMixedLangManager.BATCH_PROJECT.getName());
		// In reverse order, the cancel comes first and the later full build adds no second call.
		BuildEventManager.getInstance().fireFullBuild(RfMixedLangManager.BATCH_PROJECT);

		assertEquals(1, calls.get());
	}
}
