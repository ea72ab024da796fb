package app.ui;

/**
 * User code that evaluates the functions the ExpressionParser does not know, and lists
 * its own categories and operations for the ExpressionDialog.
 */
public interface FunctionHandler
{
	/** Keys of the custom categories; parallel to getDisplayNames(). */
	public ObjectStack getNames();

	/** Display names of the custom categories; parallel to getNames(). */
	public ObjectStack getDisplayNames();

	/** Names of the custom operations; parallel to getOperationDescriptions(). */
	public ObjectStack getOperationNames();

	/** Descriptions of the custom operations; parallel to getOperationNames(). */
	public ObjectStack getOperationDescriptions();

	/**
	 * Evaluates a function call. Sets <code>result.valid</code> when the call is handled.
	 *
	 * @param upperName - Function name in upper case
	 * @param params - Argument tokens
	 * @param result - Receives the value
	 */
	public void handle(String upperName, Module[] params, EvalResult result);
}
