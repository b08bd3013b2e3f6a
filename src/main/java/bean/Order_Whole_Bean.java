/*
 * Holds one goods item with getters and setters. In the code shown, only its title and price are
 * read, by ClassificationActivityAdapter, and price goes through the store_price string resource.
 */
package bean;

/**
 * One goods of a category, as ClassificationActivity reads it from api/mall/get_Goods.ashx.
 */
public class Order_Whole_Bean {
    /**
     * A public field with no accessor, unlike every other field here, which is private.
     */
    public boolean onselling;
    private String title;
    /**
     * Has a setter but no getter, so the value can be written but not read back through this
     * class.
     */
    private String addressURl;
    private String subtitle;
    private String imageURl;
    private double price;
    /**
     * Both prices are doubles, so a whole number given to the format string still arrives as a
     * double.
     */
    private double pricem;
    private int number;
    private int id;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAddressURl(String addressURl) {
        this.addressURl = addressURl;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getImageURl() {
        return imageURl;
    }

    public void setImageURl(String imageURl) {
        this.imageURl = imageURl;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getPricem() {
        return pricem;
    }

    public void setPricem(double pricem) {
        this.pricem = pricem;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
