/*
 * Plain mutable trophy record whose three fields are all Strings.
 */
package apps.com.lucren.soccerlibrary.database;

public class DbTrophy {
    public String years;
    public String name;
    public String number;
}
