/*
 * Produces the icon and text for each of five columns of rows that wrap reflection definition
 * elements: name, enclosing scope, comment, file and start line. Rows must be RfTreeElementWrapper
 * instances; anything else gets the NONE image and empty text. A language node row shows its own
 * icon and name in column 0 only. The quick-layers flag, set through setUsedByQuickLayersView,
 * changes icons and text alike: non-definition elements are handed to a TypesViewLabelProvider,
 * file definitions get a file icon, and names get a start-line suffix. getImage and getText are
 * the column-0 shortcuts.
 */
package ro.evvono.vlogdt.model.reflection.views;

import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.reflection.IRfTypeElement;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.model.reflection.RfCheckerDef;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfClassDef;
import ro.evvono.vlogdt.model.reflection.RfConstraintDef;
import ro.evvono.vlogdt.model.reflection.RfCovergroupDef;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFieldDef;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfFunctionDef;
import ro.evvono.vlogdt.model.reflection.RfInterface;
import ro.evvono.vlogdt.model.reflection.RfInterfaceDef;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfModuleDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPackage;
import ro.evvono.vlogdt.model.reflection.RfPackageDef;
import ro.evvono.vlogdt.model.reflection.RfPrimitiveDef;
import ro.evvono.vlogdt.model.reflection.RfProgram;
import ro.evvono.vlogdt.model.reflection.RfProgramDef;
import ro.evvono.vlogdt.model.reflection.RfTypeAliasDef;
import ro.evvono.vlogdt.parser.VlogMacroInfo;

public class VlogLayersViewLabelProvider extends VlogLabelProvider {
    
    /**
     * Read on every image and text request; an AtomicBoolean lets the flag be flipped on one
     * thread and seen at once on another. The default false gives plain layers-view labels.
     */
    private AtomicBoolean fUsedByQuickLayersView = new AtomicBoolean(false);
    /**
     * Supplies labels for non-definition elements, but only while the quick-layers flag is set.
     */
    private TypesViewLabelProvider fTypesViewLabelProvider = new TypesViewLabelProvider();
    
    /**
     * Takes effect from the next label request; nothing here refreshes labels already shown.
     */
    public void setUsedByQuickLayersView(boolean value) {
        fUsedByQuickLayersView.set(value);
    }
    
    @Override
    public Image getImage(Object element) {
        // Callers with a single label per element get the column-0 icon.
        return getColumnImage(element, 0);
    }
    
    /**
     * Returns an image for every input; the order of the branches below decides which rule wins
     * when an element matches more than one.
     */
    public Image getColumnImage(Object wrapper, int columnIndex) {
        Image result = null;
        // Anything other than an RfTreeElementWrapper has no reflection element to inspect, so it
        // gets the blank NONE image rather than null.
        if (!(wrapper instanceof RfTreeElementWrapper)) {
            return DVTImages.imageCache.getImage(DVTImages.NONE);
        }
        
        RfTreeElementWrapper rfWrapper = (RfTreeElementWrapper) wrapper;
        Object element =  rfWrapper.getRfElement();
        // The language node only has an image in column 0; in other columns it gets the NONE
        // image outside quick-layers mode.
        if (element instanceof VlogLanguageElement && columnIndex == 0) {
            return DVTImages.imageCache.getImage(DVTImages.VLOG_LANGUAGE);
        } else if (!(element instanceof RfDefElement) && 
                fUsedByQuickLayersView.get()) {
            // In quick-layers mode, non-definition elements take their icon from the types view
            // provider in every column.
            return fTypesViewLabelProvider.getImage(wrapper);
        } else if (element instanceof VlogLanguageElement) {
            return DVTImages.imageCache.getImage(DVTImages.NONE);
        }
        
        // Past the checks above, the element is treated as a definition, and its kind picks the
        // icon for the requested column.
        RfDefElement defElement = (RfDefElement) element;
        if (columnIndex == 0) {
            // Macros are recognised through the named element, not the def class, and split into
            // undef and define icons.
            if (defElement instanceof RfDefElement && 
                    defElement.getNamedElement() instanceof VlogMacroInfo) {
                VlogMacroInfo macroInfo = (VlogMacroInfo)defElement.getNamedElement(); 
                if (macroInfo.isUndef()) {
                    result = DVTImages.imageCache.getImage(DVTImages.PREPROC_UNDEF);
                } else {
                    result = DVTImages.imageCache.getImage(DVTImages.PREPROC_DEFINE);
                }
                
            } else if (defElement instanceof RfCovergroupDef) {
                result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_COVERGROUP);
            } else if (defElement instanceof RfClassDef) {
                // The named element of a class def is cast to RfClass so that interface classes
                // get their own icon.
                if (((RfClass)((RfClassDef)element).getNamedElement()).isInterfaceClass()) {
                    result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_INTERFACE_CLASS);
                } else {
                    result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_CLASS);
                }
                
            } else if (defElement instanceof RfProgramDef) {
                result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_PROGRAM);
                
            } else if (defElement instanceof RfInterfaceDef) {
                result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_INTERFACE);
                
            } else if (defElement instanceof RfModuleDef) {
                result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_MODULE);
                
            } else if (defElement instanceof RfPackageDef) {
                result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_PACKAGE);
                
            } else if (defElement instanceof RfPrimitiveDef) {
                result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_PRIMITIVE);
                
            } else if (defElement instanceof RfCheckerDef) {
                result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_CHECKER);
                
            } else if (defElement instanceof RfConstraintDef) {
                result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_CONSTRAINT);
                
            } else if (defElement instanceof RfFunctionDef) {
                // Checked in the order function, constructor, task; a function def matching none
                // of them leaves result null, so it ends with the undecorated NONE image.
                if (((RfFunction)defElement.getNamedElement()).isFunction()) {
                    result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_METHOD);
                } else if (((RfFunction)defElement.getNamedElement()).isConstructor()) {
                    result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_CONSTRUCTOR);
                } else if (((RfFunction)defElement.getNamedElement()).isTask()) {
                    result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_TASK);
                }
                
            } else if (defElement instanceof RfFieldDef) {
                // Order matters: an instance that also reports net still gets the instance icon,
                // and a field matching none of the three gets the plain field icon.
                if (((RfField)defElement.getNamedElement()).isInstance()) {
                    result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_MODULE_INSTANCE); 
                } else if (((RfField)defElement.getNamedElement()).isNet()) {
                    result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_WIRE);
                } else if (((RfField)defElement.getNamedElement()).isEvent()) {
                    result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_EVENT);
                } else {
                    result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_FIELD);
                }
                
            } else if (defElement instanceof RfTypeAliasDef) {
                result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_TYPE);
                
            } else if (fUsedByQuickLayersView.get() && defElement instanceof RfFileDef) {
                // A null file adapter means there is no workspace file, which gives the gray icon.
                IFile file = (IFile) defElement.getFileAdapter();
                if (file != null) {
                    // Starts from the plain file icon; the parent walk below may replace it.
                    result = DVTImages.imageCache.getImage(DVTImages.DESC_VLOG_MODULE);
                    IContainer parent = file.getParent(); 

                    // Walks up the folders and stops at the project, which is never tested itself;
                    // the first linked folder switches to the linked icon. Example: for
                    // project/a/b/x with a linked, b is checked and is not linked, then a matches
                    // and the loop stops.
                    while (parent != null && ! (parent instanceof IProject) ) {
                        if (parent.isLinked()) {
                            result = DVTImages.imageCache.getImage(DVTImages.DESC_VLOG_MODULE_LINKED);
                            break;
                        }
                        parent = parent.getParent();
                    }
                } else {
                    result = DVTImages.imageCache.getImage(DVTImages.DESC_VLOG_MODULE_GRAY);
                }
            }
            
            
            // Only column-0 icons are decorated, and only when a decorator is set; a null result
            // skips decoration and falls through to NONE below.
            if (result != null && fDecorator != null) {
                return fDecorator.decorateImage(result, wrapper);
            }
        } else if (columnIndex == 1) {
            // Column 1 shows the kind of the element's enclosing scope; a scope of any other kind,
            // or none at all, gets NONE.
            RfNamedElement enclosingScope = (defElement.getNamedElement()).getEnclosingScope();
            
            if (enclosingScope instanceof RfClass) {
                if (((RfClass) enclosingScope).isInterfaceClass()) {
                    result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_INTERFACE_CLASS);
                } else {
                    result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_CLASS);
                }
                
            } else if (enclosingScope instanceof RfProgram) {
                result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_PROGRAM);
                
            } else if (enclosingScope instanceof RfInterface) {
                result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_INTERFACE);
                
            } else if (enclosingScope instanceof RfModule) {
                result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_MODULE);
                
            } else if (enclosingScope instanceof RfPackage) {
                result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_PACKAGE);
            }
            
        } else if (columnIndex == 3) {
            // Column 3 uses the def's file rather than the element's own adapter, with the same
            // linked-folder walk as file definitions in column 0.
            IFile file = (IFile) defElement.getDefFile().getFileAdapter();
            if (file != null) {
                result = DVTImages.imageCache.getImage(DVTImages.DESC_VLOG_MODULE);
                IContainer parent = file.getParent(); 

                while (parent != null && ! (parent instanceof IProject) ) {
                    if (parent.isLinked()) {
                        result = DVTImages.imageCache.getImage(DVTImages.DESC_VLOG_MODULE_LINKED);
                        break;
                    }
                    parent = parent.getParent();
                }
            } else {
                result = DVTImages.imageCache.getImage(DVTImages.DESC_VLOG_MODULE_GRAY);
            }
        }
        
        // Columns 2 and 4 and any unknown index end here, so a cell with no specific icon still
        // gets the NONE image.
        if (result == null) {
            result = DVTImages.imageCache.getImage(DVTImages.NONE);
        }
        
        return result;
    }

    /**
     * Lays out text in the same columns as getColumnImage: 0 name, 1 enclosing scope, 2 comment, 3
     * file name, 4 start line.
     */
    public String getColumnText(Object wrapper, int columnIndex) {
        // The empty string is kept for non-wrapper input, for language-node columns other than 0,
        // and for column indexes outside 0 to 4.
        String result = "";
        if (!(wrapper instanceof RfTreeElementWrapper)) {
            return result;
        }
        
        RfTreeElementWrapper rfWrapper = (RfTreeElementWrapper) wrapper;
        Object rfElement =  rfWrapper.getRfElement();
        if (rfElement instanceof VlogLanguageElement && columnIndex == 0) {
            // A language node's info is its display name and must be a String.
            return (String) ((VlogLanguageElement) rfElement).getInfo();
        } else if (!(rfElement instanceof RfDefElement) && 
                fUsedByQuickLayersView.get()) {
            // Same quick-layers delegation as for icons.
            return fTypesViewLabelProvider.getText(wrapper);
        } else if (rfElement instanceof VlogLanguageElement) {
            return result;
        }
        
        RfDefElement defElement = (RfDefElement) rfElement;
        // The start line feeds the column-0 suffix and column 4; zero or a negative value means
        // unknown and prints nothing.
        int line = defElement.getStartLine();
        
        switch (columnIndex) {
            case 0:
                // File definitions never get a start-line suffix.
                if (defElement instanceof RfFileDef) {
                    result = defElement.getName();
                } else if (defElement instanceof RfFunctionDef) {
                    result = DVTStringUtil.concat(defElement.getName(), "()");
                    // In quick-layers mode the suffix is shown unless the wrapper's
                    // SHOW_LINE_NUMBERS attribute is exactly "false"; a missing attribute counts
                    // as on. Example: a function run starting at 42 gives "run() @42", and at 0
                    // just "run()".
                    if (fUsedByQuickLayersView.get() && 
                            (rfWrapper.getAdditionalInfo(IDVTElementWrapper.Attribute.SHOW_LINE_NUMBERS) == null || 
                               !rfWrapper.getAdditionalInfo(IDVTElementWrapper.Attribute.SHOW_LINE_NUMBERS).equals("false"))) {
                        result = result + (line > 0 ? " @" + Integer.toString(line) : "");
                    }
                } else if (defElement.getNamedElement() instanceof IRfTypeElement) {
                    // Type definitions take their name from the named element rather than from the
                    // def itself.
                    result = defElement.getNamedElement().getName();
                    if (fUsedByQuickLayersView.get() && 
                            (rfWrapper.getAdditionalInfo(IDVTElementWrapper.Attribute.SHOW_LINE_NUMBERS) == null || 
                            !rfWrapper.getAdditionalInfo(IDVTElementWrapper.Attribute.SHOW_LINE_NUMBERS).equals("false"))) {
                        result = result + (line > 0 ? " @" + Integer.toString(line) : "");
                    }
                } else {
                    result = defElement.getName();
                    
                    if (fUsedByQuickLayersView.get() && 
                            (rfWrapper.getAdditionalInfo(IDVTElementWrapper.Attribute.SHOW_LINE_NUMBERS) == null || 
                            !rfWrapper.getAdditionalInfo(IDVTElementWrapper.Attribute.SHOW_LINE_NUMBERS).equals("false"))) {
                        result = result + (line > 0 ? " @" + Integer.toString(line) : "");
                    }
                }
                
                // Long names are cut to 1000 characters by ViewsUtils.abbreviateText.
                result = ViewsUtils.abbreviateText(result, 1000, true);
                break;
                
            case 1:
                result = "";
                // Only functions, fields and constraints show a scope name, and only when that
                // scope is a class, program, module, package or interface; otherwise the cell
                // stays empty.
                if ( (defElement instanceof RfFunctionDef) ||
                        (defElement instanceof RfFieldDef) || 
                        (defElement instanceof RfConstraintDef)) {
                    RfNamedElement enclosingScope = defElement.getNamedElement().getEnclosingScope();
                    if ( (enclosingScope instanceof RfClass) ||
                            (enclosingScope instanceof RfProgram) ||
                            (enclosingScope instanceof RfModule) ||
                            (enclosingScope instanceof RfPackage) ||
                            (enclosingScope instanceof RfInterface)) {
                        result = enclosingScope.getName();
                    }
                }
                break;
            case 2:
                // A def without a comment shows an empty cell; comments are cut to 100 characters,
                // a tighter limit than names.
                String comment = defElement.getDefComment();
                result = (comment == null ? "" : comment);
                result = ViewsUtils.abbreviateText(result, 100, true);
                break;
                
            case 3:
                // Shows the name of the file holding the definition.
                result = defElement.getDefFile().getName();
                break;
                
            case 4:
                // The plain start line, without the @ prefix used in column 0.
                result = (line > 0 ? Integer.toString(line) : "");
                break;
        }
        
        return result;
    }
    
    @Override
    public String getText(Object element) {
        // A null column-0 text, such as from a language node whose info is null or from the types
        // provider, becomes an empty string, so this method never returns null.
        String result = getColumnText(element, 0);
        if (result == null) {
            return "";
        } else {
            return result;
        }
    }
}
