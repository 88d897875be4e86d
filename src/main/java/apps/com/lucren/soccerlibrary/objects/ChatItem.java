/*
 * Plain holder for one chat message; the constructor takes msg second and stores imageId as
 * photoId, an order unlike the fields'.
 */
package apps.com.lucren.soccerlibrary.objects;

public class ChatItem {
    public String name;
    public String time;
    public String date;
    public String msg;
    public int photoId;

    public ChatItem(String name, String msg, String date, String time, int imageId) {

        this.name = name;
        this.msg = msg;
        this.date = date;
        this.time = time;
        this.photoId = imageId;
    }

}
