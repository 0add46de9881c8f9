/*
 * Holds one service entry with an id, a title and a badge, all Strings that are fixed at
 * construction.
 */
package tr.brirovex.classes;

public class CustomerToServiceItem {

    private String id,title,badge;

    public CustomerToServiceItem(String id, String title,String badge) {
        this.badge = badge;
        this.title = title;
        this.id = id;

    }

    public String getBadge() {
        return badge;
    }

    public String getTitle() {
        return title;
    }
    public String getId() {
        return id;
    }


}
