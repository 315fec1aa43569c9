/*
 * Holds an ordered, mutable list of programs built by static factories, where only empty() yields
 * a form for null or empty input, and hands itself to transformations that return the resulting
 * form; normalizedOf chains building with normalization.
 */
package ro.evvono.dvt.logic.form;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ro.evvono.dvt.logic.form.model.ILFProgram;
import ro.evvono.dvt.logic.form.model.LFProgram;
import ro.evvono.dvt.logic.form.utils.LFNormalizeTransformation;

/**
 * A container of {@link LFProgram}s.
 */
public class LogicForm {

	/**
	 * Public and mutable; only the private constructor initialises it, so it starts non-null.
	 */
	public List<LFProgram> programs;

	private LogicForm() {
		this.programs = new ArrayList<LFProgram>();
	}
	
	public static LogicForm empty() {
		return new LogicForm();
	}
	
	public static LogicForm ofProgram(LFProgram program) {
		if (program ==  null) {
			return null;
		}
		LogicForm result = new LogicForm();
		result.programs.add(program);
		return result;
	}

	public static LogicForm ofPrograms(Collection<LFProgram> input) {
		if (input == null || input.isEmpty()) {
			return null;
		} else {
			LogicForm result = new LogicForm();
			result.programs.addAll(input);
			return result;
		}
	}
	
	/**
	 * Creates a normalized logic form out of a collection of programs
	 * @param input the programs
	 * @return null if the input is null or empty
	 */
	public static LogicForm normalizedOf(Collection<LFProgram> input) {
		if (input == null || input.isEmpty()) {
			return null;
		} else {
			LogicForm result = new LogicForm();
			result.programs.addAll(input);
			// Returns whatever the transformation yields, which need not be this instance.
			return result.apply(LFNormalizeTransformation.INSTANCE);
		}
	}
	
	public LogicForm apply(ILFTransformation transformation) {
		if (transformation == null) {
			// A null transformation is a no-op.
			return this;
		}
		return transformation.doWork(this);
	}
	
	public boolean isEmpty() {
		return programs.isEmpty();
	}
	
	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		
		// Each program gets a trailing newline, so two programs give "p1\np2\n" and an empty form
		// gives "".
		for (ILFProgram program : programs) {
			result.append(program).append("\n");
		}
		
		return result.toString();
	}
}
