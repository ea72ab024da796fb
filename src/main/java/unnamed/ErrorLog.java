package unnamed;

/**
 * Receives the progress and error messages of an import.
 */
public interface ErrorLog {
  public void logMessage(String message);
}
