package com.a.a.a.b;

import app.lifecycle.MidletBase;
import app.script.Args;
import app.script.Callback;
import app.script.Engine;
import app.script.Store;
import app.ui.Graphics;
import app.ui.UiRoot;
import framework.app.ui.BaseCanvas;

/**
 * Stand-in for the premium-SMS billing SDK's purchase dialog (outside code). It sends no message
 * and charges nothing: run() puts the purchase runner "rn" into the script table, and the runner
 * answers unpaid by setting the failure state 3 through the game's "st" callback. Only a test's own
 * answerPaid(true) makes it answer paid: it then counts one message through "ct", grants what the
 * purchase type's shop text promises ("ai" a Hyper Ball, "ag" 10000 coins, "lu" 5 levels, "ab" 10
 * badges; the story activation grants nothing more) and sets the success state 2. Either way the
 * screen goes back to the game's canvas.
 */
public class b_2 extends BaseCanvas implements Callback {
    private static boolean paid;
    private MidletBase midlet;
    private BaseCanvas game;
    private a_2 listener;

    public b_2(MidletBase midlet, BaseCanvas game, String title, String text, String code, Object extra, int price,
            String number, String content, String prompt) {
        this.midlet = midlet;
        this.game = game;
    }

    /** For tests only: the answer the stand-in gives from now on. */
    public static void answerPaid(boolean answer) {
        paid = answer;
    }

    public void a(a_2 listener) {
        this.listener = listener;
    }

    public void run() {
        Engine.instance.store().put("rn", this);
    }

    /** The runner "rn": takes the purchase through the game's callbacks. */
    public int handle(Args unused, int mode) {
        Store game = (Store) Engine.instance.store().get("cac");
        if (paid) {
            Args count = new Args();
            call(game, "ct", count, 0);
            call(game, "ct", with(count.readInt(0) + 1), 1);
            switch (((Integer) game.get("pi")).intValue()) {
                case 1:
                    Args item = with(9);
                    item.write(new Integer(1));
                    item.write(new Integer(0));
                    call(game, "ai", item, 1);
                    break;
                case 2:
                    Args coins = new Args();
                    call(game, "ag", coins, 0);
                    call(game, "ag", with(coins.readInt(0) + 10000), 1);
                    break;
                case 3:
                    Args levels = with(5);
                    levels.write(new Integer(50));
                    call(game, "lu", levels, 1);
                    break;
                case 4:
                    call(game, "ab", with(10), 1);
                    break;
            }
        }
        call(game, "st", with(paid ? 2 : 3), 1);
        UiRoot.attach(midlet).setScreen(this.game);
        listener.a("", "", "", paid);
        return 0;
    }

    private static Args with(int value) {
        Args args = new Args();
        args.write(new Integer(value));
        return args;
    }

    private static void call(Store game, String name, Args args, int mode) {
        ((Callback) game.get(name)).handle(args, mode);
    }

    protected void onPaint(Graphics g) {
        g.setColor(0xFF000000);
        g.fillRect(0, 0, getScreenWidth(), getScreenHeight());
    }
}
