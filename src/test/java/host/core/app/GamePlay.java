package host.core.app;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import app.menu.UiManager;

import java.io.File;
import java.io.FileOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the game in its activity and plays it as a person would: keys and taps through the view,
 * in real time while the game loop runs. Keys: U D L R (d-pad), F (fire), S1 S2 (soft keys),
 * 0-9 * #, T<x>,<y> (a tap at x,y of the 240x320 screen), W<ms> (wait).
 */
public class GamePlay {
    public final ActivityController<MidletActivity> controller;
    public final MidletActivity activity;
    private final View view;

    public GamePlay() {
        controller = Robolectric.buildActivity(MidletActivity.class).setup();
        activity = controller.get();
        view = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // The game gets 600 ms to draw its first frames before any input.
        waitMs(600);
    }

    /** Lets the game loop run for ms milliseconds, handling what it posts to the main thread. */
    public void waitMs(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            // idle() runs what was posted to the main thread. The 20 ms sleep lets the game loop
            // thread run in between.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        } while (System.currentTimeMillis() < end);
        // A final idle() handles what was posted during the last sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the game run until the condition holds, for at most ms milliseconds. */
    public boolean waitUntil(java.util.function.BooleanSupplier condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            waitMs(50);
        }
        // The condition is checked again after the deadline. False means it timed out.
        return condition.getAsBoolean();
    }

    /** Waits until the game has taken the tap and the party has stood still for half a second (at most 15 s), as after a tap walk. */
    public void settle() {
        game.Game2 field = game.Game2.getInstance();
        game.Party party = field.party;
        // This waits for at most 60 × 250 ms = 15 s. Two still checks in a row mean 500 ms without
        // movement. pointerX < 0 means the tap has been taken.
        for (int n = 0, still = 0; n < 60 && still < 2; n++) {
            int x = party.posX;
            int y = party.posY;
            waitMs(250);
            still = x == party.posX && y == party.posY && field.pointerX < 0 ? still + 1 : 0;
        }
    }

    public void play(String keys) {
        // An empty string splits to one empty key, which is skipped.
        for (String key : keys.trim().split("\\s+")) {
            if (key.length() > 0) {
                press(key);
            }
        }
    }

    public void press(String key) {
        if (key.charAt(0) == 'W') {
            waitMs(Long.parseLong(key.substring(1)));
        } else if (key.charAt(0) == 'T') {
            String[] at = key.substring(1).split(",");
            tap(Integer.parseInt(at[0]), Integer.parseInt(at[1]));
        } else {
            int code = androidKey(key);
            view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            // The key stays down 250 ms, so the game loop sees it pressed before the release.
            waitMs(250);
            view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
            waitMs(250);
        }
    }

    public void tap(int x, int y) {
        // The integer division keeps the scale whole. For a 720 × 1280 view: min(3, 4) = 3, so vx
        // = 3x and vy = 160 + 3y.
        float scale = view.getWidth() / 240 < view.getHeight() / 320 ? view.getWidth() / 240 : view.getHeight() / 320;
        // Views smaller than 240 × 320 get scale 1, and their offset turns negative.
        scale = Math.max(1, scale);
        float vx = (view.getWidth() - 240 * scale) / 2 + x * scale;
        float vy = (view.getHeight() - 320 * scale) / 2 + y * scale;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, vx, vy, 0));
        waitMs(250);
        // Up shares the down time and comes 100 ms later, so it ends the same touch.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, vx, vy, 0));
        waitMs(250);
    }

    private static int androidKey(String key) {
        switch (key) {
            case "U": return KeyEvent.KEYCODE_DPAD_UP;
            case "D": return KeyEvent.KEYCODE_DPAD_DOWN;
            case "L": return KeyEvent.KEYCODE_DPAD_LEFT;
            case "R": return KeyEvent.KEYCODE_DPAD_RIGHT;
            case "F": return KeyEvent.KEYCODE_DPAD_CENTER;
            case "S1": return KeyEvent.KEYCODE_SOFT_LEFT;
            case "S2": return KeyEvent.KEYCODE_SOFT_RIGHT;
            case "*": return KeyEvent.KEYCODE_STAR;
            case "#": return KeyEvent.KEYCODE_POUND;
        }
        if (key.length() == 1 && Character.isDigit(key.charAt(0))) {
            // The digit key codes are consecutive from KEYCODE_0.
            return KeyEvent.KEYCODE_0 + key.charAt(0) - '0';
        }
        throw new IllegalArgumentException("Unknown key " + key);
    }

    /** The .ui page on top, or null when none is open. */
    public String page() {
        // The path is relative to the working directory. A missing directory gives null, and the
        // method then returns null.
        String[] pages = new File("src/main/resources/data/ui").list();
        for (int i = 0; pages != null && i < pages.length; i++) {
            if (UiManager.getInstance().isLastPage("/data/ui/" + pages[i])) {
                return pages[i];
            }
        }
        return null;
    }

    public File screenshot(String name) throws Exception {
        // The file is written under target/, which must already exist.
        File file = new File("target/" + name);
        Bitmap frame = activity.getFrame();
        synchronized (frame) {
            FileOutputStream out = new FileOutputStream(file);
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        }
        return file;
    }
}
