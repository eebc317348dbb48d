package alveria;

import static alveria.Help.call;
import static alveria.Help.fresh;
import static alveria.Help.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;

import branovo.OnUserListener;
import branovo.UploadFileCallback;
import branovo.UploadLogProgress;

public class UsersFilesTest {
    @Test
    public void usersInfoAndSelfInfo() {
        String a = fresh("a");
        String b = fresh("b");
        Help.signIn(b);
        List<String> events = new ArrayList<>();
        LoginMgr ma = Help.signIn(a);
        ma.setUserListener(record(OnUserListener.class, events));
        JSONArray found = call(cb -> Alveria.getUsersInfo(cb, "op", new JSONArray(List.of(b, "nobody")).toString())).arr();
        assertEquals(1, found.length());
        assertEquals(b, found.getJSONObject(0).getString("nickname"));
        Alveria.setSelfInfo(call(cb -> { }), "op", "{\"nickname\":\"Ann\"}");
        assertTrue(events.get(0).startsWith("onSelfInfoUpdated"));
        assertEquals("Ann", call(cb -> Alveria.getSelfUserInfo(cb, "op")).obj().getString("nickname"));
        assertEquals(1001, call(cb -> Alveria.getUsersInfo(cb, "op", "not json")).code);
    }

    @Test
    public void subscriberHearsStatusChange() {
        String a = fresh("a");
        String b = fresh("b");
        LoginMgr mb = Help.signIn(b);
        List<String> events = new ArrayList<>();
        LoginMgr ma = Help.signIn(a);
        ma.setUserListener(record(OnUserListener.class, events));
        String list = new JSONArray(List.of(b)).toString();
        assertEquals(1, call(cb -> Alveria.subscribeUsersStatus(cb, "op", list)).arr().getJSONObject(0).getInt("status"));
        mb.exit();
        assertEquals("onUserStatusChanged {\"userID\":\"" + b + "\",\"status\":0}", events.get(0));
        Alveria.unsubscribeUsersStatus(call(cb -> { }), "op", list);
        assertEquals("[]", call(cb -> Alveria.getSubscribeUsersStatus(cb, "op")).data);
    }

    @Test
    public void commandsAddUpdateDelete() {
        List<String> events = new ArrayList<>();
        Help.signIn(fresh("a")).setUserListener(record(OnUserListener.class, events));
        Alveria.addUserCommand(call(cb -> { }), "op", 1, "x", "v1");
        Alveria.addUserCommand(call(cb -> { }), "op", 1, "x", "v2");
        assertTrue(events.get(0).startsWith("onUserCommandAdd") && events.get(1).startsWith("onUserCommandUpdate"));
        assertEquals("v2", call(cb -> Alveria.getAllUserCommands(cb, "op", 1)).arr().getJSONObject(0).getString("value"));
        assertEquals("", call(cb -> Alveria.deleteUserCommand(cb, "op", 1, "x")).data);
        assertEquals(1003, call(cb -> Alveria.deleteUserCommand(cb, "op", 1, "x")).code);
    }

    @Test
    public void uploadStoresOnceAndOpens() throws Exception {
        LoginMgr m = Help.signIn(fresh("a"));
        Path file = Files.createTempFile("up", ".txt");
        Files.writeString(file, fresh("content"));
        String args = "{\"filePath\":\"" + file + "\",\"name\":\"f\",\"uuid\":\"" + fresh("u") + "\"}";
        List<String> first = new ArrayList<>();
        List<String> second = new ArrayList<>();
        String url = call(cb -> Alveria.uploadFile(cb, "op", args, record(UploadFileCallback.class, first))).obj().getString("url");
        Alveria.uploadFile(call(cb -> { }), "op", args, record(UploadFileCallback.class, second));
        assertTrue(first.get(first.size() - 1).endsWith(" 1") && second.get(second.size() - 1).endsWith(" 2"));
        assertEquals(Files.readString(file), Files.readString(Path.of(URI.create(url))));
        Alveria.checkResourceLoad(m, url);
        assertEquals(1001, call(cb -> Alveria.uploadFile(cb, "op", "{\"filePath\":\"/no/such\"}", null)).code);
        try {
            Alveria.checkResourceLoad(m, "/no/such");
            fail();
        } catch (Exception expected) {
            // can't be opened
        }
    }

    @Test
    public void uploadLogsHoldsTheLastLines() throws Exception {
        Help.signIn(fresh("a"));
        List<String> progress = new ArrayList<>();
        String url = call(cb -> Alveria.uploadLogs(cb, "op", 2, "head", record(UploadLogProgress.class, progress))).obj().getString("url");
        List<String> lines = Files.readAllLines(Path.of(URI.create(url)));
        assertEquals(List.of("head", "login", "uploadLogs"), List.of(lines.get(0), lines.get(1).split(" ")[1], lines.get(2).split(" ")[1]));
        assertEquals(1, progress.size());
    }
}
