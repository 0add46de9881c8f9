/*
 * Holds one mission entry with its id, group, title, date, pending picture, comment and status. It
 * also carries two mutable values, a change flag and a file path, that the constructor does not
 * set. It implements Serializable so the whole object can be written with Java serialization, for
 * example to pass it between components; every field is a String or a boolean, so this works
 * without extra code.
 */
package tr.brirovex.classes;

import java.io.Serializable;

public class CustomerToMissionItem implements Serializable{

    private String id,title,date,pending_picture,comment,group,status;
    /**
     * Not set by the constructor, so it starts as false until setChange is called.
     */
    private boolean change;


    /**
     * Starts as an empty string, not null, so getFile_path never returns null unless null is
     * passed to setFile_path.
     */
    private String file_path = "";


    /**
     * Group is the second parameter, ahead of title, so the argument order differs from the field
     * order.
     */
    public CustomerToMissionItem(String id, String group,String title, String date,String pending_picture,String comment,String status) {

        this.comment = comment;
        this.title = title;
        this.id = id;
        this.date = date;
        this.pending_picture = pending_picture;
        this.group = group;
        this.status = status;

    }

    public boolean isChange() {
        return change;
    }

    public String getStatus() {
        return status;
    }

    public String getFile_path() {
        return file_path;
    }

    public void setFile_path(String file_path) {
        this.file_path = file_path;
    }

    public void setChange(boolean change) {
        this.change = change;
    }

    public String getComment() {
        return comment;
    }
    public String getPendingPicture() {
        return pending_picture;
    }
    public String getTitle() {
        return title;
    }
    public String getId() {
        return id;
    }
    public String getGroup() {
        return group;
    }
    public String getDate() {
        return date;
    }
}
