package au.com.elriren.print.applet;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PrintAppletParametersTest {

	@Test
	public void readsNameValuePairs() {
		// The leading and trailing ;;, the entry with no = and the entry with an empty value are
		// all dropped. From a=b=c only b is kept.
		PrintAppletParameters padded = new PrintAppletParameters(";;page.count=2;;templateUrl=file:/t.pdf;;noValue;;empty=;;a=b=c;;");
		assertEquals(2, padded.getPageCount());
		assertEquals("file:/t.pdf", padded.getTemplateUrl());
		assertEquals("b", padded.get("a"));
		// TreeSet sorts the keys so the string is fixed, and it also shows that noValue and empty
		// never became keys.
		assertEquals("[a, page.count, templateUrl]", new java.util.TreeSet<Object>(padded.getKeySet()).toString());

		PrintAppletParameters plain = new PrintAppletParameters("page.count=x1;;course.hole.count=18");
		// A count that is not a number reads as 0, and a key that is absent reads as the empty
		// string, not null.
		assertEquals(0, plain.getPageCount());
		assertEquals("18", plain.get("course.hole.count"));
		assertEquals("", plain.get("missing"));
	}
}
