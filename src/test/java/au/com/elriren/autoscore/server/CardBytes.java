package au.com.elriren.autoscore.server;

/**
 * Builds reader card bytes from marks: two bytes per timing mark, each carrying the 0x20 data
 * marker, laid out by the reader's channel masks.
 */
public class CardBytes {

	/** Byte of the pair (0 or 1) and mask of channels 0..12; -1 for no channel. */
	public static final int[][] ACP200 = { {-1, 0}, {0, 0x01}, {0, 0x02}, {0, 0x04}, {0, 0x08}, {0, 0x10}, {0, 0x40},
			{1, 0x01}, {1, 0x02}, {1, 0x04}, {1, 0x08}, {1, 0x10}, {1, 0x40} };
	public static final int[][] ACP100 = { {0, 0x04}, {0, 0x08}, {0, 0x10}, {0, 0x40}, {1, 0x01}, {1, 0x02}, {1, 0x04},
			{1, 0x08}, {1, 0x10}, {1, 0x40}, {-1, 0}, {0, 0x02}, {0, 0x01} };

	private final int[][] masks;
	private final int offset;
	public final byte[] data;

	public CardBytes(int[][] masks, int version) {
		this.masks = masks;
		this.offset = version == 2 ? 10 : 0;
		this.data = new byte[version == 2 ? 82 : 62];
		java.util.Arrays.fill(data, (byte) 0x20);
	}

	/** Marks a channel at a version 1 timing mark (version 2 adds 10). */
	public CardBytes mark(int channel, int timingMark) {
		data[(timingMark + offset - 1) * 2 + masks[channel][0]] |= masks[channel][1];
		return this;
	}

	/** Writes the 26-bit ID on marks 19-31, bit 2k on the low channel, bit 2k+1 on the high one. */
	public CardBytes id(int id, int lowChannel, int highChannel) {
		for (int k = 0; k < 13; k++) {
			if ((id >> (2 * k) & 1) == 1) mark(lowChannel, 19 + k);
			if ((id >> (2 * k + 1) & 1) == 1) mark(highChannel, 19 + k);
		}
		return this;
	}

	/** Default card: pickup, ten, then digits 9..1 on marks 16-26 (holes 1-9) or 1-11 (holes 10-18). */
	public CardBytes score(int channel, int hole, String score) {
		int first = hole <= 9 ? 16 : 1;
		if (score.equals("P")) {
			mark(channel, first);
		} else if (!score.isEmpty()) {
			int v = Integer.parseInt(score);
			if (v >= 10) mark(channel, first + 1);
			if (v % 10 > 0) mark(channel, first + 11 - v % 10);
		}
		return this;
	}

	/** Four-ball card: player 2, player 1, pickup, then digits 8..1 on marks 16-26 or 1-11. */
	public CardBytes fourBallScore(int channel, int hole, int player, int score) {
		int first = hole <= 9 ? 16 : 1;
		mark(channel, player == 1 ? first + 1 : first);
		return mark(channel, first + 11 - score);
	}
}
