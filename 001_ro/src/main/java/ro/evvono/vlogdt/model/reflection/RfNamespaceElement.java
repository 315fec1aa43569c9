/*
 * Models the $root and $unit namespace names as elements whose lookups are redirected elsewhere.
 * The constructor stores the owning library and makes it the enclosing scope. For $root, each
 * lookup asks RfConfiguration for top-level modules of the library's project. For $unit, each
 * lookup forwards its arguments unchanged to the library itself. Every lookup first needs both a
 * library and its project, and any other name gets an empty comment, no prefix matches and null
 * members.
 */
package ro.evvono.vlogdt.model.reflection;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.reflection.IRfElementFilter;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.ui.DVTImages;

/**
 * Representation for the SV $root and $unit namespace elements.
 *
 */
public class RfNamespaceElement extends RfNamedElement {

    private static final long serialVersionUID = 1L;

    /**
     * Compared with String.equals against getName(), so a namespace matches only when its name is
     * exactly one of these two strings.
     */
    public static final String $ROOT =  "$root";  //$NON-NLS-1$
    public static final String $UNIT =  "$unit";  //$NON-NLS-1$

    /**
     * Supplies the project for $root lookups and the member table for $unit lookups; when it is
     * null, every lookup below returns nothing.
     */
    private RfLibrary library;

    public RfNamespaceElement(String name, boolean caseSensitive, RfLibrary library){
        super(name, caseSensitive);
        this.library = library;
        setEnclosingScope(library);
    }

    /**
     * Defaults caseSensitive to false.
     */
    public RfNamespaceElement(String name, RfLibrary library) {
        this(name, false, library);
    }

    @Override
    public String getSignature(RfTypesResolver reflector) {
        // The signature is just the bare name, for example "$unit", with no scope prefix or
        // keyword.
        return getName();
    }

    @Override
    public String getComment() {
        // The help text is chosen by name; a name that is neither constant gets the empty string.
        if($ROOT.equals(getName())){
            return "The name is used to unambiguously refer to a top-level instance or to an instance path starting from\n" //$NON-NLS-1$
                    + "the root of the instantiation tree. $root is the root of the instantiation tree."; //$NON-NLS-1$
        }else if($UNIT.equals(getName())){
            return "The name is used to explicitly access the identifiers in the compilation-unit scope."; //$NON-NLS-1$
        }
        return ""; //$NON-NLS-1$
    }

    @Override
    public Image getImage() {
        return DVTImages.imageCache.get(DVTImages.KEYWORD_OBJ);
    }

    @Override
    public void getElementsWithPrefix(Collection<IRfNamedElement> matches, String prefix, int scopeTypesFormSource, int scopeTypesFromTemplates, boolean caseSensitive, AccessModifier gACCESS_ALL, IRfElementFilter filter) {

        // Both guards return before touching matches, so the collection is left as it was when no
        // library or project is available.
        if(library == null) {
            return;
        }
        RfProject rfProject = library.getRfProject();
        if(rfProject == null) {
            return;
        }

        // These are two separate checks, but a name can equal only one constant, so at most one
        // branch adds matches.
        if($ROOT.equals(getName())) {
            // adds top-level modules
            RfConfiguration.getTopModulesWithPrefix(matches, prefix, scopeTypesFormSource, filter, rfProject);
        }
        if($UNIT.equals(getName())) {
            // TODO: should we still consider things like classes and enums?
            library.getElementsWithPrefix(matches, prefix, scopeTypesFormSource, scopeTypesFromTemplates, caseSensitive, gACCESS_ALL, filter);
        }
    }

    @Override
    public IRfNamedElement semanticGetLocalMember(String name, IHid caller, ParserPath sourceDescribedToMember,
            IRfNamedElement hierarchyScope, Set<IRfNamedElement> visitedScopes, List<String> unresolvable, boolean allowPrivate,
            boolean searchOnlyInterfaces, boolean skipHeader) {

        if(library == null) {
            return null;
        }
        RfProject rfProject = library.getRfProject();
        if(rfProject == null) {
            return null;
        }

        // For $root only the name and project are used; caller, path, visited scopes and the flags
        // are ignored.
        if($ROOT.equals(getName())) {
            // top-level modules
            return RfConfiguration.getTopModule(name, rfProject);
        }
        if($UNIT.equals(getName())) {
            // TODO: should we still consider things like classes and enums?
            return library.semanticGetLocalMember(name, caller, sourceDescribedToMember, hierarchyScope, visitedScopes, unresolvable, allowPrivate, searchOnlyInterfaces, skipHeader);
        }

        return null;
    }

    @Override
    public IRfNamedElement getVisibleMemberInScope(String name, Set<Class<? extends IRfNamedElement>> types, IRfNamedElement hierarchyScope,
            Set<IRfNamedElement> visitedScopes, List<String> unresolvables, boolean allowPrivate, boolean searchOnlyInterfaces,
            boolean skipHeader, boolean elabAlreadyEvaluated) {
        if(library == null) {
            return null;
        }
        RfProject rfProject = library.getRfProject();
        if(rfProject == null) {
            return null;
        }
        if($ROOT.equals(getName())) {
            // With types null, every kind is accepted; with a non-null set, the top module is
            // looked up only if it contains RfModule or RfProgram, so a set holding only RfField
            // falls through to null.
            boolean containsExpectedType = true;
            if(types != null && !types.contains(RfModule.class) && !types.contains(RfProgram.class)) {
                containsExpectedType = false;
            }
            if(containsExpectedType) {
                // top-level modules
                return RfConfiguration.getTopModule(name, rfProject);
            }
        }
        if($UNIT.equals(getName())) {
            // TODO: should we still consider things like classes and enums?
            return library.getVisibleMemberInScope(name, types, hierarchyScope, visitedScopes, unresolvables, allowPrivate, searchOnlyInterfaces, skipHeader, false);
        }

        return null;
    }

    @Override
    public <T extends IRfNamedElement> T getLocalMember(Class<T> type, String name, boolean noInherited) {
        if(library == null) {
            return null;
        }
        RfProject rfProject = library.getRfProject();
        if(rfProject == null) {
            return null;
        }

        if($ROOT.equals(getName())) {
            // A null type accepts any kind; any type other than RfModule or RfProgram skips the
            // $root lookup and reaches the final null.
            if(type == null || type == RfModule.class || type == RfProgram.class) {
                // top-level modules
                return (T) RfConfiguration.getTopModule(name, rfProject);
            }
        }
        if($UNIT.equals(getName())) {
            // TODO: should we still consider things like classes and enums?
            return library.getLocalMember(type, name, noInherited);
        }

        return null;
    }

    /**
     * Internal context where the instance was declared<br>
     * The enclosing scope might be different
     *
     * @return AST library spot where it was declared
     */
    public RfLibrary getLibrary() {
        return library;
    }

}
