package apps.com.lucren.soccerlibrary.objects;

/**
 * Day, month and year of a match date as the server sends it, "dd/MM/yyyy HH:mm".
 */
public class myDate {
    public int day;
    public int month;
    public int year;

    public myDate(String date) {
        // Only the text before the first space counts: "20/12/2026 20:45" gives 20, 12 and 2026.
        // Fewer than three parts, or a part that isn't a number, throws.
        String[] parts = date.trim().split(" ")[0].split("/");
        day = Integer.parseInt(parts[0]);
        month = Integer.parseInt(parts[1]);
        year = Integer.parseInt(parts[2]);
    }
}
