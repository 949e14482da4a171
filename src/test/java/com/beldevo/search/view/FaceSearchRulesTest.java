/*
 * Checks two rules of the face search view without showing it: grouping search results by day and
 * then by channel, and merging person entries that share a name. The view is built on the
 * Robolectric application with null attributes, and its package-visible fields are set directly.
 */
package com.beldevo.search.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.ServerMessage;

/** The rules the search results rest on: grouping by day and channel, and merging persons. */
@RunWith(RobolectricTestRunner.class)
public class FaceSearchRulesTest {
    /**
     * JUnit makes a new test instance for each test, so each test gets its own view.
     */
    private final FaceSearchView view = new FaceSearchView(RuntimeEnvironment.getApplication(), null);

    private static ServerMessage.SearchData.SearchResult result(String start, String channel) {
        ServerMessage.SearchData.SearchResult result = new ServerMessage.SearchData.SearchResult();
        result.startTime = start;
        // Keeps the first 17 characters of start, up to the minute and its colon, and sets the
        // seconds to 59. A start of 10:00:00 therefore ends at 10:00:59.
        result.endTime = start.substring(0, 17) + "59";
        result.channelName = channel;
        return result;
    }

    @Test
    public void resultsAreSortedAndGroupedByDayThenByChannel() {
        view.searchResults = new ArrayList<>(Arrays.asList(result("2024-01-05 10:00:00", "Door"), result("2024-01-06 08:00:00", "Door"),
                result("2024-01-05 11:00:00", "Yard"), result("2024-01-05 09:00:00", " Door ")));
        view.groupRecords();

        // The unsorted input yields three groups: two on the first day and one on the next,
        // ordered by time.
        assertEquals(3, view.resultGroups.size());
        FaceSearchView.FaceGroupItem door = view.resultGroups.get(0);
        assertEquals("2024-01-05", door.name);
        // " Door " at 09:00 and "Door" at 10:00 share a group, so channel names are matched after
        // trimming. The id is the earliest start, a dash, the latest end, a space and the first
        // result's name untrimmed, which gives two spaces before Door.
        assertEquals("09:00:00-10:00:59  Door ", door.id);
        assertEquals(2, door.items.size());
        // The first group of each day is selected, while the second group of the same day is not.
        assertTrue(door.selected);
        assertEquals("2024-01-05", view.resultGroups.get(1).name);
        assertFalse(view.resultGroups.get(1).selected);
        assertEquals("2024-01-06", view.resultGroups.get(2).name);
        assertTrue(view.resultGroups.get(2).selected);
    }

    private static ServerMessage.TargetList.Target person(String name, String... channels) {
        ServerMessage.TargetList.Target target = new ServerMessage.TargetList.Target();
        target.name = name;
        for (String id : channels) {
            ServerMessage.TargetList.TargetChannel channel = new ServerMessage.TargetList.TargetChannel();
            channel.id = id;
            target.channels.add(channel);
        }
        return target;
    }

    @Test
    public void aPersonListedTwiceIsKeptOnceWithTheChannelsOfBoth() {
        view.nameDataList = new ArrayList<>(Arrays.asList(person("Alice", "1"), person("Bob", "2"), person("Alice", "2", "1", "3")));
        // Alice's channels 1, then 2, 1 and 3 merge into 1, 2, 3 on her first entry, dropping the
        // repeated 1 and keeping first-seen order. Bob keeps his single channel.
        ArrayList<ServerMessage.TargetList.Target> merged = view.mergeDuplicateTargets();

        assertEquals(2, merged.size());
        List<String> channels = new ArrayList<>();
        for (ServerMessage.TargetList.TargetChannel channel : merged.get(0).channels) {
            channels.add(channel.id);
        }
        assertEquals(Arrays.asList("1", "2", "3"), channels);
        assertEquals(1, merged.get(1).channels.size());
        // a name matching no person gives back the whole list
        assertSame(view.nameDataList, view.filterByName(view.nameDataList, "Carol"));
    }
}
