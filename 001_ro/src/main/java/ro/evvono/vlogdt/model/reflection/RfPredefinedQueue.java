/*
 * Models a queue type built in as a predefined declaration. It always reports itself as predefined
 * and never as dirty, and returns a fixed key given at construction. Its comment is the stored
 * text prefixed with "PREDEFINED: ". Its dirty-element filter is a no-op.
 */
package ro.evvono.vlogdt.model.reflection;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.ParserPath;

public class RfPredefinedQueue extends RfQueue {
	private static final long serialVersionUID = 2L;
	private String key;
	private String predefinedComment;

	public static final Set<String> QUEUE_PREDEFINED_METHODS = new LinkedHashSet<>();

	public RfPredefinedQueue(String name, String key, DataType dataType, String predefinedComment, RfNamedElement listTypeOccurence) {
		super(name, dataType, listTypeOccurence);
		this.key = key;
		this.predefinedComment = predefinedComment;
	}

	@Override
	public String getComment() {
		return new StringBuilder("PREDEFINED: ").append(predefinedComment).toString();
	}

	@Override
	public boolean isPredefined() {
		return true;
	}

	@Override
	public boolean isDirtyElement() {
		return false;
	}

	@Override
	public String getKey() {
		return key;
	}

	/**
	 * Left empty so that predefined queues never drop members while the project refreshes dirty
	 * elements.
	 */
	@Override
	protected void removeDirtyElements(Iterator<? extends RfNamedElement> it, ParserPath parserPath, RfProject project, Map<ParserPath, Collection<RfNamedElement>> createdClassFragments) {
		// no filter
	}

	@Override
	public void deepClean() {
		super.deepClean();

		// Only the comment text is released; the key stays, so getKey keeps working after
		// cleaning.
		predefinedComment = null;
	}

}
