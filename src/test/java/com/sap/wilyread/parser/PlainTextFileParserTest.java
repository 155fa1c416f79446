package com.sap.wilyread.parser;

import static com.sap.wilyread.Gui.resource;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

class PlainTextFileParserTest {

	/** Rebuilds the nesting of the SAX events as text, children in the order of the events. */
	private static class Recorder extends DefaultHandler {
		private final LinkedList<List<String>> open = new LinkedList<List<String>>();
		private final LinkedList<String> names = new LinkedList<String>();
		String result = null;

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) {
			names.push(qName + "[" + attributes.getValue("Metric Path") + " " + attributes.getValue("Duration") + "]"
					+ (attributes.getIndex("Called Components") < 0 ? "" : "!"));
			open.push(new ArrayList<String>());
		}

		@Override
		public void endElement(String uri, String localName, String qName) {
			List<String> children = open.pop();
			String element = names.pop() + (children.isEmpty() ? "" : children.toString());
			if (open.isEmpty()) {
				result = element;
			}
			else {
				open.peek().add(element);
			}
		}
	}

	@Test
	void bracesNestComponentsAndTextAfterAClosingBraceIsTheNextSibling() throws Exception {
		// in file order; multi-byte characters before the braces shift no section, and a block
		// after a block is a further child of the same component
		Recorder recorder = new Recorder();
		new PlainTextFileParser().parse(resource("plain.txt").getPath(), recorder);
		assertEquals("TransactionTracerSession[Root session 0]"
				+ "[TransactionTrace[Frontends|Apps|Plain|URLs|商品検索結果ページ表示 1,000 ms]"
				+ "[CalledComponent[Servlets|SearchServlet 800 ms][CalledComponent[Backends|IndexDB 500 ms], CalledComponent[Backends|CacheDB 50.4 ms]], "
				+ "CalledComponent[EJB|Session|RankBean|rank 200 ms][CalledComponent[Backends|RankDB 150 ms]]]]", recorder.result);
	}
}
