/*
 * Supplies icons and label text for the type hierarchy tree, whose nodes are
 * AbstractRfTreeElementWrapper objects that hold a model element returned by getRfElement.
 * getImage picks an icon from the element's kind, the wrapper's gray flag and whether the struct
 * is predefined or has layers. It hands other elements to the superclass and decorates the result
 * only when the wrapper asks for an overlay. getElementText sends model elements to
 * getElementText2 and getMethodLayerText, which build names with parameter, package and
 * definition-layer suffixes chosen by preferences. The forUVMBrowserMembers flag switches those
 * preferences between the type hierarchy and the UVM browser members page, and only that flag lets
 * method and event layers get text.
 */
package ro.evvono.edt.base.model.reflection.views;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.model.reflection.RfEventLayer;
import ro.evvono.edt.base.model.reflection.RfField;
import ro.evvono.edt.base.model.reflection.RfMethod;
import ro.evvono.edt.base.model.reflection.RfMethodLayer;
import ro.evvono.edt.base.model.reflection.RfNamedElement;
import ro.evvono.edt.base.model.reflection.RfStruct;
import ro.evvono.edt.base.model.reflection.RfStructLayer;
import ro.evvono.edt.base.model.reflection.RfStructMember;
import ro.evvono.edt.base.model.reflection.RfType;

/**
 * Label provider for Types Hierarchy view.
 */
public class THViewLabelProvider extends TypesViewLabelProvider {
	/**
	 * Set once from the plugin config and final, so a later change of mode is not seen by this
	 * provider; it only chooses the icon of the language node.
	 */
	private final boolean slnLikeMode2;

	public THViewLabelProvider(IEPluginConfig pluginConfig) {
		super(pluginConfig);
		slnLikeMode2 = DVTUtilsCommon.INSTANCE.isInSlnLikeMode(pluginConfig);
	}

	/**
	 * The flag is set after super returns, so any superclass setup that runs earlier sees the
	 * default false.
	 */
	public THViewLabelProvider(IEPluginConfig pluginConfig, boolean forUVMBrowserMembers) {
		super(pluginConfig);
		slnLikeMode2 = DVTUtilsCommon.INSTANCE.isInSlnLikeMode(pluginConfig);
		setForUVMBrowserMembers(forUVMBrowserMembers);
	}

	@Override
	public Image getImage(Object argElement) {
		Image image;
		// Non-wrapper input gets the empty NONE icon rather than null.
		if (!(argElement instanceof AbstractRfTreeElementWrapper)){
			return DVTImages.imageCache.getImage(DVTImages.NONE);
		}

		Object element = ((AbstractRfTreeElementWrapper)argElement).getRfElement();

		// A wrapper inside a wrapper, or a plain string, is a text-only node whose label comes
		// from getElementText, so it gets no real icon.
		if (element instanceof AbstractRfTreeElementWrapper) {
			return DVTImages.imageCache.getImage(DVTImages.NONE);
		} else if (element instanceof String) {
			return DVTImages.imageCache.getImage(DVTImages.NONE);
		}

		//e language element
		if (element instanceof ELanguageElement){
			return DVTImages.imageCache.getImage((slnLikeMode2 ? DVTImages.SLN_LANGUAGE : DVTImages.E_LANGUAGE));
		}

		RfStruct struct = null;
		RfStructLayer layer = null;
		image = null;
		// The gray flag affects only the struct and layer branches below; elements passed to the
		// superclass ignore it here.
		boolean grayIcon = ((AbstractRfTreeElementWrapper)argElement).isGrayIcon();
		// The SDL and SLN kind checks come first, so those structs get their own icon whatever the
		// gray flag or predefined state.
		if (element instanceof RfStruct){
			struct = (RfStruct) element;

			if (struct.isSDLAgent()){
				image = DVTImages.imageCache.getImage(DVTImages.OUTLINE_SDL_AGENT);
			} else if (struct.isSDLScenario()){
				image = DVTImages.imageCache.getImage(DVTImages.OUTLINE_SDL_SCENARIO);
			} else if (struct.isSDLRole()){
				image = DVTImages.imageCache.getImage(DVTImages.OUTLINE_SDL_ROLE);
			} else if (struct.isSLNToken()) {
				image = DVTImages.imageCache.getImage(DVTImages.OUTLINE_SLN_TOKEN);
			} else if (struct.isSLNComponent()) {
				image = DVTImages.imageCache.getImage(DVTImages.OUTLINE_SLN_COMPONENT);
			} else if (struct.isSLNAction()) {
				image = DVTImages.imageCache.getImage(DVTImages.OUTLINE_SLN_ACTION);
			} else if (struct.isUnit()) {
				// Gray wins over layers. Without a first layer the predefined-unit icon is used
				// even when the unit is not predefined, so a user unit with no layers also shows
				// OUTLINE_PUNIT.
				if (grayIcon){
					image = struct.isPredefined() ? DVTImages.imageCache.getImage(DVTImages.OUTLINE_PUNIT_GRAY) :  DVTImages.imageCache.getImage(DVTImages.OUTLINE_UNIT_GRAY);
				} else if(struct.getFirstLayer() != null){
					image = struct.isPredefined() ? DVTImages.imageCache.getImage(DVTImages.OUTLINE_PUNIT_HALF) : DVTImages.imageCache.getImage(DVTImages.OUTLINE_UNIT);
				} else{
					image = DVTImages.imageCache.getImage(DVTImages.OUTLINE_PUNIT);
				}
			} else {
				if (grayIcon){
					image = struct.isPredefined() ? DVTImages.imageCache.getImage(DVTImages.OUTLINE_PSTRUCT_GRAY) : DVTImages.imageCache.getImage(DVTImages.OUTLINE_STRUCT_GRAY);
				} else if(struct.getFirstLayer() != null && struct.isLike("any_sequence")){
					image = DVTImages.imageCache.getImage(DVTImages.OUTLINE_SEQUENCE);
				} else if(struct.getFirstLayer() != null){
					image = struct.isPredefined() ? DVTImages.imageCache.getImage(DVTImages.OUTLINE_PSTRUCT_HALF) : DVTImages.imageCache.getImage(DVTImages.OUTLINE_STRUCT);
				} else{
					image = DVTImages.imageCache.getImage(DVTImages.OUTLINE_PSTRUCT);
				}
			}
		}
		else if (element instanceof RfStructLayer) {
			layer = (RfStructLayer) element;
			// Layers of a struct like any_sequence get the sequence icon before the like, when and
			// extend checks, and the gray flag is ignored for them.
			if (layer.getStruct() != null && layer.getStruct().isLike("any_sequence")){
				image = DVTImages.imageCache.getImage(DVTImages.OUTLINE_SEQUENCE);
			} else if (layer.isLike()) {
				// For a "like" layer that is also an extend, the unit test uses the owning struct
				// rather than the layer itself, when the layer has one.
				if (layer.isExtend()){
					if (grayIcon){
						image = (layer.getStruct() != null ? layer.getStruct().isUnit() : layer.isUnit()) ? DVTImages.imageCache.getImage(DVTImages.OUTLINE_UNIT_EXTEND_GRAY):DVTImages.imageCache.getImage(DVTImages.OUTLINE_STRUCT_EXTEND_GRAY);
					} else {
						image = (layer.getStruct() != null ? layer.getStruct().isUnit() : layer.isUnit()) ? DVTImages.imageCache.getImage(DVTImages.OUTLINE_UNIT_EXTEND) : DVTImages.imageCache.getImage(DVTImages.OUTLINE_STRUCT_EXTEND);
					}
				} else {
					if (grayIcon){
						image = layer.isUnit() ? DVTImages.imageCache.getImage(DVTImages.OUTLINE_UNIT_GRAY) : DVTImages.imageCache.getImage(DVTImages.OUTLINE_STRUCT_GRAY);
					} else {
						image = layer.isUnit() ? DVTImages.imageCache.getImage(DVTImages.OUTLINE_UNIT) : DVTImages.imageCache.getImage(DVTImages.OUTLINE_STRUCT);
					}
				}
			} else if (layer.isWhen()) {
				// When-layers pick the when icon, unit or struct by the layer's own isUnit.
				if (grayIcon){
					image = layer.isUnit() ? DVTImages.imageCache.getImage(DVTImages.OUTLINE_UNIT_WHEN_GRAY): DVTImages.imageCache.getImage(DVTImages.OUTLINE_STRUCT_WHEN_GRAY);
				} else {
					image = layer.isUnit() ? DVTImages.imageCache.getImage(DVTImages.OUTLINE_UNIT_WHEN) : DVTImages.imageCache.getImage(DVTImages.OUTLINE_STRUCT_WHEN);
				}
			} else {
				// Every other layer, neither like nor when, is shown as an extend.
				if (grayIcon){
					image = layer.isUnit() ? DVTImages.imageCache.getImage(DVTImages.OUTLINE_UNIT_EXTEND_GRAY): DVTImages.imageCache.getImage(DVTImages.OUTLINE_STRUCT_EXTEND_GRAY);
				} else {
					image = layer.isUnit() ? DVTImages.imageCache.getImage(DVTImages.OUTLINE_UNIT_EXTEND) : DVTImages.imageCache.getImage(DVTImages.OUTLINE_STRUCT_EXTEND);
				}
			}
		} else {
			// The superclass receives the wrapper itself, not the unwrapped element.
			image = super.getImage(argElement);
		}

		// A null from any branch falls back to NONE, so callers never get null.
		if (image == null) {
			return DVTImages.imageCache.getImage(DVTImages.NONE);
		}

		// Decoration needs both the wrapper's overlay status and an inherited fDecorator;
		// otherwise the plain icon is returned.
		if (!((AbstractRfTreeElementWrapper)argElement).getOverlayStatus()) {
			return image;
		}

		if (fDecorator != null) {
			return fDecorator.decorateImage(image, argElement);
		}

		return image;
	}

	@Override
	protected String getElementText(Object argElement) {
		// Non-wrapper input yields an empty label, the text counterpart of the NONE icon.
		if (!(argElement instanceof AbstractRfTreeElementWrapper)){
			return "";
		}

		String text = "";
		Object element = ((AbstractRfTreeElementWrapper)argElement).getRfElement();

		if (element instanceof ELanguageElement){
			return LanguageKind.E.VIEW_NAME + " " + ((ELanguageElement)element).getInfo();
		} else 	if (element instanceof AbstractRfTreeElementWrapper){
			// The inner wrapper's element is read as a string, the same node type that getImage
			// shows with NONE.
			text = (String) ((AbstractRfTreeElementWrapper)element).getRfElement();
		} else if (element instanceof String) {
			text = (String) element;
		} else {

			// Named elements and struct layers always get text; method and event layers get text
			// only in UVM browser mode, and any other element yields "".
			if (element instanceof RfNamedElement) {
				text = getElementText2(argElement);

			} else if (element instanceof RfStructLayer) {
				text = getElementText2(argElement);
			} else if(forUVMBrowserMembers && element instanceof RfMethodLayer){
				text = getElementText2(argElement);
			} else if(forUVMBrowserMembers && element instanceof RfEventLayer){
				text = getElementText2(argElement);
			}
		}
		return text;
	}

	/**
	 * Repeats the string checks of getElementText, and returns package elements by bare name
	 * before any preference is read.
	 */
	private String getElementText2(Object argElement) {
		Object element = ((AbstractRfTreeElementWrapper)argElement).getRfElement();
		if (element instanceof AbstractRfTreeElementWrapper){
			return (String)((AbstractRfTreeElementWrapper)element).getRfElement();
		} else if (element instanceof String){
			return (String)element;
		} else if (RfStruct.isPackageElement(element, false)){
			return ((RfStruct)element).getName();
		}

		String text = "";
		// Package prefixes are never added in UVM browser mode. There the definition layer shows
		// only when UVM members are hidden and the definition-layer preference is on.
		boolean prependPkg = !forUVMBrowserMembers && PrefConst.isTypeHierarchyPrependPackage();
		boolean showDefLayer = forUVMBrowserMembers ? (!PrefConst.isUvmComponentsShowUvmMembers() && PrefConst.isUvmComponentsShowDefinitionLayer()) :
			PrefConst.isTypeHierarchyShowDefinitionLayer();

		if (element instanceof RfNamedElement) {
			RfNamedElement namedElement = (RfNamedElement) element;
			if (namedElement instanceof RfStruct && prependPkg){
				// For struct s in package p this gives "p::s" followed by the parameter info from
				// getParametersInfo(true).
				text = DVTStringUtil.concat(((RfStruct) namedElement).getPackageName(), "::", namedElement.getName(), ((RfStruct)namedElement).getParametersInfo(true));
			} else if (namedElement instanceof RfStruct){
				text = DVTStringUtil.concat(namedElement.getName(), ((RfStruct)namedElement).getParametersInfo(true));
			} else if(namedElement instanceof RfMethod){
				RfMethod m = (RfMethod)namedElement;
				// TCMs are marked with a trailing "@", e.g. "run()@" against "get()" for a plain
				// method.
				if (m.isTCM()){
					text = DVTStringUtil.concat(namedElement.getName(), "()@");
				} else {
					text = DVTStringUtil.concat(namedElement.getName(), "()");
				}
			} else if (namedElement instanceof RfType && prependPkg) {
				text = DVTStringUtil.concat(((RfType) namedElement).getPackageName(), "::", namedElement.getName());
			} else {
				text = namedElement.getName();
			}

			// Structs get no port type or definition suffix.
			if (! (namedElement instanceof RfStruct)){
				if (forUVMBrowserMembers && namedElement instanceof RfField && ((RfField)namedElement).isPort()){
					// Text matching whitespacePattern in the type name becomes a space, and the
					// text is cut at the first " using ". A port f of type "simple_port of int
					// using x" becomes "f : simple_port of int".
					String typeInfo = " : " + DVTStringUtil.replaceAll(DVTStringUtil.whitespacePattern, ((RfField)namedElement).getAssociatedFullTypeName(), " ");
					int spaceIndex = typeInfo.indexOf(" using ");
					if (spaceIndex >= 0){
						typeInfo = typeInfo.substring(0, spaceIndex);
					}
					text += typeInfo;
				}

				if (showDefLayer){
					String definition = "";
					if (namedElement instanceof RfStructMember) {
						// The definition is the determinant of the member's full name; other named
						// elements keep an empty definition and show " []".
						definition = ((RfStructMember) namedElement).getFullName().getDeterminant().toString();
					}

					// With a package prefix a member f defined in s of package p reads "f [p::s]".
					if (namedElement instanceof RfStructMember && prependPkg) {
						text = DVTStringUtil.concat(text, " [", ((RfStructMember) namedElement).getPackageName(), "::", definition, "]");
					} else {
						text = DVTStringUtil.concat(text, " [", definition, "]");
					}
				}
			}
		} else if (element instanceof RfStructLayer && prependPkg) {
			// Struct layers use their info string, prefixed with "package::" when the type
			// hierarchy preference asks for it.
			text = DVTStringUtil.concat(((RfStructLayer)element).getPackageName(), "::",((RfStructLayer) element).getInfo());
		} else if (element instanceof RfStructLayer) {
			text = ((RfStructLayer) element).getInfo();
		} else if(element instanceof RfMethodLayer){
			text = getMethodLayerText((RfMethodLayer) element);
		} else if(element instanceof RfEventLayer){
			RfEventLayer eventLayer = (RfEventLayer) element;
			text = eventLayer.getName();

			if (showDefLayer){
				// Event layers take the name of their defining struct layer, without a package.
				String definition = eventLayer.getDefStructLayerName();
				text = DVTStringUtil.concat(text," [", definition, "]");
			}
		}

		return text;
	}

	/**
	 * Reads the UVM preferences directly instead of forUVMBrowserMembers and has its own package
	 * preference, so a prefix can appear here even though prependPkg is always false in UVM mode.
	 */
	private String getMethodLayerText(RfMethodLayer methodLayer){
		String text = "", definition = "";

		RfMethod namedElement = methodLayer.getMethod();

		if (namedElement.isTCM()){
			text = DVTStringUtil.concat(namedElement.getName(), "()@");
		} else {
			text = DVTStringUtil.concat(namedElement.getName(), "()");
		}

		// This is the same test as showDefLayer in UVM browser mode, so method layers follow event
		// layers.
		if (!PrefConst.isUvmComponentsShowUvmMembers() && PrefConst.isUvmComponentsShowDefinitionLayer()) {
			definition = methodLayer.getDefStructLayerName();
			boolean prependPkg2 = PrefConst.isUvmComponentsPrependPackage();

			if (prependPkg2){
				text = DVTStringUtil.concat(text, " [", methodLayer.getPackageName(), "::", definition, "]");
			} else{
				text = DVTStringUtil.concat(text, " [", definition, "]");
			}
		}
		return text;
	}

	/**
	 * Return true if the label provider is to be used for UVM Browser members page.
	 */
	public boolean isForUVMBrowserMembers() {
		return forUVMBrowserMembers;
	}

	/**
	 * @param forUVMBrowserMembers the forUVMBrowserMembers to set
	 */
	public void setForUVMBrowserMembers(boolean forUVMBrowserMembers) {
		// Only later calls see the change; labels already shown stay as they are until the viewer
		// asks again.
		this.forUVMBrowserMembers = forUVMBrowserMembers;
	}

	/**
	 * Defaults to false, which the one-argument constructor leaves as is; true switches text to
	 * UVM preferences and admits method and event layers.
	 */
	private boolean forUVMBrowserMembers;
}
