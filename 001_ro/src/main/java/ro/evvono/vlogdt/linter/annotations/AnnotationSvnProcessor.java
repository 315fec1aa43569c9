/*
 * Fills per-line commit values for annotations from Subversion. process first checks that the svn
 * command answers, then runs "svn blame --incremental --xml" on each file in parallel. The output
 * is checked for an "svn:" error message before it is parsed. SVNBlameXMLHandler then matches each
 * XML tag to a field and copies its value into the result slots of the lines still pending. Each
 * finished line goes to AnnotationResults.addBlame, and parsing stops once no lines are pending.
 */
package ro.evvono.vlogdt.linter.annotations;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import javax.xml.XMLConstants;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.eclipse.core.runtime.IProgressMonitor;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTUtilsCommon;

public enum AnnotationSvnProcessor implements AnnotationLineProcessor {

	INSTANCE;

	/**
	 * Enough bytes to test for the "svn:" prefix, and also the pushback buffer size, so all peeked
	 * bytes can be put back.
	 */
	private static final int PEEK_SIZE = 8;

	@Override
	public void process(List<Annotation> annotations, Map<String, List<Integer>> linesByFile, AnnotationResults results,
			IProgressMonitor monitor) {
		try {
			final int total = linesByFile.size();
			monitor.beginTask("Gathering svn blame information...", total);

			// Checked after beginTask so that monitor.done in the finally block still runs when
			// svn is missing.
			if (!isSvnAvailable())
				return;

			if (monitor.isCanceled())
				return;

			Map<AnnotationSvnField, Set<Integer>> prevFieldLines = new EnumMap<>(AnnotationSvnField.class);
			Map<String, AnnotationSvnField> prevTags = new HashMap<>();
			indexAnnotations(annotations, prevFieldLines, prevTags);

			AtomicInteger counter = new AtomicInteger(0);
			// Each file gets its own handler and values array; only the results object is shared,
			// through its synchronized addBlame.
			linesByFile.entrySet().parallelStream().forEach(e -> {
				if (monitor.isCanceled())
					return;

				String file = e.getKey();
				monitor.subTask("Running svn blame (" + counter.incrementAndGet() + "/" + total + ") " + file);
				runSvnBlame(file, e.getValue(), prevFieldLines, prevTags, results);
				monitor.worked(1);
			});
		} finally {
			monitor.done();
		}
	}

	private void runSvnBlame(String file, List<Integer> prevLines, Map<AnnotationSvnField, Set<Integer>> fieldLines,
			Map<String, AnnotationSvnField> prevTags, AnnotationResults results) {
		List<String> commands = new ArrayList<>();
		commands.add("svn");
		commands.add("blame");
		commands.add("--incremental");
		commands.add("--xml");
		commands.add(file);

		Process process = null;
		PushbackInputStream stream = null;
		try {
			// Start process
			process = DVTUtilsCommon.INSTANCE.startProcess(commands, new File(file).getParentFile());
			stream = new PushbackInputStream(new BufferedInputStream(process.getInputStream()), PEEK_SIZE);

			// Detect whether svn reported an error
			byte[] firstFewChars = new byte[PEEK_SIZE];
			// A short read leaves unused zero bytes, so the array is cut to readCount; a read of
			// -1 at end of output gives an empty array.
			int readCount = stream.read(firstFewChars);
			if (readCount != firstFewChars.length) {
				firstFewChars = Arrays.copyOfRange(firstFewChars, 0, readCount > 0 ? readCount : 0);
			}
			final String firstFewCharsString = new String(firstFewChars);
			// Puts the peeked bytes back so the XML parser reads the output from its first byte.
			stream.unread(firstFewChars);

			if (firstFewCharsString.startsWith("svn:")) {
				// svn error output instead of XML
				BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
				StringBuilder sb = new StringBuilder(128).append("Annotation processor error!").append('\n')
						.append("Command: ").append(String.join(" ", commands)).append('\n').append("Output: ")
						.append(reader.readLine());
				// The first line of the error text is packed into the message, which the catch
				// below logs at debug level.
				throw new IllegalArgumentException(sb.toString());
			}

			SVNBlameXMLHandler handler = new SVNBlameXMLHandler(file, new HashSet<>(prevLines), fieldLines, prevTags,
					results);
			SAXParserFactory parserFactory = SAXParserFactory.newInstance();
			SAXParser parser = parserFactory.newSAXParser();
			// An empty value allows no protocol, so the parser does not fetch external DTDs or
			// schemas named in the output.
			parser.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
			parser.setProperty(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
			// Parsing may end early with ParseStopException; as a SAXException it is caught below
			// and logged, and the process is then killed.
			parser.parse(stream, handler);
		} catch (IOException e) {
			DVTLogger.INSTANCE.logError(e);
		} catch (IllegalArgumentException | ParserConfigurationException | SAXException e) {
			DVTLogger.INSTANCE.logDebug(e.getMessage());
		} catch (Throwable e) {
			DVTLogger.INSTANCE.logDebug(e.getMessage());
		} finally {
			DVTUtilsCommon.INSTANCE.closeClosable(stream);
			DVTUtilsCommon.INSTANCE.killProcess(process);
		}
	}

	/**
	 * Thrown only to end the SAX parse once every needed line is done.
	 */
	private static final class ParseStopException extends SAXException {

		private static final long serialVersionUID = 6858173762136812431L;

	}

	private static final class SVNBlameXMLHandler extends DefaultHandler {

		private final String path;
		/**
		 * A copy of the needed lines; entries are removed as they are stored.
		 */
		private final Set<Integer> pendingLines;
		private final String[] values;
		private final Map<AnnotationSvnField, Set<Integer>> fieldLines;
		private final Map<String, AnnotationSvnField> fieldsByTag;
		private final AnnotationResults results;

		private int currentLine;
		private AnnotationSvnField currentField;

		public SVNBlameXMLHandler(String path, Set<Integer> pendingLines,
				Map<AnnotationSvnField, Set<Integer>> fieldLines, Map<String, AnnotationSvnField> fieldsByTag,
				AnnotationResults results) {

			this.path = path;
			this.pendingLines = pendingLines;
			// One slot per annotation, reused for each entry after being cleared.
			this.values = new String[results.getInfos().length];
			this.fieldLines = fieldLines;
			this.fieldsByTag = fieldsByTag;
			this.results = results;

			this.currentLine = -1;
			this.currentField = null;
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes)
				throws SAXException {
			if (qName.equalsIgnoreCase("entry")) {
				Arrays.fill(values, null);
				try {
					// A missing or non-numeric line-number gives -1, which is never pending, so
					// that entry's child elements are ignored.
					currentLine = Integer.parseInt(attributes.getValue("line-number"));
				} catch (NumberFormatException e) {
					currentLine = -1;
				}
				return;
			}

			// Elements inside entries for lines not needed are skipped without changing
			// currentField.
			if (!pendingLines.contains(currentLine)) {
				// Not an annotated line
				return;
			}

			currentField = fieldsByTag.get(qName);
			// The commit value comes from the revision attribute, not from element text, so
			// currentField is cleared and characters does not overwrite it.
			if (currentField == AnnotationSvnField.COMMIT) {
				String value = currentField.prettify(attributes.getValue("revision"));
				for (int idx : fieldLines.get(currentField)) {
					values[idx] = value;
				}
				currentField = null;
				return;
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			if (qName.equalsIgnoreCase("entry") && pendingLines.contains(currentLine)) {
				// addBlame interns the strings at once, so clearing values at the next entry does
				// not change what was stored.
				results.addBlame(path, currentLine, values);
				pendingLines.remove(currentLine);
				if (pendingLines.isEmpty()) {
					throw new ParseStopException();
				}
			}

			// Cleared at every closing tag so text between elements is not taken as a field value.
			currentField = null;
		}

		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			if (currentField == null) {
				return;
			}

			// The prettified text goes to every slot mapped to the current field.
			String value = currentField.prettify(new String(ch, start, length));
			for (int idx : fieldLines.get(currentField)) {
				values[idx] = value;
			}
		}

	}

	private boolean isSvnAvailable() {
		Process process = null;
		BufferedReader reader = null;
		try {
			process = DVTUtilsCommon.INSTANCE.startProcess(Arrays.asList("svn", "--version"), null);
			reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			// True only when the joined output starts with "svn, version"; start or read errors
			// are logged and give false.
			return reader.lines().collect(Collectors.joining("\n")).startsWith("svn, version");
		} catch (IOException | IllegalArgumentException e) {
			DVTLogger.INSTANCE.logError(e);
		} finally {
			DVTUtilsCommon.INSTANCE.closeClosable(reader);
			DVTUtilsCommon.INSTANCE.killProcess(process);
		}
		return false;
	}
}
