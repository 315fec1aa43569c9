/*
 * Collects, for each scanned log path, a text buffer of extracted output, plus error messages, and
 * derives one overall status from them. Each addPath opens a new slot (path plus empty buffer) and
 * advances lastIndex, so the *ToLast methods write to the most recently added path. Before any
 * addPath, lastIndex is -1 and those writes are ignored. updateStatus is meant to run after
 * filling.
 */
package ro.evvono.dvt.buildconfig.logsimulator;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IPath;

public class LogSimulatorResult {
	public enum Status {
		EMPTY, OK, ERROR, CANCELED, TIMEOUT
	}
	private static final String lineSeparator = System.lineSeparator();
	/**
	 * Shared status-only instances; the private constructor leaves their lists unset, so only the
	 * status methods apply to them.
	 */
	public static final LogSimulatorResult canceledResult = new LogSimulatorResult(Status.CANCELED);
	public static final LogSimulatorResult emptyResult = new LogSimulatorResult(Status.EMPTY);
	private Status status;
	private List<StringBuffer> outputs;
	private List<IPath> paths;
	private List<String> messages;
	private int lastIndex;
	
	private LogSimulatorResult(Status status) {
		this.status = status;
	}

	public LogSimulatorResult() {
		this.status = Status.EMPTY;
		this.outputs = new ArrayList<>();
		this.paths = new ArrayList<>();
		this.lastIndex = -1;
		this.messages = new ArrayList<>();
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}
	
	/**
	 * An out-of-range index or null text is silently ignored rather than thrown.
	 */
	public void prependText(int index, String text) {
		if(index < 0 || index >= outputs.size() || text == null) {
			return;
		}
		outputs.get(index).insert(0, text);
	}
	
	public void prependToLast(String text) {
		prependText(lastIndex, text);
	}
	
	public void appendLine(int index, String text) {
		if(index < 0 || index >= outputs.size() || text == null) {
			return;
		}
		// Each call ends the added text with the platform line separator.
		outputs.get(index).append(text).append(lineSeparator);
	}
	
	public void appendLineToLast(String text) {
		appendLine(lastIndex, text);
	}
	
	public void addMessage(String message) {
		if(message == null) {
			return;
		}
		messages.add(message);
	}
	
	/**
	 * Unlike getPath, an invalid index here throws from List.get instead of returning null.
	 */
	public StringBuffer getOutput(int index) {
		return outputs.get(index);
	}

	public IPath getPath(int index) {
		if(index < 0 || index >= paths.size()) {
			return null;
		}
		return paths.get(index);
	}
	
	public void setOutput(int index, StringBuffer out) {
		outputs.set(index, out);
	}

	/**
	 * Precedence: CANCELED is kept, any message gives ERROR, all-empty buffers (or none) give
	 * EMPTY, otherwise OK; e.g. buffers "" and "x" with no messages yield OK.
	 */
	public void updateStatus() {
		if(status == Status.CANCELED) {
			return;
		}
		if(hasMessages()) {
			status = Status.ERROR;
			return;
		}
		boolean isEmpty = true;
		for(StringBuffer out : outputs) {
			if(out.length() != 0) {
				isEmpty = false;
				break;
			}
		}
		if(isEmpty) {
			status = Status.EMPTY;
			return;
		}
		status = Status.OK;
	}
	
	public List<String> getMessages() {
		return messages;
	}

	public boolean hasMessages() {
		return !messages.isEmpty();
	}

	public void addPath(IPath currentPath) {
		// lastIndex stays equal to paths.size() - 1, in step with outputs.
		lastIndex++;
		paths.add(currentPath);
		outputs.add(new StringBuffer());
	}
	
	public int getCount() {
		return this.lastIndex + 1;
	}
	
	public String getCombinedOutput() {
		StringBuilder combinedOutput = new StringBuilder();
		// Every buffer is followed by a separator, so an empty buffer still adds a blank line.
		outputs.forEach((output) -> {
			combinedOutput.append(output).append(lineSeparator);
		});
		return combinedOutput.toString();
	}

}
