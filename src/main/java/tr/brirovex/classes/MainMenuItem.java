/*
 * Holds one main-menu tile with its id, title, image, badge, service and pref. All of them are
 * Strings fixed at construction.
 */
package tr.brirovex.classes;

public class MainMenuItem {

    private String id,title;
    private String image,service,badge,pref;


    /**
     * Badge comes before service in the parameter list, which is the opposite of the field
     * declarations, so callers must follow this order.
     */
    public MainMenuItem(String id, String title,String image,String badge,String service,String pref) {
        this.image = image;
        this.title = title;
        this.id = id;
        this.service = service;
        this.badge = badge;
        this.pref = pref;
    }
    public String getPref() {
        return pref;
    }
    public String getService() {
        return service;
    }
    public String getBadge() {
        return badge;
    }

    public String getImage() {
        return image;
    }
    public String getTitle() {
        return title;
    }
    public String getId() {
        return id;
    }
}
