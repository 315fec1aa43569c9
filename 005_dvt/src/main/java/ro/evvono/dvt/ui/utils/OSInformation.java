/*
 * Runs a Linux environment diagnostic for SWT, selected by one command-line flag: a pass/fail
 * self-test of the display, shell and embedded browser, or printed reports about the OS, SWT/GTK
 * setup and GTK version. The test and the SWT report share one browser sequence: build a tiny
 * shell, wrap either the SWT browser or the com.equo.chromium.swt browser in BrowserAdapter, and
 * load TEST_HTML. Then pump events until a progress listener sees the page's UUID or a watchdog
 * thread flags the timeout, and finally run JavaScript and a Java-backed browser function. GTK,
 * GLib and theme values come through reflection on SWT internals, so missing classes yield null
 * instead of failing.
 */
package ro.evvono.dvt.ui.utils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.swt.browser.ProgressAdapter;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class OSInformation {
	
	/**
	 * Milliseconds the watchdog sleeps before flagging that the browser content never loaded; it
	 * is passed straight to Thread.sleep.
	 */
	private static final int	BROWSER_SET_TEXT_TIMEOUT	= 5000;
	/**
	 * Captured once at class initialisation, so it keeps pointing at the real standard output even
	 * while test() temporarily redirects System.out.
	 */
	private static final PrintStream out = System.out;
	private static final String TEST_PARAGRAPH_ID = "test-paragraph-id";
	private static final String TEST_PARAGRAPH_CONTENT = "TEST PARAGRAPH CONTENT";
	/**
	 * The CONTENT-UUID placeholder is replaced with a fresh random UUID on each run, so finding
	 * that UUID in getText proves this exact content was loaded.
	 */
	private static final String TEST_HTML =
		"<html lang='en'>" +
			" <head>" +
			" <meta charset='utf-8' />" +
			" <meta http-equiv='x-ua-compatible' content='ie=edge' />" +
			" <meta name='viewport' content='width=device-width, initial-scale=1' />" +
			" <meta content-uuid='CONTENT-UUID' />" +
			" <title>TITLE</title>" +
			" </head>" +
			" <body>" +
			" <p id='" + TEST_PARAGRAPH_ID + "'>" + TEST_PARAGRAPH_CONTENT + "</p>" +
			" </body>" +
			" </html>";

	/**
	 * Accepts exactly one argument from -test, -os, -swt and -gtk; anything else, including no or
	 * extra arguments, only prints "Invalid arguments!".
	 */
	public static void main(String[] args) {
		if (args == null || args.length != 1 ||
				(!args[0].equals("-test") &&
				!args[0].equals("-os") &&
				!args[0].equals("-swt") &&
				!args[0].equals("-gtk")))
			out.println("Invalid arguments!");
		else {
			if (args[0].equals("-test"))
				test();
			else if (args[0].equals("-os"))
				printOS();
			else if (args[0].equals("-swt"))
				printSWT();
			else if (args[0].equals("-gtk"))
				printGTK();
		}
	}

	/**
	 * Exact string matches against the org.eclipse.swt.internal.webkitgtk.version property; a null
	 * property never matches because HashSet.contains(null) is simply false here.
	 */
	private static final Set<String> WEBKIT_GTK_BLACKLIST = new HashSet<String>(Arrays.asList("2.20.5", "2.22.7"));
	/**
	 * Performs ordered checks and prints a single result line: the first failing step prints its
	 * own dvt_swt_test_failed code and returns, and only a run that reaches the end prints
	 * dvt_swt_test_passed. Every return still passes through the outer finally, which disposes the
	 * display if it was created.
	 */
	private static void test() {
		Display display = null;
		Shell shell = null;
		try {
			try {
				try (ByteArrayOutputStream baStdOut = new ByteArrayOutputStream();
						PrintStream psStdOut = new PrintStream(baStdOut)) {
					final String printedMessages;
					try {
						// Standard output is redirected only while the Display is constructed, so
						// any text SWT prints during initialisation lands in the buffer and can be
						// inspected below.
						System.setOut(psStdOut);
						display = new Display();
						printedMessages = baStdOut.toString();
					} finally {
						// Restoring in finally ensures a throwing Display constructor cannot leave
						// System.out pointing at the discarded buffer.
						System.setOut(out);
					}
					// Check if incompatible GTK versions was specified at runtime (SWT prints a warning)
					if (printedMessages != null && printedMessages.contains("WARNING: SWT requires GTK")) {
						// The marker text lets the catch below print this specific code rather
						// than the generic F02 one.
						throw new IllegalStateException("dvt_swt_test_failed F01__incompatible_gtk_version");
					}
				}
			} catch (Throwable t) {
				// Any other failure, such as missing native libraries, reports the generic display
				// failure.
				if (t.getMessage() != null && t.getMessage().contains("dvt_swt_test_failed")) {
					out.println(t.getMessage());
				} else {
					out.println("dvt_swt_test_failed F02__display_failed");
				}
				return;
			}
			try {
				// A 5x5 untrimmed shell is enough to host the browser; it is never opened, only
				// used as a parent.
				shell = new Shell(display, SWT.NO_TRIM);
				shell.setBounds(0, 0, 5, 5);
				shell.setLayout(new FillLayout());
			} catch (Throwable t) {
				out.println("dvt_swt_test_failed F03__shell_failed");
				return;
			}
			// With the browser type set to "none", every browser check is skipped and the test
			// passes on display and shell alone.
			if (!Objects.equals(System.getProperty("org.eclipse.swt.browser.DefaultType"), "none")) {
				final BrowserAdapter browser;
				try {
					// Check if all required shared libraries can be loaded
					browser = new BrowserAdapter(shell, Objects.equals(System.getProperty("org.eclipse.swt.browser.DefaultType"), "chromium"));
				} catch (Throwable t) {
					out.println("dvt_swt_test_failed E04__browser_failed");
					return;
				}
				ProgressListener progressListener = null;
				// Set from the progress callback on the UI thread and read by the event loop
				// below.
				final AtomicBoolean contentLoaded = new AtomicBoolean(false);
				try {
					String contentUUID = UUID.randomUUID().toString();
					// The completed event may also fire for loads other than our own, so the page
					// is accepted only when its text contains this run's UUID.
					progressListener = new ProgressAdapter() {
						@Override
						public void completed(ProgressEvent event) {
							String content = browser.getText();
							if (content != null && content.contains(contentUUID)) {
								contentLoaded.set(true);
							}
						}
					};
					browser.addProgressListener(progressListener);
					// Check if browser engine can load HTML content
					browser.setText(TEST_HTML.replace("CONTENT-UUID", contentUUID));
				} catch (Throwable t) {
					out.println("dvt_swt_test_failed E05__browser_text_failed");
					return;
				}
				try {
					final AtomicBoolean timedout = new AtomicBoolean(false);
					// Starts a daemon thread that sets timedout and wakes the display after five
					// seconds, so the loop below cannot block forever.
					runWatchdog(display, BROWSER_SET_TEXT_TIMEOUT, timedout);
					// Dispatches events until the content is seen, the timeout fires, or any
					// widget is disposed; when no event is pending it sleeps, relying on the next
					// event or the watchdog's wake to resume.
					while (!contentLoaded.get() && !timedout.get() && !browser.isDisposed() && !shell.isDisposed() && !display.isDisposed()) {
						if (!display.readAndDispatch()) {
							if (!contentLoaded.get() && !timedout.get()) {
								display.sleep();
							}
						}
					}
					browser.removeProgressListener(progressListener);
					if (!contentLoaded.get()) {
						// Leaving the loop for any reason other than a successful load, such as
						// the timeout or disposal, is reported as E06.
						throw new IllegalStateException();
					}
				} catch (Throwable t) {
					out.println("dvt_swt_test_failed E06__browser_text_timeout");
					return;
				}
				try {
					// Check if JavaScript code can be run
					Object evalResult = browser.evaluate(
						"return window.document.getElementById('" + TEST_PARAGRAPH_ID + "').innerHTML;"
					);
					// A null result, a non-String result or different paragraph text all fail the
					// check.
					if (!(evalResult instanceof String i) || !TEST_PARAGRAPH_CONTENT.equals(i)) {
						throw new IllegalStateException();
					}
				} catch (Throwable t) {
					out.println("dvt_swt_test_failed E07__browser_get_element_failed");
					return;
				}
				try {
					// Check if browser functions can be run
					browser.registerFunction("test_browser_function", testBrowserFunction());
					Object evalResult = browser.evaluate(
						"return test_browser_function(2, 3);"
					);
					// JavaScript numbers reach the function as Double and the product comes back
					// as Double, so 2 * 3 must read as 6.0; any other type or value fails.
					if (!(evalResult instanceof Double d) || d.doubleValue() != 6) {
						throw new IllegalStateException();
					}
				} catch (Throwable t) {
					out.println("dvt_swt_test_failed E08__browser_function_failed");
					return;
				}
				try {
					// Check if the used webkitgtk version is compatible with the current GTK version
					String webkitVersion = System.getProperty("org.eclipse.swt.internal.webkitgtk.version");
					String GTKversion = getGTKGTKVersion();
					// The blacklist is only consulted when a webkitgtk version is known and the
					// GTK version read from SWT begins with "3."; otherwise this step passes.
					if (webkitVersion != null && !webkitVersion.isEmpty() && GTKversion != null && GTKversion.startsWith("3.")) {
						// Reject webkitgtk versions known to be incompatible with GTK 3
						if (WEBKIT_GTK_BLACKLIST.contains(webkitVersion)) {
							throw new IllegalStateException();
						}
					}
				} catch (Throwable t) {
					out.println("dvt_swt_test_failed E09__incompatible_webkitgtk_version");
					return;
				}
				try {
					browser.dispose();
				} catch (Throwable t) {
					out.println("dvt_swt_test_failed E10__browser_dispose_failed");
					return;
				}
			}
			// Explicit disposal here lets a disposal failure be reported as E11; the finally block
			// only repeats it if the display is still alive.
			try {
				display.dispose();
			} catch (Throwable t) {
				out.println("dvt_swt_test_failed E11__display_dispose_failed");
				return;
			}
		} finally {
			// Errors during this cleanup disposal are swallowed so they cannot replace the result
			// already printed or the one about to be printed.
			try {
				if (display != null && !display.isDisposed()) {
					display.dispose();
				}
			} catch (Throwable t) {}
		}
		out.println("dvt_swt_test_passed");
	}
	
	/**
	 * Prints one labelled line per source, mixing shell commands, system properties, environment
	 * variables and reflective SWT calls; it does not create a Display.
	 */
	private static void printOS() {
		out.println("[CMD  ] lsb_release -d                                   = " + filter(Pattern.compile("Description:\\s*(.*)"), command("lsb_release", "-d")));
		// filter first turns the file's newlines into spaces, so the single-line pattern can
		// capture the quoted NAME and VERSION values together.
		out.println("[CMD  ] cat /etc/os-release                              = " + filter(Pattern.compile(".*NAME=\"(.*?)\".*VERSION=\"(.*?)\".*"), command("cat", "/etc/os-release")));
		out.println("[CMD  ] uname -a                                         = " + command("uname", "-a"));
		out.println("[PROP ] os.name                                          = " + System.getProperty("os.name"));
		out.println("[PROP ] os.version                                       = " + System.getProperty("os.version"));
		out.println("[PROP ] os.arch                                          = " + System.getProperty("os.arch"));
		out.println("[ENV  ] LD_LIBRARY_PATH                                  = " + System.getenv("LD_LIBRARY_PATH"));
		out.println("[PROP ] java.library.path                                = " + System.getProperty("java.library.path"));
		// If DVT_HOME is unset the path begins with "null/bin", exec throws, command catches it,
		// and the line shows an empty value.
		out.println("[CMD  ] GLIBC                                            = " + command(System.getenv("DVT_HOME") + "/bin/dvt_os_information.sh", "-glibc_version"));
		out.println("[CMD  ] GLIBCXX                                          = " + command(System.getenv("DVT_HOME") + "/bin/dvt_os_information.sh", "-glibcxx_version"));
		out.println("[API  ] OS.GLIB_VERSION                                  = " + getOSGlibVersion());
		out.println("[API  ] OS.GTK_VERSION                                   = " + getOSGTKVersion());
		out.println("[API  ] GTK.GTK_VERSION                                  = " + getGTKGTKVersion());
		out.println("[PROP ] org.eclipse.swt.internal.gtk.version             = " + System.getProperty("org.eclipse.swt.internal.gtk.version"));
		out.println("[ENV  ] SWT_GTK3                                         = " + System.getenv("SWT_GTK3"));
		out.println("[ENV  ] SWT_GTK4                                         = " + System.getenv("SWT_GTK4"));
		out.println("[ENV  ] DISPLAY                                          = " + System.getenv("DISPLAY"));
		out.println("[ENV  ] XDG_SESSION_TYPE                                 = " + System.getenv("XDG_SESSION_TYPE"));
	}

	/**
	 * The first block is read before any Display exists; the rest needs a live Display and the
	 * same browser load sequence as test(), but prints results instead of pass/fail codes. Any
	 * exception prints its stack trace and ends the report early.
	 */
	private static void printSWT() {
		out.println("[MISC*] SWT JAR Version                                  = " + filter(Pattern.compile(".*org\\.eclipse\\.swt_(.*?).jar.*"), getCurrentClasspath()));
		out.println("[API *] SWT.getVersion()                                 = " + getSWTVersion());
		out.println("[ENV *] SWT_GTK3                                         = " + System.getenv("SWT_GTK3"));
		out.println("[ENV *] SWT_GTK4                                         = " + System.getenv("SWT_GTK4"));
		out.println("[ENV *] GTK_THEME                                        = " + System.getenv("GTK_THEME"));
		out.println("[ENV *] GTK2_RC_FILES                                    = " + System.getenv("GTK2_RC_FILES"));
		out.println("[ENV *] SWT_WEBKIT2                                      = " + System.getenv("SWT_WEBKIT2"));
		out.println("[PROP*] org.eclipse.swt.browser.DefaultType              = " + System.getProperty("org.eclipse.swt.browser.DefaultType"));
		Display display = null;
		Shell shell = null;
		try {
			display = new Display();
			out.println("[API  ] OS.X11                                           = " + getOSX11());
			out.println("[PROP ] org.eclipse.swt.internal.gdk.backend             = " + System.getProperty("org.eclipse.swt.internal.gdk.backend"));
			out.println("[API  ] OS.GLIB_VERSION                                  = " + getOSGlibVersion());
			out.println("[API  ] OS.GTK_VERSION                                   = " + getOSGTKVersion());
			out.println("[API  ] GTK.GTK_VERSION                                  = " + getGTKGTKVersion());
			out.println("[PROP ] org.eclipse.swt.internal.gtk.version             = " + System.getProperty("org.eclipse.swt.internal.gtk.version"));
			out.println("[API  ] OS.THEME_NAME                                    = " + getOSThemeName());
			out.println("[PROP ] org.eclipse.swt.internal.gtk.theme               = " + System.getProperty("org.eclipse.swt.internal.gtk.theme"));
			shell = new Shell(display, SWT.NO_TRIM);
			shell.setBounds(0, 0, 5, 5);
			shell.setLayout(new FillLayout());
			final BrowserAdapter browser = new BrowserAdapter(shell, Objects.equals(System.getProperty("org.eclipse.swt.browser.DefaultType"), "chromium"));
			String webkitGTKVersion = System.getProperty("org.eclipse.swt.internal.webkitgtk.version");
			out.println("[PROP ] org.eclipse.swt.internal.webkitgtk.version       = " + webkitGTKVersion);
			final AtomicBoolean contentLoaded = new AtomicBoolean(false);
			String contentUUID = UUID.randomUUID().toString();
			ProgressListener progressListener = new ProgressAdapter() {
				@Override
				public void completed(ProgressEvent event) {
					String content = browser.getText();
					if (content != null && content.contains(contentUUID)) {
						contentLoaded.set(true);
					}
				}
			};
			browser.addProgressListener(progressListener);
			browser.setText(TEST_HTML.replace("CONTENT-UUID", contentUUID));
			final AtomicBoolean timedout = new AtomicBoolean(false);
			runWatchdog(display, BROWSER_SET_TEXT_TIMEOUT, timedout);
			// Same bounded event loop as in test(): stop on content load, watchdog timeout or
			// disposal, and sleep only while neither flag is set.
			while (!contentLoaded.get() && !timedout.get() && !browser.isDisposed() && !shell.isDisposed() && !display.isDisposed()) {
				if (!display.readAndDispatch()) {
					if (!contentLoaded.get() && !timedout.get()) {
						display.sleep();
					}
				}
			}
			browser.removeProgressListener(progressListener);
			Object evalResult1 = browser.evaluate("return window.document.getElementById('" + TEST_PARAGRAPH_ID + "').innerHTML;");
			// Prints true only when the returned value equals the paragraph text; a null or
			// non-String result prints false.
			out.println("[TEST ] Browser.evaluate(getElementById(...))            = " + TEST_PARAGRAPH_CONTENT.equals(evalResult1));
			browser.registerFunction("test_browser_function", testBrowserFunction());
			Object evalResult2 = browser.evaluate("return test_browser_function(2, 3);");
			// Shows the returned value and its runtime class, so a result such as 6.0 of class
			// Double can be told apart from other numeric or null results.
			out.println("[TEST ] Browser.evaluate(test_browser_function(2, 3))    = " + evalResult2 + (evalResult2 != null ? " (" + evalResult2.getClass() + ")" : ""));
			out.println("[TEST ] Browser.evaluate(navigator.userAgent)            = " + browser.evaluate("return navigator.userAgent;"));
			if (WEBKIT_GTK_BLACKLIST.contains(webkitGTKVersion)) {
				out.println("[MISC*] Incompatible webkitgtk version                   = " + webkitGTKVersion);
			}
			browser.dispose();
			display.dispose();
		} catch (Throwable t) {
			out.println("[EXCEPTION]");
			t.printStackTrace(out);
		} finally {
			try {
				if (display != null && !display.isDisposed()) {
					display.dispose();
				}
			} catch (Throwable t) {}
		}
	}

	/**
	 * Tries the OS field-based version, then the GTK getter-based version, then the SWT property,
	 * and prints the first non-null one; when all three are null nothing is printed.
	 */
	private static void printGTK() {
		String gtkVersion = getOSGTKVersion();
		if (gtkVersion != null) {
			out.println(gtkVersion);
			return;
		}
		gtkVersion = getGTKGTKVersion();
		if (gtkVersion != null) {
			out.println(gtkVersion);
			return;
		}
		// Try to use SWT GTK detection (last resort)
		gtkVersion = System.getProperty("org.eclipse.swt.internal.gtk.version");
		if (gtkVersion != null) {
			out.println(gtkVersion);
		}
	}

	/**
	 * Multiplies exactly two Double arguments, for example 2.0 and 3.0 give 6.0; any other count
	 * or argument type makes the function return null.
	 */
	private static Function<Object[], Object> testBrowserFunction() {
		return arguments -> {
			if (arguments != null && arguments.length == 2 && arguments[0] instanceof Double && arguments[1] instanceof Double)
				return (Double)arguments[0] * (Double)arguments[1];
			else
				return null;
		};
	}
	
	/**
	 * Runs the command without a shell and joins its standard output lines, each followed by a
	 * space, so "a\nb" becomes "a b ". It does not wait for the exit code, and any failure returns
	 * whatever was read so far, possibly an empty string.
	 */
	private static String command(String... command) {
		StringBuilder result = new StringBuilder();
		try {
			Process process = Runtime.getRuntime().exec(command);
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
				String line;
				while ((line = reader.readLine()) != null) {
					result.append(line + " ");
				}
			}
		} catch (Throwable t) {
		}
		return result.toString();
	}
	
	private static String filter(Pattern pattern, String text) {
		// Patterns here use "." without DOTALL, so line breaks are collapsed to spaces first to
		// let a match span the whole output.
		text = text.replaceAll("\\R+", " ");
		Matcher matcher = pattern.matcher(text);
		// Returns the captured groups, each followed by a space, for example
		// "Description:\tExample OS 1.0 " gives "Example OS 1.0  "; when the pattern does not
		// match the whole text, the flattened input is returned unchanged.
		if (matcher.matches() && matcher.groupCount() > 0) {
			StringBuilder result = new StringBuilder();
			for (int i = 1; i <= matcher.groupCount(); i++) {
				result.append(matcher.group(i)).append(' ');
			}
			return result.toString();
		} else {
			return text;
		}
	}
		
	private static String getCurrentClasspath() {
		String classpath = System.getProperty("java.class.path");
		// Splits the classpath onto separate lines so the SWT jar pattern in printSWT can match a
		// single entry.
		return classpath == null ? "" : classpath.replaceAll(File.pathSeparator, "\n");
	}
		
	private static final String getSWTVersion() {
		return getVersion("org.eclipse.swt.SWT", new String[] {
			"getVersion"
		});
	}
		
	public static final String getOSGTKVersion() {
		return getVersion("org.eclipse.swt.internal.gtk.OS", new String[] {
			"gtk_major_version",
			"gtk_minor_version",
			"gtk_micro_version"
		});
	}

	public static final String getGTKGTKVersion() {
		return getVersion("org.eclipse.swt.internal.gtk.GTK", new String[] {
			"gtk_get_major_version",
			"gtk_get_minor_version",
			"gtk_get_micro_version"
		});
	}

	private static final String getOSGlibVersion() {
		return getVersion("org.eclipse.swt.internal.gtk.OS", new String[] {
			"glib_major_version",
			"glib_minor_version",
			"glib_micro_version"
		});
	}

	private static final String getOSThemeName() {
		return runMethod("org.eclipse.swt.internal.gtk.OS", "getThemeName");
	}

	private static final String getOSX11() {
		return runMethod("org.eclipse.swt.internal.gtk.OS", "isX11");
	}

	/**
	 * Calls each named static no-argument method and joins the results with dots, for example 3,
	 * 24 and 5 give "3.24.5" once the trailing dot is removed. A non-Integer result becomes "x",
	 * while a missing class or method or any invocation error makes the whole result null.
	 */
	private static final String getVersion(String className, String[] methodNames) {
		try {
			// Use reflection so this can run on other Java platforms than Linux
			Class<?> clazz = Class.forName(className);
			if (clazz != null) {
				StringBuilder version = new StringBuilder();
				for (String methodName : methodNames) {
					Method method = clazz.getMethod(methodName);
					method.setAccessible(true);
					Object result = method.invoke(null);
					version.append(result instanceof Integer ? (Integer)result : "x");
					version.append('.');
				}
				if (version.length() > 0) {
					version.deleteCharAt(version.length() - 1);
				}
				return version.toString();
			}
		} catch (Throwable t) {
		}
		return null;
	}

	/**
	 * Converts the static method's result with String.valueOf, so a boolean prints as "true" or
	 * "false" and a null result as "null"; any reflection failure returns null instead.
	 */
	private static final String runMethod(String className, String methodName) {
		try {
			// Use reflection so this can run on other Java platforms than Linux
			Class<?> clazz = Class.forName(className);
			if (clazz == null)
				return null;
			Method method = clazz.getMethod(methodName);
			method.setAccessible(true);
			return String.valueOf(method.invoke(null));
		} catch (Throwable t) {
		}
		return null;
	}
	
	/**
	 * After the timeout the flag is set and the display is woken so a display.sleep() in the
	 * caller returns and sees the flag. An interrupt only cuts the wait short, since the flag is
	 * still set afterwards, and the daemon setting lets the JVM exit without waiting for this
	 * thread.
	 */
	private static final void runWatchdog(final Display display, final long timeout, final AtomicBoolean signal) {
		Thread thread = new Thread(() -> {
				try {
					Thread.sleep(timeout);
				} catch (InterruptedException e) {}
				signal.set(true);
				if (!display.isDisposed()) {
					display.wake();
				}
		});
		thread.setName("Sleep Watchdog");
		thread.setDaemon(true);
		thread.start();
	}

	// ---------------------------------------------------------------------------------------------
	//   Browser adapters (Equo and SWT)
	// ---------------------------------------------------------------------------------------------
	private static final class BrowserAdapter {

		/**
		 * Exactly one of the two browser fields is set by the constructor; every method picks the
		 * com.equo.chromium.swt browser whenever EquoBrowser is non-null and otherwise uses
		 * SWTBrowser.
		 */
		Browser SWTBrowser;
		com.equo.chromium.swt.Browser EquoBrowser;

		/**
		 * Widget creation happens here, so native library loading errors surface from this
		 * constructor; test() reports them as E04.
		 */
		public BrowserAdapter(Shell shell, boolean useChromium) {
			if (useChromium) {
				EquoBrowser = new com.equo.chromium.swt.Browser(shell, 0);
			} else {
				SWTBrowser = new Browser(shell, SWT.NONE);
			}
		}

		public void registerFunction(String name, Function<Object[], Object> runnable) {
			if (EquoBrowser != null) {
				// Creating the browser function registers it with the browser by construction,
				// which is why the new instance is not stored.
				new EquoBrowserFunction(EquoBrowser, name, runnable);
			} else {
				new SWTBrowserFunction(SWTBrowser, name, runnable);
			}
		}

		public void addProgressListener(ProgressListener progressListener) {
			if (EquoBrowser != null) {
				EquoBrowser.addProgressListener(progressListener);
			} else {
				SWTBrowser.addProgressListener(progressListener);
			}
		}

		public void setText(String text) {
			if (EquoBrowser != null) {
				EquoBrowser.setText(text);
			} else {
				SWTBrowser.setText(text);
			}
		}

		public void removeProgressListener(ProgressListener progressListener) {
			if (EquoBrowser != null) {
				EquoBrowser.removeProgressListener(progressListener);
			} else {
				SWTBrowser.removeProgressListener(progressListener);
			}
		}

		public Object evaluate(String script) {
			if (EquoBrowser != null)
				return EquoBrowser.evaluate(script);
			else
				return SWTBrowser.evaluate(script);
		}

		public String getText() {
			return EquoBrowser != null ? EquoBrowser.getText() : SWTBrowser.getText();
		}

		public boolean isDisposed() {
			return EquoBrowser != null ? EquoBrowser.isDisposed() : SWTBrowser.isDisposed();
		}

		public void dispose() {
			if (EquoBrowser != null) {
				EquoBrowser.dispose();
			} else {
				SWTBrowser.dispose();
			}
		}

		/**
		 * Bridges SWT's JavaScript callback to the supplied Java function, passing the script
		 * arguments through and returning its result to the page.
		 */
		static class SWTBrowserFunction extends BrowserFunction {

			Function<Object[], Object> runnable;

			public SWTBrowserFunction(org.eclipse.swt.browser.Browser browser, String name, Function<Object[], Object> runnable) {
				super(browser, name);
				this.runnable = runnable;
			}

			@Override
			public Object function(Object[] arguments) {
				return runnable.apply(arguments);
			}

		}

		/**
		 * Same bridge for the com.equo.chromium.swt browser, whose BrowserFunction base class is
		 * separate from SWT's.
		 */
		static class EquoBrowserFunction extends com.equo.chromium.swt.BrowserFunction {

			Function<Object[], Object> runnable;

			public EquoBrowserFunction(com.equo.chromium.swt.Browser browser, String name, Function<Object[], Object> runnable) {
				super(browser, name);
				this.runnable = runnable;
			}

			@Override
			public Object function(Object[] arguments) {
				return runnable.apply(arguments);
			}

		}

	}

}
