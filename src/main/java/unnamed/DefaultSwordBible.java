/*
 * Concrete, non-extensible Bible type that only passes its name to SwordBible.
 */
package unnamed;

public final class DefaultSwordBible extends SwordBible {

//constructor
	
	public DefaultSwordBible(String nameIn) {
		
		super(nameIn);
	}
}
