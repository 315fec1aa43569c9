package ro.evvono.dvt.model.reflection;

import java.util.Objects;

/**
 * A parser path changed in an incremental build, with the kind of change; equal when both match,
 * so one path may stand in a set once per kind.
 */
public class DeltaFileWrapper {

	private final ParserPath parserPath;
	private final DeltaFileKind kind;

	public DeltaFileWrapper(ParserPath parserPath, DeltaFileKind kind) {
		this.parserPath = parserPath;
		this.kind = kind;
	}

	public ParserPath getParserPath() {
		return parserPath;
	}

	public DeltaFileKind getKind() {
		return kind;
	}

	@Override
	public int hashCode() {
		// Must agree with equals: both use exactly the path and the kind, nothing else.
		return Objects.hash(parserPath, kind);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof DeltaFileWrapper))
			return false;
		DeltaFileWrapper other = (DeltaFileWrapper) obj;
		// Kind is compared by identity and the path by equals; a null path is allowed and equals
		// only another null path.
		return kind == other.kind && Objects.equals(parserPath, other.parserPath);
	}
}
