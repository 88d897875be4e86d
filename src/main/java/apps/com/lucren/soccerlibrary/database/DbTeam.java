/*
 * Plain mutable team record; every count, including points and goaldiff, is stored as a String.
 */
package apps.com.lucren.soccerlibrary.database;

public class DbTeam {
    public String forward;
    public String against;
    public String goaldiff;
    public String points;
    public String team;
    public String played;
    public String win;
    public String draw;
    public String loss;
}
