package unnamed;

/** The detail pages of snapshots: the kind of target. */
public class SnapDetailAdapter extends FaceDetailAdapter {
    public SnapDetailAdapter(boolean fromSearchList, boolean isLoading, boolean isPending, int searchType2) {
        super(fromSearchList, isLoading, isPending, searchType2);
    }

    @Override
    public String describe(ServerMessage.SearchData.SearchResult result) {
        return result.targetType;
    }
}
