package cy.brirovex.mobilestore;

/**
 * Name of the package-scoped permission that limits GCM delivery to this app.
 */
public final class Manifest {
  public static final class permission {
    /**
     * Permission necessary to receive GCM intents.
     */
    public static final String C2D_MESSAGE = "cy.brirovex.mobilestore.permission.C2D_MESSAGE";
  }
}
