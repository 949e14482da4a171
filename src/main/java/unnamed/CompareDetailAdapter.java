package unnamed;

/** The detail pages of face matches: the person matched. */
public class CompareDetailAdapter extends FaceDetailAdapter {
    public CompareDetailAdapter(boolean fromSearchList, boolean isLoading, boolean isPending, int searchType2) {
        super(fromSearchList, isLoading, isPending, searchType2);
    }

    @Override
    public String describe(ServerMessage.SearchData.SearchResult result) {
        return result.name.isEmpty() ? result.eventType : result.name;
    }
}
