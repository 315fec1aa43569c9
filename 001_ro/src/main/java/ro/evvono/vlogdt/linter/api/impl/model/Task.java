/*
 * Exposes an RfFunction as an ITask, inheriting all behaviour from Method and labelling toString
 * with "task: ".
 */
package ro.evvono.vlogdt.linter.api.impl.model;

import ro.evvono.vlogdt.linter.api.impl.factory.APIFactory;
import ro.evvono.vlogdt.linter.api.model.ITask;
import ro.evvono.vlogdt.model.reflection.RfFunction;

public class Task extends Method implements ITask {

	public Task(APIFactory factory, RfFunction function) {
		super(factory, function);
	}
	
	@Override
	public String toString() {
		return "task: " + getName();
	}
	
}
