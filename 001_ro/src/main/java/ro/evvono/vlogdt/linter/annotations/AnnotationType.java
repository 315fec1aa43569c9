/*
 * Names each supported annotation kind and binds it to the processor that handles it; TAG and
 * LABEL share the tag processor, and the two from methods resolve a kind by name or by position.
 */
package ro.evvono.vlogdt.linter.annotations;

public enum AnnotationType {

	FS(AnnotationFsProcessor.INSTANCE),
	GIT(AnnotationGitProcessor.INSTANCE),
	P4(AnnotationP4Processor.INSTANCE),
	SVN(AnnotationSvnProcessor.INSTANCE),
	CC(AnnotationCcProcessor.INSTANCE),
	TAG(AnnotationTagProcessor.INSTANCE),
	LABEL(AnnotationTagProcessor.INSTANCE);

	private AnnotationType(AnnotationProcessor processor) {
		this.processor = processor;
	}

	private final AnnotationProcessor processor;

	public AnnotationProcessor getProcessor() {
		return processor;
	}

	public static AnnotationType from(String value) {
		if (value == null) {
			return null;
		}

		// Matching ignores surrounding whitespace and case, so " tag " yields TAG, while blank or
		// unknown names give null.
		value = value.trim();
		if (value.isEmpty()) {
			return null;
		}

		for (AnnotationType type : values()) {
			if (type.name().equalsIgnoreCase(value)) {
				return type;
			}
		}

		return null;
	}

	public static AnnotationType from(int value) {
		// The int is used as an ordinal, so 5 gives TAG, and any value past LABEL's ordinal 6
		// gives null.
		if (values().length > value) {
			return values()[value];
		}

		return null;
	}
}
