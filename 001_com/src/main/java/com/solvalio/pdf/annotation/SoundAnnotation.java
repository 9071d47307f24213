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
		int frameSize = format.getFrameSize();
		byte[] buf = new byte[frameSize];
		while (stream.read(buf) == frameSize) {
			acc.append(buf);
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
