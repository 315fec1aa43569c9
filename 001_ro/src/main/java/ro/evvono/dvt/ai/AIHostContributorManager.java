package ro.evvono.dvt.ai;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Hands out the AI assistant's host contributor. The assistant is an optional part of the program,
 * so its contributor is looked up by class name the first time it is asked for; without the
 * assistant the answer is null, and callers leave out what they would have used it for.
 */
public enum AIHostContributorManager {

	INSTANCE;

	private static final String AI_HOST_CONTRIBUTOR_CLASS = "ro.evvono.dvt.ai.contributor.AIHostContributor";

	private IAIHostContributor aiHostContributor;

	private boolean lookedUp;

	/**
	 * Synchronized so that concurrent first calls make only one instance.
	 */
	public synchronized IAIHostContributor getAiHostContributor() {
		if (!lookedUp) {
			// Set before the attempt, so a failed lookup is not retried and later calls answer
			// null.
			lookedUp = true;
			try {
				// Needs an accessible no-argument constructor. A missing or failing constructor,
				// or a class of the wrong type, is logged, and the answer stays null.
				aiHostContributor = (IAIHostContributor) Class.forName(AI_HOST_CONTRIBUTOR_CLASS)
						.getDeclaredConstructor().newInstance();
			} catch (ClassNotFoundException e) {
				// the AI assistant is not part of this installation
			} catch (ReflectiveOperationException | ClassCastException e) {
				DVTLogger.INSTANCE.logError(e);
			}
		}
		return aiHostContributor;
	}
}
