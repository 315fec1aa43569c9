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

/**
 * Class representing an issue raised by the DVT Parser on some source file.
 */
public class DVTProblem implements Serializable {
	public static final String MACRO_STACK_TRACE = "ro.evvono.dvt.ui.editor.MacroStackTrace";
	public static final String MACRO_PLUGIN_ID = "ro.evvono.dvt.ui.editor.MacroPluginID";
	public static final String MACRO_PROJECT_NAME = "ro.evvono.dvt.ui.editor.MacroProjectName";
	
	/** Name of the marker builder attribute in the marker */
	public static final String MARKER_BUILDER_NAME = "MarkerBuilderName";
	
	private static final long serialVersionUID = 1L;
	
	/** Comparator used for sorting problems according to their UIDs */
	public static final Comparator<DVTProblem> UID_COMPARATOR = new Comparator<DVTProblem>() {
		public int compare(DVTProblem arg0, DVTProblem arg1) {
			// Both UIDs come from a counter starting at zero, so the subtraction stays in range
			// and signum gives -1, 0 or 1.
			return Long.signum(arg0.getUid() - arg1.getUid());
		}
	};
	
	/** Comparator used for sorting problems according to their Severities */
	public static final Comparator<DVTProblem> SEVERITY_COMPARATOR = new Comparator<DVTProblem>() {
		public int compare(DVTProblem arg0, DVTProblem arg1) {
			// The ordinals are ints, so their difference gives the order from the lower ordinal to
			// the higher one.
			return Long.signum(arg0.getSeverity().ordinal() - arg1.getSeverity().ordinal());
		}
	};
	
	/** Comparator used for sorting problems according to their Messages */
	public static final Comparator<DVTProblem> MESSAGE_COMPARATOR = new Comparator<DVTProblem>() {
		public int compare(DVTProblem arg0, DVTProblem arg1) {
			// A null problem or message sorts first; when both are null this returns -1 in both
			// orders, so the order among them is not consistent.
			if (arg0 == null || arg0.getMessage() == null) {
				return -1;
			}
			if (arg1 == null || arg1.getMessage() == null) {
				return 1;
			}
			return arg0.getMessage().compareTo(arg1.getMessage());
		}
	};
	
	/** Comparator used for sorting problems according to their Line */
	public static final Comparator<DVTProblem> LINE_COMPARATOR = new Comparator<DVTProblem>() {
		public int compare(DVTProblem arg0, DVTProblem arg1) {
			// The long cast keeps the subtraction from overflowing when lines are far apart, for
			// example MIN_VALUE against 1.
			return Long.signum((long) arg0.getLine() - arg1.getLine());
		}
	};
	
	/** Comparator used for sorting problems according to their Path */
	public static final Comparator<DVTProblem> PATH_COMPARATOR = new Comparator<DVTProblem>() {
		public int compare(DVTProblem arg0, DVTProblem arg1) {
			// A null problem or path sorts first; two nulls also give -1 both ways.
			if (arg0 == null || arg0.getPath() == null) {
				return -1;
			}
			if (arg1 == null || arg1.getPath() == null) {
				return 1;
			}
			return arg0.getPath().compareTo(arg1.getPath());
		}
	};


	/** the project this problem belongs to */
	private transient IProject project;

	/** the kind of this problem */
	private transient DVTProblemKind kind;

	/** the default severity of this problem*/
	private Severity fOriginalSeverity;
	/** the severity of this problem*/
	private Severity fSeverity;
	/** the line number  */
    private int fLine;
	/** the path of the source file in which the problem occurred */
	private String fPath;
	/** The message parameters */
	private String[] fMessageParameters;
	/** map of additional attributes for this problem*/
	private Map<String,Object> fAttributes;
	/** <code>true</code> if this problem should also be printed on console*/
	private boolean fToConsole;
	/** an unique identifier for each problem */
	private long fUid;
    /** the exact file number relative to the file/edoc tree this problem belongs to */
	private int fFileIndex = -1;
	/** the Invocation number during the lifetime of one DVT Manager (for that project) */
    private int fInvocNumber = -1;
	
    /** a flag which signals that this problem belongs to an older file state than the one that is currently running */
    private boolean fObsolete = false;

	/** the counter used for incrementing the UID */
	private static long uidCounter;
	
	/** transiently retains the reference to the parser problem */
	private transient ISourceProblem sourceProblem;

	/**
	 * Constructs a problem with the given parameters.
	 * 
	 * @param project the project this problem is related to
	 * @param kind The kind of problem that occurred
	 * @param path the file path that raised the problem 
	 * @param toConsole <code>true</code> if the problem should also be printed to the console
	 * @param line the line number where the problem was detected
	 * @param messageParameters the message parameters
	 */
	public DVTProblem(IProject project, DVTProblemKind kind,
			String path, boolean toConsole, int line, String... messageParameters) {
		this (project, kind, path, toConsole, line, -1, messageParameters);
	}
	
	
	
	/**
	 * Constructs a problem with the given parameters.
	 * 
	 * @param project The {@link IProject} this problem is being associated to
	 * @param kind The kind for that problem
	 * @param path The path of the source file containing the problem
	 * @param toConsole Marker for display this problem to console
	 * @param line Line in source file
	 * @param invocationNumber The invocation number during the lifetime of one DVT Manager (for that project)
	 * @param messageParameters The parameters of the messages
	 */
	public DVTProblem(IProject project, DVTProblemKind kind, String path,
			boolean toConsole, int line, int invocationNumber, String... messageParameters) {
		// A problem needs a project, and it is written by name during serialization.
		Assert.isNotNull(project);
		this.project = project;
		this.kind = kind;
		this.fOriginalSeverity = kind.getDefaultSeverity();
		fSeverity = fOriginalSeverity;
		fPath = DVTStringUtil.intern(Utils.normalizePath(path));
		fLine = line;
		fToConsole = toConsole;
		fMessageParameters = messageParameters;
		// The counter is static and not synchronized, so problems made at the same time on
		// different threads could get the same UID.
		fUid = uidCounter++;
		this.fInvocNumber = invocationNumber;
	}


	
	/**
	 * Copy constructor
	 * @param problem The source problem to copy
	 */
	public DVTProblem(DVTProblem problem) {
		Assert.isNotNull(problem.getProject());
		this.project = problem.getProject();
		this.kind = problem.getKind();
		// The copy takes the default severity of the kind, not the source's current severity, so
		// any waiver on the source is not carried over.
		this.fOriginalSeverity = kind.getDefaultSeverity();
		fSeverity = fOriginalSeverity;
		fPath = DVTStringUtil.intern(Utils.normalizePath(problem.getPath()));
		fLine = problem.getLine();
		fToConsole = problem.isPrintToConsole();
		fMessageParameters = problem.getMessageParameters();
		// The copy keeps the source's UID, so the two sort as equal under UID_COMPARATOR.
		fUid = problem.getUid();
		fInvocNumber = problem.getInvocationNumber();
	}

	

	/**
	 * @return the message of this problem
	 */
	public String getMessage() {
		return kind.getMessageDetail(this);
	}



	/**
	 * @return the message parameters
	 */
	public String[] getMessageParameters() {
		return fMessageParameters;
	}



	/**
	 * @return the severity of this problem
	 */
	public Severity getSeverity() {
		return fSeverity;
	}



	/**
	 * @return the line, if any, of this problem
	 */
	public int getLine() {
		return fLine;
	}



	/**
	 * @return the path
	 */
	public String getPath() {
		return fPath;
	}

	
	
	/**
	 * @return the kind
	 */
	public DVTProblemKind getKind() {
		return kind;
	}

	
	
	/**
	 * @return the id
	 */
	public String getId() {
		return kind.getId();
	}

	
	
	/**
	 * @return the category
	 */
	public DVTProblemCategory getCategory() {
		return kind.getCategory();
	}

	
	
	/**
	 * @return the project
	 */
	public IProject getProject() {
		return project;
	}

	
	/**
	 * @return the original severity of this problem
	 */
	public Severity getOriginalSeverity() {
		return fOriginalSeverity;
	}

	
	/**
	 * @param severity the severity to set
	 */
	public void setSeverity(Severity severity) {
		this.fSeverity = severity;
	}
	
	/**
	 * Sets an additional attribute. An attribute is a way to store additional
	 * information that is data and application dependent.
	 * 
	 * @param name the name of the attribute
	 * @param object the new object to set
	 */
	public void setAttribute(String name, Object object) {
		if (fAttributes == null) {
			fAttributes = new HashMap<String,Object>();
		}
		fAttributes.put(name, object);
	}
	
	/**
	 * Add more attributes to the current ones from the provided map
	 * @param newAttributes Attributes map used to add more entries to the current one
	 */
	public void addAttributes(Map<String, Object> newAttributes) {
		if (newAttributes == null) {
			return;
		}
		if (fAttributes == null) {
			fAttributes = new HashMap<String, Object>();
		}
		fAttributes.putAll(newAttributes);
	}
	
	/**
	 * Get an additional attribute for this model element that is data and
	 * application dependent.
	 * 
	 * @param name The name of the attribute
	 * @return the attribute, if one exists, for the given attribute name
	 */
	public Object getAttribute(String name) {
		return fAttributes == null ? null : fAttributes.get(name);
	}
	
	/**
	 * Get the additional attributes for this model element that are data and
	 * application dependent.
	 * 
	 * @return the attribute map, created empty if none exists yet
	 */
	public Map<String,Object> getAttributes() {
		if (fAttributes == null) {
			fAttributes = new HashMap<String,Object>();
		}
		return fAttributes;
	}

	/**
	 * @return true if this problem has been waived
	 */
	public boolean isWaived() {
		// A problem counts as waived whenever its severity differs from the default, whoever
		// changed it.
		if (fOriginalSeverity != fSeverity) {
			return true;
		}
		return false;
	}
	
	/**
	 * @return true if this message should also be printed on the console
	 */
	public boolean isPrintToConsole() {
		return fToConsole;
	}


	
	/**
	 * Gets the unique id of this instance which can be used to order this problem
	 * with others
	 * @return the unique id
	 */
	public long getUid() {
		return fUid;
	}

	@Override
	public String toString() {
		String s = fOriginalSeverity + (isWaived() ? "/" + fSeverity : "")
				+ " on project " + this.project.getName() + " : "
				+ this.kind.getCategory().getName() + " " + this.kind.getId() + " : "
				+ this.getMessage();
		if (fPath != null) {
			s += " in file " + getPath() + " at line " + getLine();
		}
		return s;
	}

	
	
	/**
	 * Gets the index of the file in its project tree. -1 if the file has not been indexed yet
	 * @return The index of the file
	 */
	public int getFileIndex() {
		return fFileIndex;
	}



	/**
	 * Sets the fileIndex if already known. Default is -1 meaning it has to be computed
	 * @param fileIndex the fileIndex to set
	 */
	public void setFileIndex(int fileIndex) {
		this.fFileIndex = fileIndex;
	}
	
	
	public void setProject(IProject project) {
		this.project = project;
	}



	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		// The project and kind are transient, so they are written by name and looked up again when
		// read back.
		out.writeObject(project.getName());
		out.writeObject(kind.getCategory().getName());
		out.writeObject(kind.getId());
	}

	private void readObject(ObjectInputStream inputStream) throws IOException,
			ClassNotFoundException {
		try {
			// A failure while reading the default fields is only logged; the reads below still run
			// on the same stream.
			inputStream.defaultReadObject();
		} catch (Throwable t) {
			DVTLogger.INSTANCE.logError(t);
		}

		String projectName = (String) inputStream.readObject();
		// The project is found by name, so it may come back null when no project has that name in
		// the workspace.
		project = Utils.getProjectByName(projectName);
		String problemType = (String) inputStream.readObject();
		DVTProblemCategory category = DVTProblemManager.getInstance()
				.getCategory(problemType);
		if (category == null) {
			// An unknown category or kind fails the whole read, so problems from unregistered
			// kinds cannot be restored.
			throw new ClassNotFoundException("No such DVT Problem Category: "
					+ problemType);
		}
		String id = (String) inputStream.readObject();
		kind = category.getKinds().get(id);
		if (kind == null) {
			throw new ClassNotFoundException("No such DVT Problem Kind: " + id);
		}
	}



	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + fLine;
		result = prime * result + ((fPath == null) ? 0 : fPath.hashCode());
		// Equality and hash use only line, path and message, so problems of different kinds or
		// severities with the same text are treated as duplicates.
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



	/**
	 * @return fInvocNumber
	 */
	public int getInvocationNumber() {
		return fInvocNumber;
	}



	/**
	 * @param invocNumber Invocation number set to problem 
	 */
	public void setInvocationNumber(int invocNumber) {
		this.fInvocNumber = invocNumber;
	}

	
	/**
	 * @return the fObsolete
	 */
	public boolean isObsolete() {
		return fObsolete;
	}



	/**
	 * @param isObsolete the fObsolete to set
	 */
	public void setObsolete(boolean isObsolete) {
		this.fObsolete = isObsolete;
	}

	
	/**
	 * @param toConsole the fToConsole to set
	 */
	public void setToConsole(boolean toConsole) {
		this.fToConsole = toConsole;
	}

	
	/**
	 * @return the sourceProblem
	 */
	public ISourceProblem getSourceProblem() {
		return sourceProblem;
	}

	
	/**
	 * @param sourceProblem the sourceProblem to set
	 */
	public void setSourceProblem(ISourceProblem sourceProblem) {
		this.sourceProblem = sourceProblem;
	}
	
	public Severity getSeverityAfterWaive() {
		// The waived severity is kept only on the transient parser problem, so it reads as null
		// once that link is gone, for example after deserialization.
		if (sourceProblem != null) {
			return sourceProblem.getSeverityAfterWaive();
		}
		return null;
	}
	
	public void setSeverityAfterWaive(Severity severity) {
		if (sourceProblem != null) {
			sourceProblem.setSeverityAfterWaive(severity);
		}
	}
}
