package ro.evvono.vlogdt.model.reflection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import ro.evvono.dvt.buildconfig.ElaborationDebugZone;
import ro.evvono.dvt.buildconfig.ElaborationExpressionControl;
import ro.evvono.dvt.diagrams.bitfield.BitField;
import ro.evvono.dvt.diagrams.bitfield.IBitFieldRegister;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELBuildPhase;
import ro.evvono.dvt.elaboration.core.ELConstantsManager;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.core.ELManagerConfiguration;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfClassElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.StringReplace;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTLinkedHashMap;
import ro.evvono.dvt.utils.OptimizedUtils;
import ro.evvono.vlogdt.model.reflection.util.RfUtils;
import ro.evvono.vlogdt.parser.VlogMacroInfo;
import ro.evvono.vlogdt.parser.VlogMacroText;

public class RfClass extends RfOuterConstantsHolder implements IBitFieldRegister, IRfClassElement {

 private ClassParent fExtendedType;
 private List<ClassParent> fImplementedTypes;
 private transient boolean circularInheritance;
 
 @Override
 public boolean xHasParent(String className) {
  // Walks the extends chain only, comparing generic class names. Implemented interfaces and this
  // class's own name never match.
  RfClass p = fExtendedType == null ? null : fExtendedType.fClass;
  while (p != null) {
   if (p.getGenericClass().getName().equals(className))
    return true;
   p = p.fExtendedType == null ? null : p.fExtendedType.fClass;
  }
  return false;
 }
 
 /**
  * Builds the class's own parameter list with escaped brackets, e.g. "\<T, W\>", since "\\<"
  * appends a backslash before the bracket. Any exception is logged and whatever was built so far
  * is returned.
  */
 public final String getGenericParameters2() {
  StringBuilder sb = new StringBuilder();
  try {
   List<?> parameters = this.getLocalParameters(256);
   if (parameters != null && !parameters.isEmpty()) {
    sb.append("\\<");
    for (int i=0; i < parameters.size(); i++) {
    RfField param = (RfField) parameters.get(i);
    sb.append(param.getName());
    if (i < parameters.size()-1)
     sb.append(", ");
    }
    sb.append("\\>");
   }
  } catch (Exception ex) {
   DVTLogger.INSTANCE.logError(ex);
  }
  return sb.toString();
 }
 
 public final String getReplacedParameters2() {
  RfClass parent = getParent();
  if (parent == null)
   return "";
  int portListParametersCount = parent.getPortListParametersCount();
  if (portListParametersCount == 0)
   return "";
  Map<String, IELParamValue> fElabConstantValues = parent.getLocalElabConstantValues();
  if (fElabConstantValues == null || fElabConstantValues.isEmpty())
   return "";
  
  int i = 0;
  StringBuilder sb = new StringBuilder();
  // Takes only the first portListParametersCount entries in the map's iteration order, giving e.g.
  // "<T : int, W : 8>". Type parameters with no resolved element show just their name.
  for (Map.Entry<String, IELParamValue> sea : fElabConstantValues.entrySet()) {
   if (i == portListParametersCount)
    break;
   IELParamValue value = sea.getValue();
   String entryLabel = null;
   if (value instanceof ELParamValues.ParamValueType) {
    IRfNamedElement typeElement = ((ELParamValues.ParamValueType) value).getNamedElement();
    if (typeElement != null) {
     entryLabel = sea.getKey() + " : " + typeElement.getQualifiedName(51);
    } else {
     entryLabel = sea.getKey();
    }
   } else {
    entryLabel = sea.getKey() + " : " + value.toValueString(null, -1, true, false);
   }
   if (i++ == 0)
    sb.append("<").append(entryLabel);
   else
    sb.append(", ").append(entryLabel);
  }
  sb.append(">");
  return sb.toString();
 }
 
 private transient int cachedIndex = -1;
 private transient ListContainer<RfField> cachedFields;

 @Override
 protected void getQualifiedName(StringBuilder sb, RfTypesResolver typesResolver, IRfScopeElement scope, int flags, RfNamedElement element) {        
 
  RfNamedElement elaboratedDataType = typesResolver.resolve(this);
  // Delegates only when the resolver maps this generic class to a specialization of itself. Any
  // other resolution keeps the plain name.
  if (elaboratedDataType instanceof RfSpecializedClass && this.equals(((RfSpecializedClass) elaboratedDataType).getGenericClass())) {
   ((RfSpecializedClass) elaboratedDataType).getQualifiedName(sb, typesResolver, scope, flags, element);
  } else {
   super.getQualifiedName(sb, typesResolver, scope, flags, element);
  }
 
 }
  
 /*
  * ------ BEGIN UVM SPECIFIC ------
  */
 public final int getUVMRegisterWidthMacroValue() {
  List<VlogMacroInfo> allMacros = getRfProject().getAllMacros();
  if (allMacros == null)
   return 0;
  for (VlogMacroInfo macroInfo : allMacros) {
   VlogMacroText macroText = macroInfo.getMacroText();
   if (macroText != null && "UVM_REG_DATA_WIDTH".equals(macroInfo.getName())) {
    List<StringReplace> macroReplacement = macroText.getReplacement();
    if (macroReplacement == null || macroReplacement.isEmpty())
     continue;
    // Uses the first replacement token, trimmed. A non-numeric replacement throws
    // NumberFormatException to the caller.
    return Integer.valueOf(macroReplacement.get(0).getString().trim());
   }
  }
  return 0;
 }
 
 /**
  * Only ancestors are checked, so uvm_test itself returns false.
  */
 public final boolean isUvmTestClass() {
  RfClass next = getParent();
  while (next != null) {
   if ("uvm_pkg::uvm_test".equals(next.getFullName()))
    return true;
   next = next.getParent();
  }
  return false;
 }
 
 public final boolean isUvmRegClass() {
  RfClass next = getParent();
  while (next != null) {
   if ("uvm_pkg::uvm_reg".equals(next.getFullName()))
    return true;
   next = next.getParent();
  }
  return false;
 }
 
 @Override
 public final int getBitFieldDiagramSize(ElementPath selectionPath) {
  if (!isUvmRegClass())
   return 0;
  
  Set<MethodCall> newMethodCalls = new LinkedHashSet<>();
  
  this.visitHidObject(null, new IHidVisitor<IHidObject>() {
   @Override
   public boolean visit(IHidObject hidElement) {
    if (!(hidElement instanceof Hid))
     return true;
    List<MethodCall> methodCalls = MethodCallUtils.getMethodCalls((Hid)hidElement);
    if (methodCalls == null || methodCalls.isEmpty())
     return true;
    for (MethodCall methodCall : methodCalls) {
     if (!"new".equals(methodCall.method.getName()))
      continue;
     if (methodCall.argumentValuesMapRaw == null)
      continue;
     // Collects only constructor calls that bind an argument named n_bits. The set keeps them in
     // visit order.
     if (methodCall.argumentValuesMapRaw.entrySet().stream()
       .anyMatch(stringIHidObjectEntry -> stringIHidObjectEntry.getKey() != null
         && "n_bits".equals(stringIHidObjectEntry.getKey().getName()))) {
      newMethodCalls.add(methodCall);
      continue;
     }
    }
    return true;
   }
   @Override
   public Class<IHidObject> getType() {
    return IHidObject.class;
   }
  });
  
  // no constructor calls means we use macro value or 32
  if (newMethodCalls.isEmpty()) {
   int macroValue = getUVMRegisterWidthMacroValue();
   if (macroValue > 0)
    return macroValue;
   return 32;
  }
  
  // Only the first collected constructor call decides the width.
  Optional<Map.Entry<IRfNamedElement, IHidObject>> nbitsEntryOptional = newMethodCalls.iterator().next()
    .argumentValuesMapRaw.entrySet().stream().filter(objectIHidObjectEntry -> objectIHidObjectEntry.getKey() != null
      && "n_bits".equals(objectIHidObjectEntry.getKey().getName()))
    .findFirst();
  IHidObject nbitsHid = null;
  if (nbitsEntryOptional.isPresent()) {
   Map.Entry<IRfNamedElement, IHidObject> entry = nbitsEntryOptional.get();
   nbitsHid = entry.getValue();
  }
  // Only an implicit (literal) n_bits is parsed. Any expression falls back to 32.
  if (nbitsHid instanceof IHidImplicit) {
   return Integer.valueOf(nbitsHid.toString().trim());
  }
  
  return 32;
 }
 
 @Override
 public final Map<Integer, List<BitField>> getBitFields(ElementPath selectionPath, int accessibilityBitfieldType) {
  Map<Integer, List<BitField>> bitFieldMap = new LinkedHashMap<Integer, List<BitField>>();
  
  if (!isUvmRegClass())
   return bitFieldMap;
  
  try {
   // Maps each register-field variable to the name passed at its creation, or to itself when it
   // was not created through create/new.
   Map<String, String> fieldNameToRegisterTypeName = getConfiguredNameMap(this);
   Set<MethodCall> configCalls = getRegisterConfigureCalls(this, "configure");
   List<BitField> registerFields = new LinkedList<BitField>();
   
   RfTypesResolver typesResolver = RfTypesResolver.create(
     this, 
     selectionPath, 
     new ELManager(getRfProject().getMixedLangProjectParent(), 
       IELMemory.ELMemoryType.STANDARD,
       ELBuildPhase.NONE,
       ELManagerConfiguration.forExpressions(false,
         EnumSet.noneOf(ElaborationExpressionControl.class),
         Collections.emptySet(), false), 
       new ELConstantsManager(),
       EnumSet.noneOf(ElaborationDebugZone.class)), 
     0);
   
   BitField.Color nextColor = BitField.Color.GREEN; // used to differentiate fields
   
   for (MethodCall methodCall : configCalls) {
    
    Hid methodHid = methodCall.getMethodHid();
    if (methodHid == null) 
     continue;
    
    IHid parentHid = methodHid.getParentHid();
    if (!(parentHid instanceof Hid))
     continue;
    
    // The key is the variable that receives configure(). Calls on unmapped receivers are ignored.
    String fieldName = fieldNameToRegisterTypeName.get(parentHid.getName()); // field name
    if (fieldName == null) 
     continue;
    
    BitField bitField = new BitField();
    
    for (Map.Entry<IRfNamedElement, IHidObject> fieldToValue : methodCall.argumentValuesMapRaw.entrySet()) {
     IELParamValue val = XUtils.getSelectProxy(
       ELUtils.evaluateHidObject(
         fieldToValue.getValue(),
         typesResolver,
         BitVectorContext.forElement(fieldToValue.getKey(), true),
         IHidEvaluationGuardian.DUMMY_EVAL_GUARDIAN
       )
     );
     
     // Arguments that do not evaluate leave the BitField default for that attribute.
     if (val == null)
      continue;
     
     String fieldToValueName = fieldToValue.getKey().getName();
     switch (fieldToValueName) {
     case "access":
      bitField.setAccess(ELUtils.toDisplayString(val).replace("\"", ""));
      break;
     case "individually_accessible":
      bitField.setAccessible(val.toInt());
      break;
     case "has_reset":
      bitField.setHasReset(val.toInt());
      break;
     case "is_rand":
      bitField.setRandomized(val.toInt());
      break;
     case "lsb_pos":
      bitField.setPosition(val.toInt());
      break;
     case "size":
      bitField.setSize(val.toInt());
      break;
     case "reset":
      // A literal reset keeps its source text, e.g. a sized hex literal. Other expressions use the
      // evaluated display string.
      bitField.setReset(
        fieldToValue.getValue() instanceof IHidImplicit ?
          fieldToValue.getValue().toString() :
          ELUtils.toDisplayString(val) 
        );
         break;
     case "volatile":
      bitField.setVolatility(val.toInt());
      break;
     }
    }
    // no size, no field
    if (bitField.getSize() == 0)
     continue;
    
    // name the bitfield after the top-level field
    bitField.setName(fieldName);
    
    bitField.setColor(nextColor);
    registerFields.add(bitField);
    
    // Cycles through the colors in declaration order, wrapping at the end. PADDING is never handed
    // out; the cycle jumps to RED instead.
    nextColor = BitField.Color.values()[(nextColor.ordinal() + 1) % BitField.Color.values().length];
    if (nextColor == BitField.Color.PADDING)
     nextColor = BitField.Color.RED;
   }
   
   if (!registerFields.isEmpty()) {
    // All fields go under key 0, and the map stays empty when no field has a size.
    bitFieldMap.put(0, addPaddingFields(registerFields, accessibilityBitfieldType));
   }
   
  } catch (NumberFormatException nfe) {
   DVTLogger.INSTANCE.logError(new Exception("Bitfield - Failed to determine the width for " + this.getSignature()));
  } catch (Exception ex) {
   DVTLogger.INSTANCE.logError(ex);
  }
  
  return bitFieldMap;
 }
 
 
 /**
  * Fills gaps with reserved fields. For width 32 with fields (lsb 0, size 4) and (lsb 8, size 8),
  * it adds reserved (lsb 4, size 4) and (lsb 16, size 16). The caller's list is sorted in place.
  */
 private List<BitField> addPaddingFields(List<BitField> r, int accessibilityBitfieldType) {
  if (r.isEmpty())
   return r;
  
  List<BitField> fieldsWithPadding = new LinkedList<BitField>();
  
  // holes in the register should be empty
  r.sort((o1, o2) -> o1.getPosition() - o2.getPosition());
  
  int startOffset = 0;

  int endOffset = 0;
  
  // first field is not right aligned to LSB
  if (startOffset != r.get(0).getPosition()) {
   BitField padding = BitField.BitfieldBuilder.createReservedField(r.get(0).getPosition() - startOffset, startOffset);
   fieldsWithPadding.add(padding);
  }
  
  for (int i = 0; i < r.size(); i++) {
   startOffset = 0;
   endOffset = 0;
   fieldsWithPadding.add(r.get(i));
   if (i == r.size() - 1) {
    startOffset = r.get(r.size() - 1).getPosition() + r.get(r.size() - 1).getSize();
    endOffset = accessibilityBitfieldType;
   } else {
    startOffset = r.get(i).getPosition() + r.get(i).getSize();
    endOffset = r.get(i + 1).getPosition();
   }
   if (startOffset != endOffset) {
    // add padding up to the next field or the register width
    fieldsWithPadding.add(BitField.BitfieldBuilder.createReservedField(endOffset - startOffset, startOffset));
   }
  }
  
  return fieldsWithPadding;
 }
 
 
 /**
  * Collects every call whose method has the given name, anywhere in the element's hids, in visit
  * order and without duplicates.
  */
 public static Set<MethodCall> getRegisterConfigureCalls(IRfNamedElement mainElement, String targetMethodName) {
  Set<MethodCall> newMethodCalls = new LinkedHashSet<MethodCall>();
  mainElement.visitHidObject(null, new IHidVisitor<IHidObject>() {
   @Override
   public boolean visit(IHidObject hidElement) {
    if (!(hidElement instanceof Hid))
     return true;
    List<MethodCall> methodCalls = MethodCallUtils.getMethodCalls((Hid) hidElement);
    if (methodCalls == null || methodCalls.isEmpty())
     return true;
    for (MethodCall methodCall : methodCalls) {
     if (!targetMethodName.equals(methodCall.method.getName()))
      continue;
     newMethodCalls.add(methodCall);
    }
    return true;
   }
   @Override
   public Class<IHidObject> getType() {
    return IHidObject.class;
   }
  });
  
  return newMethodCalls;
 }

 private static Map<String, String> getConfiguredNameMap(IRfNamedElement mainElement) {
  Map<String, String> r = new HashMap<>();
  mainElement.visitHidObject(null, new IHidVisitor() {

   @Override
   public boolean visit(IHidObject hidElement) {
    // The cast relies on getType declaring IHidOperator as the visited type.
    return this.visitOperator((IHidOperator) hidElement);
   }

   public boolean visitOperator(IHidOperator operator) {
    if (!operator.isAssignment()) 
     return true;

    if (!(operator.getLHValue() instanceof IHid))
     return true;
    
    ListContainer<IHidObject> operands = operator.getRHValues(); 
    if (operands == null || operands.isEmpty()) 
     return true;
    
    List<IHidObject> rhvList = OptimizedUtils.listContainerToList(operands, false);
    
    List<IHid> flattenedHids = new ArrayList<>(HidUtils.flattenToHids(rhvList, HidFlatteningOption.NONE_EXCLUDED));

    // Exactly three flattened hids is treated as a create/new call producing the value. Any other
    // right-hand side maps the variable to its own name.
    if (flattenedHids.size() == 3) {
     IHid methodHid = flattenedHids.get(0);
     IRfNamedElement element = methodHid.getElement();
     if (element == null ||
       (!"create".equals(element.getName()) && 
       !"new".equals(element.getName())))
      return true;
      List<MethodCall> constructorCalls = MethodCallUtils.getMethodCalls(methodHid);
      if (constructorCalls == null || constructorCalls.isEmpty())
       return true;
      
      MethodCall constructorCall = constructorCalls.get(0);
      IRfNamedElement nameParameter	= constructorCall.method.getLocalMember(null, "name", null);
      Set<IHid> nameSet 				= constructorCall.argumentValuesMap.get(nameParameter);
      if (nameSet == null || nameSet.isEmpty())
       return true;
      
      // Quotes are stripped from the name argument. With several values, the last one wins.
      for (IHid valueHid : nameSet) {
       r.put(((IHid)operator.getLHValue()).getName(), valueHid.getName().replace("\"", ""));
      }
    } else {
     r.put(((IHid)operator.getLHValue()).getName(), ((IHid)operator.getLHValue()).getName());
    }
    
    return true;
   }

   @Override
   public Class<IHidOperator> getType() {
    return IHidOperator.class;
   }
  });
  return r;
 }

 
 public final String computeXVMFactoryRegisterId() {
  Collection<IRfNamedElement> locals = xGetLocalMembers();
  if (locals == null || locals.isEmpty())
   return null;
  
  List<IRfNamedElement> fields = locals.stream()
    .filter(local -> local instanceof RfField && "type_name".equals(local.getName()))
    .collect(Collectors.toList());
  
  for (IRfNamedElement local : fields) {
   RfField field = (RfField)local;
   if (!field.isMacroDefinedTypeNameField())
    continue;
   String initValue = field.getInitialValue(false);
   if (initValue == null || "".equals(initValue))
    return this.getName();
   // A value of one or two characters, such as an empty literal "", falls back to the class name.
   // Otherwise the first and last characters are dropped, so "my_reg" in quotes becomes my_reg.
   if (initValue.length() <= 2) // length less than or equal 2 means it's not a typical string literal
    return this.getName();
   return initValue.substring(1, initValue.length()-1); // strip leading and trailing "
  }
  
  return this.getName();
 }
 
 @Override
 public final BitFieldKind getBitFieldKind() {
  return BitFieldKind.VLOG_UVM_REG;
 }
 
 @Override
 public final String getBitFieldDiagramHeader() {
  return "Bit Fields of UVM register";
 }
 
 /*
  * ------ END UVM SPECIFIC ------
  */
 
 
   public void getChildrenRecursive(Set<RfClass> set) {
  if (!hasChildren())
   return;
  Set<RfClass> children = getChildren();
  for (RfClass ch : children) {
   set.add(ch);
   ch.getChildrenRecursive(set);
  }
 }
 
 private void initElabConstantFields() {
  ArrayList<RfField> outFields = new ArrayList<>(getParamNames().size() + getEnumNames().size());
  boolean inDeclarationOrder = true;
  try {
   // Counts the constants declared in the parameter port list. It is reset here so a rebuild does
   // not accumulate.
   cachedIndex = 0;
   
   DVTLinkedHashMap<String, RfNamedElement> localMembers = getLocalMembers(true);
   if (localMembers == null)
    return;
   for (RfNamedElement element : localMembers) {
    List<RfNamedElement> elems;
    // Duplicate declarations are expanded so each member is considered.
    if ((element) instanceof RfDuplicate) {
     elems = ((RfDuplicate)element).getMembers();
    } else {
     elems = List.of(element);
    }
    for (RfNamedElement element2 : elems) {
     if ((element2) instanceof RfField && ((RfField)element2).isElabConstant()) {
      RfField fieldElement = ((RfField) element2);
      cachedIndex += fieldElement.isInParameterPortList() ? 1 : 0;
      if (inDeclarationOrder && !outFields.isEmpty()) {
       // The order stays trusted only while each constant shares the element path of the previous
       // one; otherwise a sort is needed.
       inDeclarationOrder = RfUtils.isSameElementPath(outFields.get(outFields.size()-1), element2);
      }
      outFields.add(fieldElement);
     } else { // handle elab enums
      if ((element2) instanceof RfTypeAlias) {
       element2 = ((RfTypeAlias) element2).getAssociatedTypeNoParams2();
      }
      if ((element2) instanceof RfStruct) {
       RfStruct enumType = (RfStruct)element2;
       inDeclarationOrder = cacheEnumElements(outFields, enumType);
      }
     }
    }
   }
  } finally {
   // Runs even on early return or exception, so cachedFields is always set, possibly to the empty
   // container.
   if (!outFields.isEmpty()) {
    if (!inDeclarationOrder) {
     // Orders by declaration position in the project. The identity check gives 0 for the same
     // field.
     Collections.sort(outFields, (f1, f2) -> 
     // identity comparison is intentional
     f1 == f2 ? 0 : (f1.isDeclaredBefore(getRfProject(), f2) ? -1 : 1)
     );
    }
    cachedFields = OptimizedUtils.listContainerCreate(outFields, true);
   } else {
    cachedFields = ListContainer.emptyContainer();
   }
  }
 }
  
 
 /**
  * Does class/package hierarchy have any default parameters? Or is completely defined by itself?
  */
 public boolean hasOnlyDefaultSpecialization() {
  // Walks enclosing classes until a non-class or a non-library instance holder. The first one with
  // elaboration constants decides the answer.
  RfNamedElement scope = getEnclosingScope();
  while (scope != null) {
   if ((!(scope instanceof RfInstanceHolder) || scope instanceof RfLibrary) 
     && (scope instanceof RfClass)) {
    RfClass scopeClass = (RfClass) scope;
    if (scopeClass.hasAnyElabConstant()) {
     // default specialization if the last elaborated constant in the hierarchy has no parameter port list
     return !scopeClass.hasPortListParameters();
    }
   } else {
    break;
   }
   scope = scope.getEnclosingScope();
  }
  if (!hasPortListParameters() && hasAnyElabConstant()) {
   // our elaborated constants have no parameter port list and no enclosing constants overrode them
   return true;
  }
  return false;
 }
 
 /**
  * Whether this class or its enclosing scopes have anything to be specialized.
  */
 public boolean shouldBeSpecialized() {
  // True as soon as this class or an enclosing class has elaboration constants, or the walk
  // reaches a non-library instance holder.
  RfNamedElement scope = this;
  while (true) {
   if (scope.hasAnyElabConstant()) {
    return true;
   }
   scope = scope.getEnclosingScope();
   if (scope instanceof RfInstanceHolder && !(scope instanceof RfLibrary)) {
    return true;
   }
   
   if (!(scope instanceof RfClass)) {
    break;
   }
  }
  return false;
 }

 @Override
 public boolean isComplete() {
  return !shouldBeSpecialized();
 }
 
 /**
  * Returns 1 when nothing is extended. For a nested base such as A::B, the last inner-class entry
  * (B) is used.
  */
 public int getParentParametricdDependencyValue() {
  DataType extendedType = getExtendedType();
  if (extendedType == null)
   return 1;
  
  if (extendedType.fInnerClassesInfo != null && !extendedType.fInnerClassesInfo.isEmpty()) {
   extendedType = extendedType.fInnerClassesInfo.get(extendedType.fInnerClassesInfo.size()-1);
  }
  
  return extendedType.getParametricDependencyValue();
  
 }
 
 public int getParentInterfaceParametricdDependencyValue(int index) {
  // Indexes past the list, or a missing list, give 1. The index must not be negative.
  if (fImplementedTypes == null || index >= fImplementedTypes.size()) {
   return 1;
  }
  
  DataType ctx = fImplementedTypes.get(index).fDataType;
  
  if (ctx == null)
   return 1;
  
  return ctx.getParametricDependencyValue();
 }
 
}
