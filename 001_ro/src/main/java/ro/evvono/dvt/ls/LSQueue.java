package ro.evvono.dvt.ls;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

import org.eclipse.lsp4j.DidChangeTextDocumentParams;
import org.eclipse.lsp4j.DidCloseTextDocumentParams;
import org.eclipse.lsp4j.DidOpenTextDocumentParams;
import org.eclipse.lsp4j.DidSaveTextDocumentParams;

import ro.evvono.dvt.ls.LSExecutor.LSTask;
import ro.evvono.dvt.ls.extendedDataTypes.DidSaveMultipleFilesTextDocumentParams;
import ro.evvono.dvt.ls.extendedDataTypes.VerissimoRerunParams;
import ro.evvono.dvt.ls.logger.LSQueueLogger;

/**
 * Responsible for enqueuing and dequeuing the tasks that the Language Server executes.
 */
public class LSQueue<E extends LSExecutor.LSTask<?, ?>> extends LinkedBlockingDeque<E> {

	/**
	 * Tasks in queue are reordered only for the following methods: DidOpen, DidChange, DidSave, DidClose. Their
	 * position in this list gives their priority.
	 */
	private static List<String> reorderableMethods = Arrays.asList("textDocument/didOpen",
			"textDocument/didChange", "textDocument/didSave", "textDocument/didClose");

	private static final long serialVersionUID = 1L;

	/** Used for disabling the reordering of tasks in queue */
	private static final boolean reorderingDisabled = Boolean
			.parseBoolean(System.getenv("DVT_LS_DISABLE_QUEUE_REORDERING"));

	/**
	 * Only the single-argument add is logged to the queue logger; addFirst and the internal
	 * re-adds bypass it, so reordering does not write duplicate queue log entries.
	 */
	@Override
	public boolean add(E task) {
		LSQueueSnapshotLogger.INSTANCE.addQueueSnapshot(task, LSQueueSnapshotLogger.EVENT_TYPE.ADD);
		LSQueueLogger.INSTANCE.logQueue(task.getParams(), task.getName());
		return super.add(task);
	}

	@Override
	public void addFirst(E e) {
		LSQueueSnapshotLogger.INSTANCE.addQueueSnapshot(e, LSQueueSnapshotLogger.EVENT_TYPE.ADD);
		super.addFirst(e);
	}

	/**
	 * Reorders the queue before polling when a didSave task is polled and another didSave task is waiting in queue.
	 */
	@Override
	public E poll(long timeout, TimeUnit unit) throws InterruptedException {
		// Blocks up to the timeout; a null result means the wait expired with nothing queued, and
		// it is returned before any method is read from the task.
		LSTask<?, ?> task = super.poll(timeout, unit);
		// when using an enqueued task we need it to be accessible from a higher scope
		LSTask<?, ?> enqueuedTask;

		// Everything below relies on task being non-null, including the retry loop that calls
		// getMethod on each newly polled task.
		if (task == null) {
			return null;
		}

		// The begin-exec snapshot is recorded for the first polled task, even if reordering or
		// dropping later hands out a different task.
		LSQueueSnapshotLogger.INSTANCE.addQueueSnapshot(task, LSQueueSnapshotLogger.EVENT_TYPE.BEGIN_EXEC);


		// store the task
		enqueuedTask = task;
		/*
		 * start optimizing the queue if : 1. the polled task is a didSave operation 2. there is at least one didSave
		 * operation in queue 3. reordering was not disabled from the environment variables
		 */
		if (!reorderingDisabled && task.getName().equals("textDocument/didSave") && hasDidSaveTask()) {
			// re add the task
			super.addFirst((E) enqueuedTask);
			// reorder queue
			reorderQueue();

			// poll again
			task = super.poll();
		}

		/*
		 * In any case, didSave operations at the head of the queue are dropped as long as a blocking task is waiting
		 * in queue.
		 */
		while ((task.getName().equals("textDocument/didSave")
				|| task.getName().equals("textDocument/didSaveMultipleFiles")) && hasBlockingTask()) {
			// The non-blocking poll cannot be empty here, because hasBlockingTask just found a
			// blocking task still queued, and that task is never a didSave.
			task = super.poll();
		}

		// return the first eligible task
		return (E) task;
	}

	/**
	 * This method tries to reorder the tasks at the head of the queue by removing them from the queue and then adding
	 * them back in a smarter order. The tasks that are not eligible for reordering are added back first, in their
	 * original order. When there is more than one didSave operation, they are merged into a single
	 * didSaveMultipleFiles operation. The reordered tasks are then added in front of the queue based on the priority.
	 *
	 * The priorities are as follows: 1. Open 2. Change 3. Save 4. Close
	 */
	private void reorderQueue() {

		// The timing log is written only when reordering runs to the end; both early returns skip
		// it.
		long startTimestamp = System.currentTimeMillis();

		// The head must be a didSave, normally the task poll just pushed back; otherwise the queue
		// is left untouched.
		LSTask<?, ?> firstTask = super.peek();
		// check if we can optimize the queue and the first element in queue is a saving operation or if the queue is
		// empty
		if (firstTask == null || !firstTask.getName().equals("textDocument/didSave")) {
			// An empty queue or a non-save head means nothing is reordered.
			return;
		}

		logDebug("DEBUG LS QUEUE: Current queue length is " + this.size());

		// hold only the non relevant tasks here on order to add them back to the queue
		List<E> newIfElements = new ArrayList<>();
		// hold only in this structure the file uris and the tasks that were gathered from the queue
		Map<String, Set<LSTask<?, ?>>> fileMethodMappings = groupEligibleTasks(newIfElements,
				collectEligibleTasks(newIfElements));

		// add back all the elements that were not intended to be optimized
		addBackIneligible(newIfElements);

		// check if we have any tasks for default methods that can be added back to the queue
		if (fileMethodMappings.isEmpty()) {
			// With no eligible tasks, the ineligible ones are already back in their original
			// order, so the queue is unchanged.
			return;
		}

		// add the reordered tasks to queue
		addReorderedTasks(fileMethodMappings);

		long endTimestamp = System.currentTimeMillis();

		logDebug("DEBUG LS QUEUE: Queue reordering took " + (endTimestamp - startTimestamp) + " ms");
	}

	/**
	 * The list is reversed first because each addFirst goes in front of the last one; with tasks
	 * A, B, C, adding C, B, then A leaves A, B, C at the head in their original order.
	 */
	private void addBackIneligible(List<E> newIfElements) {
		// reverse elements and add back
		Collections.reverse(newIfElements);

		for (LSTask<?, ?> task : newIfElements) {
			// These go in before the reordered tasks, so after addReorderedTasks the reordered
			// tasks sit in front of them.
			super.addFirst((E) task);
		}

		logDebug("DEBUG LS QUEUE: Added back a number of " + newIfElements.size() + " operations "
				+ "that were not eligible for reordering");
	}

	/**
	 * This is reached only when the map is non-empty. The head was a didSave, so the save set
	 * always has at least one task, and iterator().next() in the single-save branch cannot fail.
	 */
	private void addReorderedTasks(Map<String, Set<LSTask<?, ?>>> reorderMethods) {
		// add all of the tasks that can be reordered in queue based on their priority
		Set<LSTask<?, ?>> openFilesFromQueue = reorderMethods.get("textDocument/didOpen") != null
				? reorderMethods.get("textDocument/didOpen")
				: Collections.emptySet();
		Set<LSTask<?, ?>> changedFilesFromQueue = reorderMethods.get(
				"textDocument/didChange") != null ? reorderMethods.get(
				"textDocument/didChange") : Collections.emptySet();
		Set<LSTask<?, ?>> savedFilesFromQueue = reorderMethods.get(
				"textDocument/didSave") != null ? reorderMethods.get("textDocument/didSave")
				: Collections.emptySet();
		Set<LSTask<?, ?>> closedFilesFromQueue = reorderMethods.get(
				"textDocument/didClose") != null ? reorderMethods.get(
				"textDocument/didClose") : Collections.emptySet();

		// When there are several saves, the merged task replaces them. It is stamped with the
		// current time and request id, so its wait time in snapshots counts from the merge, not
		// from the first save.
		LSTask<?, ?> didSaveMultipleFileTask = null;
		// if there is more than one save event we need to merge the LSTasks into a multi file save event
		if (savedFilesFromQueue.size() > 1) {
			// Merge the different DidSaveParams from each task into a set, it will be used later to construct the
			// DidSaveMultipleFileParams and a LSTask
			Set<DidSaveTextDocumentParams> didSaveFileParams = new HashSet<>();

			// The params are held in a HashSet, so two saves with equal params merge into a single
			// entry.
			savedFilesFromQueue.forEach(task -> {
				didSaveFileParams.add((DidSaveTextDocumentParams) task.getParams());
			});

			didSaveMultipleFileTask = new LSTask<>(new DidSaveMultipleFilesTextDocumentParams(didSaveFileParams),
					(supplier, params) -> {
						LSDocumentManager.INSTANCE.didSave(params);
						return null;
					}, System.currentTimeMillis(), "textDocument/didSaveMultipleFiles",
					LServer.INSTANCE.getCurrentRequestId());
		} else {
			// if the merged didSave task doesn't have a single task
			// we can add the one and only as the didSaveMultipleFile operation
			// this will unwrap the task to the correct format
			didSaveMultipleFileTask = savedFilesFromQueue.iterator().next();
		}

		// add closed, saved, saved-multiple-file and changed file as the first elements to queue, the rest should have
		// the same priority with all of the other files
		addFirstInOrder(closedFilesFromQueue);
		// Each group goes in with addFirst, so the final head order is opens, changes, the save,
		// then closes; this is the reverse of the calls below. Within a group, tasks keep the
		// order of the set.
		super.addFirst((E) didSaveMultipleFileTask);
		addFirstInOrder(changedFilesFromQueue);
		addFirstInOrder(openFilesFromQueue);

		logDebug("DEBUG LS QUEUE: Added : " + openFilesFromQueue.size()
				+ " didOpen operations that were eligible for reordering");
		logDebug("DEBUG LS QUEUE: Added : " + changedFilesFromQueue.size()
				+ " didChange operations that were eligible for reordering");
		logDebug("DEBUG LS QUEUE: Merged : " + savedFilesFromQueue.size()
				+ " didSave operations that were eligible for reordering & merging");
		logDebug("DEBUG LS QUEUE: Added : " + closedFilesFromQueue.size()
				+ " didClose operations that were eligible for reordering");
		logDebug("DEBUG LS QUEUE: Current queue length is " + this.size());

		// The saves are logged one by one, even when they were merged into a single task.
		logReorderedTasks(openFilesFromQueue, changedFilesFromQueue, savedFilesFromQueue, closedFilesFromQueue);
	}

	private void addFirstInOrder(Set<LSTask<?, ?>> group) {
		List<LSTask<?, ?>> tasks = new ArrayList<>(group);
		Collections.reverse(tasks);
		tasks.forEach(t -> super.addFirst((E) t));
	}

	/**
	 * Tasks are grouped by method name rather than by file, so the per-file order in the input
	 * survives only through the fixed method priority. Every eligible task is also removed from
	 * newIfElements.
	 */
	private Map<String, Set<LSTask<?, ?>>> groupEligibleTasks(List<E> newIfElements,
			Map<String, List<E>> fileMethodMappings) {
		// group the eligible tasks by their method
		Map<String, Set<LSTask<?, ?>>> reorderedTasks = new HashMap<>();
		// remove all the valid tasks from newIfElements
		for (Map.Entry<String, List<E>> entry : fileMethodMappings.entrySet()) {
			entry.getValue().forEach(t -> {

				// remove the element that is eligible
				newIfElements.remove(t);
				// put the reordered items in the map
				reorderedTasks.putIfAbsent(t.getName(), new LinkedHashSet<>());
				// Each group is a LinkedHashSet, so tasks keep the order they were collected in.
				reorderedTasks.get(t.getName()).add(t);

			});
		}
		return reorderedTasks;
	}

	/**
	 * Will gather the tasks that are eligible for reordering and put them under the {@code fileMethodMappings} keeping
	 * the order. Every polled task is also added to the {@code newIfElements} structure, so that the ineligible ones
	 * can be added back to the top of the queue in the same order.
	 *
	 * @param newIfElements
	 * @return fileMethodMappings - this is a refference hashmap
	 */
	private Map<String, List<E>> collectEligibleTasks(List<E> newIfElements) {

		// hold only in this structure the file uris and the tasks that were gathered from the queue
		Map<String, List<E>> fileMethodMappings = new LinkedHashMap<>();

		// This drains the whole queue unless an out-of-order task stops it early. Tasks left
		// unpolled stay behind the tasks that are added back.
		while (super.peek() != null) {
			LSTask<?, ?> task = super.poll();
			LSTask<?, ?> latestTask;
			// index of the latest occurring task in the eligible fileMethodsMap
			int latestTaskIndex;

			// add the item to the newIfElements structure
			newIfElements.add((E) task);

			// Every polled task is recorded as ineligible first, including the task that stops the
			// scan. Eligible tasks are taken out again later in groupEligibleTasks.
			switch (task.getName()) {
			// The four cases are the same except for the params type used to read the URI. A task
			// is only compared with the last eligible task collected for the same file.
			case "textDocument/didOpen":
				logDebug("DEBUG LS QUEUE: Trying to add DID OPEN for file : " + ((DidOpenTextDocumentParams) task.getParams())
						.getTextDocument().getUri());

				// if we have already encountered this file continue checkup
				fileMethodMappings.putIfAbsent(
						((DidOpenTextDocumentParams) task.getParams()).getTextDocument().getUri(),
						new ArrayList<>());

				// if after polling we found a task that has a greater order than the one we can replace put it in the
				// invalid tasks list and stop searching
				List<E> tasks = fileMethodMappings.get(
						((DidOpenTextDocumentParams) task.getParams()).getTextDocument().getUri());

				// perform multiple checkups on the fileMethodMappings data structure
				if (tasks.size() >= 1) {
					latestTaskIndex = tasks.size() - 1;
					latestTask = tasks.get(latestTaskIndex);

					/*
					 * check if the lastestTask has a higher ordinal than the one that we need to add if so ignore the
					 * currently enqueued task also stop receiving other elements on queue after the first invalid item
					 * occurs
					 */
					if (reorderableMethods.indexOf(latestTask.getName()) > reorderableMethods.indexOf(task.getName())) {
						// The later event for this file has lower priority, for example a didOpen
						// after a didSave. Reordering past it would break the per-file order, so
						// collection stops here. The stopping task remains only in newIfElements
						// and is added back as ineligible.
						return fileMethodMappings;
					}
				}

				fileMethodMappings.get(
						((DidOpenTextDocumentParams) task.getParams()).getTextDocument().getUri()).add(
						(E) task);

				break;

			case "textDocument/didSave":
				logDebug("DEBUG LS QUEUE: Trying to add DID SAVE for file : "
						+ ((DidSaveTextDocumentParams) task.getParams()).getTextDocument().getUri());

				// if we have already encountered this file continue checkup
				fileMethodMappings.putIfAbsent(
						((DidSaveTextDocumentParams) task.getParams()).getTextDocument().getUri(),
						new ArrayList<>());

				// if after polling we found a task that has a greater order than the one we can replace put it in the
				// invalid tasks list and stop searching
				tasks = fileMethodMappings.get(
						((DidSaveTextDocumentParams) task.getParams()).getTextDocument().getUri());

				// perform multiple checkups on the fileMethodMappings data structure
				if (tasks.size() >= 1) {
					latestTaskIndex = tasks.size() - 1;
					latestTask = tasks.get(latestTaskIndex);

					/*
					 * check if the lastestTask has a higher ordinal than the one that we need to add if so ignore the
					 * currently enqueued task also stop receiving other elements on queue after the first invalid item
					 * occurs
					 */
					if (reorderableMethods.indexOf(latestTask.getName()) > reorderableMethods.indexOf(task.getName())) {
						return fileMethodMappings;
					}
				}

				// add item to the fileMethodMappings data structure
				fileMethodMappings.get(
						((DidSaveTextDocumentParams) task.getParams()).getTextDocument().getUri()).add(
						(E) task);

				break;

			case "textDocument/didChange":
				logDebug("DEBUG LS QUEUE: Trying to add DID CHANGE for file : "
						+ ((DidChangeTextDocumentParams) task.getParams()).getTextDocument().getUri());

				// if we have already encountered this file continue checkup
				fileMethodMappings.putIfAbsent(
						((DidChangeTextDocumentParams) task.getParams()).getTextDocument().getUri(),
						new ArrayList<>());

				// if after polling we found a task that has a greater order than the one we can replace put it in the
				// invalid tasks list and stop searching
				tasks = fileMethodMappings.get(
						((DidChangeTextDocumentParams) task.getParams()).getTextDocument().getUri());

				// perform multiple checkups on the fileMethodMappings data structure
				if (tasks.size() >= 1) {
					latestTaskIndex = tasks.size() - 1;
					latestTask = tasks.get(latestTaskIndex);

					/*
					 * check if the lastestTask has a higher ordinal than the one that we need to add if so ignore the
					 * currently enqueued task also stop receiving other elements on queue after the first invalid item
					 * occurs
					 */
					if (reorderableMethods.indexOf(latestTask.getName()) > reorderableMethods.indexOf(task.getName())) {
						return fileMethodMappings;
					}
				}

				// add item to the fileMethodMappings data structure
				fileMethodMappings.get(
						((DidChangeTextDocumentParams) task.getParams()).getTextDocument().getUri()).add(
						(E) task);

				break;
			case "textDocument/didClose":
				logDebug("DEBUG LS QUEUE: Trying to add DID CLOSE for file : "
						+ ((DidCloseTextDocumentParams) task.getParams()).getTextDocument().getUri());

				// if we have already encountered this file continue checkup
				fileMethodMappings.putIfAbsent(
						((DidCloseTextDocumentParams) task.getParams()).getTextDocument().getUri(),
						new ArrayList<>());

				// if after polling we found a task that has a greater order than the one we can replace put it in the
				// invalid tasks list and stop searching
				tasks = fileMethodMappings.get(
						((DidCloseTextDocumentParams) task.getParams()).getTextDocument().getUri());

				// perform multiple checkups on the fileMethodMappings data structure
				if (tasks.size() >= 1) {
					latestTaskIndex = tasks.size() - 1;
					latestTask = tasks.get(latestTaskIndex);

					/*
					 * check if the lastestTask has a higher ordinal than the one that we need to add if so ignore the
					 * currently enqueued task also stop receiving other elements on queue after the first invalid item
					 * occurs
					 */
					if (reorderableMethods.indexOf(latestTask.getName()) > reorderableMethods.indexOf(task.getName())) {
						return fileMethodMappings;
					}
				}

				// add item to the fileMethodMappings data structure
				fileMethodMappings.get(
						((DidCloseTextDocumentParams) task.getParams()).getTextDocument().getUri()).add(
						(E) task);

				break;
			// Other methods are left ineligible but do not stop the scan, so reorderable tasks
			// further back can move ahead of them.
			default:
				break;
			}
		}

		return fileMethodMappings;
	}

	/**
	 * Tells whether tasks currently in queue are: dvt.build.startBuild, verissimo/session/start, verissimo/lint/rerun
	 * with BUILD_AND_RUN_ALL parameter.
	 *
	 * @return true if at least one task is one of those types false otherwise
	 */
	private boolean hasBlockingTask() {
		// The cast assumes every verissimo/lint/rerun task carries VerissimoRerunParams with a
		// non-null reapply type.
		return stream().filter(
				t -> t.getName().equals("dvt.build.startBuild") || t.getName().equals("verissimo/session/start")
						|| (t.getName().equals("verissimo/lint/rerun") && ((VerissimoRerunParams) t.getParams()).getReapplyType().equals(
						VerissimoRerunParams.VerissimoReapplyType.BUILD_AND_RUN_ALL))).findFirst().isPresent();
	}

	/**
	 * Tells whether tasks currently in queue have at least one didSave task
	 *
	 * @return true if at least one task is a didSave task false otherwise
	 */
	private boolean hasDidSaveTask() {
		return stream().filter(t -> t.getName().equals("textDocument/didSave")).findFirst().isPresent();
	}

	private void logReorderedTasks(Set<LSTask<?, ?>> didOpenFile, Set<LSTask<?, ?>> didChangeFile,
			Set<LSTask<?, ?>> didSave, Set<LSTask<?, ?>> didCloseFile) {
		didOpenFile.forEach(t -> {
			LSQueueLogger.INSTANCE.logReorderedQueue(t.getParams(), t.getName());
		});

		didChangeFile.forEach(t -> {
			LSQueueLogger.INSTANCE.logReorderedQueue(t.getParams(), t.getName());
		});

		didSave.forEach(t -> {
			LSQueueLogger.INSTANCE.logReorderedQueue(t.getParams(), t.getName());
		});

		didCloseFile.forEach(t -> {
			LSQueueLogger.INSTANCE.logReorderedQueue(t.getParams(), t.getName());
		});

		// A line separator is written after each batch, marking where one reordering ends and the
		// next begins.
		LSQueueLogger.INSTANCE.logReorderedQueue(System.lineSeparator());
	}

	private void logDebug(String message) {
		LSQueueLogger.INSTANCE.logDebug(message);
	}
}
