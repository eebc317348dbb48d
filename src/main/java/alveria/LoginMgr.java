/*
 * Java proxy for a native login manager object, identified by refnum and kept alive through go.Seq
 * reference tracking. The public constructor allocates a new native object, while the package
 * constructor wraps a refnum that already exists. Apart from incRefnum, equals, hashCode and
 * toString, every method is native and acts on that object.
 */
package alveria;

import go.Seq;

import java.util.Arrays;

import branovo.OnAdvancedMsgListener;
import branovo.OnBatchMsgListener;
import branovo.OnConversationListener;
import branovo.OnCustomBusinessListener;
import branovo.OnFriendshipListener;
import branovo.OnGroupListener;
import branovo.OnMessageKvInfoListener;
import branovo.OnSignalingListener;
import branovo.OnUserListener;

/**
 * if you use singleton mode show in the example, please set GetUserForSDK and SetUserForSDK functions
 */
public final class LoginMgr implements Seq.Proxy {
    static {
        // Makes sure the Alveria static initializer, and with it the bridge setup, has run before
        // a LoginMgr is built or used.
        Alveria.touch();
    }

    /**
     * Handle into the native object table; because it is final, a proxy never switches to another
     * object.
     */
    private final int refnum;

    @Override public final int incRefnum() {
        // Raises the native reference count for this refnum before handing the same number back to
        // the bridge.
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    public LoginMgr() {
        // Allocates first and then tracks, so only a refnum returned by the native side gets
        // registered.
        this.refnum = __NewLoginMgr();
        Seq.trackGoRef(refnum, this);
    }

    private static native int __NewLoginMgr();

    /**
     * Wraps a refnum the native side already holds, without allocating a new object.
     */
    LoginMgr(int refnum) {
        this.refnum = refnum;
        Seq.trackGoRef(refnum, this);
    }

    public native void setUserListener(OnUserListener listener);

    public native void setFriendListener(OnFriendshipListener listener);

    public native void setAdvancedMsgListener(OnAdvancedMsgListener listener);

    public native void setBatchMsgListener(OnBatchMsgListener listener);

    public native void setConversationListener(OnConversationListener listener);

    public native void setGroupListener(OnGroupListener listener);

    public native void setMessageKvInfoListener(OnMessageKvInfoListener listener);

    public native void setCustomBusinessListener(OnCustomBusinessListener listener);

    public native OnConversationListener conversationListener();

    public native OnAdvancedMsgListener advancedMsgListener();

    public native OnBatchMsgListener batchMsgListener();

    public native OnFriendshipListener friendListener();

    public native OnGroupListener groupListener();

    public native OnMessageKvInfoListener msgKvListener();

    public native OnUserListener userListener();

    public native OnCustomBusinessListener businessListener();

    public native OnSignalingListener signalingListener();

    public native void unInitSDK();

    public native String getLoginUserID();

    public native String getToken();

    public native void exit();

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof LoginMgr)) {
            return false;
        }
        // no exported fields to compare
        return true;
    }

    @Override
    public int hashCode() {
        // Hashing an empty array gives 1, so every LoginMgr has the hash 1, which matches equals
        // treating all instances as equal.
        return Arrays.hashCode(new Object[] {
    });
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("LoginMgr").append("{");
        b.append("}");
        return b.toString();
    }
}
