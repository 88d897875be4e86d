/*
 * Plain mutable match record with public fields and no behaviour; team images are int values, not
 * bytes.
 */
package apps.com.lucren.soccerlibrary.database;

public class DbMatch {

    public String date;
    public int imgTeamHome;
    public int imgTeamAway;
    public String competition;
    public String matchDetails;
    public String teamHome;
    public String teamAway;
    public int usrFavourite;
    public int usrHomePredict;
    public int usrAwayPredict;

}
