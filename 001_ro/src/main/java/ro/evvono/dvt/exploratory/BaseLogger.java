/*
 * Writes each exploration event as a timestamped line to two writers, both inherited from
 * XplLogger. The full writer gets the token text, and the masked writer gets maskOf of the token's
 * length in its place. Per-token timings also go to a BaseReporter. setWriters creates that
 * reporter, so it must run before logCommandResult, writeReport or close, as createLoggers makes
 * sure. writeReport flushes the collected timings, and close discards them.
 */
package ro.evvono.dvt.exploratory;

import antlr.Token;

import java.io.IOException;
import java.io.Writer;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.IDocument;

public class BaseLogger extends XplLogger
{
	/**
	 * Null until setWriters is called; a second call replaces it and drops the pairs collected so
	 * far.
	 */
	private BaseReporter reporter;

	public BaseLogger(Writer normalWriter, Writer obfuscateWriter)
	{
		super(normalWriter, obfuscateWriter);
	}

	@Override
	public void setWriters(Writer normalWriter, Writer obfuscateWriter)
	{
		reporter = new BaseReporter(normalWriter, obfuscateWriter);
	}

	@Override
	public void logCommandResult(final Token command,
			final IFile file,
			final String date,
			final BaseExplorationCommandCommon.TriggeredFunctionalityResult result,
			final long millis) throws IOException
	{
		final String commandText = command.getText();

		final int line = command.getLine();
		final int column = command.getColumn();

		// A non-null message is followed by a space; a null one is left out, giving a line such as
		// "10:01:02 - foo@3,7 12ms".
		final String message = (result.message == null ? "" : (result.message + ' '));
		fullWriter.append(date).append(" - ")//
				.append(formatLocation(line, column, commandText)).append(' ').append(message).append(String.valueOf(millis)).append(
						"ms\n");
		maskedWriter.append(date).append(" - ")//
				.append(formatLocation(line, column, maskOf(commandText.length()))).append(' ').append(message).append(String.valueOf(
						millis)).append("ms\n");

		// Each timed token is also kept as a pair for the report, carrying the token text, the
		// file name, line and column and the full path.
		reportPair(new IdOperationTimePair(millis, commandText, file.getName(), line, column, file.getLocation().toOSString()));
	}

	private void reportPair(final IdOperationTimePair idOperationTimePair)
	{
		reporter.addPair(idOperationTimePair);
	}

	@Override
	public void logState(final IExploratoryCommandContributor contributor,
			final EditorInfoWrapper editor,
			final int pathIndex,
			final int pathCount,
			final ExploreState state) throws IOException
	{
		final String time = timeFormat.format(System.currentTimeMillis());
		final String filePath = editor.getFilePath();

		fullWriter.append(time).append(" - ").append(state.toString())
				.append(" file ").append(filePath).append(' ').append(Integer.toString(pathIndex)).append('/').append(Integer
						.toString(pathCount)).append('\n');
		maskedWriter.append(time).append(" - ").append(state.toString()).append(" file ").append(filePath).append(' ').append(
				Integer.toString(pathIndex)).append('/').append(Integer.toString(pathCount)).append('\n');

		final IDocument document = editor.getDocument();
		// Line and character counts are added only for states where the file was opened. The skip
		// states and the read-only and filter states log a wrapper built without an editor.
		if (!ExploreState.PATH_SKIPPED.equals(state) && !ExploreState.CONTENT_FILTERED.equals(state)
				&& !ExploreState.READ_ONLY_SKIP.equals(state)
				&& document != null)
		{
			final String lines = String.valueOf(document.getNumberOfLines());
			final String length = String.valueOf(document.getLength());
			fullWriter.append(time).append(" - ").append(lines).append(" lines; ").append(length).append(" characters\n");
			maskedWriter.append(time).append(" - ").append(lines).append(" lines; ").append(length).append(" characters\n");
		}
	}

	@Override
	public void logFile(EditorInfoWrapper editor, IExploratoryCommandContributor contributor) throws IOException
	{
		final String filePath = editor.getFilePath();
		final String time = timeFormat.format(System.currentTimeMillis());
		fullWriter.append(time).append(" - Finished file: ").append(filePath).append("\n\n");
		maskedWriter.append(time).append(" - Finished file: ").append(filePath).append("\n\n");
	}

	@Override
	public void logDuration(long inMB) throws IOException
	{
		final String time = timeFormat.format(System.currentTimeMillis());

		final String memoryString = inMB + " MB";
		fullWriter.append(time).append(" - total used memory ").append(memoryString).append('\n').append('\n');
		maskedWriter.append(time).append(" - total used memory ").append(memoryString).append('\n').append('\n');
	}

	@Override
	public void writeReport() throws IOException
	{
		reporter.writeReport();
	}

	/**
	 * Appends a blank separator line to both outputs; it is used after skipped or filtered files.
	 */
	@Override
	public void clear() throws IOException
	{
		fullWriter.append('\n');
		maskedWriter.append('\n');
	}

	/**
	 * Discards the reporter's pairs; explore calls writeReport before this, so the report is
	 * already written.
	 */
	@Override
	public void close()
	{
		reporter.clear();
	}
}
