/*
 * Drives the game as a full-screen canvas that owns the single loop thread. The private
 * constructor sets the frame delay and screen size on PurchaseScene, initializes the Game
 * singleton and makes it the input handler, then starts the thread. Key and pointer callbacks
 * forward to that Game object. run repeats update, repaint and flush while the game state is above
 * 1. It sleeps out the rest of each frame and then destroys the MIDlet.
 */
package game;

import app.pet.InputListener;
import app.pet.PurchaseScene;

public class GameView extends framework.app.ui.BaseCanvas implements Runnable {

	public static GameView current;
	
	private static Thread loopThread;
	private static GameMIDLet midlet;
	private static InputListener currentScreen;
	/**
	 * Assigned only by createInstance, so getInstance returns null until createInstance has run
	 * once.
	 */
	private static GameView instance = null;
	private long frameStart = 0L;
	private long frameEnd = 0L;
	private long frameTime = 0L;
	private Game gameState;
	
    private GameView(GameMIDLet midlet) {
    	GameView.current = this;
		setFullScreen(true);
		GameView.midlet = midlet;
		
		// Sets each frame to 66 ms; run sleeps until a full frame of this length has passed.
		PurchaseScene.setFrameDelay(66);
		PurchaseScene.setScreenSize((short)getScreenWidth(), (short)getScreenHeight());
		
		gameState = Game.getInstance();
		gameState.init();
		
		setInputHandler(gameState);
		
		// The thread starts before createInstance stores the instance, so run must rely only on
		// gameState, which is set just above.
		loopThread = new Thread(this);
		loopThread.start();
    }
    
    public static GameView getInstance() {
    	return instance;
    }
    
    public static GameView createInstance(GameMIDLet ghost2MIDLet) {
    	if(instance == null)
		    instance = new GameView(ghost2MIDLet); 
    	return instance;
    }
    
    /**
     * The old screen is deactivated before the new one is activated, so both are never active at
     * once; passing null leaves no current screen.
     */
    public static void setCurrentScreen(InputListener nextScreen){
    	
    	if(currentScreen != null){
    		currentScreen.setActive(false);
    		currentScreen = null;
    	}
    	
    	if(nextScreen != null){
    		nextScreen.setActive(true);
    		currentScreen = nextScreen;
    	}
    }

	@Override
	protected void onKeyPressed(int keyCode) {
		if (this.gameState != null) {
			this.gameState.handleKeyPressed(keyCode);
		}
	}

	@Override
	protected void onPaint(app.ui.Graphics graphics){
		// States 1 and below are not drawn; run treats the same states as the signal to stop.
		if(this.gameState.getState() > 1) {
			this.gameState.paint(graphics);
		}
	}

	@Override
	protected void onPointerPressed(int x, int y){
		if(this.gameState != null) {
			this.gameState.handlePointerPressed(x, y);
		}
	}

	@Override
	protected void onSuspend(){
		// Suspension is skipped while PurchaseScene.busy is set.
		if(!PurchaseScene.busy && this.gameState.getState() > 1) {
			this.gameState.suspend();
		}
	}

	@Override
	protected void onKeyReleased(int keyCode){
		if(this.gameState != null) {
			this.gameState.handleKeyReleased(keyCode);
		}
	}

	@Override
	protected void onPointerReleased(int x, int y){
		if(this.gameState != null){
			this.gameState.handlePointerReleased(x, y);
		}
	}

	@Override
	public void run(){
		while(this.gameState.getState() > 1) {
			frameStart = System.currentTimeMillis();
			
			gameState.update();
			requestRepaint();
			flushRepaints();
			
			frameEnd = System.currentTimeMillis();
			// Work of 20 ms leaves a 46 ms sleep. Work over 66 ms is clamped to 66, so the sleep
			// is 0 and never negative.
			frameTime = frameEnd - frameStart;
			if(frameTime > PurchaseScene.getFrameDelay())
				frameTime = PurchaseScene.getFrameDelay();
			try {
				Thread.sleep(PurchaseScene.getFrameDelay() - frameTime);
			}catch (InterruptedException interruptedexception) {}
		}
		
		// Reached only after the state drops to 1 or below, which ends the application.
		midlet.destroyApp(true); 
	}
}
