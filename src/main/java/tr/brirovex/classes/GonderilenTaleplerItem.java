// One friend request, sent or received.
package tr.brirovex.classes;

public class GonderilenTaleplerItem {

    private String id, name, image, text, status;

    /**
     * status is "0" (pending) or "2" (rejected) for sent requests; received requests pass "".
     */
    public GonderilenTaleplerItem(String id, String name, String image, String text, String status) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.text = text;
        this.status = status;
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

    public String getText() {
        return text;
    }

    public String getStatus() {
        return status;
    }
}
