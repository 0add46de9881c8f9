// One notification of get_notifications.php.
package tr.brirovex.gaziantep.bellapaiscafe.app.profile;

public class BildirimlerItem {

    /**
     * There are no setters, so every value keeps what the constructor received; nothing is parsed
     * or checked, and date comes back as the same string that was passed in.
     */
    private String id, title, text, date, image, type;

    /**
     * image and type are never read.
     */
    public BildirimlerItem(String id, String title, String text, String date, String image, String type) {
        this.id = id;
        this.title = title;
        this.text = text;
        this.date = date;
        this.image = image;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getDate() {
        return date;
    }
}
