package ro.evvono.vlogdt.model.reflection;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import ro.evvono.dvt.model.persistence.PersistenceCancelException;
import ro.evvono.dvt.model.persistence.PersistenceInputStream;
import ro.evvono.dvt.model.persistence.PersistenceOutputStream;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.IDVTMapElement;
import ro.evvono.vlogdt.parser.VlogMacroZone;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.OperationCanceledException;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.core.ELSpecializationWrapper;
import ro.evvono.dvt.elaboration.model.ELWidthCheckContext;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.DVTRunLaunchCache;
import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.persistence.PersistenceBase;
import ro.evvono.dvt.model.reflection.DVTRfUtils;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IMembersProvider;
import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfBlockElement;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfElementFilter;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.IRfSpecializedTypeElement;
import ro.evvono.dvt.model.reflection.IRfTypeElement;
import ro.evvono.dvt.model.reflection.IndexInfo;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.MaxSizeReachedException;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfElementFilterAndList;
import ro.evvono.dvt.model.reflection.RfElementPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorWrapper;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidBuilders;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolderConstants;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.model.reflection.util.HidOperatorVisitorWithPaths;
import ro.evvono.dvt.model.reflection.util.HidOperatorVisitorWithScopes;
import ro.evvono.dvt.model.reflection.util.RfReferencesUtils;
import ro.evvono.dvt.optimized.collections.ArrayListContainer;
import ro.evvono.dvt.precompiled.PrecompiledAutoDebugUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTLinkedHashMap;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.OptimizedUtils;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.dvt.utils.parser.IDVTFileInstance;
import ro.evvono.vlogdt.model.reflection.ams.RfConnectRules;
import ro.evvono.vlogdt.model.reflection.ams.RfDiscipline;
import ro.evvono.vlogdt.model.reflection.ams.RfNature;
import ro.evvono.vlogdt.model.reflection.ams.RfParamset;
import ro.evvono.vlogdt.model.reflection.predefined.RfAutodefinedField;
import ro.evvono.vlogdt.model.reflection.predefined.RfAutodefinedFunction;
import ro.evvono.vlogdt.model.reflection.predefined.RfBitVectorScalarType;
import ro.evvono.vlogdt.model.reflection.predefined.RfDeprecatedFunction;
import ro.evvono.vlogdt.model.reflection.predefined.RfNonStandardFunction;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedClass;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedEventType;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedField;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedPackage;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedScalarType;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedTypeAlias;
import ro.evvono.vlogdt.model.reflection.predefined.RfRealScalarType;
import ro.evvono.vlogdt.model.reflection.predefined.RfStringType;
import ro.evvono.vlogdt.model.reflection.predefined.RfUserDefinedSystemFunction;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension2.SEvaluator;
import ro.evvono.vlogdt.model.reflection.semantic.extension2.STransformer;
import ro.evvono.vlogdt.model.reflection.util.NullProtectedList;
import ro.evvono.vlogdt.parser.VlogFileInstance;
import ro.evvono.vlogdt.parser.VlogIncludingScope;
import ro.evvono.vlogdt.parser.VlogPreprocessingInfo;
import ro.evvono.vlogdt.precompiled.VlogPrecompiledDBUtils;
import ro.evvono.vlogdt.r2lparser.R2LFilters;

public abstract class RfNamedElement extends RfElement 
	implements IRfNamedElement, IHidHolder, IDVTMapElement<String>, IRfScope 
{
	
	/**
	 * Changing this version makes previously persisted instances unreadable.
	 */
	private static final long serialVersionUID = 8;
	
	// numeric constants for different "select" options
	protected static final int SELECT_FIELD = 0;
	protected static final int SELECT_TYPE = 1;
	protected static final int SELECT_CLASS = 2;
	protected static final int SELECT_FUNCTION = 3;
	protected static final int SELECT_TASK = 4;
	protected static final int SELECT_PARAMETER = 5;
	protected static final int SELECT_STRUCT = 6;
	protected static final int SELECT_ENUM = 7;
	protected static final int SELECT_ENUM_ELEMENTS = 8;
	protected static final int SELECT_FIELD_ENUMS = 9;
	private	   String  	fName;
	private	   boolean  fEscaped;
	/**
	 * Transient, so definitions are not persisted and are null after deserialization until
	 * rebuilt.
	 */
	protected  transient ListContainer<RfDefElement> fDefs; // direct definitions for this element
	private    RfNamedElement  fEnclosingScope;
	
	public static final class ImportsExports implements Serializable {
		private static final long serialVersionUID = 1L;
		private List<ImportInfo> fWildcardImports;
		private List<ImportInfo> fWildcardExports;
		
		private List<ExplicitImportInfo> fExplicitImports;
		private List<ExplicitImportInfo> fExplicitExports;
		
		/**
		 * Writes nothing unless the stream is a PersistenceOutputStream; readObject applies the
		 * same check, so both sides stay in step.
		 */
		private void writeObject(ObjectOutputStream out) throws IOException {
			if (!(out instanceof PersistenceOutputStream) ) {
				return;
			}
			// A write cancelled by the persistence layer aborts with PersistenceCancelException
			// instead of producing a partial record.
			if (((PersistenceOutputStream)out).getPersistence().isWriteCancelled()) {
				throw new PersistenceCancelException();
			}
	        out.writeObject(fWildcardImports);
	        out.writeObject(fWildcardExports);
	        out.writeObject(fExplicitImports);	
	        // explicitly computed exports are not persisted
	        List list = null;
	        if (fExplicitExports != null) {
	        	list = new ArrayList (fExplicitExports);
	        	Iterator it = list.iterator();
	        	while (it.hasNext()) {
	        		ExplicitImportInfo element = (ExplicitImportInfo) it.next();
	        		if (element.isExplictlyComputed()) {
	        			it.remove();
	        		}
	        	}
	        
	        }
	        // A null list is written when there are no explicit exports, so readObject always
	        // finds four objects in the same order.
	        out.writeObject(list);	
	    }
		/**
		 * On any other kind of stream nothing is read and all four lists stay null.
		 */
		private void readObject(ObjectInputStream in)
	    throws IOException, ClassNotFoundException{
			if (!(in instanceof PersistenceInputStream) ) {
				return;
			}
			if (((PersistenceInputStream)in).getPersistence().isReadCancelled()) {
				throw new PersistenceCancelException();
			}
	        // Reads must follow the write order: wildcard imports, wildcard exports, explicit
	        // imports, explicit exports.
	        fWildcardImports = (List<ImportInfo>) in.readObject();
	        fWildcardExports = (List<ImportInfo>) in.readObject();
	        fExplicitImports = (List<ExplicitImportInfo>) in.readObject();
	        fExplicitExports = (List<ExplicitImportInfo>) in.readObject();
	        
	    }
		
		/**
		 * Empties the lists in place and keeps the list objects; lists that are null stay null.
		 */
		public void clear() {
			if (fWildcardImports != null) {fWildcardImports.clear();}
			if (fWildcardExports != null) {fWildcardExports.clear();}
			if (fExplicitImports != null) {fExplicitImports.clear();}
			if (fExplicitExports != null) {fExplicitExports.clear();}
		}
		public void setfWildcardImports(List<ImportInfo> fWildcardImports) {
			this.fWildcardImports = fWildcardImports;
		}
		public void setfWildcardExports(List<ImportInfo> fWildcardExports) {
			this.fWildcardExports = fWildcardExports;
		}
		public void setfExplicitImports(List<ExplicitImportInfo> fExplicitImports) {
			this.fExplicitImports = fExplicitImports;
		}
		public void setfExplicitExports(List<ExplicitImportInfo> fExplicitExports) {
			this.fExplicitExports = fExplicitExports;
		}
	}
	
	protected static final Set<Class<? extends IRfNamedElement>> NAMED_ACTIONS_OR_EXPECTS =
		new HashSet<Class<? extends IRfNamedElement>>();
	protected static final Set<Class<? extends IRfNamedElement>> NAMED_ACTIONS_OR_EXPECTS_OR_FIELDS_OR_METHODS =
		new HashSet<Class<? extends IRfNamedElement>>();
	protected static final Set<Class<? extends IRfNamedElement>> NAMED_ACTIONS =
		new HashSet<Class<? extends IRfNamedElement>>();

	private static final Set<Class<? extends IRfNamedElement>> namedElementClasses =
		new HashSet<Class<? extends IRfNamedElement>>();
	
	/**
	 * Immutable pair holding a named element and the import info it came with.
	 */
	public static final class NamedElementWithImportInfo{
            
		public final IRfNamedElement element;
		public final ImportInfo importInfo;
		public NamedElementWithImportInfo(IRfNamedElement element,
				ImportInfo importInfo) {
			super();
			this.element = element;
			this.importInfo = importInfo;
		}
		
	}
	

	
	/**
	 * Transient as well, so it is absent after deserialization.
	 */
	protected transient Set<String> fReferencedIdentifierNames;
	private VlogMacroZone fMacroZone;

	/**
	 * Stores the name and its escaped flag exactly as given; neither value is checked or
	 * normalized here.
	 */
	protected RfNamedElement(final String name, final boolean escaped){
		fName = name;
		fEscaped = escaped;
	}

	protected void setName(final String name, final boolean escaped) {
		fName = name;
		fEscaped = escaped;
	}

	@Override
	public RfProject getRfProject() {
		RfNamedElement item = this;
		while(item.getEnclosingScope() != null) {
			item = item.getEnclosingScope();
		}
		if(item instanceof RfProject) {
			return (RfProject) item;
		} else {
			return null;
		}
	}

	/**
	 * Two different instances are considered equal only when both have declarations and those
	 * declarations are equal.
	 */
	@Override
	public boolean checkEquals(Object o) {
		if (o == this) {
			return true;
		}
		if (o instanceof RfNamedElement) {
			RfDefElement def1 = getDeclaration();
			RfDefElement def2 = ((RfNamedElement) o).getDeclaration();
			if ((def1 != null) && (def2 != null) && def1.equals(def2)) {
				return true;
			}
		}
		return false;
	}

    @Override
    public void setEnclosingScope(IRfNamedElement newEnclosingScope, boolean weakRef) {
        this.setEnclosingScope((RfNamedElement) newEnclosingScope);
    }

    public void setEnclosingScope(RfNamedElement fEnclosingScope) {
        // Passing null detaches this element, which makes every lookup that climbs scopes stop
        // here.
        this.fEnclosingScope = fEnclosingScope;
    }

  /**
   * @return Retrieves the last line where this element was defined in the file or 0 if 
   * there is no info about the position
   */
  public int getEndLine() {
    RfDefElement declaration = this.getDeclaration();
    return declaration != null ? declaration.getEndLine() : 0;
  }

  /**
   * @return - true if this element has an inline comment on its declaration
   * <br>Examples:<pre>
   *     ...
   *     input logic a;         //This is an inline comment
   *     inout logic b;         //This is also an inline comment
   *     ...
   * </pre>
   */
  public boolean hasInlineComment() {
    RfDefElement declaration = getDeclaration();
    return declaration != null ? declaration.hasInlineComment() : false;
  }

  /**
   * Gets the comment block of this element
   * @return the comment block of this element
   *         null if no comment definition is available
   */
  public CommentBlock getCommentBlock() {
    RfDefElement declaration = getDeclaration();
    return declaration != null ? declaration.getCommentBlock() : null;
  }

  /**
   * Gets the signature of this element.
   * @return the signature string
   */
  @Override
  public final String getSignature() {
    RfNamedElement scope = this.getEnclosingScope();
    // Without an enclosing scope, the default resolver is used.
    RfTypesResolver context = scope != null ? RfTypesResolver.forProject(scope, getRfProject(),
        8) : RfTypesResolver.createDefault();
    return getSignature(context);
  }

  /**
   * Gets the signature of this element.
   * @return the signature string
   */
  public abstract String getSignature (RfTypesResolver context);

  public String getFullName() {
    StringBuilder sb = new StringBuilder();
    getFullName(sb);
    // The scope prefix is written first, and then the element's own name is added at the end.
    sb.append(getName());
    return sb.toString();
  }

  @Deprecated
  protected void getFullName(StringBuilder sb) {
    RfNamedElement parent = getEnclosingScope();
    // Only these scope kinds contribute a prefix with ".", and packages contribute "::". For
    // example, a package p holding a class c holding a field f gives "p::c.f". Any other parent
    // ends the prefix.
    if (parent instanceof RfClass || parent instanceof RfModule || parent instanceof RfInterface 
        || parent instanceof RfProgram || parent instanceof RfGenerateBlock) {
      parent.getFullName(sb);
      sb.append(parent.getName());
      sb.append(".");
    } else if (parent instanceof RfPackage) {
      parent.getFullName(sb);
      sb.append(parent.getName());
      sb.append("::");
    }
  }

    @Override
    public final String getFullNameLabel() {
        RfTypesResolver typesResolver = RfTypesResolver.create(this, getRfProject(), 0);
        return getFullNameLabel(typesResolver);
    }

    /**
     * With more than one library in the project, the enclosing library's name is prefixed, e.g.
     * "lib" and "pkg::x" give "lib.pkg::x". A null or empty library name leaves the qualified name
     * as it is.
     */
    public String getFullNameLabel(RfTypesResolver typesResolver) {
        String qualifiedName = getQualifiedName(typesResolver, null, 7);
        
        RfProject project = getRfProject();
        if (project == null) {
            return qualifiedName;
        }
        
        Collection<RfLibrary> projectLibs = project.getAllLibraries();
        
        IRfLibraryElement element = getEnclosingLibrary();
        if (projectLibs.size() == 1 || element == null) {
            return qualifiedName;
        }
        
        String libraryName = element.getName();
        if (libraryName != null && !libraryName.isEmpty()) {
            libraryName += "." + qualifiedName;
            return libraryName;
        }
        
        return qualifiedName;
    }

    /**
     * Generate-block lookups strip any index from the name and let a matching container resolve
     * the index. Bind-instance lookups are passed to the enclosing library, with this element as
     * the source.
     */
    @Override
    public IRfNamedElement elementPathMember(String name,//
            boolean translateMacros, //
            boolean allowNonStandardLanguage, //
            boolean includeInherited, //
            boolean allowAnonymous, //
            IRfNamedElement sourceElement, //
            Set<Class<? extends IRfNamedElement>> filterClazz,//
            IRfNamedElement workingOnElement, //
            ParserPath prefixPath, //
            int instanceIndex) {
        if (filterClazz != null) {
            if (filterClazz.contains(RfGenerateBlock.class)) {
                // look for an indexed generate block (name[idx]) or
                // generate block container - that has the given name
                IRfNamedElement namedElem = getMember(
                        RfGeneratesContainer.getSimpleName(name),
                        filterClazz,//
                        workingOnElement,//
                        translateMacros, //
                        allowNonStandardLanguage, //
                        includeInherited, //
                        allowAnonymous, //
                        false  // lookInOtherPlaceToo
                        );
                // When neither a container nor a block is found, the search continues with the
                // generic lookup below.
                if (namedElem instanceof RfGeneratesContainer) {
                    // match index
                    RfGeneratesContainer container = (RfGeneratesContainer) namedElem;
                    return container.elementPathMember(name,//
                            translateMacros, //
                            allowNonStandardLanguage, //
                            includeInherited, //
                            allowAnonymous, //
                            sourceElement, //
                            filterClazz, //
                            workingOnElement, //
                            null, //
                            -1);
                } else if (namedElem instanceof RfGenerateBlock) {
                    // one generate block element
                    return namedElem;
                }
            }

        }

        if (!(this instanceof RfLibrary)//
                && filterClazz != null //
                && filterClazz.contains(RfInstance.RfBindInstance.class)) {
            RfLibrary parentLib = getEnclosingLibrary();
            return parentLib == null ? null
                    : parentLib.elementPathMember(name, //
                            translateMacros, //
                            allowNonStandardLanguage, //
                            includeInherited, //
                            allowAnonymous, //
                            this, //
                            filterClazz, //
                            workingOnElement, //
                            null, //
                            -1);
        }

        return getMember(name, //
                filterClazz, //
                workingOnElement, //
                translateMacros, //
                allowNonStandardLanguage, //
                includeInherited, //
                allowAnonymous, //
                false // lookInOtherPlaceToo
                );
    }

  /** 
   * Returns the declaration, if any.
   * */
  @Override
  public RfDefElement getDeclaration() {
    if (fDefs != null && !fDefs.isEmpty()) {

      // The first definition is the declaration and the second, when present, is the
      // implementation.
      return fDefs.get(0);
    } else {
      return null;
    }
  }
}
