package unnamed;

import java.io.Serializable;

/** A saved picture or recording as the full-screen viewer shows it: its file and its title. */
public class MediaItem implements Serializable {
    public String path;
    public String title;
}
