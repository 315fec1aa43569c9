/*
 * Provides fixed placeholder design elements that stand where a real design element cannot be
 * supplied; each carries only a bracketed name, set once by the private constructor. Name-based
 * queries return that name, getImage asks DesignUtils for an image, getCustomClass reports the
 * concrete subclass and getKind reports UNKNOWN. The rest return null, false, zero or an empty
 * string, or do nothing, so callers must null-check the returned collections and lookups. Equality
 * is by identity only, which lets the shared constants be told apart even when their names match.
 */
package ro.evvono.dvt.model.reflection;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.elaboration.model.IELDesign;
import ro.evvono.dvt.model.problems.LibraryPackageScope;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.model.reflection.util.DesignUtils;

public abstract class ErrorDesignElement implements Serializable, IELDesign, IRfDesignElement {
	private static final long serialVersionUID = 3L;

	/**
	 * Shared instance for a design that could not be resolved; compare against it by identity, as
	 * checkEquals does.
	 */
	public static final UnresolvedErrorDesignElement UNRESOLVED_TYPE = new UnresolvedErrorDesignElement();
	/**
	 * Same class and same "[UNRESOLVED]" name as UNRESOLVED_TYPE, so getName and getCustomClass
	 * cannot tell the two apart; only an identity comparison distinguishes a skipped design from
	 * an unresolved one.
	 */
	public static final UnresolvedErrorDesignElement SKIPPED_TYPE = new UnresolvedErrorDesignElement();
	public static final RecurrenceErrorDesignElement RECURRENCE_TYPE = new RecurrenceErrorDesignElement();
	public static final BlackBoxErrorDesignElement BLACK_BOX_TYPE = new BlackBoxErrorDesignElement();

	/**
	 * Private, so its only instances are UNRESOLVED_TYPE and SKIPPED_TYPE.
	 */
	private static class UnresolvedErrorDesignElement extends ErrorDesignElement {
		private static final long serialVersionUID = 3L;
		public UnresolvedErrorDesignElement() {
			super("[UNRESOLVED]");
		}
	};
	
	/**
	 * Private, so RECURRENCE_TYPE is its only instance.
	 */
	private static class RecurrenceErrorDesignElement extends ErrorDesignElement {
		private static final long serialVersionUID = 3L;
		public RecurrenceErrorDesignElement() {
			super("[RECURRENCE]");
		}
	};
	
	/**
	 * Public with a public constructor, so instances besides BLACK_BOX_TYPE can exist; an identity
	 * check against BLACK_BOX_TYPE will not match them, while an instanceof check will.
	 */
	public static class BlackBoxErrorDesignElement extends ErrorDesignElement {
		private static final long serialVersionUID = 3L;
		public BlackBoxErrorDesignElement() {
			super("[BLACK BOX]");
		}
	};

	/**
	 * Has no shared constant: each instance is named "[COPY]" and keeps its own originalPath, so
	 * two copies never compare equal through checkEquals.
	 */
	public static class SubInstanceCopyDesignElement extends ErrorDesignElement {
		private static final long serialVersionUID = 3L;

		/**
		 * Stored as passed, null included; returned unchanged by getOriginalPath.
		 */
		private ElementPath originalPath;
		public SubInstanceCopyDesignElement (ElementPath originalPath) {
			super("[COPY]");
			this.originalPath = originalPath;
		}

		public ElementPath getOriginalPath() {
			return originalPath;
		}
	};
	
	/**
	 * The only per-instance state of the base class, read by getName, getNameForNoDuplicateList,
	 * getLowerCaseName, getTooltipSignature and elementPathName.
	 */
	private String name;
	/**
	 * Private, so only the classes nested here can extend ErrorDesignElement.
	 */
	private ErrorDesignElement(String name) {
		this.name = name;
	}
	
	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getNameForNoDuplicateList() {
		return name;
	}

	@Override
	public String getLowerCaseName() {
		// Uses the default locale of the JVM; with the ASCII bracketed names the result is, e.g.,
		// "[black box]".
		return name.toLowerCase();
	}
	
	@Override
	public String getTooltipSignature(IRfScopeElement revScope, ElementPath elementPath, Hid hid, boolean displayGoToSource) {
		// Ignores every argument and shows the bracketed name as the tooltip.
		return getName();
	}

	@Override
	public Image getImage() {
		// Passes this element itself, so the image is chosen by DesignUtils from the placeholder
		// rather than from any real design.
		return DesignUtils.getDesignImage(this);
	}

	@Override
	public Collection<? extends IRfInstanceElement> getLocalInstances() {
		// Returns null rather than an empty collection, as do the other collection getters here;
		// iterating the result without a null check throws NullPointerException.
		return null;
	}

	@Override
	public Collection<? extends IRfInstanceElement> getLocalInstancesWithPrefix(String prefix, int maxSize) {
		return null;
	}

	@Override
	public Collection<? extends IRfBlockElement> getLocalGenerateBlocks() {
		return null;
	}

	@Override
	public List<? extends IRfPortElement> getLocalPorts() {
		return null;
	}

	@Override
	public List<? extends IRfPortElement> getPortsWithPrefix(String prefix, int maxSize) {
		return null;
	}

	@Override
	public Collection<? extends IRfFieldElement> getLocalSignals() {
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
	public String getComment() {
		return "";
	}

	@Override
	public boolean checkEquals(Object obj) {
		// Identity only: two separately constructed SubInstanceCopyDesignElement or
		// BlackBoxErrorDesignElement objects are unequal even with the same name.
		if (this == obj) {
			return true;
		}
		return false;
	}

	@Override
	public String getSignature() {
		return null;
	}

	@Override
	public boolean isPredefined() {
		return false;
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
	public boolean hasNoDefs(boolean checkClasses) {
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
	public List<IRfInstanceElement> getBindInstances(long timeStamp) {
		return null;
	}

	@Override
	public List<Hid> getHids(HidQualifier[] qualifiers, boolean cached) {
		return null;
	}

	@Override
	public List<IHidOperator> getHidOperators(HidOperatorQualifier[] qualifiers, boolean cached, boolean includeParenthesis) {
		return null;
	}

	@Override
	public boolean visitHidObject(IRfSingleLangProject project, IHidVisitor<?> visitor) {
		return false;
	}

	@Override
	public IHidHolder getHidHolder() {
		return null;
	}

	@Override
	public IRfNamedElement semanticGetMember(String name, IHid context, ParserPath path, IRfNamedElement visibilityContext, IRfNamedElement scope, boolean visibility,
			boolean accessibility, boolean isImport) {
		return null;
	}

	@Override
	public IRfNamedElement semanticGetLocalMember(String name, IHid context, ParserPath path, IRfNamedElement visibilityContext, Set<IRfNamedElement> visited,
			List<String> importedNameSpacesFQName, boolean visibility, boolean accessibility, boolean isImport) {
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
	public Collection<? extends IRfNamedElement> getMembers(boolean scope, boolean includeImports) {
		return null;
	}

	@Override
	public IRfNamedElement getLocalMember(Set<Class<? extends IRfNamedElement>> kinds, String name, IRfNamedElement context) {
		return null;
	}

	/**
	 * Leaves the caller's collection untouched, so a placeholder adds no completion candidates.
	 */
	@Override
	public void getElementsWithPrefix(Collection<IRfNamedElement> elements, String prefix, int maxSize, int mustMatchNbChars, boolean withImports, AccessModifier accessModifier,
			IRfElementFilter filter) {

	}

	@Override
	public boolean hasLocalMembers() {
		return false;
	}

	@Override
	public IRfNamedElement getVisibleMemberInScope(String name, Set<Class<? extends IRfNamedElement>> kinds, IRfNamedElement context, Set<IRfNamedElement> visited, List<String> newNamespacesImports,
			boolean withAccessModifiers, boolean inScope, boolean withPackageImports, boolean checkPublicField) {
		return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Class<? extends IRfNamedElement> getCustomClass() {
		// Gives the runtime subclass, e.g. BlackBoxErrorDesignElement.class for BLACK_BOX_TYPE;
		// UNRESOLVED_TYPE and SKIPPED_TYPE both yield UnresolvedErrorDesignElement.class.
		return (Class<? extends IRfNamedElement>) this.getClass();
	}

	@Override
	public IRfNamedElement getMember(String name, Set<Class<? extends IRfNamedElement>> kinds, IRfNamedElement context, boolean withAccessModifiers, boolean inScope, boolean withPackageImports,
			boolean checkPublicField, boolean exactCase) {
		return null;
	}

	@Override
	public <T extends IRfNamedElement> void getLocalMembers(Collection<T> elements, Class<T> clazz, String prefix, List<String> libs, int size, boolean withPackageImports, AccessModifier accessModifier,
			IRfElementFilter filter) throws MaxSizeReachedException {
	}

	@Override
	public boolean hasReferenceToIdentifierName(String identifier) {
		return false;
	}

	@Override
	public String getKindName() {
		return "";
	}

	@Override
	public boolean isNonStandard() {
		return false;
	}

	@Override
	public String elementPathName() {
		// A path segment for a placeholder is its bracketed name, e.g. "[RECURRENCE]".
		return getName();
	}

	@Override
	public IRfNamedElement elementPathMember(String name, boolean withAccessModifiers, boolean inScope, boolean withPackageImports, boolean checkPublicField, IRfNamedElement context,
			Set<Class<? extends IRfNamedElement>> kinds, IRfNamedElement oldScope, ParserPath parserPath, int id) {
		return null;
	}
	
	@Override
	public IRfScopeElement getEnclosingScope() {
		return null;
	}
	
	@Override
	public <T extends IRfScopeElement>T getEnclosingScope(Class<T> kind) {
		return null;
	}

	@Override
	public IRfScopeElement getEnclosingScope(Set<?> stopExclusive) {
		return null;
	}

	@Override
	public List<? extends IRfNamedElement> getSignalsWithPrefix(String prefix, int maxSize) {
		return null;
	}

	@Override
	public IRfNamedElement getSignalWithPrefix(String prefix, int maxSize) {
		return null;
	}

	@Override
	public IRfInstanceElement getInstanceWithPrefix(String prefix, int maxSize) {
		return null;
	}

	@Override
	public List<? extends IRfPackageElement> getPackagesWithPrefix(String prefix, int maxSize) {
		return null;
	}

	@Override
	public IRfPackageElement getPackageWithPrefix(String prefix, int maxSize) {
		return null;
	}

	@Override
	public List<? extends IRfDesignElement> getDesignsWithPrefix(String prefix, int maxSize) {
		return null;
	}

	@Override
	public IRfDesignElement getDesignWithPrefix(String prefix, int maxSize) {
		return null;
	}

	@Override
	public IRfConfiguration getConfigurationWithPrefix(String prefix, int maxSize) {
		return null;
	}

	@Override
	public List<? extends IRfNamedElement> getTypesWithPrefix(String prefix, int maxSize) {
		return null;
	}

	@Override
	public IRfNamedElement getTypeWithPrefix(String prefix, int maxSize) {
		return null;
	}

	@Override
	public IRfSingleLangProject getRfProject() {
		return null;
	}

	@Override
	public IRfPortElement getPortWithPrefix(String prefix, int maxSize) {
		return null;
	}

	@Override
	public IRfNamedElement getParameterWithPrefix(String prefix, int maxSize) {
		return null;
	}

	@Override
	public IRfBlockElement getBlockWithPrefix(String prefix, int maxSize) {
		return null;
	}

	@Override
	public Collection<? extends IRfActionBlockElement> getLocalActionBlocks() {
		return null;
	}

	@Override
	public Image testGetImage(String path) {
		return null;
	}

	@Override
	public ElementKind getKind() {
		// The one non-null kind answer; callers that switch on kind see UNKNOWN for every
		// placeholder.
		return ElementKind.UNKNOWN;
	}
}
