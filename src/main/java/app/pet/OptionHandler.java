/*
 * Binds a fixed option index to a script callback, forwarding arguments and mode to the owning
 * scene's handleCommand.
 */
package app.pet;

import app.script.Args;
import app.script.Callback;

public class OptionHandler implements Callback {
	int optionIndex;
	PurchaseScene owner;

	public OptionHandler(PurchaseScene scene, int index) {
		this.optionIndex = index;
		this.owner = scene;
	}

	@Override
    public int handle(Args args, int mode) {
		return owner.handleCommand(args, optionIndex, mode);
	}
}
