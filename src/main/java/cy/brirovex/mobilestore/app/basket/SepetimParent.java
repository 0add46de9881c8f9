/*
 * Declares an empty ActivityGroup subclass that adds no behavior of its own.
 */
package cy.brirovex.mobilestore.app.basket;

import android.app.ActivityGroup;

/**
 * Silences warnings, since Android deprecates ActivityGroup.
 */
@SuppressWarnings("deprecation")
public class SepetimParent extends ActivityGroup {
	
}
