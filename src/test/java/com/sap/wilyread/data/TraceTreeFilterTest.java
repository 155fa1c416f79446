/*
 * Loads trace.xml in legacy mode through the GUI helpers, then applies sets of filter entries to
 * the reader's tree and compares the durations of the traces left under the first session.
 * visibleTraces resets the shared filter before adding its entries, so entries from one assertion
 * never carry into the next. The tests cover total and per-component durations, a negated
 * comparator, text matching and the empty filter.
 */
package com.sap.wilyread.data;

import static com.sap.wilyread.Gui.*;
import static org.junit.jupiter.api.Assertions.*;

import com.sap.wilyread.data.DurationFilterEntry.DURATION_TYPE;
import com.sap.wilyread.data.TraceTreeFilterEntry.FILTER_COMPARATOR_TYPE;
import com.sap.wilyread.main.WilyReader;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The filter rules of Trace > Filter, applied to the loaded trace.xml (traces of 1500, 420, 5200
 * and 80 ms).
 */
class TraceTreeFilterTest {

	private WilyReader reader;

	@BeforeEach
	void load() throws Exception {
		frame();
		config("USE_LEGACY_MODE=TRUE");
		open(resource("trace.xml"));
		// The reader is fetched only after open, because opening a file can put a different
		// WilyReader on the frame, as WilyReaderTest waits for.
		reader = frame().wilyReader;
	}

	private DurationFilterEntry duration(long value, FILTER_COMPARATOR_TYPE comparator, DURATION_TYPE type) {
		// The third argument false leaves the comparison un-negated; the true in
		// durationComparatorsOnTheTotal negates it. The duration type is set on the field
		// afterwards.
		DurationFilterEntry entry = new DurationFilterEntry(value, comparator, false, "Duration", false);
		entry.durationType = type;
		return entry;
	}

	/** Durations of the traces the filter leaves in the tree. */
	private List<Object> visibleTraces(TraceTreeFilterEntry... entries) {
		reader.filter.reset();
		for (TraceTreeFilterEntry entry : entries) {
			reader.filter.addFilterEntry(entry);
		}
		// apply builds a filtered tree model from the parsed root element and the tree's root
		// node. Its root's first child is taken as the session, and each of that session's
		// children is a trace whose Duration attribute is collected in tree order.
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) reader.filter.apply(reader.rootElement, reader.rootNode, reader).getRoot();
		List<Object> durations = new ArrayList<Object>();
		// When no session is left, an empty list is returned instead of letting getChildAt(0)
		// throw.
		if (root.getChildCount() > 0) {
			DefaultMutableTreeNode session = (DefaultMutableTreeNode) root.getChildAt(0);
			for (int i = 0; i < session.getChildCount(); i++) {
				durations.add(((TraceTreeNode) session.getChildAt(i)).wilyXMLElement.getAttributeByName("Duration"));
			}
		}
		return durations;
	}

	@Test
	void durationComparatorsOnTheTotal() {
		// Of the totals 1500, 420, 5200 and 80, only 420 and 80 are at most 500, and they keep
		// their file order.
		assertEquals(list(420L, 80L), visibleTraces(duration(500, FILTER_COMPARATOR_TYPE.LESS_OR_EQUALS, DURATION_TYPE.TOTAL)));
		assertEquals(list(1500L), visibleTraces(duration(1500, FILTER_COMPARATOR_TYPE.EQUALS, DURATION_TYPE.TOTAL)));
		assertEquals(list(1500L, 5200L), visibleTraces(duration(1500, FILTER_COMPARATOR_TYPE.GREATER_OR_EQUALS, DURATION_TYPE.TOTAL)));
		// a negative comparator keeps what the comparison leaves out
		assertEquals(list(420L, 80L), visibleTraces(new DurationFilterEntry(1500L, FILTER_COMPARATOR_TYPE.GREATER_OR_EQUALS, true, "Duration", false)));
	}

	@Test
	void durationTypesMatchOnlyTheirComponentType() {
		// the 5200 ms trace header is no backend, its 4700 ms JournalDB is
		assertEquals(list(5200L), visibleTraces(duration(4000, FILTER_COMPARATOR_TYPE.GREATER_OR_EQUALS, DURATION_TYPE.BACKEND)));
		// A typed filter looks only at components of its type, so only the 420 ms trace has a web
		// service call of at least 300 ms.
		assertEquals(list(420L), visibleTraces(duration(300, FILTER_COMPARATOR_TYPE.GREATER_OR_EQUALS, DURATION_TYPE.WEBSERVICE)));
		assertEquals(list(1500L, 5200L), visibleTraces(duration(1000, FILTER_COMPARATOR_TYPE.GREATER_OR_EQUALS, DURATION_TYPE.SERVLET)));
		assertEquals(list(1500L), visibleTraces(duration(200, FILTER_COMPARATOR_TYPE.GREATER_OR_EQUALS, DURATION_TYPE.EJB)));
	}

	@Test
	void textFilterMatchesAnyAttributeIgnoringCaseAndAllEntriesMustMatch() {
		// The upper-case "FRIDA" still matches, so matching ignores case. With null as the third
		// argument, no single attribute is named.
		assertEquals(list(5200L), visibleTraces(new TraceTreeFilterEntry("FRIDA", FILTER_COMPARATOR_TYPE.CONTAINS, null, false)));
		// Of the traces of at least 1000 ms (1500 and 5200), only 1500 also contains "store", so
		// every entry must match.
		assertEquals(list(1500L), visibleTraces(new TraceTreeFilterEntry("store", FILTER_COMPARATOR_TYPE.CONTAINS, null, false),
				duration(1000, FILTER_COMPARATOR_TYPE.GREATER_OR_EQUALS, DURATION_TYPE.TOTAL)));
		// With no entries after the reset, all four traces stay, in file order.
		assertEquals(list(1500L, 420L, 5200L, 80L), visibleTraces());
	}

	/**
	 * The literals are boxed as Long, and equals passes only if the Duration attribute values are
	 * equal Long objects.
	 */
	private static List<Object> list(Object... values) {
		return java.util.Arrays.asList(values);
	}
}
