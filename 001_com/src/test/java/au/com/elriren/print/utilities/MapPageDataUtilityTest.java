package au.com.elriren.print.utilities;

import static org.junit.Assert.assertEquals;

import au.com.elriren.print.applet.PrintAppletParameters;

import org.junit.Test;

public class MapPageDataUtilityTest {

	@Test
	public void appendsLuhnDigitToCardId() {
		String data = "page.count=1;;templateUrl=file:/t.csv;;pageoffset.x=0;;pageoffset.y=0;;course.hole.count=18"
				+ ";;page[1].player[1].id=79927398;;scorecard.luhn.checking.enabled=";
		assertEquals("79927398,", MapPageDataUtility.getInstance().mapPageDataToCsv(new PrintAppletParameters(data + "false"), 1).substring(0, 9));
		assertEquals("799273982,", MapPageDataUtility.getInstance().mapPageDataToCsv(new PrintAppletParameters(data + "true"), 1).substring(0, 10));
	}
}
