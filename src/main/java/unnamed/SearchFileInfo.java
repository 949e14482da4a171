package unnamed;

import java.util.Locale;

/** A saved file as the search sees it: its name and the local date and time it was saved. */
public class SearchFileInfo {
    public String path;
    /** The file name without the extension. */
    public String name;
    public long time;
    /** yyyy-MM-dd, the day it belongs to. */
    public String day;
    /** "yyyy MM dd HH:mm:ss", the form the search box's date hint uses. */
    public String dateText;

    /** Case-insensitive: the keyword is part of the name or of the date text; an empty one matches all. */
    public boolean matches(String keyword) {
        if (StringUtils.isEmpty(keyword)) {
            return true;
        }
        String lower = keyword.toLowerCase(Locale.ROOT);
        return name.toLowerCase(Locale.ROOT).contains(lower) || dateText.contains(lower);
    }
}
