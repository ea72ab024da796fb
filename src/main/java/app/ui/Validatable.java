/*
 * Declares one boolean method, isValid, for implementing classes to supply.
 */
package app.ui;

public interface Validatable {

    public boolean isValid();

}
