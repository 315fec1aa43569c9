package ro.evvono.dvt.buildconfig;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Interface that puts together build config enums
 *
 */
public interface IBuildConfigEnum {

	/**
	 * Checks if there is a {@link DeprecatedBCEnum} annotation on the enum
	 * 
	 * @return true if deprecated
	 */
	default boolean isDeprecated() {

		try {
			// Looks up the public field named by toString, so an enum that overrides toString may
			// fail the lookup and be logged as not deprecated.
			Field field = this.getClass().getField(this.toString());
			if (field == null) 
				return false;
			
			DeprecatedBCEnum[] annotations = field.getAnnotationsByType(DeprecatedBCEnum.class);
			if(annotations == null || annotations.length==0)
				return false;
			
			return true;
		} catch (NoSuchFieldException | SecurityException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return false;
	}

	/**
	 * Filter the enums by deprecated
	 * 
	 * @param wantDeprecated whether to keep the deprecated or the non-deprecated enums
	 * @return the filtered list
	 */
	default IBuildConfigEnum[] filterByDeprecated(boolean wantDeprecated) {
		// Returns null for non-enum implementors, which gives an empty array.
		IBuildConfigEnum[] allEnums = this.getClass().getEnumConstants();
		if (allEnums == null || allEnums.length == 0)
			return new IBuildConfigEnum[0];
		return Arrays.asList(allEnums).stream()
				.filter((ibce) -> wantDeprecated ? ibce.isDeprecated() : !ibce.isDeprecated())
				.collect(Collectors.toList()).toArray(new IBuildConfigEnum[0]);
	}

	
	/**
	 * Names of the values of this enum, the deprecated ones or the others.
	 * 
	 * @param wantDeprecated whether to list the deprecated or the non-deprecated values
	 */
	default List<String> getValueNames(boolean wantDeprecated) {
		return Arrays.stream(filterByDeprecated(wantDeprecated)).map(Object::toString).collect(Collectors.toList());
	}
}
