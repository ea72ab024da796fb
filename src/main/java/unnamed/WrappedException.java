/*
 * Exception that keeps its own cause field and reports through it: getCause returns that field,
 * getMessage falls back to the cause's toString when no message was given, and each
 * printStackTrace overload prints only the cause's trace.
 */
package unnamed;

import java.io.PrintStream;
import java.io.PrintWriter;

public final class WrappedException
	extends Exception
{
	/**
	 * Separate from Throwable's built-in cause, which these constructors never set.
	 */
	private Throwable cause = null;

    public WrappedException() 
	{
		super();
    }
    public WrappedException(String msg) 
	{
		super(msg);
    }
    public WrappedException(Throwable cause) 
	{
		this.cause = cause;
    }
    public WrappedException(String msg, Throwable cause) 
	{
		super(msg);
		this.cause = cause;
    }
    public final Throwable getCause() {
        return(cause);
    }
    public final String getMessage() {
        if (super.getMessage() != null)
            return(super.getMessage());
        else if (cause != null)
            return(cause.toString());
        else
            return(null);
    }
    /**
     * With no cause nothing is printed, not even this exception's own frames.
     */
    public final void printStackTrace() {
        printStackTrace(System.err);
    }
    public final void printStackTrace(PrintStream ps) {
        // Locking the stream keeps other threads' writes from interleaving with the trace; the
        // writer has no autoflush, hence the explicit flush.
        synchronized(ps) {
			PrintWriter pw = new PrintWriter(ps, false);
            printStackTrace(pw);
            pw.flush();
        }
    }
    public final void printStackTrace(PrintWriter pw) {
        if (cause != null)
            cause.printStackTrace(pw);
    }
}
