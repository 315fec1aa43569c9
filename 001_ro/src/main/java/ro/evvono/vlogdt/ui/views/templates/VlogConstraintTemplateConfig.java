package ro.evvono.vlogdt.ui.views.templates;

import java.util.ArrayList;
import java.util.List;

import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.model.reflection.RfConstraint;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

/**
 * Template configuration for constraints.
 * 
 */
public class VlogConstraintTemplateConfig extends VlogBaseTemplateConfig<VlogConstraintTemplateConfig>
{

  /** Template name for a constraint implementation. */
  public static final String IMPLEMENTATION_TEMPLATE_NAME = "constraint_implementation";

  /** Template name for a constraint prototype. */
  public static final String PROTOTYPE_TEMPLATE_NAME = "constraint_prototype";

  /** Template name for an overriding constraint implementation. */
  public static final String OVERRIDE_IMPLEMENTATION_TEMPLATE_NAME = "constraint_override_implementation";
  /** Constraint name, qualified with the scope if requested. */
  private String fullName = "";

  /** Whether it is static. */
  private boolean staticMember;

  /** Whether the constraint is declared extern. */
  private boolean extern;

  /** Constraint. */
  private RfConstraint constraint;

  /** Default text if not implemented. */
  private String stub = "";

  /**
   * Context for constraint, e.g. from which specific class.
   */
  private RfNamedElement scope;

  /** Whether {@link #fullName} contains also the {@link #scope}. */
  private boolean qualifyWithScope;

  protected VlogConstraintTemplateConfig thisConfig()
  {
    return this;
  }

  /**
   * Sets the constraint and computes the full name and the default stub.
   * 
   * @param constraint
   * @param staticContext
   *          If constraint is declared in a static context. Otherwise, it is determined from the constraint.
   * @return this config ensuring type specification in chained calls
   */
  public VlogConstraintTemplateConfig setConstraint(final RfConstraint constraint, final boolean staticContext)
  {
    this.constraint = constraint;
    // Static when the constraint itself is static, or when the caller says the context is static.
    this.staticMember = constraint.isObjectStatic() || staticContext;

    // Provide useful defaults.
    this.fullName = new StringBuilder(isQualifyWithScope() ? this.scope.getName() + "::" : "").append(constraint.getName())
        .toString();
    // Uses the indentation cached at this point, so set the editor and tab width first.
    this.stub = getIndentation() + "// TODO Auto-generated constraint stub";
    return thisConfig();
  }

  /**
   * Setter which allow extern modifier to be applied.
   *
   * @param extern
   * @return
   */
  public VlogConstraintTemplateConfig setExtern(boolean extern)
  {
    this.extern = extern;
    return thisConfig();
  }

  /**
   * Context of the constraint, used to qualify its name.
   * 
   * @param scope
   * @return this config ensuring type specification in chained calls
   */
  public VlogConstraintTemplateConfig setScope(RfNamedElement scope)
  {
    this.scope = scope;
    return thisConfig();
  }

  /**
   * Whether to prefix the full name with {@code "scopeName::"}.
   * 
   * @param qualifyWithScope
   * @return this config ensuring type specification in chained calls
   */
  public VlogConstraintTemplateConfig setQualifyWithScope(boolean qualifyWithScope)
  {
    this.qualifyWithScope = qualifyWithScope;
    return thisConfig();
  }

  /**
   * Set the default stub text of the constraint.
   * 
   * @param stub
   * @return this config ensuring type specification in chained calls
   */
  public VlogConstraintTemplateConfig setStub(String stub)
  {
    this.stub = stub;
    return thisConfig();
  }

  /**
   * Getter for constraint.
   *
   * @return
   */
  public RfConstraint getConstraint()
  {
    return constraint;
  }

  /**
   * Getter for modifiers.
   *
   * @return
   * @see #staticMember
   * @see #extern
   */
  public String getModifiers()
  {
    List<String> modifiers = new ArrayList<>();
    if (extern)
    {
      modifiers.add("extern");
    }
    if (staticMember)
    {
      modifiers.add("static");
    }
    // Extern always comes before static, and with neither the result is the empty string.
    return DVTStringUtil.joinIterable(modifiers, " ");
  }

  /**
   * Getter for fullName.
   *
   * @return
   */
  public String getFullName()
  {
    return fullName;
  }

  /**
   * Getter for scope.
   *
   * @return
   */
  public RfNamedElement getScope()
  {
    return scope;
  }

  /**
   * Getter for stub.
   *
   * @return
   * @see #stub
   */
  public String getStub()
  {
    return stub;
  }

  /**
   * Getter for qualifyWithScope.
   *
   * @return
   * @see #qualifyWithScope
   */
  public boolean isQualifyWithScope()
  {
    return qualifyWithScope;
  }

  @Override
  protected VlogConstraintTemplateConfig self()
  {
    return thisConfig();
  }
}
