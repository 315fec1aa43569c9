/*
 * Represents one source file by its ParserPath, giving the path string and single-line reads from
 * disk. It holds no file contents, so each read reopens the file.
 */
package ro.evvono.vlogdt.linter.api.impl.model;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Optional;
import java.util.stream.Stream;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.linter.api.impl.factory.APIFactory;
import ro.evvono.vlogdt.linter.api.model.ISourceFile;

public class SourceFile extends AElement implements ISourceFile {

	private final ParserPath parserPath;

	public SourceFile(APIFactory factory, ParserPath parserPath) {
		super(factory);
		this.parserPath = parserPath;
	}

	@Override
	public String getSourceLine(int line) throws IOException {
		String value = null;
		try (Stream<String> lines = Files.lines(Paths.get(parserPath.path))) {
			Optional<String> findFirst = lines.skip(line - 1).findFirst();
			value = findFirst.isPresent() ? findFirst.get() : "";
		}
		return value;
	}

	@Override
	public String getPath() {
		return parserPath.path;
	}

	@Override
	public String toString() {
		return "source file: " + getPath();
	}
}
