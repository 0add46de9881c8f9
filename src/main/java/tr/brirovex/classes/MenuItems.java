/*
 * Holds one product entry with its name, description, prices, image, quantity and several
 * money-related values. Every value, prices and quantity included, is kept as a String, so any
 * numeric parsing or arithmetic falls to the code that reads them.
 */
package tr.brirovex.classes;

public class MenuItems {

    /**
     * These fields have no access modifier, so other classes in this package can read and change
     * them directly, bypassing the getters.
     */
    String id;
    String name;
    String desc;
    String price;
    String is_popup;
    String new_price;
    String image;
    String quantity;
    /**
     * These three are declared on one line but are separate fields, and each is filled by its own
     * constructor argument.
     */
    String earn_money_rate,earning_money,money_type;

    /**
     * is_popup comes ninth in the parameter list, after earn_money_rate, and not next to price
     * where its field is declared; a swapped argument would compile anyway because every parameter
     * is a String.
     */
    public MenuItems(String id, String name, String desc, String price, String new_price, String image, String quantity, String earn_money_rate,String is_popup,String earning_money,String money_type) {
        this.id = id;
        this.name = name;
        this.desc = desc;
        this.price = price;
        this.is_popup = is_popup;
        this.new_price = new_price;
        this.image = image;
        this.quantity = quantity;
        this.earn_money_rate = earn_money_rate;
        this.earning_money = earning_money;
        this.money_type = money_type;
    }

    public String getId() {
        return id;
    }

    public String getEarning_money() {
        return earning_money;
    }

    public String getMoney_type() {
        return money_type;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public String getPrice() {
        return price;
    }

    public String getNew_price() {
        return new_price;
    }

    public String getImage() {
        return image;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getEarn_money_rate() {
        return earn_money_rate;
    }
    public String getIs_popup() {
        return is_popup;
    }
}
