package unnamed;

/** Names offered while typing a search: a person of a group. */
public class SearchSuggestionAdapter {
    public static class Item {
        public final String groupName;
        public final String memberId;
        public final String memberName;

        public Item(String groupName, String memberId, String memberName) {
            this.groupName = groupName;
            this.memberId = memberId;
            this.memberName = memberName;
        }
    }
}
