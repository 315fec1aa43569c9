/*
 * Builds the IRfElementFilter objects used during element lookup. Each filter answers validElement
 * for a candidate, allowEnumElement, and resultMaxSize. Most factories end in predicateFilter,
 * which always allows enum elements and reports DEFAULT_MAX_RESULT_SIZE. allOfFilters and
 * anyOfFilters put filters into RfElementFilterAndList and RfElementFilterOrList so they can be
 * nested. The award flag recurs throughout: the lambda computes a test d, then returns d when
 * award is true and !d when it is false. Most filters that first check the element's type return
 * false for other kinds whatever award is. Filters that fold the type check into d instead let
 * other kinds pass when award is false.
 */
package ro.evvono.vlogdt.r2lparser;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;

import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfElementFilter;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfElementFilterAndList;
import ro.evvono.dvt.model.reflection.RfElementFilterOrList;
import ro.evvono.dvt.utils.DVTLinkedHashMap;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfChecker;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfClockingBlock;
import ro.evvono.vlogdt.model.reflection.RfConstraint;
import ro.evvono.vlogdt.model.reflection.RfCovergroup;
import ro.evvono.vlogdt.model.reflection.RfCoverpoint;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfInterface;
import ro.evvono.vlogdt.model.reflection.RfLibrary;
import ro.evvono.vlogdt.model.reflection.RfModport;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPackage;
import ro.evvono.vlogdt.model.reflection.RfPort;
import ro.evvono.vlogdt.model.reflection.RfProgram;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfPropertySequence;
import ro.evvono.vlogdt.model.reflection.RfPrimitive;
import ro.evvono.vlogdt.model.reflection.RfInstance;
import ro.evvono.vlogdt.model.reflection.RfSpecializedClass;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedClass;

/** 
 Filters used during RfElement lookup
 To build a filter, use either a combination of existing filters,
 either a predicate filter
 */
public class R2LFilters
{
  /** max result size ; can be set by filters for optimization */
  private static final int DEFAULT_MAX_RESULT_SIZE = 50;

  /**
   * Accepts every element, but allowEnumElement reports includeEnumElements, so this filter only
   * decides whether enum elements are allowed. The limit stays at DEFAULT_MAX_RESULT_SIZE.
   */
  public static IRfElementFilter enumAllowingFilter( final boolean includeEnumElements )
  {
    return new IRfElementFilter()
    {
      @Override
      public boolean allowEnumElement()
      {
        return includeEnumElements;
      }

      @Override
      public int resultMaxSize()
      {
        return DEFAULT_MAX_RESULT_SIZE;
      }

      @Override
      public boolean validElement( IRfNamedElement element )
      {
        return true;
      }
    };
  }

  /**
   * Accepts every element and allows enum elements. Only resultMaxSize differs: it returns the
   * caller's size instead of DEFAULT_MAX_RESULT_SIZE, so maxSizeFilter( 1 ) reports a limit of 1.
   */
  public static IRfElementFilter maxSizeFilter( final int size )
  {
    return new IRfElementFilter()
    {
      @Override
      public boolean allowEnumElement()
      {
        return true;
      }

      @Override
      public int resultMaxSize()
      {
        return size;
      }

      @Override
      public boolean validElement( IRfNamedElement element )
      {
        return true;
      }
    };
  }

  /**
   * Adds each filter, in argument order, to a new RfElementFilterAndList and returns that list.
   * With no arguments, the list comes back empty.
   */
  public static IRfElementFilter allOfFilters( IRfElementFilter... filters )
  {
    RfElementFilterAndList and = new RfElementFilterAndList();

    for( IRfElementFilter filter : filters )
    {
      and.addElementFilter( filter );
    }

    return and;
  }
  
  /**
   * Built the same way as allOfFilters, but into an RfElementFilterOrList, keeping the argument
   * order.
   */
  public static IRfElementFilter anyOfFilters( IRfElementFilter... filters )
  {
    RfElementFilterOrList r = new RfElementFilterOrList();
    
    for( IRfElementFilter filter : filters )
    {
      r.addElementFilter( filter );
    }
    
    return r;
  }

  /**
   * Base adapter for almost everything below: validElement delegates to the predicate, enum
   * elements are always allowed, and the limit is DEFAULT_MAX_RESULT_SIZE. A null predicate is
   * only noticed when validElement is first called.
   */
  public static IRfElementFilter predicateFilter( final Predicate<IRfNamedElement> predicate )
  {
    return new IRfElementFilter()
    {
      @Override
      public boolean allowEnumElement()
      {
        return true;
      }

      @Override
      public int resultMaxSize()
      {
        return DEFAULT_MAX_RESULT_SIZE;
      }

      @Override
      public boolean validElement( IRfNamedElement element )
      {
        return predicate.test( element );
      }
    };
  }
  
  /**
   * Splits action blocks by isAlways: award true keeps always blocks, and false keeps the other
   * action blocks. Anything that is not an RfActionBlock fails in both cases.
   */
  public static IRfElementFilter actionBlockAlwaysFilter( final boolean award )
  {
    return predicateFilter( (element) -> {
      if( !( element instanceof RfActionBlock ) )
      {
        return false;
      }
      RfActionBlock actionBlock = (RfActionBlock)element;
      
      boolean isAlways = actionBlock.isAlways();
      return award ? isAlways : !isAlways;
    } );
  }
  
  /**
   * Unwraps a type alias and tests its associated type with innerFilter. The alias itself is never
   * given to innerFilter, and anything that is not an RfTypeAlias fails.
   */
  public static IRfElementFilter typeAliasAssociatedTypeFilter( final IRfElementFilter innerFilter )
  {
    return predicateFilter( (element) -> {
      if( !( element instanceof RfTypeAlias ) )
      {
        return false;
      }
      RfTypeAlias typeAlias = (RfTypeAlias)element;
      
      IRfNamedElement innerType = typeAlias.getAssociatedType();
      
      return innerFilter.validElement( innerType );
    } );
  }
  
  /**
   * Joins, through anyOfFilters, innerFilter applied to the element itself with innerFilter
   * applied to an alias's associated type. For example, with classElementFilter( true ) as
   * innerFilter, both a class and an alias whose associated type is a class reach a test that
   * passes them.
   */
  public static IRfElementFilter typeAliasEitherTypeFilter( final IRfElementFilter innerFilter )
  {
    return anyOfFilters( innerFilter, typeAliasAssociatedTypeFilter( innerFilter ) );
  }

  /**
   * Same shape as typeAliasAssociatedTypeFilter, but tests the alias's getTranslatedType() instead
   * of getAssociatedType().
   */
  public static IRfElementFilter typeAliasTranslatedTypeFilter( final IRfElementFilter innerFilter )
  {
    return predicateFilter( (element) -> {
      if( !( element instanceof RfTypeAlias ) )
      {
        return false;
      }
      RfTypeAlias typeAlias = (RfTypeAlias)element;
      
      IRfNamedElement innerType = typeAlias.getTranslatedType();
      
      return innerFilter.validElement( innerType );
    } );
  }
  
  /**
   * Pairs innerFilter on the element with innerFilter on the alias's translated type, in the same
   * way typeAliasEitherTypeFilter pairs it with the associated type.
   */
  public static IRfElementFilter typeAliasAnyTranslatedFilter( final IRfElementFilter innerFilter )
  {
    return anyOfFilters( innerFilter, typeAliasTranslatedTypeFilter( innerFilter ) );
  }
  
  /**
   * Splits classes by isInterfaceClass. With award false, ordinary classes pass, but elements that
   * are not RfClass fail either way.
   */
  public static IRfElementFilter interfaceClassFilter( final boolean award )
  {
    return predicateFilter( (element) -> {
      if( !( element instanceof RfClass ) )
      {
        return false;
      }
      RfClass _class = (RfClass)element;
      
      boolean d = _class.isInterfaceClass();
      
      return award ? d : !d;
    } );
  }
  
  public static IRfElementFilter clockingBlockInModportFilter( final boolean award, final RfModport modport )
  {
    // The element's name is looked up with the captured modport's hasClocking on every test. Award
    // true keeps clocking blocks the modport knows, and false keeps the others; elements that are
    // not clocking blocks fail.
    return predicateFilter( (element) -> {
      if( !( element instanceof RfClockingBlock ) )
      {
        return false;
      }
      
      String blockName = element.getName();
      
      boolean d = modport.hasClocking( blockName );
      
      return award ? d : !d;
    } );
  }
  
  public static <T> IRfElementFilter mapKeyMembershipFilter( final boolean award, final DVTLinkedHashMap<T, ?> map, final Function<IRfNamedElement, T> bridge )
  {
    // bridge turns the element into a key, and only containsKey is checked, so map values are
    // ignored. The map is captured by reference, so entries added later affect later tests.
    return predicateFilter( (element) -> {      
      boolean d = map.containsKey( bridge.apply( element ) );
      
      return award ? d : !d;
    } );
  }
  
  /**
   * Keeps RfNamedElement instances whose isObjectStatic equals award; other element kinds fail.
   */
  public static IRfElementFilter objectStaticElementFilter( final boolean award )
  {
    return predicateFilter( (element) -> {
      if( ! ( element instanceof RfNamedElement ) )
      {
        return false;
      }
      RfNamedElement namedElement = (RfNamedElement) element;
      
      boolean d = namedElement.isObjectStatic();
      
      return award ? d : !d;
    } );
  }
  
  /**
   * Asks each RfNamedElement whether it is declared before base within project; award false keeps
   * those that are not. Elements outside RfNamedElement fail.
   */
  public static IRfElementFilter declaredBeforeFilter( final boolean award, final RfProject project, final RfNamedElement base )
  {
    return predicateFilter( (element) -> {
      if( ! ( element instanceof RfNamedElement ) )
      {
        return false;
      }
      RfNamedElement namedElement = (RfNamedElement) element;
      
      boolean d = namedElement.isDeclaredBefore( project, base );
      
      return award ? d : !d;
    } );
  }
  
  /**
   * Tests isParameter on any IRfFieldElement, unlike rfFieldParameterFilter, which requires the
   * concrete RfField.
   */
  public static IRfElementFilter fieldElementParameterFilter( final boolean isParameter )
  {
    return predicateFilter( (element) -> {
      if( ! ( element instanceof IRfFieldElement ) )
      {
        return false;
      }
      IRfFieldElement field = (IRfFieldElement) element;
      
      boolean isParam = field.isParameter();

      return isParameter ? isParam : !isParam;
    } );
  }
  
  /**
   * Uses the same IRfFieldElement gate as fieldElementParameterFilter but tests isTypeParameter.
   */
  public static IRfElementFilter fieldElementTypeParameterFilter( final boolean isTypeParameter )
  {
    return predicateFilter( (element) -> {
      if( ! ( element instanceof IRfFieldElement ) )
      {
        return false;
      }
      IRfFieldElement field = (IRfFieldElement) element;
      
      boolean isParam = field.isTypeParameter();
      
      return isTypeParameter ? isParam : !isParam;
    } );
  }
  
  /**
   * Keeps RfField instances whose isArgument matches isFieldArgument; that flag plays the part
   * award plays elsewhere. Non-fields fail.
   */
  public static IRfElementFilter fieldArgumentFilter( boolean isFieldArgument )
  {
    return predicateFilter( (element) -> {
      if( ! ( element instanceof RfField ) )
      {
        return false;
      }
      
      RfField field = (RfField) element;
      
      boolean isArgument = field.isArgument();
      
      return isFieldArgument ? isArgument : !isArgument;
    } );
  }

  /**
   * Splits RfField instances by isEnumElement per element. This is separate from allowEnumElement,
   * which stays true for this filter.
   */
  public static IRfElementFilter fieldEnumElementFilter( boolean isEnumElement )
  {
    return predicateFilter( (element) -> {
      if( ! ( element instanceof RfField ) )
      {
        return false;
      }
      
      RfField field = (RfField) element;
      
      boolean isEnum = field.isEnumElement();
      
      return isEnumElement ? isEnum : !isEnum;
    } );
  }
  
  /**
   * Splits RfField instances by isField; non-fields fail for both flag values.
   */
  public static IRfElementFilter plainFieldFilter( boolean isField )
  {
    return predicateFilter( (element) -> {
      if( ! ( element instanceof RfField ) )
      {
        return false;
      }
      
      RfField field = (RfField) element;
      
      boolean isF = field.isField();
      
      return isField ? isF : !isF;
    } );
  }
  
  /**
   * Tests isParameter on the concrete RfField only, so IRfFieldElement implementations that are
   * not RfField fail.
   */
  public static IRfElementFilter rfFieldParameterFilter( boolean isParameter )
  {
    return predicateFilter( (element) -> {
      if( ! ( element instanceof RfField ) )
      {
        return false;
      }
      
      RfField field = (RfField) element;

      
      boolean isParam = field.isParameter();
      
      return isParameter ? isParam : !isParam;
    } );
  }
  
  /**
   * Splits RfField instances by isSignal; non-fields fail.
   */
  public static IRfElementFilter signalFieldFilter( boolean isSignal )
  {
    return predicateFilter( (element) -> {
      if( ! ( element instanceof RfField ) )
      {
        return false;
      }
      
      RfField field = (RfField) element;
      
      boolean isS = field.isSignal();
      
      return isSignal ? isS : !isS;
    } );
  }
  
  /**
   * Splits RfField instances by isGenvar; non-fields fail.
   */
  public static IRfElementFilter genvarFieldFilter( boolean isGenvar )
  {
    return predicateFilter( (element) -> {
      if( ! ( element instanceof RfField ) )
      {
        return false;
      }
      
      RfField field = (RfField) element;
      
      boolean isGv = field.isGenvar();
      
      return isGenvar ? isGv : !isGv;
    } );
  }

  /**
   * Splits RfField instances by isVariable; non-fields fail.
   */
  public static IRfElementFilter variableFieldFilter( boolean isVariable )
  {
    return predicateFilter( (element) -> {
      if( ! ( element instanceof RfField ) )
      {
        return false;
      }
      
      RfField field = (RfField) element;
      
      boolean isV = field.isVariable();
      
      return isVariable ? isV : !isV;
    } );
  }
  
  /**
   * Tests isTypeParameter on RfField only; fieldElementTypeParameterFilter accepts the wider
   * interface.
   */
  public static IRfElementFilter rfFieldTypeParameterFilter( boolean isTypeParameter )
  {
    return predicateFilter( (element) -> {
      if( ! ( element instanceof RfField ) )
      {
        return false;
      }
      
      RfField field = (RfField) element;

      
      boolean isTypeParam = field.isTypeParameter();
      
      return isTypeParameter ? isTypeParam : !isTypeParam;
    } );
  }
  
  /**
   * Matches by exact runtime class through getClass, so subclasses of a listed class do not count,
   * unlike the instanceof filters below. The varargs array is copied into a HashSet once, when the
   * filter is built, not on every test.
   */
  @SafeVarargs
  public static IRfElementFilter classSetFilter( final boolean award, final Class<? extends IRfNamedElement>... classes )
  {
    final Set<Class<? extends IRfNamedElement>> set = new HashSet<Class<? extends IRfNamedElement>>( Arrays.asList( classes ) );
    return predicateFilter( (element) -> {
      boolean d = set.contains( element.getClass() );
      return award ? d : !d;
    } );
  }

  /**
   * A function counts as implemented when getImplementation() returns non-null; non-functions
   * fail.
   */
  public static IRfElementFilter implementedFunctionFilter( final boolean isImplemented )
  {
    return predicateFilter( (element) -> {
      if( !( element instanceof RfFunction ) )
      {
        return false;
      }
      RfFunction rff = (RfFunction)element;
      boolean isImpl = rff.getImplementation() != null;
      return isImplemented ? isImpl : !isImpl;
    } );
  }
  
  /**
   * Compares the function's data type name with dataTypeName. A DataType whose getType() is null
   * or empty is read as logic, so functionDataTypeFilter( true, "logic" ) matches it. A function
   * with no DataType keeps the initial empty name, and non-functions fail.
   */
  public static IRfElementFilter functionDataTypeFilter( final boolean award, final String dataTypeName )
  {
    return predicateFilter( (element) -> {
      if( ! ( element instanceof RfFunction ) )
      {
        return false;
      }
      RfFunction function = (RfFunction) element;
      
      String rfDataTypeName = "";
      
      DataType dataTypeObj = function.getDataType();
      
      if( dataTypeObj != null )
      {
        rfDataTypeName = dataTypeObj.getType();
        if( rfDataTypeName == null || rfDataTypeName.isEmpty() )
        {
          rfDataTypeName = "logic";
        }
      }

      boolean r = rfDataTypeName.equals( dataTypeName );
      return award ? r : !r;
    } );
  }
  
  /**
   * Splits functions by isConstructor; non-functions fail.
   */
  public static IRfElementFilter constructorFunctionFilter( final boolean isConstructor )
  {
    return predicateFilter( (element) -> {
      if( !( element instanceof RfFunction ) )
      {
        return false;
      }
      RfFunction f = (RfFunction)element;
      boolean isC = f.isConstructor();
      return isConstructor ? isC : !isC;
    } );
  }
  
  /**
   * Splits functions by isExtern; non-functions fail.
   */
  public static IRfElementFilter externFunctionFilter( final boolean isExtern )
  {
    return predicateFilter( (element) -> {
      if( !( element instanceof RfFunction ) )
      {
        return false;
      }
      RfFunction rff = (RfFunction)element;
      boolean isExt = rff.isExtern();
      return isExtern ? isExt : !isExt;
    } );
  }
  
  /**
   * Splits functions by isPredefined; non-functions fail.
   */
  public static IRfElementFilter predefinedFunctionFilter( final boolean isPredefined )
  {
    return predicateFilter( (element) -> {
      if( !( element instanceof RfFunction ) )
      {
        return false;
      }
      RfFunction function = (RfFunction)element;
      boolean isPred = function.isPredefined();
      return isPredefined ? isPred : !isPred;
    } );
  }
  
  /**
   * Splits functions by isTask; non-functions fail.
   */
  public static IRfElementFilter taskFunctionFilter( final boolean isTask )
  {
    return predicateFilter( (element) -> {
      if( !( element instanceof RfFunction ) )
      {
        return false;
      }
      RfFunction function = (RfFunction)element;
      boolean isT = function.isTask();
      return isTask ? isT : !isT;
    } );
  }
  
  /**
   * Splits functions by isVirtual; non-functions fail.
   */
  public static IRfElementFilter virtualFunctionFilter( final boolean isVirtual )
  {
    return predicateFilter( (element) -> {
      if( !( element instanceof RfFunction ) )
      {
        return false;
      }
      RfFunction function = (RfFunction)element;
      boolean isV = function.isVirtual();
      return isVirtual ? isV : !isV;
    } );
  }
  
  /**
   * Exact, case-sensitive comparison of the element's name with name. equals is called on
   * getName(), so each candidate must have a non-null name.
   */
  public static IRfElementFilter nameEqualsFilter( final boolean award, final String name )
  {
    return predicateFilter( (element) -> {
      boolean d = element.getName().equals( name );
      return award ? d : !d;
    } );
  }
  
  /**
   * A pure instanceof test: with award false, every element that is not an RfChecker passes,
   * including unrelated kinds.
   */
  public static IRfElementFilter checkerFilter( final boolean award )
  {
    return predicateFilter( (element) -> {
      boolean d = element instanceof RfChecker;
      return award ? d : !d;
    } );
  }
  
  /**
   * An instanceof test, so subclasses of RfClass also count, unlike classSetFilter's exact class
   * match.
   */
  public static IRfElementFilter classElementFilter( final boolean award )
  {
    return predicateFilter( (element) -> {
      boolean d = element instanceof RfClass;
      return award ? d : !d;
    } );
  }
  
  public static IRfElementFilter constraintFilter( final boolean award )
  {
    return predicateFilter( (element) -> {
      boolean d = element instanceof RfConstraint;
      return award ? d : !d;
    } );
  }
  
  public static IRfElementFilter covergroupFilter( final boolean award )
  {
    return predicateFilter( (element) -> {
      boolean d = element instanceof RfCovergroup;
      return award ? d : !d;
    } );
  }

  public static IRfElementFilter coverpointFilter( final boolean award )
  {
    return predicateFilter( (element) -> {
      boolean d = element instanceof RfCoverpoint;
      return award ? d : !d;
    } );
  }

  /**
   * Tests the IRfDesignElement interface rather than a concrete class.
   */
  public static IRfElementFilter designElementFilter( final boolean award )
  {
    return predicateFilter( (element) -> {
      boolean d = element instanceof IRfDesignElement;
      return award ? d : !d;
    } );
  }

  /**
   * Requires the concrete RfField; fieldElementInstanceFilter accepts any IRfFieldElement.
   */
  public static IRfElementFilter rfFieldInstanceFilter( final boolean award )
  {
    return predicateFilter( (element) -> {
      boolean d = element instanceof RfField;
      return award ? d : !d;
    } );
  }
  
  public static IRfElementFilter fieldElementInstanceFilter( final boolean award )
  {
    return predicateFilter( (element) -> {
      boolean d = element instanceof IRfFieldElement;
      return award ? d : !d;
    } );
  }
  
  public static IRfElementFilter functionInstanceFilter( final boolean award )
  {
    return predicateFilter( (element) -> {
      boolean d = element instanceof RfFunction;
      return award ? d : !d;
    } );
  }
  
  /**
   * getEnclosingScope is given a set of three class types and its result is compared to _scope by
   * identity, not equals. The raw set is rebuilt on every test.
   */
  public static IRfElementFilter enclosingScopeFilter( final boolean award, final IRfScopeElement _scope )
  {
    return predicateFilter( (element) -> {
      Set classMap = new HashSet<>();
      classMap.add( RfClass.class );
      classMap.add( RfSpecializedClass.class );
      classMap.add( RfPredefinedClass.class );

      boolean d = element.getEnclosingScope( classMap ) == _scope;
      return award ? d : !d;
    } );
  }
  
  /**
   * Compares the parser path of the element's declaration with path using equals. A missing
   * declaration or path counts as a mismatch and returns !award, the same as differing paths.
   */
  public static IRfElementFilter declarationPathFilter( final boolean award, final ParserPath path )
  {
    return predicateFilter( (element) -> {
      IRfDefElement declElement = element.getDeclaration();
      
      if( declElement == null )
      {
        return !award;
      }
      
      ParserPath elemPath = declElement.getParserPath();
      
      if( elemPath == null )
      {
        return !award;
      }
      
      boolean d = elemPath.equals( path );
      
      return award ? d : !d;
    } );
  }
  
  public static IRfElementFilter interfaceElementFilter( final boolean award )
  {
    return predicateFilter( (element) -> {
      boolean d = element instanceof RfInterface;
      return award ? d : !d;
    } );
  }
  
  public static IRfElementFilter libraryElementFilter( final boolean award )
  {
    return predicateFilter( (element) -> {
      boolean d = element instanceof RfLibrary;
      return award ? d : !d;
    } );
  }
  
  /**
   * Tests the IRfLibraryElement interface, which is broader than libraryElementFilter's concrete
   * RfLibrary.
   */
  public static IRfElementFilter libraryElementInstanceFilter( final boolean award )
  {
    return predicateFilter( (element) -> {
      boolean d = element instanceof IRfLibraryElement;
      return award ? d : !d;
    } );
  }
  
  public static IRfElementFilter moduleElementFilter( final boolean award )
  {
    return predicateFilter( (element) -> {
      boolean d = element instanceof RfModule;
      return award ? d : !d;
    } );
  }
  
  /**
   * Tests the concrete RfNamedElement hierarchy, not the IRfNamedElement interface that every
   * candidate already has.
   */
  public static IRfElementFilter namedElementInstanceFilter( final boolean award )
  {
    return predicateFilter( (element) -> {
      boolean d = element instanceof RfNamedElement;
      return award ? d : !d;
    } );
  }
  
  /**
   * Calls isNonStandard on every element with no type check.
   */
  public static IRfElementFilter nonStandardFilter( final boolean award )
  {
    return predicateFilter( (element) -> {
      boolean d = element.isNonStandard();
      return award ? d : !d;
    } );
  }
  
  /**
   * Tests the reference itself, so award true keeps only null entries.
   */
  public static IRfElementFilter nullElementFilter( final boolean award )
  {
    return predicateFilter( (element) -> {
      boolean d = element == null;
      return award ? d : !d;
    } );
  }
  
  public static IRfElementFilter packageElementFilter( final boolean award )
  {
    return predicateFilter( (element) -> {
      boolean d = element instanceof RfPackage;
      return award ? d : !d;
    } );
  }
  
  /**
   * Tests the IRfPackageElement interface, which is broader than packageElementFilter's RfPackage.
   */
  public static IRfElementFilter packageElementInstanceFilter( final boolean award )
  {
    return predicateFilter( (element) -> {
      boolean d = element instanceof IRfPackageElement;
      return award ? d : !d;
    } );
  }
  
  /**
   * Tests the IRfPortElement interface; portInstanceFilter checks the concrete RfPort.
   */
  public static IRfElementFilter portElementInstanceFilter( final boolean award )
  {
    return predicateFilter( (element) -> {
      boolean d = element instanceof IRfPortElement;
      return award ? d : !d;
    } );
  }
  
  public static IRfElementFilter programElementFilter( final boolean award )
  {
    return predicateFilter( (element) -> {
      boolean d = element instanceof RfProgram;
      return award ? d : !d;
    } );
  }
  
  public static IRfElementFilter typeAliasElementFilter( final boolean award )
  {
    return predicateFilter( (element) -> {
      boolean d = element instanceof RfTypeAlias;
      return award ? d : !d;
    } );
  }
  
  /**
   * Keeps libraries whose isNonTopFilesLibrary equals award; non-libraries fail.
   */
  public static IRfElementFilter nonTopFilesLibraryFilter( final boolean award )
  {
    return predicateFilter( (element) -> {
      if( !( element instanceof RfLibrary ) )
      {
        return false;
      }
      RfLibrary library = (RfLibrary)element;
      boolean d = library.isNonTopFilesLibrary();
      return award ? d : !d;
    } );
  }
  
  /**
   * Transforms the element with operator before handing it to innerFilter, so innerFilter sees
   * only the mapped element, never the original.
   */
  public static IRfElementFilter mappedOperatorFilter( final UnaryOperator<IRfNamedElement> operator, final IRfElementFilter innerFilter )
  {
    return predicateFilter( (element) -> {
      IRfNamedElement newElement = operator.apply( element );
      return innerFilter.validElement( newElement );
    } );
  }

  /**
   * The first branch is true for every element when set is null. It is joined with
   * setMembershipFilter through anyOfFilters.
   */
  public static <T> IRfElementFilter nullableSetMembershipFilter( final boolean award, final Set<T> set, final Function<IRfNamedElement, T> bridge )
  {
    return anyOfFilters( predicateFilter( ( element ) -> set == null ), setMembershipFilter( award, set, bridge ) );
  }
  
  /**
   * Same pairing as nullableSetMembershipFilter, with element names as the keys.
   */
  public static IRfElementFilter nullableNameSetFilter( final boolean award, final Set<String> set )
  {
    return anyOfFilters( predicateFilter( ( element ) -> set == null ), nameSetFilter( award, set ) );
  }
  
  /**
   * Compares by reference with ==, so an equal but distinct object does not match.
   */
  public static IRfElementFilter identityFilter( final boolean award, final Object object )
  {
    return predicateFilter( ( element ) -> {
      boolean d = element == object;
      return award ? d : !d;
    } );
  }
  
  /**
   * Uses the element itself as the key, so membership follows the elements' equals and hashCode.
   */
  public static IRfElementFilter elementSetFilter( final boolean award, final Set<IRfNamedElement> set )
  {
    return setMembershipFilter( award, set, Function.identity() );
  }
  
  /**
   * Keys on getClass(), giving classSetFilter's exact class match against a caller-supplied set.
   */
  public static IRfElementFilter classSetMembershipFilter( final boolean award, final Set<Class<? extends IRfNamedElement>> set )
  {
    return setMembershipFilter( award, set, IRfNamedElement::getClass );
  }
  
  /**
   * Keys on getName(); for example, with set {"clk"} and award true, only elements named clk pass.
   */
  public static IRfElementFilter nameSetFilter( final boolean award, final Set<String> set )
  {
    return setMembershipFilter( award, set, IRfNamedElement::getName );
  }
  
  /** Build a filter that checks if membership of elements against a set has a certain value (award).
   *  @param award the value of this object is returned when the membership test succeeds; otherwise the opposite value is returned
   *  @param set the set of elements to be checked against
   *  @param bridge a function returning elements of the generic <T> type corresponding to each element, used for membership test */
  public static <T> IRfElementFilter setMembershipFilter( final boolean award, final Set<T> set, final Function<IRfNamedElement, T> bridge )
  {    
    // bridge runs on every test, and its result goes straight to contains. The captured set is
    // read each time, so later changes to it are seen.
    return predicateFilter( ( element ) -> {
      boolean d = set.contains( bridge.apply( element ) );
      return award ? d : !d;
    } );
  }
  
  /**
   * Keeps ports whose isInput equals award; non-ports fail.
   */
  public static IRfElementFilter inputPortFilter( final boolean award )
  {
    return predicateFilter( ( element ) -> {
      if( !( element instanceof RfPort ) )
      {
        return false;
      }
      RfPort port = (RfPort)element;
      boolean d = port.isInput();
      return award ? d : !d;
    } );
  }
  
  public static IRfElementFilter portInstanceFilter( final boolean award )
  {
    return predicateFilter( ( element ) -> {
      boolean d = element instanceof RfPort;
      return award ? d : !d;
    } );
  }
  
  /**
   * A function counts when it is predefined, or when it is a task whose name starts with '$', for
   * example a task named $display. Elements that are not functions return true whatever award is.
   * For tasks that are not predefined, the name must be non-empty, since charAt( 0 ) is read.
   */
  public static IRfElementFilter predefinedOrDollarTaskFilter( final boolean award )
  {
    return predicateFilter( ( element ) -> {
      if( !( element instanceof RfFunction ) )
      {
        return true;
      }
      RfFunction rff = (RfFunction)element;
      boolean d = rff.isPredefined() || ( rff.isTask() && rff.getName().charAt( 0 ) == '$' );
      return award ? d : !d;
    } );
  }
  
  /**
   * Reads the element's DataType and compares its type name with name, treating a null or empty
   * type name as logic. Elements that are not RfAssociatedType, or that have no DataType, fail.
   */
  public static IRfElementFilter associatedTypeNameFilter( final boolean award, final String name )
  {
    return predicateFilter( ( element ) -> {
      if( !( element instanceof RfAssociatedType ) )
      {
        return false;
      }
      RfAssociatedType t = (RfAssociatedType)element;
      DataType dataTypeObj = t.getDataType();
      if( dataTypeObj == null )
      {
        return false;
      }
      String rfDataTypeName = dataTypeObj.getType();
      if( rfDataTypeName == null || rfDataTypeName.isEmpty() )
      {
        rfDataTypeName = "logic";
      }
      boolean d = name.equals( rfDataTypeName );
      return award ? d : !d;
    } );
  }
  
  /**
   * Passes the same award to a port instance test and to the associated type name test, and
   * combines them with allOfFilters.
   */
  public static IRfElementFilter portOrTypeNameFilter( final boolean award, final String name )
  {
    return allOfFilters( portInstanceFilter( award ), associatedTypeNameFilter( award, name ) );
  }
  
  /**
   * Same shape as portOrTypeNameFilter, with an RfField instance test in place of the port test.
   */
  public static IRfElementFilter fieldOrTypeNameFilter( final boolean award, final String name )
  {
    return allOfFilters( rfFieldInstanceFilter( award ), associatedTypeNameFilter( award, name ) );
  }
  
  /**
   * Anything named <std> always fails. When prefix is null or empty and enclosingScope is not
   * itself named std, an element named std, or one whose enclosing scope is named std, fails too.
   * For example, with an empty prefix and a module as enclosingScope, an element inside scope std
   * is rejected. The same element passes when prefix is non-empty or enclosingScope is named std.
   */
  public static IRfElementFilter stdScopeFilter( final String prefix, final IRfScopeElement enclosingScope )
  {
    return predicateFilter( (element) -> {
      if( "<std>".equals( element.getName() ) )
      {
        return false;
      }
      
      if( prefix == null || prefix.isEmpty() )
      {
        IRfScopeElement scope = element.getEnclosingScope();
        if( !( enclosingScope != null && "std".equals( enclosingScope.getName() ) ) )
        {
          if( ( "std".equals( element.getName() ) || ( scope != null && "std".equals( scope.getName() ) ) ) )
          {
            return false;
          }
        }
      }
      
      return true;
    } );
  }
 

  /**
   * Negates innerFilter's validElement inside a fresh predicateFilter, so innerFilter's own
   * resultMaxSize and allowEnumElement are not carried over.
   */
  public static IRfElementFilter notFilter( final IRfElementFilter innerFilter )
  {
    return predicateFilter( ( element ) -> !innerFilter.validElement( element ) );
  }
  
  /** SystemVerilog "local" members */
  public static IRfElementFilter localFilter( final boolean award )
  {
    // The test is isPrivate on RfNamedElement. Other kinds count as not local, so they pass when
    // award is false.
    return predicateFilter( ( element ) -> {
      boolean d = element instanceof RfNamedElement && ( (RfNamedElement) element ).isPrivate();
      return award ? d : !d;
    } );
  }
  
  public static IRfElementFilter primitiveFilter( final boolean award )
  {
    return predicateFilter( ( element ) -> {
      boolean d = element instanceof RfPrimitive;
      return award ? d : !d;
    } );
  }
  
  public static IRfElementFilter instanceFilter( final boolean award )
  {
    return predicateFilter( ( element ) -> {
      boolean d = element instanceof RfInstance;
      return award ? d : !d;
    } );
  }
  
  /** properties and sequences */
  public static IRfElementFilter propertyFilter( final boolean award )
  {
    return predicateFilter( ( element ) -> {
      boolean d = element instanceof RfPropertySequence;
      return award ? d : !d;
    } );
  }
  
  /**
   * Either rand or randc qualifies a field. Non-fields count as not rand and pass when award is
   * false.
   */
  public static IRfElementFilter randFieldFilter( final boolean award )
  {
    return predicateFilter( ( element ) -> {
      boolean d = element instanceof RfField && ( ( (RfField) element ).isRand() || ( (RfField) element ).isRandc() );
      return award ? d : !d;
    } );
  }
  
  public static IRfElementFilter hiddenFilter( final boolean award )
  {
    // The test is isHidden on RfField; non-fields count as not hidden.
    return predicateFilter( ( element ) -> {
      boolean d = element instanceof RfField && ( (RfField) element ).isHidden();
      return award ? d : !d;
    } );
  }
  
  /** elements declared inside encrypted code */
  public static IRfElementFilter encryptedFilter( final boolean award )
  {
    // Elements outside RfNamedElement count as not encrypted, so they pass when award is false.
    return predicateFilter( ( element ) -> {
      boolean d = element instanceof RfNamedElement && ( (RfNamedElement) element ).isInsideEncrypted();
      return award ? d : !d;
    } );
  }
  
  public static IRfElementFilter netFilter( final boolean award )
  {
    // The test is isNet on RfField; non-fields count as non-nets.
    return predicateFilter( ( element ) -> {
      boolean d = element instanceof RfField && ( (RfField) element ).isNet();
      return award ? d : !d;
    } );
  }
  
  public static IRfElementFilter outputFilter( final boolean award )
  {
    // Unlike netFilter, non-ports fail for both values of award.
    return predicateFilter( ( element ) -> {
      if( !( element instanceof RfPort ) )
      {
        return false;
      }
      boolean d = ( (RfPort) element ).isOutput();
      return award ? d : !d;
    } );
  }
  
  /** design units, packages and other elements declared directly in a library */
  public static IRfElementFilter topLevelFilter( final boolean award )
  {
    // A null enclosing scope counts as not top level, because instanceof is false for null.
    return predicateFilter( ( element ) -> {
      boolean d = element.getEnclosingScope() instanceof IRfLibraryElement;
      return award ? d : !d;
    } );
  }
  
  /** elements whose enclosing scope has the given name */
  public static IRfElementFilter scopeNameFilter( final boolean award, final String scopeName )
  {
    // A null enclosing scope gives false. scopeName must be non-null, because equals is called on
    // it.
    return predicateFilter( ( element ) -> {
      IRfScopeElement enclosing = element.getEnclosingScope();
      boolean d = enclosing != null && scopeName.equals( enclosing.getName() );
      return award ? d : !d;
    } );
  }
}
