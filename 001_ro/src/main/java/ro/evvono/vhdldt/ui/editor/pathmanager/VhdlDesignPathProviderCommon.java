/*
 * Works out which VHDL model elements take part in design-path navigation and how a named element
 * maps back to its design. Definition wrappers are unwrapped before kinds are checked, and
 * instance definitions and plain variable fields are marked as relevant. resolveElement looks up
 * the design of an element and hides ports and parameters that belong to the design passed in.
 * File instances are found through a wrapper stored as a session property on the file, and the
 * project's reflection model is used when that wrapper holds no file definition.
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


	/**
	 * Returns true for architectures, components, entities and configurations, and for blocks that
	 * are generate blocks or of VHDL block kind; anything else, including null, gives false.
	 */
	@Override
	public boolean isSupported(Object element) {
		
		// Definition wrappers are swapped for their named element first, so a definition of an
		// entity counts the same as the entity itself.
		if (element instanceof RfDefElement)
		{
			element = ((RfDefElement)element).getNamedElement();
			
		} else if (element instanceof RfDefElementWithLabel)
		{
			element = ((RfDefElementWithLabel)element).getNamedElement();
		}

		if (element instanceof RfArchitecture || element instanceof RfComponent || element instanceof RfEntity
				|| element instanceof RfConfiguration )
		{
			return true;
		} else if (element instanceof RfBlock && (((RfBlock)element).isGenerate() || IRfNamedElement.ElementKind.VHDL_BLOCK.equals(((RfBlock)element).getKind())))
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * Never returns null; a null definition gives an empty set, and duplicates collapse because
	 * the result is a HashSet.
	 */
	@Override
	public Set<IRfNamedElement> getRelatedElements(IRfDefElement defObject) {
		
		Set<IRfNamedElement> res = new HashSet<IRfNamedElement>();
		
		if (defObject == null)
		{
			return res;
		}
		
		// An RfDefElement may hold several named elements, so all of them are added; other
		// definitions add their single named element.
		if (defObject instanceof RfDefElement)
		{
			res.addAll(Arrays.asList(((RfDefElement)defObject).getNamedElements()));
		} else
		{
			res.add(defObject.getNamedElement());
		}
		
		
		return res ;
	}
	
	/**
	 * Only definitions whose named element is an RfInstance count, and a null definition gives
	 * false.
	 */
	@Override
	public boolean isDefRelevant(IRfDefElement defElement) {
		
		if (defElement == null)
		{
			return false;
		}
		
		return (defElement.getNamedElement() instanceof RfInstance);
	}
	
	/**
	 * A field counts only when it is an RfVariable that is neither a parameter nor a type
	 * parameter.
	 */
	@Override
	public boolean isFieldRelevant(IRfFieldElement fieldDef) {
		
		if (!fieldDef.isParameter() && !fieldDef.isTypeParameter() && fieldDef instanceof RfVariable)
		{
			return true;
		}  
		
		return false;
	}

	
	
	@Override
	public IRfNamedElement resolveElement(IRfNamedElement rfNamedElement, IRfDesignElement design, boolean recursive)
	{
		
		// The design is looked up from the element itself; the design argument is used only for
		// the port and parameter filters below.
		IRfDesignElement res = DesignUtils.getDesign(DesignUtils.DesignRequest.of(rfNamedElement, true));
		
		// A null lookup result fails every instanceof test in isPlainNamedElement, so it returns
		// null here.
		if (isPlainNamedElement(res))
		{
			return null;
		}
		
		// In recursive mode the result is returned without checking whether it is a port or
		// parameter of the given design.
		if (recursive)
		{
			return res;
		}
		
		//if it is a port of the design, return null
		if (res instanceof RfPort)
		{
			// A port listed among the design's own ports with an empty prefix resolves to null.
			List portsList = design.getPortsWithPrefix("", 2);
			if (portsList != null && portsList.contains(res))
			{
				return null;
			}
		}
		//if it is a parameter of the design, return null
		if (res instanceof RfVariable && ((RfVariable)res).isParameter())
		{
			// Parameters can only be checked against a design that is an RfNamedElement, so any
			// other design makes a parameter resolve to null.
			if (!(design instanceof RfNamedElement))
			{
				return null;
			}
			List portsList = ((RfNamedElement)design).getVariablesWithPrefix("", 2, true);
			if (portsList != null && portsList.contains(res))
			{
				return null;
			}
		}

		return res;
	}	
	

	/**
	 * Design elements, ports and parameter variables count as not plain; everything else, null
	 * included, counts as plain.
	 */
	private boolean isPlainNamedElement(IRfNamedElement rfNamedElement)
	{
		if (rfNamedElement instanceof IRfDesignElement)
		{
			return false;
		}
		if (rfNamedElement instanceof RfPort)
		{
			return false;
		}
		if (rfNamedElement instanceof RfVariable && ((RfVariable)rfNamedElement).isParameter())
		{
			return false;
		}
		
		return true;
	}
	
	/**
	 * Returns null when the file is null, has no wrapper, has no project, has no file definition
	 * or has no file instances; a CoreException is logged and also gives null.
	 */
	@Override
	public IDVTFileInstance loadFileInstance(IFile file, boolean reload)
	{
		try {
			
			if (file == null)
			{
				return null;
			}
			
			// The session property must hold an IDVTElementWrapper; any other value, including
			// none, ends the lookup with null.
			Object wrapper = file.getSessionProperty(IDVTConstants.FileInstanceWrapperName);
			
			if (!(wrapper instanceof IDVTElementWrapper))
			{
				return null;
			}
			
			IDVTElementWrapper fileWrapper = (IDVTElementWrapper) wrapper;
			
			Object obj = fileWrapper.getRfElement();

			IProject project = file.getProject();
			
			if (project == null)
			{
				return null;
			}
			
			IRfFileDef fileDef = null;

			// The file definition stored in the wrapper takes priority, and the project model is
			// searched only when the wrapper holds something else.
			if (obj instanceof IRfFileDef)
			{
				fileDef = (IRfFileDef)obj;
			} else
			{
				fileDef = getFileDef(project, file);
			}
			
			if (fileDef == null)
			{
				return null;
			}
			
			List fileInstanceLst = RfMixedLangManager.getInstance().getFileInstances(project, fileDef.getParserPath());
			
			if (fileInstanceLst == null || fileInstanceLst.isEmpty())
			{
				return null;
			}
			
			// When several instances exist for the parser path, only the first one is returned.
			return (IDVTFileInstance) fileInstanceLst.get(0);
			
		} catch (CoreException e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return null;
	}
	
	/**
	 * Goes from the workspace project to its reflection project and asks it for the file; a null
	 * project, file or reflection project gives null.
	 */
	@Override
	public IRfFileDef getFileDef(IProject project, IFile file)
	{
		if (project == null || file == null)
		{
			return null;
		}
		
		RfProject rfProject = RfManager.getInstance().getRfProject(project);
		
		if (rfProject == null)
		{
			return null;
		}
		
		return rfProject.getFile(file);
	}
}
