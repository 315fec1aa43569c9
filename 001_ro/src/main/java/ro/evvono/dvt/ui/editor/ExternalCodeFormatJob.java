/*
 * Formats code with an external program inside an Eclipse job. run starts the process and feeds
 * the source on a separate thread while the job thread reads standard output to the end. It then
 * waits for the exit code; standard error is discarded. On exit code 0 the output becomes the
 * result that getFormattedCode returns. Any other outcome leaves the result null and returns
 * CANCEL_STATUS.
 */
package ro.evvono.dvt.ui.editor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Runs an external formatter command over a piece of source code: the code goes to the command's
 * standard input and, when the command ends with exit code 0, its standard output is the result.
 * The command line is split at whitespace; quotes group words.
 */
public class ExternalCodeFormatJob extends Job
{
	private final String source;
	private final String command;
	private String result;

	public ExternalCodeFormatJob(String name, String source, String command)
	{
		super(name);
		this.source = source;
		this.command = command;
	}

	/**
	 * @return the formatted code, <code>null</code> when the command failed or has not run
	 */
	public String getFormattedCode()
	{
		return result;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor)
	{
		result = null;
		try
		{
			Process process = new ProcessBuilder(splitCommand(command)).redirectError(ProcessBuilder.Redirect.DISCARD).start();
			// Input is written on its own thread because a formatter that fills its output pipe
			// before reading all its input would otherwise block both sides. Closing the stream
			// marks the end of input.
			Thread writer = new Thread(() -> {
				try (OutputStream in = process.getOutputStream())
				{
					in.write(source.getBytes(StandardCharsets.UTF_8));
				}
				catch (IOException e)
				{
					DVTLogger.INSTANCE.logError(e);
				}
			});
			writer.start();
			byte[] output = readAll(process.getInputStream());
			// Output is read to end of stream before waiting. join then makes sure the writer
			// thread has finished before the result is used.
			int exit = process.waitFor();
			writer.join();
			if (exit == 0)
			{
				result = new String(output, StandardCharsets.UTF_8);
				return Status.OK_STATUS;
			}
			DVTLogger.INSTANCE.logError(new IOException("External format command '" + command + "' exited with " + exit));
		}
		catch (IOException e)
		{
			DVTLogger.INSTANCE.logError(e);
		}
		catch (InterruptedException e)
		{
			// The interrupt flag is restored so the code running the job still sees the
			// interruption.
			Thread.currentThread().interrupt();
		}
		return Status.CANCEL_STATUS;
	}

	private static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0)
		{
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static List<String> splitCommand(String command)
	{
		List<String> words = new ArrayList<String>();
		StringBuilder word = new StringBuilder();
		// Holds the open quote character, or 0 outside quotes; a quote of the other kind counts as
		// text. For fmt --indent "two words" 'x' the words are fmt, --indent, two words and x. An
		// empty pair of quotes on its own adds no word.
		char quote = 0;
		for (char c : command.toCharArray())
		{
			if (quote != 0)
			{
				if (c == quote)
				{
					quote = 0;
				}
				else
				{
					word.append(c);
				}
			}
			else if (c == '"' || c == '\'')
			{
				quote = c;
			}
			else if (Character.isWhitespace(c))
			{
				if (word.length() > 0)
				{
					words.add(word.toString());
					word.setLength(0);
				}
			}
			else
			{
				word.append(c);
			}
		}
		if (word.length() > 0)
		{
			words.add(word.toString());
		}
		return words;
	}
}
