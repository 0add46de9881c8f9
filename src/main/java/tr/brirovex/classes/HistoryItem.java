/*
 * Holds one history record: a name, current and next values, a comment, a picture and a date. All
 * six are Strings that are set once and can only be read afterward.
 */
package tr.brirovex.classes;

public class HistoryItem {

    private String name,current,next,comment,picture,date;
    /**
     * Arguments map one-to-one, in this order, onto the six fields; there is no validation, so
     * null or empty values are stored as they are given.
     */
    public HistoryItem(String name, String current,String next, String comment, String picture,String date) {
        this.name = name;
        this.current = current;
        this.next = next;
        this.comment = comment;
        this.picture = picture;
        this.date = date;
    }


    public String getName() {
        return name;
    }

    public String getCurrent() {
        return current;
    }

    public String getNext() {
        return next;
    }

    public String getComment() {
        return comment;
    }

    public String getPicture() {
        return picture;
    }

    public String getDate() {
        return date;
    }
}
