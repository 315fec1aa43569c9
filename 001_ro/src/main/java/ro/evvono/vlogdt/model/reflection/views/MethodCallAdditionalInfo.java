/*
 * Holds read-only details of one call found in a project: its name, line, hid and field, and
 * whether it is a method call, a macro, or a fork or process. Every value is set once in the
 * constructor and only read back through getters.
 */
package ro.evvono.vlogdt.model.reflection.views;

import org.eclipse.core.resources.IProject;

import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;

public class MethodCallAdditionalInfo {
	public enum CallType {
		METHOD_CALL,
		MACRO,
		FORK_OR_PROCESS;
	}

	private String name;
	private IProject project;
	private int line;
	private RfHid hid;
	private RfField field;
	private CallType callType;

	public MethodCallAdditionalInfo(String name, IProject project, int line, RfHid hid, RfField field, CallType callType) {
		this.name = name;
		this.project = project;
		this.line = line;
		this.hid = hid;
		this.field = field;
		this.callType = callType;
	}

	public String getName() {
		return name;
	}

	public IProject getProject() {
		return project;
	}

	public int getLine() {
		return line;
	}

	public RfHid getHid() {
		return hid;
	}

	public CallType getCallType() {
		return callType;
	}

	public RfField getField() {
		return field;
	}
}
