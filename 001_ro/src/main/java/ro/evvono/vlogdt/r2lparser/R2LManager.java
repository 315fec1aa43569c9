/*
 * Resolves one segment of a dotted or hierarchical name at a time against the design model and
 * returns a scope container for the next segment. resolveName is the core step: it searches
 * members, bind instances, function locals and `with` targets, follows typedefs, array dimensions
 * and interface ports, and records each step on scopeStack when that stack is set. The constructor
 * captures the editor position (document, offset, line, file, project, caret scope), and the
 * resolution and helper methods read these fields. collectInstances lists elaborated child
 * instances, and resolveStruct follows field and index steps down to a struct type. Subclasses
 * supply the result container, the caret's scope element and every lookup and find method.
 */
package ro.evvono.vlogdt.r2lparser;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELInterfacePortInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.model.reflection.DVTRfUtils;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfListType;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.pathmanager.DesignPathManager;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.DataTypeDimensions;
import ro.evvono.vlogdt.model.reflection.IRfScope;
import ro.evvono.vlogdt.model.reflection.IndexType;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfActionBlockDef;
import ro.evvono.vlogdt.model.reflection.RfAmbiguous;
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfFunctionCall;
import ro.evvono.vlogdt.model.reflection.RfFunctionCallDef;
import ro.evvono.vlogdt.model.reflection.RfFunctionDef;
import ro.evvono.vlogdt.model.reflection.RfGenerateBlock;
import ro.evvono.vlogdt.model.reflection.RfInstance;
import ro.evvono.vlogdt.model.reflection.RfInterface;
import ro.evvono.vlogdt.model.reflection.RfLibrary;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfNamespaceElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfStruct;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.model.reflection.RfUtilities;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedClass;
import ro.evvono.vlogdt.model.reflection.util.RfWNamedElementAndScope;
import ro.evvono.vlogdt.parser.VlogMacroInfo;

/**
 * Holds the caret context and the shared resolution logic; subclasses implement the abstract
 * lookup methods, which resolveStruct calls through resolveElements.
 */
public abstract class R2LManager {

    /**
     * Level codes passed to resolveName and resolveElements; resolveStruct passes UNSET_LEVEL, and
     * resolveName turns SELF_LEVEL into ROOT_LEVEL when the prefix is marked isSelf.
     */
    public static final int UNSET_LEVEL = -1;
    public static final int ROOT_LEVEL = 0;
    public static final int SELF_LEVEL = 1;
    public static final int PARENT_LEVEL = 2;

    public final static int MODE_ONE = 1;
    public final static int MODE_TWO = 2;
    public final static int MODE_THREE = 3;


    /**
     * Dummy macro description for the `default_nettype directive, built with a null first
     * argument; its text carries bold tags escaped as HTML entities so they survive as markup when
     * shown.
     */
    protected static VlogMacroInfo defaultNetTypeMacro = VlogMacroInfo.createDummyMacroInfo(
            null, "default_nettype", "Controls the net type created for implicit net declarations. " +
            "It can be used only outside design elements. When no &lt;b&gt;`default_nettype&lt;/b&gt; directive " +
            "is present or if the &lt;b&gt;`resetall&lt;/b&gt; directive is specified, implicit nets are of type " +
            "&lt;b&gt;wire&lt;/b&gt;. When the &lt;b&gt;`default_nettype&lt;/b&gt; is set to &lt;b&gt;none&lt;/b&gt;, " +
            "all nets shall be explicitly declared. If a net is not explicitly declared, an error is generated.");

    //context info
    protected IRfScope scope;
    /**
     * Editor the resolution runs for; it is only stored by the constructor and is not read
     * anywhere in the code shown.
     */
    protected DVTEditor editor;
    protected IDocument document;
    /**
     * Offset and length of the region being resolved in document; offset also sets lineNumber.
     */
    protected int offset;
    protected int length;
    /**
     * One-based line of offset, because getLineOfOffset counts from zero.
     */
    protected int lineNumber;
    /**
     * Project used to find the file, the editor of parserPath and the elaboration manager.
     */
    protected RfProject project;

    /**
     * Steps recorded by pushScope and pushScopeWithHid, newest on top; while it is null those
     * methods return at once and resolution records nothing.
     */
    protected Deque<RfWNamedElementAndScope> scopeStack;
    /**
     * File model for parserPath, or null when parserPath or project is missing.
     */
    protected RfFileDef file;
    /**
     * Instance the caret context belongs to; resolveName compares each name with its name and
     * switches to its bind scope when it has one.
     */
    protected RfInstance instance;
    protected ParserPath parserPath;
    /**
     * A found element identical to this type is treated by resolveName as not found.
     */
    protected RfAssociatedType associatedType;

    /**
     * Checked between steps of collectInstances so that a cancelled scan stops early.
     */
    private IProgressMonitor monitor;

    /**
     * Stores the caret context for the later lookups; it never throws, because any exception is
     * logged instead.
     */
    protected R2LManager(DVTEditor editor, RfProject project, IRfScope scope,
                         RfInstance instance, ParserPath parserPath, IDocument document,
                         int offset, int length, IProgressMonitor monitor) {
        try {
            // The file is looked up only when both parserPath and project are present.
            this.file = (parserPath != null && project != null ? project.getFile(parserPath) : null);
            this.scope = scope;
            this.instance = instance;
            this.parserPath = parserPath;
            this.document = document;
            this.length = length;
            this.offset = offset;
            // If this throws, for example on a null document or an offset outside it, the error is
            // logged and project, monitor and editor stay null, while the fields set above keep
            // their values.
            this.lineNumber = document.getLineOfOffset(offset) + 1;
            this.project = project;
            this.monitor = monitor;
            this.editor = editor;
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }

    public abstract R2LResultContainer getResultContainer();

    public abstract IRfNamedElementAndScope getScopeElement();

    /**
     * Resolves name within prefix and returns the container for the next segment. A new container
     * is returned when the name opens a scope; the caller's prefix is changed and returned when
     * the name is a task, an action block or has no scope, and in that last case scopeElement is
     * null so the next call returns null. When the caret instance has a bind scope, the caller's
     * prefix scope is replaced by that scope. Every path that resolves a name pushes one step onto
     * scopeStack, except the `with` shortcut, which returns what the recursive call pushed.
     */
    public final R2LScopeContainer resolveName(R2LScopeContainer prefix, int level,
                                               String name, DataType dtype, boolean bindsOnly, List<String> paramVals, boolean checkMembers, RfTypesResolver typesResolver) {

        // A null prefix or an unresolved scope ends the chain, so one failed segment makes every
        // later segment return null.
        if (prefix == null || prefix.scopeElement == null) {
            return null;
        }
        // Port direction keywords and names starting with a backtick do not change the scope; the
        // prefix comes back unchanged and nothing is pushed.
        if (name.equals("output") || name.equals("input") ||
                name.equals("inout") || name.equals("ref") || name.startsWith("`")) {
            return prefix;
        }

        // Copies the prefix so the fallbacks below can still change the caller's prefix on their
        // own.
        R2LScopeContainer newPrefix = new R2LScopeContainer(prefix);

        // A numeric name, such as an index, keeps the same scope and marks the result isSelf; for
        // example "'d3" is stripped to "3" by isIdentifier and counts as numeric.
        if (isIdentifier(name)) {
            // the name is an identifier
            newPrefix.isSelf = true;
            pushScope(prefix.scopeElement, null, paramVals, null);
            return newPrefix;
        } else if ("local".equals(name)) {
            // the name is local
            newPrefix.isLocal = true;
            pushScope(prefix.scopeElement, null, paramVals, null);
            return newPrefix;
        }

        newPrefix.scopeElement = null;
        // level is only passed on to the recursive `with` lookup, so this change affects only that
        // call.
        if (level == SELF_LEVEL && prefix.isSelf) {
            level = ROOT_LEVEL;
        }

        //resolve access
        boolean isFromModule = prefix.names == null || prefix.names.isEmpty() || (prefix.names.size() == 1 && prefix.isLocal);
        // Module-level access and a lone "this" prefix may see private members; any other prefix
        // only sees protected ones.
        IRfNamedElement.AccessModifier accessPackageNames =
                isFromModule || (prefix.names.size() == 1 && prefix.names.get(0).equals("this")) ?
                IRfNamedElement.AccessModifier.SHOW_PRIVATE : IRfNamedElement.AccessModifier.SHOW_PROTECTED;

        IRfNamedElement foundElement = null;
        // Scope elements that are not IRfScope are searched in order: package imports; otherwise
        // the design architecture's blocks, instances and signals, then the element's own
        // instances, and last the bind instances of the caret scope's library.
        if (!(prefix.scopeElement instanceof IRfScope)) {
            IRfScopeElement scopeElement = prefix.scopeElement;
            if (scopeElement instanceof IRfPackageElement) {
                foundElement = ((IRfPackageElement) scopeElement).getImportedSymbol(name);
            } else {
                if (scopeElement instanceof IRfDesignElement) {
                    IRfDesignElement arch = ((IRfDesignElement) scopeElement).getArchitecture();
                    if (arch != null) {
                        foundElement = arch.getBlockWithPrefix(name, 9);
                        if (foundElement == null) {
                            foundElement = arch.getInstanceWithPrefix(name, 9);
                        }
                        if (foundElement == null) {
                            foundElement = arch.getSignalWithPrefix(name, 9);
                        }
                    }
                }
                if (foundElement == null) {
                    foundElement = scopeElement.getInstanceWithPrefix(name, 9);
                }

                if (foundElement == null) {
                    // Here scope is still the field holding the caret scope, not the local
                    // variable of the branch below, so the library comes from the caret position.
                    RfLibrary lib = scope.getEnclosingLibrary();
                    if (lib instanceof RfLibrary && (scopeElement instanceof IRfDesignElement ||
                            scopeElement instanceof RfGenerateBlock || scopeElement instanceof RfInstance)) {
                        foundElement = lib.getBindInstance(name, (IRfNamedElement) scopeElement, ElementPath.create(prefix.names));
                    }
                }
            }
        } else {
            IRfScopeElement scopeElement = prefix.scopeElement;
            // $root and $unit climb to the enclosing library and wrap it in a namespace element
            // named by the keyword; if no library is found the scope becomes null and the next
            // segment stops.
            if ("$root".equals(name) || "$unit".equals(name)) {
                while (scopeElement != null && !(scopeElement instanceof RfLibrary)) {
                    scopeElement = scopeElement.getEnclosingScope();
                }
                newPrefix.scopeElement = scopeElement instanceof RfLibrary ? new RfNamespaceElement(name, false, (RfLibrary) scopeElement) : scopeElement;
                pushScope(newPrefix.scopeElement, foundElement, paramVals, null);
                return newPrefix;
            }
            resolveAccessModifier(scopeElement, accessPackageNames);

            //check for "with" variables in parent
            R2LScopeContainer tmpContainer = getWithScopeContainer(prefix);
            if (tmpContainer != null && tmpContainer.scopeElement instanceof RfClass) {
                tmpContainer = resolveName(tmpContainer, level, name, dtype, bindsOnly, paramVals, checkMembers, typesResolver);
                if (tmpContainer != null && tmpContainer.scopeElement != null) {
                    return tmpContainer;
                }
            }

            // --------- resolve regular elements ---------------------------
            RfNamedElement scope = scopeElement instanceof RfDefElement ?
                    ((RfDefElement) scopeElement).getLastNamedElement() : (RfNamedElement) scopeElement;
            // With checkMembers the first lookup is limited to MEMBERS_TYPES_NO_TYPE_PARAM; if it
            // finds nothing, a second unrestricted lookup runs with one flag changed.
            if (checkMembers && scope != null) {
                foundElement = scope.getMember(
                        name, DVTRfUtils.MEMBERS_TYPES_NO_TYPE_PARAM, null, isFromModule, false, true, true, false);
            }
            if (foundElement == null && scope != null) {
                foundElement = scope.getMember(
                        name, null, null, isFromModule, false, true, false, false);
            }
            // Ambiguous matches are dropped so that the bind-instance and function-local fallbacks
            // below can still find a unique element.
            if ((foundElement instanceof RfAmbiguous)) {
                foundElement = null;
            }
            if (foundElement == null) {
                // Bind instances are searched in the library of the prefix scope, keyed by the
                // prefix names as a path.
                IRfLibraryElement lib = scopeElement.getEnclosingLibrary();
                if (lib instanceof RfLibrary && (scopeElement instanceof IRfDesignElement ||
                        scopeElement instanceof RfGenerateBlock || scopeElement instanceof RfInstance)) {
                    foundElement = ((RfLibrary) lib).getBindInstance(name, (IRfNamedElement) scopeElement, ElementPath.create(prefix.names));
                }
            }

            // When the name equals the caret instance's name, the result is that instance: in its
            // bind scope, marked isBindInstance, when it has one, otherwise in the current prefix
            // scope.
            if (instance != null) {
                IRfNamedElement instScope = instance.getBindInstanceScope();
                if (instScope != null) {
                    if (instance.getName().equals(name)) {
                        newPrefix.type = instance;
                        newPrefix.scopeElement = instScope;
                        newPrefix.isBindInstance = true;
                        return newPrefix;
                    } else {
                        // Any other name continues the search in the bind scope, and the caller's
                        // prefix keeps this new scope.
                        prefix.scopeElement = instScope;
                    }
                } else {
                    if (instance.getName().equals(name)) {
                        newPrefix.type = instance;
                        newPrefix.scopeElement = prefix.scopeElement;
                        return newPrefix;
                    }
                }
                if (prefix.scopeElement instanceof IRfScope) {
                    scopeElement = prefix.scopeElement;
                }
                // Design-element fallback, called with argument 1 where the first branch uses 9;
                // after the switch above this searches the bind scope.
                if (prefix.scopeElement instanceof IRfDesignElement && foundElement == null) {
                    foundElement = ((IRfDesignElement) prefix.scopeElement).getInstanceWithPrefix(name, 1);
                }
            }

            // check local variables from function.
            if (foundElement == null) {
                // Locals are taken from the function named by prefix.type first, then from a
                // function scope element, and otherwise from the named scope found above.
                RfFunction function = null;
                if (prefix.type instanceof RfFunction) {
                    function = (RfFunction) prefix.type;
                } else if (scopeElement instanceof RfFunction) {
                    function = (RfFunction) scopeElement;
                }

                scope = function == null ? scope : function;
                if (scope != null) {
                    foundElement = scope.semanticGetActionBlockOrField(name);
                }
            }
        }

        // A found element identical to associatedType skips this block and ends at the not-found
        // path at the bottom.
        if (foundElement != null && foundElement != associatedType) {
            if (foundElement instanceof RfNamedElement) {
                newPrefix.type = (RfNamedElement) foundElement;
            }

            // Tasks and action blocks do not open a member scope: the caller's prefix is pointed
            // at them and returned, and the step pushed has a null scope, because
            // newPrefix.scopeElement is still null here.
            if ((foundElement instanceof RfFunction && ((RfFunction) foundElement).isTask()) ||
                    foundElement instanceof RfActionBlock) {
                prefix.scopeElement = foundElement;
                prefix.type = newPrefix.type;
                pushScope(newPrefix.scopeElement, null, paramVals, null);
                return prefix;
            }

            newPrefix.scopeElement = foundElement;
            // For a typedef the dimensions start empty and are filled while the alias is
            // translated; any other element supplies its own declared dimensions.
            DataTypeDimensions dtDimensions = new DataTypeDimensions(null);

            if (newPrefix.scopeElement instanceof RfTypeAlias) {
                newPrefix.scopeElement = ((RfTypeAlias) newPrefix.scopeElement).getTranslatedType(typesResolver, false, dtDimensions, null);
            } else {
                dtDimensions = new DataTypeDimensions(foundElement);
            }

            // associatedField is the element's declared type, with a typedef followed once more,
            // and it becomes the scope for the next segment.
            IRfNamedElement associatedField = null;
            if (newPrefix.scopeElement instanceof IRfAssociatedTypeElement) {
                if (newPrefix.scopeElement instanceof RfAssociatedType) {
                    associatedField = ((RfAssociatedType) newPrefix.scopeElement).getAssociatedType(typesResolver);
                    if (associatedField instanceof RfTypeAlias) {
                        associatedField = ((RfTypeAlias) associatedField).getTranslatedType(typesResolver, false, dtDimensions, null);
                    }
                } else {
                    associatedField = ((IRfAssociatedTypeElement) newPrefix.scopeElement).getAssociatedType();
                }
            }

            // paramVals are the index strings written after the name, such as "[3]" or "[7:0]".
            // While the type is a list, a single index like "[3]" peels one list level and drops a
            // packed dimension, and a range like "[7:0]" keeps the type and records the slice
            // "7:0". Values without brackets are used up without effect.
            if (paramVals != null && !paramVals.isEmpty() && newPrefix.scopeElement instanceof RfAssociatedType) {
                int paramValIndex = 0;
                //removing associated type dimensions
                while (associatedField instanceof IRfListType && paramValIndex < paramVals.size()) {
                    String paramVal = paramVals.get(paramValIndex++);
                    int paramLength = paramVal.length();
                    if (paramLength >= 2 && paramVal.charAt(0) == '[' && paramVal.charAt(paramLength - 1) == ']') {
                        if (RfUtilities.containsTopLevelColon(paramVal, 1, paramLength - 1)) {
                            addPackedDimension(dtDimensions, paramVal);
                        } else {
                            associatedField = ((IRfListType) associatedField).getAssociatedType();
                            removePackedDimension(dtDimensions);

                            if (associatedField instanceof RfTypeAlias) {
                                associatedField = ((RfTypeAlias) associatedField).getTranslatedType(typesResolver, false, dtDimensions, null);
                            }
                            continue;
                        }
                    }
                }

                //removing declaration dimensions
                while (associatedField != null && paramValIndex < paramVals.size()) {
                    String paramVal = paramVals.get(paramValIndex++);
                    if (paramVal.indexOf(":") == -1) {
                        removeUnpackedDimension(dtDimensions);
                    } else {
                        addUnpackedDimension(dtDimensions, paramVal);
                    }
                }

                // The recorded slices are joined with the dimensions that remain, and the
                // temporary index lists are cleared.
                dtDimensions.unpackedDimensions = DataTypeDimensions.concatIndexes(dtDimensions.unpackedIndexes, dtDimensions.unpackedDimensions);
                dtDimensions.packedDimensions = DataTypeDimensions.concatIndexes(dtDimensions.packedIndexes, dtDimensions.packedDimensions);
                dtDimensions.unpackedIndexes = null;
                dtDimensions.packedIndexes = null;
            }

            if (associatedField != null) {
                newPrefix.scopeElement = associatedField;
            }
            // For an unbounded array the element type becomes the scope, so members resolve on its
            // elements.
            if (newPrefix.scopeElement instanceof IRfListType && ((IRfListType) newPrefix.scopeElement).isUnboundedArray()) {
                newPrefix.scopeElement = ((IRfListType) newPrefix.scopeElement).getAssociatedType();
            }
            // A VHDL component is replaced by its resolved design when one exists, so the next
            // segment looks inside the real design.
            if (newPrefix.scopeElement instanceof IRfDesignElement &&
                    ((IRfDesignElement) newPrefix.scopeElement).getKind() == IRfNamedElement.ElementKind.VHDL_COMPONENT) {
                IRfDesignElement resolvedDesign = ((IRfDesignElement) newPrefix.scopeElement).getResolvedElement();
                if (resolvedDesign != null) {
                    newPrefix.scopeElement = resolvedDesign;
                }
            }
            // For a port of interface type, the elaboration memory is searched for the instance of
            // the port's module at this editor's declaration path, and the elaborated port becomes
            // the scope.
            if ((newPrefix.scopeElement instanceof RfInterface || (newPrefix.scopeElement instanceof RfPredefinedClass &&
                    newPrefix.scopeElement.getName().equals("interface"))) && foundElement instanceof IRfPortElement) {
                final IRfScopeElement node = foundElement.getEnclosingScope();
                if (node instanceof IRfDesignElement) {
                    IRfDesignElement module = (IRfDesignElement) node;
                    IRfSingleLangProject proj = module.getRfProject();
                    if (proj != null) {
                        IELMemory elMemory = RfMixedLangManager.getInstance().getELMemory(proj.getProject());
                        if (elMemory != null) {
                            DVTEditor parentEditor = this.project.getEditor(this.parserPath);
                            if (parentEditor != null) {
                                final ElementPath fileElementPath = DesignPathManager.getInstance().findDeclarationPath(parentEditor,
                                        (IRfDesignElement) node, false);
                                if (fileElementPath != null) {
                                    final IRfPortElement port = (IRfPortElement) foundElement;
                                    elMemory.visitAll(new IELMemory.IELMemoryVisitor() {
                                        @Override
                                        public boolean visitInstance(ElementPath aModuleInstancePath,
                                                                     ELInstance aInstance) {
                                            // Iteration stops at the first instance that matches
                                            // both element and path, even when it has no port with
                                            // that name.
                                            if ((aInstance.getNamedElement(false) == node)
                                                    && (aModuleInstancePath.equals(fileElementPath.toElaborationForm()))) {
                                                ELInterfacePortInstance portInst =
                                                        aInstance.getPortInstance(port.getName());
                                                if (portInst != null) {
                                                    newPrefix.scopeElement = portInst.getPort();
                                                }
                                                // stop iterating
                                                return false;
                                            }
                                            return true;
                                        }
                                    });
                                }
                            }
                        }
                    }
                }
            }

            // A found element without a scope returns the caller's prefix with a null scope but
            // keeps its type, so the caller still sees what was found.
            if (newPrefix.scopeElement == null) {
                prefix.scopeElement = null;
                prefix.type = newPrefix.type;
                pushScope(newPrefix.scopeElement, foundElement, paramVals, dtDimensions);
                return prefix;
            }

            // rand and randc elements mark the result randomized only when the next scope is a
            // named element.
            if (foundElement instanceof RfNamedElement &&
                    (((RfNamedElement) foundElement).isRand() || ((RfNamedElement) foundElement).isRandc()) &&
                    newPrefix.scopeElement instanceof RfNamedElement) {
                newPrefix.randomized = true;
            }

            pushScope(newPrefix.scopeElement, foundElement, paramVals, dtDimensions);
            return newPrefix;
        }

        // Not found: the caller's prefix gets a null scope, and a step is still pushed so the
        // stack shows where resolution stopped.
        prefix.scopeElement = null;
        prefix.type = newPrefix.type;
        pushScope(newPrefix.scopeElement, foundElement, paramVals, null);
        return prefix;
    }

    /**
     * Returns a container for the class a `with` call came from, whose names hold only that
     * class's name, or null when the scope is not inside such a call or the prefix is local.
     */
    protected R2LScopeContainer getWithScopeContainer(R2LScopeContainer value) {
        if (!(value.scopeElement instanceof IRfScope)) {
            return null;
        }
        IRfScope scope = (IRfScope) value.scopeElement;
        RfNamedElement namedElement = (scope instanceof RfDefElement) ?
                ((RfDefElement) scope).getNamedElement() : (RfNamedElement) scope;

        // An action block inside a call with a `with` clause is handled as that call.
        if (namedElement instanceof RfActionBlock) {
            RfFunctionCall call = namedElement.getEnclosingScope(RfFunctionCall.class);
            if (call != null && call.hasWith()) {
                scope = call;
            }
        }

        if (scope instanceof RfFunctionCallDef) {
            scope = ((RfFunctionCallDef) scope).getNamedElement();
        }

        if (scope instanceof RfFunctionCall && ((RfFunctionCall) scope).hasWith()) {
            RfNamedElement calledFromScope = ((RfFunctionCall) scope).getCalledFromScope();
            // A local prefix never gets the `with` container, so its names are resolved in the
            // current scope instead.
            if (calledFromScope != null && !value.isLocal) {
                R2LScopeContainer newValue = new R2LScopeContainer(calledFromScope);
                newValue.names = new ArrayList<String>();
                newValue.names.add(calledFromScope.getName());
                return newValue;
            }
            return null;
        }

        return null;
    }

    /**
     * Returns SHOW_PRIVATE when the given scope element encloses the current scope,
     * otherwise the given access modifier.
     *
     * @param scopeElement   the scope whose members are accessed
     * @param accessModifier the access modifier resolved so far
     * @return the resolved access modifier
     */
    protected IRfNamedElement.AccessModifier resolveAccessModifier(IRfScopeElement scopeElement,
                                                                   IRfNamedElement.AccessModifier accessModifier) {
        IRfScopeElement currentScope = scopeElement;

        if (accessModifier != IRfNamedElement.AccessModifier.SHOW_PRIVATE) {
            // The walk starts one level above the caret scope, so the caret scope itself is never
            // compared with scopeElement; it ends at the top of the chain or at the first match.
            IRfScopeElement foundScope = scope;
            do {
                foundScope = foundScope.getEnclosingScope();
                if (foundScope == null) break;

                if (foundScope == currentScope) {
                    accessModifier = IRfNamedElement.AccessModifier.SHOW_PRIVATE;
                    break;
                }
            } while (foundScope != currentScope);
        }
        return accessModifier;
    }

    /**
     * Drops the first declared unpacked dimension and records the text between the brackets as an
     * index, e.g. "[3:0]" records "3:0"; a value of one character or less adds no index.
     */
    private void addUnpackedDimension(DataTypeDimensions dtDimensions, String paramVal) {
        dtDimensions.unpackedDimensions = DataTypeDimensions.dropFirstIndex(dtDimensions.unpackedDimensions);
        if (paramVal != null && paramVal.length() > 1) {
            dtDimensions.unpackedIndexes = DataTypeDimensions.appendIndex(dtDimensions.unpackedIndexes,
                    new IndexType(paramVal.substring(1, paramVal.length() - 1)));
        }
    }

    /**
     * Drops the first unpacked dimension without recording an index, as for "[2]".
     */
    private void removeUnpackedDimension(DataTypeDimensions dtDimensions) {
        dtDimensions.unpackedDimensions = DataTypeDimensions.dropFirstIndex(dtDimensions.unpackedDimensions);
    }

    /**
     * Packed counterpart of addUnpackedDimension: "[7:0]" drops one packed dimension and records
     * "7:0".
     */
    private void addPackedDimension(DataTypeDimensions dtDimensions, String paramVal) {
        dtDimensions.packedDimensions = DataTypeDimensions.dropFirstIndex(dtDimensions.packedDimensions);
        if (paramVal != null && paramVal.length() > 1) {
            dtDimensions.packedIndexes = DataTypeDimensions.appendIndex(dtDimensions.packedIndexes,
                    new IndexType(paramVal.substring(1, paramVal.length() - 1)));
        }
    }

    /**
     * Drops one packed dimension as one list level is peeled off the type.
     */
    private void removePackedDimension(DataTypeDimensions dtDimensions) {
        dtDimensions.packedDimensions = DataTypeDimensions.dropFirstIndex(dtDimensions.packedDimensions);
    }

    /**
     * Records a resolved step, pairing the found element with the scope that follows it, plus its
     * index strings and dimensions.
     */
    protected void pushScope(IRfScopeElement scopeElement, IRfNamedElement foundElement,
                             List<String> paramVal, DataTypeDimensions dtDimensions) {
        if (scopeStack == null) {
            return;
        }

        RfWNamedElementAndScope nmElAndScope = new RfWNamedElementAndScope(
                foundElement, scopeElement, paramVal, dtDimensions);
        scopeStack.push(nmElAndScope);
    }

    /**
     * Records a step that carries a Hid; scopeElement (the named element) goes first and
     * scopeElemet (the scope element) second in the record.
     */
    protected void pushScopeWithHid(IRfScopeElement scopeElemet,
                                    IRfNamedElement scopeElement, IRfNamedElement foundElement, Hid hid) {
        if (scopeStack == null) {
            return;
        }

        RfWNamedElementAndScope nmElAndScope = new RfWNamedElementAndScope(
                scopeElement, scopeElemet, foundElement, null, hid, null, null);
        scopeStack.push(nmElAndScope);
    }

    /**
     * Numeric names count as identifiers here; a leading tick with at least two more characters
     * loses its first two characters, so "'h1" is tested as "1".
     */
    protected boolean isIdentifier(String name) {
        if (name.length() > 2 && name.charAt(0) == '\'') {
            //remove the type information
            name = name.substring(2);
        }
        return DVTStringUtil.isNumeric(name);
    }

    /**
     * Returns true if accessScope is elementScope or, within the same file,
     * spans elementScope (or the function enclosing it).
     */
    protected boolean isEnclosedBy(IRfScopeElement accessScope, IRfScope elementScope) {
        if (accessScope == elementScope) return true;

        // Declarations are compared, so the offsets below refer to the source text.
        if (accessScope instanceof RfNamedElement) {
            accessScope = ((RfNamedElement) accessScope).getDeclaration();
        }
        if (elementScope instanceof RfNamedElement) {
            elementScope = ((RfNamedElement) elementScope).getDeclaration();
        }

        if (accessScope instanceof RfDefElement && elementScope instanceof RfDefElement) {
            ParserPath accessParser = ((RfDefElement) accessScope).getParserPath();
            ParserPath elementParser = ((RfDefElement) elementScope).getParserPath();
            // Parser paths are compared by reference; a null path also returns false.
            if (accessParser != elementParser || accessParser == null) {
                //must be from different files
                return false;
            }

            // Contains the element when its text range encloses it, e.g. access 10..200 against
            // element 50..80 gives true.
            boolean isOwner = ((RfDefElement) accessScope).getStartOffset() <=
                    ((RfDefElement) elementScope).getStartOffset() &&
                    ((RfDefElement) accessScope).getEndOffset() >=
                            ((RfDefElement) elementScope).getEndOffset();
            if (isOwner) return isOwner;

            // Otherwise the check is repeated with the enclosing function's declaration: a
            // function definition uses its own declaration, an action block uses its nearest
            // enclosing function, and an action block with no function gives false.
            if (elementScope instanceof RfFunctionDef) {
                elementScope = ((RfFunctionDef) elementScope).getNamedElement().getDeclaration();
            } else if (elementScope instanceof RfActionBlockDef) {
                RfNamedElement functionScope = ((RfActionBlockDef) elementScope).getNamedElement();
                while (functionScope != null && !(functionScope instanceof RfFunction)) {
                    functionScope = functionScope.getEnclosingScope();
                }
                if (functionScope == null) return false;
                elementScope = functionScope.getDeclaration();
            }

            isOwner = ((RfDefElement) accessScope).getStartOffset() <=
                    ((RfDefElement) elementScope).getStartOffset() &&
                    ((RfDefElement) accessScope).getEndOffset() >=
                            ((RfDefElement) elementScope).getEndOffset();
            return isOwner;
        } else
            return false;

    }

    /**
     * Fills instances, keyed by name, with the elaborated direct children found at relativePath
     * under each enclosing element; a later element overwrites an earlier one of the same name. It
     * needs the project's elaboration manager and an editor for parserPath.
     */
    protected void collectInstances(ElementPath relativePath, Map<String, IRfInstanceElement> instances, boolean leafMode,
                                    ElementPath caretElementPath, Collection<? extends IRfNamedElement> enclosingElements) {
        if (monitor != null && monitor.isCanceled()) {
            return;
        }
        if (enclosingElements == null || enclosingElements.isEmpty()) {
            return;
        }

        // Stops when the caret path lies strictly below relativePath, e.g. caret top.a.b with
        // relativePath top.a; an equal path goes on.
        if (caretElementPath.startsWith(relativePath) &&
                !caretElementPath.equals(relativePath)) {
            return; // caret is not in this element
        }

        ELManager em = this.project.getELManager();

        DVTEditor parentEditor = this.project.getEditor(parserPath);
        for (IRfNamedElement enclosingNode : enclosingElements) {
            if (monitor != null && monitor.isCanceled()) {
                return;
            }

            // Skips generate blocks with no instances, and outside leaf mode skips instances that
            // are to be bound.
            if ((enclosingNode instanceof RfGenerateBlock
                    && !((RfGenerateBlock) enclosingNode).hasInstances())
                    || (!leafMode && enclosingNode instanceof IRfInstanceElement
                    && ((IRfInstanceElement) enclosingNode).isInstanceToBind())) {
                // don't want to collect instances from bind and
                // for children we want to collect just from blocks created and not those in for generate with 0 elements
                continue;
            }

            // Uses the declaration path of the enclosing element in this editor; elements without
            // one are skipped.
            ElementPath nodePath = DesignPathManager.getInstance().
                    findDeclarationPath(parentEditor, enclosingNode, true);
            if (nodePath == null || nodePath.isEmpty()) {
                continue;
            }

            // Avoids repeating a segment: a node path top.u1 with relativePath u1.u2 becomes
            // top.u1.u2, not top.u1.u1.u2.
            if (nodePath != null && nodePath.length() > 0 && nodePath.lastSegment() != null
                    && nodePath.lastSegment().equals(relativePath.firstSegment())) {
                nodePath = nodePath.removeLastSegment();
            }
            for (String segment : relativePath.getSegments()) {
                nodePath = ElementPath.join(nodePath, segment);
            }

            Map<ElementPath, ELInstance> resultMap =
                    em.getMemory().getInstancesUnder(nodePath, false);

            if (resultMap == null) {
                continue;
            }

            Set<Map.Entry<ElementPath, ELInstance>> entries = resultMap.entrySet();
            for (Map.Entry<ElementPath, ELInstance> entry : entries) {
                ElementPath pathToCollect = entry.getKey();
                if (pathToCollect == null) {
                    // something is not right in this entry
                    continue;
                }

                ELInstance instance = entry.getValue();
                // Keeps only direct children: for nodePath top.u1 with two segments, top.u1.x with
                // three is kept and top.u1.x.y is skipped.
                if (instance == null
                        //or collect just the direct children
                        || pathToCollect.getSegments().length != nodePath.getSegments().length + 1) {
                    continue;
                }

                IRfInstanceElement instNamedNode = instance.getElement();
                if (instNamedNode == null) {
                    continue;
                }

                instances.put(instNamedNode.getName(), instNamedNode);
            }
        }
    }

    /**
     * Resolves scopeName to a field, struct or typedef, then makes dimIndex steps down its type:
     * each step follows the declared type and, while dimIndex is above zero, peels one list level
     * or picks the struct field numbered indices[dimIndex - 1]. Indices are used from last to
     * first. For example, dimIndex 1 with indices ["2"] picks the third local field of a struct
     * and returns that field's type if it is a struct.
     */
    protected RfStruct resolveStruct(R2LScopeContainer startScope,
                                     String scopeName, String[] indices, int dimIndex) {
        if (startScope == null || startScope.scopeElement == null) {
            return null;
        }

        IRfNamedElement[] elements = resolveElements(startScope, null, UNSET_LEVEL, scopeName, false, false, false, false, false, false);

        if (elements == null || elements.length == 0 || (!(elements[0] instanceof RfField) &&
                !(elements[0] instanceof RfStruct) && !(elements[0] instanceof RfTypeAlias))) {
            return null;
        }

        IRfNamedElement field = elements[0];
        IRfScopeElement scopeElement = startScope.scopeElement;

        scopeElement = scopeElement instanceof RfDefElement ?
                ((RfDefElement) scopeElement).getNamedElement() : scopeElement;
        RfTypesResolver typesResolver = RfTypesResolver.forProject(scopeElement,
                field.getRfProject(), 0);

        // A negative dimIndex skips the loop, so only an element that is itself a struct is
        // returned.
        while (dimIndex >= 0) {
            if (field instanceof RfField) {
                field = ((RfField) field).getAssociatedType(typesResolver);
            }

            if (field instanceof RfTypeAlias) {
                field = ((RfTypeAlias) field).getTranslatedType(typesResolver);
            }

            if (field == null) {
                return null;
            } else if (dimIndex > 0) {
                //checking for dimensions
                if (field instanceof RfListType) {
                    field = ((RfListType) field).getAssociatedType();

                    if (field instanceof RfTypeAlias) {
                        field = ((RfTypeAlias) field).getTranslatedType();
                    }
                } else if (field instanceof RfStruct) {
                    List<?> fields = ((RfStruct) field).getLocalFields();
                    // A step that needs an index beyond the array returns null; a non-numeric
                    // index makes parseInt throw NumberFormatException out of this method.
                    if (dimIndex > indices.length) {
                        // we navigated too far
                        return null;
                    }
                    int index = Integer.parseInt(indices[dimIndex - 1]);
                    // An index past the last local field, or a struct without local fields,
                    // returns null.
                    if (fields == null || fields.isEmpty() || index >= fields.size()) {
                        return null;
                    }
                    field = (IRfNamedElement) fields.get(index);
                }
            }
            dimIndex--;
        }

        if (field instanceof RfStruct) {
            return (RfStruct) field;
        }
        return null;
    }

    /**
     * model methods
     */
    public abstract IRfNamedElement[] lookupNamedElements(R2LScopeContainer prefix, Set<String> hintTypes, String string);

    public abstract IRfNamedElement[] lookupMemberElements(R2LScopeContainer prefix, Set<String> hintTypes, String string);

    public abstract IRfNamedElement[] lookupTypeElements(R2LScopeContainer prefix, Set<String> hintTypes, String string);

    public abstract IRfNamedElement[] lookupByKind(R2LScopeContainer prefix, int level, String option);

    /**
     * Called by resolveStruct with UNSET_LEVEL, no second scope and every flag false.
     */
    public abstract IRfNamedElement[] resolveElements(R2LScopeContainer prefix, R2LScopeContainer scope, int level, String option, boolean local, boolean numbers, boolean hierarchy, boolean annotationPrefix, boolean annotationHierarchy, boolean actions);

    public abstract IRfNamedElement[] findLibraryElements(String lexem, String option, R2LScopeContainer prefix, boolean typeValues, String optionalReference);

    public abstract IRfNamedElement[] findPackageElements(String lexem);

    public abstract File[] findSourceFiles(String lexem);

    public abstract IRfNamedElement[] findInstanceElements(String lexem, String option, List<String> valuesParams, String optionalReference);

    public abstract IRfNamedElement[] findBindElements(String lexem, String option, List<String> valuesParams, String optionalReference);

    public abstract IRfNamedElement[] findElementsByNames(Set<String> hintTypes, String optional);

    public abstract IRfNamedElement[] findScopedElements(String lexem, R2LScopeContainer prefix, String optional);

    public abstract IRfNamedElement[] findNamedElements(String lexem, String optional);

    public abstract IRfNamedElement[] findFieldElements(R2LScopeContainer prefix, String suffix, String lexem, String dots, boolean underOrModule, boolean member);

    public abstract IRfNamedElement[] findMemberElements(R2LScopeContainer prefix, String lexem, String dots, boolean underOrModule, boolean member);

    public abstract IRfNamedElement[] findDesignElements(String lexem);

    public abstract IRfNamedElement[] findElementsAtLevel(R2LScopeContainer prefix, int level, String lexem, boolean supportBind);

    public abstract IRfNamedElement[] findTypeElements(R2LScopeContainer prefix, String lexem, String type);

    public abstract IRfNamedElement[] findIndexedElements(R2LScopeContainer prefix, String lexem, String[] dots, int previousComma, String optional);

    public abstract IRfNamedElement[] resolveHierarchicalElements(R2LScopeContainer prefix, R2LScopeContainer unprefixedScope, R2LScopeContainer parent, int level,
                                                                  List<String> valuesParams, String optional, String type, boolean tryPackage);

    public abstract IRfNamedElement[] findPrefixedElements(R2LScopeContainer prefix, int level, String lexem, boolean precededByTick);

    public IDocument getDocument() {
        return this.document;
    }

    /**
     * One-based, as set in the constructor.
     */
    public int getLineNumber() {
        return this.lineNumber;
    }

    /**
     * Null if the constructor failed before assigning it.
     */
    public RfProject getProject() {
        return this.project;
    }

    public RfFileDef getFile() {
        return this.file;
    }

    public IProgressMonitor getMonitor() {
        return this.monitor;
    }

    /**
     * Returns false in this class; the method is not final.
     */
    public boolean isExtended() {
        return false;
    }
}
