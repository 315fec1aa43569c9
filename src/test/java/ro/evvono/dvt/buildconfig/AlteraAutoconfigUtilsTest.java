/*
 * Writes a top-level .qsf that includes a second .qsf in a subfolder, which in turn names a
 * Verilog file. It then runs the Quartus auto-config for the revision "top" in that folder. The
 * output must list the Verilog file, resolved against the folder of the .qsf that names it.
 */
package ro.evvono.dvt.buildconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Map;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.evvono.dvt.model.reflection.RfMixedLangManager;

/**
 * Quartus project auto-config reads the revision's .qsf file and the files it assigns.
 */
class AlteraAutoconfigUtilsTest
{
	@Test
	void sourcesOfAnAssignedQsfFileAreRead(@TempDir Path dir) throws Exception
	{
		BuildConfigManager.markInitialized();
		Files.createDirectories(dir.resolve("sub"));
		Files.writeString(dir.resolve("sub/part.qsf"), "set_global_assignment -name VERILOG_FILE part.v\n");
		// top.qsf only pulls in sub/part.qsf, so the Verilog file is reached through one level of
		// QSF_FILE.
		Files.writeString(dir.resolve("top.qsf"), "set_global_assignment -name QSF_FILE sub/part.qsf\n");
		BuildConfigParser.AutoConfigParameters parameters = new BuildConfigParser.AutoConfigParameters();
		parameters.reuseText = "";
		// A bare invocation whose environment variable cache is empty.
		parameters.invocation = new Invocation(null, 0)
		{
			@Override
			public Map<String, String> getEnvVarCache()
			{
				return Collections.emptyMap();
			}
		};

		AutoConfigResult result = AlteraAutoconfigUtils.runProjectAutoconfig(RfMixedLangManager.BATCH_PROJECT,
				dir.toString(), "top", null, parameters, false, new NullProgressMonitor());

		// The run must succeed before its output is read.
		assertEquals(AutoConfigResult.Status.OK, result.getStatus());
		String output = result.getOutput().toString();
		// part.v is named relative to sub/part.qsf, so the expected path is dir/sub/part.v, not
		// dir/part.v.
		assertTrue(output.contains(dir.resolve("sub/part.v").toString()), output);
	}
}
