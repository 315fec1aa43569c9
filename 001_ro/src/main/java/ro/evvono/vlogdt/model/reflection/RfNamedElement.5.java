package ro.evvono.vlogdt.model.reflection;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.ELWidthCheckContext;
import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.utils.IDVTMapElement;
import ro.evvono.vlogdt.model.reflection.RfAssociatedType.RfAmbiguousElementInfo;
import ro.evvono.vlogdt.model.reflection.RfAssociatedType.RfUnresolvedTypeInfo;
import ro.evvono.vlogdt.model.reflection.ams.RfDiscipline;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedClass;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedScalarType;

/**
 * Base class for any element which has a name defined
 */
public abstract class RfNamedElement extends RfElement
    implements IRfNamedElement, IHidHolder, IDVTMapElement<String>, IRfScope
{
  /**
   * Name of the element.
   */
  private String fName;
  /**
   * Stores the enclosing scope if assigned
   */
  private RfNamedElement fEnclosingScope;
  
  /**
   * add semantic errors for
   * <br> ILLEGAL_GENERIC_INTERFACE_PORT
   * <br> MULTIPLE_PACKAGES: Name ''{0}'' exists in multiple imported packages (''{1}'', ''{2}'', and possibly others)
   * <br> NON_EXISTING_TYPE: Non existing type ''{0}''
   * <br> ILLEGAL_AUTOMATIC_VARIABLE
   * <br> ILLEGAL_NON_INTERFACE_VIRTUAL_FIELD
   * <br> ILLEGAL_PRIVATE_ACCESS
   * <br> ILLEGAL_PROTECTED_ACCESS
   * <br> STATIC_INITIALIZATION
   * <br> NON_STANDARD_PORT_DEFAULT_VALUE
   * <br> NON_STANDARD_CLASS_VARIABLE_LIFETIME
   */
  protected void checkAssociatedType(ConfigInfo info, RfAssociatedType typeRef, boolean resolveTranslated, boolean forceResolve, boolean enableChecks) throws BuildCancelException {
    // Only the Verilog-nature project is used here; the cast assumes info always returns an
    // RfProject for this nature id.
    final RfProject VProject = (RfProject)info.getRfProject("ro.evvono.vlogdt.VlogNature");
    VProject.checkBuildCanceled();
    
    // Checks are turned off for declarations inside encrypted regions, but types are still
    // resolved and references still recorded below.
    enableChecks &= !isInsideEncrypted();
    
    // Resolution is redone only when forced, when nothing is cached yet, when the cached type is
    // marked dirty, or, on an incremental build, when the cached type sits in a changed import
    // scope. Otherwise the cached type is kept and no checks run.
    if (forceResolve || typeRef.internalGetTransientAssociatedType() == null 
        || typeRef.internalIsDirtyAssociatedType()
        || (info.incremental && VProject.isInChangedImportScope(typeRef.internalGetTransientAssociatedType())))
    {
      // The cache is cleared before resolving so that an early return or continue leaves no stale
      // type behind.
      typeRef.internalSetTransientAssociatedType(null);

      // modport ports are not checked here
      if (this instanceof RfModportPort)
        return;

      // A type reference may have several declarations. Each one is checked and reported at its
      // own file and offset.
      Collection typeDecls = typeRef.getDeclarations();
      if (typeDecls != null && !typeDecls.isEmpty())
      {
        for (Iterator i = typeDecls.iterator(); i.hasNext();)
        {
          RfDefElement typeDecl = (RfDefElement)i.next();
          // Declarations that are null or that have no file are skipped, because an error marker
          // needs a file path.
          if (typeDecl == null)
            continue;
          RfFileDef defFile = typeDecl.getDefFile();
          if (defFile == null)
            continue;
          ParserPath filePath = defFile.getParserPath();

          if (this instanceof RfField)
          {
            RfField rfField = (RfField)this;
            // Covergroup arguments are excluded from the static ref check.
            if (rfField.isArgument() && !(fEnclosingScope instanceof RfCovergroup))
            {
              if (rfField.isRef() && hasImplicitStorageStatic(fEnclosingScope))
              {
                // ILLEGAL_STATIC_REF_ARGUMENT: Ref argument ''{0}'' cannot have static lifetime
                Map fixParams = null;
                int fIsErrorLineIndex = typeDecl.getStartLine();
                // When reparse info exists the start offset is -1. The end offset then becomes
                // name length minus 1 and only gives a span relative to that marker.
                int sourceStartOffset = typeDecl.getReparseInfo() == null ? typeDecl.getStartOffset() : -1;
                int sourceEndOffset = sourceStartOffset + getName().length();

                if (enableChecks)
                {
                  VProject.addSemanticError(1, "ILLEGAL_STATIC_REF_ARGUMENT: Ref argument ''{0}'' cannot have static lifetime", getLibPkgScope(), sourceStartOffset, sourceEndOffset, fixParams, fIsErrorLineIndex, filePath, this);
                }
              }
            }
            else if (rfField.getInitialValue(false) != null)
            {
              // Only non-input ports with a default value are reported. The trailing argument
              // encodes the direction: 2 for ref, 1 for inout, 0 otherwise.
              if (rfField instanceof RfPort && !rfField.isInput())
              {
                Map fixParams = null;
                int fIsErrorLineIndex = typeDecl.getStartLine();
                int sourceStartOffset = typeDecl.getReparseInfo() == null ? typeDecl.getStartOffset() : -1;
                int sourceEndOffset = sourceStartOffset + getName().length();
                
                if (enableChecks)
                {
                  VProject.addSemanticError(RfSemanticError.getNonStandardSeverity(), RfSemanticError.NON_STANDARD_PORT_DEFAULT_VALUE, getLibPkgScope(), sourceStartOffset, sourceEndOffset, fixParams, fIsErrorLineIndex, filePath, (rfField.isRef() ? 2 : (rfField.isInout() ? 1 : 0)), this);
                }
              }
              else if (rfField.isVariable() && !rfField.isForLoopParameter()
                       && !this.hasStorageStaticQualifier() && !this.hasStorageAutomaticQualifier()
                       && ((fEnclosingScope instanceof RfActionBlock || fEnclosingScope instanceof RfFunction) && hasImplicitStorageStatic(fEnclosingScope)))
              {
                // STATIC_INITIALIZATION: Explicit ''static'' or ''automatic'' is required when implicit static variable is initialized
                Map fixParams = null;
                int fIsErrorLineIndex = typeDecl.getStartLine();
                int sourceStartOffset = typeDecl.getReparseInfo() == null ? typeDecl.getStartOffset() : -1;
                int sourceEndOffset = sourceStartOffset + getName().length();
                
                if (enableChecks)
                {
                  VProject.addSemanticError(2, "STATIC_INITIALIZATION: Explicit ''static'' or ''automatic'' is required when implicit static variable is initialized", getLibPkgScope(), sourceStartOffset, sourceEndOffset, fixParams, fIsErrorLineIndex, filePath);
                }
              }
            }
          
            // An explicit automatic qualifier outside a function, an action block or an automatic
            // scope is reported. For class members this is a non-standard warning, and elsewhere
            // it is an error. fEnclosingScope must not be null here, or the last test throws.
            if (enableChecks && hasStorageAutomaticQualifier() && !(fEnclosingScope instanceof RfActionBlock) && !(fEnclosingScope instanceof RfFunction) && !fEnclosingScope.hasStorageAutomaticQualifier())
            {
              Map fixParams = null;
              int fIsErrorLineIndex = typeDecl.getStartLine();
              int sourceStartOffset = typeDecl.getReparseInfo() == null ? typeDecl.getStartOffset() : -1;
              int sourceEndOffset = sourceStartOffset + getName().length();
              // A class scope selects the non-standard severity and message instead of
              // ILLEGAL_AUTOMATIC_VARIABLE.
              boolean vcs = fEnclosingScope instanceof RfClass;
              
              VProject.addSemanticError(vcs ? RfSemanticError.getNonStandardSeverity() : 1, vcs ? RfSemanticError.NON_STANDARD_CLASS_VARIABLE_LIFETIME : "ILLEGAL_AUTOMATIC_VARIABLE: Variable ''{0}'' cannot have ''automatic'' lifetime in a non-procedural context", getLibPkgScope(), sourceStartOffset, sourceEndOffset, fixParams, fIsErrorLineIndex, filePath, this.getName());
            }
          }

          // The data type is taken per declaration, because several declarations of one reference
          // can carry different data types.
          DataType dataType = typeDecl.getDataType(typeRef);
          
          // data reference types are skipped
          if (dataType instanceof DataReferenceType)
            continue;

          // check data types for nets
          if (enableChecks && dataType != null && dataType.getType() != null && dataType.getNetType() != null
              && this instanceof RfField && ((RfField)this).isNet())
          {
            // On a net, "reg" and 2-state types are reported. The span covers the type keyword,
            // for example "bit" gives 3 characters.
            String type = dataType.getType();
            if ("reg".equals(type))
            {
              Map fixParams = null;
              int fIsErrorLineIndex = typeDecl.getStartLine();
              // Data type checks anchor on the type's own offset instead of the declaration start.
              int sourceStartOffset = typeDecl.getReparseInfo() == null ? dataType.getOffsetOf(null) : -1;
              int sourceEndOffset = sourceStartOffset + type.length();
              VProject.addSemanticError(1, "ILLEGAL_NET_DATATYPE: Illegal net data type ''{0}''", getLibPkgScope(), sourceStartOffset, sourceEndOffset, fixParams, fIsErrorLineIndex, filePath, type);
            }
            else if (DataType.is2State(type))
            {
              Map fixParams = null;
              int fIsErrorLineIndex = typeDecl.getStartLine();
              int sourceStartOffset = typeDecl.getReparseInfo() == null ? dataType.getOffsetOf(null) : -1;
              int sourceEndOffset = sourceStartOffset + type.length();
              VProject.addSemanticError(1, "ILLEGAL_NET_DATATYPE: Illegal net 2-state data type ''{0}''", getLibPkgScope(), sourceStartOffset, sourceEndOffset, fixParams, fIsErrorLineIndex, filePath, type);
            }
          }

          RfNamedElement typeEnclosingScope = typeRef.getEnclosingScope();

          // members of packed structs are checked for predefined types too
          boolean isPackedStruct = 
              typeEnclosingScope instanceof RfStruct && ((RfStruct)typeEnclosingScope).isStruct() && ((RfStruct)typeEnclosingScope).isPacked();

          // Predefined type names skip existence checks, except for members of packed structs.
          String type;
          
          // check if the used type exists
          if (dataType != null && (type = dataType.getType()) != null && type.length() > 0
              && (isPackedStruct || !RfVerilog.PREDEFINED_TYPE_NAMES.contains(type)))
          {
            RfNamedElement enclosingScope = getEnclosingScope();

            // A type that starts with a backtick is a macro. It cannot be resolved here, so it
            // gets the unknown-case marker and nothing is reported.
            if (type.charAt(0) == '`')
            { // macro used as type
              typeRef.internalSetTransientAssociatedType(RfAssociatedType.RfUnresolvedTypeInfo.of("[unknown case]"));
              continue;
            }
            // A "pointer" type in a DirectC function is accepted without resolving.
            if (enclosingScope instanceof RfFunction && ((RfFunction)enclosingScope).isDirectC() && "pointer".equals(type))
            {
              typeRef.internalSetTransientAssociatedType(RfAssociatedType.RfUnresolvedTypeInfo.of("[unknown case]"));
              continue;
            }
            
            // Array method items have no type check.
            if (isArrayMethodItem())
            {
              continue;
            }

            RfProject.debugIncrement2();
            
            // Names of the form "enum/", "struct/" and "union/" under a typedef are already fully
            // qualified, so no new identifier references are added for them.
            boolean isFQN = typeRef instanceof RfTypeAlias && (type.startsWith("enum/") || type.startsWith("struct/") || type.startsWith("union/")); 
            
            if (!isFQN)
            {
              // While the references are recorded, the scope element is swapped to the typedef.
              // The finally block restores it even if recording throws.
              IRfNamedElement lastScopeElement = info.scopeElement;
              try
              {
                if (typeRef instanceof RfTypeAlias)
                  info.scopeElement = typeRef;

                // add reference to a new identifier name
                info.addReference3(dataType);
                // add reference to the identifier name of the used element name
                info.addIdentifierReference(dataType);
              }
              finally
              {
                info.scopeElement = lastScopeElement;
              }
            }

            // After addReference3 the transient type may already be set. List types are checked
            // through their base type.
            IRfNamedElement resolvedType = typeRef.internalGetTransientAssociatedType();
            if (resolvedType instanceof RfListType)
              resolvedType = ((RfListType)resolvedType).getAssociatedBaseType();

            // check if typedef is defined before use
            checkDefBeforeUse(new int[1], typeRef, VProject, typeDecl, filePath, dataType, resolvedType);

            // design elements and packages are not types; interfaces are only types for fields, functions and typedefs
            if     (  (!(resolvedType instanceof RfInterface) && resolvedType instanceof IRfDesignElement
                      )
                     || (resolvedType instanceof RfInterface  && !(this instanceof RfField) && !(this instanceof RfFunction) && !(this instanceof RfTypeAlias)
                      )
                    || (resolvedType instanceof IRfPackageElement)
                   )
            {
              // ILLEGAL_TYPE_REFERENCE: Unexpected type ''{0}'' of ''{1}'' (type is ''{2})
              String typeName = buildQualifiedTypeName(dataType, type);

              int fIsErrorLineIndex = typeDecl.getStartLine();
              int sourceStartOffset = typeDecl.getReparseInfo() == null ? dataType.getOffsetOf(null) : -1;
              // resolvedType is never null in this branch, because it passed an instanceof test.
              int sourceEndOffset = sourceStartOffset + resolvedType.getName().length();
              Map fixParams = null;

              if (enableChecks)
                VProject.addSemanticError(1, "ILLEGAL_TYPE_REFERENCE: Unexpected type ''{0}'' of ''{1}'' (type is {2})", getLibPkgScope(), sourceStartOffset, sourceEndOffset, fixParams, fIsErrorLineIndex, filePath, typeName, getName(), resolvedType.getKindName());
            }

            // interfaces and modports are only used by interface ports, instances and non-field elements
            else if (  (!(resolvedType instanceof RfInterface) && !(resolvedType instanceof RfModport))
                     || ( (!(this instanceof RfField) || (this instanceof RfPort && ((RfPort)this).isInterfacePort()) || (this instanceof RfInstance))
                          && !(this instanceof RfFunction) && !(this instanceof RfTypeAlias))
                   )
            {
              // A predefined scalar with only an AMS discipline must name a discipline that can be
              // found from the enclosing scope.
              if (resolvedType instanceof RfPredefinedScalarType && enclosingScope != null && dataType.hasOnlyAmsDiscipline()) // check for user defined disciplines
              {
                IRfNamedElement resolvedDiscipline = enclosingScope.getMember(dataType.getDiscipline(),
                                                                              Collections.singleton(RfDiscipline.class), null,
                                                      dataType.getPackageScope()==null, true, 
                                                      false,
                                                      true
                                                      ,false,  getIndexInfo()); 
                if (!(resolvedDiscipline instanceof RfDiscipline))
                {
                  // NON_EXISTING_TYPE: Non existing type ''{0}''
                  int fIsErrorLineIndex = typeDecl.getStartLine();
                  int sourceStartOffset = typeDecl.getReparseInfo() == null ? dataType.getOffsetOf(null) : -1;
                  int sourceEndOffset = sourceStartOffset + type.length();
                  Map fixParams = null;

                  if (enableChecks)
                    VProject.addSemanticError(1, "NON_EXISTING_TYPE: Non existing type ''{0}''", getLibPkgScope(), sourceStartOffset, sourceEndOffset, fixParams, fIsErrorLineIndex, filePath, type);
                }
              }

              // error (maybe) is for an ambiguous element
              else if (resolvedType instanceof RfAmbiguousElementInfo)
              {
                // When the declaration comes after the second import, the first candidate wins and
                // no ambiguity is reported.
                if (this.isDeclaredAfterImport(typeRef, ((RfAmbiguousElementInfo)resolvedType).getSecondImportInfo()))
                  resolvedType = ((RfAmbiguousElementInfo)resolvedType).getFirstCandidate();
                else if (enableChecks)
                {
                  // MULTIPLE_PACKAGES: Name ''{0}'' exists in multiple imported packages (''{1}'', ''{2}'', and possibly others)
                  String typeName = buildQualifiedTypeName(dataType, type);
                  // The cast to RfUnresolvedTypeInfo assumes RfAmbiguousElementInfo is a subtype
                  // of it.
                  String elemName = ((RfUnresolvedTypeInfo)resolvedType).getName();

                  String packageName1 = ((RfAmbiguousElementInfo)resolvedType).getFirstPackageName();
                  String packageName2 = ((RfAmbiguousElementInfo)resolvedType).getSecondPackageName();
                  
                  int fIsErrorLineIndex = typeDecl.getStartLine();
                  int sourceStartOffset = typeDecl.getReparseInfo() == null ? dataType.getOffsetOf((RfUnresolvedTypeInfo)resolvedType) : -1;
                  int sourceEndOffset = sourceStartOffset + elemName.length();
                  Map fixParams = null;

                  VProject.addSemanticError(1, "MULTIPLE_PACKAGES: Name ''{0}'' exists in multiple imported packages (''{1}'', ''{2}'', and possibly others)", getLibPkgScope(), sourceStartOffset, sourceEndOffset, fixParams, fIsErrorLineIndex, filePath, typeName, packageName1, packageName2);
                }
              }

              // resolve failed, so where the declaration was not found -> we add one error marker
              else if (resolvedType instanceof RfUnresolvedTypeInfo)
              {
                // non-ANSI port lists and type parameter accesses are not reported
                if (typeDecl instanceof RfPortDef && ((RfPortDef)typeDecl).isInListOfPorts()
                    && enclosingScope instanceof RfModule && ((RfModule)enclosingScope).isNonAnsi()
                    || ((RfUnresolvedTypeInfo)resolvedType).isTypeParameterAccess())
                  continue;

                String typeName = buildQualifiedTypeName(dataType, type);
                String elemName = ((RfUnresolvedTypeInfo)resolvedType).getName();
                // Empty or unknown-case names fall back to the qualified type name, so the marker
                // still has a length.
                if (elemName == null || elemName.isEmpty() || elemName.equals("[unknown case]"))
                  elemName = typeName;
                
                int fIsErrorLineIndex = typeDecl.getStartLine();
                int sourceStartOffset = typeDecl.getReparseInfo() == null ? dataType.getOffsetOf((RfUnresolvedTypeInfo)resolvedType) : -1;
                // Worked example: for "pkg::t" where the unresolved part is "t", the package scope
                // text differs from "t", so kind 64 is used and the quick fix targets the full
                // spec.
                int sourceEndOffset = sourceStartOffset + elemName.length();
                
                // add {0}- element name
                int kind = 10;
                // if it is not a simple unresolved type => use the first part as full type spec
                if (dataType.getPackageScope() != null && !elemName.equals(dataType.getPackageScope().fType))
                  kind = 64;
                
                // The quick fix parameters carry the element name and the fix kind to the marker.
                Map fixParams = new HashMap(4);
                fixParams.put("QUICKFIX_ELEMENT_NAME", elemName);
                fixParams.put("QUICKFIX_KIND", kind);
                
                if (enableChecks)
                  VProject.addSemanticError(1, "NON_EXISTING_TYPE: Non existing type ''{0}''", getLibPkgScope(), sourceStartOffset, sourceEndOffset, fixParams, fIsErrorLineIndex, filePath, typeName);
              }

              else if (resolvedType == null || resolvedType.hasNoDefs(false))
              {
                // get created data type element (but apply corrections if needed)
                RfAssociatedType crtTypeRef = typeRef;
                // A type parameter needs its default data type, so it is wrapped without a data
                // type override.
                if (this instanceof RfField && ((RfField)this).isTypeParameter())
                {
                  // for type parameters we want to retrieve the (default) data type
                  // instead of indirect info
                  crtTypeRef = new RfAssociatedTypeWrapper(crtTypeRef);
                }
                else if (crtTypeRef.getDataType() != dataType)
                {
                  // use the data type of this declaration
                  crtTypeRef = new RfAssociatedTypeWrapper(crtTypeRef, dataType);
                }

                // The project's non-elaboration manager is used when info has no width-check
                // context.
                ELWidthCheckContext dummyCheckCtx = info.getWidthCheckContext() != null ? info.getWidthCheckContext()
                                                                                        : ELWidthCheckContext.ofManager(VProject.getNonELManager());
                RfTypesResolver resolver = RfTypesResolver.forWidthCheck(typeRef, dummyCheckCtx, 0);
                // The first resolution runs with width checking, so enum base types can be checked
                // against it.
                resolvedType = crtTypeRef.getAssociatedType(resolver);

                if (enableChecks && resolvedType instanceof RfStruct && ((RfStruct)resolvedType).isEnum())
                  checkEnumBaseType((RfStruct)resolvedType, typeRef, dummyCheckCtx, VProject, filePath);
                
                // resolve again with empty parameter values
                resolver = RfTypesResolver.forParamValues(typeRef, ELParamValues.EMPTY_CASE_SENSITIVE, null, dummyCheckCtx.getManager(),
                                                          29, 
                                                          false);
                resolvedType = crtTypeRef.getAssociatedType(resolver);
                
                // A type reached through a non-exported import is reported as non-standard, and
                // the type it points to is then used as the real type.
                if ((resolvedType instanceof RfUnresolvedTypeInfo) && ((RfUnresolvedTypeInfo)resolvedType).isUsedTypeUnexported())
                {
                  // NON_STANDARD_IMPORT_TYPE_WITHOUT_EXPORT
                  if (enableChecks)
                  {
                    int fIsErrorLineIndex = typeDecl.getStartLine();
                    int sourceStartOffset = typeDecl.getReparseInfo() == null ? dataType.getOffset() : -1;
                    int sourceEndOffset = sourceStartOffset + resolvedType.getName().length();
                    Map fixParams = new HashMap();
                    // This path assumes that a package scope exists whenever the used type is
                    // unexported.
                    fixParams.put("QUICKFIX_ELEMENT_NAME", dataType.getPackageScope().getType());
                    fixParams.put("QUICKFIX_KIND", 50);
                    fixParams.put("QUICKFIX_HIERARCHICAL_ID", true);
                    VProject.addSemanticError(RfSemanticError.getNonStandardSeverity(), RfSemanticError.NON_STANDARD_IMPORT_TYPE_WITHOUT_EXPORT,
                                              getLibPkgScope(), sourceStartOffset, sourceEndOffset,
                                              fixParams, fIsErrorLineIndex, filePath, dataType.getPackageScope().getType(), resolvedType.getName());
                  }
                  
                  resolvedType = ((RfUnresolvedTypeInfo)resolvedType).getSourceElement();
                }

                // check the types of packed struct members
                RfNamedElement memberEnclosingScope = typeRef.getEnclosingScope();
                if (enableChecks && memberEnclosingScope instanceof RfStruct && ((RfStruct)memberEnclosingScope).isPacked()
                    && !((RfStruct)memberEnclosingScope).isEnum() && typeDecl.getNamedElement() instanceof RfField)
                  checkPackedStructMember(resolvedType, typeDecl, filePath, VProject, (RfStruct)memberEnclosingScope);
                
                // The pre-normalization type is kept, so the packed dimension check still sees the
                // list type.
                final IRfNamedElement oldResolvedType = resolvedType;
                
                // if we have a self-reference => create a self-reference info
                if (resolvedType == this)
                  resolvedType = RfUnresolvedTypeInfo.of(resolvedType, true, false);
                
                // use the base type of list types
                if (resolvedType instanceof RfListType)
                  resolvedType = ((RfListType)resolvedType).getAssociatedBaseType(resolver);

                // A resolution that yields null is normalized to the unknown-case marker, so later
                // steps never see null.
                if (resolvedType == null)
                  resolvedType = RfUnresolvedTypeInfo.of("[unknown case]");

                if (enableChecks && oldResolvedType instanceof RfListType)
                  checkPackedDimension(resolvedType, (RfListType)oldResolvedType, typeDecl, dataType, filePath, VProject);

                // check if typedef is defined before use
                if (enableChecks)
                  checkDefBeforeUse(new int[1], typeRef, VProject, typeDecl, filePath, dataType, resolvedType);

                // for typedef alias use the "translated" alias source type if required
                if (resolveTranslated && resolvedType instanceof RfTypeAlias)
                {
                  // Only a translated alias that actually resolved replaces the alias.
                  IRfNamedElement realAlias = ((RfTypeAlias)resolvedType).getTranslatedType(resolver);
                  if (realAlias != null && !(realAlias instanceof RfUnresolvedTypeInfo))
                    resolvedType = realAlias;
                }
                
                // Visibility checks run only when no other error was added for this declaration,
                // which avoids stacking markers on one type.
                boolean fNoMessage = true;  // true while no error was added for this declaration
                
                if     (  (!(resolvedType instanceof RfInterface) && resolvedType instanceof IRfDesignElement
                           )
                           || (resolvedType instanceof RfInterface  && !(this instanceof RfField) && !(this instanceof RfFunction) && !(this instanceof RfTypeAlias)
                           )
                        || (resolvedType instanceof IRfPackageElement)
                       )
                {
                  fNoMessage = false; // added below
                  
                  // ILLEGAL_TYPE_REFERENCE: Unexpected type ''{0}'' of ''{1}'' (type is ''{2})
                  String typeName = buildQualifiedTypeName(dataType, type);
                  
                  // Structs report their alias name instead of their internal name.
                  String elemName = this instanceof RfStruct ? ((RfStruct)this).getAliasName() : getName();

                  int fIsErrorLineIndex = typeDecl.getStartLine();
                  int sourceStartOffset = typeDecl.getReparseInfo() == null ? dataType.getOffsetOf(null) : -1;
                  int sourceEndOffset = sourceStartOffset + typeName.length();
                  Map fixParams = null;

                  if (enableChecks)
                    VProject.addSemanticError(1, "ILLEGAL_TYPE_REFERENCE: Unexpected type ''{0}'' of ''{1}'' (type is {2})", getLibPkgScope(), sourceStartOffset, sourceEndOffset,
                                            fixParams, fIsErrorLineIndex, filePath, typeName, elemName, resolvedType.getKindName());
                }
                else if  (  (!(resolvedType instanceof RfInterface) && !(resolvedType instanceof RfModport))
                          || ( (!(this instanceof RfField) || (this instanceof RfPort && ((RfPort)this).isInterfacePort()) || (this instanceof RfInstance))
                               && !(this instanceof RfFunction) && !(this instanceof RfTypeAlias))
                       )
                {
                  if (resolvedType instanceof RfPredefinedScalarType && enclosingScope != null && dataType.hasOnlyAmsDiscipline()) // check for user defined disciplines
                  {
                    IRfNamedElement resolvedDiscipline = enclosingScope.getMember(dataType.getDiscipline(),
                                                  Collections.singleton(RfDiscipline.class), null,
                                                  dataType.getPackageScope()==null, true, 
                                                false,
                                                true
                                                ,false,getIndexInfo());
                    if (enableChecks && !(resolvedDiscipline instanceof RfDiscipline))
                    {
                      // NON_EXISTING_TYPE: Non existing type ''{0}''
                      int fIsErrorLineIndex = typeDecl.getStartLine();
                      int sourceStartOffset = typeDecl.getReparseInfo() == null ? dataType.getOffsetOf(null) : -1;
                      int sourceEndOffset = sourceStartOffset + type.length();
                      Map fixParams = null;

                      VProject.addSemanticError(1, "NON_EXISTING_TYPE: Non existing type ''{0}''", getLibPkgScope(), sourceStartOffset, sourceEndOffset, fixParams, fIsErrorLineIndex, filePath, type);
                    }
                  }
                  
                  // error is for an ambiguous element
                  else if (resolvedType instanceof RfAmbiguousElementInfo)
                  {
                    if (this.isDeclaredAfterImport(typeRef, ((RfAmbiguousElementInfo)resolvedType).getSecondImportInfo()))
                      resolvedType = ((RfAmbiguousElementInfo)resolvedType).getFirstCandidate();
                    else
                    {
                      fNoMessage = false; // added below 

                      // MULTIPLE_PACKAGES: Name ''{0}'' exists in multiple imported packages (''{1}'', ''{2}'', and possibly others)
                      String typeName = buildQualifiedTypeName(dataType, type);
                      String elemName = ((RfUnresolvedTypeInfo)resolvedType).getName();

                      String packageName1 = ((RfAmbiguousElementInfo)resolvedType).getFirstPackageName();
                      String packageName2 = ((RfAmbiguousElementInfo)resolvedType).getSecondPackageName();
                      
                      int fIsErrorLineIndex = typeDecl.getStartLine();
                      int sourceStartOffset = typeDecl.getReparseInfo() == null ? dataType.getOffsetOf((RfUnresolvedTypeInfo)resolvedType) : -1;
                      int sourceEndOffset = sourceStartOffset + elemName.length();
                      
                      Map fixParams = null;
                      if (enableChecks)
                        VProject.addSemanticError(1, "MULTIPLE_PACKAGES: Name ''{0}'' exists in multiple imported packages (''{1}'', ''{2}'', and possibly others)", getLibPkgScope(), sourceStartOffset, sourceEndOffset, fixParams, fIsErrorLineIndex, filePath, typeName, packageName1, packageName2);
                    }                  
                  }
                  
                  else if (resolvedType instanceof RfUnresolvedTypeInfo && (!dataType.isVerilog() || dataType.hasOnlyAmsDiscipline()))
                  {
                    fNoMessage = false; // added below 

                    if (typeDecl instanceof RfPortDef && ((RfPortDef)typeDecl).isInListOfPorts()
                        && enclosingScope instanceof RfModule && ((RfModule)enclosingScope).isNonAnsi()
                        || ((RfUnresolvedTypeInfo)resolvedType).isTypeParameterAccess())
                      continue;

                    String typeName = buildQualifiedTypeName(dataType, type);
                    boolean illegalCunitAccess = ((RfUnresolvedTypeInfo)resolvedType).isIllegalCunitAccess();
                    String elemName = ((RfUnresolvedTypeInfo)resolvedType).getName();
                    if (elemName == null || elemName.isEmpty() || elemName.equals("[unknown case]") || illegalCunitAccess)
                      elemName = typeName;
                    
                    if (enableChecks)
                    {
                      // Without reparse info, the line comes from the data type instead of the
                      // declaration.
                      int fIsErrorLineIndex = typeDecl.getReparseInfo() == null ? dataType.getLine() : typeDecl.getStartLine();
                      int sourceStartOffset = typeDecl.getReparseInfo() == null ? dataType.getOffsetOf((RfUnresolvedTypeInfo)resolvedType) : -1;
                      int sourceEndOffset = sourceStartOffset + elemName.length();
                      
                      // add {0}- element name
                      int kind = 10;
                      // if it is not a simple unresolved type => use the first part as full type spec
                      if (dataType.getPackageScope() != null && !elemName.equals(dataType.getPackageScope().fType))
                        kind = 64;
                      
                      Map fixParams = new HashMap(4);
                      fixParams.put("QUICKFIX_ELEMENT_NAME", elemName);
                      fixParams.put("QUICKFIX_KIND", kind);
                      
                      // A compilation-unit access reports the typed name itself and offers no
                      // quick fix.
                      if (illegalCunitAccess)
                        VProject.addSemanticError(1, "ILLEGAL_CUNIT_REFERENCE: Reference to compilation unit identifier ''{0}'' not allowed in package", getLibPkgScope(), sourceStartOffset, sourceEndOffset, null, fIsErrorLineIndex, filePath, elemName);
                      else
                        VProject.addSemanticError(1, "NON_EXISTING_TYPE: Non existing type ''{0}''", getLibPkgScope(), sourceStartOffset, sourceEndOffset, fixParams, fIsErrorLineIndex, filePath, typeName);
                    }
                  }

                  // generic interface ports are not allowed on top modules
                  else if (resolvedType instanceof RfPredefinedClass && "interface".equals(resolvedType.getName()))
                  {
                    ELManager elManager = VProject.getELManager();
                    // A generic interface port is reported only when its enclosing scope is an
                    // elaborated top module. Without an elaboration manager nothing is reported.
                    if (enclosingScope != null && elManager != null && elManager.findTopModule(enclosingScope.getName()) != null)
                    {
                      fNoMessage = false; // added below

                      int fIsErrorLineIndex = typeDecl.getStartLine();
                      int sourceStartOffset = typeDecl.getStartOffset();
                      // The span is the declared name, taken from fName.
                      int sourceEndOffset = sourceStartOffset + fName.length();
                      if (enableChecks)
                        VProject.addSemanticError(1, "ILLEGAL_GENERIC_INTERFACE_PORT: Generic interface port ''{0}'' not allowed for top module ''{1}''", getLibPkgScope(), sourceStartOffset, sourceEndOffset, null, fIsErrorLineIndex, filePath, getName(), enclosingScope.getName());
                    }
                  }

                  else if (!(resolvedType instanceof RfInterface) && !(resolvedType instanceof RfModport) && dataType.isVirtualInterface())
                  {
                    fNoMessage = false; // added below

                    int fIsErrorLineIndex = typeDecl.getStartLine();
                    int sourceStartOffset = typeDecl.getStartOffset();
                    int sourceEndOffset = sourceStartOffset + fName.length();
                    if (enableChecks)
                      VProject.addSemanticError(1, "ILLEGAL_NON_INTERFACE_VIRTUAL_FIELD: ''virtual'' keyword not allowed with non-interface type ''{0}''", getLibPkgScope(), sourceStartOffset, sourceEndOffset, null, fIsErrorLineIndex, filePath, resolvedType.getName());
                  }
                }
                else
                {
                  // Virtual interface and virtual modport results are interfaces that were already
                  // specialized. They are excluded from the missing-virtual message below.
                  boolean isVirtualType = resolvedType instanceof RfSpecializedVirtualInterface || resolvedType instanceof RfVirtualModport;
                  if (this instanceof RfField && (((RfField)this).isParameter() || this instanceof RfPort && !((RfPort)this).isInterfacePort()))
                  {
                    fNoMessage = false; // added below 

                    // ILLEGAL_TYPE_REFERENCE: Unexpected type ''{0}'' of ''{1}'' (type is ''{2})
                    String typeName = buildQualifiedTypeName(dataType, type);

                    String elemName = this instanceof RfStruct ? ((RfStruct)this).getAliasName() : getName();

                    int fIsErrorLineIndex = typeDecl.getStartLine();
                    int sourceStartOffset = typeDecl.getReparseInfo() == null ? dataType.getOffsetOf(null) : -1;
                    int sourceEndOffset = sourceStartOffset + typeName.length();
                    
                    Map fixParams = null;
                    if (enableChecks)
                      VProject.addSemanticError(1, "ILLEGAL_TYPE_REFERENCE: Unexpected type ''{0}'' of ''{1}'' (type is {2})",  getLibPkgScope(), sourceStartOffset, sourceEndOffset,
                                              fixParams, fIsErrorLineIndex, filePath, typeName, elemName, resolvedType.getKindName());
                  }
                  else if (dataType.isVirtualInterface())
                  {
                    IRfNamedElement virtualInterface = resolvedType;
                    if (virtualInterface instanceof RfVirtualModport)
                      virtualInterface = virtualInterface.getEnclosingScope(RfSpecializedVirtualInterface.class);
                    if (virtualInterface instanceof RfSpecializedVirtualInterface)
                    {
                      // report the first interface port of the virtual interface
                      for (IRfPortElement port : ((RfSpecializedVirtualInterface)virtualInterface).getLocalPorts())
                      {
                        if (!port.isInterfacePort())
                          continue;

                        fNoMessage = false; // added below

                        String typeName = buildQualifiedTypeName(dataType, type);
                        int fIsErrorLineIndex = typeDecl.getStartLine();
                        int sourceStartOffset = typeDecl.getReparseInfo() == null ? dataType.getOffsetOf(null) : -1;
                        int sourceEndOffset = sourceStartOffset + typeName.length();
                        Map fixParams = null;
                        if (enableChecks)
                          VProject.addSemanticError(RfSemanticError.getNonStandardSeverity(), RfSemanticError.NON_STANDARD_INVALID_VIRTUAL_INTERFACE, getLibPkgScope(), sourceStartOffset, sourceEndOffset,
                                                    fixParams, fIsErrorLineIndex, filePath, typeName, getName());
                        break;
                      }
                    }
                  }
                  else if (!isVirtualType && (!(this instanceof RfField) || ((RfField)this).isArgument()
                           || ((RfField)this).isVariable() || ((RfField)this).isField() || ((RfField)this).isTypeParameter()))
                  {
                    fNoMessage = false; // added below

                    String typeName = buildQualifiedTypeName(dataType, type);
                    int fIsErrorLineIndex = typeDecl.getStartLine();
                    int sourceStartOffset = typeDecl.getReparseInfo() == null ? dataType.getOffsetOf(null) : -1;
                    int sourceEndOffset = sourceStartOffset + typeName.length();
                    Map fixParams = new HashMap(4);
                    fixParams.put("QUICKFIX_ELEMENT_NAME", typeName);
                    // Kind 36 offers inserting "virtual" in front of the type name.
                    fixParams.put("QUICKFIX_KIND", 36);
                    if (enableChecks)
                      VProject.addSemanticError(1, "ILLEGAL_TYPE_REFERENCE: Unexpected type ''{0}'' of ''{1}'' (use ''virtual [interface]'' in front of ''{0}'')", getLibPkgScope(), sourceStartOffset, sourceEndOffset,
                                                fixParams, fIsErrorLineIndex, filePath, typeName, getName());
                  }
                }
                
                // check if types are not private or protected
                if (enableChecks && fNoMessage && resolvedType instanceof RfNamedElement)
                {
                  RfNamedElement resolvedTypeElem = (RfNamedElement)resolvedType;
                  RfNamedElement outerScope = resolvedTypeElem.getEnclosingScope();
                  // A specialized class is mapped to its generic class, so the access checks
                  // compare declared classes.
                  if (outerScope instanceof RfSpecializedClass)
                    outerScope = ((RfSpecializedClass)outerScope).getGenericClass();
                  if (outerScope instanceof RfClass
                      && (resolvedTypeElem.isProtected() || resolvedTypeElem.isPrivate()))
                  {
                    String typeName = buildQualifiedTypeName(dataType, type);
                    
                    // same class
                    RfClass myResolvedClass = (RfClass)outerScope; 
                    RfClass myClass = (RfClass)getEnclosingScope(RfClass.class);
                    
                    // myClass may be null outside any class. In that case only a same-class test
                    // can pass, and the equals call must tolerate null.
                    boolean sameOuterClass = myResolvedClass == myClass || myResolvedClass.equals(myClass);
                    // A derived class may use protected members but not private ones.
                    boolean derivedFrom = sameOuterClass || myClass != null && myClass.isChildOfClass(myResolvedClass);
                    
                    int fIsErrorLineIndex = typeDecl.getStartLine();
                    int sourceStartOffset = typeDecl.getReparseInfo() == null ?
                                              (dataType.fPackageScope == null ? dataType.getOffset() : dataType.fPackageScope.getOffset()) : -1;                          
                    int sourceEndOffset = sourceStartOffset + typeName.length();

                    // add {0}- element name, {1}-class declaration name
                    int kind = 19;
                    Map fixParams = new HashMap(4);
                    fixParams.put("QUICKFIX_ELEMENT_NAME", typeName);
                    fixParams.put("QUICKFIX_KIND", kind);

                    if (!derivedFrom && resolvedTypeElem.isProtected())
                    {
                      // ILLEGAL_PROTECTED_ACCESS: Protected member ''{1}'' of class ''{0}'' is not visible in this scope
                      VProject.addSemanticError(1, "ILLEGAL_PROTECTED_ACCESS: Protected member ''{1}'' of class ''{0}'' is not visible in this scope", getLibPkgScope(), sourceStartOffset, sourceEndOffset, fixParams, fIsErrorLineIndex, filePath, myResolvedClass, typeName);
                    }
                    else if (!sameOuterClass && resolvedTypeElem.isPrivate())
                    {
                      // ILLEGAL_PRIVATE_ACCESS: Private member ''{1}'' of class ''{0}'' is not visible in this scope
                      VProject.addSemanticError(1, "ILLEGAL_PRIVATE_ACCESS: Private member ''{1}'' of class ''{0}'' is not visible in this scope", getLibPkgScope(), sourceStartOffset, sourceEndOffset, fixParams, fIsErrorLineIndex, filePath, myResolvedClass, typeName);
                    }
                  }
                }
              }
            }

            else if (this instanceof RfField && (((RfField)this).isParameter() || this instanceof RfPort && !((RfPort)this).isInterfacePort()))
            {
              // ILLEGAL_TYPE_REFERENCE: Unexpected type ''{0}'' of ''{1}'' (type is ''{2})
              String typeName = buildQualifiedTypeName(dataType, type);

              int fIsErrorLineIndex = typeDecl.getStartLine();
              int sourceStartOffset = typeDecl.getReparseInfo() == null ? dataType.getOffsetOf(null) : -1;
              int sourceEndOffset = sourceStartOffset + typeName.length();
              Map fixParams = null;
              if (enableChecks)
                VProject.addSemanticError(1, "ILLEGAL_TYPE_REFERENCE: Unexpected type ''{0}'' of ''{1}'' (type is {2})", getLibPkgScope(), sourceStartOffset, sourceEndOffset, fixParams, fIsErrorLineIndex, filePath, typeName, getName(), resolvedType.getKindName());
            }

            else if (!dataType.isVirtualInterface() && (!(this instanceof RfField) || ((RfField)this).isArgument()
                     || ((RfField)this).isVariable() || ((RfField)this).isField() || ((RfField)this).isTypeParameter()))
            {
              String typeName = buildQualifiedTypeName(dataType, type);

              int fIsErrorLineIndex = typeDecl.getStartLine();
              int sourceStartOffset = typeDecl.getReparseInfo() == null ? dataType.getOffsetOf(null) : -1;
              int sourceEndOffset = sourceStartOffset + typeName.length();
              Map fixParams = new HashMap(4);
              fixParams.put("QUICKFIX_ELEMENT_NAME", typeName);
              fixParams.put("QUICKFIX_KIND", 36);
              if (enableChecks)
                VProject.addSemanticError(1, "ILLEGAL_TYPE_REFERENCE: Unexpected type ''{0}'' of ''{1}'' (use ''virtual [interface]'' in front of ''{0}'')", getLibPkgScope(), sourceStartOffset, sourceEndOffset, fixParams, fIsErrorLineIndex, filePath, typeName, getName());
            }

            // References are recorded by name. Modports and fields are recorded through their
            // enclosing scope's name, and struct typedefs are not recorded. Unresolved types
            // record the identifier instead.
            if (!(resolvedType instanceof RfUnresolvedTypeInfo)) {
              if (typeRef instanceof RfTypeAlias && (resolvedType instanceof RfStruct))
                continue;
              if ((resolvedType instanceof RfModport) || (resolvedType instanceof IRfFieldElement)) {
                // This assumes modports and fields always have an enclosing scope.
                info.addReference2(resolvedType.getEnclosingScope().getName());
                continue;
              }
              info.addReference2(resolvedType.getName());
            }
            else if (resolvedType instanceof RfUnresolvedTypeInfo) 
              addReferenceToIdentifierName(dataType);
          }
        } // for (Iterator i = typeDecls.iterator(); i.hasNext();)
      } // if (typeDecls != null && !typeDecls.isEmpty())
    }
  }

}
