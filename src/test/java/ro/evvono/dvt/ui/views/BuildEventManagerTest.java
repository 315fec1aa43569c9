package ro.evvono.dvt.ui.views;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.junit.jupiter.api.Test;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.interpreter.IDVTXModelManager;
import ro.evvono.dvt.interpreter.XUpdateEvent;
import ro.evvono.dvt.model.FileCompileInfo;
import ro.evvono.dvt.ui.actions.history.HistoryItem;

class BuildEventManagerTest
{
	/** A model update reaches the registered model managers; plain build listeners do not get it. */
	@Test
	void modelUpdateIsAppliedByModelManagersOnly()
	{
		List<XUpdateEvent> applied = new ArrayList<>();
		List<String> buildCalls = new ArrayList<>();
		IDVTXModelManager manager = new RecordingManager(applied);
		// This plain listener records every build callback, so any build notice that reached it
		// would show up.
		IBuildEventManagerListener plain = new IBuildEventManagerListener()
		{
			public void notifyFullBuild(IProject currentProject) { buildCalls.add("full"); }
			public void notifyIncrementalBuild(IProject project, Map<LanguageKind, Set<FileCompileInfo>> map, Set<String> viewNames) { buildCalls.add("incremental"); }
			public void notifyCleanBuild(IProject currentProject) { buildCalls.add("clean"); }
		};
		// The manager is a shared singleton. The listeners are removed in finally so later tests
		// do not see them.
		BuildEventManager events = BuildEventManager.getInstance();
		events.addListener(manager);
		events.addListener(plain);
		try
		{
			// The project is null here; only the events are recorded.
			events.notifyModelUpdate(null, XUpdateEvent.PROJECT_CLOSE);
			// A forwarded event reaches applyUpdate just as a model update does.
			events.forwardUpdateEvent(null, XUpdateEvent.RESOURCE_SELECTION);
		}
		finally
		{
			events.removeListener(manager);
			events.removeListener(plain);
		}

		// Both events arrive in the order they were sent.
		assertEquals(List.of(XUpdateEvent.PROJECT_CLOSE, XUpdateEvent.RESOURCE_SELECTION), applied);
		// The plain listener got no build callbacks from either call.
		assertEquals(List.of(), buildCalls);
	}

	/**
	 * Records each applied event in order. Every other member is a fixed stub.
	 */
	private static class RecordingManager implements IDVTXModelManager
	{
		private final List<XUpdateEvent> applied;

		RecordingManager(List<XUpdateEvent> applied)
		{
			this.applied = applied;
		}

		public void applyUpdate(IProject p, XUpdateEvent updateEvent) { applied.add(updateEvent); }
		public boolean isReady() { return true; }
		public boolean isStarted() { return true; }
		public void markStarted() { }
		public void selectTest(IProject p, String registerId) { }
		public boolean isUpdating() { return false; }
		public void initProject(IProject p) { }
		public void setProjectSetting(IProject p, String setting) { }
		public HistoryItem getHistory(IProject p) { return null; }
		public void reset() { }
		public void notifyFullBuild(IProject currentProject) { }
		public void notifyIncrementalBuild(IProject project, Map<LanguageKind, Set<FileCompileInfo>> map, Set<String> viewNames) { }
		public void notifyCleanBuild(IProject currentProject) { }
	}
}
