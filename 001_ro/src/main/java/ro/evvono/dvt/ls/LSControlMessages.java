/*
 * Lists control-message keywords, each holding its wire string in message. Names and strings
 * differ in case and spelling (MAP_VALUES is sent as "mapValues"), so comparisons must use message
 * rather than name().
 */
package ro.evvono.dvt.ls;

public enum LSControlMessages {

	/*	
	 * LS "check if alive" (keep-alive)
	 */
	PING("ping"),
	PONG("pong"),
	
	/*
	 *  LS port interval booking mechanism
	 */
	USED("used"),
	REUSABLE("reusable"),
	
	/*
	 * General meta data.
	 */ 
	ID("id"),
	NAME("name"),
	PATH("path"),
	BUILD("build"),
	INFO("info"),
	VERSION("version"),
	MAP_VALUES("mapValues"),
	
	CLIENT_INFO("clientInfo"),
	ENVIRONMENT("environment"),
	
	MEMORY("memory"),
	START_THREAD_DUMP_COLECTOR("startThreadDumpCollector"),
	STOP_THREAD_DUMP_COLECTOR("stopThreadDumpCollector"),
	STOP("stop"),
	HEAP_HISTOGRAM("heapHistogram");
	
	public final String message;
	
	private LSControlMessages(String message) {
		this.message = message;
	}
}
