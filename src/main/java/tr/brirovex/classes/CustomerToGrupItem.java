/*
 * Holds one group entry for the customer side: an id, a title, a date and a badge. All four are
 * fixed Strings with getters only.
 */
package tr.brirovex.classes;

public class CustomerToGrupItem {

    private String id,title,date,badge;

    /**
     * Arguments are taken in the order id, title, date, badge; the order of assignments inside has
     * no effect.
     */
    public CustomerToGrupItem(String id, String title, String date,String badge) {
        this.badge = badge;
        this.title = title;
        this.id = id;
        this.date = date;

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
    public String getDate() {
        return date;
    }
}
