package unnamed;

/** The detail pages of an IP camera's results: the plate of a vehicle, else the person. */
public class ServerDetailAdapter extends FaceDetailAdapter {
    public ServerDetailAdapter(boolean fromSearchList, boolean isLoading, boolean isPending, int searchType2) {
        super(fromSearchList, isLoading, isPending, searchType2);
    }

    @Override
    public String describe(ServerMessage.SearchData.SearchResult result) {
        return result.plate.isEmpty() ? result.name : result.plate;
    }
}
