package au.com.elriren.autoscore.server.acp200;

import static org.junit.Assert.assertEquals;

import au.com.elriren.autoscore.server.CardBytes;
import au.com.elriren.autoscore.server.serialPort.CommPort;

import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.zip.CRC32;

import org.junit.Test;

/** The reader's frame options, set by its config reply, on replies fed to the reader in order. */
public class ACP200ReaderTest {

	/** Returns the given replies one per read, then nothing; writes go nowhere. */
	private static class ScriptedPort extends CommPort {
		private final Deque<byte[]> replies = new ArrayDeque<byte[]>();

		ScriptedPort(byte[]... replies) {
			super("/dev/no-such-port");
			this.replies.addAll(Arrays.asList(replies));
		}

		@Override
		public byte[] readSerialData(int timeOut) {
			return replies.isEmpty() ? new byte[0] : replies.poll();
		}

		@Override
		public void writeSerialData(byte[] output) {
		}

		@Override
		public void flushInput() {
		}
	}

	/** Frame as the config asks: start char 0x0A, length byte of the bytes after it, CRC32 of the payload. */
	private static byte[] frame(boolean start, boolean length, boolean crc, byte[] payload) {
		ByteBuffer b = ByteBuffer.allocate(payload.length + 6);
		if (start) b.put((byte) 0x0A);
		if (length) b.put((byte) (payload.length + (crc ? 4 : 0)));
		b.put(payload);
		if (crc) {
			CRC32 c = new CRC32();
			c.update(payload);
			b.putInt((int) c.getValue());
		}
		return Arrays.copyOf(b.array(), b.position());
	}

	/** Starts a reader on the config reply and reads one card that comes after a status poll. */
	private static String read(byte[] config, boolean start, boolean length, boolean crc, byte[] card) throws Exception {
		byte[] status = frame(start, length, crc, new byte[] { 0x08 });
		ACP200Reader reader = new ACP200Reader(new ScriptedPort(config, new byte[0], status, status, new byte[0], status,
				frame(start, length, crc, card), "G".getBytes()));
		return reader.readGASCard().asHttpFormat();
	}

	@Test
	public void readsCardsInEveryFrame() throws Exception {
		// This card's CRC32 has its top bit set.
		byte[] card = new CardBytes(CardBytes.ACP200, 2).id(4321, 11, 12).data;
		String expected = "4321,true,N,N,N,N,N,N,N,N,N,N,N,N,N,N,N,N,N,N";
		// Start char, length byte and CRC on.
		assertEquals(expected, read(new byte[] { 0x1C, 0x08, 0x04, 0x00 }, true, true, true, card));
		// Length byte alone.
		assertEquals(expected, read(new byte[] { 0x08, 0x08, 0x04, 0x00 }, false, true, false, card));
		// No config reply: the frame options stay off.
		assertEquals(expected, read(new byte[0], false, false, false, card));
	}
}
