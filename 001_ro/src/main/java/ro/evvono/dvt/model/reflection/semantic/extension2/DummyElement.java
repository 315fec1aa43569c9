/*
 * Placeholder named element used in the reflection model where no real element exists, such as the
 * undefined, illegal and null sentinels that SDataAbstracts wraps in DummyDataType. Its only state
 * is the name and the unresolved-debug flag, both fixed at construction. Almost every lookup,
 * scope, member and HID query answers null, false, zero or does nothing, so a caller walking from
 * a placeholder reaches no further element. Type compatibility is the one query with logic: it
 * hands the check to a real element or falls back to identity. RECURRENCE_NODE is a shared
 * instance that adds an icon.
 */
package ro.evvono.dvt.model.reflection.semantic.extension2;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.problems.LibraryPackageScope;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfConfiguration;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfElementFilter;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.MaxSizeReachedException;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.ui.DVTImages;

public class DummyElement implements IRfNamedElement {
    private final String name;
    private final boolean unresolvedDebug;

    /**
     * One-argument form builds an ordinary placeholder; the unresolved-debug flag stays false.
     */
    public DummyElement(String name) {
        this.name = name;
        this.unresolvedDebug = false;
    }
    
    public DummyElement(String name, boolean unresolvedDebug) {
        this.name = name;
        this.unresolvedDebug = unresolvedDebug;
    }
    
    @Override
    public String getLowerCaseName() {
        // Null-safe, so a placeholder built with a null name gives null here instead of throwing;
        // toLowerCase() with no argument follows the default locale.
        return name == null ? null : name.toLowerCase();
    }

    @Override
    public String getSignature() {
        // The prefix tells placeholders apart in signatures; for example, the name "illegal"
        // yields "[dummy] illegal", and a null name is appended as the text "null".
        return new StringBuilder("[dummy] ").append(getName()).toString();
    }

    @Override
    public String toString() {
        return getName();
    }

    @Override
    public IRfScopeElement getEnclosingScope() {
        return null;
    }

    @Override
    public <T extends IRfScopeElement> T getEnclosingScope(Class<T> kind) {
        // No enclosing scope of any kind, so OperatorInfo.getScope(kind) also returns null when
        // its scope is a DummyElement.
        return null;
    }

    @Override
    public List<? extends IRfNamedElement> getSignalsWithPrefix(String name, int scope) {
        // This and the other prefix queries below return null rather than an empty list, so
        // callers that iterate the result must check for null first.
        return null;
    }

    @Override
    public IRfNamedElement getSignalWithPrefix(String name, int scope) {
        return null;
    }

    @Override
    public IRfInstanceElement getInstanceWithPrefix(String name, int scope) {
        return null;
    }

    @Override
    public List<? extends IRfPackageElement> getPackagesWithPrefix(String name, int scope) {
        return null;
    }

    @Override
    public IRfPackageElement getPackageWithPrefix(String name, int scope) {
        return null;
    }

    @Override
    public List<? extends IRfDesignElement> getDesignsWithPrefix(String name, int scope) {
        return null;
    }

    @Override
    public IRfDesignElement getDesignWithPrefix(String name, int scope) {
        return null;
    }

    @Override
    public IRfConfiguration getConfigurationWithPrefix(String name, int scope) {
        return null;
    }

    @Override
    public boolean checkTypeCompatibility(IRfNamedElement otherType) {
        // A real, non-dummy element decides compatibility itself and receives this placeholder as
        // its argument.
        if (otherType != null && !(otherType instanceof DummyElement)) {
            return otherType.checkTypeCompatibility(this);
        }
        else {
            // force dummy type equivalency
            if (this == otherType) {
                // Reached with null or another DummyElement; only the very same instance matches,
                // so two separate new DummyElement("x") objects give false, as does null.
                return true;
            }
            else {
                return false;
            }
        }
    }

    @Override
    public List<? extends IRfNamedElement> getTypesWithPrefix(String name, int scope) {
        return null;
    }

    @Override
    public IRfNamedElement getTypeWithPrefix(String name, int scope) {
        return null;
    }

    /**
     * No owning project, so code that needs a project from an element gets null here.
     */
    @Override
    public IRfSingleLangProject getRfProject() {
        return null;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getNameForNoDuplicateList() {
        return null;
    }

    @Override
    public boolean isEscaped() {
        return false;
    }

    @Override
    public IRfDefElement getDeclaration() {
       return null;
    }

    @Override
    public String getTooltipSignature(IRfScopeElement enclosingScope, ElementPath type, Hid onHid, boolean simple) {
       return null;
    }
    
    @Override
    public String getComment() {
       // Gives an empty string, unlike most getters here, which give null.
       return "";
    }

    @Override
    public Image getImage() {
      return null;
    }

    @Override
    public boolean checkEquals(Object another) {
        // Reports false even for this same instance; only checkTypeCompatibility recognises
        // identity.
        return false;
    }

    @Override
    public boolean isPredefined() {
        return false;
    }

    @Override
    public Image testGetImage(String string) {
        return null;
    }

    @Override
    public Collection<? extends IRfDefElement> getDeclarations() {
        return null;
    }

    @Override
    public IResource getFileAdapter() {
        return null;
    }

    @Override
    public boolean hasNoDefs(boolean includeProjectLookup) {
        // Answers false even though getDeclaration and getDeclarations both return null.
        return false;
    }

    @Override
    public int getLine() {
        return 0;
    }

    @Override
    public IRfLibraryElement getEnclosingLibrary() {
        return null;
    }

    @Override
    public List<IRfInstanceElement> getBindInstances(long lid) {
        return null;
    }

    @Override
    public List<Hid> getHids(HidQualifier[] quals, boolean doCycleDetection) {
        // HID queries return null and visitHidObject returns false, so no HID is reported for a
        // placeholder.
        return null;
    }

    @Override
    public List<IHidOperator> getHidOperators(HidOperatorQualifier[] opQuals, boolean strictClassMatching, boolean matchingTypes) {
        return null;
    }

    @Override
    public boolean visitHidObject(IRfSingleLangProject lcProj, IHidVisitor<?> visitor) {
        return false;
    }

    @Override
    public IHidHolder getHidHolder() {
        return null;
    }

    @Override
    public IRfNamedElement semanticGetMember(String name, IHid origin, ParserPath origPath, IRfNamedElement endingScope, IRfNamedElement passedScope, boolean lookupLocalMembers,
            boolean lookupClassMembers, boolean lookupPredefined) {
        // Every member lookup returns null, whatever the flags passed.
        return null;
    }

    @Override
    public IRfNamedElement semanticGetLocalMember(String name, IHid origin, ParserPath origPath, IRfNamedElement endingScope, Set<IRfNamedElement> ignore, List<String> excludePackage,
            boolean ignoreExports, boolean ignoreMultipleLibraryMatches, boolean preferVisibleElements) {
        return null;
    }

    @Override
    public String getNameForDiagram() {
        return null;
    }

    @Override
    public LibraryPackageScope getLibPkgScope() {
        return null;
    }

    @Override
    public boolean isDirtyElement() {
        return false;
    }

    @Override
    public IRfNamedElement getLocalMember(Set<Class<? extends IRfNamedElement>> kinds, String name, IRfNamedElement scope) {
        return null;
    }

    /**
     * Adds nothing, leaving the caller's result collection as it was, whatever the prefix, size
     * limit or filter.
     */
    @Override
    public void getElementsWithPrefix(Collection<IRfNamedElement> result, String name, int maxSize, int index, boolean includeInheritedNames, AccessModifier mod, IRfElementFilter filter) {
    }

    @Override
    public boolean hasLocalMembers() {
        return false;
    }

    @Override
    public IRfNamedElement getVisibleMemberInScope(String name, Set<Class<? extends IRfNamedElement>> kinds, IRfNamedElement bindByRelative, Set<IRfNamedElement> lookedIn,
            List<String> localClassesPackages, boolean lookupLocalMembers, boolean lookupClassMembers, boolean lookupInPredefined, boolean inDefinition) {
        return null;
    }

    @Override
    public Class<? extends IRfNamedElement> getCustomClass() {
        return null;
    }

    @Override
    public IRfNamedElement getMember(String memberName, Set<Class<? extends IRfNamedElement>> memberKinds, IRfNamedElement lookupMember, boolean inParents, boolean recursive, boolean lookupGlobals, boolean acceptSuperClassParams, boolean isaTypeLookup) {
        return null;
    }

    @Override
    public Collection<? extends IRfNamedElement> getMembers(boolean includePrivateMembers, boolean inParents) {
        return null;
    }

    /**
     * Adds nothing to result and never throws MaxSizeReachedException, so a size limit is never
     * reached through a placeholder.
     */
    @Override
    public <T extends IRfNamedElement> void getLocalMembers(Collection<T> result, Class<T> kind, String name, List<String> excludePackage, int maxSize, boolean includeInheritedNames, AccessModifier mod, IRfElementFilter filter) throws MaxSizeReachedException {
        
    }

    @Override
    public IRfScopeElement getEnclosingScope(Set<?> kind) {
        return null;
    }

    @Override
    public boolean hasReferenceToIdentifierName(String estimator) {
        return false;
    }

    @Override
    public String getKindName() {
        // Fixed kind label shared by every placeholder, whatever its name.
        return "[unknown]";
    }

    @Override
    public boolean isNonStandard() {
        return false;
    }

    @Override
    public String elementPathName() {
        return null;
    }

    @Override
    public IRfNamedElement elementPathMember(String memberName, boolean lookupInParents, boolean convertBaseClassType, boolean doScalarFirstIndexFiltering, boolean busesAfterVars, IRfNamedElement passedScope, Set<Class<? extends IRfNamedElement>> kinds, IRfNamedElement directFriend, ParserPath origPath, int elemIndex) {
        return null;
    }

    /**
     * 
     * @return True if this element stands for an unresolved debug variable
     */
    public boolean isUnresolvedDebugVariable() {
        // Reflects only the constructor argument; it is false for the sentinels in SDataAbstracts
        // and for RECURRENCE_NODE, which all use the one-argument form.
        return unresolvedDebug;
    }
    
    /**
     * Placeholder element marking places where a semantic recurrence was detected
     */
    public static final IRfNamedElement RECURRENCE_NODE = new DummyElement("[...recurrence detected]") {
        // The anonymous subclass changes only the two image methods, so it keeps the rest of the
        // placeholder behaviour, including type compatibility with itself alone.
        @Override
        public Image getImage() {
            // The icon is looked up in the shared DVTImages cache under the INSTANCE_LOOP key on
            // each call.
            return DVTImages.imageCache.get(DVTImages.INSTANCE_LOOP);
        }
        
        @Override
        public Image testGetImage(String debugName) {
            // Ignores debugName and returns the same icon as getImage.
            return getImage();
        }
    };
}
