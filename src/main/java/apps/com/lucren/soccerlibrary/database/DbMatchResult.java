/*
 * Plain mutable record like DbMatch, without the usr fields but with a score string.
 */
package apps.com.lucren.soccerlibrary.database;

public class DbMatchResult {

    public String date;
    public int imgTeamHome;
    public int imgTeamAway;
    public String competition;
    public String matchDetails;
    public String score;
    public String teamHome;
    public String teamAway;

}
