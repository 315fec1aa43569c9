/*
 * Compile-time check that javac runs on the root elements of each round, since it declares support
 * for all annotation types. For each root type that is a subtype of the custom-rule interface, it
 * reports an error when the ID annotation is missing. It reports a warning for each missing name,
 * title or description annotation, and attaches every message to that type. It claims no
 * annotations, so they stay visible to other processors.
 */
package ro.evvono.vlogdt.linter.api.tooling;

import java.util.Set;

import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.Messager;
import javax.annotation.processing.RoundEnvironment;
import javax.annotation.processing.SupportedAnnotationTypes;
import javax.annotation.processing.SupportedOptions;
import javax.annotation.processing.SupportedSourceVersion;
import javax.lang.model.SourceVersion;
import javax.lang.model.element.Element;
import javax.lang.model.element.TypeElement;
import javax.lang.model.type.TypeMirror;
import javax.lang.model.util.Elements;
import javax.lang.model.util.Types;
import javax.tools.Diagnostic;

import ro.evvono.vlogdt.linter.api.ICustomRule;
import ro.evvono.vlogdt.linter.api.annotations.CustomRuleDescription;
import ro.evvono.vlogdt.linter.api.annotations.CustomRuleID;
import ro.evvono.vlogdt.linter.api.annotations.CustomRuleName;
import ro.evvono.vlogdt.linter.api.annotations.CustomRuleTitle;

/**
 * A preliminary assert processor for custom rule classes. Checks for the
 * validity of the annotations in the context of a model.
 * 
 */
@SupportedOptions({})
@SupportedAnnotationTypes({
	"*"
})
@SupportedSourceVersion(value=SourceVersion.RELEASE_6)
public class CustomRuleAnnotationProcessor extends AbstractProcessor {

	@Override
	public boolean process(Set<? extends TypeElement> annotations, RoundEnvironment roundEnvironment) {
		// The utilities come from the processing environment that the processor framework sets
		// during init, so process relies on init having run first.
		Types typeUtils = processingEnv.getTypeUtils(); 
		Elements elementUtils = processingEnv.getElementUtils();
		Messager messager = processingEnv.getMessager();
		
		// get the TypeMirror for the interface
		TypeMirror icrType = elementUtils.getTypeElement(ICustomRule.class.getCanonicalName()).asType();

		Element element = null;
		// Only root elements are examined, so a rule class nested inside another type is never
		// checked. The element variable just holds the current match and carries no state between
		// iterations.
		for(Element e : roundEnvironment.getRootElements()){
			//check to see if annotated class implements the ICustomRule interface
			if(typeUtils.isSubtype(e.asType(), icrType)){
				element = e;

				//check ID
				CustomRuleID idAnnotation = element.getAnnotation(CustomRuleID.class);
				// A missing ID is reported as an ERROR, which makes the compilation fail. The
				// three other annotations only produce warnings, so a rule class lacking them
				// still compiles.
				if(idAnnotation == null){
					messager.printMessage(Diagnostic.Kind.ERROR, new StringBuilder("Type must have '")
					.append(CustomRuleID.class.getCanonicalName())
					.append("' annotation!")
					.toString(), element);
				}

				//check Name
				CustomRuleName nameAnnotation = element.getAnnotation(CustomRuleName.class);
				if(nameAnnotation == null){
					messager.printMessage(Diagnostic.Kind.WARNING, new StringBuilder("Type should have '")
					.append(CustomRuleName.class.getCanonicalName())
					.append("' annotation!")
					.toString(), element);
				}
				//check Title
				CustomRuleTitle titleAnnotation = element.getAnnotation(CustomRuleTitle.class);
				if(titleAnnotation == null){
					messager.printMessage(Diagnostic.Kind.WARNING, new StringBuilder("Type should have '")
					.append(CustomRuleTitle.class.getCanonicalName())
					.append("' annotation!")
					.toString(), element);
				}
				//check Description
				CustomRuleDescription descriptionAnnotation = element.getAnnotation(CustomRuleDescription.class);
				if(descriptionAnnotation == null){
					messager.printMessage(Diagnostic.Kind.WARNING, new StringBuilder("Type should have '")
					.append(CustomRuleDescription.class.getCanonicalName())
					.append("' annotation!")
					.toString(), element);
				}
			}
		}

		// Returning false leaves the annotations unclaimed, so with the wildcard support declared
		// above other processors in the same run still receive them.
		return false;
	}
}
