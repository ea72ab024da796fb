/*
 * Declares an empty interface that adds no methods of its own.
 */
package app.ui;

public interface PendingEdit {
}
