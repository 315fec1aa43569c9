package ro.evvono.vlogdt.linter.base.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation is used when a check needs to modify the default value set for a certain parameter defined by a superclass.
 * <p>
 * By leaving defaultValue and description at their defaults, only isVisible flag can be modifed
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Repeatable(CheckParametersOverrides.class)
public @interface CheckParameterOverride {
    /**
     * Marks that the value of the parameter being overriden should not be changed
     */
    public static final String INHERITED_PARAMETER_VALUE = "<<<DVT_INHERITED_PARAMETER_DEFAULT_VALUE>>>";

    /**
     * Marks that the description of the parameter being overriden should not be changed
     */
    public static final String INHERITED_PARAMETER_DESCRIPTION = "<<<DVT_INHERITED_PARAMETER_DESCRIPTION>>>";

    /**
     * Must match the name of a parameter declared by a superclass of the annotated check.
     */
    String name();

    /**
     * Leaving the sentinel default keeps the superclass default value. Any other string replaces
     * it.
     */
    String defaultValue() default INHERITED_PARAMETER_VALUE;

    /**
     * Leaving the sentinel default keeps the superclass description.
     */
    String description() default INHERITED_PARAMETER_DESCRIPTION;

    /**
     * Defaults to true, so an override that only sets the name makes the parameter visible.
     */
    boolean isVisible() default true;
}
