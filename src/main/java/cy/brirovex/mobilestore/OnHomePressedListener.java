/*
 * Callback contract for short and long presses of the Home key.
 */
package cy.brirovex.mobilestore;

public interface OnHomePressedListener {
    public void onHomePressed();
    public void onHomeLongPressed();
}
