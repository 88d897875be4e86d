/*
 * Plain mutable player record; the picture may be held as raw bytes in image or as the int
 * imageDrawable.
 */
package apps.com.lucren.soccerlibrary.database;

public class DbPlayer {

    public byte[] image;
    public String name;
    public String number;
    public String leg;
    public String position;
    public String height;
    public String age;
    public int imageDrawable;
    public String contract_start;
    public String contract_end;
    public String price;
}
