/*
 * Feeds two pages of groups into InstantFindGroupAdapter through its find callback. It checks the
 * merged rows, the section titles, the paging listener and both directions of the
 * position-to-section mapping. An empty third page must then change nothing but what the listener
 * hears.
 */
package com.renlevik.adapter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import com.melrabex.chatroulette.structs.Group;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InstantFindGroupAdapterTest {

    /**
     * Ids and town names carry page.size() at the moment each group is added, so numbering runs on
     * within a page. page1 holds A0–A2, B3–B4 and C5–C14, and page2 holds C0–C1 and D2, which
     * gives the section titles checked below.
     */
    private static void add(List<Group> page, String area, int n) throws Exception {
        for (int i = 0; i < n; i++) {
            page.add(Group.createFromJSON(new JSONObject().put("_id", area + page.size()).put("h", "1")
                    .put("n", area).put("st", 0).put("ta", 0).put("tc", 0).put("c", "US")
                    .put("lc", new JSONArray().put(-122.0).put(37.0)).put("li", area).put("ln", "town " + area + page.size())));
        }
    }

    @Test
    public void sectionsAcrossPagesAndTheirMapping() throws Exception {
        final InstantFindGroupAdapter adapter = new InstantFindGroupAdapter(Robolectric.buildActivity(Activity.class).setup().get());
        final List<String> paging = new ArrayList<>();
        adapter.setHasMorePagesListener(new AmazingAdapterNew.HasMorePagesListener() {
            public void mayHaveMorePages() { paging.add("more"); }
            public void noMorePages() { paging.add("none"); }
        });
        // admin areas A (3), B (2), C (10) fill the first page; C (2 more) and D (1) the second
        final List<Group> page1 = new ArrayList<>(), page2 = new ArrayList<>();
        add(page1, "A", 3);
        add(page1, "B", 2);
        add(page1, "C", 10);
        add(page2, "C", 2);
        add(page2, "D", 1);
        // Both pages go through the same callback a search reply would use, the second appended
        // after the first.
        adapter.mGroupFindCallback.updateList(0, page1, null);
        adapter.mGroupFindCallback.updateList(0, page2, null);
        // That is 15 rows from the first page plus 3 from the second.
        assertEquals(18, adapter.getItemCount());
        // a section is titled by its first group's town; C goes on across the page break
        assertArrayEquals(new String[]{"town A0", "town B3", "town C5", "town D2"}, adapter.getSections());
        // The listener heard "more" after the first page and "none" after the second.
        assertEquals(List.of("more", "none"), paging);
        assertSame(page1.get(4), adapter.getItem(4));
        // Position 16 is 15 + 1, the second group of page2; position 18, one past the end, has no
        // item.
        assertSame(page2.get(1), adapter.getItem(16));
        assertNull(adapter.getItem(18));
        // Index p is the position; 18, one past the last row, maps to no section.
        final int[] sectionOf = {0, 0, 0, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 3, -1};
        for (int p = 0; p < sectionOf.length; p++) assertEquals("position " + p, sectionOf[p], adapter.getSectionForPosition(p));
        // Section 4 does not exist and maps to 17, the start of the last section, just as section
        // -1 maps to 0.
        final int[] start = {0, 0, 3, 5, 17, 17}; // sections -1 to 4: out of range gives the nearest
        for (int i = 0; i < start.length; i++) assertEquals("section " + (i - 1), start[i], adapter.getPositionForSection(i - 1));
        // an empty page keeps the rows and stops paging
        adapter.mGroupFindCallback.updateList(0, new ArrayList<>(), null);
        assertEquals(18, adapter.getItemCount());
        assertEquals(List.of("more", "none", "none"), paging);
    }
}
