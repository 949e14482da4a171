package unnamed;

/** The detail pages of a person's track: the person searched for. */
public class ControlDetailAdapter extends FaceDetailAdapter {
    public ControlDetailAdapter(boolean fromSearchList, boolean isLoading, boolean isPending, int searchType2) {
        super(fromSearchList, isLoading, isPending, searchType2);
    }

    @Override
    public String describe(ServerMessage.SearchData.SearchResult result) {
        return keyword;
    }
}
