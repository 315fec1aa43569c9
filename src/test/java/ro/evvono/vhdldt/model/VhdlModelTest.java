package ro.evvono.vhdldt.model;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

import ro.evvono.dvt.model.reflection.RfMixedLangManager;

/**
 * The VHDL model makes the project's model on the first request and keeps it, as the VHDL
 * reflection project needs it (its parser loads the predefined libraries when it is made).
 */
class VhdlModelTest
{
	@Test
	void makesTheProjectModelOnceAndKeepsIt()
	{
		IVhdlModel model = VhdlModelManager.getInstance().getModel();
		IVhdlProject project = model.getVhdlProject(RfMixedLangManager.BATCH_PROJECT);
		assertNotNull(project);
		// A second request must return the same project, not a new one.
		assertSame(project, model.getVhdlProject(RfMixedLangManager.BATCH_PROJECT));
		// getAms must not be null on a newly made project.
		assertNotNull(project.getAms());
	}
}
