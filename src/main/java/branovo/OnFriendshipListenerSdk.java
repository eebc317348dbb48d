package branovo;

/**
 * friendship listener of the sdk (no methods)
 */
public interface OnFriendshipListenerSdk {
}
