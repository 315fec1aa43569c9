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
