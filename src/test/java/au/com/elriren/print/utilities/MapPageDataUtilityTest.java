/*
 * Runs MapPageDataUtility on page 1 of print parameters and checks two things in its CSV line: the
 * card id with or without a check digit, and a hole's stroke count. It also checks that
 * QRCodeService leaves no temporary file behind.
 */
package au.com.elriren.print.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import au.com.elriren.print.applet.PrintAppletParameters;

import java.io.File;
import java.io.FilenameFilter;

import org.junit.Test;

public class MapPageDataUtilityTest {

	/**
	 * Base pairs shared by the tests, which append their own player and course entries.
	 */
	private static final String DATA = "page.count=1;;templateUrl=file:/t.csv;;pageoffset.x=0;;pageoffset.y=0;;course.hole.count=18";

	@Test
	public void appendsLuhnDigitToCardId() {
		String data = DATA + ";;page[1].player[1].id=79927398;;scorecard.luhn.checking.enabled=";
		// With checking off, the eight-digit id is written as it is. With it on, a Luhn digit is
		// appended: doubling every second digit from the right gives 7+9+6+7+4+9+9+7 = 58, so the
		// digit is 10 - 8 = 2.
		assertEquals("79927398,", MapPageDataUtility.getInstance().mapPageDataToCsv(new PrintAppletParameters(data + "false"), 1).substring(0, 9));
		assertEquals("799273982,", MapPageDataUtility.getInstance().mapPageDataToCsv(new PrintAppletParameters(data + "true"), 1).substring(0, 10));
	}

	@Test
	public void strokesWithoutSecondIndex() {
		// Handicap 22 over 36 indexes on a hole with one index: one stroke for the full 18, one for the rest.
		String data = DATA + ";;page[1].player[1].id=1;;page[1].player[1].handicap=22;;course[0].maxIndexMens=36"
				+ ";;course[0].maxIndexLadies=36;;course[0].hole[1].par=4;;course[0].hole[1].index=5";
		assertEquals("2", MapPageDataUtility.getInstance().mapPageDataToCsv(new PrintAppletParameters(data), 1).split(",")[112]);
	}

	@Test
	public void qrCodeLeavesNoTempFile() throws Exception {
		File tmp = new File(System.getProperty("java.io.tmpdir"));
		FilenameFilter qr = (dir, name) -> name.startsWith("qrcode") && name.endsWith("temp");
		// Counts qrcode*temp files in the temporary folder before and after one QR code is made.
		// An equal count means the code removed its file, but files written there by other
		// processes would upset the count.
		int before = tmp.list(qr).length;
		assertNotNull(QRCodeService.getInstance().getQRCodeForString("1,single"));
		assertEquals(before, tmp.list(qr).length);
	}
}
