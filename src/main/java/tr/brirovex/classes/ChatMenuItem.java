/*
 * Holds one entry of a chat menu: id, name, image, city, a check value and a badge. All six are
 * Strings set once in the constructor and exposed read-only.
 */
package tr.brirovex.classes;

public class ChatMenuItem {

    private String id,name;
    private String image,city;
    private String check,badge;


    /**
     * Badge is the last parameter even though it is assigned first, so callers must follow this
     * parameter order.
     */
    public ChatMenuItem(String id, String name, String image, String city, String check,String badge) {
        this.badge = badge;
        this.id = id;
        this.image = image;
        this.name = name;
        this.city = city;
        this.check = check;

    }
    public String getId() {
        return id;
    }
    public String getName() {
        return name;
    }
    public String getImage() {
        return image;
    }
    public String getCity() {
        return city;
    }
    public String getCheck() {
        return check;
    }
    public String getBadge() {
        return badge;
    }
}
