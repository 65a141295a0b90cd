/*
 * Hosts one midlet in an Android activity. onCreate fixes a 240x320 device and builds its fonts,
 * drawing surface, environment, file-backed record stores and frame bitmap. It then installs a
 * ContextSource that answers properties from /app.jad and finishes the activity when the midlet
 * ends, and finally builds the midlet class named in MIDlet-1. Resume, pause and destroy go to
 * whichever ContextBridge is registered at the time. A clip change on the surface paints the
 * current canvas into the frame; ScreenView draws that frame scaled and centred, and turns keys
 * and touches back into canvas input. The frame bitmap is the lock shared by painting and drawing.
 */
package host.core.app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import app.graphics.BitmapGraphics;
import app.graphics.CanvasPainter;
import app.graphics.DefaultEnvironment;
import app.graphics.TypefaceCache;
import app.storage.FileStoreBackend;
import app.ui.UiElement;
import app.ui.UiRoot;
import emulator.core.android.config.Settings;
import emulator.core.device.Graphics;
import emulator.core.device.Platform;
import emulator.core.device.Renderer;
import emulator.core.device.ResourceLoader;
import emulator.core.device.TextMetricsProvider;
import emulator.core.ui.listener.ClipListener;
import framework.app.ui.BaseCanvas;
import host.bridge.ContextBridge;
import host.bridge.ContextSource;
import host.bridge.StoreBackend;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Properties;

/**
 * The host of the midlet named by MIDlet-1 in /app.jad: builds the device, starts the midlet, shows
 * its canvas scaled to the view, passes keys, touches and the activity's lifecycle on, and closes
 * when the midlet ends.
 */
public class MidletActivity extends Activity implements ResourceLoader, ClipListener {
    /**
     * The midlet's logical screen size; the device settings, the frame and the touch mapping all
     * use it.
     */
    public static final int WIDTH = 240;
    public static final int HEIGHT = 320;

    /**
     * Filled from /app.jad in onCreate and read back through the host's getAppProperty.
     */
    private Properties properties = new Properties();
    private TypefaceCache fonts;
    private BitmapGraphics display;
    private StoreBackend stores;
    /**
     * Written by onClipChanged and read by ScreenView.onDraw, both while holding its lock, so a
     * draw never reads a frame part-way through painting.
     */
    private Bitmap frame;
    private ScreenView view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The midlet is built at the end of onCreate, so the activity is published first.
        AppHolder.activityRef = new WeakReference<Activity>(this);
        // The device keeps a fixed 240x320 size whatever the view's size is; ScreenView does the
        // scaling.
        Settings.fixedSize = true;
        Settings.fixedWidth = WIDTH;
        Settings.fixedHeight = HEIGHT;
        fonts = new TypefaceCache(getResources().getDisplayMetrics());
        display = new BitmapGraphics(this, WIDTH, HEIGHT);
        // onClipChanged is called back from this surface, and that is what repaints the frame.
        display.addClipListener(this);
        Platform.setEnvironment(new DefaultEnvironment(this));
        stores = new FileStoreBackend(getFilesDir());
        frame = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        view = new ScreenView();
        setContentView(view);
        view.requestFocus();
        // Installed before the midlet is built, because ContextSource's static calls all go
        // through this host.
        ContextSource.setHost(new ContextSource() {
            protected String getAppProperty(String key) {
                return properties.getProperty(key);
            }

            protected void notifyDestroyed() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        MidletActivity.this.finish();
                    }
                });
            }

            protected StoreBackend getRecordStoreManager() {
                return stores;
            }
        });
        try {
            // The JAD is read as Java properties. MIDlet-1 has the form name, icon, class, so the
            // class name is whatever follows the last comma: "Game, /i.png, game.Main" gives
            // "game.Main".
            InputStream in = res.ResourceLoader.open(getClass(), "/app.jad");
            properties.load(in);
            in.close();
            String midlet = properties.getProperty("MIDlet-1");
            // The instance is not kept; the activity reaches the midlet only through the bridge
            // held in ContextSource.
            Class.forName(midlet.substring(midlet.lastIndexOf(',') + 1).trim()).newInstance();
        } catch (Exception e) {
            // A missing /app.jad, a missing MIDlet-1 or a class that cannot be built all end up
            // here.
            throw new RuntimeException("The midlet could not be started", e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The bridge is null until the midlet registers one and again after it is released, so
        // there may be nothing to start.
        ContextBridge bridge = ContextSource.getBridge();
        if (bridge != null) {
            bridge.startApp();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ContextBridge bridge = ContextSource.getBridge();
        if (bridge != null) {
            bridge.pauseApp();
        }
        // The canvas is told it is hidden only after the midlet has been paused.
        UiElement screen = currentScreen();
        if (screen != null) {
            screen.hideNotify();
        }
    }

    @Override
    protected void onDestroy() {
        ContextBridge bridge = ContextSource.getBridge();
        if (bridge != null) {
            bridge.destroyApp(true);
        }
        super.onDestroy();
    }

    /**
     * The frame the midlet painted last, WIDTH x HEIGHT.
     */
    public Bitmap getFrame() {
        return frame;
    }

    /**
     * Null when there is no UiRoot or it shows no screen.
     */
    private static UiElement currentScreen() {
        UiRoot root = UiRoot.getInstance();
        return root == null ? null : root.getScreen();
    }

    /**
     * Paints the midlet's canvas into the frame on the thread that asked for it.
     */
    public void onClipChanged(Rect area) {
        // Only a BaseCanvas is painted; with any other screen the frame keeps its last picture.
        // Each call paints through a fresh CanvasPainter.
        UiElement screen = currentScreen();
        if (screen instanceof BaseCanvas) {
            synchronized (frame) {
                ((BaseCanvas) screen).paint(new CanvasPainter(frame));
            }
            // postInvalidate is used because it can be called from any thread, not only the UI
            // thread.
            view.postInvalidate();
        }
    }

    public InputStream getResourceAsStream(Class origin, String name) {
        return res.ResourceLoader.open(origin, name);
    }

    public Graphics getGraphics() {
        return display;
    }

    public TextMetricsProvider getTextMetrics() {
        return fonts;
    }

    /**
     * The game reads its input through the canvas, so the device has no input method.
     */
    public Renderer getRenderer() {
        return null;
    }

    /**
     * The MIDP key code of an Android key, or 0 for a key the midlet does not know.
     */
    static int keyCode(int androidKey) {
        // Menu and back stand in for the two soft keys, and centre and enter for fire.
        switch (androidKey) {
            case KeyEvent.KEYCODE_DPAD_UP: return BaseCanvas.UP;
            case KeyEvent.KEYCODE_DPAD_DOWN: return BaseCanvas.DOWN;
            case KeyEvent.KEYCODE_DPAD_LEFT: return BaseCanvas.LEFT;
            case KeyEvent.KEYCODE_DPAD_RIGHT: return BaseCanvas.RIGHT;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER: return BaseCanvas.FIRE;
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_SOFT_LEFT: return BaseCanvas.SOFT_LEFT;
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_SOFT_RIGHT: return BaseCanvas.SOFT_RIGHT;
            case KeyEvent.KEYCODE_STAR: return '*';
            case KeyEvent.KEYCODE_POUND: return '#';
        }
        // Digits become their character codes: KEYCODE_5 gives '0' + 5, the code of '5'. This
        // relies on KEYCODE_0 to KEYCODE_9 being consecutive.
        if (androidKey >= KeyEvent.KEYCODE_0 && androidKey <= KeyEvent.KEYCODE_9) {
            return '0' + androidKey - KeyEvent.KEYCODE_0;
        }
        // A 0 makes the view hand the key to Android's default handling.
        return 0;
    }

    /**
     * Shows the frame scaled to fit, and takes keys and touches for the midlet's canvas.
     */
    class ScreenView extends View {
        private Rect target = new Rect();

        ScreenView() {
            super(MidletActivity.this);
            setFocusable(true);
            setFocusableInTouchMode(true);
        }

        /**
         * Where the frame is shown: a touch can come before the first draw.
         */
        @Override
        protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
            // The scale is a whole number and at least 1. A 720x1280 view gives min(3, 4) = 3, so
            // a 720x960 target with left 0 and top 160. A view smaller than 240x320 keeps scale 1
            // with negative left or top, which crops the frame.
            int scale = Math.max(1, Math.min(width / WIDTH, height / HEIGHT));
            int left = (width - WIDTH * scale) / 2;
            int top = (height - HEIGHT * scale) / 2;
            target.set(left, top, left + WIDTH * scale, top + HEIGHT * scale);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            synchronized (frame) {
                // A null source rectangle stretches the whole frame into target.
                canvas.drawBitmap(frame, null, target, null);
            }
        }

        @Override
        public boolean onKeyDown(int androidKey, KeyEvent event) {
            int key = keyCode(androidKey);
            UiElement screen = currentScreen();
            // Unmapped keys, and any key while the screen is not a canvas, fall through to the
            // View's default handling.
            if (key == 0 || !(screen instanceof BaseCanvas)) {
                return super.onKeyDown(androidKey, event);
            }
            ((BaseCanvas) screen).keyPressed(key);
            return true;
        }

        @Override
        public boolean onKeyUp(int androidKey, KeyEvent event) {
            int key = keyCode(androidKey);
            UiElement screen = currentScreen();
            if (key == 0 || !(screen instanceof BaseCanvas)) {
                return super.onKeyUp(androidKey, event);
            }
            ((BaseCanvas) screen).keyReleased(key);
            return true;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            UiElement screen = currentScreen();
            // A zero-width target means onSizeChanged has not run yet, and the mapping below would
            // divide by that width.
            if (!(screen instanceof BaseCanvas) || target.width() == 0) {
                return false;
            }
            // Maps view pixels back to frame pixels. With left 0 and width 720, x 360 gives 360 *
            // 240 / 720 = 120. Touches outside target give coordinates outside 0..239 or 0..319.
            int x = (int) ((event.getX() - target.left) * WIDTH / target.width());
            int y = (int) ((event.getY() - target.top) * HEIGHT / target.height());
            // Only down and up reach the canvas; moves and other actions are consumed with no
            // call.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                ((BaseCanvas) screen).pointerPressed(x, y);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                ((BaseCanvas) screen).pointerReleased(x, y);
            }
            return true;
        }
    }
}
