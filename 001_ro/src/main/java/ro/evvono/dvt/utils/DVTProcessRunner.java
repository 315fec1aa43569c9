package ro.evvono.dvt.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Runs an external program and keeps its standard output, its error output and its exit code. The
 * outputs can also be copied to streams as they come.
 */
public class DVTProcessRunner {

	/**
	 * The program ran longer than it was allowed; it was stopped.
	 */
	public static class TimeoutException extends Exception {
		private static final long serialVersionUID = 1L;

		public TimeoutException(String message) {
			super(message);
		}
	}

	private static final long POLL_MILLIS = 50;

	private final List<String> fCommand;
	private File fWorkingDirectory;
	private OutputStream fOutputStream;
	private OutputStream fErrorStream;
	private String fOutput = "";
	private String fErrorOutput = "";
	private int fExitCode = -1;

	/**
	 * @param command
	 *            the program and its arguments
	 */
	public DVTProcessRunner(String... command) {
		fCommand = new ArrayList<>(Arrays.asList(command));
	}

	/**
	 * @param commandLine
	 *            the program and its arguments, separated by white space
	 */
	public DVTProcessRunner(String commandLine, File workingDirectory) {
		// Trimming avoids an empty first word. Words are split on any run of white space, quoted
		// or not: " a  b" gives ["a", "b"].
		fCommand = new ArrayList<>(Arrays.asList(commandLine.trim().split("\\s+")));
		fWorkingDirectory = workingDirectory;
	}

	public void setWorkingDirectory(File workingDirectory) {
		fWorkingDirectory = workingDirectory;
	}

	/**
	 * @param stream
	 *            also receives the standard output as it comes
	 */
	public void setOutputStream(OutputStream stream) {
		fOutputStream = stream;
	}

	/**
	 * @param stream
	 *            also receives the error output as it comes
	 */
	public void setErrorStream(OutputStream stream) {
		fErrorStream = stream;
	}

	/**
	 * Runs the program to its end, or until the monitor is cancelled.
	 */
	public void run(IProgressMonitor monitor) throws IOException {
		try {
			// With 0 no deadline is set, so no TimeoutException can come; the catch only satisfies
			// the compiler.
			run(monitor, 0);
		} catch (TimeoutException e) {
			// no time limit
		}
	}

	/**
	 * Runs the program to its end, until the monitor is cancelled, or until the time is out.
	 *
	 * @param timeoutMillis
	 *            the time allowed; 0 or less for no limit
	 */
	public void run(IProgressMonitor monitor, long timeoutMillis) throws IOException, TimeoutException {
		ProcessBuilder builder = new ProcessBuilder(fCommand);
		if (fWorkingDirectory != null) {
			builder.directory(fWorkingDirectory);
		}
		Process process = builder.start();
		// Closing input makes a program that reads it see end of input instead of waiting.
		process.getOutputStream().close();
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		ByteArrayOutputStream errorOutput = new ByteArrayOutputStream();
		// Each output is drained on its own thread, so a program that fills one pipe is not left
		// blocked.
		Thread outputReader = copy(process.getInputStream(), output, fOutputStream);
		Thread errorReader = copy(process.getErrorStream(), errorOutput, fErrorStream);
		// Long.MAX_VALUE means the deadline test below never passes.
		long deadline = timeoutMillis > 0 ? System.currentTimeMillis() + timeoutMillis : Long.MAX_VALUE;
		try {
			while (process.isAlive()) {
				if (monitor != null && monitor.isCanceled()) {
					// After a cancel the loop ends, and waitFor still records the exit code of the
					// killed process without an exception.
					process.destroyForcibly();
					break;
				}
				if (System.currentTimeMillis() > deadline) {
					process.destroyForcibly();
					// On timeout the output fields and exit code keep the values of the previous
					// run.
					throw new TimeoutException(fCommand.get(0) + " ran longer than " + timeoutMillis + " ms");
				}
				// Waiting at most 50 ms lets cancel and the deadline be checked about every 50 ms.
				process.waitFor(POLL_MILLIS, java.util.concurrent.TimeUnit.MILLISECONDS);
			}
			fExitCode = process.waitFor();
			// Joining waits until the readers have copied everything, so the strings below are
			// complete.
			outputReader.join();
			errorReader.join();
		} catch (InterruptedException e) {
			process.destroyForcibly();
			Thread.currentThread().interrupt();
			throw new IOException("Interrupted while running " + fCommand.get(0), e);
		}
		// Bytes are decoded in the platform default charset.
		fOutput = output.toString(Charset.defaultCharset());
		fErrorOutput = errorOutput.toString(Charset.defaultCharset());
	}

	private static Thread copy(InputStream in, ByteArrayOutputStream kept, OutputStream also) {
		Thread reader = new Thread(() -> {
			byte[] buffer = new byte[8192];
			try (InputStream input = in) {
				int n;
				// read gives -1 at the end of the stream, which ends the copy.
				while ((n = input.read(buffer)) > 0) {
					kept.write(buffer, 0, n);
					if (also != null) {
						also.write(buffer, 0, n);
					}
				}
			} catch (IOException e) {
				// the program ended or the stream closed
			}
		});
		// A daemon reader blocked on a pipe does not keep the Java machine running.
		reader.setDaemon(true);
		reader.start();
		return reader;
	}

	/**
	 * @return the standard output of the last run
	 */
	public String getOutput() {
		return fOutput;
	}

	/**
	 * @return the error output of the last run
	 */
	public String getErrorOutput() {
		return fErrorOutput;
	}

	/**
	 * @return the exit code of the last run, -1 before a run
	 */
	public int getExitCode() {
		return fExitCode;
	}
}
