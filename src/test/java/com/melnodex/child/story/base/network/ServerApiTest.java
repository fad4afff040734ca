/*
 * Drives the program's request builders, request factory and parsers against the local content
 * server and compares the answers with the server's own data file. Asynchronous GETs are awaited
 * by idling the main looper until a callback fires, while POSTs are read straight after their
 * call. The tests share the static server and the app's preferences. The cache test stops the
 * server and restarts it in finally, so the tests after it can still reach the server.
 */
package com.melnodex.child.story.base.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.melnodex.base.utils.PrefUtils;
import com.melnodex.child.games.babysong.model.BaseModel;
import com.melnodex.child.games.babysong.model.VideoAlbum;
import com.melnodex.child.games.babysong.utils.JsonUtils;
import com.melnodex.child.story.LocalServers;
import com.melnodex.child.story.base.http.HttpResult;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.parser.CommonBeanParser;
import com.melnodex.child.story.data.parser.ObjectPagedParser;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.core.utils.JsonUtils2;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import contentserver.ContentServer;

/** The program's requests and parsers against the content server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServerApiTest {

    /**
     * Runs once for the class, so the server on port 80 and the local fallback IPs are up before
     * any request.
     */
    @BeforeClass
    public static void servers() throws Exception {
        LocalServers.start();
    }

    /**
     * Polls for up to 20 s, idling the main looper on each round so that callbacks posted there
     * run. The final idle flushes anything queued after done turned true. On timeout it returns
     * quietly and leaves the caller's asserts to fail.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A GET as the program sends it (cache off), answered through its RemoteListener. */
    static JSONObject get(RequestParams params) throws InterruptedException {
        AtomicReference<JSONObject> reply = new AtomicReference<>();
        AtomicReference<HttpResult> error = new AtomicReference<>();
        params.setCacheKey("");
        JsonRequestFactory.createJsonObjectRequest().enqueueRemote(params,
                new NetworkCallbacks.EmptyRemoteListener<JSONObject>() {
                    @Override
                    public void onRemote(JSONObject json) {
                        reply.set(json);
                    }
                }, error::set);
        // The wait ends on either callback, so a failure stops it at once instead of running out
        // the 20 s.
        await(() -> reply.get() != null || error.get() != null);
        // The URL in the message shows which request failed. A timeout with neither callback
        // passes this check and returns null.
        assertNull("request failed: " + params.getUrl(), error.get());
        return reply.get();
    }

    /** A POST over the encrypted form, answered through the program's JsonObjectParser. */
    static JSONObject post(RequestParams params) {
        AtomicReference<JSONObject> reply = new AtomicReference<>();
        // No looper wait follows, so reply is read as soon as the call returns. The empty lambda
        // drops failures, and a failed post returns null.
        JsonRequestFactory.createJsonRequest().executeSync(params, null, false,
                new NetworkCallbacks.EmptyRemoteListener<JSONObject>() {
                    @Override
                    public void onRemote(JSONObject json) {
                        reply.set(json);
                    }
                }, result -> { }, true);
        return reply.get();
    }

    /** Names of the data file's items directly under a parent, in file order. */
    static List<String> dataNames(int parent) throws Exception {
        List<String> names = new ArrayList<>();
        // The data file is read relative to the working directory. Its columns are tab-separated,
        // with the parent id in the second column and the name in the fourth.
        for (String line : Files.readAllLines(Paths.get("stubs/server/content.tsv"))) {
            String[] f = line.split("\t");
            // Skips comment lines and rows with fewer than four columns, and matches the parent as
            // text.
            if (!line.startsWith("#") && f.length > 3 && f[1].equals(String.valueOf(parent))) {
                names.add(f[3]);
            }
        }
        return names;
    }

    static List<String> names(List<VideoAlbum> albums) {
        List<String> names = new ArrayList<>();
        for (VideoAlbum album : albums) {
            names.add(album.name);
        }
        return names;
    }

    @Test
    public void categoryListComesPageByPage() throws Exception {
        // The data file must hold exactly three children of 38, so a page size of 2 splits them
        // into 2 and then 1.
        List<String> expected = dataNames(38);
        assertEquals(3, expected.size());

        BaseModel<Object, VideoAlbum> first = JsonUtils.parseBaseModel(
                get(ServerApi.getCategoryList(38, 0, 2)).toString(), VideoAlbum.class);
        // Page index 0 with size 2 must give the first two names in file order, with more still to
        // come.
        assertEquals(expected.subList(0, 2), names(first.list.data));
        assertTrue(first.list.hasmore);
        // Picture paths come back already prefixed with the reply's cdnhost.
        assertTrue(first.list.data.get(0).pic.startsWith(first.cdnhost));

        BaseModel<Object, VideoAlbum> second = JsonUtils.parseBaseModel(
                get(ServerApi.getCategoryList(38, 1, 2)).toString(), VideoAlbum.class);
        // Page index 1 holds only the third item, and hasmore is false because nothing follows it.
        assertEquals(expected.subList(2, 3), names(second.list.data));
        assertFalse(second.list.hasmore);
    }

    /** The titles of every section of a search, parsed as SearchResultFragment2 parses them. */
    static List<String> searchTitles(String keyword) throws Exception {
        // Reads only the first page (0) of the search.
        JSONObject result = get(ServerApi.searchByKeyword(keyword, 0));
        String host = JsonUtils2.getString(result, "cdnhost", "");
        List<String> titles = new ArrayList<>();
        // The reply's list is an array of sections, each with its own list. Every item is parsed
        // with the cdnhost from the top of the reply.
        JSONArray sections = result.getJSONArray("list");
        for (int i = 0; i < sections.length(); i++) {
            PagedList<CommonBean> beans = new ObjectPagedParser<CommonBean>().parseList(
                    sections.getJSONObject(i), "list", CommonBeanParser.withHost(host), null, null);
            for (CommonBean bean : beans) {
                titles.add(bean.title);
            }
        }
        return titles;
    }

    @Test
    public void keywordSearchFindsTheMatchingItems() throws Exception {
        List<String> titles = searchTitles("frog");
        assertTrue(titles.contains("Hoppy Frog Dance"));
        for (String title : titles) {
            // Every title must contain the keyword, ignoring case, so an unrelated item in any
            // section fails the test.
            assertTrue(title, title.toLowerCase().contains("frog"));
        }
        // A keyword that matches nothing must yield no titles at all.
        assertTrue(searchTitles("zzzz").isEmpty());
    }

    @Test
    public void userRegistersAndLogsInOverTheEncryptedForm() {
        // The user starts with uid 0. Registering must give back a positive uid and keep the name.
        DuoUser newcomer = new DuoUser(0, "open-1", "union-1", "Tester", "wx");
        JSONObject registered = post(ServerApi.registerUser(newcomer));
        assertNotNull(registered);
        assertEquals(200, JsonUtils2.getInt(registered, "retCode", 0));
        DuoUser user = DuoUser.fromJson(JsonUtils2.getJSONObject(registered, "user"));
        assertTrue(user.getUid() > 0);
        assertEquals("Tester", user.getName());

        // Logging in with the user as registered must return the same uid.
        JSONObject loggedIn = post(ServerApi.login(user));
        assertEquals(200, JsonUtils2.getInt(loggedIn, "retCode", 0));
        assertEquals(user.getUid(), DuoUser.fromJson(JsonUtils2.getJSONObject(loggedIn, "user")).getUid());
    }

    @Test
    public void aRejectedRefreshSignsTheUserOut() throws Exception {
        // Writes a user with uid 987654, which the server has never registered, into the
        // preference that load reads.
        PrefUtils.putString("key_cur_user", new DuoUser(987654, "open-x", "union-x", "Ghost", "wx").toString());
        UserManager users = UserManager.getInstance();
        users.load(RuntimeEnvironment.getApplication());
        assertNotNull(users.getCurrentUser());

        users.refreshUser(null);
        // The refresh for this unknown user fails, and the program then clears the in-memory user.
        await(() -> users.getCurrentUser() == null);
        assertNull(users.getCurrentUser());
        // The saved user is emptied rather than removed; if it were removed, the default x would
        // come back here.
        assertEquals("", PrefUtils.getString("key_cur_user", "x"));
    }

    @Test
    public void aFailedRequestTakesTheErrorPathAndFallsBackToItsCache() throws Exception {
        // The first pass, with the server up, gives this request's params an answer that a later
        // failure can fall back to.
        RequestParams cached = ServerApi.getCategoryList(39, 0, 30);
        AtomicReference<JSONObject> first = new AtomicReference<>();
        JsonRequestFactory.createJsonObjectRequest().enqueueCacheable(cached,
                new NetworkCallbacks.EmptyResultListener<JSONObject>(), false,
                new NetworkCallbacks.EmptyRemoteListener<JSONObject>() {
                    @Override
                    public void onRemote(JSONObject json) {
                        first.set(json);
                    }
                }, result -> { });
        await(() -> first.get() != null);
        assertNotNull(first.get());

        // With the server stopped, every request below fails, so only the error and fallback paths
        // run.
        ContentServer.stop();
        try {
            AtomicReference<JSONObject> fromCache = new AtomicReference<>();
            AtomicReference<HttpResult> error = new AtomicReference<>();
            // Builds a new params object for the same category and page, so the fallback is found
            // from the request's content, not from the earlier object.
            JsonRequestFactory.createJsonObjectRequest().enqueueCacheable(ServerApi.getCategoryList(39, 0, 30),
                    new NetworkCallbacks.EmptyResultListener<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject json) {
                            fromCache.set(json);
                        }
                    }, false, null, error::set);
            await(() -> error.get() != null);
            assertNotNull(error.get());
            assertFalse(error.get().isSuccess());
            // The fallback must equal the first live reply exactly, compared as JSON text.
            assertEquals(first.get().toString(), fromCache.get().toString());

            AtomicReference<HttpResult> uncached = new AtomicReference<>();
            AtomicReference<Boolean> empty = new AtomicReference<>();
            // Category 26, page 5 was never fetched, so no fallback exists and onEmpty fires along
            // with the error.
            JsonRequestFactory.createJsonObjectRequest().enqueueCacheable(ServerApi.getCategoryList(26, 5, 30),
                    new NetworkCallbacks.EmptyResultListener<JSONObject>() {
                        @Override
                        public void onEmpty() {
                            empty.set(true);
                        }
                    }, false, null, uncached::set);
            await(() -> uncached.get() != null);
            assertNotNull(uncached.get());
            assertEquals(Boolean.TRUE, empty.get());
        } finally {
            // Restarts the server in finally, because the other tests in this class share it;
            // start also sets the fallback IPs again.
            LocalServers.start();
        }
    }
}
