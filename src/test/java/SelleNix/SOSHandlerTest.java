package SelleNix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

import MiroRa.MiroRaExecRetWrap;
import firstplugin.Activator;
import firstplugin.preferences.PreferenceConstants;

/**
 * Runs the SOS commands against the soscmd stand-in (stubs/soscmd). The plug-in finds it through
 * its own settings: Activator.setTALDATO_DIR for its start check and the "pathPreference" setting
 * that runSosCmd reads. The commands run in the last open project of the workspace, the batch
 * project, which lies at user.dir while no language server runs; the test points user.dir at a
 * work area it makes. The dialogs of the handler need a display, so each test runs what the
 * handler runs once its dialog has returned.
 */
class SOSHandlerTest {

	/**
	 * Static, so the one directory and the store built in startPluginOnWorkArea are shared by
	 * every test.
	 */
	@TempDir
	static Path tmp;

	static Path workArea;
	static String savedUserDir;
	static Map<String, String> checkedOutAtStart;
	static Map<String, String> outOfDateAtStart;

	@BeforeAll
	static void startPluginOnWorkArea() throws Exception {
		Path store = Files.createDirectories(tmp.resolve("store"));
		// Two work areas on one store; the second one only makes a newer revision of old.v.
		workArea = makeWorkArea("wa", store);
		Path other = makeWorkArea("other", store);
		Files.createDirectories(workArea.resolve("rtl"));
		Files.writeString(workArea.resolve("rtl/top.v"), "module top; endmodule\n");
		Files.writeString(workArea.resolve("rtl/busy.v"), "module busy; endmodule\n");
		Files.writeString(workArea.resolve("rtl/old.v"), "module old; endmodule\n");
		// Puts top.v, busy.v and old.v into the store, after which the files are read-only until
		// checked out.
		sos(workArea, "create", "-aDescription=first", "rtl");
		// busy.v stays checked out, so the start check must report it.
		sos(workArea, "co", "rtl/busy.v");
		// a newer revision of old.v from the other work area leaves old.v out of date here
		sos(other, "update");
		sos(other, "co", "rtl/old.v");
		Files.writeString(other.resolve("rtl/old.v"), "module old2; endmodule\n");
		sos(other, "ci", "-aLog=second", "rtl/old.v");

		// Resolved before user.dir is changed below.
		String taldatoDir = Paths.get("stubs/soscmd").toAbsolutePath().toString();
		// Kept so restoreUserDir can put it back after all tests.
		savedUserDir = System.getProperty("user.dir");
		// Makes the work area the batch project the plug-in runs its commands in.
		System.setProperty("user.dir", workArea.toString());
		Activator activator = new Activator();
		activator.getPreferenceStore().setValue(PreferenceConstants.P_CLIO_PATH, taldatoDir);
		Activator.setTALDATO_DIR(taldatoDir);
		activator.start(frameworkContext());
		// Captured right after start, before any test changes the maps.
		checkedOutAtStart = Activator.getSosCOStatusMap();
		outOfDateAtStart = Activator.getSosOoDStatusMap();
	}

	@AfterAll
	static void restoreUserDir() {
		System.setProperty("user.dir", savedUserDir);
	}

	@Test
	void startFillsTheStatusMaps() {
		// Each test works on its own file (top.v, busy.v or old.v), so the outcome does not depend
		// on test order.
		assertEquals(Map.of("rtl/busy.v", "O"), checkedOutAtStart);
		assertEquals(Map.of("rtl/old.v", "-"), outOfDateAtStart);
	}

	@Test
	void checkOutMakesTheFileWritable() throws IOException {
		Path top = workArea.resolve("rtl/top.v");
		// top.v is read-only until it is checked out.
		assertFalse(writable(top));
		List<String> selList = new ArrayList<String>(List.of(top.toString()));
		SOSHandler.preDMSetup();
		SOSHandler.Action = "CO";
		// sosCheckOut once its form returned a log
		List<String> cmdList = new ArrayList<String>(List.of(SosBase.SOSCMD, SosBase.SOS_CO_CMD, "-aLog=edit top"));
		MiroRaExecRetWrap retVal = Activator.getMiroRa().runSosCmd(cmdList, SOSHandler.text, selList);
		assertEquals(0, retVal.getExitStatus(), retVal.toString());
		SOSHandler.refreshResWkspace("w");
		assertTrue(writable(top));
		// The status map is read after the refresh that the handler runs once the command is done.
		assertEquals("O", Activator.getSosCOStatusMap().get("rtl/top.v"));
	}

	@Test
	void checkInKeepsTheMessage() throws IOException {
		Path busy = workArea.resolve("rtl/busy.v");
		// busy.v was checked out during setup, so it can be written.
		Files.writeString(busy, "module busy(input clk); endmodule\n");
		List<String> selList = new ArrayList<String>(List.of(busy.toString()));
		SOSHandler.preDMSetup();
		SOSHandler.Action = "CI";
		// sosCheckIn once its form returned the message: a checked-out file is checked in
		assertEquals(List.of("O"), Activator.getMiroRa().getStatus(selList));
		List<String> cmdList = new ArrayList<String>(List.of(SosBase.SOSCMD, SosBase.SOS_CI_CMD, "-aLog=clock input added"));
		MiroRaExecRetWrap retVal = Activator.getMiroRa().runSosCmd(cmdList, SOSHandler.text, selList);
		assertEquals(0, retVal.getExitStatus(), retVal.toString());
		SOSHandler.refreshResWkspace("r");
		// The check-in makes the file read-only again.
		assertFalse(writable(busy));
		assertFalse(Activator.getSosCOStatusMap().containsKey("rtl/busy.v"));
		MiroRaExecRetWrap history = Activator.getMiroRa().runSosCmd(
				new ArrayList<String>(List.of(SosBase.SOSCMD, SosBase.SOS_HIST_CMD)), SOSHandler.text, selList);
		// The create in setup made revision 1, so this check-in must show up as revision 2 with
		// its log.
		assertTrue(history.getStdOut().toString().lines()
				.anyMatch(l -> l.startsWith("  Revision 2 ") && l.endsWith("Log: clock input added")), history.toString());
	}

	@Test
	void updateWorkAreaBringsTheNewRevision() throws IOException {
		Path old = workArea.resolve("rtl/old.v");
		SOSHandler.preDMSetup();
		SOSHandler.Action = "UpdateWA";
		// sosUpdateWA once its form returned the default choice (no options)
		List<String> cmdList = new ArrayList<String>(List.of(SosBase.SOSCMD, SosBase.SOS_UPDATE_CMD));
		// A null selection runs the update on the whole work area.
		MiroRaExecRetWrap retVal = Activator.getMiroRa().runSosCmd(cmdList, SOSHandler.text, null);
		assertEquals(0, retVal.getExitStatus(), retVal.toString());
		SOSHandler.refreshResWkspace("r");
		// The content checked in from the other work area during setup.
		assertEquals("module old2; endmodule\n", Files.readString(old));
		assertFalse(writable(old));
		assertFalse(Activator.getSosOoDStatusMap().containsKey("rtl/old.v"));
	}

	static Path makeWorkArea(String name, Path store) throws IOException {
		// Creating ".SOS" also creates the work area, which getParent returns.
		Path wa = Files.createDirectories(tmp.resolve(name).resolve(".SOS")).getParent();
		Files.writeString(wa.resolve(".SOS/project"), store.toString());
		return wa;
	}

	/** Runs the stand-in directly to prepare the store. */
	static void sos(Path dir, String... args) throws IOException, InterruptedException {
		List<String> cmd = new ArrayList<String>();
		cmd.add(Paths.get("stubs/soscmd/bin/soscmd").toAbsolutePath().toString());
		cmd.addAll(List.of(args));
		// Stderr is merged so a failure shows all output, and the output is read before waitFor so
		// a full pipe cannot block the process.
		Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(0, p.waitFor(), out);
	}

	/** The permission bit, since File.canWrite is always true for root. */
	static boolean writable(Path f) throws IOException {
		return Files.getPosixFilePermissions(f).contains(PosixFilePermission.OWNER_WRITE);
	}

	/** The framework's side of starting the plug-in: a context handing out its bundle. */
	static BundleContext frameworkContext() {
		ClassLoader loader = SOSHandlerTest.class.getClassLoader();
		// Every other method returns null; one with a primitive return type would throw a
		// NullPointerException from the proxy.
		Bundle bundle = (Bundle) Proxy.newProxyInstance(loader, new Class<?>[] { Bundle.class },
				(proxy, method, args) -> method.getName().equals("getSymbolicName") ? "SosDMPlugin" : null);
		// Only getBundle is answered; any other call on the context returns null.
		return (BundleContext) Proxy.newProxyInstance(loader, new Class<?>[] { BundleContext.class },
				(proxy, method, args) -> method.getName().equals("getBundle") ? bundle : null);
	}
}
