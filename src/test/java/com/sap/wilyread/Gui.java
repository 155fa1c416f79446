/*
 * Starts the application through Main.main only while Main.gMainFrame is null, guarded by the
 * synchronized frame(). It then offers helpers to run code on the event thread, poll for
 * conditions, open files, rewrite the config file, and find menu items, components and windows.
 * Tests call these from their own thread; Swing state is mostly read inside onEdt, and waits poll
 * with short sleeps instead of blocking the event thread.
 */
package com.sap.wilyread;

import com.sap.wilyread.main.Main;
import com.sap.wilyread.ui.GMainFrame;
import com.sap.wilyread.ui.StatusDialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

/**
 * Test fixture: starts the program once as Main.main does, and drives and inspects its window on
 * the event thread. The tests run with user.home set to target/test-home.
 */
public final class Gui {

	/**
	 * A check that waitFor repeats on the event thread. An exception it throws ends the wait as an
	 * IllegalStateException.
	 */
	public interface Condition {
		boolean holds() throws Exception;
	}

	public interface Match<T> {
		boolean test(T component);
	}

	private Gui() {
	}

	public static synchronized GMainFrame frame() {
		if (Main.gMainFrame == null) {
			// Created first, since config later writes OWTI_CONFIG.CFG into this folder with a
			// FileWriter, which fails when the folder is missing.
			new File(Main.userHomeFolder).mkdirs();
			Main.main(new String[0]);
			waitFor(new Condition() {
				public boolean holds() {
					for (java.awt.Frame f : java.awt.Frame.getFrames()) {
						if (f instanceof GMainFrame && f.isShowing()) {
							return true;
						}
					}
					return false;
				}
			});
			// The result is dropped; this only runs getMainFrameInstance once on the event thread
			// before Main.gMainFrame is returned.
			onEdt(new Callable<GMainFrame>() {
				public GMainFrame call() {
					return Main.getMainFrameInstance();
				}
			});
		}
		return Main.gMainFrame;
	}

	public static <T> T onEdt(final Callable<T> callable) {
		final AtomicReference<T> result = new AtomicReference<T>();
		final AtomicReference<Exception> failure = new AtomicReference<Exception>();
		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					try {
						// Runnable.run cannot throw checked exceptions, so the callable's
						// exception is stored here. After the wait it is rethrown on the caller's
						// thread inside an IllegalStateException.
						result.set(callable.call());
					} catch (Exception e) {
						failure.set(e);
					}
				}
			});
		} catch (Exception e) {
			// Must be called off the event thread: there invokeAndWait throws an Error, which this
			// catch of Exception does not wrap.
			throw new IllegalStateException(e);
		}
		if (failure.get() != null) {
			throw new IllegalStateException(failure.get());
		}
		return result.get();
	}

	public static void onEdt(final Runnable runnable) {
		onEdt(new Callable<Object>() {
			public Object call() {
				runnable.run();
				return null;
			}
		});
	}

	/** Polls the condition on the event thread for up to 20 seconds. */
	public static void waitFor(final Condition condition) {
		// The deadline is checked only after a failed poll, so the condition is always evaluated
		// at least once. The last poll can land up to one 50 ms sleep plus one check past 20
		// seconds.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			boolean holds = onEdt(new Callable<Boolean>() {
				public Boolean call() throws Exception {
					return condition.holds();
				}
			});
			if (holds) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not reached in time");
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	public static boolean noSplashShowing() {
		// A load counts as finished only when no StatusDialog is showing.
		return findWindow(StatusDialog.class, null) == null;
	}

	/** Opens the file as File > Open does and waits until tree and table show it. */
	public static void open(final File file) {
		onEdt(new Runnable() {
			public void run() {
				// loadFile runs on the event thread, and waitLoaded then polls until the result
				// shows. The two false flags are passed on as given.
				Main.loadFile(file.getAbsolutePath(), false, false);
			}
		});
		waitLoaded();
	}

	public static void waitLoaded() {
		waitFor(new Condition() {
			public boolean holds() {
				// Comparing the tree root with the reader's rootNode by identity shows that the
				// tree holds this reader's data, not data left from an earlier file.
				return frame().wilyReader != null && tree().getModel().getRoot() == frame().wilyReader.rootNode && noSplashShowing();
			}
		});
	}

	/** Disposes every window but the main frame. */
	public static void closeWindows() {
		onEdt(() -> {
			for (Window window : Window.getWindows()) {
				if (window != frame() && window.isShowing()) {
					window.dispose();
				}
			}
		});
	}

	public static JTree tree() {
		return find(frame(), JTree.class, null);
	}

	public static File resource(String name) {
		return new File("src/test/resources/traces/" + name).getAbsoluteFile();
	}

	/** Replaces the config file with the given lines. */
	public static void config(String... lines) throws IOException {
		// Overwrites the whole file, so lines from an earlier call are gone. Each line ends with a
		// Unix newline.
		FileWriter writer = new FileWriter(new File(Main.userHomeFolder, "OWTI_CONFIG.CFG"));
		for (String line : lines) {
			writer.write(line + "\n");
		}
		writer.close();
	}

	public static JMenuItem menuItem(String menuText, String itemText) {
		for (int i = 0; i < frame().getJMenuBar().getMenuCount(); i++) {
			JMenu menu = frame().getJMenuBar().getMenu(i);
			if (menu.getText().equals(menuText)) {
				for (int j = 0; j < menu.getItemCount(); j++) {
					if (menu.getItem(j).getText().equals(itemText)) {
						return menu.getItem(j);
					}
				}
			}
		}
		throw new AssertionError("no menu item " + menuText + " > " + itemText);
	}

	/** Clicks the menu item later on the event thread, so a modal dialog it opens does not block the test. */
	public static void clickLater(final JMenuItem item) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				item.doClick();
			}
		});
	}

	@SuppressWarnings("unchecked")
	public static <T extends Component> T find(Container container, Class<T> type, Match<T> match) {
		// Searches depth-first in component order and returns the first match. A container that
		// matches is returned before its children are searched.
		for (Component component : container.getComponents()) {
			if (type.isInstance(component) && (match == null || match.test((T) component))) {
				return (T) component;
			}
			if (component instanceof Container) {
				T found = find((Container) component, type, match);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public static <T extends Window> T findWindow(Class<T> type, Match<T> match) {
		for (Window window : Window.getWindows()) {
			// Only showing windows count, so windows disposed in earlier tests are ignored.
			if (type.isInstance(window) && window.isShowing() && (match == null || match.test((T) window))) {
				return (T) window;
			}
		}
		return null;
	}

	/** Waits for a showing window of the type that matches. */
	public static <T extends Window> T window(final Class<T> type, final Match<T> match) {
		waitFor(new Condition() {
			public boolean holds() {
				return findWindow(type, match) != null;
			}
		});
		return onEdt(new Callable<T>() {
			public T call() {
				return findWindow(type, match);
			}
		});
	}
}
