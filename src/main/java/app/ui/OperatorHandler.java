package app.ui;

/**
 * User code that gets the first chance to evaluate an operator of the ExpressionParser.
 */
public interface OperatorHandler
{
	/**
	 * Evaluates an operator. Sets <code>result.valid</code> when the operation is handled;
	 * otherwise the parser applies the operator itself.
	 *
	 * @param parser - The parser evaluating the expression
	 * @param left - Left operand, may be null
	 * @param operator - The operator token
	 * @param right - Right operand, may be null
	 * @param result - Receives the value
	 */
	public void handle(ExpressionParser parser, Module left, Module operator, Module right, EvalResult result);
}
