package ro.evvono.vlogdt.linter.api.impl.model;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import ro.evvono.vlogdt.linter.api.impl.factory.APIFactory;
import ro.evvono.vlogdt.linter.api.impl.utils.SVTBIssueDecorator;
import ro.evvono.vlogdt.linter.api.model.IAssignment;
import ro.evvono.vlogdt.linter.api.model.IContainer;
import ro.evvono.vlogdt.linter.api.model.ISourceFile;

/**
 * The Class Assignment.
 */
public class Assignment extends AElement implements IAssignment {

	/** The issue decorator. */
	private final SVTBIssueDecorator issueDecorator;

	/**
	 * Instantiates a new assignment.
	 *
	 * @param factory
	 *            the factory
	 * @param issueDecorator
	 *            the issue decorator
	 */
	public Assignment(final APIFactory factory, final SVTBIssueDecorator issueDecorator) {
		super(factory);
		this.issueDecorator = issueDecorator;
	}

	/**
	 * Gets the file.
	 *
	 * @return the file
	 */
	@Override
	public ISourceFile getFile() {
		// Location and text all come from the single issue held by the decorator.
		return this.getFactory().getSourceFileFactory().wrap(this.issueDecorator.getPath());
	}

	/**
	 * Gets the start line.
	 *
	 * @return the start line
	 */
	@Override
	public int getStartLine() {
		return this.issueDecorator.getIssues().getLine();
	}

	/**
	 * Gets the end line.
	 *
	 * @return the end line
	 */
	@Override
	public int getEndLine() {
		// Start and end line are the same issue line, so an assignment always spans exactly one
		// line.
		return this.issueDecorator.getIssues().getLine();
	}

	/**
	 * Gets the source code.
	 *
	 * @return the source code
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	@Override
	public String getSourceCode() throws IOException {
		// Reads the file from disk on each call. The stream is closed by try-with-resources even
		// when reading fails.
		Path path = Paths.get(this.getFile().getPath());
		try (Stream<String> lines = Files.lines(path)) {
			// Lines are 1-based: a start line of 5 skips 4 lines and keeps end - start + 1 = 1
			// line.
			return lines.skip(this.getStartLine() - 1).limit(this.getEndLine() - this.getStartLine() + 1)
					.collect(Collectors.joining("\n"));
		}
	}

	/**
	 * Gets the name.
	 *
	 * @return the name
	 */
	@Override
	public String getName() {
		// Issue kind 33 is rendered as a blocking assignment "=", and any other kind as a
		// nonblocking "<=", for example "a <= b".
		return new StringBuilder().append(this.issueDecorator.getIssues().getInfo())
				.append(this.issueDecorator.getIssues().getKind() == 33 ? " = " : " <= ")
				.append(this.issueDecorator.getIssues().getAdditionalInfo()).toString();
	}

	/**
	 * Gets the container.
	 *
	 * @return the container
	 */
	@Override
	public IContainer getContainer() {
		return this.getFactory().getContainerFactory().wrap(this.issueDecorator.getElement());
	}

	/**
	 * Gets the right part.
	 *
	 * @return the right part
	 */
	@Override
	public String getRightPart() {
		return this.issueDecorator.getIssues().getAdditionalInfo();
	}

	/**
	 * Gets the left part.
	 *
	 * @return the left part
	 */
	@Override
	public String getLeftPart() {
		return this.issueDecorator.getIssues().getInfo();
	}

	@Override
	public String toString() {
		StringBuilder buff = new StringBuilder("assignment").append(": ").append(this.getName());
		return buff.toString();
	}
}
