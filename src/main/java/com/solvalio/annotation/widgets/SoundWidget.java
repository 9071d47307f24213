/*
 * Plays the annotation's sound from an icon drawn at the annotation's position. A click stops the
 * clip if it is playing. Otherwise it starts a background thread that wraps the annotation's bytes
 * in an audio stream, converts some encodings to signed 16-bit PCM, and plays them in a Clip that
 * closes itself on stop. The clip field is shared between the click handler and that thread, and
 * errors are shown in a dialog on the event thread.
 */
package com.solvalio.annotation.widgets;

import com.solvalio.pdf.annotation.SoundAnnotation;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * A speaker icon that plays the annotation's sound when clicked. A click while it plays stops it.
 */
public class SoundWidget extends BaseWidget {

	private Icon icon;
	private Clip clip;

	public SoundWidget(SoundAnnotation annot) {
		super(annot);

		icon = new ShapeIcon(ShapeIcon.boxPath, ShapeIcon.bracketPath, Color.black, annot.getColor());
		// The position is truncated to int, and the widget is 2 pixels wider and taller than the
		// icon.
		setBounds((int) annot.getBounds().getX(), (int) annot.getBounds().getY(), icon.getIconWidth() + 2, icon.getIconHeight() + 2);
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		setToolTipText("Play sound");
		addMouseListener(this);
	}

	public void paint(Graphics g) {
		icon.paintIcon(this, g, 0, 0);
	}

	public void mouseClicked(MouseEvent e) {
		// Read once into a local, because the playing thread may assign clip at any time.
		Clip c = clip;
		if (c != null && c.isRunning()) {
			c.stop();
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				play();
			}
		}, "SoundWidget").start();
	}

	private void play() {
		try {
			SoundAnnotation sound = (SoundAnnotation) annotation;
			byte[] data = sound.getData();
			AudioFormat fmt = sound.getFormat();
			// The frame length is the byte count divided by the frame size. For example, 8000
			// bytes of 2-byte frames give 4000 frames, and a trailing partial frame is not
			// counted.
			AudioInputStream in = new AudioInputStream(new ByteArrayInputStream(data), fmt, data.length / fmt.getFrameSize());

			// Mixers play signed PCM; a-law, mu-law and unsigned 16-bit samples are converted first.
			AudioFormat.Encoding enc = fmt.getEncoding();
			if (enc.equals(AudioFormat.Encoding.ULAW) || enc.equals(AudioFormat.Encoding.ALAW)
					|| (enc.equals(AudioFormat.Encoding.PCM_UNSIGNED) && fmt.getSampleSizeInBits() == 16)) {
				// With 16-bit samples each frame is channels × 2 bytes, so stereo gives 4. The
				// frame rate equals the sample rate.
				AudioFormat target = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, fmt.getSampleRate(), 16,
						fmt.getChannels(), fmt.getChannels() * 2, fmt.getSampleRate(), fmt.isBigEndian());
				in = AudioSystem.getAudioInputStream(target, in);
			}

			final Clip c = AudioSystem.getClip();
			// STOP fires both at the end of the sound and after a click calls stop. Either way the
			// clip is closed, so the next click starts a new one.
			c.addLineListener(new LineListener() {
				public void update(LineEvent ev) {
					if (ev.getType() == LineEvent.Type.STOP)
						c.close();
				}
			});
			c.open(in);
			clip = c;
			c.start();
		} catch (final Exception ex) {
			// play runs off the event thread, so the dialog is posted back to it.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					JOptionPane.showMessageDialog(SoundWidget.this, "Error playing sound: " + ex.getMessage());
				}
			});
		}
	}
}
