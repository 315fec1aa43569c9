package ro.evvono.vlogdt.model.reflection;
import java.util.ArrayList;
import java.util.List;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.elaboration.core.IELProject;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.semantic.extension.HidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.utils.parser.IDVTFileInstance;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedField;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.parser.VlogMacroZone;

public class RfProject extends RfNamedElement implements IELProject, IRfSingleLangProject
{


  private transient boolean building;
  private transient RfFileDef currentFileDef;
  private transient VlogMacroZone macroZone;
  private transient BuildScope buildScope;
  private transient IncrementalDeltaContainer deltaContainer;
  private transient List<RfPort> pendingPorts = new ArrayList<>();
  
  
//______________________________________________________________________________________________________

  public RfTypeAlias startType(WrapperInfo name, int qualifiers,boolean netTypeAlias, String interconnectType)
  {
    currentFileDef = getFileDefForInstance((IDVTFileInstance) name.getFileInstance());
    macroZone = name.getMacroZone();

    RfNamedElement cnt = buildScope.getCurrent();
    String fieldName = name.getName();
    boolean isTrimmed = name.isTrimmed();
    DataType typeInfo = name.getDirectionType();
    boolean forwardTypedef = typeInfo!= null && "[defined later]".equals(typeInfo.fType);
    if (deltaContainer != null)
    {
      if (!(cnt instanceof RfActionBlock))
      {
        deltaContainer.changedTypeNames.add(fieldName);
      }
    }

    RfDefElement declaration = new RfTypeAliasDef (currentFileDef, name);

    // A definition already recorded at this place in the file means the same text is being built
    // again; its alias is reused instead of making a duplicate.
    RfDefElement rule10ExistingDef = currentFileDef.findDefElement(declaration);

    if (rule10ExistingDef != null)
    {
      declaration = rule10ExistingDef;
      List<RfTypeAlias> existingAliases = cnt.getLocalMembers(RfTypeAlias.class);
      if (existingAliases != null)
      {
        for (RfTypeAlias field : existingAliases)
        {
          if (isNamedElementInDef(field, rule10ExistingDef))
          {
            currentFileDef.addChildDef(declaration);
            return field;
          }
        }
      }
    }

    // Only an alias without definitions is reused; one that already has definitions leaves alias
    // null and a new alias is added.
    RfTypeAlias existingField = cnt.getLocalMember(forwardTypedef ? RfForwardTypedef.class:RfTypeAlias.class, fieldName,false,building);
    RfTypeAlias alias = existingField == null || !(existingField.hasNoDefs(true)) ? null:existingField;

    if (alias != null)
    {
      // During a build with a delta container, a changed data type on a reused alias is recorded
      // as a changed element.
      if (building && deltaContainer != null &&
        typeInfo != null && !typeInfo.equalsChangedFieldAndMethodDataType(alias.getDataType()))
        deltaContainer.changedElements.add(alias);

      if (!netTypeAlias || !(alias instanceof RfNetTypeAlias))
        alias.init(typeInfo, qualifiers);
      else
        ((RfNetTypeAlias)alias).init(typeInfo, interconnectType,qualifiers);
    }
    else
    {
      if (forwardTypedef)
        alias = new RfForwardTypedef(fieldName, isTrimmed, typeInfo);
      else if (netTypeAlias)
        alias = new RfNetTypeAlias(fieldName, isTrimmed, typeInfo, interconnectType, 1);
      else
        alias = new RfTypeAlias(fieldName, isTrimmed,typeInfo,qualifiers);

      cnt.addMember(alias);
    }
    // A typedef naming a local struct gives that struct this alias name; forward typedefs carry no
    // real type and are skipped.
    if (!forwardTypedef && typeInfo != null)
    {
      String aliasName = typeInfo.getType();
      if (aliasName != null)
      {
        RfStruct memberStruct = cnt.getLocalMember(RfStruct.class,aliasName,false,building);
        if (memberStruct != null)
          memberStruct.setAliasName(fieldName);
      }
    }
    alias.setMacroZone(macroZone);

    RfDefElement aliasDefinition = alias.addDeclaration(declaration);
    currentFileDef.addChildDef(aliasDefinition);
    return alias;
  }

  public RfField startField(WrapperInfo name, int qualifiers, RfDefElement functionDefinition)
  {
    return startField(name, qualifiers, 0, null, false, (byte) 0, functionDefinition);
  }
  
  public RfField startField(WrapperInfo name, IHidObject expression, int qualifiers)
  {
    // Flag 0x400000 is also read below to build the RfFieldDef, and qualifiers of 4 are passed for
    // this expression form.
    return startField(name, 4, qualifiers | 0x400000, expression, false, (byte) 0, null);
  }

  public RfField startField(WrapperInfo name, int qualifiers, int flags, 
    IHidObject expression, boolean implicitConfig, byte implicitType, 
    RfDefElement functionDefinition)
  {
    return startField(name, qualifiers, flags, expression, 0, implicitConfig, 
      implicitType, functionDefinition);
  }
  
  public RfField startField(WrapperInfo name, int qualifiers, int flags, 
    IHidObject expression, int rhProperties, boolean implicitConfig, byte implicitType, 
    RfDefElement functionDefinition)
  {
    return startField(name, qualifiers, flags, expression, rhProperties, implicitConfig, 
      implicitType, functionDefinition, null);
  }
  
  public RfField startField(WrapperInfo name, int qualifiers,int flags, 
    IHidObject expression, int rhProperties, boolean implicitConfig, byte implicitType, 
    RfDefElement functionDefinition, RfHidOperator operator)
  {
    currentFileDef = getFileDefForInstance((IDVTFileInstance) name.getFileInstance());
    macroZone = name.getMacroZone();

    RfNamedElement cnt = buildScope.getCurrent();

    DataType typeInfo = name.getDirectionType();
    String fieldName = name.getName();
    boolean isTrimmed = name.isTrimmed();
    
    if (deltaContainer != null)
    {
      // Only qualifier 256 declarations are recorded as changed type names.
      if ((qualifiers == 256))
        deltaContainer.changedTypeNames.add(fieldName);
    } 

    // Non-ansi ports cannot be handled as fields
    if (cnt instanceof RfInstanceHolder &&  ((RfInstanceHolder)cnt).isNonAnsi() &&
        ((RfInstanceHolder)cnt).hasNonAnsiPortName(fieldName))
    {
      DefNamedElementPair pair = startPort(name, 0, false, null);
      if (pair.getNamedElement() instanceof RfPort)
        return (RfPort)pair.getNamedElement();
    }

    {
      RfField existingField = cnt.getLocalMember(RfField.class, fieldName,true,false);

      // If an instance with the same name exists do not try to merge
      if(existingField instanceof RfInstance)
      {
        existingField = null;
      }

      if (existingField instanceof RfPort)
      {
        // A port that already has definitions takes this declaration as a port of the same kind.
        if (!(existingField.hasNoDefs(true)))
        {
          DefNamedElementPair pair = startPort(name, ((RfPort)existingField).getPortKind(), false, null);

          if (pair.getNamedElement() instanceof RfPort)
            return (RfPort)pair.getNamedElement();
        }
      }
  
      RfDefElement declarationStub = new RfFieldDef(currentFileDef, name, ((flags & 0x400000) != 0));
  
      DataType foundDirty = name.getDirectionType();
  
      RfDefElement rule10ExistingDef = currentFileDef.findDefElement(declarationStub);
      if (rule10ExistingDef != null)
      {
        declarationStub = rule10ExistingDef;
  
        if (existingField != null)
        {
          if (isNamedElementInDef(existingField, rule10ExistingDef))
          {
            currentFileDef.addChildDef(declarationStub);
            return existingField;
          }
        }
      }
      
      // An initializer wraps the type in an expression type; a failure keeps the plain type, and
      // foundDirty then still holds the name's direction type.
      if (expression != null)
      {
        try
        {
          typeInfo = new DataExpressionType(typeInfo);
          ((DataExpressionType)typeInfo).setExpression(expression, rhProperties);
  
          foundDirty = typeInfo;
        }
        catch (Exception exception)
        {
          // ignored
        }
      }
      // all static fn variables should be attached
      if (functionDefinition instanceof RfFunctionDef)
        ((RfFieldDef) declarationStub).setParentDef(functionDefinition);
      else if (functionDefinition instanceof RfCovergroupDef)
        ((RfFieldDef) declarationStub).setParentDef(functionDefinition);
      // enum values
      else if (typeInfo != null && typeInfo.getEnumRange() != null)
        ((RfFieldDef) declarationStub).setParentDef(functionDefinition);
  
      // Remembered before the merge rules below may clear existingField, for the swap further
      // down.
      boolean fds = ((qualifiers == 2 ||
          qualifiers == 256
          || qualifiers == 128) && existingField != null);

      RfField previousField = existingField;
  
      int existingSimbolsNumbers = existingField == null ? 0 : 
        existingField.getDeclarations().size();
        
      // An implicit signal is always replaced by the explicit declaration.
      if  (existingField != null && existingField.isImplicitSignal())
      {
        existingField = null;
      }
      else if (existingField instanceof RfPort)
      {
        // A port absorbs up to two declarations (for example the port list entry and a body
        // declaration); a third makes a new field.
        existingField = existingSimbolsNumbers > 2 ? null : existingField;
      }
      else if (existingField != null)
      {
        // AMS or wreal syntax allows one more declaration before a new field is made.
        boolean isRp1800 = isAmsOrWrealSyntax(name);
        // verilog interconnect rules
        DataType existingTypes = existingField.getDataType();
        if (qualifiers == 128 &&
            existingSimbolsNumbers > 0)
          existingField = null;
        else if (qualifiers == 256 && existingSimbolsNumbers > 0)
          existingField = null;
        else if (qualifiers == 2 && cnt instanceof RfFunction &&
            cnt.isExtern())
        {
          if(existingSimbolsNumbers > 1)
            existingField = null;
        }
        else if (existingTypes != null && typeInfo != null &&
            existingTypes.getDirection() != 0 && typeInfo.getDirection() != 0 &&
            existingSimbolsNumbers > (isRp1800 ? 1:0)
        )
          existingField = null;
        else if (isRp1800)
        {
          if(existingSimbolsNumbers > 2)
            existingField = null;
          else if (typeInfo != null && existingTypes != null)
          {
            if (existingTypes.fDiscipline != null && typeInfo.fDiscipline != null)
              existingField = null;
            else if (existingTypes.fNetType != null || existingTypes.fType != null)
            {
              if (typeInfo.fType != null)
                existingField = null;
            }
          }
        }
        else if (isVerilog1364Syntax(name))
        {
          if(existingSimbolsNumbers > 1)
            existingField = null;
          else if (typeInfo != null && existingTypes != null && 
                   (existingTypes.fType != null && typeInfo.fType != null) )
            existingField = null;
        }
        else
        {
          if(existingSimbolsNumbers > 1)
            existingField = null;
          else if (typeInfo != null && existingTypes != null && 
            ((existingTypes.fType != null && typeInfo.fType != null) ||
              (existingTypes.fNetType != null && typeInfo.fNetType != null)) )
            existingField = null;
        }
      }
      
  
      // Qualifiers 2, 256 and 128 with a found field that the rules above rejected swap the
      // previous field out of the scope before a new one is added, so only one member of that name
      // stays visible.
      if  (existingField == null && previousField != null && fds)
        cnt.swapElement(previousField);
  
      if ((cnt instanceof RfFunction || cnt instanceof RfActionBlock) && (
          qualifiers == 1 ||
          qualifiers == 4)
        )
      {
        // Inside a function or action block, qualifiers 1 and 4 take the kind of the already
        // declared field, or 4 when there is none, so a local redeclaration does not change its
        // kind.
        qualifiers = existingField != null && !existingField.hasNoDefs(true) ?
          existingField.getFieldKind():4;
      }

      if (existingField != null)
      {
        if ((qualifiers == 2 ||
          qualifiers == 256 ||
          qualifiers == 128 ||
          qualifiers == 8 ||
          cnt instanceof RfStruct))
        {
          // A field with no definitions left is swapped back into the scope before it is
          // reinitialized.
          if (existingField.hasNoDefs(true))
            cnt.swapElement(existingField);
        }
  
        // mark the parent class as changed.
        String existingValue = existingField.getInitialValue(false);
        String newParameterValue = name.getAlias();
        
        // A changed or removed initial value on a qualifier 2, 256 or 128 declaration marks the
        // enclosing scope as changed, so users of that value get rebuilt.
        if ((qualifiers == 2 ||
              qualifiers == 256 ||
              qualifiers == 128) &&
            deltaContainer != null &&
            (newParameterValue != null && !newParameterValue.equals(existingValue) ||
             (newParameterValue == null && existingValue != null)))
          deltaContainer.addChangedParentClass(existingField.getEnclosingScope()); 
        
        // Set for an argument of an extern function whose field already has declarations while the
        // definition is not a prototype; its type is then dropped so the out-of-body definition
        // does not overwrite the prototype type. This casts functionDefinition to RfFunctionDef,
        // so such a call must pass one.
        boolean detectedWrongField = ((qualifiers & 2) != 0 &&
            cnt instanceof RfFunction && cnt.isExtern() &&
             existingSimbolsNumbers > 0 && !((RfFunctionDef)functionDefinition).isPrototype() );
        
        if (detectedWrongField)
          typeInfo = null;

        existingField.init(typeInfo, qualifiers, flags, 
          newParameterValue, 
          implicitConfig, implicitType, operator);
      }
      else
      {
        // An enum range element met again with qualifier 16 only gains a data type on the
        // definition; no new field is created.
        if ((qualifiers == 16) && 
          previousField != null && previousField.isEnumRangeElement())
        {
          ((RfFieldDef) declarationStub).addDataType(previousField, foundDirty);
          return previousField;
        }
        else
        {
          // Flags 0x800 or 0x10 mark a predefined field, which keeps the raw comment above the
          // declaration.
          if ((flags & 0x800) == 0 &&
            (flags & 0x10) == 0)
          {
            existingField = new RfField(fieldName, isTrimmed, typeInfo, qualifiers, flags, name.getAlias(), implicitConfig, implicitType, operator);
          }
          else
          {
            existingField = new RfPredefinedField(fieldName, typeInfo, qualifiers, flags, name.getAlias(), 
                                                  name.getComment().getRawAboveComment());
          }
          cnt.addMember(existingField);
        }
      }
  
      // The flags are stored as qualifiers after init so a merged field carries the flags of its
      // latest declaration.
      existingField.setQualifiers(flags);
      RfDefElement fieldDefinition = existingField.addDeclaration(declarationStub);
      existingField.setMacroZone(macroZone);
      currentFileDef.addChildDef(fieldDefinition);
      ((RfFieldDef) fieldDefinition).addDataType(existingField, foundDirty);
  
      return existingField;
    }
  }
  
  /**
   * Returns true if a Verilog 1364 or Verilog-AMS 2.3 syntax is used.
   * 
   * @param name the parser info
   * 
   * @return true if a Verilog 1364 or Verilog-AMS 2.3 syntax is used.
   */
  private boolean isVerilog1364Syntax(WrapperInfo name)
  {
    IBuildConfigParserConstants.LanguageSyntax lang = ((IDVTFileInstance)name.getFileInstance()).getLanguageSyntax();
    
    return lang == IBuildConfigParserConstants.LanguageSyntax.VERILOG_1364_1995 ||
           lang == IBuildConfigParserConstants.LanguageSyntax.VERILOG_1364_1995_IUS ||
           lang == IBuildConfigParserConstants.LanguageSyntax.VERILOG_1364_2001 ||
           lang == IBuildConfigParserConstants.LanguageSyntax.VERILOG_1364_2001_noconfig ||
           lang == IBuildConfigParserConstants.LanguageSyntax.VERILOG_1364_2005 ||
      lang == IBuildConfigParserConstants.LanguageSyntax.VERILOG_AMS_23;
  }
  
  
  /**
   * Returns true if AMS or wreal support is enabled or an AMS syntax is used.
   * 
   * @param name the parser info
   * 
   * @return true if AMS or wreal support is enabled or an AMS syntax is used.
   */
  private boolean isAmsOrWrealSyntax(WrapperInfo name)
  {
    IBuildConfigParserConstants.LanguageSyntax lang = ((IDVTFileInstance)name.getFileInstance()).getLanguageSyntax();
    
    boolean hasAMSSupport = ((IDVTFileInstance)name.getFileInstance()).getAMSSupport();
    boolean hasWrealSupport = ((IDVTFileInstance)name.getFileInstance()).getWrealSupport();
    
    return hasAMSSupport || hasWrealSupport ||
      lang == IBuildConfigParserConstants.LanguageSyntax.VERILOG_AMS_23
      || lang == IBuildConfigParserConstants.LanguageSyntax.SYSTEMVERILOG_AMS;
  }

  //______________________________________________________________________________________________________

  /*
   * Net declaration
   */
  public void startNet(WrapperInfo name)
  {
    currentFileDef = getFileDefForInstance((IDVTFileInstance) name.getFileInstance());
    macroZone = name.getMacroZone();

    RfNamedElement container = buildScope.getCurrent();
    DataType typeInfo = name.getDirectionType();

    // Non-ansi ports cannot be handled as fields
    if (container instanceof RfInstanceHolder &&  ((RfInstanceHolder)container).isNonAnsi() &&
        ((RfInstanceHolder)container).hasNonAnsiPortName(name.getName()))
    {
      startPort(name, 0, false, null);
      return;
    }
    
    RfField existingField = container.getLocalMember(RfField.class, name.getName(), false, false);

    // Ports in a non-ANSI holder, or ports without a type or net type, take this net declaration
    // as a port; otherwise the net becomes its own field.
    if (existingField instanceof RfPort)
    {
      if (!(existingField.hasNoDefs(true)))
      {
        DataType existingTypes = existingField.getDataType();
        if (!(container instanceof RfInstanceHolder) || ((RfInstanceHolder)container).isNonAnsi() ||
            existingTypes == null || (existingTypes.getType() == null && existingTypes.getNetType() == null))
        {
          startPort(name, ((RfPort)existingField).getPortKind(), false, null);
          return;
        }
      }
      existingField = null;
    }

    RfDefElement declarationStub = new RfFieldDef(currentFileDef, name, false);
    RfDefElement rule10ExistingDef = currentFileDef.findDefElement(declarationStub);

    if (rule10ExistingDef != null)
    {
      declarationStub = rule10ExistingDef;
      if (isNamedElementInDef(existingField, rule10ExistingDef))
      {
        currentFileDef.addChildDef(declarationStub);
        return;
      }
    }

    int existingSimbolsNumbers = existingField == null ? 0 : 
      existingField.getDeclarations().size();
      
    if  (existingField != null && existingField.isImplicitSignal())
    {
      existingField = null;
    }
    else if (existingField instanceof RfPort)
    {
      existingField = existingSimbolsNumbers > 2 ? null : existingField;
    }
    else if (existingField != null)
    {
      // verilog interconnect rules
      DataType existingTypes = existingField.getDataType();
      // Two declarations that both carry a direction never merge.
      if (typeInfo != null && typeInfo.getDirection() != 0 && 
          existingTypes != null && existingTypes.getDirection() != 0)
        existingField = null;
      else if (isAmsOrWrealSyntax(name))
      {
        if(existingSimbolsNumbers > 1)
          existingField = null;
        else if (typeInfo != null && existingTypes != null)
        {
          if (existingTypes.fDiscipline != null && typeInfo.fDiscipline != null)
            existingField = null;
          
          if (existingTypes.fNetType != null || existingTypes.fType != null)
          {
            if (typeInfo.fNetType != null)
              existingField = null;
          }
        }
      }
      else if (isVerilog1364Syntax(name))
      {
        if(existingSimbolsNumbers > 0)
          existingField = null;
        else if (existingTypes != null && typeInfo != null)
        {
          if (existingTypes.fNetType != null && typeInfo.fNetType != null)
            existingField = null;
          else if (existingTypes.fType != null && typeInfo.fType != null)
            existingField=null;
        }
      }
      else
      {
        if(existingSimbolsNumbers > 0)
          existingField = null;
        else if (typeInfo != null && existingTypes != null && 
          ((existingTypes.fNetType != null && typeInfo.fNetType != null) ||
            (existingTypes.fType != null && typeInfo.fType != null)) )
          existingField = null;
      }
    }
    
    if (existingField != null)
    {
      // Reinitialized with qualifiers 1 and flags 1; a port that is not dirty in this scope keeps
      // its existing declarations and gets no new one.
      boolean dirtyField = existingField.isDirtyElement() && existingField.getEnclosingScope() == container;
      existingField.init(typeInfo, 1, 1, name.getAlias(), null);
      // a port that is not dirty in this scope keeps its declarations
      if (!dirtyField && existingField instanceof RfPort)
        return;
    }
    else
    {
      existingField = new RfField(name.getName(), name.isTrimmed(), typeInfo, 1, 1, name.getAlias());
      container.addMember(existingField);
    }
    existingField.setMacroZone(macroZone);

    RfDefElement fieldDefinition = existingField.addDeclaration(declarationStub);
    ((RfFieldDef) fieldDefinition).addDataType(existingField, name.getDirectionType());
    currentFileDef.addChildDef(fieldDefinition);

  }

  public DefNamedElementPair startPort(WrapperInfo name, int direction, boolean implicit, RfDefElement fn)
  {
    return startPort(name, direction, implicit, false, fn);
  }
  
  public DefNamedElementPair startPort(WrapperInfo name, int direction, boolean implicit, 
    boolean ignoreExplicitType, RfDefElement fn)
  {
    currentFileDef = getFileDefForInstance((IDVTFileInstance) name.getFileInstance());
    macroZone = name.getMacroZone();
    RfNamedElement container = buildScope.getCurrent();
    DataType directionType = name.getDirectionType();

    // Inside a function, a port is an argument field with qualifier 2, and null is returned, so
    // callers must accept a null pair.
    if (container instanceof RfFunction)
    {
      // function argument
      startField(name, 2, 0, null, false, (byte) 0, fn);
      return null;
    }

    // In a non-ANSI holder an input not found in the port list becomes a plain field, and null is
    // returned.
    if (!(implicit) && (direction == 1) &&
        (container instanceof RfInstanceHolder) && ((RfInstanceHolder)container).isNonAnsi() &&
        !((RfInstanceHolder)container).hasNonAnsiPortName(name.getName()))
    {
      // non-ansi declaration of a name missing from the port list is declared as a field
      startField(name, 1, 0, null, false, (byte) 0, null);
      return null;
    }

    RfField existingField = container.getLocalMember(RfField.class, name.getName(), false, false);

    RfDefElement declarationStub = new RfPortDef(currentFileDef, name, implicit, false);
    
    RfDefElement rule10ExistingDef = currentFileDef.findDefElement(declarationStub);

    if (rule10ExistingDef != null)
    {
      declarationStub = rule10ExistingDef;
      if (existingField != null && isNamedElementInDef(existingField, rule10ExistingDef))
      {
        currentFileDef.addChildDef(declarationStub);
        return new DefNamedElementPair(declarationStub, existingField);
      }
    }

    boolean needsRewriteVerilogany = false;
    // Direction 1 with a packed dimension is reset to 0; without one the port is queued in
    // pendingPorts for rewriting after the merge.
    if (!ignoreExplicitType && (direction == 1))
    {
      if (directionType.hasPackedDimension())
        direction = 0;
      else
      {
        // collected in pendingPorts below
        needsRewriteVerilogany = true;
      }
    }

    if  (existingField != null && existingField.isImplicitSignal())
    {
      existingField = null;
    }

    int existingSimbolsNumbers = existingField == null ? 0 : 
      existingField.getDeclarations().size();

    boolean isInterconnectDef = existingField instanceof RfPort && !(existingField.hasNoDefs(true)) &&
                                ((RfPortDef)existingField.getDeclaration()).isInListOfPorts();
    byte existingPortDir = existingField instanceof RfPort ? ((RfPort)existingField).getRawPortKind() : (byte) 0;
    boolean nonVerilogAnyDirection = false;

    // An explicit declaration of a new name, or of a port with raw kind 3, takes the existing raw
    // kind, which is 0 when there is no field.
    if (!implicit && (existingField == null || existingPortDir == 3))
    {
      direction = existingPortDir;
    }
    else if (existingField instanceof RfPort)
    {
      if (implicit)
      {
        // An implicit declaration of a port already in the list of ports reuses that port and
        // returns at once; a declaration is added only when it is not under an alias or has no
        // definitions.
        if (isInterconnectDef)
        {
          if (!((RfPort)existingField).isUnderAlias() || existingField.hasNoDefs(true))
          {
            declarationStub = existingField.addDeclaration(declarationStub);
            currentFileDef.addChildDef(declarationStub);
          }
          return new DefNamedElementPair(declarationStub, existingField);
        }
      }
      else
      {
        boolean isRp1800 = isAmsOrWrealSyntax(name);
        DataType existingTypes = existingField.getDataType();
        byte newDirection = 0;
        byte existingDirection = 0;
        // A port already in the list of ports counts one extra declaration before a new field is
        // made.
        int listedPort = isInterconnectDef ? 1 : 0;
        nonVerilogAnyDirection = !isRp1800 && (container instanceof RfInstanceHolder) &&
           ((RfInstanceHolder)container).isNonAnsi() && isInterconnectDef &&
           existingTypes.isEmpty() && !directionType.isEmpty();

        // if there is a direction set and will be merged with a port do not create a floating declaration
        if (directionType != null && (newDirection = directionType.getDirection()) != 0 && 
            existingTypes != null && (existingDirection = existingTypes.getDirection()) != 0 &&
            newDirection != existingDirection)
          existingField = null;
        else if (isRp1800)
        {
          if(existingSimbolsNumbers > 2 + listedPort)
            existingField = null;
          else if (existingTypes != null && directionType != null)
          {
            if (existingTypes.fDiscipline != null && directionType.fDiscipline != null)
              existingField = null;
            else if (existingTypes.fType != null && directionType.fType != null)
              existingField = null;
            else if (existingTypes.fNetType != null && directionType != null && directionType.fNetType != null)
              existingField = null;
          }
        }
        else if (isVerilog1364Syntax(name))
        {
          if(existingSimbolsNumbers > 1 + listedPort)
            existingField = null;
          else if (existingTypes != null && directionType != null)
          {
            if (existingTypes.fType != null && directionType.fType != null)
              existingField = null;
            else if (existingTypes.fNetType != null && directionType != null && directionType.fNetType != null)
              existingField = null;
          }
        }
        else if(existingSimbolsNumbers > 1 + listedPort)
          existingField = null;
        else if (directionType != null && existingTypes != null && 
          ((existingTypes.fType != null && directionType.fType != null) ||
            (existingTypes.fNetType != null && directionType.fNetType != null)))
          existingField = null;

        // An identical repeated declaration with the same direction and type makes a new port
        // rather than merging into the existing one.
        if (existingSimbolsNumbers > 0 && existingField != null &&
            existingTypes != null && newDirection == existingDirection &&
            existingTypes.equals(directionType))
          existingField = null;
      }
    }
    else
      existingField = null;

    if (existingField instanceof RfPort)
    {
      ((RfPort) existingField).init(directionType, 1, direction, 1, name.getAlias());

      // if there is no declared symbol yet on this then swap it.
      if (existingSimbolsNumbers == 0)
        container.swapElement(existingField);
      
      
      if (existingField instanceof RfModportPort)
        ((RfModportPort)existingField).setAdditional(name.getFirstRhValue(), name.getOperator());
    }
    else
    {
      // Modports and clocking blocks get modport ports holding the first right-hand value and
      // operator.
      if (container instanceof RfModport || container instanceof RfClockingBlock)
        existingField = new RfModportPort(name.getName(), name.isTrimmed(), directionType, direction, name.getFirstRhValue(), name.getOperator());
      else
        existingField = new RfPort(name.getName(), name.isTrimmed(), directionType, direction, name.getAlias());

      container.addMember(existingField);
    }

    if (needsRewriteVerilogany)
      pendingPorts.add((RfPort) existingField);
    
    ((RfPort) existingField).setMacroZone(macroZone, nonVerilogAnyDirection);
    RfDefElement fieldDefinition = existingField.addDeclaration(declarationStub);
    currentFileDef.addChildDef(fieldDefinition);
    ((RfPortDef) fieldDefinition).addDataType(existingField, name.getDirectionType());
    
    return new DefNamedElementPair(fieldDefinition, existingField);
  }

  public void setTimeUnit(HidImplicit unit)
  {
    RfNamedElement container = buildScope.getCurrent();
    // Other scope kinds ignore the timeunit.
    if (container instanceof RfModule)
      ((RfModule)container).setLocalTimeunit(unit);
    else if (container instanceof RfInterface)
      ((RfInterface)container).setLocalTimeunit(unit);
    else if (container instanceof RfProgram)
      ((RfProgram)container).setLocalTimeunit(unit);
    else if (container instanceof RfPackage)
      ((RfPackage)container).setLocalTimeunit(unit);
    else if (container instanceof RfLibrary)
      ((RfLibrary)container).setLocalTimeunit(unit);
  }

  public void setTimePrecision(HidImplicit precision)
  {
    RfNamedElement container = buildScope.getCurrent();
    // Other scope kinds ignore the time precision.
    if (container instanceof RfModule)
      ((RfModule)container).setLocalTimeprecision(precision);
    else if (container instanceof RfInterface)
      ((RfInterface)container).setLocalTimeprecision(precision);
    else if (container instanceof RfProgram)
      ((RfProgram)container).setLocalTimeprecision(precision);
    else if (container instanceof RfPackage)
      ((RfPackage)container).setLocalTimeprecision(precision);
    else if (container instanceof RfLibrary)
      ((RfLibrary)container).setLocalTimeprecision(precision);
  }
  
}
