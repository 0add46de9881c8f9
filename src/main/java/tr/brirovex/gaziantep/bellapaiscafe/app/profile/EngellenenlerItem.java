// One blocked user of get_blocked_friends_list.php.
package tr.brirovex.gaziantep.bellapaiscafe.app.profile;

public class EngellenenlerItem {

    /**
     * There are no setters, so each value keeps what the constructor received; date stays the raw
     * string and is never parsed into a date type.
     */
    private String id, name, image, date;

    public EngellenenlerItem(String id, String name, String image, String date) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.date = date;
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

    public String getDate() {
        return date;
    }
}
