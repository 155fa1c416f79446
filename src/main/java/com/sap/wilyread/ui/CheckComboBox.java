/*
 * Combo box whose drop-down lists TraceColumn entries as check boxes that show and switch each
 * column's visibility. Picking an entry does not select it: the model flips that column's visible
 * flag and tells its listeners the entry changed, and the renderer then draws the check box from
 * that flag. When the renderer gets no value, it shows a prompt label instead.
 */
package com.sap.wilyread.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.ComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class CheckComboBox extends JComboBox {

	private static final long serialVersionUID = 1L;
	
	public static class Renderer extends JPanel implements ListCellRenderer {

		private static final long serialVersionUID = 1L;
		
		private JCheckBox checkBox = null;
		
		public Renderer() {
			super();
		}
		
		@Override
		public Component getListCellRendererComponent(JList list, Object value,
				int index, boolean isSelected, boolean cellHasFocus) {
			// The panel is cleared and rebuilt on every call, so no check box or highlight carries
			// over from the cell drawn before.
			removeAll();
			setLayout(new BorderLayout());
			if (value != null) {
				checkBox = new JCheckBox();
				String itemText = "";

				// Every non-null value must be a TraceColumn, otherwise this throws
				// ClassCastException.
				TraceColumn col = (TraceColumn)value;
				itemText = col.getColumnName();
				checkBox.setSelected(col.isVisible());

				checkBox.setEnabled(true);
				// Only the highlighted row gets the blue-on-grey look; other rows keep the default
				// colours.
				if(isSelected){
					checkBox.setOpaque(true);
					checkBox.setForeground(Color.BLUE);
					checkBox.setBackground(Color.LIGHT_GRAY);
				}
				checkBox.setText(itemText);
				add(checkBox, BorderLayout.CENTER);
			} else {
				add(new JLabel("<Select visible columns>"));
			}
			return this;
		}
	}

	public static class TraceColumn {
		
		private String columnName = null;
		private boolean visible = false;
		
		public TraceColumn(String columnName, boolean visible) {
			this.columnName = columnName;
			this.visible = visible;
		}
		
		public boolean isVisible() {
			return visible;
		}
		
		public void setVisible(boolean visible) {
			this.visible = visible;
		}

		public String getColumnName() {
			return columnName;
		}

	}
	
	public static class CheckComboBoxModel implements ComboBoxModel {

		private List<TraceColumn> items = new LinkedList<TraceColumn>();
		private int selectedIndex = -1;
		private Set<ListDataListener> listDataListeners = new HashSet<ListDataListener>();
		
		public CheckComboBoxModel() {
			
		}
		
		@Override
		public Object getSelectedItem() {
			if (selectedIndex > -1) {
				items.get(selectedIndex);
			}
			return null;
		}

		@Override
		public void setSelectedItem(Object anItem) {
			selectedIndex = items.indexOf(anItem);
			if (anItem != null) {
				TraceColumn col = (TraceColumn)anItem;
				col.setVisible(!col.isVisible());
			}

			invokeListeners(anItem);
		}

		@Override
		public void addListDataListener(ListDataListener l) {
			listDataListeners.add(l);
		}

		@Override
		public Object getElementAt(int index) {
			return items.get(index);
		}

		@Override
		public int getSize() {
			return items.size();
		}

		@Override
		public void removeListDataListener(ListDataListener l) {
			listDataListeners.remove(l);
		}

		/**
		 * Drops the registered listeners as well as the items, so any view must register again to
		 * get change events.
		 */
		public void clear() {
			selectedIndex = -1;
			items.clear();
			listDataListeners.clear();
		}

		public void add(TraceColumn traceColumn) {
			// Uses equals, which TraceColumn does not override, so only the very same instance
			// counts as a duplicate.
			if (items.indexOf(traceColumn) < 0) {
				items.add(traceColumn);
			}
		}

		private void invokeListeners(Object selected) {
			if (selected == null) return;
			for (ListDataListener listener : listDataListeners) {
				// Reports a change of just the one entry, from selectedIndex to selectedIndex, so
				// views repaint that row with its new flag.
				listener.contentsChanged(new ListDataEvent(selected, ListDataEvent.CONTENTS_CHANGED, selectedIndex, selectedIndex));
			}
		}
		
	}
	
	public CheckComboBox() {
		super();
		this.setRenderer(new Renderer());
	}
	
}
