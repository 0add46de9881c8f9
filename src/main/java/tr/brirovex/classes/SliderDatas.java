/*
 * Holds one slider slide: the slide image plus the id, title, price and image of the product shown
 * on it. All five values can be read, and each can be replaced through its setter.
 */
package tr.brirovex.classes;

public class SliderDatas {

    /**
     * This constructor sets all five fields, and each one can still be overwritten later through
     * its setter.
     */
    public SliderDatas(String sliderImage, String prd_id, String prd_title, String prd_price, String prd_image) {
        this.sliderImage = sliderImage;
        this.prd_id = prd_id;
        this.prd_title = prd_title;
        this.prd_price = prd_price;
        this.prd_image = prd_image;
    }

    public String getSliderImage() {
        return sliderImage;
    }

    public void setSliderImage(String sliderImage) {
        this.sliderImage = sliderImage;
    }

    /**
     * Java allows a field to be declared after the methods that use it, so placing each field
     * below its accessors does not change its behavior.
     */
    private String sliderImage;

    public String getPrd_id() {
        return prd_id;
    }

    public void setPrd_id(String prd_id) {
        this.prd_id = prd_id;
    }

    private String prd_id;

    public String getPrd_title() {
        return prd_title;
    }

    public void setPrd_title(String prd_title) {
        this.prd_title = prd_title;
    }

    private String prd_title;

    public String getPrd_price() {
        return prd_price;
    }

    public void setPrd_price(String prd_price) {
        this.prd_price = prd_price;
    }

    private String prd_price;

    public String getPrd_image() {
        return prd_image;
    }

    public void setPrd_image(String prd_image) {
        this.prd_image = prd_image;
    }

    private String prd_image;

}
