/*
 * Exposes an elaborated instance, reached through the held ELInstanceElementWrapper, as a linter
 * API element with a name, file, line range, source text, container and predefined flag. Each
 * query fetches the ELInstance again through getInstance and falls back to null, 0 or false when
 * it, or any link after it, is missing. Line numbers come from the declaration of the instance
 * element. The file comes from the instance itself or, for a DummyInstance, from its declaration.
 * getSourceCode combines getFile, getStartLine and getEndLine and reads the lines from disk on
 * each call.
 */
package ro.evvono.vlogdt.linter.api.impl.model;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.model.reflection.DummyInstance;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.vlogdt.linter.api.impl.factory.APIFactory;
import ro.evvono.vlogdt.linter.api.model.IContainer;
import ro.evvono.vlogdt.linter.api.model.ISourceFile;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfInstance;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

/**
 * Wrapper for an elaborated instance ({@link ELInstance}).
 *
 * @param <T> the type of the wrapped instance element
 */
public abstract class ElaboratedInstanceWrapper<T extends ELInstanceElementWrapper> extends AElement {

	/**
	 * Supplied by the subclass and fixed at construction, so this object always describes the same
	 * instance element.
	 */
	private final T wrapper;
	
	protected ElaboratedInstanceWrapper(APIFactory factory, T wrapper) {
		super(factory);
		this.wrapper = wrapper;
	}
	
	public T getWrapper() {
		return wrapper;
	}

	/**
	 * Every query below starts here; the held wrapper must be non-null, but the ELInstance it
	 * returns may be null.
	 */
	private ELInstance getInstance() {
		return getWrapper().getInstance();
	}
	
	/**
	 * The name is the last segment of the instance's element path: for a path with segments top
	 * and u1 this gives u1.
	 */
	public String getName() {
		ELInstance element = getInstance();
		if (element == null)
			return null;
		ElementPath path = element.getPath();
		if (path == null)
			return null;
		return path.lastSegment();
	}

	public ISourceFile getFile() {
		ELInstance element = getInstance();
		if (element == null)
			return null;
		IRfInstanceElement instance = element.getInstanceElement();
		// Only RfInstance and DummyInstance are handled; any other kind of instance element, or
		// null, yields no file.
		if (instance instanceof RfInstance || instance instanceof DummyInstance) {
			RfFileDef file;
			// For a DummyInstance the file is the definition file of its declaration, cast to
			// RfFileDef; an RfInstance supplies its file directly.
			if (instance instanceof DummyInstance)
				file = (RfFileDef) instance.getDeclaration().getDefFile();
			else 
				file = ((RfInstance) instance).getFile();
			if (file != null)
				return getFactory().getSourceFileFactory().wrap(file.getParserPath());
		}
		return null;
	}

	/**
	 * Returns the first line of the declaration behind the instance element, or 0 when the
	 * instance, its element or the declaration is missing; getSourceCode treats 0 as no text.
	 */
	public int getStartLine() {
		ELInstance instance = getInstance();
		if (instance == null)
			return 0;
		IRfInstanceElement e = instance.getInstanceElement();
		if (e != null) {
			IRfDefElement declaration = e.getDeclaration();
			if (declaration != null)
				return declaration.getStartLine();
		}
		return 0;
	}

	/**
	 * Mirrors getStartLine but uses the declaration's last line, with the same fallback to 0.
	 */
	public int getEndLine() {
		ELInstance instance = getInstance();
		if (instance == null)
			return 0;
		IRfInstanceElement e = instance.getInstanceElement();
		if (e != null) {
			IRfDefElement declaration = e.getDeclaration();
			if (declaration != null)
				return declaration.getEndLine();
		}
		return 0;
	}

	/**
	 * Returns the lines from the start line to the end line inclusive, joined with "\n". For lines
	 * 3 to 5 it skips 2 lines and keeps 3. A null file makes this throw, and a start line of 0
	 * gives empty text.
	 */
	public String getSourceCode() throws IOException {
		// Without a start line there is no text to read.
		if (getStartLine() < 1) return "";
		// The stream is closed by try-with-resources. getFile, getStartLine and getEndLine each
		// walk the instance chain again here.
		try (Stream <String> lines = Files.lines(Paths.get(getFile().getPath()))) {
			return lines.skip(getStartLine() - 1).limit(getEndLine() - getStartLine() + 1).collect(Collectors.joining("\n"));
		}
	}

	/**
	 * The container is the enclosing scope of the instance element, cast to RfNamedElement before
	 * the container factory wraps it; any missing link gives null.
	 */
	public IContainer getContainer() {
		ELInstance instance = getInstance();
		if (instance == null)
			return null;
		IRfInstanceElement e = instance.getInstanceElement();
		if (e == null)
			return null;
		IRfScopeElement enclosingScope = e.getEnclosingScope();
		if (enclosingScope == null)
			return null;
		return getFactory().getContainerFactory().wrap((RfNamedElement) enclosingScope);
	}
	
	/**
	 * Uses getNamedElement(false) on the instance; a missing instance or named element counts as
	 * not predefined.
	 */
	public boolean isPredefined() {
		if (getInstance() == null)
			return false;
    	IRfNamedElement element = getInstance().getNamedElement(false);
		if (element == null)
			return false;
		return element.isPredefined();
	}
}
