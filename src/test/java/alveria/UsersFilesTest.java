package alveria;

import static alveria.Help.*;
import static org.junit.Assert.*;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import branovo.OnUserListener;
import branovo.UploadFileCallback;
import branovo.UploadLogProgress;

public class UsersFilesTest {
    @Test
    public void usersInfoAndSelfInfo() {
        String b = fresh("b");
        signIn(b);
        List<String> events = new ArrayList<>();
        signIn(fresh("a")).setUserListener(record(OnUserListener.class, events));
        assertEquals(b, call(cb -> Alveria.getUsersInfo(cb, "op", list(b, "nobody"))).each("nickname"));
        Alveria.setSelfInfo(call(cb -> { }), "op", "{\"nickname\":\"Ann\"}");
        assertTrue(events.get(0).startsWith("onSelfInfoUpdated"));
        assertEquals("Ann", call(cb -> Alveria.getSelfUserInfo(cb, "op")).obj().getString("nickname"));
        assertEquals(1001, call(cb -> Alveria.getUsersInfo(cb, "op", "not json")).code);
    }

    @Test
    public void subscriberHearsStatusChange() {
        String b = fresh("b");
        LoginMgr mb = signIn(b);
        List<String> events = new ArrayList<>();
        signIn(fresh("a")).setUserListener(record(OnUserListener.class, events));
        assertEquals("1", call(cb -> Alveria.subscribeUsersStatus(cb, "op", list(b))).each("status"));
        mb.exit();
        assertEquals("onUserStatusChanged {\"userID\":\"" + b + "\",\"status\":0}", events.get(0));
        Alveria.unsubscribeUsersStatus(call(cb -> { }), "op", list(b));
        assertEquals("[]", call(cb -> Alveria.getSubscribeUsersStatus(cb, "op")).data);
    }

    @Test
    public void commandsAddUpdateDelete() {
        List<String> events = new ArrayList<>();
        signIn(fresh("a")).setUserListener(record(OnUserListener.class, events));
        Alveria.addUserCommand(call(cb -> { }), "op", 1, "x", "v1");
        Alveria.addUserCommand(call(cb -> { }), "op", 1, "x", "v2");
        assertTrue(events.get(0).startsWith("onUserCommandAdd") && events.get(1).startsWith("onUserCommandUpdate"));
        assertEquals("v2", call(cb -> Alveria.getAllUserCommands(cb, "op", 1)).each("value"));
        Alveria.deleteUserCommand(call(cb -> { }), "op", 1, "x");
        assertEquals(1003, call(cb -> Alveria.deleteUserCommand(cb, "op", 1, "x")).code);
    }

    @Test
    public void uploadStoresOnceAndOpens() throws Exception {
        LoginMgr m = signIn(fresh("a"));
        Path file = Files.writeString(Files.createTempFile("up", ".txt"), fresh("content"));
        String args = "{\"filePath\":\"" + file + "\",\"uuid\":\"u\"}";
        List<String> first = new ArrayList<>();
        List<String> second = new ArrayList<>();
        String url = call(cb -> Alveria.uploadFile(cb, "op", args, record(UploadFileCallback.class, first))).obj().getString("url");
        Alveria.uploadFile(call(cb -> { }), "op", args, record(UploadFileCallback.class, second));
        assertTrue(first.get(first.size() - 1).endsWith(" 1") && second.get(second.size() - 1).endsWith(" 2"));
        assertEquals(Files.readString(file), Files.readString(Path.of(URI.create(url))));
        Alveria.checkResourceLoad(m, url);
        assertEquals(1001, call(cb -> Alveria.uploadFile(cb, "op", "{\"filePath\":\"/no/such\"}", null)).code);
        assertThrows(Exception.class, () -> Alveria.checkResourceLoad(m, "/no/such"));
    }

    @Test
    public void uploadLogsHoldsTheLastLines() throws Exception {
        signIn(fresh("a"));
        List<String> progress = new ArrayList<>();
        String url = call(cb -> Alveria.uploadLogs(cb, "op", 2, "head", record(UploadLogProgress.class, progress))).obj().getString("url");
        List<String> lines = Files.readAllLines(Path.of(URI.create(url)));
        assertEquals("head login uploadLogs", lines.get(0) + " " + lines.get(1).split(" ")[1] + " " + lines.get(2).split(" ")[1]);
        assertEquals(1, progress.size());
    }
}
