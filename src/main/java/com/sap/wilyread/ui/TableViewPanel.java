/*
 * Lists the trace headers of a loaded trace as rows of a sortable table, with a check combo box of
 * column names that hides or shows columns. initTableView walks the reader's element tree depth
 * first, adding one row per visible trace header and one column per attribute name first seen,
 * then installs a row sorter whose shared comparator uses the column and direction the header
 * mouse listener recorded. Choosing a row resets the main frame's diagram zoom and last trace view
 * element, then redraws the detail diagram and details text for that row's element.
 */
package com.sap.wilyread.ui;

import com.sap.wilyread.data.TraceTableModel;
import com.sap.wilyread.main.Main;
import com.sap.wilyread.main.WilyReader;
import com.sap.wilyread.xml.AbstractWilyXMLElement;
import com.sap.wilyread.xml.TraceHeaderWilyXMLElement;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Comparator;
import java.util.Date;
import java.util.Map;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneLayout;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableRowSorter;

public class TableViewPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	private WilyReader wilyReader = null;
	private JTable table;
	private TraceTableModel tableModel = null;
	/**
	 * -1 means no header has been pressed since the last load; the comparator then treats every
	 * pair as equal.
	 */
	private int sortingColumnIndex = -1;
	/**
	 * Flipped only when the same header column is pressed again; pressing a different column keeps
	 * the current value.
	 */
	private boolean sortingDescending = false;
	private CheckComboBox.CheckComboBoxModel checkComboBoxModel = new CheckComboBox.CheckComboBoxModel();
	private CheckComboBox checkComboBox = null;

	public TableViewPanel() {
		this.setLayout(new BorderLayout());
		JPanel tableControlPanel = new JPanel();
		add(tableControlPanel, BorderLayout.NORTH);
		tableControlPanel.setLayout(new BorderLayout(0, 0));

		JPanel tableControlInnerPanel = new JPanel();
		tableControlPanel.add(tableControlInnerPanel, BorderLayout.WEST);
		JLabel lblVisibleColumns = new JLabel("Visible Columns: ");
		tableControlInnerPanel.add(lblVisibleColumns);

		checkComboBox = new CheckComboBox();
		checkComboBox.setPreferredSize(new Dimension(300, 20));
		tableControlInnerPanel.add(checkComboBox);

		JButton btnShowAllColumns = new JButton("Show All Columns");
		btnShowAllColumns.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showAllColumns();
			}
		});
		tableControlInnerPanel.add(btnShowAllColumns);

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setLayout(new ScrollPaneLayout());
		add(scrollPane, BorderLayout.CENTER);

		table = new JTable();
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				if (e.getValueIsAdjusting()) {
					// The mouse button has not yet been released
					return;
				}

				// Runs after the current event is processed; the element passed on is null when no
				// row is selected or the table has been cleared.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						AbstractWilyXMLElement currentSelectedElement = getSelectedElementInTable();
						Main.getMainFrameInstance().setDiagramLastZoom(1.0);
						Main.getMainFrameInstance().setLastSelectedTraceViewElement(null);
						Main.getMainFrameInstance().drawDetailDiagram(currentSelectedElement);
						Main.getMainFrameInstance().updateDetailsTextElement(currentSelectedElement);
					}
				});

			}

		});
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setFillsViewportHeight(true);
		table.setBorder(new BevelBorder(BevelBorder.LOWERED, null, null, null, null));
		scrollPane.setViewportView(table);
		// Added once here, not at every load, so that one click flips the direction once.
		table.getTableHeader().addMouseListener(new MouseAdapter() {
			// The press comes before the click on which the header sorts, so the comparator
			// already knows the column when the sorter calls it.
			@Override
			public void mousePressed(MouseEvent e) {
				// A view column index; the comparator passes it to table.getColumnName, which also
				// takes view indexes.
				int col = table.columnAtPoint(e.getPoint());
				if (col == sortingColumnIndex) {
					sortingDescending = !sortingDescending;
				}
				sortingColumnIndex = col;
			}
		});

	}

	private void showAllColumns() {
		updateColumnsVisibility(true);
	}

	public void initTableView(WilyReader wilyReader, boolean forceUpdate) {
		// not yet any xml loaded
		if (wilyReader == null) {
			return;
		}

		// has xml changed?
		if (wilyReader == this.wilyReader && !forceUpdate) {
			// xml in table is already up2date
			return;
		}

		loadTableDataSource(wilyReader);
	}

	private void loadTableDataSource(WilyReader wilyReader) {
		// populate check combo
		this.checkComboBoxModel.clear();
		// A contentsChanged event from the combo model recomputes column widths without forcing
		// any column visible.
		this.checkComboBoxModel.addListDataListener(new ListDataListener() {
			@Override
			public void intervalRemoved(ListDataEvent e) {
			}

			@Override
			public void intervalAdded(ListDataEvent e) {
			}

			@Override
			public void contentsChanged(ListDataEvent e) {
				updateColumnsVisibility(false);
			}
		});
		this.checkComboBox.setModel(checkComboBoxModel);

		// Reset so a header pressed in the previous table does not steer the comparator over the
		// new columns.
		sortingColumnIndex = -1;
		sortingDescending = false;
		tableModel = new TraceTableModel();
		// Must be set before the walk: addElementToTableModel returns at once while this field is
		// null, and it reads this reader's filter.
		this.wilyReader = wilyReader;
		addElementToTableModel(wilyReader.rootElement);
		this.table.setModel(tableModel);

		TableRowSorter<TraceTableModel> sorter = new TableRowSorter<TraceTableModel>(tableModel);
		table.setRowSorter(sorter);
		// Every column gets the same comparator, which sorts by the column last pressed rather
		// than by the column index the sorter registered it for.
		for (int i = 0; i < table.getColumnCount(); i++) {
			sorter.setComparator(i, comparator);
		}
		table.validate();
		checkComboBox.invalidate();
	}

	/**
	 * The first pass counts visible entries, ticking all of them when setAllVisible is true; the
	 * second splits the table's current width evenly among them and pins hidden columns to 0.
	 * Example: a 900-pixel table with 3 of 5 columns visible gives 300 each and 0 to the other
	 * two; integer division drops remainders, so 1000 over 3 gives 333, and no visible column
	 * gives 0 without dividing.
	 */
	protected void updateColumnsVisibility(boolean setAllVisible) {
		int defWidth = 0;
		int visibleColCount = 0;
		for (int i = 0; i < this.checkComboBoxModel.getSize(); i++) {
			// for every column in view...
			CheckComboBox.TraceColumn traceCol = (CheckComboBox.TraceColumn) this.checkComboBoxModel.getElementAt(i);
			if (setAllVisible) {
				traceCol.setVisible(true);
			}
			if (traceCol.isVisible()) {
				visibleColCount++;
			}
		}
		if (visibleColCount < 1) {
			defWidth = 0;
		} else {
			defWidth = Math.round(this.table.getWidth() / visibleColCount);
		}
		for (int i = 0; i < this.checkComboBoxModel.getSize(); i++) {
			// for every column in view...
			CheckComboBox.TraceColumn traceCol = (CheckComboBox.TraceColumn) this.checkComboBoxModel.getElementAt(i);
			int currentWidth;
			// JTable.getColumn throws IllegalArgumentException if no column has this name.
			TableColumn tCol = this.table.getColumn(traceCol.getColumnName());
			if (traceCol.isVisible()) {
				currentWidth = defWidth;
				tCol.setMinWidth(0);
				// Min and max are widened again because hiding pinned both to 0, and
				// TableColumn.setWidth clamps to that range.
				tCol.setMaxWidth(this.table.getWidth());
				tCol.setWidth(currentWidth);
			} else {
				currentWidth = 0;
				tCol.setMinWidth(currentWidth);
				tCol.setMaxWidth(currentWidth);
				tCol.setWidth(currentWidth);
			}
		}
	}

	/**
	 * The null tableModel makes getSelectedElementInTable return null; this.wilyReader is kept, so
	 * initTableView with the same reader reloads only when forceUpdate is true.
	 */
	public void clear() {
		// JTable takes no null model; the sorter of the old model goes with it.
		this.table.setRowSorter(null);
		this.table.setModel(new TraceTableModel());
		this.tableModel = null;
		this.table.removeAll();
	}

	/**
	 * Pre-order recursive walk: only TraceHeaderWilyXMLElement nodes become rows, each holding the
	 * element itself as its single cell value; other nodes add nothing but their children are
	 * still visited.
	 */
	private void addElementToTableModel(AbstractWilyXMLElement element) {
		if (element == null || this.wilyReader == null) {
			return;
		}
		if (element instanceof TraceHeaderWilyXMLElement) {
			// The return comes before the recursion, so a filtered-out header drops its whole
			// subtree.
			if (!this.wilyReader.filter.isElementVisible(element)) {
				return;
			}

			// add all available table columns
			if (element.getAttributesEntrySet() != null) {
				for (Map.Entry<String, Object> entry : element.getAttributesEntrySet()) {
					addColumnNameIfNotExists(this.tableModel, entry.getKey());
				}
				// Added after the first header's attribute names and only once, so later headers
				// append only names not yet seen.
				addColumnNameIfNotExists(this.tableModel, "User");
			}

			this.tableModel.addRow(new Object[] { element });
		}
		if (element.directChildrenXMLElement != null) {
			for (AbstractWilyXMLElement childElement : element.directChildrenXMLElement) {
				addElementToTableModel(childElement);
			}
		}
	}

	/**
	 * findColumn gives -1 for an unknown name, so each name enters the table model once and the
	 * combo model once, ticked, keeping both in the same order.
	 */
	private void addColumnNameIfNotExists(TraceTableModel tableModel, String columnName) {
		if (tableModel.findColumn(columnName) < 0) {
			tableModel.addColumn(columnName);
			this.checkComboBoxModel.add(new CheckComboBox.TraceColumn(columnName, true));
		}
	}

	public AbstractWilyXMLElement getSelectedElementInTable() {
		if (this.tableModel != null) {
			int selectedRow = this.table.getSelectedRow();
			if (selectedRow > -1) {
				// The sorter reorders view rows, so the view index is mapped back to the model
				// before reading the row's first cell.
				int cRow = this.table.convertRowIndexToModel(selectedRow);
				if (cRow > -1) {
					return (AbstractWilyXMLElement) ((Vector<?>) this.tableModel.getDataVector().elementAt(cRow))
							.elementAt(0);
				}
			}
		}
		return null;
	}

	/**
	 * Compares by the last pressed header column: LONG columns by parsed number, DATETIME columns
	 * by converted time, other values through Comparable; any exception, such as non-numeric text
	 * in a LONG column, counts the pair as equal.
	 */
	private Comparator<Object> comparator = new Comparator<Object>() {
		@Override
		public int compare(Object o1, Object o2) {
			try {
				if (sortingColumnIndex < 0) {
					return 0;
				} else if (o1 == null || o2 == null) {
					int returnValue = o1.toString().toUpperCase().compareTo(o2.toString().toUpperCase());
					return sortingDescending ? returnValue * -1 : returnValue;
				} else {
					String attributeName = table.getColumnName(sortingColumnIndex);
					AbstractWilyXMLElement.ATTRIBUTE_TYPE attrType = AbstractWilyXMLElement.getAttributeTypeByAttributeName(attributeName);
					if (attrType == AbstractWilyXMLElement.ATTRIBUTE_TYPE.LONG) {
						// column contains long values
						long longValue1 = Long.valueOf(o1.toString()).longValue();
						long longValue2 = Long.valueOf(o2.toString()).longValue();
						return Double.compare(longValue1, longValue2);
					} else if (attrType == AbstractWilyXMLElement.ATTRIBUTE_TYPE.DATETIME) {
						// column contains datetime values
						Date date1 = (Date) AbstractWilyXMLElement.convertAttributeValueBasedOnName(attributeName, o1);
						Date date2 = (Date) AbstractWilyXMLElement.convertAttributeValueBasedOnName(attributeName, o2);
						return Double.compare(date1.getTime(), date2.getTime());
					} else if (o1 instanceof Comparable) {
						// column contains COMPARABLE VALUES
						return ((Comparable) o1).compareTo(o2);
					}
				}
				return 0;
			} catch (Exception e) {
				return 0;
			}
		}
	};

}
