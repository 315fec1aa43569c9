/*
 * Presents one assignment, found through a linter issue, as an API element. Its file, line,
 * container and both sides are all read from the wrapped SVTBIssueDecorator and its issue record.
 * The start and end line are the same, so getSourceCode returns a single line of the file.
 */
package ro.evvono.vlogdt.linter.api.impl.model;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import ro.evvono.vlogdt.linter.api.impl.factory.APIFactory;
import ro.evvono.vlogdt.linter.api.impl.utils.SVTBIssueDecorator;
import ro.evvono.vlogdt.linter.api.model.IAssignment;
import ro.evvono.vlogdt.linter.api.model.IContainer;
import ro.evvono.vlogdt.linter.api.model.ISourceFile;

public class Assignment extends AElement implements IAssignment {

	/**
	 * The source of every value this object reports; it is set once in the constructor.
	 */
	private final SVTBIssueDecorator issue;
	
	public Assignment(APIFactory factory, final SVTBIssueDecorator issue) {
		super(factory);
		this.issue = issue;
	}
	
	@Override
	public ISourceFile getFile() {
		return getFactory().getSourceFileFactory().create(issue.getPath());
	}

	@Override
	public int getStartLine() {
		// The start and end line both report the issue's single line, so the assignment is treated
		// as spanning exactly one line.
		return issue.getIssues().getLine();
	}

	@Override
	public int getEndLine() {
		return issue.getIssues().getLine();
	}

	@Override
	public String getSourceCode() throws IOException {
		try (Stream<String> stream = Files.lines(Paths.get(getFile().getPath()))) {
			return stream.skip(getStartLine()-1L).limit(getEndLine()-getStartLine()+1L).collect(Collectors.joining("\n"));
		}
	}

	/**
	 * Example: info "a", additional info "b" and kind 33 give "a = b"; any other kind gives "a <=
	 * b".
	 */
	@Override
	public String getName() {
		// kind 33 is a blocking assignment, anything else is printed as non-blocking
		return ""+issue.getIssues().getInfo()+(issue.getIssues().getKind() == 33 ? " = " : " <= ")+issue.getIssues().getAdditionalInfo();
	}

	@Override
	public IContainer getContainer() {
		return getFactory().getContainerFactory().create(issue.getElement());
	}

	@Override
	public String getRightPart() {
		return issue.getIssues().getAdditionalInfo();
	}

	@Override
	public String getLeftPart() {
		return issue.getIssues().getInfo();
	}

	@Override
	public String toString() {
		return "assignment: "+getName();
	}
	
}
