/*
 * Classifies Verilog reflection elements for design path handling and records design paths on
 * workspace files. The predicates test concrete model types: module, generate block, primitive,
 * program, interface and checker definitions count as design units, and instance, port and net
 * definitions count as named declarations. filterElement drops plain elements and elements already
 * listed among the given design element's ports or parameters. The attach methods store paths as
 * session properties of the file so that later lookups can read them. Path mapping is handed to
 * the shared utility.
 */
package ro.evvono.vlogdt.ui.editor.pathmanager;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

import ro.evvono.dvt.IDVTConstants;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.pathmanager.DesignPathManager;
import ro.evvono.dvt.ui.editor.pathmanager.DesignPathManagerUtils;
import ro.evvono.dvt.ui.editor.pathmanager.IDesignPathProvider;
import ro.evvono.dvt.utils.parser.IDVTFileInstance;
import ro.evvono.vlogdt.model.reflection.RfCheckerDef;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFieldDef;
import ro.evvono.vlogdt.model.reflection.RfGenerateBlockDef;
import ro.evvono.vlogdt.model.reflection.RfInstanceDef;
import ro.evvono.vlogdt.model.reflection.RfInterfaceDef;
import ro.evvono.vlogdt.model.reflection.RfModuleDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPort;
import ro.evvono.vlogdt.model.reflection.RfPortDef;
import ro.evvono.vlogdt.model.reflection.RfPrimitiveDef;
import ro.evvono.vlogdt.model.reflection.RfProgramDef;
import ro.evvono.vlogdt.parser.VlogFileInstance;
import ro.evvono.vlogdt.utils.VlogFileUtils;

public abstract class VlogDesignPathProviderCommon implements IDesignPathProvider {

	/**
	 * Tells if the argument is a design unit - see {@link IRfDefElement}
	 */
	@Override
	public boolean isDesignUnit(Object rfElement) {

		if (rfElement instanceof RfModuleDef || rfElement instanceof RfGenerateBlockDef
				|| rfElement instanceof RfPrimitiveDef || rfElement instanceof RfProgramDef
				|| rfElement instanceof RfInterfaceDef
				|| rfElement instanceof RfCheckerDef) {
			return true;
		}

		return false;
	}

	/**
	 * Tells if the argument is an instance, port or net declaration. see {@link IRfNamedElement}
	 */
	@Override
	public boolean isNamedDeclaration(Object rfElement) {

		if (rfElement instanceof RfInstanceDef || rfElement instanceof RfPortDef || isNetDef(rfElement)) {
			return true;
		}

		return false;
	}

	/**
	 * A field definition counts as a net only when the element it names is a field whose isNet is
	 * true. Other definitions and non-field elements give false.
	 */
	private boolean isNetDef(Object rfElement) {

		if (!(rfElement instanceof RfFieldDef)) {
			return false;
		}

		RfNamedElement namedElement = ((RfFieldDef) rfElement).getNamedElement();

		if (!(namedElement instanceof RfField)) {
			return false;
		}

		return ((RfField) namedElement).isNet();

	}

	@Override
	public Set<IRfNamedElement> getDefNamedElements(IRfDefElement rfDefElement) {

		// A definition that is not a Verilog one gives an immutable empty set. Otherwise a new
		// HashSet copy is returned, so callers can change the result and repeated elements
		// collapse into one.
		if (!(rfDefElement instanceof RfDefElement)) {
			return Collections.emptySet();
		}

		return new HashSet<IRfNamedElement>(((RfDefElement) rfDefElement).getNamedElements());
	}

	@Override
	public boolean isInstanceDef(IRfDefElement rfElement) {
		return rfElement instanceof RfInstanceDef;
	}

	/**
	 * Tells if the argument is a variable field of a DUT, i.e. not a parameter or type parameter. see {@link IRfDesignElement}
	 */
	@Override
	public boolean isVariableField(IRfFieldElement rfElementToResolve) {
		// The argument must be an RfField as well as being neither a parameter nor a type
		// parameter, so non-field elements give false.
		return (!rfElementToResolve.isParameter() && !rfElementToResolve.isTypeParameter() && (rfElementToResolve instanceof RfField));
	}

	/**
	 * Returns the element unless it is a plain element or a port or parameter of the given design element; when
	 * forced, the element is always returned.
	 */
	@Override
	public IRfNamedElement filterElement(IRfNamedElement rfElement, IRfDesignElement vlogModuleRfElement, boolean forceParametersAndPorts) {
		// Example: a port that appears in the design element's port list gives null, a port that
		// is not in the list is returned, and with the flag set both are returned.
		if (forceParametersAndPorts) {
			return rfElement;
		}

		// Plain elements always give null when not forced.
		if (isPlainElement(rfElement)) {
			return null;
		}

		if ((rfElement instanceof RfPort)) {
			// The empty prefix and the numeric argument are passed as they stand; the port is
			// dropped only when the returned list contains it.
			@SuppressWarnings("unchecked")
			List<RfPort> vlogModulePortsList = vlogModuleRfElement.getPortsWithPrefix("", 2);

			if ((vlogModulePortsList != null) && (vlogModulePortsList.contains(rfElement))) {
				return null;
			}
		}
		if ((rfElement instanceof RfField) && ((RfField) rfElement).isParameter()) {
			// A parameter can only be matched against a design element that is also a named
			// element; otherwise the parameter is dropped.
			if (!(vlogModuleRfElement instanceof RfNamedElement)) {
				return null;
			}
			@SuppressWarnings("unchecked")
			List<RfField> vlogModuleParametersList = ((RfNamedElement)vlogModuleRfElement).getParametersWithPrefix("", 128,
					2, 1);

			if ((vlogModuleParametersList != null) && (vlogModuleParametersList.contains(rfElement))) {
				return null;
			}
		}
		return rfElement;
	}

	/**
	 * Design elements, ports and parameter fields are not plain. Everything else, including
	 * non-parameter fields and null, is plain.
	 */
	private boolean isPlainElement(IRfNamedElement element) {
		if (element instanceof IRfDesignElement) {
			return false;
		} else if (element instanceof RfPort) {
			return false;
		} else if (element instanceof RfField && ((RfField) element).isParameter()) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public void attachDesignPath(IProject project, DVTEditor dvtEditor, IDVTFileInstance compiledFile, String filePath) {
		try {
			// Only a Verilog file instance that has a semantic scope and a matching workspace file
			// gets a path. Each early return leaves the file's properties unchanged.
			if (!(compiledFile instanceof VlogFileInstance)) {
				return;
			}

			RfNamedElement scope = ((VlogFileInstance) compiledFile).getSemanticScope();

			if (scope == null) {
				return;
			}
			IFile file = VlogFileUtils.getInstance().getFile(project, filePath);
			if (file == null) {
				return;
			}

			ElementPath elPath = DesignPathManager.getInstance().findDeclarationPath(dvtEditor, scope, false);

			// The path, the compiled file and a new marker object are stored together. An
			// exception from any of these setters is logged rather than passed to the caller.
			file.setSessionProperty(IDVTConstants.ELEMENT_PATH_KEY, elPath);
			file.setSessionProperty(IDVTConstants.FILE_INSTANCE_KEY, compiledFile);
			file.setSessionProperty(IDVTConstants.DESIGN_PATH_MARKER_KEY, new Object());
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
	}

	@Override
	public void attachPathIfAbsent(IProject project, ElementPath path, String filePath) {
		try {
			IFile file = VlogFileUtils.getInstance().getFile(project, filePath);
			if (file == null) {
				return;
			}

			// An existing path is never overwritten, so a path stored by attachDesignPath takes
			// precedence over the one given here.
			if (file.getSessionProperty(IDVTConstants.ELEMENT_PATH_KEY) != null) {
				return;
			}

			file.setSessionProperty(IDVTConstants.ELEMENT_PATH_KEY, path);
		} catch (CoreException ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
	}

	@Override
	public Map<IRfNamedElement, ElementPath> mapPaths(Set<IRfNamedElement> namedElements, ElementPath parentElWithPath, IProject project) {
		return DesignPathManagerUtils.computeElementPaths(namedElements, parentElWithPath, project);
	}

}
