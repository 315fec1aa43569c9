package ro.evvono.dvt.specador.api.annotations;

/**
 * Says which front end a preference tag applies to; each PreferenceTag carries exactly one of
 * these values.
 */
public enum PreferenceKind {
	GUI,    /* Specador GUI only */
	BATCH,  /* Specador Batch only */
	BOTH    /* Shared by GUI and Batch */
}
