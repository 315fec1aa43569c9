/*
 * Turns reflection layer elements, wrapped in AbstractRfTreeElementWrapper, into the text and icon
 * of each column of a layers tree or table. getText and getImage show column 0, and getColumnText
 * and getColumnImage choose per column by checking the wrapped element's type in a fixed order.
 * Text columns hold the name, the defining struct layer, the layer comment, the package, the
 * module and the start line. Subclasses supply the SLN mode flag, the image for a module file, the
 * quick-layers-view flag and text trimming, and these change both labels and icons.
 */
package ro.evvono.edt.base.model.reflection.views;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.model.reflection.RfConstraintLayer;
import ro.evvono.edt.base.model.reflection.RfCoverLayer;
import ro.evvono.edt.base.model.reflection.RfDefElement;
import ro.evvono.edt.base.model.reflection.RfDummyElement;
import ro.evvono.edt.base.model.reflection.RfEventLayer;
import ro.evvono.edt.base.model.reflection.RfExpectLayer;
import ro.evvono.edt.base.model.reflection.RfField;
import ro.evvono.edt.base.model.reflection.RfFieldLayer;
import ro.evvono.edt.base.model.reflection.RfMacroLayer;
import ro.evvono.edt.base.model.reflection.RfMethodLayer;
import ro.evvono.edt.base.model.reflection.RfMethodTypeLayer;
import ro.evvono.edt.base.model.reflection.RfModule;
import ro.evvono.edt.base.model.reflection.RfOnEventLayer;
import ro.evvono.edt.base.model.reflection.RfSLNTokenField;
import ro.evvono.edt.base.model.reflection.RfScalarTypeLayer;
import ro.evvono.edt.base.model.reflection.RfSpecman;
import ro.evvono.edt.base.model.reflection.RfStruct;
import ro.evvono.edt.base.model.reflection.RfStructLayer;

public abstract class ELayersViewLabelProviderCommon extends ELabelProvider 
{

		protected ELayersViewLabelProviderCommon(IEPluginConfig config)
		{
			super(config);
		}
		
		@Override
		public String getText(Object element) 
		{
			// getColumnText returns null for anything that is not a tree wrapper, so this maps
			// that case to an empty label.
			String result = getColumnText(element, 0);
			if (result == null) return ""; else return result;
		}
		
		@Override
		public Image getImage(Object element) 
		{
			// May return null when the wrapped element has no matching icon; the viewer then shows
			// no image.
			return getColumnImage(element, 0);
		}
		
		/**
		 * Only columns 0, 1, 3 and 4 can get an icon; columns 2, 5 and any other index return
		 * null. Only column 0 icons can be decorated with an overlay.
		 */
		public Image getColumnImage(Object element, int columnIndex) 
		{
			Image result = null;
			if (!(element instanceof AbstractRfTreeElementWrapper)) return result;
			final AbstractRfTreeElementWrapper elWrapper = ((AbstractRfTreeElementWrapper)element);
			Object obj = elWrapper.getRfElement();
			// A language element gets its icon only in column 0. In other columns it goes on to
			// the column checks below and gets no type icon.
			if (obj instanceof ELanguageElement && columnIndex == 0)
			{
				if (isInSLNMode())
					result = DVTImages.imageCache.getImage(DVTImages.SLN_LANGUAGE);
				else
					result = DVTImages.imageCache.getImage(DVTImages.E_LANGUAGE);
				return result;
			}
			if (columnIndex == 0)
			{
				if (obj instanceof RfMethodTypeLayer) 
				{
					result = DVTImages.imageCache.getImage(DVTImages.METHOD_TYPE);
				}
				else if (obj instanceof RfStructLayer) 
				{
					RfStruct struct;					
					RfStructLayer structLayer = (RfStructLayer)obj;	
					
					struct = structLayer.getStruct();
					// In column 0 the sequence check comes first, so a struct like any_sequence
					// shows the sequence icon whether its layer is an is, when or extend layer.
					if (struct != null && struct.isLike("any_sequence"))
						result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_SEQUENCE); 
					else if (structLayer.isIs())
					{
						// For an "is" layer, SDL and SLN kinds are checked before unit versus
						// struct. The order decides the icon when more than one flag is true: a
						// struct that is both an SDL agent and an SLN token shows the agent icon.
						if(struct != null && struct.isSDLAgent() == true)
							result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_SDL_AGENT);
						else if(struct != null && struct.isSDLScenario() == true)
							result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_SDL_SCENARIO);
						else if(struct != null && struct.isSDLRole() == true)
							result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_SDL_ROLE);
						else if(struct != null && struct.isSLNToken() == true)
							result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_SLN_TOKEN);
						else if(struct != null && struct.isSLNComponent() == true)
							result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_SLN_COMPONENT);
						else if(struct != null && struct.isSLNAction() == true)
							result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_SLN_ACTION);
						else if (structLayer.isUnit())
							result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_UNIT);
						else
							result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_STRUCT);
					}
					else if (structLayer.isWhen())
					{
						// A when layer checks only the SDL agent and scenario kinds, so SLN
						// tokens, components and actions fall through to the unit or struct when
						// icon.
						if(struct != null && struct.isSDLAgent() == true)
							result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_SDL_AGENT);
						else if(struct != null && struct.isSDLScenario() == true)
							result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_SDL_SCENARIO);
						else if (structLayer.isUnit())
							result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_UNIT_WHEN);
						else
							result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_STRUCT_WHEN);
					}
					else
					{
						// Layers that are neither "is" nor "when" use the _EXTEND icon variants
						// for SLN kinds, units and structs.
						if(struct != null && struct.isSDLAgent() == true)
							result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_SDL_AGENT);
						else if(struct != null && struct.isSDLScenario() == true)
							result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_SDL_SCENARIO);
						else if(struct != null && struct.isSLNToken() == true)
							result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_SLN_TOKEN_EXTEND);
						else if(struct != null && struct.isSLNComponent() == true)
							result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_SLN_COMPONENT_EXTEND);
						else if(struct != null && struct.isSLNAction() == true)
							result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_SLN_ACTION_EXTEND);
						else if (structLayer.isUnit())
							result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_UNIT_EXTEND);
						else
							result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_STRUCT_EXTEND);
					}
				}
				else if (obj instanceof RfScalarTypeLayer)
				{
					RfScalarTypeLayer scalarTypeLayer = ((RfScalarTypeLayer)obj);
					if (scalarTypeLayer.isExtend())
					{
						result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_TYPE_EXTEND);
					}
					else
					{
						result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_TYPE);
					}
				}
				else if (obj instanceof RfMethodLayer)
				{
					result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_METHOD);
				}
				else if (obj instanceof RfFieldLayer)
				{
					RfFieldLayer fieldLayer = (RfFieldLayer)obj;
					RfField field = fieldLayer.getField();
					String associatedTypeName = field.getAssociatedTypeName();
					// 1 = in, 2 = out
					int direction = fieldLayer.getField().getDirection();
					
					// SLN token fields show an icon only for direction 1 or 2; any other direction
					// leaves result null, so no icon is shown.
					if(field instanceof RfSLNTokenField)
					{
						if (direction == 1) {
							result = DVTImages.imageCache.getImage(DVTImages.PORT_SIMPLE_IN);
						}
						else if (direction == 2) {
							result = DVTImages.imageCache.getImage(DVTImages.PORT_SIMPLE_OUT);
						}
					}					
					else if (associatedTypeName.equals("any_simple_port"))
					{
						// Simple and event ports have three cases: 1 is in, 2 is out, and any
						// other value, for example 0, is inout.
						if (direction == 1)
						{
							result = DVTImages.imageCache.getImage(DVTImages.PORT_SIMPLE_IN);
						}
						else if (direction == 2)
						{
							result = DVTImages.imageCache.getImage(DVTImages.PORT_SIMPLE_OUT);
						}
						else
						{
							result = DVTImages.imageCache.getImage(DVTImages.PORT_SIMPLE_INOUT);
						}
					}		
					else if (associatedTypeName.equals("any_event_port"))
					{
						if (direction == 1)
						{
							result = DVTImages.imageCache.getImage(DVTImages.PORT_EVENT_IN);
						}
						else if (direction == 2)
						{
							result = DVTImages.imageCache.getImage(DVTImages.PORT_EVENT_OUT);
						}
						else
						{
							result = DVTImages.imageCache.getImage(DVTImages.PORT_EVENT_INOUT);
						}
					}
					else if (associatedTypeName.equals("any_buffer_port"))
					{
						// Buffer, method and TLM ports have only two cases: any direction other
						// than 1 shows the out icon, so direction 0 on a buffer port gives
						// PORT_BUFFER_OUT.
						if (direction == 1)
						{
							result = DVTImages.imageCache.getImage(DVTImages.PORT_BUFFER_IN);
						}
						else
						{
							result = DVTImages.imageCache.getImage(DVTImages.PORT_BUFFER_OUT);
						}
					}	
					else if (associatedTypeName.equals("any_method_port"))
					{
						if (direction == 1)
						{
							result = DVTImages.imageCache.getImage(DVTImages.PORT_METHOD_IN);
						}
						else
						{
							result = DVTImages.imageCache.getImage(DVTImages.PORT_METHOD_OUT);
						}
					}	
					else if (RfSpecman.isTLMPort(associatedTypeName))
					{
						if (direction == 1)
						{
							result = DVTImages.imageCache.getImage(DVTImages.PORT_INTERFACE_IN);
						}
						else
						{
							result = DVTImages.imageCache.getImage(DVTImages.PORT_INTERFACE_OUT);
						}
					}	
					else
					{
						// Fields that are not ports are shown as unit instances or as plain
						// fields.
						if (fieldLayer.isInstance())
						{
							result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_UNIT_INSTANCE);	
						}
						else
						{
							result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_FIELD);
						}
					}
				}
				else if (obj instanceof RfOnEventLayer)
				{
					result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_ON_EVENT);
				}
				else if (obj instanceof RfCoverLayer)
				{
					result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_COVER);
				}
				else if (obj instanceof RfExpectLayer)
				{
					result = DVTImages.imageCache.getImage(DVTImages.EXPECT);
				}
				else if (obj instanceof RfConstraintLayer)
				{
					result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_CONSTRAINT);
				}
				else if (obj instanceof RfEventLayer)
				{
					result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_EVENT);
				}
				else if (obj instanceof RfMacroLayer)
				{
					// Preprocessor macros map to four icons from two flags: conditional with undef
					// gives IFNDEF, conditional alone gives IFDEF, undef alone gives UNDEF, and
					// neither gives DEFINE.
					if (((RfMacroLayer)obj).isPreprocessing())
					{
						if (((RfMacroLayer)obj).isConditional())
						{
							if (((RfMacroLayer)obj).isUndef())
							{
								result = DVTImages.imageCache.getImage(DVTImages.PREPROC_IFNDEF);
							}
							else
							{
								result = DVTImages.imageCache.getImage(DVTImages.PREPROC_IFDEF);
							}
						}
						else
						{
							if (((RfMacroLayer)obj).isUndef())
							{
								result = DVTImages.imageCache.getImage(DVTImages.PREPROC_UNDEF);
							}
							else
							{
								result = DVTImages.imageCache.getImage(DVTImages.PREPROC_DEFINE);
							}
						}
					}
					else
					{
						// Other macros are split into declarations and instances, each with an "as
						// computed" variant.
						if (((RfMacroLayer)obj).isDeclaration())
						{
							if (((RfMacroLayer)obj).getMacro().isAsComputed())
							{
								result = DVTImages.imageCache.getImage(DVTImages.DEFINE_AS_COMPUTED);
							}
							else
							{
								result = DVTImages.imageCache.getImage(DVTImages.DEFINE_AS);
							}
						}
						else
						{
							if (((RfMacroLayer)obj).getMacro().isAsComputed())
							{
								result = DVTImages.imageCache.getImage(DVTImages.DEFINE_INSTANCE_AS_COMPUTED);
							}
							else
							{
								result = DVTImages.imageCache.getImage(DVTImages.DEFINE_AS_INSTANCE);
							}
						}
					}
				}		
				else if (obj instanceof RfModule)
				{
					result = DVTImages.imageCache.getImage(isInSLNMode() ? 
							DVTImages.DESC_SLN_MODULE : DVTImages.DESC_E_MODULE);
				}
				// Without overlay status the plain icon is returned. With it, the icon is
				// decorated only when both the image and fDecorator exist; otherwise the
				// undecorated result, which may be null, is returned at the end.
				if (!elWrapper.getOverlayStatus()) return result;
				// add overlay
				if ( result != null && fDecorator != null ) 
					return fDecorator.decorateImage( result, element );			
			}
			else if (columnIndex == 1)
			{
				// Column 1 shows the icon of the struct layer that defines a method, field or
				// event. Every other element type gets no icon here.
				if (obj instanceof RfMethodLayer)
				{
					obj = ((RfMethodLayer)obj).getStructLayer();
				}
				else if (obj instanceof RfFieldLayer)
				{
					obj = ((RfFieldLayer)obj).getStructLayer();
				}
				else if (obj instanceof RfEventLayer)
				{
					obj = ((RfEventLayer)obj).getStructLayer();
				}
				else
				{
					return result;
				}
				// is struct layer
				if (obj instanceof RfStructLayer)
				{
					RfStruct struct;					
					RfStructLayer structLayer = (RfStructLayer)obj;	
					
					struct = structLayer.getStruct();
					// The order here differs from column 0: SLN and SDL kinds are checked before
					// the sequence check. So a token struct that is also like any_sequence shows
					// the token icon in column 1 but the sequence icon in column 0.
					if(struct != null && struct.isSLNToken() == true)
							result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_SLN_TOKEN);
					else if(struct != null && struct.isSDLAgent() == true)
						result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_SDL_AGENT);
					else if(struct != null && struct.isSDLScenario() == true)
						result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_SDL_SCENARIO);
					else if(struct != null && struct.isSLNComponent() == true)
						result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_SLN_COMPONENT);
					else if(struct != null && struct.isSLNAction() == true)
						result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_SLN_ACTION);
					else if (struct != null && struct.isLike("any_sequence"))
						result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_SEQUENCE); 
					else if (structLayer.isIs())
					{
						if (structLayer.isUnit())
							result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_UNIT);
						else
							result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_STRUCT);
					}
					else if (structLayer.isWhen())
					{
						if (structLayer.isUnit())
							result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_UNIT_WHEN);
						else
							result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_STRUCT_WHEN);
					}
					else
					{
						if (structLayer.isUnit())
							result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_UNIT_EXTEND);
						else
							result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_STRUCT_EXTEND);
					}
				}
				if (!elWrapper.getOverlayStatus()) return result;
			}
			else if (columnIndex == 3)
			{
				// Every wrapped element gets the package icon in column 3, whatever its type.
				result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_PACKAGE);
			}
			else if (columnIndex == 4)
			{
				IFile ifile = null;
				// Only RfDefElement rows get an image in column 4, matching the text column. The
				// cast of the adapter to IFile assumes the module resource is a file.
				if (!(obj instanceof RfDefElement)) return result;
				if (((RfDefElement)obj).getLayerModule() != null)
					 ifile = (IFile)((RfDefElement)obj).getLayerModule().getInternalAdapter(IResource.class);
				// A gray module icon is used when there is no layer module or it has no resource
				// adapter; SLN mode picks the SLN variant.
				if (ifile == null)
				{
					result = DVTImages.imageCache.getImage(
							isInSLNMode() ? DVTImages.DESC_SLN_MODULE_GRAY : DVTImages.DESC_E_MODULE_GRAY);
				}
				else
				{
					// The subclass chooses the icon when the module is backed by a workspace file.
					result = getColumnImageForModule(ifile);
				}
				if (!elWrapper.getOverlayStatus()) return result;
			}
			return result;
		}
		
		/**
		 * Returns null for non-wrapper elements and "" as the default. RfDefElement rows fill
		 * every column from 0 to 5, while modules and dummy elements fill only column 0.
		 */
		public String getColumnText(Object element, int columnIndex) 
		{
			String result = "";
			if (!(element instanceof AbstractRfTreeElementWrapper)) return null;
			final AbstractRfTreeElementWrapper elWrapper = ((AbstractRfTreeElementWrapper)element);
			Object obj = elWrapper.getRfElement();
			if (obj instanceof ELanguageElement && columnIndex == 0)
			{
				// The language element's info is cast to String, so it must hold a String or be
				// null.
				result = (String) ((ELanguageElement)obj).getInfo();
				return result;
			}			
			if (obj instanceof RfDefElement)
			{
				RfDefElement rde = (RfDefElement)obj;
				switch (columnIndex) 
				{
					case 0:
						if (obj instanceof RfMacroLayer)
						{
							String s = ((RfMacroLayer) obj).getMacroInstanceStringLiteral();
							// Newlines are first replaced by spaces, then whitespacePattern
							// matches are replaced by one space, so a multi-line macro instance
							// fits on one row.
							if (s != null)
								result = DVTStringUtil.replaceAll(DVTStringUtil.whitespacePattern, DVTStringUtil.replaceAll(DVTStringUtil.newlinePattern, s, " "), " ");
							else 
							{  
								//if the instance doesn't have a string literal, 
								//then it's got a full name  
								String name = ((RfMacroLayer) obj).getFullName();
								if (name != null)
									result = name;
							}
						}
						else
						{
							result = rde.getInfo();
							if (obj instanceof RfScalarTypeLayer)
							{
								// A scalar type with no info shows as name plus "[]"; for example,
								// a type named color gives "color : []".
								if (result == null) result = "[]";
								result = rde.getNamedElement().getName() + " : " + result;
							}
						}
						// Trimming happens before the line suffix is added, so " @N" is never cut
						// off by the 1000-character limit.
						result = trimText(result, 1000, true);
						if (isUsedByQuickLayersView())
						{
							// The line number is shown unless the SHOW_LINE_NUMBERS attribute is
							// exactly "false"; a missing or any other value adds it, giving for
							// example "foo @42".
							if (elWrapper.getAdditionalInfo(IDVTElementWrapper.Attribute.SHOW_LINE_NUMBERS) == null || 
									!elWrapper.getAdditionalInfo(IDVTElementWrapper.Attribute.SHOW_LINE_NUMBERS).equals("false"))
								result += " @" + rde.getStartLine();
						}
						break;
					case 1:
						// Definitions other than methods, fields and events leave the struct layer
						// column empty.
						result = "";
						if (obj instanceof RfMethodLayer)
							result = ((RfMethodLayer)obj).getDefStructLayerName();
						else if (obj instanceof RfFieldLayer)
							result = ((RfFieldLayer)obj).getDefStructLayerName();
						else if (obj instanceof RfEventLayer)
							result = ((RfEventLayer)obj).getDefStructLayerName();
						break;	
					case 2:
						String comment = rde.getLayerComment();
						result = comment == null ? "" : comment;
						// Layer comments are cut to 100 characters, which is tighter than the name
						// column limit.
						result = trimText(result, 100, true);
						break;
					case 3:
						result = rde.getPackageName();
						break;
					case 4:
						// The column stays empty when the definition has no layer module.
						if (rde.getLayerModule() != null)
							result = rde.getLayerModule().getName();
						break;						
					case 5:
						result = Integer.toString(rde.getStartLine());
						break;
					// Unknown column indexes give an empty string, not null.
					default:
						break;
				}
			}
			else if (obj instanceof RfModule && columnIndex == 0)
			{
				// A module's name appears only in column 0; its other columns stay empty.
				result = ((RfModule)obj).getName();
			}
			else if (obj instanceof RfDummyElement && columnIndex == 0)
			{
				result = ((RfDummyElement)obj).getName();
			}
			return result;
		}
		
		/**
		 * True selects the SLN variants of the language and module icons instead of the e
		 * variants.
		 */
		protected abstract boolean isInSLNMode();
		/**
		 * Gives the column 4 icon for a definition whose module resolves to a file.
		 */
		protected abstract Image getColumnImageForModule(IFile ifile);
		protected abstract boolean isUsedByQuickLayersView();
		
		/**
		 * Sets the flag that isUsedByQuickLayersView reports.
		 */
		public abstract void setUsedByQuickLayersView(boolean state);
		/**
		 * Called with a threshold of 1000 for column 0 names and 100 for column 2 comments, with
		 * allowMultilineTooltip set to true both times.
		 */
		public abstract String trimText(String text, int treshold, boolean allowMultilineTooltip);
}
