/*
 * Plain holder for one currency row. icon is a drawable resource id that OmlasAdapter hands to
 * setImageResource.
 */
package app.omlas;

/**
 * One currency row: its name, buy and sell rates and its icon.
 */
public class OmlasItem {
    public String name;
    public String buy;
    public String sell;
    public int icon;

    public OmlasItem(String name, String buy, String sell, int icon) {
        this.name = name;
        this.buy = buy;
        this.sell = sell;
        this.icon = icon;
    }
}
