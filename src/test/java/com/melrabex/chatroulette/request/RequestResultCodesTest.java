/*
 * Pins the result codes that a list request and a single-item request return when a reply is
 * malformed, lacks a field, carries an error code, or needs a session that isn't there. Each
 * helper queues one reply on a fresh LineServer and then calls getJSONResult, which makes the
 * request and returns its code. The URL and a null session id are reset before every test.
 */
package com.melrabex.chatroulette.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renlevik.instant.Instant;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The codes IRequestIter and IRequestLine give for replies the stand-in never sends. */
@RunWith(RobolectricTestRunner.class)
public class RequestResultCodesTest {

    private LineServer lines;

    @Before
    public void start() throws Exception {
        lines = new LineServer();
        Instant.URL_INSTANT = lines.url();
        // With no session id, requests that need one answer 103 without reaching the server, as
        // both tests check.
        IRequest.sSessionId = null;
    }

    @After
    public void stop() {
        lines.stop();
    }

    private int groupSearch(String reply) {
        lines.replies.add(reply);
        return new GroupSearchNearbyInstantReq(0, -1, "US", null).getJSONResult();
    }

    private int groupProfile(String reply) throws Exception {
        lines.replies.add(reply);
        return new GroupGetProfileInstantReq("5001").getJSONResult();
    }

    @Test
    public void listRequestCodes() {
        // Text that isn't JSON, a reply without "r" and one without "d" all come back as 888 here.
        assertEquals(888, groupSearch("not json"));
        assertEquals(888, groupSearch("{\"r\":0}"));
        assertEquals(888, groupSearch("{\"d\":[]}"));
        final GroupSearchNearbyInstantReq req = new GroupSearchNearbyInstantReq(0, -1, "US", null);
        // A non-zero "r" is returned as is and its rows are not kept, so the result list stays
        // empty.
        lines.replies.add("{\"r\":153,\"d\":[{\"_id\":\"1\"}]}");
        assertEquals(153, req.getJSONResult());
        assertTrue(req.getResultList().isEmpty());
        // a request that needs a session fails without asking while there is none
        final IRequestIter<JSONObject> needsSession = new IRequestIter<JSONObject>(true) {
            @Override
            protected JSONObject getItem(JSONObject json) {
                return json;
            }

            @Override
            protected String getRequestURL() {
                return lines.url() + "aq";
            }
        };
        // An unchanged query count proves no HTTP call was made.
        final int asked = lines.queries.size();
        assertEquals(103, needsSession.getJSONResult());
        assertEquals(asked, lines.queries.size());
    }

    @Test
    public void lineRequestCodes() throws Exception {
        // For the single-item request, unreadable text gives 128 rather than 888; a missing "r"
        // still gives 888, and a set "r" is returned.
        assertEquals(128, groupProfile("not json"));
        assertEquals(888, groupProfile("{\"d\":{}}"));
        assertEquals(102, groupProfile("{\"r\":102}"));
        final int asked = lines.queries.size();
        assertEquals(103, new GroupGetProfileInstantReq("10021", "5001").getJSONResult());
        assertEquals(asked, lines.queries.size());
    }
}
