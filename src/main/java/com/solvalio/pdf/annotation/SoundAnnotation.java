package com.solvalio.pdf.annotation;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.parser.ByteAccumulator;

import java.awt.Color;
import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;

public class SoundAnnotation extends Annotation {
	private byte[] data;
	private AudioFormat format;

	public SoundAnnotation(AudioFormat format, byte[] data) {
		this.format = format;
		this.data = data;
		
		setColor(Color.white);
	}

	public SoundAnnotation(AudioInputStream stream) throws IOException {
		format = stream.getFormat();
		setColor(Color.white);

		ByteAccumulator acc = new ByteAccumulator();
		// An unspecified (-1) or zero frame size reads single bytes.
		byte[] buf = new byte[Math.max(format.getFrameSize(), 1)];
		int n;
		// A read may return fewer bytes than a frame, even 0, before the end (-1).
		while ((n = stream.read(buf)) != -1) {
			acc.write(buf, 0, n);
		}

		data = acc.toByteArray();
	}

	public byte[] getData() throws PDFException {
		return data;
	}

	public AudioFormat getFormat() {
		return format;
	}

	public String getSubtype() {
		return "Sound";
	}

	public boolean isNoZoom() {
		return false;
	}
}
