// The signed-in user, kept in StartMain.main_user and stored as Gson JSON in prefs "USER".
package cy.brirovex.mobilestore;

public class USER {

    public String id, name, surname, email, phone, city, pass, photo;
    // Privacy flags "1" = closed, "0" = open; a stored user written before they existed reads as "0".
    private String profile = "0", chat = "0";

    public USER(String id, String name, String surname, String email, String phone, String city, String pass, String photo) {
        this.id = id;
        this.name = name;
        this.surname = surname;
        this.email = email;
        this.phone = phone;
        this.city = city;
        this.pass = pass;
        this.photo = photo;
    }

    public String getPhone() {
        return phone;
    }

    public String getProfile() {
        return profile == null ? "0" : profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public String getChat() {
        return chat == null ? "0" : chat;
    }

    public void setChat(String chat) {
        this.chat = chat;
    }
}
