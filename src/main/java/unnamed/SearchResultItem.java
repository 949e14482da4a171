package unnamed;

/** A row of the search results: a day's heading (file is null) or a file of that day. */
public class SearchResultItem {
    public String day;
    public SearchFileInfo file;

    public boolean isHeader() {
        return file == null;
    }
}
