/*
 * Maps the reflection model of a parsed project onto linter API wrapper objects, with one factory
 * object per element kind held in a final field. Most of these are AElementFactoryCache subclasses
 * that only supply createElement, and each builds one wrapper class from one key type. typeFactory
 * and containerFactory are plain AElementFactory dispatchers: they test the element's runtime
 * class and forward to the matching specialised factory's create. Every wrapper constructor
 * receives the factory argument f, which gives wrappers a route back to the other factories. The
 * Model and ArchitectureModel are built lazily on first request and reused afterwards.
 */
package ro.evvono.vlogdt.linter.api.impl.factory;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.api.impl.model.ActionBlock;
import ro.evvono.vlogdt.linter.api.impl.model.ArchitectureModel;
import ro.evvono.vlogdt.linter.api.impl.model.Assertion;
import ro.evvono.vlogdt.linter.api.impl.model.Assignment;
import ro.evvono.vlogdt.linter.api.impl.model.Clazz;
import ro.evvono.vlogdt.linter.api.impl.model.Constructor;
import ro.evvono.vlogdt.linter.api.impl.model.CoverCross;
import ro.evvono.vlogdt.linter.api.impl.model.CoverGroup;
import ro.evvono.vlogdt.linter.api.impl.model.CoverPoint;
import ro.evvono.vlogdt.linter.api.impl.model.ELInstanceElementWrapper;
import ro.evvono.vlogdt.linter.api.impl.model.ElaboratedInstance;
import ro.evvono.vlogdt.linter.api.impl.model.Field;
import ro.evvono.vlogdt.linter.api.impl.model.Function;
import ro.evvono.vlogdt.linter.api.impl.model.GenerateBlock;
import ro.evvono.vlogdt.linter.api.impl.model.Instance;
import ro.evvono.vlogdt.linter.api.impl.model.Interface;
import ro.evvono.vlogdt.linter.api.impl.model.Library;
import ro.evvono.vlogdt.linter.api.impl.model.MethodArgument;
import ro.evvono.vlogdt.linter.api.impl.model.MethodInvocation;
import ro.evvono.vlogdt.linter.api.impl.model.Model;
import ro.evvono.vlogdt.linter.api.impl.model.NotImplementedContainer;
import ro.evvono.vlogdt.linter.api.impl.model.NotImplementedPredefinedType;
import ro.evvono.vlogdt.linter.api.impl.model.NotImplementedType;
import ro.evvono.vlogdt.linter.api.impl.model.Parameter;
import ro.evvono.vlogdt.linter.api.impl.model.Port;
import ro.evvono.vlogdt.linter.api.impl.model.ScalarType;
import ro.evvono.vlogdt.linter.api.impl.model.SourceFile;
import ro.evvono.vlogdt.linter.api.impl.model.Task;
import ro.evvono.vlogdt.linter.api.impl.model.TypeDef;
import ro.evvono.vlogdt.linter.api.impl.model.Wait;
import ro.evvono.vlogdt.linter.api.impl.utils.SVTBIssueDecorator;
import ro.evvono.vlogdt.linter.api.model.IActionBlock;
import ro.evvono.vlogdt.linter.api.model.IAssertion;
import ro.evvono.vlogdt.linter.api.model.IAssignment;
import ro.evvono.vlogdt.linter.api.model.IClass;
import ro.evvono.vlogdt.linter.api.model.IContainer;
import ro.evvono.vlogdt.linter.api.model.ICoverCross;
import ro.evvono.vlogdt.linter.api.model.ICoverGroup;
import ro.evvono.vlogdt.linter.api.model.ICoverPoint;
import ro.evvono.vlogdt.linter.api.model.IElaboratedInstance;
import ro.evvono.vlogdt.linter.api.model.IField;
import ro.evvono.vlogdt.linter.api.model.IGenerateBlock;
import ro.evvono.vlogdt.linter.api.model.IInstance;
import ro.evvono.vlogdt.linter.api.model.IInterface;
import ro.evvono.vlogdt.linter.api.model.ILibrary;
import ro.evvono.vlogdt.linter.api.model.IMethod;
import ro.evvono.vlogdt.linter.api.model.IMethodArgument;
import ro.evvono.vlogdt.linter.api.model.IMethodCall;
import ro.evvono.vlogdt.linter.api.model.IModel;
import ro.evvono.vlogdt.linter.api.model.IModule;
import ro.evvono.vlogdt.linter.api.model.INotImplementedContainer;
import ro.evvono.vlogdt.linter.api.model.INotImplementedPredefinedType;
import ro.evvono.vlogdt.linter.api.model.INotImplementedType;
import ro.evvono.vlogdt.linter.api.model.IPackage;
import ro.evvono.vlogdt.linter.api.model.IParameter;
import ro.evvono.vlogdt.linter.api.model.IPort;
import ro.evvono.vlogdt.linter.api.model.IScalarType;
import ro.evvono.vlogdt.linter.api.model.ISourceFile;
import ro.evvono.vlogdt.linter.api.model.IType;
import ro.evvono.vlogdt.linter.api.model.ITypeDef;
import ro.evvono.vlogdt.linter.api.model.IWait;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfAssertExpect;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfCovergroup;
import ro.evvono.vlogdt.model.reflection.RfCoverpoint;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfGenerateBlock;
import ro.evvono.vlogdt.model.reflection.RfInstance;
import ro.evvono.vlogdt.model.reflection.RfInterface;
import ro.evvono.vlogdt.model.reflection.RfLibrary;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPackage;
import ro.evvono.vlogdt.model.reflection.RfPort;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfScalarType;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;
import ro.evvono.vlogdt.model.reflection.RfWait;

/**
 * A factory for creating API elements. The objects are cached, so we return the
 * same instance any time we call with the same parameter.
 */
public class APIFactory {

  /**
   * Source of the RfProject; getRfProject asks it on every call instead of keeping its own
   * reference.
   */
  private final OVMProject project;

  /**
   * Null until the first getModel call, then holds the one Model that getModel hands out.
   */
  private Model model;

  /**
   * Null until the first getArchitectureModel call, which fills it.
   */
  private ArchitectureModel architectureModel;

  /**
   * Stores only the project. The element factories are built by the field initialisers, which run
   * before this body, and the two models wait for their getters.
   */
  public APIFactory(OVMProject project) {
    this.project = project;
  }

  public OVMProject getProject() {
    return project;
  }

  public RfProject getRfProject() {
    return project.getRfProject();
  }

  /**
   * The first call builds a Model from this factory and the RfProject current at that moment.
   * Later calls return that same object, even if the project would now return a different
   * RfProject.
   */
  public IModel getModel() {
    if (model == null) {
      this.model = new Model(this, getRfProject());
    }
    return model;
  }

  /**
   * Built lazily like the Model, but it gets only this factory and no RfProject.
   */
  public ArchitectureModel getArchitectureModel() {
    if (architectureModel == null) {
      architectureModel = new ArchitectureModel(this);
    }
    return architectureModel;
  }

  // ################################### SOURCE FILES #######################################

  private final AElementFactoryCache<ParserPath, ISourceFile> sourceFileFactory = new AElementFactoryCache<ParserPath, ISourceFile>(this) {
    // Keyed by ParserPath rather than by a reflection element, so a source file wrapper is found
    // from the path its content was parsed from.
    @Override
    protected ISourceFile createElement(APIFactory f, ParserPath rs) {
      return new SourceFile(f, rs);
    }
  };

  /**
   * Returned with its full cache type, so callers get the cache-specific API as well as create,
   * unlike the narrowed library getter.
   */
  public AElementFactoryCache<ParserPath, ISourceFile> getSourceFileFactory() {
    return sourceFileFactory;
  }

  // ##################################### LIBRARIES ########################################

  private final AElementFactory<RfLibrary, ILibrary> libraryFactory = new AElementFactoryCache<RfLibrary, ILibrary>(this) {

    @Override
    protected ILibrary createElement(APIFactory f, RfLibrary rl) {
      return new Library(f, rl);
    }
  };

  /**
   * The getter exposes only the AElementFactory type, so callers see create() but not the
   * cache-specific API.
   */
  public AElementFactory<RfLibrary, ILibrary> getLibraryFactory() {
    return libraryFactory;
  }

  // ###################################### PACKAGE #########################################

  private final AElementFactory<RfPackage, IPackage> packageFactory = new AElementFactoryCache<RfPackage, IPackage>(this) {

    @Override
    protected IPackage createElement(APIFactory f, RfPackage rp) {
      // Fully qualified because the simple name Package would resolve to java.lang.Package, which
      // every Java file imports implicitly.
      return new ro.evvono.vlogdt.linter.api.impl.model.Package(f, rp);
    }
  };

  /**
   * Narrowed to AElementFactory like the library getter, so callers see only create.
   */
  public AElementFactory<RfPackage, IPackage> getPackageFactory() {
    return packageFactory;
  }

  // ######################################### CLASS ##########################################

  private final AElementFactoryCache<RfClass, IClass> classFactory = new AElementFactoryCache<RfClass, IClass>(this) {
    @Override
    public IClass createElement(APIFactory f, RfClass rc) {
      return new Clazz(f, rc);
    }
  };

  public AElementFactoryCache<RfClass, IClass> getClassFactory() {
    return classFactory;
  }

  // ################################### INTERFACE+MODULE ######################################

  private final AElementFactoryCache<RfModule, IModule> moduleFactory = new AElementFactoryCache<RfModule, IModule>(this) {

    @Override
    public IModule createElement(APIFactory f, RfModule rc) {
      // Fully qualified because the simple name Module collides with java.lang.Module on Java 9
      // and later.
      return new ro.evvono.vlogdt.linter.api.impl.model.Module(f, rc);
    }
  };

  public AElementFactoryCache<RfModule, IModule> getModuleFactory() {
    return moduleFactory;
  }

  private final AElementFactoryCache<RfInterface, IInterface> interfaceFactory = new AElementFactoryCache<RfInterface, IInterface>(this) {

    @Override
    protected IInterface createElement(APIFactory f, RfInterface ri) {
      return new Interface(f, ri);
    }
  };

  /**
   * The field is a cache, but the getter exposes only AElementFactory; typeFactory and
   * containerFactory need nothing beyond create.
   */
  public AElementFactory<RfInterface, IInterface> getInterfaceFactory() {
    return interfaceFactory;
  }

  // ####################################### METHOD #####################################################

  private final AElementFactoryCache<RfFunction, ? extends IMethod> methodFactory = new AElementFactoryCache<RfFunction, IMethod>(this) {

    // Picks the wrapper class from the RfFunction's own flags, tested in the order function, task,
    // constructor, and the first true flag wins. An element with none of the three set makes
    // creation fail with IllegalArgumentException, and the failure also reaches containerFactory
    // callers.
    @Override
    public IMethod createElement(APIFactory f, RfFunction element) {
      if (element.isFunction()) {
        return new Function(f, element);
      } else if (element.isTask()) {
        return new Task(f, element);
      } else if (element.isConstructor()) {
        return new Constructor(f, element);
      } else {
        throw new IllegalArgumentException();
      }
    }
  };

  /**
   * The wildcard result type still lets callers read each result as an IMethod, and the key type
   * stays RfFunction.
   */
  public AElementFactoryCache<RfFunction, ? extends IMethod> getMethodFactory() {
    return methodFactory;
  }

  // ####################################### TYPE DEF ######################################################

  private final AElementFactoryCache<RfTypeAlias, ITypeDef> typeDefFactory = new AElementFactoryCache<RfTypeAlias, ITypeDef>(this) {

    // Wraps a type alias; typeFactory routes RfTypeAlias elements here unless they are predefined.
    @Override
    public ITypeDef createElement(APIFactory f, RfTypeAlias alias) {
      return new TypeDef(f, alias);
    }
  };

  public AElementFactoryCache<RfTypeAlias, ITypeDef> getTypeDefFactory() {
    return typeDefFactory;
  }

  // ####################################### TYPE #####################################################

  private final AElementFactoryCache<RfScalarType, IScalarType> scalarTypeFactory = new AElementFactoryCache<RfScalarType, IScalarType>(this) {

    @Override
    protected IScalarType createElement(APIFactory f, RfScalarType t) {
      // Reached from typeFactory before any other check, so every RfScalarType becomes a
      // ScalarType, predefined or not.
      return new ScalarType(f, t);
    }
  };

  public AElementFactoryCache<RfScalarType, IScalarType> getScalarTypeFactory() {
    return scalarTypeFactory;
  }

  /**
   * Fallback for non-predefined type elements that typeFactory cannot classify. It shares the
   * RfNamedElement key type with the predefined-type and container fallbacks, but as a separate
   * factory object it builds its own wrapper class.
   */
  private final AElementFactoryCache<RfNamedElement, INotImplementedType> notImplementedTypeFactory = new AElementFactoryCache<RfNamedElement, INotImplementedType>(this) {

    @Override
    protected INotImplementedType createElement(APIFactory f, RfNamedElement element) {
      return new NotImplementedType(f, element);
    }
  };

  public AElementFactoryCache<RfNamedElement, INotImplementedType> getNotImplementedTypeFactory() {
    return notImplementedTypeFactory;
  }

  /**
   * Catches predefined type elements that are not scalar types, whatever their reflection class.
   */
  private final AElementFactoryCache<RfNamedElement, INotImplementedPredefinedType> notImplementedPredefinedTypeFactory = new AElementFactoryCache<RfNamedElement, INotImplementedPredefinedType>(this) {

    @Override
    protected INotImplementedPredefinedType createElement(APIFactory f, RfNamedElement element) {
      return new NotImplementedPredefinedType(f, element);
    }
  };

  public AElementFactoryCache<RfNamedElement, INotImplementedPredefinedType> getNotImplementedPredefinedTypeFactory() {
    return notImplementedPredefinedTypeFactory;
  }

  /**
   * Not a cache itself: it overrides create and forwards to a specialised factory, so it keeps no
   * state of its own.
   */
  private final AElementFactory<RfNamedElement, IType> typeFactory = new AElementFactory<RfNamedElement, IType>(this) {

    @Override
    public IType create(RfNamedElement element) {
      // The branch order decides the result and the first match wins. Scalar types are tested
      // before isPredefined, and isPredefined before every class check. A predefined element that
      // is also an RfClass therefore becomes an INotImplementedPredefinedType, not an IClass.
      if (element instanceof RfScalarType) {
        return getApiFactory().getScalarTypeFactory().create((RfScalarType) element);
      } else if (element.isPredefined()) {
        return getApiFactory().getNotImplementedPredefinedTypeFactory().create(element);
      } else if (element instanceof RfClass) {
        return getApiFactory().getClassFactory().create((RfClass) element);
      } else if (element instanceof RfModule) {
        return getApiFactory().getModuleFactory().create((RfModule) element);
      } else if (element instanceof RfInterface) {
        return getApiFactory().getInterfaceFactory().create((RfInterface) element);
      } else if (element instanceof RfGenerateBlock) {
        // A generate block counts as a type here; the assignment to IType compiles, so
        // IGenerateBlock is an IType.
        return getApiFactory().getGenerateBlockFactory().create((RfGenerateBlock) element);
      } else if (element instanceof RfTypeAlias) {
        return getApiFactory().getTypeDefFactory().create((RfTypeAlias) element);
      } else {
        // Any other non-predefined element still gets a NotImplementedType wrapper, so this method
        // returns a wrapper rather than null.
        return getApiFactory().getNotImplementedTypeFactory().create(element);
      }
    }
  };

  public AElementFactory<RfNamedElement, IType> getTypeFactory() {
    return typeFactory;
  }

  // ####################################### METHOD ARGUMENT + PARAMETER ##############################

  private final AElementFactoryCache<RfField, IMethodArgument> methodArgumentFactory = new AElementFactoryCache<RfField, IMethodArgument>(this) {

    // Keyed by RfField like parameterFactory, fieldFactory and coverCrossFactory. These are four
    // separate factory objects, so which one a caller asks decides whether an RfField comes back
    // as an argument, parameter, field or cross.
    @Override
    protected IMethodArgument createElement(APIFactory f, RfField field) {
      return new MethodArgument(f, field);
    }
  };

  public AElementFactoryCache<RfField, IMethodArgument> getMethodArgumentFactory() {
    return methodArgumentFactory;
  }

  private final AElementFactoryCache<RfField, IParameter> parameterFactory = new AElementFactoryCache<RfField, IParameter>(this) {

    @Override
    protected IParameter createElement(APIFactory f, RfField field) {
      // Wraps an RfField as a parameter; the getter exposes this cache only as AElementFactory.
      return new Parameter(f, field);
    }
  };

  public AElementFactory<RfField, IParameter> getParameterFactory() {
    return parameterFactory;
  }

  // ####################################### FIELD ##################################################

  private final AElementFactoryCache<RfField, IField> fieldFactory = new AElementFactoryCache<RfField, IField>(this) {

    @Override
    protected IField createElement(APIFactory f, RfField field) {
      // General field wrapper for an RfField, distinct from the argument and parameter wrappers
      // built from the same key type.
      return new Field(f, field);
    }
  };

  public AElementFactoryCache<RfField, IField> getFieldFactory() {
    return fieldFactory;
  }

  // ###################################### INSTANCE ################################################

  private final AElementFactoryCache<RfInstance, IInstance> instanceFactory = new AElementFactoryCache<RfInstance, IInstance>(this) {
    @Override
    protected IInstance createElement(APIFactory f, RfInstance instance) {
      // One Instance wrapper per RfInstance key; elaborated instances use a separate factory keyed
      // by ELInstanceElementWrapper.
      return new Instance(f, instance);
    }
  };

  public AElementFactoryCache<RfInstance, IInstance> getInstanceFactory() {
    return instanceFactory;
  }

  // ###################################### GENERATE BLOCKS ###############################################

  private final AElementFactoryCache<RfGenerateBlock, IGenerateBlock> generateBlockFactory = new AElementFactoryCache<RfGenerateBlock, IGenerateBlock>(this) {

    @Override
    protected IGenerateBlock createElement(APIFactory f, RfGenerateBlock rgb) {
      // Reached directly or through typeFactory, which sends RfGenerateBlock elements here when
      // they are not predefined.
      return new GenerateBlock(f, rgb);
    }
  };

  public AElementFactoryCache<RfGenerateBlock, IGenerateBlock> getGenerateBlockFactory() {
    return generateBlockFactory;
  }

  // ##################################### ELABORATED INSTANCES ###########################################

  private final AElementFactoryCache<ELInstanceElementWrapper, IElaboratedInstance> elaboratedInstanceFactory = new AElementFactoryCache<ELInstanceElementWrapper, IElaboratedInstance>(this) {

    // The return type is narrowed to ElaboratedInstance, which Java's covariant overriding allows
    // for an IElaboratedInstance factory.
    @Override
    protected ElaboratedInstance createElement(APIFactory f, ELInstanceElementWrapper wrapper) {
      return new ElaboratedInstance(f, wrapper);
    }
  };

  public AElementFactoryCache<ELInstanceElementWrapper, IElaboratedInstance> getElaboratedInstanceFactory() {
    return elaboratedInstanceFactory;
  }

  // ##################################### PORT #############################################

  private final AElementFactoryCache<RfPort, IPort> portFactory = new AElementFactoryCache<RfPort, IPort>(this) {

    @Override
    protected IPort createElement(APIFactory f, RfPort p) {
      // Wraps an RfPort as an IPort; the getter exposes the cache only as AElementFactory.
      return new Port(f, p);
    }
  };

  public AElementFactory<RfPort, IPort> getPortFactory() {
    return portFactory;
  }

  // ##################################### ASSERTIONS ##########################################

  private final AElementFactoryCache<RfAssertExpect, IAssertion> assertionFactory = new AElementFactoryCache<RfAssertExpect, IAssertion>(this) {

    @Override
    protected IAssertion createElement(APIFactory f, RfAssertExpect p) {
      // Assertions are keyed by RfAssertExpect and wrapped in Assertion.
      return new Assertion(f, p);
    }
  };

  public AElementFactory<RfAssertExpect, IAssertion> getAssertionFactory() {
    return assertionFactory;
  }

  // ################################### WAITS ###########################################

  private final AElementFactoryCache<RfWait, IWait> waitFactory = new AElementFactoryCache<RfWait, IWait>(this) {

    @Override
    protected IWait createElement(APIFactory f, RfWait w) {
      // Wraps an RfWait; the getter narrows it to AElementFactory like the other statement-level
      // factories.
      return new Wait(f, w);
    }
  };

  public AElementFactory<RfWait, IWait> getWaitFactory() {
    return waitFactory;
  }

  // ################################### COVERGROUPS ################################################

  private final AElementFactoryCache<RfCovergroup, ICoverGroup> coverGroupFactory = new AElementFactoryCache<RfCovergroup, ICoverGroup>(this) {

    @Override
    protected ICoverGroup createElement(APIFactory f, RfCovergroup w) {
      // One CoverGroup wrapper per RfCovergroup key, exposed through a narrowed AElementFactory
      // getter.
      return new CoverGroup(f, w);
    }
  };

  public AElementFactory<RfCovergroup, ICoverGroup> getCoverGroupFactory() {
    return coverGroupFactory;
  }

  // ################################### COVERPOINTS ##################################################

  private final AElementFactoryCache<RfCoverpoint, ICoverPoint> coverPointFactory = new AElementFactoryCache<RfCoverpoint, ICoverPoint>(this) {

    @Override
    protected ICoverPoint createElement(APIFactory f, RfCoverpoint w) {
      // Coverpoints have their own reflection class, while crosses below come from plain RfField
      // elements.
      return new CoverPoint(f, w);
    }
  };

  public AElementFactoryCache<RfCoverpoint, ICoverPoint> getCoverPointFactory() {
    return coverPointFactory;
  }

  // ################################### CROSS COVERPOINTS ##################################################

  private final AElementFactoryCache<RfField, ICoverCross> coverCrossFactory = new AElementFactoryCache<RfField, ICoverCross>(this) {

    @Override
    protected ICoverCross createElement(APIFactory f, RfField w) {
      // A cross is built from an RfField, so a caller must choose this factory instead of
      // fieldFactory to get an ICoverCross.
      return new CoverCross(f, w);
    }
  };

  public AElementFactoryCache<RfField, ICoverCross> getCoverCrossFactory() {
    return coverCrossFactory;
  }

  // ###################################### CONTAINERS ################################################

  // fallback for containers that have no specific type
  private final AElementFactoryCache<RfNamedElement, INotImplementedContainer> notImplementedContainerFactory = new AElementFactoryCache<RfNamedElement, INotImplementedContainer>(this) {

    @Override
    protected INotImplementedContainer createElement(APIFactory f, RfNamedElement element) {
      // Used by containerFactory for any element that matches none of its specific branches.
      return new NotImplementedContainer(f, element);
    }
  };

  public AElementFactoryCache<RfNamedElement, INotImplementedContainer> getNotImplementedContainerFactory() {
    return notImplementedContainerFactory;
  }

  /**
   * Like typeFactory, it overrides create and holds no state of its own. Every branch's result
   * must fit IContainer, so modules, interfaces, classes, packages, action blocks and methods are
   * all containers.
   */
  private final AElementFactory<RfNamedElement, IContainer> containerFactory = new AElementFactory<RfNamedElement, IContainer>(this) {

    @Override
    public IContainer create(RfNamedElement element) {
      // The first matching instanceof wins. Modules are tested before interfaces, and RfFunction
      // is tested last before the fallback. A function that is neither a function, task nor
      // constructor therefore reaches the method factory and its IllegalArgumentException instead
      // of the fallback.
      if (element instanceof RfModule) {
        return getApiFactory().getModuleFactory().create((RfModule) element);
      } else if (element instanceof RfInterface) {
        return getApiFactory().getInterfaceFactory().create((RfInterface) element);
      } else if (element instanceof RfClass) {
        return getApiFactory().getClassFactory().create((RfClass) element);
      } else if (element instanceof RfPackage) {
        return getApiFactory().getPackageFactory().create((RfPackage) element);
      } else if (element instanceof RfActionBlock) {
        return getApiFactory().getActionBlockFactory().create((RfActionBlock) element);
      } else if (element instanceof RfFunction) {
        // The wildcard-typed method cache still yields an IContainer here; this compiles only
        // because IMethod is a subtype of IContainer.
        return getApiFactory().getMethodFactory().create((RfFunction) element);
      } else {
        // Everything else, with no predefined check as in typeFactory, gets a
        // NotImplementedContainer wrapper.
        return getApiFactory().getNotImplementedContainerFactory().create(element);
      }
    }
  };

  public AElementFactory<RfNamedElement, IContainer> getContainerFactory() {
    return containerFactory;
  }

  // ####################################### ACTION BLOCKS

  private final AElementFactoryCache<RfActionBlock, IActionBlock> actionBlockFactory = new AElementFactoryCache<RfActionBlock, IActionBlock>(this) {

    @Override
    protected IActionBlock createElement(APIFactory f, RfActionBlock element) {
      // Action blocks are reached directly or through containerFactory.
      return new ActionBlock(f, element);
    }
  };

  public AElementFactoryCache<RfActionBlock, IActionBlock> getActionBlockFactory() {
    return actionBlockFactory;
  }

  // ######################################## MethodCallFactory #########################################

  private final AMethodCallFactoryCache methodCallFactory = new AMethodCallFactoryCache(this) {
    // Unlike the element factories, a call wrapper is built from three inputs: the MethodCall, the
    // ParserPath it belongs to, and the IRfNamedElement passed alongside it.
    @Override
    protected IMethodCall createCall(APIFactory f, MethodCall mc, ParserPath parserPath, IRfNamedElement element) {
      return new MethodInvocation(f, mc, parserPath, element);
    }
  };

  /**
   * Returned as the concrete AMethodCallFactoryCache, since it has no common element-factory shape
   * to narrow to.
   */
  public AMethodCallFactoryCache getMethodCallFactory() {
    return methodCallFactory;
  }

  // ######################################## ASSIGNMENT ###############################################

  private final AElementFactoryCache<SVTBIssueDecorator, IAssignment> assignmentFactory = new AElementFactoryCache<SVTBIssueDecorator, IAssignment>(this) {
    // Keyed by an SVTBIssueDecorator rather than a reflection element, so each Assignment wrapper
    // is built from one decorated issue.
    @Override
    protected IAssignment createElement(APIFactory f, SVTBIssueDecorator issue) {
      return new Assignment(f, issue);
    }
  };

  /**
   * Exposed with its cache type, giving callers both create and the cache-specific API.
   */
  public AElementFactoryCache<SVTBIssueDecorator, IAssignment> getAssignmentFactory() {
    return assignmentFactory;
  }

}
