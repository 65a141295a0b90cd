/*
 * Player lifecycle contract: state constants, seeking, looping, start and stop, plus control
 * lookup inherited from ControlProvider.
 */
package app.media2;

public interface Player extends ControlProvider {
    /**
     * The states go up in steps of 100 from UNREALIZED to STARTED, and CLOSED is 0.
     */
    int CLOSED = 0;
    int UNREALIZED = 100;
    int REALIZED = 200;
    int PREFETCHED = 300;
    int STARTED = 400;

    public int getState();

    public long setMediaTime(long now);

    public void realize();

    public void setLoopCount(int loopCount);

    public void addPlayerListener(PlayerListener listener);

    public void prefetch();

    public void removePlayerListener(PlayerListener listener);

    public void start();

    public void stop();

    public void deallocate();

    public void close();
}
