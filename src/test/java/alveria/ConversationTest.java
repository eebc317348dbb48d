package alveria;

import static alveria.Help.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class ConversationTest {
    @Test
    public void listOrderHidingAndSearch() {
        String b = fresh("b");
        String c = fresh("c");
        signIn(b);
        signIn(c);
        signIn(fresh("a"));
        String g = call(cb -> Alveria.createGroup(cb, "op", "{}")).obj().getString("groupID");
        String ab = call(cb -> Alveria.getOneConversation(cb, "op", 1, b)).obj().getString("conversationID");
        String ac = call(cb -> Alveria.getOneConversation(cb, "op", 1, c)).obj().getString("conversationID");
        Alveria.getOneConversation(call(cb -> { }), "op", 2, g);
        assertEquals(ac, Alveria.getConversationIDBySessionType(c, "1", 1));
        Alveria.pinConversation(call(cb -> { }), "op", ab, true);
        Alveria.setConversationDraft(call(cb -> { }), "op", ac, "later");
        Alveria.hideConversation(call(cb -> { }), "op", "group_" + g);
        assertEquals(ab + "," + ac, call(cb -> Alveria.getAllConversationList(cb, "op")).each("conversationID"));
        assertEquals(ac, call(cb -> Alveria.getConversationListSplit(cb, "op", 1, 5)).each("conversationID"));
        assertEquals(ac, call(cb -> Alveria.searchConversation(cb, "op", "{\"keywordList\":[\"" + c + "\"]}")).each("conversationID"));
        assertEquals(1003, call(cb -> Alveria.getOneConversation(cb, "op", 1, "nobody")).code);
    }

    @Test
    public void settingsAndMistakes() {
        String b = fresh("b");
        signIn(b);
        signIn(fresh("a"));
        String ab = call(cb -> Alveria.getOneConversation(cb, "op", 1, b)).obj().getString("conversationID");
        Alveria.setConversationRecvMessageOpt(call(cb -> { }), "op", list(ab), 2);
        assertEquals("2", call(cb -> Alveria.getConversationRecvMessageOpt(cb, "op", list(ab))).each("recvMsgOpt"));
        assertEquals(1003, call(cb -> Alveria.setConversationEx(cb, "op", "nope", "x")).code);
        assertEquals("", Alveria.getConversationIDBySessionType(b, "3", 1));
    }
}
