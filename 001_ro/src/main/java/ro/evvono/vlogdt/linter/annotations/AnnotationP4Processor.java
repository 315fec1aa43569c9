/*
 * Fills per-line revision, author and date values for annotations from Perforce. process runs "p4
 * annotate" on each file in parallel, reports progress to the monitor, and reads only the lines
 * listed for that file. For each of those lines it copies the first three output tokens into the
 * result slots mapped to each field and stores them with AnnotationResults.addBlame.
 * getP4ClientRoot separately runs "p4 info" and reads the client root from it.
 */
package ro.evvono.vlogdt.linter.annotations;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StreamTokenizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTUtilsCommon;

public enum AnnotationP4Processor implements AnnotationLineProcessor {

	INSTANCE;

	@Override
	public void process(List<Annotation> annotations, Map<String, List<Integer>> linesByFile, AnnotationResults results,
			IProgressMonitor monitor) {
		try {
			// Progress counts one unit per file, not per line.
			final int total = linesByFile.size();
			monitor.beginTask("Gathering P4 annotate information...", total);

			if (monitor.isCanceled())
				return;

			// indexAnnotations receives this map; fillField later reads it to learn which result
			// slots each field writes to.
			Map<AnnotationP4Field, Set<Integer>> prevFieldLines = new EnumMap<>(AnnotationP4Field.class);
			indexAnnotations(annotations, prevFieldLines, new HashMap<>());

			AtomicInteger counter = new AtomicInteger(0);
			// Files run in parallel, so the counter is atomic to keep the "n/total" numbers
			// distinct, and results.addBlame is synchronized.
			linesByFile.entrySet().parallelStream().forEach(e -> {
				if (monitor.isCanceled())
					return;

				String file = e.getKey();
				monitor.subTask("Running P4 annotate (" + counter.incrementAndGet() + "/" + total + ") " + file);
				runP4Annotate(file, e.getValue(), prevFieldLines, results);

				monitor.worked(1);
			});
		} finally {
			monitor.done();
		}
	}

	private void runP4Annotate(String file, List<Integer> prevLines, Map<AnnotationP4Field, Set<Integer>> fieldLines,
			AnnotationResults results) {
		List<String> commands = new ArrayList<>();
		commands.add("p4");
		commands.add("annotate");
		commands.add("-qu");
		commands.add("-i");
		commands.add(file);

		Process process = null;
		BufferedReader reader = null;
		try {
			// Start process
			process = DVTUtilsCommon.INSTANCE.startProcess(commands, new File(file).getParentFile());
			reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

			// Iterate output
			StreamTokenizer stream = new StreamTokenizer(reader);
			// After the reset, every byte above the space character is part of a word and control
			// bytes and spaces separate words; end of line is returned as its own token so lines
			// can be counted.
			stream.resetSyntax();
			stream.wordChars(0, 255);
			stream.whitespaceChars(0, ' ');
			stream.eolIsSignificant(true);

			// Output lines are counted from 0, and a line is read only when this count is in
			// prevLines.
			int currentLine = 0;
			// prevLines comes sorted and non-empty from AnnotationManager, so its last entry is
			// the highest line needed and reading can stop after it.
			int lastLine = prevLines.get(prevLines.size() - 1);
			while (true) {
				if (currentLine > lastLine) {
					break;
				}
				if (!prevLines.contains(currentLine)) {
					// Not a line we need
					skipToEndOfLine(stream);
					currentLine++;
					continue;
				}

				// A new array for each line, with one slot per annotation; slots for fields that
				// are not requested stay null, and addBlame skips nulls.
				String[] values = new String[results.getInfos().length];

				// The first token of a line is the revision; end of output stops the loop even
				// when lines are still wanted.
				if (stream.nextToken() == StreamTokenizer.TT_EOF)// Rev number
					break;
				fillField(fieldLines, AnnotationP4Field.REVISION_NUMBER, stream.sval, values);

				stream.nextToken();// Author
				fillField(fieldLines, AnnotationP4Field.AUTHOR, stream.sval, values);

				stream.nextToken();// Date
				fillField(fieldLines, AnnotationP4Field.DATE, stream.sval, values);

				// addBlame turns the strings into indices right away, so the array is not kept.
				results.addBlame(file, currentLine, values);

				// Next line
				skipToEndOfLine(stream);
				currentLine++;
			}
		} catch (IOException e) {
			DVTLogger.INSTANCE.logError(e);
		} catch (IllegalArgumentException e) {
			DVTLogger.INSTANCE.logDebug(e.getMessage());
		} finally {
			DVTUtilsCommon.INSTANCE.closeClosable(reader);
			DVTUtilsCommon.INSTANCE.killProcess(process);
		}
	}

	private void fillField(Map<AnnotationP4Field, Set<Integer>> fieldLines, AnnotationP4Field field, String value,
			String[] values) {
		Set<Integer> indices = fieldLines.get(field);
		if (indices == null)
			return;

		// One field can feed several annotations, so the prettified value is written to each of
		// their slots.
		for (Integer idx : indices){
			values[idx] = field.prettify(value);
		}
	}

	/**
	 * Returns null when no "Client root" line is found or the command fails.
	 */
	public String getP4ClientRoot() {
		Process process = null;
		String clientRoot = null;
		BufferedReader reader = null;
		try {
			process = DVTUtilsCommon.INSTANCE.startProcess(Arrays.asList("p4", "info"), null);
			reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			StreamTokenizer stream = new StreamTokenizer(reader);
			stream.resetSyntax();
			stream.wordChars(0, 255);
			stream.whitespaceChars(0, ' ');
			stream.eolIsSignificant(true);

			int token = -4;
			while (true) {
				token = stream.nextToken();
				if (token == StreamTokenizer.TT_EOF)
					break;

				if (token != StreamTokenizer.TT_WORD)
					continue;

				// Lines not starting with a word beginning "Client" are skipped whole.
				if (!stream.sval.startsWith("Client")) {
					skipToEndOfLine(stream);
					continue;
				}

				// Expect the "root" token after "Client"
				stream.nextToken();
				if (!stream.sval.startsWith("root")) {
					skipToEndOfLine(stream);
					continue;
				}

				// Client root: Get value
				stream.nextToken();
				// For a line "Client root: /ws" the tokens are "Client", "root:", "/ws", so this
				// takes "/ws". Scanning goes on to the end of the output, so the last match wins.
				clientRoot = stream.sval;
				skipToEndOfLine(stream);
			}
			return clientRoot;
		} catch (IOException | IllegalArgumentException e) {
			DVTLogger.INSTANCE.logError(e);
		} finally {
			DVTUtilsCommon.INSTANCE.closeClosable(reader);
			DVTUtilsCommon.INSTANCE.killProcess(process);
		}
		return clientRoot;
	}

}
