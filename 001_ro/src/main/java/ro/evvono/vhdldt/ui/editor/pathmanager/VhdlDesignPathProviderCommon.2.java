/*
 * The VHDL side of the design path provider. It sorts reflection elements into design containers,
 * instances and local variables, resolves a named element to its design, and finds parser file
 * instances for workspace files. resolveDesign uses isInternalElement and the original container's
 * port and variable lists to turn designs local to that container into null. getFileInstance takes
 * the file definition from the file's element-wrapper session property or, failing that, from
 * findFileDef. It then asks the mixed-language manager for that file's parser instances.
 */
package ro.evvono.vhdldt.ui.editor.pathmanager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

import ro.evvono.dvt.IDVTConstants;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.pathmanager.IDesignPathProvider;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.utils.parser.IDVTFileInstance;
import ro.evvono.vhdldt.model.reflection.RfArchitecture;
import ro.evvono.vhdldt.model.reflection.RfBlock;
import ro.evvono.vhdldt.model.reflection.RfComponent;
import ro.evvono.vhdldt.model.reflection.RfConfiguration;
import ro.evvono.vhdldt.model.reflection.RfDefElement;
import ro.evvono.vhdldt.model.reflection.RfDefElementWithLabel;
import ro.evvono.vhdldt.model.reflection.RfEntity;
import ro.evvono.vhdldt.model.reflection.RfInstance;
import ro.evvono.vhdldt.model.reflection.RfManager;
import ro.evvono.vhdldt.model.reflection.RfNamedElement;
import ro.evvono.vhdldt.model.reflection.RfPort;
import ro.evvono.vhdldt.model.reflection.RfProject;
import ro.evvono.vhdldt.model.reflection.RfVariable;

public abstract class VhdlDesignPathProviderCommon implements IDesignPathProvider {

	@Override
	public boolean isDesignContainer(Object element) {
		// Definition wrappers are unwrapped to their named element first, so one check serves both
		// definitions and named elements.
		if (element instanceof RfDefElement) {
			element = ((RfDefElement)element).getNamedElement();
		} else if (element instanceof RfDefElementWithLabel) {
			element = ((RfDefElementWithLabel)element).getNamedElement();
		}
		// A block counts only when it is a generate block or its kind is VHDL_BLOCK.
		if (
					element instanceof RfArchitecture ||
					element instanceof RfComponent ||
					element instanceof RfEntity ||
					element instanceof RfConfiguration ||
					(element instanceof RfBlock && (((RfBlock)element).isGenerate() || IRfNamedElement.ElementKind.VHDL_BLOCK.equals(((RfBlock)element).getKind())))
				) {
			return true;
		}

		return false;
	}

	@Override
	public Set<IRfNamedElement> getNamedElements2(IRfDefElement element) {
		// Always returns a new set, empty for null input, and the HashSet drops duplicate named
		// elements.
		Set<IRfNamedElement> ret = new HashSet<IRfNamedElement>();
		if(element == null) {
			return ret;
		}
		if(element instanceof RfDefElement) {
			// An RfDefElement may carry several named elements, and all of them are collected.
			ret.addAll(Arrays.asList(((RfDefElement)element).getNamedElements()));
		} else {
			ret.add(element.getNamedElement());

		}
		return ret;
	}

	@Override
	public boolean isInstanceElement(IRfDefElement element) {
		if (element == null) {
			return false;
		}

		return (element.getNamedElement() instanceof RfInstance);
	}

	@Override
	public boolean isLocalVariable(IRfFieldElement element) {
		// Only RfVariable fields that are neither parameters nor type parameters count. element
		// must be non-null, because its methods are called before the type test.
		if (!element.isParameter() && !element.isTypeParameter() && element instanceof RfVariable) {
			return true;
		}

		return false;
	}

	@Override
	public IRfNamedElement resolveDesign(IRfNamedElement e, IRfDesignElement originalContainer, boolean strictAlias) {
		IRfDesignElement design = DesignUtils.getDesign(DesignUtils.DesignRequest.of(e, true));

		// Anything that is not a design element, a port or a parameter variable resolves to null.
		if (isInternalElement(design)) {
			return null;
		}

		// With strictAlias, the design is returned without checking the original container.
		if (strictAlias) {
			return design;
		}

		if (design instanceof RfPort) {
			// The empty prefix lists the container's ports, and a port already among them resolves
			// to null. originalContainer must be non-null on this path.
			List<RfPort> las = originalContainer.getPortsWithPrefix("", 2);
			if (las != null && las.contains(design)) {
				return null;
			}
		};
		// A parameter variable is kept only when originalContainer is an RfNamedElement whose
		// variables do not include it. For example, a parameter of the container itself gives
		// null, and so does any container that is not an RfNamedElement.
		if(design instanceof RfVariable && ((RfVariable) design).isParameter()) {
			if(originalContainer instanceof RfNamedElement) {
				List<RfVariable> variablesWithPrefix = ((RfNamedElement)originalContainer).getVariablesWithPrefix("", 2, true);
				if (variablesWithPrefix != null && variablesWithPrefix.contains(design)) {
					return null;
				}
			} else {
				return null;
			}
		}

		return design;
	}

	/**
	 * Returns false for exactly the three kinds that resolveDesign may keep.
	 */
	private boolean isInternalElement(IRfNamedElement design) {
		if (design instanceof IRfDesignElement) {
			return false;
		}

		if (design instanceof RfPort) {
			return false;
		}

		if (design instanceof RfVariable && ((RfVariable)design).isParameter()) {
			return false;
		}

		return true;
	}

	@Override
	public IDVTFileInstance getFileInstance(IFile file , boolean open) {
		try {
			if(file == null) {
				return null;
			}
			// If the session property is absent or of another type, the result is null.
			Object p = file.getSessionProperty(IDVTConstants.ELEMENT_WRAPPER_PROPERTY);
			if(!(p instanceof IDVTElementWrapper)) {
				return null;
			}
			Object p2 = ((IDVTElementWrapper)p).getRfElement();
			IProject project = file.getProject();
			if (project == null) {
				return null;
			}
			// A wrapped element that is already a file definition is used directly; otherwise the
			// file definition is looked up through the project.
			IRfFileDef fileDef = (p2 instanceof IRfFileDef) ? (IRfFileDef) p2 : findFileDef(project, file);
			if (fileDef == null) {
				return null;
			}
			// get the parser instances
			List<IDVTFileInstance> instances = RfMixedLangManager.getInstance().getFileInstances(project, fileDef.getParserPath());
			if(instances == null || instances.isEmpty()) {
				return null;
			}
			// When several parser instances exist, only the first is returned.
			return instances.get(0);
		} catch (CoreException e) {
			// getSessionProperty can throw CoreException; it is logged and null is returned.
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}

	@Override
	public IRfFileDef findFileDef(IProject project, IFile file) {
		if (project == null || file == null) {
			return null;
		}
		// Either lookup may yield null, which is passed on to the caller.
		RfProject rfProject = RfManager.getInstance().getRfProject(project);
		if(rfProject == null) {
			return null;
		}
		return rfProject.getFile(file);
	}

}
