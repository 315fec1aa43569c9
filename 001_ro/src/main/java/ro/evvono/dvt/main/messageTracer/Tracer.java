package ro.evvono.dvt.main.messageTracer;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import ro.evvono.dvt.main.messageTracer.obfuscator.NoOpObfuscator;
import ro.evvono.dvt.main.messageTracer.obfuscator.Obfuscator;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Tracer {
    /**
     * Setting this to false leaves the method untraced unless the environment list names its
     * endpoint.
     */
    boolean enabled() default true;

    Class<? extends Obfuscator> obfuscator() default NoOpObfuscator.class;
}
