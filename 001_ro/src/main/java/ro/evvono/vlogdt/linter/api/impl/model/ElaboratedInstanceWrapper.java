/*
 * Base for API elements backed by an elaborated design instance, reached through a wrapper of type
 * T. Every query fetches the ELInstance from the wrapper again and walks from it to the instance
 * element and then to its declaration, enclosing scope or named element. When a link in that chain
 * is missing, the query returns null, 0, false or "". Source text is read from the file given by
 * getFile, between the declaration's start and end lines.
 */
package ro.evvono.vlogdt.linter.api.impl.model;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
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

public abstract class ElaboratedInstanceWrapper<T extends ELInstanceElementWrapper> extends AElement {

	/**
	 * The only state; the instance is re-read from it on every call rather than cached.
	 */
	private final T wrapper;
	
	protected ElaboratedInstanceWrapper(APIFactory factory, final T wrapper) {
		super(factory);
		this.wrapper = wrapper;
	}

	public T getWrapper() {
		return wrapper;
	}
	
	private ELInstance getInstance() {
		return getWrapper().getInstance();
	}

	public String getName() {
		final ELInstance instance = getInstance();
		if(instance == null) return null;
		final ElementPath path = instance.getPath();
		if(path == null) return null;
		// The name is only the final segment of the instance's element path, without its parent
		// segments.
		return path.lastSegment();
	}
	
	public ISourceFile getFile() {
		final ELInstance instance = getInstance();
		if(instance == null) return null;
		final IRfInstanceElement element = instance.getElement();
		// Only RfInstance and DummyInstance elements lead to a file; other kinds, and a null
		// element, give null. A DummyInstance takes its file from its declaration's definition
		// file, while a real instance uses its own file.
		if(element instanceof RfInstance || element instanceof DummyInstance) {
			final RfFileDef defFile = element instanceof DummyInstance ? (RfFileDef)(element.getDeclaration().getDefFile()) : ((RfInstance)element).getFile();
			if(defFile != null) {
				return getFactory().getSourceFileFactory().create(defFile.getParserPath());
			} else return null;
		} else {
			return null;
		}
	}

	public int getStartLine() {
		final ELInstance instance = getInstance();
		if(instance == null) return 0;
		final IRfInstanceElement element = instance.getElement();
		if(element == null) return 0;
		final IRfDefElement declaration = element.getDeclaration();
		// Lines come from the declaration, not the instance. 0 means unknown and is also returned
		// when the instance, element or declaration is missing.
		if(declaration != null) return declaration.getStartLine();
		return 0;
	}

	public int getEndLine() {
		final ELInstance instance = getInstance();
		if(instance == null) return 0;
		final IRfInstanceElement element = instance.getElement();
		if(element == null) return 0;
		final IRfDefElement declaration = element.getDeclaration();
		if(declaration != null) return declaration.getEndLine();
		return 0;
	}

	public String getSourceCode() throws IOException {
		// Without a start line there is no text to read.
		if(getStartLine() < 1) return "";
		final Path path = Paths.get(getFile().getPath());
		try (Stream<String> stream = Files.lines(path)) {
			// Lines are 1-based, so skip the lines before the start line.
			return stream.skip(getStartLine()-1L).limit(getEndLine()-getStartLine()+1L).collect(Collectors.joining("\n"));
		}
	}

	public IContainer getContainer() {
		final ELInstance instance = getInstance();
		if(instance == null) return null;
		final IRfInstanceElement element = instance.getElement();
		if(element == null) return null;
		final IRfScopeElement enclosingScope = element.getEnclosingScope();
		if(enclosingScope == null) return null;
		// The container is built from the element's enclosing scope, cast to RfNamedElement for
		// the container factory.
		return getFactory().getContainerFactory().create((RfNamedElement)enclosingScope);
	}
	
	public boolean isPredefined() {
		if(getInstance() == null) return false;
		// A missing instance or named element counts as not predefined; otherwise the named
		// element's own flag decides.
		final IRfNamedElement element = getInstance().getNamedElement(false);
		if(element == null) return false;
		return element.isPredefined();
	}

}
