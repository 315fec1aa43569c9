/*
 * Runs a content-assist accuracy benchmark from an Eclipse command. execute shows a cancellable
 * progress dialog on the UI thread and asks the subclass for the element under the cursor. It then
 * calls getLog with fullLog true and closeEditor false, and writes the header, the per-occurrence
 * rows and the summary to a timestamped CSV file under /tmp. The nested visitor requests proposals
 * at the start of each identifier occurrence and a few characters into it, and records where the
 * identifier appears in the list. CABenchmarkStatistic totals those positions overall, per element
 * class and per data type. The statistic is never reset, so its counts accumulate across
 * executions of the same handler.
 */
package ro.evvono.vlogdt.ui.editor.contentassist;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;

import ro.evvono.dvt.DVTMessageDialogWithCopy;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.ForTestingOrDebuggingOnly;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;
import ro.evvono.vlogdt.test.TestHelper;

@ForTestingOrDebuggingOnly
public abstract class ContentAssistAccuracyBenchmark<T extends IRfNamedElement> extends AbstractHandler {

	private static final String CSV_SEPARATOR = ",";
	/**
	 * Number of prefix lengths tried, from zero to three typed characters. addFoundFirst also uses
	 * it to credit the tries skipped after a first-place hit.
	 */
	private static final int CONTENT_ASSIST_TRIES = 4;

	/**
	 * Visitor that logs one CSV row per content-assist query for each HID occurrence located in
	 * the editor's own file.
	 */
	protected static class LogContentAssistHidVisitor extends RfHidVisitor {

		private StyledText styledText;
		private ParserPath classParserPath;
		private StringBuilder sb;
		private boolean fullLog;
		/**
		 * Elements already handled; it is consulted only when fullLog is false.
		 */
		private Set<IRfNamedElement> loggedElements;

		private CABenchmarkStatistic statistic;

		public LogContentAssistHidVisitor(DVTEditor editor, ParserPath parserPath, StringBuilder sb, boolean fullLog,
				CABenchmarkStatistic statistic) {
			this.styledText = editor.getStyledText();
			this.classParserPath = parserPath;
			this.sb = sb;
			this.fullLog = fullLog;
			this.loggedElements = new HashSet<>();
			this.statistic = statistic;
		}

		@Override
		public boolean visit(RfHid hidObject) {
			HidOccurrence occurrence = hidObject.getOccurrence();
			IRfNamedElement namedElement = hidObject.getElement();
			// The element is marked before the included-file check below, so if its first
			// occurrence comes from an included file, its later occurrences are skipped as well.
			if (!fullLog && loggedElements.contains(namedElement)) {
				// Do not log the same HID twice from the same class
				return true;
			}
			if (!fullLog) {
				loggedElements.add(namedElement);
			}

			// Log only HIDs which are actually in the class file and not in the included files
			if (occurrence.getVirtualOffset() != -1) {
				return true;
			}

			// Any exception drops the remaining queries for this occurrence, and visiting
			// continues with the next HID.
			try {
				int offset = occurrence.getOffset();
				// Line and column are zero-based here; the CSV row adds one to each.
				int line = styledText.getLineAtOffset(offset);
				int offsetAtLine = styledText.getOffsetAtLine(line);
				int column = offset - offsetAtLine;
				String className = namedElement.getClass().getSimpleName();
				String dataTypeName = null;
				// Associated types whose raw type name is empty are logged as "logic", and all
				// other elements get an empty data type. Names beginning with "enum//" collapse to
				// "enum" so every enum lands in one bucket, e.g. "enum//abc" becomes "enum".
				if (namedElement instanceof RfAssociatedType) {
					DataType dataType = ((RfAssociatedType) namedElement).getDataType();
					if (dataType != null) {
						String rawTypeName = dataType.getType();
						if (rawTypeName != null && !rawTypeName.isEmpty()) {
							dataTypeName = rawTypeName;
						} else {
							dataTypeName = "logic";
						}
					}
				}
				if (dataTypeName == null) {
					dataTypeName = "";
				} else if (dataTypeName.startsWith("enum//")) {
					dataTypeName = "enum";
				}

				// Loop index i is the number of identifier characters treated as typed. The loop
				// stops after the first query that ranks the identifier first, because
				// addFoundFirst already credits the longer prefixes. Example for "data": i=0
				// returns index 3, i=1 returns index 0, so the loop breaks and 4-1=3 hits are
				// credited.
				for (int i = 0; i < CONTENT_ASSIST_TRIES; i++) {
					int score = logContentAssistOrder(hidObject.getName(), className, dataTypeName, line, column, i,
						offset, sb);
					if (score == 0) {
						break;
					}
				}
			} catch (Exception e) {
				// Do nothing
			}

			return true;
		}

		/**
		 * Returns -1 without querying when the name is shorter than the distance, e.g. "a" with
		 * distance 2. A distance equal to the length still queries at the end of the name.
		 * Otherwise the proposal index is recorded in the statistic and in a CSV row.
		 */
		private int logContentAssistOrder(String hidName, String classType, String dataType, int line, int column,
				int distanceFromOffset, int offset, StringBuilder sb) {
			if (hidName.length() < distanceFromOffset) {
				return -1;
			} else {
				// Querying at offset plus distance simulates the caret after that many characters
				// of the identifier have been typed.
				int score = getProposalIndex(offset + distanceFromOffset, hidName);
				statistic.addEntry(classType, dataType, score, distanceFromOffset);
				// Column order matches getLogCSVHeader: name, line, column, distance, index,
				// element class, data type, path.
				sb.append(hidName).append(CSV_SEPARATOR).append(line + 1).append(CSV_SEPARATOR).append(column + 1)
					.append(CSV_SEPARATOR).append(distanceFromOffset).append(CSV_SEPARATOR).append(score)
					.append(CSV_SEPARATOR).append(classType).append(CSV_SEPARATOR).append(dataType)
					.append(CSV_SEPARATOR).append(classParserPath.toString()).append("\n");
				return score;
			}
		}

		/**
		 * Returns the position of the first proposal whose display string is the expected name,
		 * optionally followed by a non-identifier character, or -1. For example, "data" matches
		 * "data : int" but not "data_in".
		 */
		private int getProposalIndex(int offset, String expectedProposal) {
			ICompletionProposal[] proposals = TestHelper.getProposals(offset);
			for (int i = 0; i < proposals.length; i++) {
				String displayString = proposals[i].getDisplayString();

				// The proposal and the expected proposal have the same length OR
				// The proposal's first character after the expected proposal is not a Java identifier part
				if (displayString.startsWith(expectedProposal) && (displayString.length() == expectedProposal.length() ||
						!Character.isJavaIdentifierPart(displayString.charAt(expectedProposal.length())))) {
					return i;
				}
			}
			return -1;
		}

	}

	/**
	 * Shared by every visitor this handler creates, so all rows from one getLog run feed the same
	 * totals.
	 */
	protected CABenchmarkStatistic statistic = new CABenchmarkStatistic();

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		ProgressMonitorDialog pmd = new ProgressMonitorDialog(Display.getDefault().getActiveShell()) {
			@Override
			protected void configureShell(Shell shell) {
				super.configureShell(shell);
				shell.setText("DVT Content Assist Accuracy Benchmark");
			}
		};

		try {
			// The first argument false runs the work on the UI thread and the second makes it
			// cancellable; checkAndFlush pumps events for that reason.
			pmd.run(false, true, new IRunnableWithProgress() {
				@Override
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					// The millisecond timestamp gives each run its own file name.
					String filename = "/tmp/dvt_content_accuracy_benchmark_" + System.currentTimeMillis() + ".csv";

					T enclosingScope = getCursorEnclosure();

					// Without an enclosing element, only the error dialog appears and no file is
					// written.
					if (enclosingScope == null) {
						MessageDialog.openError(Display.getDefault().getActiveShell(),
							"DVT Content Assist Accuracy Benchmark", getErrorMessage());
						return;
					}
					// Prepare for the code completion logging
					try (
						BufferedWriter bw = new BufferedWriter(new FileWriter(new File(filename)))
					) {
						bw.write(getLogCSVHeader());
						bw.write(getLog(enclosingScope, monitor, true, false).toString());
						// The summary follows the rows; the summary's leading newline leaves a
						// blank line between the two tables.
						bw.write(statistic.getLog().toString());
					} catch (Exception e) {
						// Write failures are only logged, and the info dialog below still reports
						// the file name.
						DVTLogger.INSTANCE.logError(e);
					}
					DVTLogger.INSTANCE.logInfo("DVT log file is: " + filename);
					DVTMessageDialogWithCopy.openInformation(Display.getDefault().getActiveShell(), "Info",
						"DVT log file is: " + filename);
				}

			});
		} catch (InvocationTargetException | InterruptedException e) {
			throw new ExecutionException("DVT Content Assist Accuracy Benchmark could not be completed", e);
		}
		return null;
	}

	protected abstract String getErrorMessage();

	public abstract T getCursorEnclosure();

	public abstract StringBuilder getLog(T element, IProgressMonitor monitor, boolean fullLog, boolean closeEditor);

	/**
	 * Does nothing in test mode or without a monitor. Otherwise it throws if the monitor is
	 * already cancelled, then dispatches queued UI events until none remain or cancel is pressed.
	 * A cancel noticed during dispatch is thrown on the next call.
	 */
	protected static void checkAndFlush(IProgressMonitor monitor) {
		// do not do this if in automated test
		if (TestHelper.isTestMode() || monitor == null) {
			return;
		}
		if (monitor.isCanceled()) {
			throw new OperationCanceledException();
		}
		boolean bDispatchMoreEvents = false;
		do {
			bDispatchMoreEvents = Display.getDefault().readAndDispatch();
		} while (bDispatchMoreEvents && !monitor.isCanceled());
	}

	/**
	 * Open the given Vlog file.
	 */
	protected static DVTEditor openEditor(ParserPath classParserPath, IProject project) {
		IEditorPart editor = null;
		try {
			// The file's project-relative path is derived by relativizing its URI against the
			// project location.
			File classFile = new File(classParserPath.toString());
			URI relativeURI = project.getLocationURI().relativize(classFile.toURI());
			editor = TestHelper.openEclipseFile(project.getFile(relativeURI.getPath()), new Objection[0]);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		// Returns null on failure or when the opened part is not a DVT editor; callers treat null
		// as nothing to benchmark.
		return (editor instanceof DVTEditor) ? ((DVTEditor) editor) : null;
	}

	/**
	 * Eight columns, in the order that logContentAssistOrder writes each row.
	 */
	public static String getLogCSVHeader() {
		StringBuilder sb = new StringBuilder();
		sb.append("Identifier").append(CSV_SEPARATOR).append("Line").append(CSV_SEPARATOR).append("Column")
			.append(CSV_SEPARATOR).append("Distance").append(CSV_SEPARATOR)
			.append("Index").append(CSV_SEPARATOR).append("Class")
			.append(CSV_SEPARATOR).append("Data Type").append(CSV_SEPARATOR)
			.append("Path").append("\n");
		return sb.toString();
	}

	public StringBuilder getStatisticLog() {
		return statistic.getLog();
	}

	/**
	 * Aggregates query results at three levels: overall, per element class name and per data type
	 * within each class. Each entry updates all three levels by the same amount, so the totals
	 * agree between levels. A score of -1 means not found, 0 means ranked first, and a larger
	 * value is the list index.
	 */
	protected static class CABenchmarkStatistic {

		private Map<String, ClassStatistic> classStatistics;

		private int total;
		private int notFound;
		private int found;
		private int score;

		public CABenchmarkStatistic() {
			classStatistics = new HashMap<>();
		}

		/**
		 * Here offset receives the distance, meaning the number of typed characters, from the
		 * visitor.
		 */
		public void addEntry(String classType, String dataType, int score, int offset) {
			if (score == -1) {
				addNotFound(classType, dataType);
				return;
			}
			if (score == 0) {
				addFoundFirst(classType, dataType, offset);
			} else {
				addFoundWithScore(classType, dataType, score);
			}
		}

		private void addNotFound(String classType, String dataType) {
			getClassStatistic(classType).addNotFound(dataType);
			notFound++;
			total++;
		}

		private void addFoundFirst(String classType, String dataType, int offset) {
			// A first-place hit at distance d stands for the remaining untried prefixes too. At
			// d=1, count is 4-1=3, so found and total each grow by 3.
			int count = CONTENT_ASSIST_TRIES - offset;
			getClassStatistic(classType).addFoundFirst(dataType, count);
			found += count;
			total += count;
		}

		private void addFoundWithScore(String classType, String dataType, int score) {
			getClassStatistic(classType).addFoundWithScore(dataType, score);
			// Only lower-ranked hits add to score; first-place hits contribute 0 and pull the
			// average down.
			this.score += score;
			found++;
			total++;
		}

		private ClassStatistic getClassStatistic(String classType) {
			ClassStatistic statistic = classStatistics.get(classType);
			if (statistic == null) {
				statistic = new ClassStatistic(classType);
				classStatistics.put(classType, statistic);
			}
			return statistic;
		}

		private float getAverage() {
			// -1 marks that nothing was found, and the logs print "None found" instead of a
			// number, e.g. score 6 over 4 found gives 1.5.
			return (found == 0) ? -1 : (score / (float) found);
		}

		public StringBuilder getLog() {
			StringBuilder sb = new StringBuilder();

			float average = getAverage();
			// The "Everything" row leaves the data type column and the Use % column empty.
			sb.append("\n")
				.append("Class Type").append(CSV_SEPARATOR)
				.append("Data Type").append(CSV_SEPARATOR)
				.append("Total").append(CSV_SEPARATOR)
				.append("Not found").append(CSV_SEPARATOR)
				.append("Found").append(CSV_SEPARATOR)
				.append("Score").append(CSV_SEPARATOR)
				.append("Average").append(CSV_SEPARATOR)
				.append("Use %\n")

				.append("Everything").append(CSV_SEPARATOR)
				.append(CSV_SEPARATOR)
				.append(total).append(CSV_SEPARATOR)
				.append(notFound).append(CSV_SEPARATOR)
				.append(found).append(CSV_SEPARATOR)
				.append(score).append(CSV_SEPARATOR)
				.append((average == -1) ? "None found" : average)
				.append("\n");
			// Class rows are ordered by total, descending; each class receives the overall total
			// to compute its share.
			classStatistics.values().stream()
				.sorted(Comparator.comparing(ClassStatistic::getTotal).reversed()).forEachOrdered(e -> sb.append(e.getLog(total)));
			return sb;
		}

		private static class ClassStatistic {

			private final String classType;

			private Map<String, DataTypeStatistic> dataTypeStatistics;

			private int total;
			private int notFound;
			private int found;
			private int score;

			public ClassStatistic(String classType) {
				this.classType = classType;
				dataTypeStatistics = new HashMap<>();
			}

			private DataTypeStatistic getDataTypeStatistic(String dataType) {
				DataTypeStatistic statistic = dataTypeStatistics.get(dataType);
				if (statistic == null) {
					statistic = new DataTypeStatistic(dataType);
					dataTypeStatistics.put(dataType, statistic);
				}
				return statistic;
			}

			public void addNotFound(String dataType) {
				getDataTypeStatistic(dataType).addNotFound();
				notFound++;
				total++;
			}

			public void addFoundFirst(String dataType, int count) {
				getDataTypeStatistic(dataType).addFoundFirst(count);
				found += count;
				total += count;
			}

			public void addFoundWithScore(String dataType, int score) {
				getDataTypeStatistic(dataType).addFoundWithScore(score);
				this.score += score;
				found++;
				total++;
			}

			public int getTotal() {
				return total;
			}

			public int getNotFound() {
				return notFound;
			}

			public int getFound() {
				return found;
			}

			public int getScore() {
				return score;
			}

			public float getAverage() {
				return (found == 0) ? -1 : (score / (float) found);
			}

			public StringBuilder getLog(int bigTotal) {
				StringBuilder sb = new StringBuilder();

				float average = getAverage();
				// Share of all entries, e.g. 30 of 120 gives 25.0. A class exists only after an
				// entry is added, so bigTotal is at least 1.
				float usePercentage = total * 100.0F / bigTotal;
				// Class rows leave the data type column empty, while data type rows leave the
				// class column empty, so they read as nested groups.
				sb.append(classType).append(CSV_SEPARATOR)
					.append(CSV_SEPARATOR)
					.append(total).append(CSV_SEPARATOR)
					.append(notFound).append(CSV_SEPARATOR)
					.append(found).append(CSV_SEPARATOR)
					.append(score).append(CSV_SEPARATOR)
					.append((average == -1) ? "None found" : average).append(CSV_SEPARATOR)
					.append(usePercentage).append("\n");
				dataTypeStatistics.values().stream()
					.sorted(Comparator.comparing(DataTypeStatistic::getTotal).reversed())
					.forEachOrdered(e -> sb.append(e.getLog()));
				return sb;
			}

			private static class DataTypeStatistic {

				private final String dataType;

				private int total;
				private int notFound;
				private int found;
				private int score;

				public DataTypeStatistic(String dataType) {
					this.dataType = dataType;
				}

				public void addNotFound() {
					notFound++;
					total++;
				}

				public void addFoundFirst(int count) {
					found += count;
					total += count;
				}

				public void addFoundWithScore(int score) {
					this.score += score;
					found++;
					total++;
				}

				public int getTotal() {
					return total;
				}

				public int getNotFound() {
					return notFound;
				}

				public int getFound() {
					return found;
				}

				public int getScore() {
					return score;
				}

				public float getAverage() {
					return (found == 0) ? -1 : (score / (float) found);
				}

				public StringBuilder getLog() {
					StringBuilder sb = new StringBuilder();

					float average = getAverage();
					sb.append(CSV_SEPARATOR)
						.append(dataType).append(CSV_SEPARATOR)
						.append(total).append(CSV_SEPARATOR)
						.append(notFound).append(CSV_SEPARATOR)
						.append(found).append(CSV_SEPARATOR)
						.append(score).append(CSV_SEPARATOR)
						.append((average == -1) ? "None found" : average)
						.append("\n");
					return sb;
				}

			}

		}

	}

}
