/*
 * Abstract Canvas subclass with no members of its own; MenuDialog extends it.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

abstract class BaseCanvas extends Canvas {
}
