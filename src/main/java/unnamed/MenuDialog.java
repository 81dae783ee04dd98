/*
 * Builds the game's menu screens and reacts to their commands. showSplash and showList each create
 * a MenuDialog and hand a screen to CheckersCanvas.instance. For the splash, the dialog itself is
 * the screen: it paints its image centred on white, and any key or tap closes it through back().
 * For lists, the dialog only listens, keeping the list title and the value codes that match the
 * labels by index. commandAction uses the title to decide what the selected value means. The Back
 * command applies the choice; other commands run main-menu actions.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import ppa.checkersland.mobile.Main;

public final class MenuDialog extends BaseCanvas implements CommandListener {

	// <editor-fold desc="Factory methods">
	public static void showSplash() {
		CheckersCanvas main = CheckersCanvas.instance;

		MenuDialog dialog = new MenuDialog();
		// show logo image
		byte[] data = main.splashData;

		dialog.image = Image.createImage(data, 0, data.length);

		main.show(dialog);
	}


	/**
	 * values and labels are paired by index, and the value of the chosen entry is what
	 * commandAction receives.
	 */
	static void showList(
		boolean readOnly,
		String title,
		int[] values,
		String[] labels,
		int selectedValue
	) {
		MathUtil.require(values.length == labels.length);
		CheckersCanvas main = CheckersCanvas.instance;
		// An EXCLUSIVE list shows radio choices and sends no selection command, so a read-only
		// choice takes effect only when Back is pressed. An IMPLICIT list sends
		// List.SELECT_COMMAND as soon as an item is picked.
		List list = new List(title, readOnly ? List.EXCLUSIVE : List.IMPLICIT);
		int selectedIndex = 0;

		for (int i = 0; i < labels.length; ++i) {
			list.append(labels[i], null);
			// If no value matches, the first entry is selected; if several match, the last one
			// wins.
			if (values[i] == selectedValue) selectedIndex = i;
		}

		list.addCommand(new Command("Назад", Command.BACK, 1));
		list.setSelectedIndex(selectedIndex, true);

		MenuDialog dialog = new MenuDialog();

		dialog.title = title;
		dialog.values = values;
		list.setCommandListener(dialog);
		main.show(list);
	}

	/**
	 * Shows again the screen that was current at the pause: the top of the display stack, else
	 * the canvas. Nothing is rebuilt.
	 */
	public static void resume() {
		CheckersCanvas main = CheckersCanvas.instance;
		int i = main.displayStack.size() - 1;
		main.display.setCurrent(i >= 0 ? (Displayable) main.displayStack.elementAt(i) : main);
	}
	// </editor-fold>


	/** Image shown on the splash screen. */
	private Image image;

	MenuDialog() {
	}


	public final void paint(Graphics graphics) {
		int w = getWidth(), h = getHeight();

		graphics.setColor(0x00FFFFFF);
		graphics.fillRect(0,0, w,h);
		graphics.drawImage(image, w >> 1, h >> 1, Graphics.VCENTER | Graphics.HCENTER);
	}

	protected final void keyPressed(int key) {
		super.keyPressed(key);
		dismiss();
	}
	protected final void pointerPressed(int x, int y) {
		super.pointerPressed(x, y);
		dismiss();
	}

	private void dismiss() {
		// Drops the image before going back, so it is not kept alive by this dialog.
		image = null;
		CheckersCanvas.instance.back();
	}


	private String title;
	private int[] values;

	public final void commandAction(Command c, Displayable d) {
		if (c == null) return;
		CheckersCanvas main = CheckersCanvas.instance;
		int index = -1;

		// For the help Form, index stays -1. Its dialog has a null title, so Back matches no title
		// below and values is never read.
		if (d instanceof List) index = ((List) d).getSelectedIndex();

		if (c.getCommandType() == Command.BACK) {
			// These title strings must match the titles passed to showList in the main-menu cases.
			if ("Сложность".equals(title))
				main.delayIndex = values[index];

			if ("Тип шашек".equals(title)) {
				int variant = values[index];
				// Picking the variant already in play skips both setVariant and layout.
				if (main.board.getVariant() != variant) {
					main.setVariant(variant);
					main.layout();
				}
			}

			if ("Режимы игры".equals(title))
				main.setGameMode(values[index]);

			CheckersCanvas.instance.back();
			return;
		}

		// Codes 0 to 7 are main-menu actions; the list that sends them is created outside this
		// class.
		if ("Шашечный Мир".equals(title)) switch (values[index]) {
			case 0:
				/* Вернуться в игру */
				main.back();
				break;
			case 1:
				/* Начать заново */
				main.layout();
				main.back();
				break;
			case 2:
				// The mode codes 3, 2, 1 match the labels in order, and main.mode marks the
				// current entry.
				showList(true, "Режимы игры", new int[]{3,2,1}, new String[]{
					"Чел VS Комп", "Комп VS Чел", "Чел VS Чел"
				}, main.mode);
				break;
			case 3:
				showList(true, "Сложность", new int[]{0,1,2,3,4,5,6}, new String[]{
					"Начинающий", "Очень легко", "Легко", "Нормально", "Трудно", "Очень трудно", "Профессионал"
				}, main.delayIndex);
				break;
			case 4:
				// There are 18 variant codes paired with 18 labels, which satisfies the length
				// check in showList.
				showList(true, "Тип шашек", new int[]{16, 7, 4, 19, 20, 14, 13, 3, 9, 5, 22, 10, 2, 8, 21, 18, 1, 15},
					new String[]{
					"Армянские",
					"Бразильские",
					"Чекерс (америк.)",
					"Уголки 9", 
					"Уголки 12",
					"Чешские",
					"Диагональные",
					"Поддавки",
					"Итальянские",
					"Ласка",
					"Лика", 
					"Пул",
					"Русские",
					"Испанские",
					"Ставропольские",
					"Тайские",
					"Столбовые",
					"Турецкие"
					},
					main.board.getVariant());
				break;
			case 5:
				Form help = new Form("Помощь");

				help.append(new StringItem(
					"Управление:\n",
					"джойстик - перемещение курсора\n"
					+ "1, 2, 3 - меню\n"
					+ "4 - отменить последний ход\n"
					+ "5 - сбросить выбранный ход\n"
					+ "6 - восстановить последний ход\n"
					+ "8 - отменить последнюю выбранную клетку\n"
					+ "0 - выбор хода\n"
					+ "*, # - выбор предыдущей или следующей клетки с возможным продолжением хода\n"
					+ "- - -\n"
					+ "Русский перевод: Northwind Crew\n"
					+ "Сайт: northwind.example\n"
					+ "E-mail: contact@northwind.example"
				));
				
				help.addCommand(new Command("Назад", Command.BACK, 1));
				// A fresh dialog with no title, so Back on the help screen only calls back().
				help.setCommandListener(new MenuDialog());
				main.show(help);
				break;
			case 6:
				showSplash();
				break;
			case 7:
				Main.exitGame();
				break;
		}
	}
}
