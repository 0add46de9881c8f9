// One chat message.
package tr.brirovex.classes;

public class ChatItem {

    private String type, id, text, date;

    /**
     * type "2" is a message from the partner, anything else is mine; text is Base64 (the adapter
     * decodes it); id is never read.
     */
    public ChatItem(String type, String id, String text, String date) {
        this.type = type;
        this.id = id;
        this.text = text;
        this.date = date;
    }

    public String getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public String getDate() {
        return date;
    }
}
