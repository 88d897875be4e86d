/*
 * Holds a trophy's name, number and years as three strings.
 */
package apps.com.lucren.soccerlibrary.objects;

public class Trophy {
    public String name;
    public String number;
    public String years;

    public Trophy(String name, String number, String years){
        this.name = name;
        this.number = number;
        this.years = years;
    }
}
