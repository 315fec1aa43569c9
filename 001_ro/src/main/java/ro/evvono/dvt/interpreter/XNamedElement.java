/*
 * Pairs a reflection element with an optional binding context and optional hid objects, so the
 * result can key holder lookups. The context is either a hierarchy ElementPath or another named
 * element. The factory methods choose the context from the evaluator: type elements are swapped
 * for their computed form, elements under a class or type are bound to the computed enclosing
 * class or type, and elements read through a value holder inherit that holder's context.
 * getEnclosing walks outward lazily and caches each step. Equality and hashing compare element and
 * context by identity, except VLOG composite, covergroup or incomplete type elements and path
 * contexts, which compare by equals.
 */
package ro.evvono.dvt.interpreter;

import java.util.List;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfClassElement;
import ro.evvono.dvt.model.reflection.IRfCompositeTypeElement;
import ro.evvono.dvt.model.reflection.IRfCovergroup;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInnerConstantsHolderElement;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfListType;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSpecializedTypeElement;
import ro.evvono.dvt.model.reflection.IRfTypeAliasElement;
import ro.evvono.dvt.model.reflection.IRfTypeElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;

/**
 * An evaluation reference to a named element.
 */
public final class XNamedElement {
	/** The delegate. */
	private final IRfNamedElement namedElement;
	
	/**
	 * Optional context for the delegate: either a hierarchy path (ElementPath)
	 * or a named element (e.g. a computed or specialized type element).
	 */
	private final Object context;
	
	/**
	 * The element hid objects.
	 */
	private final List<IHidObject> hidObjects;
	
	
	/**
	 * True for a VLOG composite type, covergroup or incomplete type element; hashCode then uses
	 * the element's own hashCode, and equals with no context uses the element's equals instead of
	 * identity.
	 */
	private final boolean vlogFullPath;
	/**
	 * True when the context is an ElementPath or a VLOG composite, covergroup or incomplete type;
	 * such contexts are hashed and compared by value rather than identity.
	 */
	private final boolean usesPathKey;
	/**
	 * Guards cachedHash; the hash can be computed once because every field it reads is final.
	 */
	private boolean hashComputed;
	/**
	 * Package-visible so fromEvaluatorWithHids can preset it for $-prefixed methods; getEnclosing
	 * returns it before doing any scope walk.
	 */
	XNamedElement enclosingCache;
	
	private int cachedHash;
	

    /**
     * The context goes straight to the constructor, which drops it if it is the element itself.
     */
    public static XNamedElement create(IRfNamedElement elem, Object context) {
    	return new XNamedElement(elem, context, null);
    }
    
    /**
     * Binds the element in the context of the given evaluator (an instance or value holder), in
     * the factory's current analysis mode.
     */
    public static XNamedElement create(IRfNamedElement elem, IHidEvaluator eval, XValueHolderFactory factory) {
    	// Never resolves type aliases, and passes the guardian's linter static analysis mode as
    	// the modify flag to computed-element lookups.
    	return fromEvaluator(elem, eval, false, factory.getGuardian(false).isLinterStaticAnalysisMode());
    }

    /**
     * As {@link #create(IRfNamedElement, IHidEvaluator, XValueHolderFactory)}, keeping the hids
     * (selects or constraints) that size the element.
     */
    public static XNamedElement createWithSelects(IRfNamedElement elem, List<IHidObject> hids, IHidEvaluator eval, XValueHolderFactory factory) {
    	return fromEvaluatorWithHids(elem, eval, hids, false, factory.getGuardian(false).isLinterStaticAnalysisMode());
    }

    /**
     * Binds the instance's element to the instance's hierarchy path.
     */
    public static XNamedElement fromInstance(ELInstance inst) {
    	return new XNamedElement(inst.getNamedElement(false), inst.getPath(), null);
    }
    
    public static XNamedElement fromEvaluator(final IRfNamedElement elem, final IHidEvaluator eval, boolean resolveTypeAlias, boolean modifyMode) {
    	return fromEvaluatorWithHids(elem, eval, null, resolveTypeAlias, modifyMode);
    }
    
    public static XNamedElement fromEvaluatorWithHids(final IRfNamedElement elem, final IHidEvaluator eval, final List<IHidObject> hids, boolean resolveTypeAlias, boolean modifyMode) {
    	// Type elements (and aliases when asked) are replaced by their computed element with no
    	// context, keeping the hids.
    	if (elem instanceof IRfTypeElement || (resolveTypeAlias && (elem instanceof IRfTypeAliasElement))) {
    		return new XNamedElement(elem.xGetComputedElement(eval, modifyMode), null, hids);
    	}
    	if (eval instanceof XValueHolder) {
    		final XNamedElement cntx = ((XValueHolder) eval)._named;
    		if (elem instanceof IRfMethodElement && elem.getName().startsWith("$")) {
    			// $-prefixed methods take the evaluator's element as their enclosing element
    			final XNamedElement xnamed = new XNamedElement(elem, null, null);
    			xnamed.enclosingCache = cntx;
    			return xnamed;
    		}
			// When the holder's element or its context is a class, the element is bound to its
			// nearest enclosing class in computed form; if the walk finds no class, control falls
			// through to the inherited context.
			if (cntx.namedElement instanceof IRfClassElement || cntx.context instanceof IRfClassElement) {
    			IRfScopeElement scope = elem.getEnclosingScope();
    			while (scope instanceof IRfNamedElement) {
					if (scope instanceof IRfClassElement) {
						return new XNamedElement(elem, ((IRfClassElement) scope).xGetComputedElement(eval, modifyMode), hids);
					}
					scope = scope.getEnclosingScope();
    			}
			} else if (cntx.namedElement instanceof IRfTypeElement) {
				// Inside a type holder, the element is bound directly to that holder's type
				// element.
				return new XNamedElement(elem, cntx.namedElement, hids);
			} else if (elem instanceof IRfDesignElement && (cntx.namedElement instanceof IRfLibraryElement)) {
				// A design element read from a library holder is tried under a path made of its
				// own name; only an existing holder makes this form win, otherwise the inherited
				// context is used.
				XValueHolderFactory factory = ((XValueHolder) eval).getFactory();
				final XNamedElement xnamed = new XNamedElement(elem, ElementPath.from(elem.getName(), "."), null);
				if (factory.findHolder(xnamed) != null) {
					return xnamed;
				}
			}
    		// Default for value-holder evaluators: share the holder's context.
    		return new XNamedElement(elem, cntx.context, hids);
    	}
		// Without a value holder, the element is bound to its nearest enclosing type in computed
		// form; this branch passes no hids.
		IRfScopeElement scope2 = elem.getEnclosingScope();
		while (scope2 instanceof IRfNamedElement) {
			if (scope2 instanceof IRfTypeElement) {
				return new XNamedElement(elem,((IRfTypeElement) scope2).xGetComputedElement(eval, modifyMode), null);
			}
			scope2 = scope2.getEnclosingScope();
		}
    	// No enclosing type: the element stays unbound and keeps its hids.
    	return new XNamedElement(elem, null, hids);
    }
    
    private XNamedElement(final IRfNamedElement elem, final Object context, final List<IHidObject> hids) {
    	super();
    	if (elem == null) throw new IllegalArgumentException("XNamedElement with null named element!");
    	this.namedElement = elem;
    	// A context identical to the element is stored as null, so binding an element to itself
    	// yields the same key as leaving it unbound.
    	this.context = (context != elem) ? context : null;
    	this.hidObjects = hids;
    	this.vlogFullPath = (elem.getLanguageKind() == LanguageKind.VLOG) &&
    			(elem instanceof IRfCompositeTypeElement ||
    			elem instanceof IRfCovergroup ||
    			elem instanceof IRfTypeElement && !((IRfTypeElement) elem).isComplete()
    			);
    	// Any non-null context that is not an ElementPath is cast to IRfNamedElement here, so
    	// other context types throw ClassCastException.
    	this.usesPathKey = (this.context instanceof ElementPath) ||
    			(this.context != null && ((IRfNamedElement)this.context).getLanguageKind() == LanguageKind.VLOG) && (
    			this.context instanceof IRfCompositeTypeElement ||
    			this.context instanceof IRfCovergroup ||
    			this.context instanceof IRfTypeElement && !((IRfTypeElement) this.context).isComplete()
    			);
    }
    
    public IRfNamedElement getNamedElement() {
    	return namedElement;
    }    

    public ElementPath getElementPath() {
    	return context instanceof ElementPath ? (ElementPath)context : null;
    }

    public IRfNamedElement getBoundElement() {
    	return context instanceof IRfNamedElement ? (IRfNamedElement)context : null;
    }

    public List<IHidObject> getHidObjects() {
    	return hidObjects;
    }

    /**
     * Returns null when the enclosing scope is not a named element.
     */
    public XNamedElement getEnclosing() {
    	if (enclosingCache != null) {
    		return enclosingCache;
    	}
		final IRfScopeElement enclosingScope = namedElement.getEnclosingScope();
		if (enclosingScope instanceof IRfNamedElement) {
			// With a path context, a design nested in a design moves to the parent path via
			// removeLastSegment, or to no path when the enclosing design is a library; other
			// elements keep the same path, except that an enclosing package gets none.
			if (context instanceof ElementPath) {
				final ElementPath h = (namedElement instanceof IRfDesignElement && enclosingScope instanceof IRfDesignElement) ? 
						(enclosingScope instanceof IRfLibraryElement ? null : ((ElementPath)context).removeLastSegment()) :
						((enclosingScope instanceof IRfPackageElement) ? null : (ElementPath)context);
				enclosingCache = new XNamedElement((IRfNamedElement)enclosingScope, h, null);
			} else if (enclosingScope instanceof IRfTypeElement) {
				// An enclosing type is represented by the bound context when there is one (for
				// example a computed or specialized type), otherwise by the scope itself.
				enclosingCache = new XNamedElement((IRfNamedElement)(context != null ? context : enclosingScope), null, null);
			} else if (enclosingScope instanceof IRfDesignElement) {
				// An enclosing design takes its hierarchy path from the context type, or from the
				// element when the element is itself a type.
				ElementPath hierarchy = null;
				if (context instanceof IRfTypeElement) {
					hierarchy = ((IRfTypeElement)context).getHierarchyPath();
				} else if (namedElement instanceof IRfTypeElement) {
					hierarchy = ((IRfTypeElement)namedElement).getHierarchyPath();
				}
				enclosingCache = new XNamedElement((IRfNamedElement)enclosingScope, hierarchy, null);
			} else {
				// For any other enclosing scope the current context is reused as is.
				Object hierarchy = null;
				if (context != null) {
					hierarchy = context;
				} else if (namedElement instanceof IRfTypeElement) {
					hierarchy = ((IRfTypeElement)namedElement).getHierarchyPath();
				}
				enclosingCache = new XNamedElement((IRfNamedElement)enclosingScope, hierarchy, null);
			}
			return enclosingCache;
		} else {
			return null;
		}
	}

    public ELParamValues getElabConstantValues(final ELManager manager) {
    	final IRfInnerConstantsHolderElement holder;  
    	// The assignment-then-compare clauses always hold; they only bind holder, spec and path
    	// for the branch below.
    	if (namedElement instanceof IRfInnerConstantsHolderElement && (holder = (IRfInnerConstantsHolderElement)namedElement) == holder) {
    		final IRfSpecializedTypeElement spec;
    		
    		// A specialized type context supplies its inner-scope values; a path context is looked
    		// up as an elaborated instance; anything else, or a missing instance, gives null.
    		if (context instanceof IRfSpecializedTypeElement && (spec = (IRfSpecializedTypeElement)context) == spec) {
    			return spec.getInnerScopeElabConstantValues(holder);
    		}
    		final ElementPath path;
    		if (context instanceof ElementPath && (path = (ElementPath)context) == path) {
    			ELInstance inst = manager.findInstance(path);
    			if (inst != null) {
	    			return inst.getSpecialization().getParamValuesFor(holder);
    			} 
    		}
    		return null;
    	} else {
    		return namedElement.xGetLocalElabConstantValues();
    	}
    }
    
    /**
     * The bound element, when present, answers instead of the element itself.
     */
    public IELParamValue getElabConstantValue(final String name) {
    	if (context instanceof IRfNamedElement) {
    		return ((IRfNamedElement)context).getElabConstantValue(name);
    	} else {
    		return namedElement.getElabConstantValue(name);
    	}
	}
    
	/**
	 * Only list types can be narrowed; the result is unbound, and other elements give null.
	 */
	public XNamedElement selectRange(XComputedSelect aSelect) {
    	if (namedElement instanceof IRfListType) {
    		return new XNamedElement(((IRfListType)namedElement).xGetTypeWithRangeSelect(aSelect), null, null);
    	}
    	return null;
    }

	public String getQualifiedName(boolean unmangle) {
		// qualified-name flag bits
		int flags = 0x45;
		// Example: a non-composite element with unmangle false gets 0x45 | 2 | 8 = 0x4F.
		if (!unmangle) flags |= 2;
		if (!(namedElement instanceof IRfCompositeTypeElement)) flags |= 8;
    	// The bound element, or else the element itself, serves as the naming scope, and a path
    	// context is passed as the hierarchy.
    	return namedElement.getQualifiedName(context instanceof IRfNamedElement ? (IRfNamedElement)context : namedElement, 
    			context instanceof ElementPath ? (ElementPath)context : null, flags);
	}	
    
    /**
     * The key the factory registers holders under: the qualified name without the library prefix,
     * so a design's key matches the "$root." path form the factory also tries.
     */
    public String getKey() {
    	// Always unmangle false, so bit 2 is set in the flags.
    	return getQualifiedName(false);
    }

    public String getQualifiedNameFlags(int flags) {
    	return namedElement.getQualifiedName(context instanceof IRfNamedElement ? (IRfNamedElement)context : namedElement, 
    			context instanceof ElementPath ? (ElementPath)context : null, flags);
	}	

    @Override
	public int hashCode() {
		// Example: with no context, identityHashCode(null) is 0, so the hash is just the element's
		// identity hash; for vlogFullPath elements the context never enters the hash.
		if (!hashComputed) {
			hashComputed = true;
			cachedHash = vlogFullPath ? namedElement.hashCode() : System.identityHashCode(namedElement) + 
						 (usesPathKey ? context.hashCode() : System.identityHashCode(context));
		}
		return cachedHash;
	}

	public boolean isInsideEncrypted() {
		if (namedElement != null && namedElement.isInsideEncrypted()) return true;
		return false;
	}

	@Override
	public boolean equals(final Object obj) {
		if (!(obj instanceof XNamedElement)) {
			return false;
		}
		if (context == null) {
			return vlogFullPath ? namedElement.equals(((XNamedElement)obj).namedElement) : namedElement == ((XNamedElement)obj).namedElement;
		} else {
				if (namedElement != ((XNamedElement)obj).namedElement) {
					return false;
				}
				// Path-keyed contexts match by value, so two separately built equal paths give
				// equal keys.
				if (usesPathKey) {
					return context.equals(((XNamedElement)obj).context);
				} else {
					return context == ((XNamedElement)obj).context;
				}
		}
	}
    
    @Override
    public String toString() {
    	// 77 is 0x45 | 8, the same flags getQualifiedName(true) uses for non-composite elements.
    	return getQualifiedNameFlags(77);
    }
	
}
