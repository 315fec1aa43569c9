/*
 * Supplies icons and text for the rows of a VHDL layers table, which has a name, enclosing-scope,
 * comment, file and line column, and for its quick-layers variant. Each row is an
 * RfTreeElementWrapper around a VHDL language node, a definition element (RfDefElement) or, in
 * quick mode, a bare reflection element. getColumnImage and getColumnText dispatch on that wrapped
 * object and on the column index. Elements with no dedicated icon or text go to a shared
 * TypesViewLabelProvider. The quick-layers flag, set through setUsedByQuickLayersView, switches
 * both methods to their quick-mode behaviour.
 */
package ro.evvono.vhdldt.model.reflection.views;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.vhdldt.model.reflection.RfArchitecture;
import ro.evvono.vhdldt.model.reflection.RfConfiguration;
import ro.evvono.vhdldt.model.reflection.RfDefElement;
import ro.evvono.vhdldt.model.reflection.RfEntity;
import ro.evvono.vhdldt.model.reflection.RfFileDef;
import ro.evvono.vhdldt.model.reflection.RfFunction;
import ro.evvono.vhdldt.model.reflection.RfFunctionsHolder;
import ro.evvono.vhdldt.model.reflection.RfLibrary;
import ro.evvono.vhdldt.model.reflection.RfNamedElement;
import ro.evvono.vhdldt.model.reflection.RfPackage;
import ro.evvono.vhdldt.model.reflection.RfPackageBody;
import ro.evvono.vhdldt.model.reflection.RfProcess;
import ro.evvono.vhdldt.model.reflection.RfVariable;

public class VhdlLayersViewLabelProvider extends VhdlLabelProvider {

	/** Thread-safe flag */
	private AtomicBoolean fUsedByQuickLayersView = new AtomicBoolean(false);
	/**
	 * Fallback provider, created once in the constructor, for elements that have no icon or text
	 * of their own here.
	 */
	private TypesViewLabelProvider fTypesViewLabelProvider = null;

	public void setUsedByQuickLayersView(boolean usedByQuickLayersView) {
		fUsedByQuickLayersView.set(usedByQuickLayersView);
	}

	public VhdlLayersViewLabelProvider() {
		fTypesViewLabelProvider = new TypesViewLabelProvider();
	}

	@Override
	public Image getImage(Object element) {
		// A plain tree viewer asks for one image, so it gets the first-column image.
		return getColumnImage(element, 0);
	}

	@Override
	public Image getColumnImage(Object element, int columnIndex) {

		Image result = null;
		if (!(element instanceof RfTreeElementWrapper)) {
			// Anything that is not a wrapper gets the blank image rather than null.
			return DVTImages.imageCache.getImage(DVTImages.NONE);
		}

		RfTreeElementWrapper wrapper = (RfTreeElementWrapper) element;
		Object rfElement = wrapper.getRfElement();

		// The language node has an icon only in the name column; in other columns it falls through
		// to later checks.
		if (rfElement instanceof VhdlLanguageElement && columnIndex == 0) {
			return DVTImages.imageCache.getImage(DVTImages.VHDL_LANGUAGE);
		}

		// Non-definition elements only reach this branch in quick layers mode; otherwise the
		// language node gets the NONE image and other elements are cast to RfDefElement below.
		if (!(rfElement instanceof RfDefElement) && fUsedByQuickLayersView.get()) {
			// In quick mode an architecture returns its outline icon directly, without the
			// fallback provider.
			if (rfElement instanceof RfArchitecture) {
				return DVTImages.imageCache.getImage(DVTImages.OUTLINE_ARCHITECTURE);
			} else if (rfElement instanceof RfEntity) {
				result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_ENTITY);
			} else if (rfElement instanceof RfLibrary) {
				result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_LIBRARY);
			} else if (rfElement instanceof RfPackage) {
				result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_PACKAGE);
			} else if (rfElement instanceof RfPackageBody) {
				result = DVTImages.imageCache.getImage(DVTImages.PACKAGE_BLUE);
			} else if (rfElement instanceof RfProcess) {
				result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_PROCESS);
			}
			return fTypesViewLabelProvider.getImage(element);
		}

		if (rfElement instanceof VhdlLanguageElement) {
			return DVTImages.imageCache.getImage(DVTImages.NONE);
		}

		// Past this point every element is a definition, and its icon follows the type of the
		// named element it defines.
		RfDefElement defElement = (RfDefElement) rfElement;
		RfNamedElement namedElement = defElement.getNamedElement();
		if (columnIndex == 0) {
			// A file definition shows the VHDL module icon, gray when the file has no workspace
			// IFile.
			if (fUsedByQuickLayersView.get() && defElement instanceof RfFileDef) {
				IFile file = (IFile) defElement.getFileAdapter();
				if (file != null) {
					result = DVTImages.imageCache.getImage(DVTImages.DESC_VHDL_MODULE);
					IContainer parent = file.getParent();
					// Walks up from the file's folder, stopping at the project, and uses the
					// linked icon if any folder on the way is linked; for example
					// project/src/ext/a.vhd with ext linked gets DESC_VHDL_MODULE_LINKED.
					while (parent != null && !(parent instanceof IProject)) {
						if (parent.isLinked()) {
							result = DVTImages.imageCache.getImage(DVTImages.DESC_VHDL_MODULE_LINKED);
							break;
						}
						parent = parent.getParent();
					}
				} else {
					result = DVTImages.imageCache.getImage(DVTImages.DESC_VHDL_MODULE_GRAY);
				}
			} else if (namedElement instanceof RfFunction) {
				result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_FUNCTION);
			} else if (namedElement instanceof RfArchitecture) {
				result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_ARCHITECTURE);
			} else if (namedElement instanceof RfEntity) {
				result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_ENTITY);
			} else if (namedElement instanceof RfLibrary) {
				result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_LIBRARY);
			} else if (namedElement instanceof RfPackage) {
				result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_PACKAGE);
			} else if (namedElement instanceof RfPackageBody) {
				result = DVTImages.imageCache.getImage(DVTImages.PACKAGE_BLUE);
			} else if (namedElement instanceof RfProcess) {
				result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_PROCESS);
			} else {
				result = fTypesViewLabelProvider.getImage(new RfTreeElementWrapper(namedElement));
			}
			// fDecorator, inherited from the parent provider, overlays decorations on the icon
			// using the original wrapper.
			if (result != null && fDecorator != null) {
				result = fDecorator.decorateImage(result, element);
				return result;
			}
		} else if (columnIndex == 1) {
			// The scope column shows the owner of the definition; a functions holder is skipped so
			// the icon is that of the unit holding it.
			RfNamedElement enclosing = defElement.getNamedElement().getEnclosingScope();
			if (enclosing instanceof RfFunctionsHolder) {
				enclosing = enclosing.getEnclosingScope();
			}

			if (enclosing instanceof RfFunction) {
				result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_FUNCTION);
			} else if (enclosing instanceof RfArchitecture) {
				result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_ARCHITECTURE);
			} else if (enclosing instanceof RfEntity) {
				result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_ENTITY);
			} else if (enclosing instanceof RfLibrary) {
				result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_LIBRARY);
			} else if (enclosing instanceof RfPackage) {
				result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_PACKAGE);
			} else if (enclosing instanceof RfPackageBody) {
				result = DVTImages.imageCache.getImage(DVTImages.PACKAGE_BLUE);
			} else if (enclosing instanceof RfProcess) {
				result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_PROCESS);
			} else {
				result = fTypesViewLabelProvider.getImage(new RfTreeElementWrapper(enclosing));
			}
			if (result != null) {
				return result;
			}
		} else if (columnIndex == 3) {
			// The file column uses the file of the definition, with the same linked-folder walk as
			// the name column.
			IFile file = (IFile) defElement.getDefFile().getFileAdapter();
			if (file != null) {
				result = DVTImages.imageCache.getImage(DVTImages.DESC_VHDL_MODULE);
				IContainer parent = file.getParent();
				while (parent != null && !(parent instanceof IProject)) {
					if (parent.isLinked()) {
						result = DVTImages.imageCache.getImage(DVTImages.DESC_VHDL_MODULE_LINKED);
						break;
					}
					parent = parent.getParent();
				}
			} else {
				result = DVTImages.imageCache.getImage(DVTImages.DESC_VHDL_MODULE_GRAY);
			}
			if (result != null) {
				return result;
			}
		}

		return null;
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		String result = "";

		// Non-wrapper elements give null here; getText turns that into an empty string.
		if (!(element instanceof RfTreeElementWrapper)) {
			return null;
		}

		RfTreeElementWrapper wrapper = (RfTreeElementWrapper) element;
		Object rfElement = wrapper.getRfElement();

		if (rfElement instanceof VhdlLanguageElement && columnIndex == 0) {
			// The language node's info object is taken to be its display string.
			return (String) ((VhdlLanguageElement) rfElement).getInfo();
		}

		if (!(rfElement instanceof RfDefElement) && fUsedByQuickLayersView.get()) {
			if (rfElement instanceof RfArchitecture || rfElement instanceof RfConfiguration) {
				// Architectures and configurations show their qualified name instead of the
				// fallback text.
				return ((RfNamedElement) rfElement).getQualifiedName();
			}

			return fTypesViewLabelProvider.getText(element);
		}

		if (rfElement instanceof VhdlLanguageElement) {
			// The language node has text only in the name column; other columns are empty.
			return result;
		}

		RfDefElement defElement = (RfDefElement) rfElement;
		RfNamedElement namedElement = defElement.getNamedElement();
		switch (columnIndex) {
		case 0:
			// first column
			String retType;

			if (fUsedByQuickLayersView.get() && defElement instanceof RfFileDef) {
				// file element
				IFile file = (IFile) defElement.getFileAdapter();
				if (file != null) {
					result = file.getName();
				}
			} else if (namedElement instanceof RfFunction) {
				result = defElement.getName();
				RfFunction func = (RfFunction) namedElement;

				List<RfVariable> args = func.getArguments();
				StringBuilder argsStr = new StringBuilder("(");
				if (args != null && !args.isEmpty()) {
					for (int i = 0; i < args.size(); i++) {
						argsStr.append(args.get(i).getName());

						// get argument type
						IRfNamedElement associatedType = args.get(i).getAssociatedType();
						if (associatedType != null) {
							argsStr.append(" " + associatedType.getName());
						}

						// A separator goes after every argument except the last.
						if (i < args.size() - 1) {
							argsStr.append(", ");
						}
					}
				}

				argsStr.append(")");

				retType = "";

				// get the return type
				IRfNamedElement assocType = ((RfFunction) namedElement).getAssociatedType();

				if (assocType != null) {
					retType = assocType.getName() + " ";
				}

				result = retType + result + argsStr.toString();
				if (fUsedByQuickLayersView.get()) {
					// Line numbers are shown unless the wrapper's SHOW_LINE_NUMBERS attribute is
					// exactly "false"; a missing attribute counts as shown.
					if (wrapper.getAdditionalInfo(IDVTElementWrapper.Attribute.SHOW_LINE_NUMBERS) == null
							|| !wrapper.getAdditionalInfo(IDVTElementWrapper.Attribute.SHOW_LINE_NUMBERS).equals("false")) {
						result = result + " @" + Integer.toString(defElement.getStartLine());
					}
				}
			} else {
				result = defElement.getName();
				if (fUsedByQuickLayersView.get()) {
					if (wrapper.getAdditionalInfo(IDVTElementWrapper.Attribute.SHOW_LINE_NUMBERS) == null
							|| !wrapper.getAdditionalInfo(IDVTElementWrapper.Attribute.SHOW_LINE_NUMBERS).equals("false")) {
						result = result + " @" + Integer.toString(defElement.getStartLine());
					}
				}
			}
			// Long names and signatures are shortened to the 1000-character limit passed to
			// abbreviateText.
			result = ViewsUtils.abbreviateText(result, 1000, true);
			break;

		case 1:
			RfNamedElement enclosing = defElement.getNamedElement().getEnclosingScope();
			if (enclosing instanceof RfFunctionsHolder) {
				enclosing = enclosing.getEnclosingScope();
			}

			// anonymous enclosing scopes are shown as [anonymous]
			result = "";
			// Architectures and configurations are named by their qualified name, anonymous scopes
			// by a placeholder, and a missing scope leaves the cell empty.
			if (enclosing instanceof RfArchitecture || enclosing instanceof RfConfiguration) {
				result = enclosing.getQualifiedName();
			} else if (enclosing != null) {
				result = enclosing.isAnonymous() ? "[anonymous]" : enclosing.getName();
			}
			break;

		case 2:
			String comment = defElement.getDefComment();
			result = comment == null ? "" : comment;
			// Definition comments are shortened to a 100-character limit, and a missing comment
			// becomes an empty cell.
			result = ViewsUtils.abbreviateText(result, 100, true);
			break;

		case 3:
			result = defElement.getDefFile().getName();
			break;

		case 4:
			result = Integer.toString(defElement.getStartLine());
			break;
		}
		return result;
	}

	@Override
	public String getText(Object element) {
		// Tree labels use the first-column text, with null mapped to an empty string.
		String result = getColumnText(element, 0);

		if (result == null) {
			return "";
		} else {
			return result;
		}
	}

}
