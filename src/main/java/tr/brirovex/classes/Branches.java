// One branch record of get_branches_details.php.
package tr.brirovex.classes;

public class Branches {

    /**
     * Stored exactly as passed; nothing in this class parses latitude or the minimum order price.
     */
    private String id, ilce_SubeAdi, sehir, adres, tel, tel2, fax, email, latitude;
    /**
     * Public, unlike every other field, so it can be read or overwritten directly as well as
     * through getLongitude.
     */
    public String longitude;
    private String minimumOrderPrice, extra1, extra2, extra3, extra4;
    /**
     * Starts at 0.0, and setdistance takes a primitive double, so getdistance never returns null.
     */
    private Double distance = 0.0;

    /**
     * Leaves every String field null and distance at 0.0.
     */
    public Branches() {
    }

    /**
     * Fields in get_branches_details record order; extra1..extra4 ([11]-[14]) are never read.
     */
    public Branches(String id, String ilce_SubeAdi, String sehir, String adres, String tel, String tel2, String fax, String email,
                    String latitude, String longitude, String minimumOrderPrice, String extra1, String extra2, String extra3, String extra4) {
        this.id = id;
        this.ilce_SubeAdi = ilce_SubeAdi;
        this.sehir = sehir;
        this.adres = adres;
        this.tel = tel;
        this.tel2 = tel2;
        this.fax = fax;
        this.email = email;
        this.latitude = latitude;
        this.longitude = longitude;
        this.minimumOrderPrice = minimumOrderPrice;
        this.extra1 = extra1;
        this.extra2 = extra2;
        this.extra3 = extra3;
        this.extra4 = extra4;
    }

    public String getId() {
        return id;
    }

    public String getIlce_SubeAdi() {
        return ilce_SubeAdi;
    }

    public String getSehir() {
        return sehir;
    }

    public String getAdres() {
        return adres;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getMinimumOrderPrice() {
        return minimumOrderPrice;
    }

    /**
     * Stores a distance worked out by the caller; this class never derives it from the
     * coordinates.
     */
    public void setdistance(double distance) {
        this.distance = distance;
    }

    public Double getdistance() {
        return distance;
    }
}
