/*
 * Holds one squad player's details, every value as a String, plus optional image bytes; legSide,
 * contractStart and contractEnd are stored as leg, contract_start and contract_end.
 */
package apps.com.lucren.soccerlibrary.objects;

public class Player {
    public String name;
    public String number;
    public String position;
    public String age;
    public String price;
    public String height;
    public String leg;
    public String contract_start;
    public String contract_end;
    public byte[] image;

    /**
     * This constructor leaves image null.
     */
    public Player(String name, String number, String position, String age, String price, String height,
                  String legSide, String contractStart, String contractEnd) {

        this.name = name;
        this.number = number;
        this.position = position;
        this.age = age;
        this.price = price;
        this.height = height;
        this.leg = legSide;
        this.contract_start = contractStart;
        this.contract_end = contractEnd;
    }

    /**
     * Same as the nine-argument constructor but also keeps the given byte array as image, by
     * reference.
     */
    public Player(String name, String number, String position, String age, String price, String height,
                  String legSide, String contractStart, String contractEnd, byte[] image) {

        this.name = name;
        this.number = number;
        this.position = position;
        this.age = age;
        this.price = price;
        this.height = height;
        this.leg = legSide;
        this.contract_start = contractStart;
        this.contract_end = contractEnd;
        this.image = image;
    }
}
