package unnamed;

/** The detail pages of a search by picture: the person matched. */
public class PersonDetailAdapter extends FaceDetailAdapter {
    public PersonDetailAdapter(boolean fromSearchList, boolean isLoading, boolean isPending, int searchType2) {
        super(fromSearchList, isLoading, isPending, searchType2);
    }

    @Override
    public String describe(ServerMessage.SearchData.SearchResult result) {
        return result.name;
    }
}
