/*
 * Presents a parser path as an ISourceFile; getPath returns the stored path string, and
 * getSourceLine reads the file from disk on every call rather than caching it.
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

public class SourceFile extends AElement implements ISourceFile{
	private final ParserPath parserPath;
	
	public SourceFile(APIFactory factory, ParserPath parserPath) {
		super(factory);
		this.parserPath = parserPath;
	}


	@Override
	public String getSourceLine(int lineNumber) throws IOException {
		// Try-with-resources closes the line stream, releasing the file handle even when reading
		// fails.
		try (Stream<String> lines = Files.lines(Paths.get(parserPath.path))) {
			Optional<String> line = lines.skip(lineNumber - 1L).findFirst();
			return line.isPresent() ? line.get() : "";
		}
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
