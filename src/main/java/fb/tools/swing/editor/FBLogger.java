package fb.tools.swing.editor;

/**
 * Receives the messages and errors of the editor's jobs.
 */
public interface FBLogger {
	/** Write a message, and also to the log if enabled. */
	void log(String s, boolean isLoggingEnabled);

	/** Report an error. */
	void log(Throwable e);
}
