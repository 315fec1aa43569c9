/*
 * Declares one step that maps a LogicForm to a resulting LogicForm.
 */
package ro.evvono.dvt.logic.form;

public interface ILFTransformation {
	public abstract LogicForm doWork(LogicForm logicForm);
}
