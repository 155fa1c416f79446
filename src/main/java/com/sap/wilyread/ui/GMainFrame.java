/*
 * Builds and runs the application's main window: a menu bar, a header with the open file name,
 * file-part controls and memory use, and a vertical split with Tree and Table views of the trace
 * on top and a details area below. The details area has a text tab and a Trace View diagram tab. A
 * WilyReader handed to setWilyReader is filtered behind a splash screen into the tree model and
 * the table, and closing the filter dialog runs that path again. Node selection, tab switches and
 * resizes all lead to updateDetailsTextElement and drawDetailDiagram, which read the shared
 * selection state and replace the current DiagramDrawer.
 */
package com.sap.wilyread.ui;

import com.sap.wilyread.constants.Constants;
import com.sap.wilyread.data.FilterDialogClosedCallback;
import com.sap.wilyread.data.SplashOpenedCallback;
import com.sap.wilyread.data.TraceTreeNode;
import com.sap.wilyread.main.Main;
import com.sap.wilyread.main.WilyReader;
import com.sap.wilyread.ui.listeners.MenuActionListener;
import com.sap.wilyread.ui.listeners.TreeEventListener;
import com.sap.wilyread.updates.UpdateCheckResult;
import com.sap.wilyread.updates.UpdateManager;
import com.sap.wilyread.updates.UpdateResultCallback;
import com.sap.wilyread.xml.AbstractWilyXMLElement;
import com.sap.wilyread.xml.MeasurableWilyXMLElement;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

/**
 * Acts as its own drop target and as the callback the filter dialog reports back to, so both file
 * drops and filter changes are handled by this frame.
 */
public class GMainFrame extends JFrame implements FilterDialogClosedCallback, DropTargetListener{
	private static final long serialVersionUID = 1L;
	private JScrollPane tracePanel = null;
	private JPanel contentPane;
	/**
	 * Null while no trace file is open; the Filter menu item and drawDetailDiagram both check it
	 * before doing any work.
	 */
	public WilyReader wilyReader = null;	
	
	private JTree tree = null;	
	private JPanel viewTreePanel = null;
	private TableViewPanel viewTablePanel = null;
	private JLabel lblCurrentFileName = new JLabel("No open trace file...");
	private JTextPane detailsTextPanel = new JTextPane();
	
	/**
	 * clearData replaces this with a new instance; because the field is public, other code sees
	 * the new panel only by reading the field again.
	 */
	public TraceViewDiagramPanel detailsDiagramPanel = null;
	private JPanel detailsContentPanel = new JPanel();		
	public JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.TOP);

	/**
	 * The drawer behind the diagram now shown; null before the first drawing and after clearData,
	 * and replaced by every drawDetailDiagram call that gets past its checks.
	 */
	public DiagramDrawer diagramDrawer = null;

	private JScrollPane detailsScrollPanel = new JScrollPane();	
	public JTabbedPane detailsTabbedPanel = new JTabbedPane();
	
	/**
	 * Set only by treeNodeSelected and reset in filterDialogClosed, because the filter rebuilds
	 * the tree model and the old node is no longer part of it.
	 */
	private TraceTreeNode lastSelectedTraceTreeNode = null;	
	private DiagramZoomPanel zoomPanel = new DiagramZoomPanel();
	
	/**
	 * drawDetailDiagram replaces this with a set holding only the zoom panel; callers get a copy
	 * through getTraceDiagramDrawingListeners.
	 */
	private Set<DiagramDrawingListener> diagramDrawingListeners = new HashSet<DiagramDrawingListener>();
	/**
	 * Starts at 1.0 (no zoom); this class only stores the value for its getter and setter.
	 */
	private double diagramLastZoom = 1.0;
	/**
	 * Reset to null whenever the Tree/Table tab changes, so a selection from the other view is not
	 * carried over.
	 */
	private AbstractWilyXMLElement lastSelectedTraceViewElement = null;
	private FileSplitControlPanel pnlSplitFileControlPanel = null;
	
	private MemoryDisplayPanel memoryDisplayPanel = null;
	
	private JScrollPane treeScrollPanel = new JScrollPane();

	/**
	 * Create the frame.
	 */
	public GMainFrame() {

		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		addWindowListener(new WindowListener() {

			@Override
			public void windowOpened(WindowEvent e) {
			}

			@Override
			public void windowIconified(WindowEvent e) {
			}

			@Override
			public void windowDeiconified(WindowEvent e) {
			}

			@Override
			public void windowDeactivated(WindowEvent e) {
			}

			@Override
			public void windowClosing(WindowEvent e) {								
				// The temporary part files are deleted only once the header manager exists; with
				// EXIT_ON_CLOSE this is the last work done before the process ends.
				if (Main.xmlHeaderManager != null) {
					Main.xmlHeaderManager.deleteTempFiles();	
				}					
			}

			@Override
			public void windowClosed(WindowEvent e) {							
			}

			@Override
			public void windowActivated(WindowEvent e) {			
			}
		});
		
		// start later turns this 800x600 size into the content pane's preferred size before
		// packing and centering the frame.
		setBounds(100, 100, 800, 600);

		JMenuBar menuBar = new JMenuBar();
		setJMenuBar(menuBar);

		JMenu mnFile = new JMenu("File");
		menuBar.add(mnFile);

		JMenuItem mntmOpen = new JMenuItem("Open Wily Trace File");
		// drop() uses this same listener class to open a dragged file, so both ways of opening
		// take one path.
		mntmOpen.addActionListener(new MenuActionListener());
		mnFile.add(mntmOpen);

		JMenuItem mntmExit = new JMenuItem("Exit");
		mntmExit.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Closing the frame runs the window listener, which deletes the part files, and
				// then exits through EXIT_ON_CLOSE.
				dispatchEvent(new WindowEvent(GMainFrame.this, WindowEvent.WINDOW_CLOSING));
			}
		});
		mnFile.add(mntmExit);

		JMenu mnTrace = new JMenu("Trace");
		menuBar.add(mnTrace);

		JMenuItem mntmFilter = new JMenuItem("Filter");
		mntmFilter.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Filtering needs a loaded reader, so without one only an information window is
				// shown.
				if (wilyReader == null) {
					GenericWindowFrame frm = new GenericWindowFrame();
					frm.setTitle("Information");
					frm.setMessageText("Cannot change filter settings because no trace file is open.");
					frm.setVisible(true);
					return;
				}

				// The frame itself is passed along; as a FilterDialogClosedCallback its
				// filterDialogClosed re-applies the filter when the dialog closes.
				Main.settingsScreenManager.showFilterDialog(wilyReader, GMainFrame.this);
			}
		});

		mnTrace.add(mntmFilter);

		JMenu mnOptions = new JMenu("Options");
		menuBar.add(mnOptions);
		
		JMenuItem mntmSplittingOptions = new JMenuItem("File splitting");
		mnOptions.add(mntmSplittingOptions);
		mntmSplittingOptions.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				FileSplitOptionsWindow fileSplitOptionsWindow = new FileSplitOptionsWindow();
				fileSplitOptionsWindow.setVisible(true);
			}
		});

		JMenu mnHelp = new JMenu("Help");
		menuBar.add(mnHelp);
		
		JMenuItem mntmAbout = new JMenuItem("About");
		mntmAbout.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				AboutDialog aboutDialog = new AboutDialog();
				aboutDialog.setModal(true);
				aboutDialog.setAlwaysOnTop(true);
				Main.moveDialogToCenter(aboutDialog);
				
				aboutDialog.setVisible(true);
			}
		});
		
		JMenuItem mntmSoftwareUpdate = new JMenuItem("Check for Updates");
		mntmSoftwareUpdate.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				new UpdateManager().checkForUpdates(new UpdateResultCallback() {						
					@Override
					public void onUpdateCheckFinished(UpdateCheckResult updateCheckResult) {
						// A null result shows nothing; otherwise one of three messages is chosen:
						// new version, up to date, or failure with the check's error message.
						if (updateCheckResult != null) {
							GenericWindowFrame frm = new GenericWindowFrame();
							frm.setTitle("Update Check Result");
							String messageText = null;
							if (updateCheckResult.isUpdateCheckSuccessful()) {
								if (updateCheckResult.isNewVersionAvailable()) {
									messageText = String.format("New version is available! \n\r\n\rLatest version on server: %s\n\rCurrent version:%s", updateCheckResult.getLatestVersion(), "0.14.7.1");
									frm.addCustomDialogAction(new CustomDialogAction("Download Latest Version", new CustomDialogActionCallback() {
										
										@Override
										public void onCustomActionPerformed(GenericWindowFrame pOwnerFrame, CustomDialogAction action) {
												// The result dialog is hidden and disposed before
												// the browser is opened, so it does not stay behind
												// the page.
												pOwnerFrame.setVisible(false);
												pOwnerFrame.dispose();
												try {
													Main.openWebpage(new URI("http://downloads.example/latest/download"));
												} catch (URISyntaxException e1) {
												}
										}
									}));

								}
								else {
									messageText = "No updates found. Current version is up-to-date.";
								}
							}
							else {
								messageText = new StringBuilder("Update check failed! Check if your system HTTP proxy settings are correct.\n\rError message is:\n\r\n\r").append(updateCheckResult.getMessage()).toString();
							}	
								frm.setMessageText(messageText);
							
								frm.setVisible(true);
						}
					}
				});
				
			}
		});
		
		
		JMenuItem mntmReportABug = new JMenuItem("Report a Bug");
		mntmReportABug.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The default close callback opens the bug reporting page, matching the "Click OK"
				// wording of the message.
				GenericWindowFrame frm = new GenericWindowFrame();
				frm.setTitle("Report a Bug");
				frm.setMessageText("Please note that you need to be a registered user of SourceForge.net in order to report a bug.\n\rClick OK to open the bug reporting webpage in a browser window.");
				frm.setVisible(true);
				frm.setCancelable(true);
				frm.setDefaultCloseActionCallback(new CustomDialogActionCallback() {
					
					@Override
					public void onCustomActionPerformed(GenericWindowFrame pOwnerFrame,
							CustomDialogAction action) {
						try {
							Main.openWebpage(new URI("http://downloads.example/tickets/"));
						} catch (URISyntaxException e1) {
						}
					}
				});
			}
		});
		mnHelp.add(mntmReportABug);
		mnHelp.add(mntmSoftwareUpdate);
		
		JMenuItem mntmShowLegend = new JMenuItem("Show Legend");
		mntmShowLegend.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				GenericWindowFrame legendWindow = new GenericWindowFrame();
				legendWindow.addCustomPanel(new LegendPanel());
				legendWindow.setTitle("Legend");
				legendWindow.setMessageText("The elements below show the meaning of the colors used in the Diagram View.");
				legendWindow.setVisible(true);				
			}
		});
		mnHelp.add(mntmShowLegend);
		
		mnHelp.add(mntmAbout);
		
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		contentPane.setLayout(new BorderLayout(0, 0));
		setContentPane(contentPane);

		// Stacks three rows: the current file label on top, the file-part control panel in the
		// middle and the memory display at the bottom.
		JPanel headerLabelPanel = new JPanel();
		headerLabelPanel.setLayout(new BorderLayout());
		headerLabelPanel.setBackground(UIManager.getColor("Button.background"));
		headerLabelPanel.setForeground(UIManager.getColor("Button.foreground"));

		contentPane.add(headerLabelPanel, BorderLayout.NORTH);
		headerLabelPanel.setLayout(new BorderLayout(0, 0));

		lblCurrentFileName = new JLabel("No open trace file...");
		headerLabelPanel.add(lblCurrentFileName, BorderLayout.NORTH);
		
		pnlSplitFileControlPanel = new FileSplitControlPanel();
		headerLabelPanel.add(pnlSplitFileControlPanel, BorderLayout.CENTER);
		
		memoryDisplayPanel = new MemoryDisplayPanel();
		headerLabelPanel.add(memoryDisplayPanel, BorderLayout.SOUTH);
		
		final JSplitPane splitDataPanel = new JSplitPane();			
		// A resize weight of 1.0 gives all extra height to the top views, so the details panel
		// keeps its size as the window grows.
		splitDataPanel.setResizeWeight(1.0);
		splitDataPanel.setContinuousLayout(true);
		splitDataPanel.setOneTouchExpandable(true);
		splitDataPanel.setOrientation(JSplitPane.VERTICAL_SPLIT);
		contentPane.add(splitDataPanel, BorderLayout.CENTER);
		

		// Switching between Tree and Table clears the last trace view element and refreshes the
		// details for the selection of the newly shown tab.
		tabbedPane = new JTabbedPane(JTabbedPane.TOP);
		tabbedPane.addChangeListener(new ChangeListener() {
			
			@Override
			public void stateChanged(ChangeEvent e) {
				Main.getMainFrameInstance().setLastSelectedTraceViewElement(null);
				updateDetailsPanel();
			}
		});
		
		viewTreePanel = new JPanel();
		
		treeScrollPanel = new JScrollPane();
		treeScrollPanel.setAutoscrolls(true);
		// Tree must stay at index 0 and Table at index 1: updateDetailsPanel, the resize listener
		// and the details tab listener all pick the selection source by testing for index 0.
		tabbedPane.insertTab("Tree", null, viewTreePanel, null, 0);
		viewTreePanel.setLayout(new BorderLayout(0, 0));
		viewTreePanel.add(treeScrollPanel, BorderLayout.CENTER);
		
		viewTablePanel = new TableViewPanel();
		tabbedPane.insertTab("Table", null, viewTablePanel, null, 1);	
		// Must run after treeScrollPanel is created, since initTree puts the tree into that scroll
		// pane.
		initTree();	

		JPanel detailsPanel = new JPanel();

		detailsPanel.setBorder(new TitledBorder(null, "Component Details", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		detailsPanel.setForeground(UIManager.getColor("Button.foreground"));
		detailsPanel.setSize(detailsPanel.getWidth(), 150);
		detailsPanel.setBackground(UIManager.getColor("Button.background"));

		detailsPanel.setLayout(new BorderLayout(0, 0));
		detailsPanel.setMinimumSize(new Dimension(Integer.MAX_VALUE, 100));
		// A resize changes the space the diagram can use, so the diagram is drawn again;
		// invokeLater defers this until the current layout pass is done.
		detailsPanel.addComponentListener(new ComponentListener() {

			@Override
			public void componentShown(ComponentEvent e) {				
			}

			@Override
			public void componentResized(ComponentEvent e) {
				//Following line executed in the Dispatcher's thread. It redraws the selection of the
				//shown tab: the tree node on the Tree tab, the table row on the Table tab.
				SwingUtilities.invokeLater(new Runnable(){
				     public void run(){				    	 
				    	 // Index above 0 means the Table tab, so the table's selected element is
				    	 // used; otherwise the last tree node's element, or null when none was
				    	 // selected. drawDetailDiagram itself returns at once unless Trace View is
				    	 // showing.
				    	 drawDetailDiagram(tabbedPane.getSelectedIndex() > 0 ? getSelectedElementInTable()
				    			 : lastSelectedTraceTreeNode != null ? lastSelectedTraceTreeNode.wilyXMLElement : null);
				     }
				}); 								
			}

			@Override
			public void componentMoved(ComponentEvent e) {
			}

			@Override
			public void componentHidden(ComponentEvent e) {
			}

		});

		detailsContentPanel = new JPanel();
		detailsScrollPanel = new JScrollPane();
		detailsScrollPanel.setViewportView(detailsContentPanel);
		detailsContentPanel.setSize((int) detailsContentPanel.getSize().getWidth(), 200);
		detailsContentPanel.setLayout(new BorderLayout(0, 0));

		detailsTextPanel = new JTextPane();
		detailsTextPanel.setEditable(false);
		detailsContentPanel.add(detailsTextPanel, BorderLayout.CENTER);

		splitDataPanel.setBottomComponent(detailsPanel);		


		// Details View sits at index 0 and Trace View at index 1; drawDetailDiagram and the
		// listener below both test for index 1.
		detailsTabbedPanel = new JTabbedPane(JTabbedPane.TOP);
		detailsTabbedPanel.addTab("Details View", detailsScrollPanel);

		JPanel pnlTraceEmbracer = new JPanel();

		detailsTabbedPanel.addTab("Trace View", null, pnlTraceEmbracer, null);
		pnlTraceEmbracer.setLayout(new BorderLayout(0, 0));


		detailsDiagramPanel = new TraceViewDiagramPanel();		
		tracePanel = new JScrollPane();
		pnlTraceEmbracer.add(tracePanel, BorderLayout.CENTER);
		tracePanel.setViewportView(detailsDiagramPanel);
		
		zoomPanel = new DiagramZoomPanel();		
		pnlTraceEmbracer.add(zoomPanel, BorderLayout.NORTH);
		
		detailsPanel.add(detailsTabbedPanel, BorderLayout.CENTER);		
		splitDataPanel.setTopComponent(tabbedPane);


		// Acts only when Trace View becomes the selected details tab, picking the element the same
		// way as the resize listener.
		detailsTabbedPanel.addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent e) {											
				AbstractWilyXMLElement currentElement = null;
				if (detailsTabbedPanel.getSelectedIndex() != 1) {
					return;
				}
				
				if (tabbedPane.getSelectedIndex() == 0) {
					if (lastSelectedTraceTreeNode != null) {
						currentElement = lastSelectedTraceTreeNode.wilyXMLElement;
					}
				}
				else {					
					currentElement = getSelectedElementInTable();
				}				
				if (currentElement != null) {
					if (diagramDrawer != null) {
						//redraw only when another element is selected
						if (currentElement != diagramDrawer.getElement()) {
							// Elements are compared by identity, so switching back to Trace View
							// with the same selection keeps the existing diagram.
							drawDetailDiagram(currentElement);
						}

					}
					else {
						drawDetailDiagram(currentElement);
					}
				}																
			}
		});
		
		createDragAndDropTarget();
	}

	/**
	 * Nulling the field makes getTree build a new JTree with a placeholder model, renderer and
	 * selection listener, which then replaces the old tree in the scroll pane.
	 */
	private void initTree() {
		tree = null;
		tree = getTree();
		treeScrollPanel.setViewportView(tree);
	}
	
	private void createDragAndDropTarget() {		
		// The frame is both the component and the listener, so drops anywhere on it reach drop().
		DropTarget dropTarget = new DropTarget(this, this);
		this.setDropTarget(dropTarget);				
	}

	/**
	 * Launch the application.
	 */
	public static void start(final String[] args) {

		// The frame is built and shown on the Swing event thread, as Swing components require.
		SwingUtilities.invokeLater(new Runnable(){
		     public void run(){			    			
				GMainFrame frame = new GMainFrame();	
				frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				frame.setTitle("Offline Wily Transaction Inspector - 0.14.7.1 BETA Free for both personal and commercial usage. Author: Sam Sample");
				// Uses the bounds set in the constructor as the preferred size so pack keeps about
				// that size; a null location then centers the frame on screen.
				frame.getContentPane().setPreferredSize(frame.getSize());     		
				frame.pack();
				frame.setLocationRelativeTo(null);				
				frame.setVisible(true);	
				
				// Memory monitoring starts only after the frame is visible, feeding the panel
				// created in the constructor.
				Main.startMemoryMonitoring(frame.memoryDisplayPanel);
		     }
		});		
	}

	/**
	 * Clears the details text and sets the header label; for a reader whose path is trace.xml the
	 * label reads "Current File: trace.xml", otherwise the placeholder text.
	 */
	private void updateTextElements() {

		if (lblCurrentFileName == null) {
			return;
		}

		String filePath = "No open trace file...";
		detailsTextPanel.setText("");

		if (wilyReader != null && wilyReader.filePath != null) {
			filePath = wilyReader.filePath;
		}

		lblCurrentFileName.setText("Current File: " + filePath);

	}

	/**
	 * Returns the frame to its no-file state: drops the reader, clears and discards the drawer,
	 * puts a fresh diagram panel into the scroll pane and rebuilds the tree; the final gc call
	 * requests collection of the released trace data.
	 */
	public void clearData() {
		wilyReader = null;
		diagramDrawingListeners.clear();

		if (diagramDrawer != null) {
			diagramDrawer.clearDiagram();
			diagramDrawer = null;			
		}
		
		detailsDiagramPanel = new TraceViewDiagramPanel();
		tracePanel.setViewportView(detailsDiagramPanel);
		
		initTree();
		updateTextElements();
		tree.setModel(new DefaultTreeModel(new DefaultMutableTreeNode("No open trace file...")));

		System.gc();
	}

	public void setWilyReader(final WilyReader wilyRead) {
		// Hides the zoom panel's selected-element display; the filtered tree model itself is built
		// in applyFilterOnStructure.
		zoomPanel.setSelectedElementVisible(false);
		wilyReader = wilyRead;

		if (tree != null) {			
			tree.removeAll();
			System.gc();
		}

		applyFilterOnStructure(wilyRead);
	}

	private void applyFilterOnStructure(final WilyReader wilyRead) {
		// Does nothing before the tree exists; all work happens in the callback, which runs once
		// the splash screen has opened.
		if (tree != null) {
			Main.splashScreenManager.showNewSplashScreen(wilyRead, "Processing filters...", new SplashOpenedCallback() {
				
				@Override
				public void splashOpened(WilyReader wilyReader) {
					// The content pane is hidden and the old model detached while the new model is
					// built, so the old tree data can be collected before the filtered copy is
					// made.
					contentPane.setVisible(false);
					tree.setModel(null);

					System.gc();					

					final DefaultTreeModel model = wilyReader.filter.apply(wilyReader.rootElement, wilyReader.rootNode, wilyReader);
					tree.setModel(model);
					// Element depths are counted after the filtered model is in place.
					wilyReader.countAllElementsDepth();							

					tree.invalidate();
					updateTextElements();
					Main.splashScreenManager.removeAllSplashScreens();

					// The table is rebuilt from the same reader so both views show the filtered
					// data.
					Main.getMainFrameInstance().invalidateTableView();

					// The part index is zero-based, so the first of three parts reads "Current
					// file part: 1/3".
					updateAndShowFileControlPanel("Current file part: " + (Main.xmlHeaderManager.getXMLPartIndex() + 1) + "/" + Main.xmlHeaderManager.getXMLParts().size());

					System.gc();
					contentPane.setVisible(true);
				}
			});
	         
		}
	}

	public void updateAndShowFileControlPanel(String text) {
		// Outside split mode the panel's visibility is left unchanged.
		if (!Main.xmlSplitModeEnabled) {
			return;
		}
		
		pnlSplitFileControlPanel.setText(text);
		pnlSplitFileControlPanel.setVisible(true);
	}

	public void treeNodeSelected(TraceTreeNode traceTreeNode) {

		// A null node is ignored, keeping the previous selection; the stored node is reused later
		// by tab switches and resizes.
		if (traceTreeNode != null) {
			lastSelectedTraceTreeNode = traceTreeNode;
			updateDetailsTextElement(traceTreeNode.wilyXMLElement);
			drawDetailDiagram(traceTreeNode.wilyXMLElement);
		}
	}

	/**
	 * Writes one "key=value" line per attribute; only Duration gets the time unit appended, so a
	 * Duration of 120 with time units "ms" becomes "Duration=120 ms". A null element gives empty
	 * text.
	 */
	public void updateDetailsTextElement(AbstractWilyXMLElement wilyXMLElement) {

		StringBuffer stringBuffer = new StringBuffer("");

		try {
			if (wilyXMLElement != null) {

				for (Map.Entry<String, Object> entry : wilyXMLElement.getAttributesEntrySet()) {
					String key = entry.getKey();

					stringBuffer.append(key.concat("=").concat(entry.getValue().toString()));

					if (key.equals("Duration")) {
						stringBuffer.append(" " + Main.timeUnits);
					}

					stringBuffer.append("\n");
				}
			}

		} catch (RuntimeException e) {
		}

		detailsTextPanel.setText(stringBuffer.toString());
	}

	/**
	 * Creates the tree lazily once: single selection, the tree event listener, a renderer with
	 * every icon removed and a placeholder root.
	 */
	private JTree getTree() {
		if (tree == null) {
			tree = new JTree();
			tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
			tree.addTreeSelectionListener(new TreeEventListener());

			DefaultTreeModel treeModel = null;
			DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode("No open trace file...");
			treeModel = new DefaultTreeModel(rootNode);

			TraceTreeCellRenderer treeCellRenderer = new TraceTreeCellRenderer();
			treeCellRenderer.setOpenIcon(null);
			treeCellRenderer.setClosedIcon(null);
			treeCellRenderer.setLeafIcon(null);

			tree.setCellRenderer(treeCellRenderer);
			tree.setModel(treeModel);
		}
		return tree;
	}

	@Override
	public void filterDialogClosed() {
		lastSelectedTraceTreeNode = null;		
		applyFilterOnStructure(wilyReader);
		updateDetailsPanel();
		invalidateTableView();
	}
	
	private void invalidateTableView() {
		// Any drawn diagram is cleared before the table is built again for the current reader.
		if (diagramDrawer != null) {
			diagramDrawer.clearDiagram();
		}		
		viewTablePanel.initTableView(wilyReader, true);
	}
	
	private void updateDetailsPanel() {
		// Any index below 1 counts as the Tree tab, which includes -1 when no tab is selected.
		boolean treeSelected = tabbedPane.getSelectedIndex() < 1;
		
		if (treeSelected && lastSelectedTraceTreeNode == null) {
			return;
		}
		
		AbstractWilyXMLElement selectedElement = treeSelected ? lastSelectedTraceTreeNode.wilyXMLElement : getSelectedElementInTable();
		
		// The text is filled for any element, but only measurable elements go to the diagram;
		// anything else is passed as null, which draws an empty diagram.
		updateDetailsTextElement(selectedElement);
		//clear the diagram, if necessary
		if (!(selectedElement instanceof MeasurableWilyXMLElement)) {
			selectedElement = null;
		}
		
		drawDetailDiagram(selectedElement);
	}
	
	private AbstractWilyXMLElement getSelectedElementInTable() {
		if (viewTablePanel != null) {
			return viewTablePanel.getSelectedElementInTable();
		}
		return null;
	}
	
	/**
	 * Only draws while Trace View is selected. The old diagram is cleared before the reader check,
	 * so a stale diagram disappears even when there is nothing new to draw; non-measurable
	 * elements get a drawer with a null element.
	 */
	public void drawDetailDiagram(AbstractWilyXMLElement element) {
		
		//draw only in Trace tab
		if (detailsTabbedPanel.getSelectedIndex() != 1) {
			return;
		}
		
		try {

			if (diagramDrawer != null) {			
				diagramDrawer.clearDiagram();
			}
			
			if (wilyReader == null || viewTablePanel == null) {
				return;
			}
			
			if (element instanceof MeasurableWilyXMLElement) {
				diagramDrawer = new DiagramDrawer(element, detailsDiagramPanel, wilyReader);							
			}
			else {			
				diagramDrawer = new DiagramDrawer(null, detailsDiagramPanel, wilyReader);
			}
			
			// A new set holding only the zoom panel replaces the old one on every drawing, before
			// draw runs.
			diagramDrawingListeners = new HashSet<DiagramDrawingListener>();
			diagramDrawingListeners.add(zoomPanel);
			diagramDrawer.draw();	
		} catch (RuntimeException e) {
			// Runtime failures while drawing are shown in an error dialog with their stack trace
			// instead of reaching the event thread.
			showErrorDialog(null, e);
		}
	}
	
	
	/**
	 * Returns a copy, so callers iterating over it are not affected when drawDetailDiagram
	 * replaces the set.
	 */
	public Set<DiagramDrawingListener> getTraceDiagramDrawingListeners() {
		return new HashSet<DiagramDrawingListener>(diagramDrawingListeners);
	}

	public double getDiagramLastZoom() {
		return diagramLastZoom;
	}

	public void setDiagramLastZoom(double value) {
		diagramLastZoom = value;
	}
	
	public void setLastSelectedTraceViewElement(AbstractWilyXMLElement value) {
		lastSelectedTraceViewElement = value;
	}

	public AbstractWilyXMLElement getLastSelectedTraceViewElement() {
		return lastSelectedTraceViewElement;
	}
	
	@Override
	public void dragEnter(DropTargetDragEvent dtde) {
	}

	@Override
	public void dragExit(DropTargetEvent dte) {
	}

	@Override
	public void dragOver(DropTargetDragEvent dtde) {
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void drop(DropTargetDropEvent dtde) {

		// A null event or transferable returns without accepting, rejecting or completing the
		// drop.
		if (dtde == null || dtde.getTransferable() == null) {
			return;
		}

		try {				
			dtde.acceptDrop(dtde.getDropAction());
			Transferable transferable = dtde.getTransferable();
			Object dropData = transferable.getTransferData(DataFlavor.javaFileListFlavor);			

			if (dropData != null && dropData instanceof Collection) {
				Collection coll = (Collection) dropData;

				// only the first dropped file is opened
				Iterator iterator = coll.iterator();
				if (iterator.hasNext()) {
					Object obj = iterator.next();

					if (obj != null) {
						String path = obj.toString();
						new MenuActionListener().openFile(new File(path));						
					}

				}
			}		
			dtde.dropComplete(true);
			
		} catch (Exception e) {
			// Any failure, such as a drop that holds no file list, is shown as an error and the
			// drop is reported as not completed.
			showErrorDialog(null, e);
			dtde.dropComplete(false);
		}
	}

	@Override
	public void dropActionChanged(DropTargetDragEvent dtde) {		
	}
	
	/**
	 * Removes any splash screen first, then shows the message, two blank lines and the stack
	 * trace, each part only when given; with both null the window is empty. The window cannot be
	 * cancelled.
	 */
	public void showErrorDialog(String errorMessage, Exception exception) {

		Main.splashScreenManager.removeAllSplashScreens();
		StringBuffer buf = new StringBuffer();

		if (errorMessage != null) {			
			buf.append(errorMessage);	
		}
		
		if (exception != null) {
			
			if (errorMessage != null) {
				buf.append("\n\r\n\r");
			}
			
			StringWriter sw = new StringWriter();
			exception.printStackTrace(new PrintWriter(sw));
			buf.append(sw.toString());
		}
		
		GenericWindowFrame frm = new GenericWindowFrame();
		frm.setTitle("Error");
		frm.setContentPaneFontColor(Constants.FONT_COLOR_ERROR);

		frm.setMessageText(buf.toString());
		frm.setCancelable(false);
		frm.setVisible(true);
	}
	
	public void hideFileSplitControlPanel() {
		// The counterpart of updateAndShowFileControlPanel; unlike that method it hides the panel
		// whatever the split mode.
		pnlSplitFileControlPanel.setVisible(false);
	}
}
