package com.garnotor.anim.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * An ImageView that plays a GIF. startPlayGif decodes every frame of the stream into a Bitmap and
 * shows the frames in turn, each for its own delay, looping; stopPlaying ends that.
 */
public class GifDecoderView extends ImageView {

	private static final String TAG = GifDecoderView.class.getSimpleName();
	/** A frame whose delay is 0 is shown for 100 ms, as browsers do. */
	private static final int DEFAULT_DELAY_MS = 100;

	private final List<Bitmap> frames = new ArrayList<Bitmap>();
	private final List<Integer> delays = new ArrayList<Integer>();
	private int currentFrame;

	private final Runnable showNextFrame = new Runnable() {
		@Override
		public void run() {
			showFrame((currentFrame + 1) % frames.size());
		}
	};

	// GIF stream being decoded
	private byte[] data;
	private int pos;

	public GifDecoderView(Context context) {
		super(context);
	}

	public GifDecoderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Decodes the GIF and starts showing its frames. A null stream, as the caller passes when the
	 * asset could not be opened, or a stream that is no GIF shows nothing.
	 */
	public void startPlayGif(InputStream stream) {
		stopPlaying();
		frames.clear();
		delays.clear();
		if (stream == null) {
			return;
		}
		try {
			decode(stream);
		} catch (IOException e) {
			Log.e(TAG, "GIF not decoded: " + e.getMessage());
		} catch (ArrayIndexOutOfBoundsException e) {
			Log.e(TAG, "GIF cut short");
		}
		data = null;
		if (!frames.isEmpty()) {
			showFrame(0);
		}
	}

	public void stopPlaying() {
		removeCallbacks(showNextFrame);
	}

	private void showFrame(int index) {
		currentFrame = index;
		setImageBitmap(frames.get(index));
		if (frames.size() > 1) {
			postDelayed(showNextFrame, delays.get(index));
		}
	}

	private void decode(InputStream stream) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = stream.read(buffer)) != -1;) {
			bytes.write(buffer, 0, n);
		}
		stream.close();
		data = bytes.toByteArray();
		if (data.length < 13 || data[0] != 'G' || data[1] != 'I' || data[2] != 'F') {
			throw new IOException("no GIF header");
		}
		pos = 6;
		// logical screen descriptor
		int width = readShort();
		int height = readShort();
		int packed = readByte();
		pos += 2; // background colour index, pixel aspect ratio
		int[] globalColours = (packed & 0x80) != 0 ? readColourTable(packed & 7) : null;
		int[] canvas = new int[width * height];
		// graphic control extension of the next image
		int disposal = 0, delay = 0, transparent = -1;

		while (pos < data.length) {
			int block = readByte();
			if (block == 0x3B) { // trailer
				break;
			} else if (block == 0x21) { // extension
				if (readByte() == 0xF9) {
					pos++; // block size
					int flags = readByte();
					disposal = (flags >> 2) & 7;
					delay = readShort() * 10;
					int index = readByte();
					transparent = (flags & 1) != 0 ? index : -1;
				}
				skipSubBlocks();
			} else if (block == 0x2C) { // image descriptor
				int left = readShort(), top = readShort(), w = readShort(), h = readShort();
				int flags = readByte();
				int[] colours = (flags & 0x80) != 0 ? readColourTable(flags & 7) : globalColours;
				if (colours == null) {
					throw new IOException("no colour table");
				}
				int[] before = disposal == 3 ? canvas.clone() : null;
				byte[] indices = decodeLzw(w * h);
				boolean interlaced = (flags & 0x40) != 0;
				for (int row = 0; row < h; row++) {
					int y = top + (interlaced ? interlacedRow(row, h) : row);
					for (int col = 0; col < w; col++) {
						int x = left + col;
						int index = indices[row * w + col] & 0xFF;
						if (x < width && y < height && index != transparent && index < colours.length) {
							canvas[y * width + x] = colours[index];
						}
					}
				}
				frames.add(Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888));
				delays.add(delay > 0 ? delay : DEFAULT_DELAY_MS);
				if (disposal == 2) { // restore the frame's area to the background
					for (int y = top; y < Math.min(top + h, height); y++) {
						for (int x = left; x < Math.min(left + w, width); x++) {
							canvas[y * width + x] = 0;
						}
					}
				} else if (before != null) { // restore to what was there before
					canvas = before;
				}
				disposal = 0;
				delay = 0;
				transparent = -1;
			} else {
				throw new IOException("unknown block " + block);
			}
		}
	}

	/** Row of the image that the n-th row of an interlaced image stands for. */
	private static int interlacedRow(int n, int h) {
		int pass1 = (h + 7) / 8, pass2 = (h + 3) / 8, pass3 = (h + 1) / 4;
		if (n < pass1) {
			return n * 8;
		}
		n -= pass1;
		if (n < pass2) {
			return 4 + n * 8;
		}
		n -= pass2;
		if (n < pass3) {
			return 2 + n * 4;
		}
		return 1 + (n - pass3) * 2;
	}

	/**
	 * Reads the LZW minimum code size and the image's data sub-blocks, and returns the colour
	 * indices they code; missing pixels stay 0.
	 */
	private byte[] decodeLzw(int pixelCount) {
		int minCodeSize = readByte();
		ByteArrayOutputStream coded = new ByteArrayOutputStream();
		for (int size; (size = readByte()) != 0; pos += size) {
			coded.write(data, pos, size);
		}
		byte[] in = coded.toByteArray();

		byte[] pixels = new byte[pixelCount];
		short[] prefix = new short[4096];
		byte[] suffix = new byte[4096];
		byte[] stack = new byte[4097];
		int clear = 1 << minCodeSize;
		for (int i = 0; i < clear; i++) {
			suffix[i] = (byte) i;
		}
		int codeSize = minCodeSize + 1, next = clear + 2, previous = -1, first = 0;
		int bits = 0, datum = 0, inPos = 0, out = 0;
		while (out < pixelCount) {
			while (bits < codeSize && inPos < in.length) {
				datum |= (in[inPos++] & 0xFF) << bits;
				bits += 8;
			}
			if (bits < codeSize) {
				break;
			}
			int code = datum & ((1 << codeSize) - 1);
			datum >>>= codeSize;
			bits -= codeSize;

			if (code == clear) {
				codeSize = minCodeSize + 1;
				next = clear + 2;
				previous = -1;
				continue;
			}
			if (code == clear + 1) { // end of information
				break;
			}
			if (previous == -1) {
				if (code >= clear) {
					break;
				}
				pixels[out++] = suffix[code];
				previous = first = code;
				continue;
			}
			if (code > next) {
				break;
			}
			int sp = 0, c = code;
			if (code == next) { // the code being defined: previous string plus its first index
				stack[sp++] = (byte) first;
				c = previous;
			}
			while (c >= clear) {
				stack[sp++] = suffix[c];
				c = prefix[c];
			}
			first = suffix[c] & 0xFF;
			stack[sp++] = (byte) first;
			if (next < 4096) {
				prefix[next] = (short) previous;
				suffix[next] = (byte) first;
				next++;
				if (next == (1 << codeSize) && codeSize < 12) {
					codeSize++;
				}
			}
			previous = code;
			while (sp > 0 && out < pixelCount) {
				pixels[out++] = stack[--sp];
			}
		}
		return pixels;
	}

	private int[] readColourTable(int sizeBits) {
		int[] colours = new int[2 << sizeBits];
		for (int i = 0; i < colours.length; i++) {
			colours[i] = 0xFF000000 | readByte() << 16 | readByte() << 8 | readByte();
		}
		return colours;
	}

	private void skipSubBlocks() {
		for (int size; (size = readByte()) != 0;) {
			pos += size;
		}
	}

	private int readByte() {
		return data[pos++] & 0xFF;
	}

	private int readShort() {
		return readByte() | readByte() << 8;
	}
}
