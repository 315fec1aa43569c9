package ro.evvono.vlogdt.ui.refactor.scripts;

import java.util.ArrayList;
import java.util.List;

/**
 * A refactoring script: its name, the refactor items applied in order, and the exceptions (places
 * the items must leave alone).
 */
public class RefactorScript {

	private String fName;

	private final List<BaseRefactorItem> fItems = new ArrayList<>();

	private final List<RefactorScriptException> fExceptions = new ArrayList<>();

	public String getName() {
		return fName;
	}

	public void setName(String name) {
		fName = name;
	}

	/**
	 * Returns the live list, not a copy; insertion order is the order in which items are applied.
	 */
	public List<BaseRefactorItem> getItems() {
		return fItems;
	}

	public void addItem(BaseRefactorItem item) {
		fItems.add(item);
	}

	/**
	 * Returns the live list, so changes made through it affect the script.
	 */
	public List<RefactorScriptException> getExceptions() {
		return fExceptions;
	}

	public void addException(RefactorScriptException exception) {
		fExceptions.add(exception);
	}
}
