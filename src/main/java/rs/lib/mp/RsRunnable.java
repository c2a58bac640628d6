package rs.lib.mp;

/**
 * Work handed to a call that runs it later.
 */
public abstract class RsRunnable implements Runnable {
}
