/*
 * Plain holder for one scheduled match with an image id per team; the constructor stores
 * scheduledFor as date and tournament as competition.
 */
package apps.com.lucren.soccerlibrary.objects;

public class Match {
    public String teamHome;
    public String teamAway;
    public String date;
    public String competition;
    public int homePhotoId;
    public int awayPhotoId;

    public Match(String homeTeam, String awayTeam, String scheduledFor, String tournament, int homePhotoId,
                 int awayPhotoId) {

        this.teamHome = homeTeam;
        this.teamAway = awayTeam;
        this.date = scheduledFor;
        this.competition = tournament;
        this.homePhotoId = homePhotoId;
        this.awayPhotoId = awayPhotoId;
    }

}
