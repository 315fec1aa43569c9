package ro.evvono.dvt.main.messageTracer;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.lsp4j.jsonrpc.services.JsonNotification;
import org.eclipse.lsp4j.jsonrpc.services.JsonRequest;
import org.eclipse.lsp4j.jsonrpc.services.JsonSegment;

import ro.evvono.dvt.main.messageTracer.obfuscator.NoOpObfuscator;
import ro.evvono.dvt.main.messageTracer.obfuscator.Obfuscator;
import ro.evvono.dvt.startup.core.DVTLogger;

public enum TraceRegistry {

	INSTANCE;

	public static final String LS_TRACE_ALLOWED_ENDPOINTS	= "DVT_TRACE_ALLOWED_ENDPOINTS";
	public static final String LS_TRACE_DISABLE_OBFUSCATION = "DVT_TRACE_DISABLE_OBFUSCATION";

	private final Map<Class<? extends Obfuscator>, Obfuscator>	cache		  = new HashMap<Class<? extends Obfuscator>, Obfuscator>();
	private final Map<String, Tracer>							tracedEndpoints		 = new HashMap<String, Tracer>();
	/**
	 * Endpoint names taken from the environment; these are traced even when the method has no
	 * enabled Tracer annotation.
	 */
	private Set<String>											overiddenTracedEndpoints = new HashSet<String>();

	private boolean disableObfuscation = false;

	private static final String SEPARATOR = ",";

	TraceRegistry() {

		String oEndpoints = System.getenv(LS_TRACE_ALLOWED_ENDPOINTS);
		if (oEndpoints != null && !oEndpoints.isEmpty()) {
			// parse values
			String[] oEndPoints = oEndpoints.trim().split(SEPARATOR);
			if (oEndPoints.length > 0) {
				this.overiddenTracedEndpoints.addAll(Arrays.asList(oEndPoints));
			}
		}
		// parseBoolean gives false for an unset variable and true only for "true" in any letter
		// case.
		disableObfuscation = Boolean.parseBoolean(System.getenv(LS_TRACE_DISABLE_OBFUSCATION));
	}

	public void registerTraces(Class<?> clazz) {
		// getMethods returns the public methods, including inherited ones.
		for (Method method : clazz.getMethods()) {
			String endpoint = resolveEndpoint(clazz, method);
			if (endpoint == null) {
				continue;
			}

			if (overiddenTracedEndpoints.contains(endpoint) || method.isAnnotationPresent(Tracer.class)) {
				Tracer tracer = method.getAnnotation(Tracer.class);
				if (overiddenTracedEndpoints.contains(endpoint) || tracer != null && tracer.enabled()) {
					if (!tracedEndpoints.containsKey(endpoint)) {
						tracedEndpoints.put(endpoint, tracer);
					}
				}
			}

		}
	}

	private String resolveEndpoint(Class<?> clazz, Method method) {
		// 1) direct class method

		String endpoint = endpointFromAnnotations(clazz, method);
		if (endpoint != null) {
			return endpoint;
		}

		// 2) interface methods
		for (Class<?> iface : clazz.getInterfaces()) {
			try {
				Method ifaceMethod = iface.getMethod(method.getName(), method.getParameterTypes());

				endpoint = endpointFromAnnotations(iface, ifaceMethod);
				if (endpoint != null) {
					return endpoint;
				}

			} catch (NoSuchMethodException ignored) {
			}
		}

		return null;
	}

	private String endpointFromAnnotations(Class<?> clazz, Method method) {
		JsonRequest jr = method.getAnnotation(JsonRequest.class);
		if (jr != null) {
			// A non-empty annotation value wins, and JsonRequest is checked before
			// JsonNotification.
			if (!jr.value().isEmpty()) {
				return jr.value();
			}
			return buildEndpoint(clazz, method.getName(), jr.useSegment());
		}

		JsonNotification jn = method.getAnnotation(JsonNotification.class);
		if (jn != null) {
			if (!jn.value().isEmpty()) {
				return jn.value();
			}
			return buildEndpoint(clazz, method.getName(), jn.useSegment());
		}

		return null;
	}

	private String buildEndpoint(Class<?> clazz, String methodName, boolean useSegment) {
		JsonSegment segment = clazz.getAnnotation(JsonSegment.class);

		// The segment is read from the class passed in. For example, segment "textDocument" with
		// method "hover" gives "textDocument/hover"; an absent or empty segment, or useSegment
		// false, gives just the method name.
		if (segment != null && !segment.value().isEmpty() && useSegment) {
			return segment.value() + "/" + methodName;
		}

		return methodName;
	}

	public Class<? extends Obfuscator> getObfuscateLogic(String endpoint) {
		if (disableObfuscation) {
			return NoOpObfuscator.class;
		}
		Tracer tracer = tracedEndpoints.get(endpoint);
		return tracer == null ? NoOpObfuscator.class : tracer.obfuscator();
	}

	public Obfuscator getObfuscatorInstance(Class<? extends Obfuscator> obfuscator) {
		return cache.computeIfAbsent(obfuscator, cls -> {
			try {
				return cls.getDeclaredConstructor().newInstance();
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
				return new NoOpObfuscator();
			}
		});
	}

	public boolean isTraced(String endpoint) {
		return tracedEndpoints.containsKey(endpoint);
	}
}
