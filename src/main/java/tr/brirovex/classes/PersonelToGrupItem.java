/*
 * Holds one group entry for the staff side: an id, a title, start and finish values, and a badge.
 * All are Strings that are read-only after construction.
 */
package tr.brirovex.classes;

public class PersonelToGrupItem {

    private String id,title,start,finish,badge;

    /**
     * Start comes before finish in the argument list, and both are stored as plain text without
     * any parsing or ordering check.
     */
    public PersonelToGrupItem(String id, String title, String start, String finish,String badge) {
        this.badge = badge;
        this.title = title;
        this.id = id;
        this.start = start;
        this.finish = finish;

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
    public String getFinish() {
        return finish;
    }
    public String getStart() {
        return start;
    }

}
