/*
 * Holds one reported problem: the project, its kind, a file path and line, message parameters and
 * optional attributes. Severity starts at the kind's default, and a later change through
 * setSeverity marks the problem as waived. The project and kind are transient, so serialization
 * writes their names and ids and readObject looks them up again. Equality and hashing use only
 * line, path and message, and the static comparators give the sort orders by uid, severity,
 * message, line and path.
 */
package ro.evvono.dvt.model.problems;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Assert;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.Utils;

public class DVTProblem implements Serializable {
	
	public static final String MACRO_STACK_TRACE = "ro.evvono.dvt.ui.editor.MacroStackTrace";
	public static final String MACRO_PLUGIN_ID = "ro.evvono.dvt.ui.editor.MacroPluginID";
	public static final String MACRO_PROJECT_NAME = "ro.evvono.dvt.ui.editor.MacroProjectName";
	
	public static final String MARKER_BUILDER_NAME = "MarkerBuilderName";

	private static final long serialVersionUID = 1L;

	public static final Comparator<DVTProblem> UID_COMPARATOR = new Comparator<DVTProblem>() {
		public int compare(DVTProblem o1, DVTProblem o2) {
			// Long.signum reduces the difference to -1, 0 or 1; uids 5 and 9 give -4, so the first
			// sorts earlier.
			return Long.signum(o1.getUid() - o2.getUid());
		}
	};

	public static final Comparator<DVTProblem> SEVERITY_COMPARATOR = new Comparator<DVTProblem>() {
		public int compare(DVTProblem o1, DVTProblem o2) {
			// Ordinals are widened to long before subtracting; ordinals 2 and 0 give 2, so the
			// first sorts after the second.
			return Long.signum(o1.getSeverity().ordinal() - (long) o2.getSeverity().ordinal());
		}
	};

	/**
	 * A null problem or null message sorts first; two of them compare equal.
	 */
	public static final Comparator<DVTProblem> MESSAGE_COMPARATOR = new Comparator<DVTProblem>() {
		public int compare(DVTProblem o1, DVTProblem o2) {
			if (o1 != null && o1.getMessage() != null) {
				if (o2 != null && o2.getMessage() != null) {
					return o1.getMessage().compareTo(o2.getMessage());
				} else {
					return 1;
				}
			} else {
				return (o2 != null && o2.getMessage() != null) ? -1 : 0;
			}
		}
	};

	public static final Comparator<DVTProblem> LINE_COMPARATOR = new Comparator<DVTProblem>() {
		public int compare(DVTProblem o1, DVTProblem o2) {
			// The cast makes the subtraction run in long, so lines near the int limits compare by
			// sign and not by a wrapped int difference.
			return Long.signum(o1.getLine() - (long) o2.getLine());
		}
	};

	/**
	 * Follows the same null rule as MESSAGE_COMPARATOR, here applied to the path.
	 */
	public static final Comparator<DVTProblem> PATH_COMPARATOR = new Comparator<DVTProblem>() {
		public int compare(DVTProblem o1, DVTProblem o2) {
			if (o1 != null && o1.getPath() != null) {
				if (o2 != null && o2.getPath() != null) {
					return o1.getPath().compareTo(o2.getPath());
				} else {
					return 1;
				}
			} else {
				return (o2 != null && o2.getPath() != null) ? -1 : 0;
			}
		}
	};

	/**
	 * Both are transient; writeObject stores the project name and the kind's category and id, and
	 * readObject resolves them back.
	 */
	private transient IProject project;
	private transient DVTProblemKind kind;
	private Severity fOriginalSeverity;
	private Severity fSeverity;
	private int fLine;
	private String fPath;
	private String[] fMessageParameters;
	private Map<String, Object> fAttributes;
	private boolean fToConsole;
	private long fUid;
	/**
	 * Stays -1 until setFileIndex is called.
	 */
	private int fFileIndex = -1;
	/**
	 * Stays -1 when the shorter constructor is used.
	 */
	private int fInvocNumber = -1;
	private boolean fObsolete;

	/**
	 * Shared by all instances and raised by one for each problem built by the main constructor;
	 * the copy constructor does not advance it.
	 */
	private static long uidCounter;

	private transient ISourceProblem sourceProblem;

	public DVTProblem(IProject p, DVTProblemKind kind, String path, boolean toConsoleOnly, int line,
			String... messageParameters) {
		this(p, kind, path, toConsoleOnly, line, -1, messageParameters);
	}

	public DVTProblem(IProject p, DVTProblemKind kind, String path, boolean toConsoleOnly, int line,
			int invocNumber, String... messageParameters) {
		// Eclipse's Assert throws at once when the project is null, so every problem has a
		// project.
		Assert.isNotNull(p);
		this.project = p;
		this.kind = kind;
		// Both severities start equal, so a new problem is not waived.
		fOriginalSeverity = fSeverity = kind.getDefaultSeverity();
		// The path is normalized and interned, so equal paths from different callers become one
		// shared string.
		this.fPath = DVTStringUtil.intern(Utils.normalizePath(path));
		this.fLine = line;
		this.fToConsole = toConsoleOnly;
		this.fMessageParameters = messageParameters;
		this.fUid = uidCounter++;
		this.fInvocNumber = invocNumber;
	}

	/*
	 * Copy constructor.
	 */
	public DVTProblem(DVTProblem p) {
		Assert.isNotNull(p.getProject());
		this.project = p.getProject();
		this.kind = p.getKind();
		// Severities are reset to the kind's default instead of copied, so a waived source gives
		// an unwaived copy; attributes, file index and the obsolete flag are not carried over.
		fOriginalSeverity = fSeverity = p.kind.getDefaultSeverity();
		this.fPath = DVTStringUtil.intern(Utils.normalizePath(p.getPath()));
		this.fLine = p.getLine();
		this.fToConsole = p.isPrintToConsole();
		this.fMessageParameters = p.getMessageParameters();
		// The copy keeps the source's uid, so UID_COMPARATOR ranks the two equal.
		this.fUid = p.getUid();
		this.fInvocNumber = p.getInvocationNumber();
	}

	public String getMessage() {
		// Built by the kind on each call from this problem, so the text follows the current
		// message parameters.
		return this.kind.getMessage(this);
	}

	public String[] getMessageParameters() {
		return fMessageParameters;
	}

	public Severity getSeverity() {
		return fSeverity;
	}

	public int getLine() {
		return fLine;
	}

	public String getPath() {
		return fPath;
	}

	public DVTProblemKind getKind() {
		return kind;
	}

	public String getId() {
		return kind.getId();
	}

	public DVTProblemCategory getCategory() {
		return kind.getCategory();
	}

	public IProject getProject() {
		return project;
	}

	public Severity getOriginalSeverity() {
		return this.fOriginalSeverity;
	}

	public void setSeverity(Severity severity) {
		this.fSeverity = severity;
	}

	public void setAttribute(String key, Object object) {
		if (fAttributes == null)
			fAttributes = new HashMap<String, Object>();

		fAttributes.put(key, object);
	}

	public void addAttributes(Map<String, Object> attributes) {
		if (attributes == null)
			return;

		if (fAttributes == null)
			fAttributes = new HashMap<String, Object>();

		fAttributes.putAll(attributes);
	}

	public Object getAttribute(String key) {
		return fAttributes == null ? null : fAttributes.get(key);
	}

	/**
	 * Creates the map on first use so callers can add entries straight into the returned map.
	 */
	public Map<String, Object> getAttributes() {
		if (fAttributes == null)
			fAttributes = new HashMap<String, Object>();

		return fAttributes;
	}

	public boolean isWaived() {
		// True only after setSeverity gives a value other than the original default.
		return this.fOriginalSeverity == this.fSeverity ? false : true;
	}

	@Override
	public String toString() {
		// For example an error waived to a warning prints as the original severity, a slash, then
		// the current one; the file and line part is added only when a path exists.
		String toString = fOriginalSeverity + (isWaived() ? "/" + fSeverity : "") + " on project " + project.getName()
				+ " : " + kind.getCategory().getId() + " " + kind.getId() + " : " + getMessage();

		if (fPath != null) {
			toString += " in file " + getPath() + " at line " + getLine();
		}

		return toString;
	}

	public boolean isPrintToConsole() {
		return fToConsole;
	}

	public long getUid() {
		return fUid;
	}

	public int getFileIndex() {
		return fFileIndex;
	}

	public void setFileIndex(int fileIndex) {
		this.fFileIndex = fileIndex;
	}

	public void setProject(IProject project) {
		this.project = project;
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();

		// Written after the default fields, in the order readObject reads them back: project name,
		// category id, kind id.
		out.writeObject(project.getName());
		out.writeObject(kind.getCategory().getId());
		out.writeObject(kind.getId());
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		try {
			// A failure reading the default fields is logged and reading continues with the three
			// strings that follow.
			in.defaultReadObject();
		} catch (Throwable t) {
			DVTLogger.INSTANCE.logError(t);
		}

		this.project = Utils.getBatchProjectFor((String) in.readObject());

		String categoryId = (String) in.readObject();
		DVTProblemCategory category = DVTProblemManager.getInstance().getCategory(categoryId);
		// An unknown category or kind id fails deserialization with ClassNotFoundException instead
		// of leaving kind null.
		if (category == null)
			throw new ClassNotFoundException("No such DVT Problem Category: " + categoryId);

		String kindId = (String) in.readObject();
		this.kind = category.getKinds().get(kindId);
		if (this.kind == null)
			throw new ClassNotFoundException("No such DVT Problem Kind: " + kindId);
	}

	@Override
	public int hashCode() {
		// Uses the same three values as equals, so two problems on the same path and line with the
		// same message are equal and hash alike whatever their uid or severity.
		final int prime = 31;
		int result = 1;
		result = prime * result + fLine;
		result = prime * result + ((fPath == null) ? 0 : fPath.hashCode());
		result = prime * result + ((getMessage() == null) ? 0 : getMessage().hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DVTProblem other = (DVTProblem) obj;
		if (fLine != other.fLine)
			return false;
		if (fPath == null) {
			if (other.fPath != null)
				return false;
		} else if (!fPath.equals(other.fPath))
			return false;
		if (getMessage() == null) {
			if (other.getMessage() != null)
				return false;
		} else if (!getMessage().equals(other.getMessage()))
			return false;
		return true;
	}

	public int getInvocationNumber() {
		return fInvocNumber;
	}

	public void setInvocationNumber(int fInvocNumber) {
		this.fInvocNumber = fInvocNumber;
	}

	public boolean isObsolete() {
		return fObsolete;
	}

	public void setObsolete(boolean obsolete) {
		this.fObsolete = obsolete;
	}

	public void setToConsole(boolean toConsole) {
		this.fToConsole = toConsole;
	}

	public ISourceProblem getSourceProblem() {
		return sourceProblem;
	}

	public void setSourceProblem(ISourceProblem sourceProblem) {
		this.sourceProblem = sourceProblem;
	}

	public Severity getSeverityAfterWaive() {
		// Returns null when no source problem has been attached.
		if (sourceProblem != null)
			return sourceProblem.getSeverityAfterWaive();

		return null;
	}

	public void setSeverityAfterWaive(Severity severity) {
		// Does nothing when no source problem has been attached.
		if (sourceProblem != null)
			sourceProblem.setSeverityAfterWaive(severity);
	}

}
