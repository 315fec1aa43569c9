package ro.evvono.vlogdt.linter.base.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation is used to tell the Linter to reapply local disable blocks when the parser is detecting block comments (VHDL) or multiline strings (SV) that could be rendered invisible to space / tabs inserted inside of it. In some cases, the Linter might stumble upon violations inside of these blocks if not told otherwise explicitly.
 * This annotaton should be put only on checks which are known to be affected by thed /* {{ (VHDL) or `" (SV) sequences.
 * Should not be strictly needed to be used in SV<br>
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface CheckReapplyDisable {}
