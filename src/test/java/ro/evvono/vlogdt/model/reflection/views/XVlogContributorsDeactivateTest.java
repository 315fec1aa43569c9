/*
 * Calls deactivate on newly made config DB and verification hierarchy view contributors, whose
 * views were never opened, and expects no exception from either.
 */
package ro.evvono.vlogdt.model.reflection.views;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;

import org.junit.jupiter.api.Test;

/**
 * Deactivating the interpreter contributors while their view is not open (not registered with the
 * language server's views manager) only resets them.
 */
class XVlogContributorsDeactivateTest {

	@Test
	void configDBContributorDeactivatesWithoutItsView() {
		assertDoesNotThrow(() -> new XVlogConfigDBViewContributor().deactivate());
	}

	@Test
	void verificationHierarchyContributorDeactivatesWithoutItsView() {
		assertDoesNotThrow(() -> new XVlogVHViewContributor().deactivate());
	}
}
