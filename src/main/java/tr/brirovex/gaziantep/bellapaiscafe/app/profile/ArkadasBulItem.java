// One search result of get_searching_result.php.
package tr.brirovex.gaziantep.bellapaiscafe.app.profile;

public class ArkadasBulItem {

    /**
     * There are no setters, so each value stays as the constructor set it; nothing is checked, so
     * null passes straight through to the getters.
     */
    private String id, name, image, city;

    public ArkadasBulItem(String id, String name, String image, String city) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.city = city;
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

    public String getCity() {
        return city;
    }
}
