package ro.evvono.dvt.ls.lazyTree;

public enum DHInMemoryTopSaver {
	INSTANCE;

}
