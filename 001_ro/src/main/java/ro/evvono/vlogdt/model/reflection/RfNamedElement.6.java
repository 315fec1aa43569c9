package ro.evvono.vlogdt.model.reflection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IResource;
import ro.evvono.dvt.elaboration.model.ELWidthCheckContext;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.IRfTypeElement;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.optimized.collections.ArrayListContainer;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.IDVTMapElement;
import ro.evvono.dvt.utils.OptimizedUtils;
import ro.evvono.vlogdt.model.reflection.predefined.RfBitVectorScalarType;

/**
 * New Model for SystemVerilog language
 *
 */
public abstract class RfNamedElement extends RfElement implements IRfNamedElement, IHidHolder, IDVTMapElement<String>,
    IRfScope {

  /** The name of the element. WARNING: the name must NOT contain the escape mark for escaped id-s. */
  private String fName;

  /** true, if this is an escaped id. */
  private boolean fEscaped;

  /** The list of definitions corresponding to this element invocations */
  protected transient ListContainer<RfDefElement> fDefs;

  private void checkEnumBaseType(RfStruct enumDef, RfAssociatedType resScope, ELWidthCheckContext context,
      RfProject project, ParserPath dpath) {
    IRfNamedElement baseType = enumDef.getEnumBaseType();
    // An enum with no base type, or with a scalar bit-vector base, is accepted. A list over a
    // one-bit scalar (e.g. a packed bit vector) is accepted too; any other base type is reported.
    if (baseType == null || baseType instanceof RfBitVectorScalarType) {
      return;
    }
    if ((baseType instanceof RfListType)
        && ((RfListType) baseType).getAssociatedType() instanceof RfBitVectorScalarType
        && ((RfBitVectorScalarType) ((RfListType) baseType).getAssociatedType()).getBitSize() == 1) {
      return;
    }

    DataType baseTypeDataType = enumDef.getEnumBaseDataType();
    if (baseTypeDataType != null) {
      String enumName = enumDef.getAliasName();
      int enumLine = baseTypeDataType.getLine();
      int errorStartOffset = baseTypeDataType.getOffset();
      int errorEndOffset = errorStartOffset + baseTypeDataType.toString().length();
      Map extra = null;
      // The elaboration path is attached only when the base type's parametric dependency value is
      // not 1 and the path is not empty; otherwise extra stays null.
      if (baseTypeDataType.getParametricDependencyValue() != 1) {
        String elabPath = context.getElementPath();
        if (!elabPath.isEmpty()) {
          extra = new HashMap<>(4);
          extra.put("ELAB_PROBLEMS_ELEMENTPATH_ATTRIBUTE", elabPath);
        }
      }
      if (enumName != null) {
        project.addSemanticError(1,
            "ILLEGAL_ENUM_BASE_TYPE: Enum ''{0}'' has illegal base type ''{1}''", resScope.getLibPkgScope(),
            errorStartOffset, errorEndOffset, extra, enumLine, dpath, enumName, baseType.getQualifiedName());
      } else {
        project.addSemanticError(1,
            "ILLEGAL_ENUM_BASE_TYPE: Enum has illegal base type ''{0}''", resScope.getLibPkgScope(), errorStartOffset,
            errorEndOffset, extra, enumLine, dpath, baseType.getQualifiedName());
      }
    }
  }

  private void checkPackedDimension(IRfNamedElement def, RfListType packedList, RfDefElement namedElDef,
      DataType namedElDt, ParserPath dpath, RfProject project) {
    DataType packedDT = packedList.getDataType();
    // Nothing is reported when the list has no packed dimension or when the type could not be
    // resolved.
    if (packedDT == null || !packedDT.hasPackedDimension() || def instanceof RfAssociatedType.RfUnresolvedTypeInfo) {
      return;
    }
    IRfNamedElement origDef = def;
    // A typedef is judged by the type it translates to; type parameters and packed types are
    // allowed, since their packedness is not known here or already holds.
    if (origDef instanceof RfTypeAlias) {
      origDef = ((RfTypeAlias) origDef).getTranslatedType();
    }
    if (origDef == null) {
      return;
    }

    if (origDef instanceof RfField && ((RfField) origDef).isTypeParameter()) {
      return;
    }
    if (origDef instanceof IRfTypeElement && ((IRfTypeElement) origDef).isPacked()) {
      return;
    }
    String defName = def.getName();
    // Structs are reported by their alias name, which may be null for an anonymous struct.
    String origDefName = origDef instanceof RfStruct ? ((RfStruct) origDef).getAliasName() : origDef.getName();
    int namedElLine = namedElDef.getStartLine();
    int errorStartOffset = namedElDef.getReparseInfo() == null ? namedElDt.getOffsetOf(null) : -1;
    int errorEndOffset = errorStartOffset + defName.length();
    Map extra = null;
    // The alias name is shown as well only when it differs from the name of the underlying type.
    if (def instanceof RfTypeAlias && !origDefName.equals(defName)) {
      project.addSemanticError(1,
          "ILLEGAL_BIT_VECTOR: Packed dimension cannot be used with user-defined type ''{0}'' of unpacked data type ''{1}''",
          getLibPkgScope(), errorStartOffset, errorEndOffset, extra, namedElLine, dpath, defName, origDefName);
    } else {
      project.addSemanticError(1,
          "ILLEGAL_BIT_VECTOR: Packed dimension cannot be used with unpacked data type ''{0}''", getLibPkgScope(),
          errorStartOffset, errorEndOffset, extra, namedElLine, dpath, origDefName);
    }
  }

  private void checkUnpackedTypeMember(IRfNamedElement def, RfDefElement namedElDef, ParserPath dpath,
      RfProject project, RfStruct unpackedStruct) {
    if (def instanceof RfAssociatedType.RfUnresolvedTypeInfo) {
      return;
    }
    IRfNamedElement origDef = def;
    if (origDef instanceof RfTypeAlias) {
      origDef = ((RfTypeAlias) origDef).getTranslatedType();
    }
    if (origDef == null) {
      return;
    }

    if (origDef instanceof RfField && ((RfField) origDef).isTypeParameter()) {
      return;
    }
    if (origDef instanceof IRfTypeElement && ((IRfTypeElement) origDef).isPacked()) {
      return;
    }
    // A missing named element gives an empty name, so the error range is then empty.
    String namedElName = namedElDef.getNamedElement() != null ? namedElDef.getNamedElement().getName() : "";
    String defName = def.getName();
    String unpackedStName = unpackedStruct.getAliasName();
    int namedElLine = namedElDef.getStartLine();
    int errorStartOffset = namedElDef.getStartOffset();
    int errorEndOffset = errorStartOffset + namedElName.length();
    Map extra = null;
    // For struct members the member type name is left out of the message; the struct or union name
    // appears only when it has an alias.
    if (def instanceof RfStruct) {
      if (unpackedStName != null) {
        project.addSemanticError(1,
            "ILLEGAL_UNPACKED_TYPE_MEMBER: Cannot define member ''{0}'' of unpacked type inside unpacked struct/union ''{1}''",
            getLibPkgScope(), errorStartOffset, errorEndOffset, extra, namedElLine, dpath, namedElName, unpackedStName);
      } else {
        project.addSemanticError(1,
            "ILLEGAL_UNPACKED_TYPE_MEMBER: Cannot define member ''{0}'' of unpacked type inside unpacked struct/union",
            getLibPkgScope(), errorStartOffset, errorEndOffset, extra, namedElLine, dpath, namedElName);
      }
    } else {
      if (unpackedStName != null) {
        project.addSemanticError(1,
            "ILLEGAL_UNPACKED_TYPE_MEMBER: Cannot define member ''{0}'' of unpacked type ''{1}'' inside unpacked struct/union ''{2}''",
            getLibPkgScope(), errorStartOffset, errorEndOffset, extra, namedElLine, dpath, namedElName, defName,
            unpackedStName);
      } else {
        project.addSemanticError(1,
            "ILLEGAL_UNPACKED_TYPE_MEMBER: Cannot define member ''{0}'' of unpacked type ''{1}'' inside unpacked struct/union",
            getLibPkgScope(), errorStartOffset, errorEndOffset, extra, namedElLine, dpath, namedElName, defName);
      }
    }
  }

  protected void checkPackageDefBeforeUse(IRfNamedElement def, RfProject project, RfDefElement namedDef,
      ParserPath dpath, DataType fDataType, IRfPackageElement pkgElement) {
    if (dpath == null) {
      return;
    }
    if (!(pkgElement instanceof RfNamedElement)) {
      return;
    }
    // The enable check is given the package declaration, and that declaration is read again below;
    // a package without a declaration is skipped.
    if (!RfProject.isEnableDefBeforeUseCheck(project, namedDef, ((RfNamedElement) pkgElement).getDeclaration())) {
      return;
    }
    IRfDefElement pkgDef = pkgElement.getDeclaration();
    if (pkgDef == null) {
      return;
    }
    ParserPath pkgDefPath = pkgDef.getParserPath();
    if (pkgDefPath == null) {
      return;
    }
    int namedDefStartLine = namedDef.getStartLine();
    int namedDefStartOffset = namedDef.getStartOffset();
    int pkgDefStartLine = pkgDef.getStartLine();
    int pkgDefStartOffset = pkgDef.getStartOffset();

    // Within the same file the order is decided by line and then offset; across files the full
    // index-based check below is used, starting with a fresh depth counter.
    if (pkgDefPath.equals(dpath)) {
      if (namedDefStartLine > pkgDefStartLine) {
        return;
      } else if (namedDefStartLine == pkgDefStartLine) {
        if (namedDefStartOffset >= pkgDefStartOffset) {
          return;
        }
      }

      String typeName = buildQualifiedTypeName(fDataType, fDataType.getType());
      int namedElLine = namedDef.getStartLine();
      // With reparse info present the offset is -1, as in checkDefBeforeUse.
      int errorStartOffset = namedDef.getReparseInfo() == null ? fDataType.getOffsetOf(null) : -1;
      int errorEndOffset = errorStartOffset + typeName.length();

      project
          .addSemanticError(
              1,
              "USAGE_BEFORE_DECLARATION: Element ''{0}'' is used before being declared\n    at line {1,number,#######} in {2}",
              pkgElement.getLibPkgScope(), errorStartOffset, errorEndOffset, null, namedElLine, dpath, typeName,
              pkgDef.getStartLine(), pkgDefPath);
      return;
    } else {
      checkDefBeforeUse(new int[1], def, project, namedDef, dpath, fDataType, pkgElement);
    }
  }

  protected void checkDefBeforeUse(int[] depth, IRfNamedElement def, RfProject project, RfDefElement namedDef,
      ParserPath dpath, DataType fDataType, IRfNamedElement pkgElement) {
    if (pkgElement == null) {
      return;
    }
    if (!RfProject.isEnableDefBeforeUseCheck(project, namedDef, pkgElement.getDeclaration())) {
      return;
    }
    if (this instanceof RfField && ((RfField) this).isFromEmbeddedCovergroupDef()) {
      return;
    }
    // The counter is shared by every recursive call through typedef chains, so at most 20 levels
    // are followed and the check then gives up without reporting anything.
    if (depth[0] == 20) {//prevent StackOverFlow
      return;
    }
    depth[0]++;

    if (pkgElement.isPredefined()) {
      return;
    }
    if (pkgElement instanceof RfAssociatedType.RfUnresolvedTypeInfo) {
      return;
    }
    if (pkgElement instanceof IRfDesignElement) {
      return;
    }
    if (pkgElement instanceof RfModport) {
      return;
    }
    if ((pkgElement instanceof RfStruct) && (def instanceof RfField && ((RfField) def).isTypeParameter())) {
      return;
    }
    IRfNamedElement pkgEl = pkgElement;
    IRfNamedElement namedEl = def;
    if (!(pkgEl instanceof RfNamedElement) || !(namedEl instanceof RfNamedElement)) {
      return;
    }
    if (pkgEl instanceof RfSpecializedClass)
      pkgEl = ((RfSpecializedClass) pkgEl).getGenericClass();
    if (namedEl instanceof RfSpecializedClass)
      namedEl = ((RfSpecializedClass) namedEl).getGenericClass();

    int namedElIndex = namedEl instanceof RfNamedElement ? ((RfNamedElement) namedEl).getDeclarationIndex() : -1;
    int pkgElIndex = pkgEl instanceof RfNamedElement ? ((RfNamedElement) pkgEl).getDeclarationIndex() : -1;
    // When the user was numbered before the used element, the used element may be a later
    // duplicate of a name; the earliest same-class member with that name in the enclosing scopes
    // is compared instead, so an earlier first definition does not trigger a report.
    if (namedElIndex < pkgElIndex) {
      pkgEl = getFirstDuplicateDefinition((RfNamedElement) pkgEl);
    }

    IRfDefElement pkgElDef = pkgEl.getDeclaration();
    if (pkgElDef == null) {
      return;
    }
    ParserPath pkgElDefPath = pkgElDef.getParserPath();
    if (pkgElDefPath == null) {
      return;
    }
    ParserPath namedElDefPath = dpath;
    // Ports are ordered by their own declaration index variant (called with true) rather than the
    // plain index used for every other element.
    int namedElPos = namedEl instanceof RfNamedElement ? ((namedEl instanceof RfPort) ? ((RfPort) namedEl)
        .getDeclarationIndex(true) : ((RfNamedElement) namedEl).getDeclarationIndex()) : -1;
    int pkgElPos = pkgEl instanceof RfNamedElement ? ((RfNamedElement) pkgEl).getDeclarationIndex() : -1;
    if (namedElPos < 0 || pkgElPos < 0) {
      return;
    }
    // Order is decided first by declaration index; only on a tie do file index, then line, then
    // offset break it. A use at exactly the same line and offset as the declaration counts as
    // declared.
    if (namedElPos > pkgElPos) {
      return;
    } else if (namedElPos == pkgElPos) {
      int namedElFileIndx = project.getFileIndex(namedElDefPath);
      int pkgElFileIndx = project.getFileIndex(pkgElDefPath);
      if (namedElFileIndx > pkgElFileIndx) {
        return;
      }
      int namedElDefStartLine = namedDef.getStartLine();
      int namedElDefStartOffset = namedDef.getStartOffset();
      int pkgADefStartLine = pkgElDef.getStartLine();
      int pkgElDefStartOffset = pkgElDef.getStartOffset();
      if (namedElDefStartLine > pkgADefStartLine) {
        return;
      } else if (namedElDefStartLine == pkgADefStartLine) {
        if (namedElDefStartOffset >= pkgElDefStartOffset) {
          return;
        }
      }
    }
    IRfNamedElement origPkgEl = null;
    // Forward typedefs are not unwrapped here; for other aliases the typedef declaration is
    // preferred and the resolved type is used only when there is none.
    if (pkgEl instanceof RfTypeAlias && !(pkgEl instanceof RfForwardTypedef)) {
      origPkgEl = ((RfTypeAlias) pkgEl).getTypedefDeclaration();
      if (origPkgEl == null) {
        origPkgEl = ((RfTypeAlias) pkgEl).getResolvedType(true);
      }
    } else if (pkgEl instanceof RfClass) {
      origPkgEl = pkgEl;
    }
    // If the alias points to another alias, the whole check is repeated against that alias, so an
    // earlier forward typedef anywhere on the chain can satisfy it.
    if (origPkgEl instanceof RfTypeAlias) {
      checkDefBeforeUse(depth, namedEl, project, namedDef, dpath, fDataType, origPkgEl);
      return;
    } else if (origPkgEl instanceof RfClass) {
      // A class used before its body is still fine when a matching forward typedef ("interface
      // class" for interface classes, "class" otherwise) comes first; the forward typedef then
      // replaces the class as the element that must precede the use.
      RfForwardTypedef fwd = ((RfClass) origPkgEl).getTypedefDeclaration();
      if (fwd != null) {
        if (((RfClass) origPkgEl).isInterfaceClass() && fwd.isInterfaceTypedef()) {
          checkDefBeforeUse(depth, namedEl, project, namedDef, dpath, fDataType, fwd);
          return;
        } else if (fwd.isClassTypedef()) {
          checkDefBeforeUse(depth, namedEl, project, namedDef, dpath, fDataType, fwd);
          return;
        }
      }
    } else if (origPkgEl instanceof RfStruct) {
      // Only reached when pkgEl is an alias, because origPkgEl is set to a struct only through the
      // alias branch above. The forward typedef kind must match the struct, union or enum kind for
      // it to count.
      RfForwardTypedef fwd = ((RfTypeAlias) pkgEl).getTypedefDeclaration();
      if (fwd != null) {
        if ((origPkgEl instanceof RfStruct) && ((RfStruct) origPkgEl).isStruct() && fwd.isStructTypedef()) {
          checkDefBeforeUse(depth, namedEl, project, namedDef, dpath, fDataType, fwd);
          return;
        } else if ((origPkgEl instanceof RfStruct) && ((RfStruct) origPkgEl).isUnion() && fwd.isUnionTypedef()) {
          checkDefBeforeUse(depth, namedEl, project, namedDef, dpath, fDataType, fwd);
          return;
        } else if ((origPkgEl instanceof RfStruct) && ((RfStruct) origPkgEl).isEnum() && fwd.isEnumTypedef()) {
          checkDefBeforeUse(depth, namedEl, project, namedDef, dpath, fDataType, fwd);
          return;
        }
      }
    }
    // Uses inside encrypted code packages are never reported.
    if (RfEncryptedCodeAutoManager.isInEncryptedCodePackage(pkgEl, project, namedDef.getNamedElement())) {
      return;
    }

    String typeName = buildQualifiedTypeName(fDataType, fDataType.getType());
    Map extra = null;
    int namedElLine = namedDef.getStartLine();
    // With reparse info present the offset is -1, so the reported range becomes -1 up to
    // typeName.length() - 1.
    int errorStartOffset = namedDef.getReparseInfo() == null ? fDataType.getOffsetOf(null) : -1;
    int errorEndOffset = errorStartOffset + typeName.length();

    project
        .addSemanticError(
            1,
            "USAGE_BEFORE_DECLARATION: Element ''{0}'' is used before being declared\n    at line {1,number,#######} in {2}",
            namedEl.getLibPkgScope(), errorStartOffset, errorEndOffset, extra, namedElLine, dpath, typeName,
            pkgElDef.getStartLine(), pkgElDefPath);
  }

  @Override
  public boolean isDeclaredBefore(IRfSingleLangProject pr, IRfNamedElement element) {
    // Ordering is by declaration index, then by file index, then by start offset. A negative index
    // or offset, or a missing declaration, gives false, and equal offsets also give false.
    RfNamedElement pkgElement = this;
    IRfNamedElement namedElement = element;

    int pkgElementDeclNo = pkgElement.getDeclarationIndex();
    int namedElementDeclNo = namedElement.getDeclarationIndex();
    if ((pkgElementDeclNo < 0) || (namedElementDeclNo < 0)) {
      return false;
    }
    if (pkgElementDeclNo < namedElementDeclNo) {
      return true;
    } else if (pkgElementDeclNo > namedElementDeclNo) {
      return false;
    } else {
      // same declaration index - compare files, then offsets
      IRfDefElement pkgElementDefElem = pkgElement.getDeclaration();
      if (pkgElementDefElem == null) {
        return false;
      }
      IRfDefElement namedElementDefElem = namedElement.getDeclaration();
      if (namedElementDefElem == null) {
        return false;
      }
      ParserPath pkgElementDefParserPath = pkgElementDefElem.getParserPath();
      ParserPath namedElementParserPath = namedElementDefElem.getParserPath();
      int pkgElFileIndx = pr.getFileIndex(pkgElementDefParserPath);
      int namedElFileIndx = pr.getFileIndex(namedElementParserPath);
      if (pkgElFileIndx < namedElFileIndx) {
        return true;
      } else if (pkgElFileIndx > namedElFileIndx) {
        return false;
      }

      int pkgElementDefElemStartoff = pkgElementDefElem.getStartOffset();
      int namedElementDefElemStartOff = namedElementDefElem.getStartOffset();

      if ((pkgElementDefElemStartoff < 0) || (namedElementDefElemStartOff < 0)) {
        return false;
      }

      if (pkgElementDefElemStartoff < namedElementDefElemStartOff) {
        return true;
      } else {
        return false;
      }
    }

  }

  /**
   * Walks up to the project and back down, picking at each level the first local member of the
   * same class and name; where none is found the given element is kept.
   */
  public RfNamedElement getFirstDuplicateDefinition(RfNamedElement namedEl) {
    if (namedEl instanceof RfProject) {
      return namedEl;
    }
    // A null enclosing scope ends the walk and keeps the element as it is.
    RfNamedElement pscope = getFirstDuplicateDefinition(namedEl.getEnclosingScope());
    if (pscope == null) {
      return namedEl;
    }
    RfNamedElement firstMember = pscope.getFirstLocalMember(namedEl.getClass(), namedEl.getName());
    return firstMember != null ? firstMember : namedEl;
  }

  @Deprecated
  private String buildQualifiedTypeName(DataType dta, String shortTypeName) {
    StringBuilder typeNameBld = new StringBuilder();
    if (dta.fPackageScope != null) {
      typeNameBld.append(dta.fPackageScope.getType()).append("::");
    }
    typeNameBld.append(shortTypeName);
    if (dta.fInnerClassesInfo != null && !dta.fInnerClassesInfo.isEmpty()) {
      Iterator<DataType> iter = dta.fInnerClassesInfo.iterator();
      while (iter.hasNext()) {
        DataType dti = iter.next();
        typeNameBld.append("::").append(dti.getType());
      }
    }
    return typeNameBld.toString();
  }

  /**
   * Walks outward until a scope settles the question. An explicit static or automatic on a
   * function, class or module-like scope decides it. Top-level predefined functions and "with"
   * action blocks are automatic. Modules, packages, libraries and the project are static, while
   * classes and list types are automatic. Reaching a null scope gives static.
   */
  protected static boolean hasImplicitStorageStatic(RfNamedElement scope) {
    boolean hasImplicitStorageStatic = true;

    while (scope != null) {
      boolean hasStorageStaticQualifier = scope.hasStorageStaticQualifier();
      boolean hasStorageAutomaticQualifier = scope.hasStorageAutomaticQualifier();
      boolean hasStorageSpec = hasStorageStaticQualifier || hasStorageAutomaticQualifier;
      if (scope instanceof RfFunction) {
        if (hasStorageSpec) {
          hasImplicitStorageStatic = hasStorageStaticQualifier;
          break;
        }
        //check if scope is a predefined function
        if ((scope.isPredefined()) && (scope.getEnclosingScope() == null)) {
          hasImplicitStorageStatic = false;
          break;
        }
      }
      if ((scope instanceof RfActionBlock) && ((RfActionBlock) scope).isWith()) {
        hasImplicitStorageStatic = false;
        break;
      }

      boolean scopeIsClass = scope instanceof RfClass || scope instanceof RfFragment;
      boolean scopeIsModule = scope instanceof RfProgram || scope instanceof RfPackage || scope instanceof RfInterface
          || scope instanceof RfModule;
      if ((hasStorageSpec) && (scopeIsClass || scopeIsModule)) {
        hasImplicitStorageStatic = hasStorageStaticQualifier;
        break;
      } else if (scopeIsModule || scope instanceof RfLibrary || scope instanceof RfProject) {
        hasImplicitStorageStatic = true;
        break;
      } else if (scopeIsClass || scope instanceof RfListType) {
        hasImplicitStorageStatic = false;
        break;
      }

      scope = scope.getEnclosingScope();
    }
    return hasImplicitStorageStatic;
  }

  /**
   * @return the fEscaped
   */
  @Override
  public final boolean isEscaped() {
    return fEscaped;
  }

  public static String getEscName(RfNamedElement namedEl) {
    // Escaped names get the leading backslash and the trailing space back, since fName is stored
    // without the escape mark.
    return namedEl.isEscaped() ? "\\" + namedEl.getName() + " " : namedEl.getName();
  }

  @Override
  public String getContextType() {
    return "ro.evvono.vlogdt.templates.contextType.other";
  }

  @Override
  public String printScope() {
    StringBuilder bld = new StringBuilder();
    printScope(bld, false);
    return bld.toString();
  }

  public void printScope(StringBuilder bld, boolean prependSelf) {
    RfNamedElement scope = getEnclosingScope();
    if (scope != null) {
      scope.printScope(bld, true);
    }
    if (prependSelf) {
      // Each enclosing scope name is followed by a dot, and the element's own name is left out;
      // for example a scope chain p then c gives "p.c.".
      bld.append(getName()).append('.');
    }
  }

  /** Returns the resource file that contains this element definition or declaration */
  @Override
  public IResource getFileAdapter() {
    RfDefElement decl = getDeclaration();
    return decl != null ? decl.getFileAdapter() : null;
  }

  public static String getTemplateQuotedName(boolean isInsideTemplate, String namedElName) {
    if (isInsideTemplate && namedElName != null) {
      // Inside templates "$" is doubled so it is read as a plain dollar sign rather than a
      // variable marker.
      namedElName = namedElName.replace("$", "$$");
    }
    return namedElName;
  }

  /* Definition interface */



  @Override
  public RfDefElement getImplementation() {
    if (fDefs != null && fDefs.size() >= 2) {
      return fDefs.get(1);
    } else {
      //not all has implementation 
      return null;
    }
  }

  @Override
  public RfDefElement getLastDeclaration() {
    if (fDefs == null || fDefs.isEmpty()) {
      return null;
    }
    RfDefElement retVal = null;
    if (fDefs != null) {
      retVal = fDefs.get(fDefs.size() - 1);
    }

    return retVal;
  }

  @Override
  @NotNull
  public List<RfDefElement> getDeclarations() {
    return fDefs == null ? Collections.<RfDefElement> emptyList() : OptimizedUtils.toOptimizedList(fDefs, false);
  }

  @Override
  public boolean hasNoDefs(boolean doThoroughCheck) {
    if (fDefs == null || fDefs.isEmpty()) {
      return true;
    }
    return false;
  }

  public void cleanupDefsForMerge(RfDefElement oldDef, RfDefElement newDef) {
    if (fDefs == null) {
      return;
    }
    // fDefs can be a single definition acting as its own container, or a list. The list is copied,
    // so every identical occurrence of oldDef is replaced by newDef.
    if (fDefs instanceof RfDefElement) {
      if (fDefs == oldDef) {
        fDefs = newDef;
      }
    } else if (fDefs instanceof List) {
      ArrayListContainer<RfDefElement> cont = new ArrayListContainer<RfDefElement>(fDefs.size());
      for (RfDefElement e : fDefs) {
        if (e == oldDef) {
          cont.add(newDef);
        } else {
          cont.add(e);
        }
      }
      fDefs = cont;
    }
  }

  protected int internalMaxDefSizePerElement() {
    return 1;
  }

  public RfDefElement addDeclaration(RfDefElement declarationDef) {
    // By default only one definition is kept; later additions are ignored and the existing first
    // definition is returned, without linking the new definition back to this element.
    if (fDefs != null && fDefs.size() >= internalMaxDefSizePerElement()) { // add not allowed for this element
      return fDefs.get(0);
    } else {
      declarationDef.addNamedElement(this);
      fDefs = OptimizedUtils.listContainerAdd(fDefs, declarationDef);
      return declarationDef;
    }
  }

  /**
   * @return the name
   */
  @Override
  public String getName() {
    return fName;
  }

  /**
   * This method shall return a lower case string which is used to identify an object uniquely
   */
  @Override
  public String getLowerCaseName() {
    // A null name throws here.
    return fName.toLowerCase();
  }

  @Override
  public String getNameForDiagram() {
    return getName();
  }

  @Override
  public String getKey() {
    return fName;
  }

}
