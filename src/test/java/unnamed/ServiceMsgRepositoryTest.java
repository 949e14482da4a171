/*
 * Exercises ServiceMsgRepository's message list and read-status calls against a
 * service-messages.json placed in the folder the system property "stubs.data" names. call adapts a
 * DataCallback into a CompletableFuture, so each step blocks up to 5 s and then compares either
 * the data or a "code msg" string. The single test reads pages, marks one message read, checks the
 * change in later pages and in the file, then checks three failures.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * The service messages as a message centre would use them (no screen of the first commit does):
 * a page of the account's messages, one marked read, which the cloud stand-in keeps.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceMsgRepositoryTest {
    private final ServiceMsgRepository repository = new ServiceMsgRepository();

    @After
    public void tearDown() {
        System.clearProperty("stubs.data");
    }

    /** Completes with the data, or with "code msg" on failure. */
    private static <T> CompletableFuture<Object> call(java.util.function.Consumer<DataCallback<T>> request) {
        // Success and failure both complete the same future, so get never throws for a refused
        // call; failures arrive as strings, and callers cast the data.
        CompletableFuture<Object> answer = new CompletableFuture<>();
        request.accept(new DataCallback<T>() {
            @Override
            public void onSuccess(T data) {
                answer.complete(data);
            }

            @Override
            public void onFailure(int code, String msg) {
                answer.complete(code + " " + msg);
            }
        });
        return answer;
    }

    private ServiceMsgListBean page(String type, int pageNum) throws Exception {
        // Pages of two between 1000 and 5000: the data show these bounds are times, with m4 at 10
        // dropped and m1 at exactly 1000 kept.
        return (ServiceMsgListBean) call((DataCallback<ServiceMsgListBean> cb) ->
                repository.getServiceMsgList(type, 1000, 5000, pageNum, 2, cb)).get(5, TimeUnit.SECONDS);
    }

    @Test
    public void aPageOfMessagesAndOneMarkedRead() throws Exception {
        File data = Files.createTempDirectory("msgs").toFile();
        System.setProperty("stubs.data", data.getPath());
        Files.writeString(new File(data, "service-messages.json").toPath(), "["
                + "{\"msgId\":\"m1\",\"msgType\":\"system\",\"title\":\"Welcome\",\"content\":\"Hi\",\"time\":1000,\"status\":0},"
                + "{\"msgId\":\"m2\",\"msgType\":\"system\",\"title\":\"Upgrade\",\"content\":\"New\",\"time\":3000,\"status\":0},"
                + "{\"msgId\":\"m3\",\"msgType\":\"share\",\"title\":\"Shared\",\"content\":\"Cam\",\"time\":2000,\"status\":0},"
                + "{\"msgId\":\"m4\",\"msgType\":\"system\",\"title\":\"Old\",\"content\":\"\",\"time\":10,\"status\":0}]");
        // Worked through: m1, m2 and m3 fall in the window; newest first gives m2 (3000), m3
        // (2000), m1 (1000), so page 1 holds m2 and m3 and page 2 starts with m1. An empty type
        // takes every type, while "system" leaves m1 and m2.
        ServiceMsgListBean first = page("", 1);
        assertEquals(3, first.total);
        assertEquals("m2", first.list.get(0).msgId);
        assertEquals("Shared", first.list.get(1).title);
        assertEquals("m1", page("", 2).list.get(0).msgId);
        assertEquals(2, page("system", 1).total);

        // A successful status change hands the callback null.
        assertEquals(null, call((DataCallback<String> cb) -> repository.setServiceMsgStatus(Arrays.asList("m2"),
                ServiceMsgListBean.STATUS_READ, cb)).get(5, TimeUnit.SECONDS));
        assertEquals(ServiceMsgListBean.STATUS_READ, page("", 1).list.get(0).status);
        assertEquals(ServiceMsgListBean.STATUS_UNREAD, page("", 1).list.get(1).status);
        // The change is written back to the file, with the entry's fields kept in their order and
        // status set to 1.
        assertTrue(Files.readString(new File(data, "service-messages.json").toPath()).contains("\"msgId\":\"m2\",\"msgType\":\"system\",\"title\":\"Upgrade\",\"content\":\"New\",\"time\":3000,\"status\":1"));

        assertEquals("7404 no such message", call((DataCallback<String> cb) -> repository.setServiceMsgStatus(
                Arrays.asList("m9"), ServiceMsgListBean.STATUS_READ, cb)).get(5, TimeUnit.SECONDS));
        assertTrue(((String) call((DataCallback<String> cb) -> repository.setServiceMsgStatus(null, 1, cb))
                .get(5, TimeUnit.SECONDS)).startsWith("-1 "));
        // Cleared here so the list call finds no folder and reports the missing cloud data for its
        // action path.
        System.clearProperty("stubs.data");
        assertEquals("-1 no cloud data for /sdk/GetServiceMsgList", call((DataCallback<ServiceMsgListBean> cb) ->
                repository.getServiceMsgList("", 0, 1, 1, 2, cb)).get(5, TimeUnit.SECONDS));
    }
}
