/*
 * Each test drives the shared main frame from the test thread through the Gui helpers, mostly by
 * opening trace.xml from the test resources and checking the tree, table, Trace View, dialogs and
 * config values. Before each test the frame is started if needed and the config file is reset to
 * five traces per part; after each test all other windows are disposed. All tests share one frame
 * and one config folder, so each relies on this reset and on open replacing the previous file.
 */
package com.sap.wilyread;

import static com.sap.wilyread.Gui.*;
import static org.junit.jupiter.api.Assertions.*;

import com.sap.wilyread.config.ConfigManager;
import com.sap.wilyread.constants.Constants;
import com.sap.wilyread.data.TraceTreeNode;
import com.sap.wilyread.main.Main;
import com.sap.wilyread.ui.AboutDialog;
import com.sap.wilyread.ui.CheckComboBox;
import com.sap.wilyread.ui.DiagramDrawer;
import com.sap.wilyread.ui.DiagramZoomPanel;
import com.sap.wilyread.ui.FileSplitControlPanel;
import com.sap.wilyread.ui.FileSplitOptionsWindow;
import com.sap.wilyread.ui.GenericWindowFrame;
import com.sap.wilyread.ui.LegendPanel;
import com.sap.wilyread.ui.MemoryDisplayPanel;
import com.sap.wilyread.ui.SettingsDialog;
import com.sap.wilyread.ui.TableViewPanel;
import com.sap.wilyread.ui.TraceTreeCellRenderer;
import com.sap.wilyread.ui.listeners.MenuActionListener;
import com.sap.wilyread.xml.AbstractWilyXMLElement;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.border.TitledBorder;
import javax.swing.table.JTableHeader;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * One test for each job of the program, driven through its main window as a user would.
 */
class JobsTest {

	@BeforeEach
	void start() throws Exception {
		frame();
		config("MAX_NUMBER_OF_TRACES_IN_FILEPARTS=5");
	}

	@AfterEach
	void close() {
		closeWindows();
	}

	/**
	 * The first child of the tree root, the first session. getChildAt throws when no file is
	 * loaded.
	 */
	private static DefaultMutableTreeNode session() {
		return (DefaultMutableTreeNode) ((DefaultMutableTreeNode) tree().getModel().getRoot()).getChildAt(0);
	}

	private static List<String> childLabels(DefaultMutableTreeNode node) {
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < node.getChildCount(); i++) {
			labels.add(node.getChildAt(i).toString());
		}
		return labels;
	}

	private static TraceTreeNode traceNode(int index) {
		return (TraceTreeNode) session().getChildAt(index);
	}

	private static JButton button(java.awt.Container container, String text) {
		// Matches the exact button text and returns the first such button in depth order.
		return find(container, JButton.class, b -> text.equals(b.getText()));
	}

	private static void select(TraceTreeNode node) {
		onEdt(() -> tree().setSelectionPath(new TreePath(node.getPath())));
	}

	/** Shows the trace diagram of the node in the Trace View tab. */
	private static DiagramDrawer showDiagram(TraceTreeNode node) {
		// Tab index 1 of detailsTabbedPanel is the Trace View. The wait requires the drawer to
		// show this node's element with a non-zero width, so later pixel reads see a drawn
		// diagram.
		onEdt(() -> frame().detailsTabbedPanel.setSelectedIndex(1));
		select(node);
		waitFor(() -> frame().diagramDrawer != null && frame().diagramDrawer.getElement() == node.wilyXMLElement
				&& frame().diagramDrawer.getSize().width > 0);
		return frame().diagramDrawer;
	}

	/**
	 * Points at and clicks the first spot of the diagram's element row at the depth that has the
	 * colour; returns the tooltip shown while pointing.
	 */
	private static String clickDiagram(int depth, Color color) {
		// The row for depth d starts at HEADER_HEIGHT_PIXELS plus (d - 1) element heights, and 7
		// pixels more lands inside the row. Depth 1 is the first row under the header, depth 2 the
		// next.
		int y = DiagramDrawer.HEADER_HEIGHT_PIXELS + (depth - 1) * DiagramDrawer.ELEMENT_HEIGHT_PIXELS + 7;
		Point spot = onEdt(() -> {
			Component canvas = frame().detailsDiagramPanel;
			BufferedImage image = new BufferedImage(canvas.getWidth(), canvas.getHeight(), BufferedImage.TYPE_INT_RGB);
			canvas.paint(image.getGraphics());
			for (int x = 0; x < image.getWidth(); x++) {
				// A column counts only if the pixel 3 to the right has the same colour. The click
				// point is x + 3, so it lies inside the element rather than on its left edge.
				if (image.getRGB(x, y) == color.getRGB() && image.getRGB(x + 3, y) == color.getRGB()) {
					return new Point(x + 3, y);
				}
			}
			return null;
		});
		assertNotNull(spot, "no element drawn in that colour");
		return onEdt(() -> {
			Component canvas = frame().detailsDiagramPanel;
			// The move event sets the tooltip before it is read. The single BUTTON1 click then
			// selects the element through the canvas's click callback.
			canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_MOVED, 0, 0, spot.x, spot.y, 0, false));
			String tooltip = frame().detailsDiagramPanel.getToolTipText();
			canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_CLICKED, 0, 0, spot.x, spot.y, 1, false, MouseEvent.BUTTON1));
			return tooltip;
		});
	}

	/** The time scale of the shown diagram, as painted; called on the event thread. */
	private static List<Integer> diagramHeader() {
		Component canvas = frame().detailsDiagramPanel;
		// Only the header strip is painted into the image. Its pixels, listed in row order, give a
		// comparable fingerprint of the time scale.
		BufferedImage image = new BufferedImage(canvas.getWidth(), DiagramDrawer.HEADER_HEIGHT_PIXELS, BufferedImage.TYPE_INT_RGB);
		canvas.paint(image.getGraphics());
		List<Integer> pixels = new ArrayList<Integer>();
		for (int rgb : image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth())) {
			pixels.add(rgb);
		}
		return pixels;
	}

	private static String selectedElementText() {
		// The first JTextArea inside the DiagramZoomPanel holds the selected element's text.
		return onEdt(() -> find(find(frame(), DiagramZoomPanel.class, null), JTextArea.class, null).getText());
	}

	@Test
	void startShowsMenusTabsDetailsAndMemoryLine() {
		onEdt(() -> {
			List<String> menus = new ArrayList<String>();
			for (int i = 0; i < frame().getJMenuBar().getMenuCount(); i++) {
				menus.add(frame().getJMenuBar().getMenu(i).getText());
			}
			assertEquals(java.util.Arrays.asList("File", "Trace", "Options", "Help"), menus);
			assertEquals("Tree", frame().tabbedPane.getTitleAt(0));
			assertEquals("Table", frame().tabbedPane.getTitleAt(1));
			assertNotNull(find(frame(), JPanel.class,
					p -> p.getBorder() instanceof TitledBorder && "Component Details".equals(((TitledBorder) p.getBorder()).getTitle())));
		});
		// A background thread fills the memory line, so the test waits for its text instead of
		// reading it at once.
		waitFor(() -> find(find(frame(), MemoryDisplayPanel.class, null), JLabel.class, null).getText().matches("Memory used: \\d+ MB, total: \\d+ MB, max: \\d+ MB"));
	}

	@Test
	void openingAnXmlFileShowsItsTracesAndRemembersIt() {
		File file = resource("trace.xml");
		// Opens through MenuActionListener.openFile rather than loadFile, so the test can also
		// check the LAST_OPENED_FILE setting and Main.lastOpenedFile.
		onEdt(() -> new MenuActionListener().openFile(file));
		waitLoaded();
		assertEquals(file.getAbsolutePath(), ConfigManager.getConfigParamValue("LAST_OPENED_FILE"));
		assertEquals(file.getAbsolutePath(), Main.lastOpenedFile);
		assertEquals(Constants.SESSIONS, tree().getModel().getRoot().toString());
		assertEquals(4, session().getChildCount());
		// A trace label starts with a space, then the duration and unit, then "[".
		assertTrue(traceNode(0).toString().startsWith(" 1500(ms) ["), traceNode(0).toString());
	}

	@Test
	void openingAPlainTextFileShowsItsNestedComponents() {
		open(resource("plain.txt"));
		assertEquals("Root session", session().toString());
		TraceTreeNode trace = traceNode(0);
		assertEquals(" 1000(ms)", trace.toString());
		List<String> components = childLabels(trace);
		assertTrue(components.contains("80% - Servlets|SearchServlet 800(ms)"), components.toString());
		assertTrue(components.contains("20% - EJB|Session|RankBean|rank 200(ms)"), components.toString());
		// 50.4 ms is rounded; a relative timestamp of "650 ms." is read too
		assertEquals(java.util.Arrays.asList("63% - Backends|IndexDB 500(ms)", "6.25% - Backends|CacheDB 50(ms)"),
				childLabels((DefaultMutableTreeNode) trace.getChildAt(0)));
	}

	@Test
	void aSplitFileMovesBetweenItsParts() throws Exception {
		// With legacy mode off and one trace per part, the four traces of trace.xml are split into
		// four parts.
		config("USE_LEGACY_MODE=FALSE", "MAX_NUMBER_OF_TRACES_IN_FILEPARTS=1");
		open(resource("trace.xml"));
		assertEquals(4, Main.xmlHeaderManager.getXMLParts().size());
		assertEquals(1, session().getChildCount());
		FileSplitControlPanel panel = find(frame(), FileSplitControlPanel.class, null);
		assertEquals("Current file part: 1/4", find(panel, JLabel.class, null).getText());
		// Part indexes count from 0 while the label counts from 1. Next on the last part stays at
		// index 3, as the third step shows. Each expected index is also the suffix of the loaded
		// part file, for example trace.xml_part1.xml.
		String[][] steps = { { "Next >>", "1" }, { "Last >|", "3" }, { "Next >>", "3" }, { "<< Previous", "2" }, { "|< First", "0" } };
		for (String[] step : steps) {
			onEdt(() -> button(panel, step[0]).doClick());
			waitLoaded();
			assertEquals(Integer.parseInt(step[1]), Main.xmlHeaderManager.getXMLPartIndex(), step[0]);
			assertTrue(frame().wilyReader.filePath.endsWith("trace.xml_part" + step[1] + ".xml"));
		}
		onEdt(() -> {
			// Combo index 2 followed by Go loads the third part, shown as "3/4".
			find(panel, JComboBox.class, null).setSelectedIndex(2);
			button(panel, ">> Go! <<").doClick();
		});
		waitLoaded();
		assertEquals(2, Main.xmlHeaderManager.getXMLPartIndex());
		assertEquals("Current file part: 3/4", find(panel, JLabel.class, null).getText());
	}

	@Test
	void fileSplittingOptionsAreSavedAndUsedAtTheNextLoad() throws Exception {
		File folder = new File(Main.userHomeFolder, "parts");
		folder.mkdirs();
		clickLater(menuItem("Options", "File splitting"));
		// window waits because clickLater opens the dialog asynchronously. The first checks expect
		// the reset config: legacy mode off, 5 traces per part, and the part folder equal to the
		// user home.
		FileSplitOptionsWindow options = window(FileSplitOptionsWindow.class, null);
		onEdt(() -> {
			assertFalse(find(options, JCheckBox.class, null).isSelected());
			assertEquals(5, find(options, JSpinner.class, null).getValue());
			// The spinner's own editor is also a JTextField, so the folder field is found by
			// leaving out children of the spinner editor.
			assertEquals(Main.userHomeFolder, find(options, JTextField.class, t -> !(t.getParent() instanceof JSpinner.DefaultEditor)).getText());
			find(options, JSpinner.class, null).setValue(2);
			find(options, JTextField.class, t -> !(t.getParent() instanceof JSpinner.DefaultEditor)).setText(folder.getPath());
			button(options, "OK").doClick();
		});
		assertEquals("FALSE", ConfigManager.getConfigParamValue("USE_LEGACY_MODE"));
		assertEquals("2", ConfigManager.getConfigParamValue("MAX_NUMBER_OF_TRACES_IN_FILEPARTS"));
		assertEquals(folder.getPath(), ConfigManager.getConfigParamValue("TEMP_FILE_PARTS_FOLDER"));

		clickLater(menuItem("Options", "File splitting"));
		FileSplitOptionsWindow cancelled = window(FileSplitOptionsWindow.class, null);
		onEdt(() -> {
			find(cancelled, JCheckBox.class, null).setSelected(true);
			button(cancelled, "Cancel").doClick();
		});
		// Cancel leaves the stored value at FALSE even though the box was ticked.
		assertEquals("FALSE", ConfigManager.getConfigParamValue("USE_LEGACY_MODE"));

		open(resource("trace.xml"));
		// At 2 traces per part, the four traces give two parts, written to the folder saved above;
		// trace.xml_part1.xml is the second of them.
		assertEquals(2, Main.xmlHeaderManager.getXMLParts().size());
		assertTrue(new File(folder, "trace.xml_part1.xml").exists());
	}

	@Test
	void treeShowsSharesMarksSlowElementsAndDetailsOfTheSelection() {
		open(resource("trace.xml"));
		DefaultMutableTreeNode servlet = (DefaultMutableTreeNode) traceNode(0).getChildAt(0);
		// Each label is the share in percent, the metric path and the duration. Shares keep up to
		// two decimals, as the 90.48 below shows.
		assertEquals("100% - Frontends|Apps|Store|URLs|Basket 1500(ms)", servlet.toString());
		assertEquals("40% - Backends|StockDB|SQL|Query 600(ms)", servlet.getChildAt(1).getChildAt(0).toString());
		assertEquals("90.48% - WebServices|Client|Identity|check 380(ms)", traceNode(1).getChildAt(0).getChildAt(1).getChildAt(0).toString());
		onEdt(() -> {
			TraceTreeCellRenderer renderer = (TraceTreeCellRenderer) tree().getCellRenderer();
			Color plain = renderer.getTextNonSelectionColor();
			// The renderer is called with selected false, because it keeps the selection colours
			// on selected rows. Trace 2 must reach the critical threshold, trace 1 only the
			// warning one, and trace 3 neither.
			assertEquals(TraceTreeCellRenderer.CRITICAL_COLOR, renderer.getTreeCellRendererComponent(tree(), traceNode(2), false, false, false, 0, false).getForeground());
			assertEquals(TraceTreeCellRenderer.WARNING_COLOR, renderer.getTreeCellRendererComponent(tree(), traceNode(1), false, false, false, 0, false).getForeground());
			assertEquals(plain, renderer.getTreeCellRendererComponent(tree(), traceNode(3), false, false, false, 0, false).getForeground());
		});
		select(traceNode(0));
		String details = onEdt(() -> find(frame(), JTextPane.class, null).getText());
		assertTrue(details.contains("Duration=1500 ms"), details);
		assertTrue(details.contains("AgentName=StoreAgent"), details);
	}

	@Test
	void tableShowsOneRowPerTraceWithColumnsThatHideAndSort() {
		open(resource("trace.xml"));
		onEdt(() -> frame().tabbedPane.setSelectedIndex(1));
		TableViewPanel panel = find(frame(), TableViewPanel.class, null);
		JTable table = find(panel, JTable.class, null);
		onEdt(() -> {
			assertEquals(4, table.getRowCount());
			// Column indexes are looked up by name rather than by fixed position.
			assertEquals("dora", table.getValueAt(0, table.getColumnModel().getColumnIndex("User")));
			int host = table.getColumnModel().getColumnIndex("Host");
			CheckComboBox.CheckComboBoxModel columns = (CheckComboBox.CheckComboBoxModel) find(panel, CheckComboBox.class, null).getModel();
			for (int i = 0; i < columns.getSize(); i++) {
				if ("Host".equals(((CheckComboBox.TraceColumn) columns.getElementAt(i)).getColumnName())) {
					// Selecting a column in the CheckComboBox model hides it, which shows as a
					// column width of 0. Show All Columns then restores a positive width.
					columns.setSelectedItem(columns.getElementAt(i));
				}
			}
			assertEquals(0, table.getColumnModel().getColumn(host).getWidth());
			button(panel, "Show All Columns").doClick();
			assertTrue(table.getColumnModel().getColumn(host).getWidth() > 0);

			JTableHeader header = table.getTableHeader();
			java.awt.Rectangle duration = header.getHeaderRect(table.getColumnModel().getColumnIndex("Duration"));
			int x = duration.x + 5;
			// A press, release and click on the Duration header sort the rows ascending, so the
			// first row holds 80 and the last 5200.
			for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED }) {
				header.dispatchEvent(new MouseEvent(header, id, 0, 0, x, 5, 1, false, MouseEvent.BUTTON1));
			}
			assertEquals(80L, table.getValueAt(0, table.getColumnModel().getColumnIndex("Duration")));
			assertEquals(5200L, table.getValueAt(3, table.getColumnModel().getColumnIndex("Duration")));
			table.setRowSelectionInterval(3, 3);
		});
		// Selecting the last row, now the longest trace, fills the details pane asynchronously,
		// hence the wait.
		waitFor(() -> find(frame(), JTextPane.class, null).getText().contains("Host=ledger1"));
		onEdt(() -> {
			panel.clear();
			assertEquals(0, table.getRowCount());
		});
	}

	@Test
	void traceViewDrawsSelectsCountsAndZooms() {
		open(resource("trace.xml"));
		DiagramDrawer drawer = showDiagram(traceNode(0));
		int width = drawer.getSize().width;
		String tooltip = clickDiagram(2, DiagramDrawer.diagramElementColor);
		AbstractWilyXMLElement selected = frame().getLastSelectedTraceViewElement();
		assertEquals("Backends|StockDB|SQL|Query", selected.getMetricPath());
		assertEquals("Backends|StockDB|SQL|Query 600(ms)", tooltip);
		assertTrue(selectedElementText().contains("Count=2; Cumulative Duration=900 (ms)"), selectedElementText());

		DiagramZoomPanel zoom = find(frame(), DiagramZoomPanel.class, null);
		List<JButton> buttons = new ArrayList<JButton>();
		onEdt(() -> {
			// The match always returns false, so find visits every JButton and collects them in
			// order. The first button raises the zoom by 25 points and the second lowers it.
			find(zoom, JButton.class, b -> {
				buttons.add(b);
				return false;
			});
			buttons.get(0).doClick();
			// At 125% the drawer's width is the canvas parent's width times 1.25, rounded.
			assertEquals(Math.round(frame().detailsDiagramPanel.getParent().getWidth() * 1.25), drawer.getSize().width);
		});
		assertEquals(125, drawer.getZoomPercentage());
		assertTrue(drawer.getSize().width > width);
		onEdt(() -> buttons.get(1).doClick());
		assertEquals(100, drawer.getZoomPercentage());
		onEdt(() -> {
			buttons.get(0).doClick();
			// Scale to fit returns the zoom to 100% after zooming in.
			button(zoom, "Scale to fit").doClick();
		});
		assertEquals(100, drawer.getZoomPercentage());
		assertEquals("Zoom: 100% ", find(zoom, JLabel.class, null).getText());
		// a new diagram and its redraw share one time scale
		onEdt(() -> {
			tree().clearSelection();
			tree().setSelectionPath(new TreePath(traceNode(0).getPath()));
			List<Integer> scale = diagramHeader();
			button(zoom, "Scale to fit").doClick();
			assertTrue(scale.equals(diagramHeader()), "the time scale changed");
		});

		// on the Tree tab, resizing redraws the selected tree node
		java.awt.Dimension size = onEdt(() -> frame().getSize());
		onEdt(() -> frame().setSize(size.width + 40, size.height));
		DiagramDrawer shown = frame().diagramDrawer;
		// The resize replaces the DiagramDrawer instance, so the wait is on a new instance. The
		// new instance must still show the first trace.
		waitFor(() -> frame().diagramDrawer != shown);
		assertSame(traceNode(0).wilyXMLElement, frame().diagramDrawer.getElement());
		// Restores the size so later tests start with the same frame size.
		onEdt(() -> frame().setSize(size));
	}

	@Test
	void filterNeedsAnOpenFileAndThenLimitsTreeAndTable() {
		// With no file open, Filter shows the Information window instead of the settings dialog.
		onEdt(() -> frame().clearData());
		clickLater(menuItem("Trace", "Filter"));
		GenericWindowFrame information = window(GenericWindowFrame.class, w -> "Information".equals(w.getTitle()));
		assertTrue(onEdt(() -> find(information, JTextArea.class, null).getText()).contains("no trace file is open"));

		open(resource("trace.xml"));
		clickLater(menuItem("Trace", "Filter"));
		SettingsDialog dialog = window(SettingsDialog.class, null);
		onEdt(() -> {
			// The Duration check box is found through the label that follows it in the same row.
			find(dialog, JCheckBox.class, c -> c.getParent().getComponent(1) instanceof JLabel
					&& "Duration".equals(((JLabel) c.getParent().getComponent(1)).getText())).doClick();
			// With the duration filter at 1000, two of the four traces remain, in the tree and in
			// the table alike.
			find(dialog, JSpinner.class, null).setValue(1000);
			button(dialog, "OK").doClick();
		});
		waitFor(() -> session().getChildCount() == 2 && noSplashShowing());
		onEdt(() -> frame().tabbedPane.setSelectedIndex(1));
		assertEquals(2, (int) onEdt(() -> find(frame(), JTable.class, null).getRowCount()));
	}

	@Test
	void anExceptionIsDrawnInItsColourAndItsTextShownWhenSelected() {
		open(resource("trace.xml"));
		showDiagram(traceNode(0));
		// Depth 2 again, but the first spot in the exception colour picks the element that owns
		// the exception.
		clickDiagram(2, DiagramDrawer.diagramExceptionOwnerElementColor);
		assertEquals("EJB|Session|TaxBean|calc", frame().getLastSelectedTraceViewElement().getMetricPath());
		assertTrue(selectedElementText().contains("Exception on selected element: java.lang.IllegalStateException: no tax rate"), selectedElementText());
	}

	@Test
	void anUnreadableFileEndsInTheErrorWindow() {
		// Loads directly instead of through open, because waitLoaded could never succeed for this
		// file. The failed load leaves no reader set.
		onEdt(() -> Main.loadFile(resource("malformed.xml").getAbsolutePath(), false, false));
		GenericWindowFrame error = window(GenericWindowFrame.class, w -> "Error".equals(w.getTitle()));
		JTextArea message = find(error, JTextArea.class, null);
		assertTrue(onEdt(() -> message.getText()).contains("SAXParseException"));
		assertEquals(Constants.FONT_COLOR_ERROR, message.getForeground());
		assertNull(frame().wilyReader);
	}

	@Test
	void reportABugAsksBeforeOpeningTheBugPage() {
		clickLater(menuItem("Help", "Report a Bug"));
		GenericWindowFrame report = window(GenericWindowFrame.class, w -> "Report a Bug".equals(w.getTitle()));
		onEdt(() -> {
			assertTrue(find(report, JTextArea.class, null).getText().contains("Click OK to open the bug reporting webpage"));
			assertTrue(button(report, "OK").isShowing());
			// Cancel only closes the window, so the page is never opened during the test.
			button(report, "Cancel").doClick();
			assertFalse(report.isShowing());
		});
	}

	@Test
	void legendShowsTheTraceViewColours() {
		clickLater(menuItem("Help", "Show Legend"));
		GenericWindowFrame legend = window(GenericWindowFrame.class, w -> "Legend".equals(w.getTitle()));
		List<Color> colours = new ArrayList<Color>();
		// The swatches are the only JPanels without children, so collecting the backgrounds of
		// childless panels yields the colours in legend order.
		onEdt(() -> find(find(legend, LegendPanel.class, null), JPanel.class, p -> {
			if (p.getComponentCount() == 0) {
				colours.add(p.getBackground());
			}
			return false;
		}));
		assertEquals(java.util.Arrays.asList(DiagramDrawer.diagramElementColor, DiagramDrawer.diagramSelectedElementColor,
				DiagramDrawer.diagramExceptionOwnerElementColor), colours);
	}

	@Test
	void aboutShowsNameVersionAndLicenceOfTheTitle() {
		clickLater(menuItem("Help", "About"));
		AboutDialog about = window(AboutDialog.class, null);
		onEdt(() -> {
			// Joining the heading and the body with " - " must rebuild the title exactly.
			String shown = find(about, JLabel.class, null).getText() + " - " + find(about, JTextArea.class, null).getText();
			assertEquals(frame().getTitle(), shown);
			assertTrue(shown.contains("0.14.7.1"));
			button(about, "OK").doClick();
			assertFalse(about.isShowing());
		});
	}

	@Test
	void exitDeletesThePartFiles() throws Exception {
		config("MAX_NUMBER_OF_TRACES_IN_FILEPARTS=1");
		open(resource("trace.xml"));
		// Index 3 is the fourth and last part of the one-trace-per-part split.
		File part = new File(Main.xmlHeaderManager.getXMLParts().get(3).tempFilePath);
		assertTrue(part.exists());
		onEdt(() -> {
			// keeps the test run alive: the window listener still runs, only the exit is left out
			frame().setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
			menuItem("File", "Exit").doClick();
			frame().setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		});
		// Checked right after the click with no wait, so the deletion must happen within the Exit
		// action itself.
		assertFalse(part.exists());
	}
}
