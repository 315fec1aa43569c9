package ro.evvono.vlogdt.linter.autofixes;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import ro.evvono.dvt.ai.AIUtils;
import ro.evvono.dvt.ai.model.LogSeverity;
import ro.evvono.dvt.ai.model.LogTarget;
import ro.evvono.dvt.ai.model.responses.GetVerissimoBlueprintsForHitResponse;
import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.extendedDataTypes.IsAIModelsAvailableResponse;

public class VerissimoAIAutofixManager extends VerissimoAutofixManager {
	private static VerissimoAIAutofixManager instance2;
	private static final Object lock2 = new Object();

	/**
	 * The null check happens outside the lock and is not repeated inside it, so concurrent first
	 * calls may each create an instance.
	 */
	public static VerissimoAIAutofixManager getInstance4() {
		if (instance2 == null) {
			synchronized (lock2) {
				instance2 = new VerissimoAIAutofixManager();
			}
		}
		return instance2;
	}

	public List<String> getBlueprints(boolean multipleHits, boolean isAIAutofixReady) {
		// When there are several hits and the AI autofix is not ready, this returns no blueprints
		// without contacting the server.
		if (multipleHits && !isAIAutofixReady) {
			return new ArrayList<>();
		}

		GetVerissimoBlueprintsForHitResponse response = LClient.INSTANCE.runAndGet(server -> {
			try {
				// Each server call is limited to 10 seconds. Without this timeout, an unresponsive
				// server would block the caller.
				IsAIModelsAvailableResponse aiModelsAvailableResponse = server.isAIModelsAvailable().get(10, TimeUnit.SECONDS);
				if (aiModelsAvailableResponse.getModelsAvailable()) {
					return server.getVerissimoBlueprintsForHit().get(10, TimeUnit.SECONDS);
				} else {
					// When no models are available, this returns a response with null names, so
					// the result of getBlueprintNames may be null rather than an empty list.
					return new GetVerissimoBlueprintsForHitResponse(null);
				}
			} catch (TimeoutException te) {
				AIUtils.getInstance().logToTarget(LogTarget.AI_CONSOLE, "Problem Auto-correct Error: No blueprint was found!", LogSeverity.ERROR, "Problem Auto-correct Error: No blueprint was found!");
				return null;
			} catch (InterruptedException | ExecutionException ie) {

				return null;
			}
		});
		// The request failed or timed out
		if (response == null) {
			return new ArrayList<>();
		}
		return response.getBlueprintNames();
	}

}
