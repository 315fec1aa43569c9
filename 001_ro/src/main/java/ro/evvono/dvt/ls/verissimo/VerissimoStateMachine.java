package ro.evvono.dvt.ls.verissimo;

public enum VerissimoStateMachine {
	INSTANCE;

}
