package gojni;

/**
 * Part of the stand-in for libgojni.
 */
final class Friends {
    private Friends() {}
}
