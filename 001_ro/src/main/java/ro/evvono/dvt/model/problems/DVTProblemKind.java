package ro.evvono.dvt.model.problems;

import java.text.MessageFormat;

/**
 * A kind of problem: an id unique within its category, a default severity and a message pattern
 * in {@link MessageFormat} syntax that the problem's message parameters fill.
 */
public class DVTProblemKind {

	private final String fId;
	private final DVTProblemCategory fCategory;
	private final Severity fDefaultSeverity;
	private final String fMessagePattern;

	public DVTProblemKind(String id, DVTProblemCategory category, Severity defaultSeverity, String messagePattern) {
		fId = id;
		fCategory = category;
		fDefaultSeverity = defaultSeverity;
		fMessagePattern = messagePattern;
		// Creating a kind registers it with its category, so a category knows its kinds only after
		// their holder class is initialized. A null category registers nothing.
		if (category != null)
			category.addKind(this);
	}

	public String getId() {
		return fId;
	}

	public DVTProblemCategory getCategory() {
		return fCategory;
	}

	public Severity getDefaultSeverity() {
		return fDefaultSeverity;
	}

	public String getMessagePattern() {
		return fMessagePattern;
	}

	/**
	 * The type shared by all kinds of one category: its marker id, or the category id where the
	 * category has no marker.
	 */
	public String getFullType() {
		// A kind without a category uses its own id as its type.
		if (fCategory == null)
			return fId;
		return fCategory.getMarkerId() != null ? fCategory.getMarkerId() : fCategory.getId();
	}

	public String getMessage(DVTProblem problem) {
		return getMessageDetail(problem);
	}

	/**
	 * The message pattern filled with the problem's message parameters.
	 */
	public String getMessageDetail(DVTProblem problem) {
		Object[] params = problem.getMessageParameters();
		// Null parameters become an empty array. Placeholders such as {0} then stay in the message
		// as written.
		return MessageFormat.format(fMessagePattern, params == null ? new Object[0] : params);
	}

	@Override
	public String toString() {
		return fId;
	}
}
