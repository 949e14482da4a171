package unnamed;

import java.util.ArrayList;

/** A favorite group: its name (d), its channels (g) and how many devices they come from (i). */
public class FavoriteGroup {
    public String d = "";
    public ArrayList<FavoriteChannel> g = new ArrayList<>();
    public int i;
}
