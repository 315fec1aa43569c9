/*
 * Produces the text, icon and power-domain colours for nodes of a lazily built design hierarchy
 * tree. Each entry point first turns what the viewer passes in into a model element and a wrapper.
 * That input may be a TreePath, a wrapper carrying a TREE_PATH attribute, a select-top dialog
 * element or the root. buildLabel then joins an optional shallow-compile marker, an optional
 * power-domain prefix and a description. The power-domain lookup also writes the domain name and
 * colours onto the wrapper, and getPowerDomainColor reads them back from there. Icons get
 * decorator overlays first, then a per-path overlay from the map installed by
 * setOverlayDescriptors.
 */
package ro.evvono.dvt.ui.views.lazy.views.designhierarchy;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.DecorationOverlayIcon;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.ErrorDesignElement;
import ro.evvono.dvt.model.reflection.IRfBlockElement;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.RfDummyElement;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.model.reflection.RootDesignElement;
import ro.evvono.dvt.model.reflection.semantic.extension2.DummyElement;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.power.format.DVTPFInfo;
import ro.evvono.dvt.power.format.DVTPFModel;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.ui.refactor.connect.DVTDesignHierarchyHook;
import ro.evvono.dvt.ui.utils.DVTColorUtil;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.DVTTreeElementWrapper;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.designhierarchy.DHViewUtils;
import ro.evvono.dvt.ui.views.designhierarchy.IDHLabelProvider;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.tree.utils.TreePathUtils;
import ro.evvono.dvt.utils.DVTStringUtil;

public class DVTDHLabelProvider extends DVTBaseLabelProvider implements IDHLabelProvider
{
	/**
	 * Overlay descriptors keyed by logical instance path
	 */
	private Map<String, ImageDescriptor> overlayDescriptors = new HashMap<String, ImageDescriptor>();

	/**
	 * Whether the power domain prefix may be computed
	 */
	private boolean showPowerDomains = true;

	/**
	 * Starts from the prepend-library preference and is passed to DHViewUtils.describeElement as
	 * its show-kind flag.
	 */
	private boolean showKind = PrefConst.isDesignHierarchyPrependLibrary();

	/**
	 * Starts from the show-UPF preference; in buildLabel it decides whether the power-domain
	 * prefix is computed at all.
	 */
	private boolean showInstance = PrefConst.isDesignHierarchyShowUpf();

	/**
	 * Starts from the hide-generates preference; in this class it is only read back through
	 * getShowSourceInfo.
	 */
	private boolean showSourceInfo = PrefConst.isDesignHierarchyHideGenerates();

	/**
	 * The setters only change the flags used by the next getText or getInstanceLabel call; they do
	 * not refresh the viewer.
	 */
	public void setShowKind(boolean show)
	{
		showKind = show;
	}

	public void setShowInstance(boolean show)
	{
		showInstance = show;
	}

	public void setShowSourceInfo(boolean showGenerated)
	{
		showSourceInfo = showGenerated;
	}

	public boolean getShowSourceInfo()
	{
		return showSourceInfo;
	}
@Override
	public String getText(Object element)
	{
		// display the root as a special kind of element
		if (element instanceof RootDesignElement)
		{
			return "$root";
		}

		// getText always uses the stored flags, while getLabel lets a caller pass its own.
		return getLabel(element, showKind, showInstance);
	}

	@Override
	public String getLabel(Object elementAlias, boolean getShowKind, boolean getShowInstance)
	{
		Object element = elementAlias;

		// asInstance is false here, so no VHDL component information is attached to the wrapper.
		String label = buildLabel(element, getShowKind, getShowInstance, false);
		// buildLabel returns null for element kinds it does not describe, and that becomes an
		// empty label.
		if (label == null)
		{
			label = "";
		}
		// While the hook is active, a space and the wrapper's unique ID are appended to the label.
		// The cast means the element must be an IDVTElementWrapper in that mode.
		if (DVTDesignHierarchyHook.hookActive)
		{
			IDVTElementWrapper wrapper = (IDVTElementWrapper) element;
			label = DVTStringUtil.concat (label, " ", wrapper.getUniqueID ());
		}
		return label;
	}

	/**
	 * Same as getLabel, except it uses the stored flags and passes asInstance = true. For instance
	 * elements, that records the VHDL component on the wrapper before the label is built.
	 */
	public String getInstanceLabel(Object elementAlias)
	{
		Object element = elementAlias;

		String label = buildLabel(element, showKind, showInstance, true);
		if (label == null)
		{
			label = "";
		}
		if (DVTDesignHierarchyHook.hookActive)
		{
			IDVTElementWrapper wrapper = (IDVTElementWrapper) element;
			label = DVTStringUtil.concat (label, " ", wrapper.getUniqueID ());
		}
		return label;
	}

	/**
	 * Resolves the input into an element, an optional TreePath and a wrapper, then chooses the
	 * text by element type. String elements are returned as they are, IRfDefElement gives its
	 * info, IRfNamedElement gets a composed label, and anything else gives null.
	 */
	private final String buildLabel(Object elementAlias, boolean getShowKind, boolean getShowInstance,
			boolean asInstance)
	{
		if (elementAlias == null)
			return "";
		// display the root as a special kind of element
		if (elementAlias instanceof RootDesignElement)
		{
			return "$root";
		}

		Object element = null;
		TreePath path = null;
		IDVTElementWrapper wrapper = null;

		// A path comes either from the input itself or from the TREE_PATH attribute stored on a
		// wrapper.
		if (elementAlias instanceof TreePath)
		{
			path = (TreePath) elementAlias;
		} else if (elementAlias instanceof IDVTElementWrapper)
		{
			path = (TreePath) ((IDVTElementWrapper) elementAlias)
					.getAdditionalInfo(IDVTElementWrapper.Attribute.TREE_PATH);
		}
		if (path != null)
		{
			element = path.getElement();
			// Named, non-dummy elements get a new wrapper that carries the path, so
			// getPowerDomainPrefix can later look up the domain by that path.
			if (element instanceof IRfNamedElement && !(element instanceof DummyElement))
			{
				wrapper = new DVTTreeElementWrapper(element);
				wrapper.setAdditionalInfo(IDVTElementWrapper.Attribute.TREE_PATH, path);
				// The pre-elaboration design is attached as the associated element only when its
				// kind is VHDL_COMPONENT; otherwise null is attached.
				if (asInstance && element instanceof IRfInstanceElement)
				{
					IRfDesignElement instanceType = null;
					IRfDesignElement vhdlPreElaborationDesign = ((IRfInstanceElement) element).getVHDLPreElaborationDesign();
					((DVTTreeElementWrapper) wrapper).setInstanceType(instanceType);
					((DVTTreeElementWrapper) wrapper).setAssociatedElements(
							(DesignUtils.getDesignKind(vhdlPreElaborationDesign) == IRfNamedElement.ElementKind.VHDL_COMPONENT)
									? vhdlPreElaborationDesign
									: null,
							null, null);
				}
			} else
			{
				// Other path elements get a bare wrapper with no TREE_PATH.
				wrapper = new DVTTreeElementWrapper(element);
			}
		} else if (elementAlias instanceof IDVTElementWrapper)
		{
			// A wrapper without a TREE_PATH supplies the element directly, and path stays null.
			wrapper = (IDVTElementWrapper) elementAlias;
			element = wrapper.getRfElement();
		} else if (elementAlias instanceof LazyDesignHierarchyViewSelectTopDialogElement)
		{
			// A dialog element that holds a root is shown as the virtual "$root" node.
			if (((LazyDesignHierarchyViewSelectTopDialogElement) elementAlias).getRootElement() != null)
			{
				// virtual elements = : $root
				return "$root";
			}
			element = ((LazyDesignHierarchyViewSelectTopDialogElement) elementAlias).getElement();
			wrapper = new DVTTreeElementWrapper(element);
		} else
		{
			wrapper = (IDVTElementWrapper) elementAlias;
		}

		if (element instanceof IDVTElementWrapper)
		{
			return (String) ((IDVTElementWrapper) element).getRfElement();
		}

		if (element instanceof String)
		{
			return (String) element;
		} else if (element instanceof IRfDefElement)
		{
			return ((IRfDefElement) element).getInfo();
		} else if (element instanceof IRfNamedElement)
		{
			String suffix = "";
			String prefix = "";
			// get power domain prefix
			if (getShowInstance)
			{
				prefix = getPowerDomainPrefix(element, wrapper);
			}

			String suffixName = null;

			// Get instance as rf element. will be used for getting the
			// instance type.
			IRfNamedElement preDA_EL_Instance = null;
			// For instances, the elaborated memory is asked for the instance at the element path
			// built from the TreePath. Error results other than black boxes count as unresolved,
			// so a black box still counts as a resolved instance.
			if (element instanceof IRfInstanceElement)
			{
				IRfNamedElement result = ((IRfInstanceElement) element).getRfProject().getELManager().getMemory()
						.getInstance(TreePathUtils.toElementPath(path)).getNamedElement(false);

				if (result instanceof ErrorDesignElement
						&& !(result instanceof ErrorDesignElement.BlackBoxErrorDesignElement))
				{
					preDA_EL_Instance = null;
				} else
				{
					preDA_EL_Instance = result;
				}
			}

			if (path != null)
			{
				// With a path, a block is named by the path's tail segment. An array instance is
				// named by its tail plus " : " plus a description of the resolved instance, for
				// example "u_mem : <description>".
				if (element instanceof IRfBlockElement)
				{
					suffixName = path.getTailName();
				} else if (element instanceof IRfInstanceElement)
				{
					if (((IRfInstanceElement) element).isArray())
					{
						suffixName = path.getTailName() + " : " + DHViewUtils.describeElement(preDA_EL_Instance, null, null,
								getShowKind, getShowInstance);
					}
				}
			}
			// Other cases, including any element without a path, fall back to describing the
			// element with its connect component and resolved instance.
			if (suffixName == null)
			{
				suffixName = DHViewUtils.describeElement((IRfNamedElement) element, wrapper.getConnectComponent(),
						preDA_EL_Instance, getShowKind, getShowInstance);
			}
			// The flags come from the resolved instance when there is one, otherwise from the
			// element. Incremental shallow "[iS] " is checked before plain shallow "[S] ".
			String shallowsign = "";
			if ((null != preDA_EL_Instance && preDA_EL_Instance.isIncrementalShallowCompiled())
					|| (null == preDA_EL_Instance && null != element
							&& ((IRfNamedElement) element).isIncrementalShallowCompiled()))
			{
				shallowsign = "[iS] ";
			} else if ((null != preDA_EL_Instance && preDA_EL_Instance.isShallowCompiled())
					|| (null == preDA_EL_Instance && null != element
							&& ((IRfNamedElement) element).isShallowCompiled()))
			{
				shallowsign = "[S] ";
			}
			// Parts are joined as marker, domain, name; for example "[S] " + "[PD : core] " +
			// "u_cpu" gives "[S] [PD : core] u_cpu". suffix is always empty here.
			return shallowsign + prefix + suffixName + suffix;
		} else
		{
			return null;
		}
	}

	/**
	 * Returns "" unless there is a wrapper, a named element and an enabled power-format model for
	 * the wrapper's project. When a lookup runs, it also stores the domain name and the background
	 * and foreground RGB on the wrapper.
	 */
	private String getPowerDomainPrefix(Object element, IDVTElementWrapper elementWrapper)
	{
		if (!showPowerDomains || !(element instanceof IRfNamedElement) || elementWrapper == null)
		{
			return "";
		}
		DVTPFModel pFModel = getPowerFormatModel(elementWrapper.getProject());
		if (pFModel == null)
		{
			return "";
		}

		if (!pFModel.isEnabled())
		{
			return "";
		}

		DVTPFInfo pFInfo = null;
		String prefix = "";
		// The lookup key is the element path of the wrapper's TreePath joined with "/". The path
		// comes from the wrapped object or from the TREE_PATH attribute; without either, the
		// wrapper's instance path is used.
		TreePath path = elementWrapper.getRfElement() instanceof TreePath
				? (TreePath) elementWrapper.getRfElement()
				: (TreePath) elementWrapper
						.getAdditionalInfo(IDVTElementWrapper.Attribute.TREE_PATH);
		if (path != null)
		{
			pFInfo = pFModel.getInfo(TreePathUtils.toElementPath(path).toString("/"));
		} else
		{
			pFInfo = pFModel.getInfo(elementWrapper.getInstancePath().toString("/"));
		}

		if (pFInfo != null)
		{
			String domainName = pFInfo.getDomainName();
			elementWrapper.setAdditionalInfo(IDVTElementWrapper.Attribute.POWER_DOMAIN_NAME, domainName);
			// stored as RGB
			elementWrapper.setAdditionalInfo(IDVTElementWrapper.Attribute.POWER_DOMAIN_BG_RGB, pFInfo.getBackgroundRgb());
			elementWrapper.setAdditionalInfo(IDVTElementWrapper.Attribute.POWER_DOMAIN_FG_RGB, pFInfo.getForegroundRgb());
			// A domain named "core" gives the prefix "[PD : core] ".
			prefix = "[PD : " + domainName + "] ";
		} else
		{
			// With no info, the attributes are reset, so values left by an earlier lookup on this
			// wrapper are overwritten.
			elementWrapper.setAdditionalInfo(IDVTElementWrapper.Attribute.POWER_DOMAIN_NAME, "");
			elementWrapper.setAdditionalInfo(IDVTElementWrapper.Attribute.POWER_DOMAIN_BG_RGB, null);
			elementWrapper.setAdditionalInfo(IDVTElementWrapper.Attribute.POWER_DOMAIN_FG_RGB, null);
		}
		return prefix;
	}

	/**
	 * Handles bare TreePath inputs and returns null at any missing step: no named element, no
	 * project, no model, a disabled model or no info. Here the key is the path's own segments
	 * joined with "/".
	 */
	private RGB getPowerDomainRgb(TreePath path, boolean fg)
	{
		DVTPFModel pFModel;
		DVTPFInfo pFInfo = null;
		IRfSingleLangProject project;
		if (path == null || !(path.getElement() instanceof IRfNamedElement)
				|| ((IRfNamedElement) path.getElement()).getRfProject() == null)
		{
			return null;
		}
		project = ((IRfNamedElement) path.getElement()).getRfProject();
		if (project == null)
		{
			return null;
		}
		pFModel = getPowerFormatModel(project.getProject());

		if (pFModel == null)
		{
			return null;
		}

		if (!pFModel.isEnabled())
		{
			return null;
		}
		pFInfo = pFModel.getInfo(path.joinSegments("/"));
		if (pFInfo == null)
		{
			return null;
		}
		// fg selects the foreground RGB, otherwise the background RGB.
		return fg ? pFInfo.getForegroundRgb() : pFInfo.getBackgroundRgb();
	}

	/**
	 * Returns null for a null project or when no mixed-language project is registered for it;
	 * otherwise returns that project's power-format model, which may itself be null.
	 */
	private DVTPFModel getPowerFormatModel(IProject project)
	{
		DVTPFModel pFModel;
		if (project == null)
		{
			return null;
		}
		RfMixedLangProject rfProject = RfMixedLangManager.getInstance().getRfMixedLangProject(project, false);
		if (rfProject == null)
		{
			return null;
		}
		pFModel = rfProject.getPFModel();
		return pFModel;
	}

	/**
	 * Null and String inputs get the NONE image and the root gets the hierarchy-top image. The
	 * rest is resolved like buildLabel, but a wrapper built from a path here carries no TREE_PATH.
	 */
	@Override
	public Image getImage(Object elementObj)
	{
		if (elementObj == null || elementObj instanceof String)
		{
			return DVTImages.imageCache.get(DVTImages.NONE);
		} else if (elementObj instanceof RootDesignElement)
		{
			return DVTImages.imageCache.get(DVTImages.DESIGN_HIERARCHY_TOP);
		}

		Object element = null;
		IDVTElementWrapper wrapper = null;
		TreePath path = null;
		if (elementObj instanceof TreePath)
		{
			path = (TreePath) elementObj;
		} else if (elementObj instanceof IDVTElementWrapper)
		{
			path = (TreePath) ((IDVTElementWrapper) elementObj)
					.getAdditionalInfo(IDVTElementWrapper.Attribute.TREE_PATH);
		}
		if (path != null)
		{
			element = path.getElement();
			wrapper = new DVTTreeElementWrapper(element);
		} else if (elementObj instanceof IDVTElementWrapper)
		{
			wrapper = (IDVTElementWrapper) elementObj;
			element = wrapper.getRfElement();
			if (element instanceof RootDesignElement)
			{
				return DVTImages.imageCache.get(DVTImages.DESIGN_HIERARCHY_TOP);
			}
		} else if (elementObj instanceof LazyDesignHierarchyViewSelectTopDialogElement)
		{
			if (((LazyDesignHierarchyViewSelectTopDialogElement) elementObj).getRootElement() != null)
			{
				// virtual elements = : $root
				return DVTImages.imageCache.get(DVTImages.DESIGN_HIERARCHY_TOP);
			}
			element = ((LazyDesignHierarchyViewSelectTopDialogElement) elementObj).getElement();
			wrapper = new DVTTreeElementWrapper(element);
		}

		// Inputs that resolve to no element get no image at all, and no overlays are applied.
		if (element == null)
		{
			// can't do anything anymore since the element == null...
			return null;
		}

		Image image = null;
		// The recurrence dummy gets the loop icon; wrapped wrappers, RfDummyElement and String
		// elements get NONE.
		if (element == DummyElement.RECURRENCE_NODE)
		{
			image = DVTImages.imageCache.get(DVTImages.INSTANCE_LOOP);
		} else if (element instanceof IDVTElementWrapper)
		{
			image = DVTImages.imageCache.get(DVTImages.NONE);
		} else if (element instanceof RfDummyElement)
		{
			image = DVTImages.imageCache.get(DVTImages.NONE);
		} else if (element instanceof String)
		{
			image = DVTImages.imageCache.get(DVTImages.NONE);
		} else
		{
			// Any other element must be an IRfNamedElement, or this cast throws.
			IRfNamedElement namedElem = (IRfNamedElement) element;
			IRfNamedElement preDA_EL_Instance = null;

			if (namedElem instanceof IRfInstanceElement)
			{
				IRfNamedElement result = ((IRfInstanceElement) element).getRfProject().getELManager().getMemory()
						.getInstance(TreePathUtils.toElementPath(path)).getNamedElement(false);

				if (result instanceof ErrorDesignElement
						&& !(result instanceof ErrorDesignElement.BlackBoxErrorDesignElement))
				{
					preDA_EL_Instance = null;
				} else
				{
					preDA_EL_Instance = result;
				}
			}
			// An instance whose design did not resolve and that is not a predefined gate returns
			// the warning icon at once, without any overlays.
			if (element instanceof IRfInstanceElement && preDA_EL_Instance == null
					&& ((IRfInstanceElement) element).getPredefinedGate() == null)
			{
				// which is instance but unknown design
				return DVTImages.imageCache.get(DVTImages.OUTLINE_ANY_DESIGN_INSTANCE_WARNING);
			} else
			{
				// A VHDL entity shows its architecture's image when it has one.
				if (namedElem instanceof IRfDesignElement
						&& ((IRfDesignElement) namedElem).getKind() == IRfNamedElement.ElementKind.VHDL_ENTITY)
				{
					IRfNamedElement archi = ((IRfDesignElement) namedElem).getArchitecture();
					if (archi != null)
					{
						namedElem = archi;
					}

				}
				// A resolved instance outside VHDL uses its resolved design's image; VHDL
				// instances, and gates without a resolved design, use their own image.
				if (element instanceof IRfInstanceElement && preDA_EL_Instance != null
						&& LanguageKind.VHDL != wrapper.getLanguageKind())
				{
					image = DesignUtils.getDesignImage((preDA_EL_Instance));
				} else
				{
					image = namedElem.getImage();
				}
			}
			// Falling back to NONE gives the overlay steps below a base image to draw on.
			if (image == null)
			{
				image = DVTImages.imageCache.get(DVTImages.NONE);
			}
		}

		// Overlays are applied only after a base image exists. Ad hoc rule overlays are looked up
		// by "/" path, and only for nodes that have a TreePath.
		if (image != null && fDecorator != null && wrapper.getOverlayStatus())
		{
			image = fDecorator.decorateImage(image, wrapper);
		}

		// overlays keyed by logical instance path
		if (image != null)
		{
			String logicalInstancePaths = null;
			// The overlay key is the "/"-joined path, for example segments top and u_cpu give
			// "top/u_cpu". It is taken from the resolved path or from a TreePath held by the
			// wrapper.
			if (path != null)
			{
				logicalInstancePaths = path.joinSegments("/");
			} else if (wrapper.getRfElement() instanceof TreePath)
			{
				logicalInstancePaths = ((TreePath) wrapper.getRfElement()).joinSegments("/");
			}

			if (logicalInstancePaths != null)
			{
				ImageDescriptor adHocRuleOverlay = overlayDescriptors.get(logicalInstancePaths);
				if (adHocRuleOverlay != null)
				{
					// A DecorationOverlayIcon with quadrant 0, the JFace top-left position, is
					// combined with the base image and fetched through the image cache.
					image = DVTImages.imageCache.get(new DecorationOverlayIcon(image, adHocRuleOverlay, 0));
				}
			}
		}
		return image;
	}

	/**
	 * Sets the overlay descriptors for logical instance paths
	 */
	@Override
	public void setOverlayDescriptors(Map<String, ImageDescriptor> overlayDescriptors)
	{
		// The map is stored by reference, so later changes by the caller show on the next
		// getImage. It must not be null, because getImage calls get on it.
		this.overlayDescriptors = overlayDescriptors;
	}

	/**
	 * Power-domain backgrounds apply only when both colour preferences are on and the input is a
	 * wrapper or TreePath. If no colour is found, the inherited background is used.
	 */
	@Override
	public Color getPowerDomainBackground(Object element)
	{
		if (!PrefConst.isDesignHierarchyShowPdColor() || !PrefConst.isDesignHierarchyUpfColorBackground())
		{
			return super.getBackground(element);
		}
		if (!(element instanceof IDVTElementWrapper) && !(element instanceof TreePath))
		{
			return super.getBackground(element);
		}
		Color color = getPowerDomainColor(element, false);
		return color == null ? super.getBackground(element) : color;
	}

	/**
	 * Same as the background variant, but it is gated by the text-colour preference and uses the
	 * foreground RGB.
	 */
	@Override
	public Color getPowerDomainForeground(Object element)
	{
		if (!PrefConst.isDesignHierarchyShowPdColor() || !PrefConst.isDesignHierarchyUpfColorText())
		{
			return super.getForeground(element);
		}
		if (!(element instanceof IDVTElementWrapper) && !(element instanceof TreePath))
		{
			return super.getForeground(element);
		}
		Color color = getPowerDomainColor(element, true);
		return color == null ? super.getForeground(element) : color;
	}

	/**
	 * For wrappers, getPowerDomainPrefix is called for its side effect of refreshing the RGB
	 * attributes, which are then read back. TreePaths are looked up directly. A found RGB becomes
	 * a Color through DVTColorUtil.
	 */
	private Color getPowerDomainColor(Object element, boolean fg)
	{
		RGB rgb = null;
		if (element instanceof IDVTElementWrapper)
		{
			IDVTElementWrapper wrapper = (IDVTElementWrapper) element;
			Object element_ = wrapper.getRfElement();
			if (!(element_ instanceof IRfNamedElement))
			{
				return null;
			}
			getPowerDomainPrefix(element_, wrapper);
			rgb = (RGB) wrapper.getAdditionalInfo(fg ? IDVTElementWrapper.Attribute.POWER_DOMAIN_FG_RGB
					: IDVTElementWrapper.Attribute.POWER_DOMAIN_BG_RGB);
		} else if (element instanceof TreePath)
		{
			rgb = getPowerDomainRgb((TreePath) element, fg);
		}
		if (rgb == null)
		{
			return null;
		}
		return DVTColorUtil.INSTANCE.getColor(rgb);
	}
}
