package unnamed;

import java.util.ArrayList;

/** A favorite group: its name, its channels and how many devices they come from. */
public class FavoriteGroup {
    public String name = "";
    public ArrayList<FavoriteChannel> channels = new ArrayList<>();
    public int deviceCount;
}
