/*
 * Abstract base that makes every control a UiElement, adding no members.
 */
package app.ui.control;

import app.ui.UiElement;

public abstract class Control extends UiElement {
}
