/*
 * Holds one menu entry: id, title, image, pref, badge and mission_type. All are Strings set once
 * in the constructor and exposed only through getters.
 */
package tr.brirovex.classes;

public class MenuItem {

    private String id,title,mission_type;
    private String image,pref,badge;


    /**
     * The argument order is id, title, image, pref, badge, mission_type; mission_type is last even
     * though it is assigned first.
     */
    public MenuItem(String id, String title,String image,String pref,String badge,String mission_type) {
        this.mission_type = mission_type;
        this.image = image;
        this.title = title;
        this.id = id;
        this.pref = pref;
        this.badge = badge;

    }

    public String getPref() {
        return pref;
    }

    public String getBadge() {
        return badge;
    }

    public String getImage() {
        return image;
    }
    public String getMission_type() {
        return mission_type;
    }
    public String getTitle() {
        return title;
    }
    public String getId() {
        return id;
    }
}
