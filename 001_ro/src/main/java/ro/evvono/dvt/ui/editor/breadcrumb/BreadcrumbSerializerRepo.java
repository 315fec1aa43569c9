package ro.evvono.dvt.ui.editor.breadcrumb;

import java.lang.reflect.Constructor;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Holds one breadcrumb serializer per language and serializer class, made on first request.
 */
public class BreadcrumbSerializerRepo {

	private static final Map<String, IBreadcrumbSerializer> SERIALIZERS = new ConcurrentHashMap<>();

	private BreadcrumbSerializerRepo() {
	}

	/**
	 * The serializer of the given class for the language; made with its no-argument constructor
	 * (private in the serializers that only this repo makes) the first time, null if it cannot be made.
	 */
	public static IBreadcrumbSerializer getSerializer(LanguageKind lang, Class<? extends IBreadcrumbSerializer> serializerClass) {
		// One serializer per language and class, so each language gets its own instance of the
		// same class.
		String key = lang + ":" + serializerClass.getName();
		IBreadcrumbSerializer serializer = SERIALIZERS.get(key);
		if (serializer != null) {
			return serializer;
		}
		try {
			Constructor<? extends IBreadcrumbSerializer> constructor = serializerClass.getDeclaredConstructor();
			constructor.setAccessible(true);
			serializer = constructor.newInstance();
		} catch (ReflectiveOperationException e) {
			DVTLogger.INSTANCE.logError(e);
			// A failure is not stored, so the next call tries again.
			return null;
		}
		// Two threads may both make one; putIfAbsent keeps the first stored, and both callers get
		// that same instance.
		IBreadcrumbSerializer previous = SERIALIZERS.putIfAbsent(key, serializer);
		return previous != null ? previous : serializer;
	}
}
