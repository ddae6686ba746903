/*
 * Computes an SHA-1 hash. Each processWord call packs four bytes big-endian into words until
 * sixteen are gathered, then processBlock folds them into the five chaining values h0 to h4.
 * processLength places the 64-bit length in the last two words of the final block. digest calls
 * finish, writes the chaining values out as 20 bytes and resets, so one object can hash several
 * messages in turn.
 */
package unnamed;

/**
 * An SHA-1 hash.
 */
public final class Digest extends BlockDigest {

	/**
	 * Chaining values carried from block to block; reset loads the standard SHA-1 starting
	 * constants.
	 */
	private int h0, h1, h2, h3, h4;
	/**
	 * Slots 0 to 15 hold the current block and slots 16 to 79 hold its expanded schedule.
	 */
	private int[] words = new int[80];
	private int wordIndex;

	/**
	 * Creates a digest in its initial state.
	 */
	public Digest() {
		reset();

	}

	protected final void processWord(byte[] in, int inOffset) {
		// Bytes 0x61 0x62 0x63 0x80 become the word 0x61626380.
		int n = in[inOffset] & 0xff;
		n = (n << 8) | (in[inOffset + 1] & 0xff);
		n = (n << 8) | (in[inOffset + 2] & 0xff);
		words[wordIndex++] = (n << 8) | (in[inOffset + 3] & 0xff);

		if (wordIndex == 16) {
			// process the block
			processBlock();
		}
	}

	/**
	 * Writes n big-endian; the byte cast drops the sign bits that the signed shift in the first
	 * line copies in.
	 */
	private static void writeInt(int n, byte[] out, int outOffset) {
		out[outOffset++] = (byte) (n >> 24);
		out[outOffset++] = (byte) (n >>> 16);
		out[outOffset++] = (byte) (n >>> 8);
		out[outOffset] = (byte) n;
	}

	protected final void processLength(long length) {
		// With 15 words already used there is no room for the two length words, so that block is
		// hashed first and the length goes into a fresh, zeroed block.
		if (wordIndex > 14) {
			processBlock();
		}
		words[14] = (int) (length >>> 32);
		words[15] = (int) length;
	}

	/**
	 * output needs 20 bytes from outOffset; the return value is that count.
	 */
	public final int digest(byte[] output, int outOffset) {
		finish();

		// convert the output to bytes
		writeInt(h0, output, outOffset);
		writeInt(h1, output, outOffset + 4);
		writeInt(h2, output, outOffset + 8);
		writeInt(h3, output, outOffset + 12);
		writeInt(h4, output, outOffset + 16);

		// reset the chaining variables
		reset();

		return 20;
	}

	public final void reset() {
		super.reset();
		h0 = 0x67452301;
		h1 = 0xefcdab89;
		h2 = 0x98badcfe;
		h3 = 0x10325476;
		h4 = 0xc3d2e1f0;

		wordIndex = 0;
		for (int i = 0; i != words.length; i++) {
			words[i] = 0;
		}
	}

	private static int choose(int x, int y, int z) {
		// Bitwise select: each set bit of x picks the matching bit of y, and each clear bit picks
		// the bit of z.
		return (x & y) | ((~x) & z);
	}

	private static int majority(int x, int y, int z) {
		// Each result bit is set when at least two of the three input bits are set.
		return (x & y) | (x & z) | (y & z);
	}

	protected final void processBlock() {
		int a, b, c, d, e;

		// Expands the 16 block words to 80; each new word is the XOR of four earlier words,
		// rotated left by one bit.
		for (int i = 16; i < 80; i++) {
			int t = words[i - 3] ^ words[i - 8] ^ words[i - 14]
					^ words[i - 16];
			words[i] = (t << 1) | (t >>> 31);
		}

		a = h0;
		b = h1;
		c = h2;
		d = h3;
		e = h4;

		int idx = 0;

		// Each of the four rounds runs 20 steps as four passes of five unrolled steps. Each step
		// renames the roles of a to e instead of moving their values, and (x << 30) | (x >>> 2) is
		// a left rotation by 30.
		for (int j = 0; j < 4; j++) {
			// choose()
			e += ((a << 5) | (a >>> 27)) + choose(b, c, d) + words[idx++]
					+ 0x5a827999;
			b = (b << 30) | (b >>> 2);

			d += ((e << 5) | (e >>> 27)) + choose(a, b, c) + words[idx++]
					+ 0x5a827999;
			a = (a << 30) | (a >>> 2);

			c += ((d << 5) | (d >>> 27)) + choose(e, a, b) + words[idx++]
					+ 0x5a827999;
			e = (e << 30) | (e >>> 2);

			b += ((c << 5) | (c >>> 27)) + choose(d, e, a) + words[idx++]
					+ 0x5a827999;
			d = (d << 30) | (d >>> 2);

			a += ((b << 5) | (b >>> 27)) + choose(c, d, e) + words[idx++]
					+ 0x5a827999;
			c = (c << 30) | (c >>> 2);
		}

		for (int j = 0; j < 4; j++) {
			// parity()
			e += ((a << 5) | (a >>> 27)) + (b ^ c ^ d) + words[idx++]
					+ 0x6ed9eba1;
			b = (b << 30) | (b >>> 2);

			d += ((e << 5) | (e >>> 27)) + (a ^ b ^ c) + words[idx++]
					+ 0x6ed9eba1;
			a = (a << 30) | (a >>> 2);

			c += ((d << 5) | (d >>> 27)) + (e ^ a ^ b) + words[idx++]
					+ 0x6ed9eba1;
			e = (e << 30) | (e >>> 2);

			b += ((c << 5) | (c >>> 27)) + (d ^ e ^ a) + words[idx++]
					+ 0x6ed9eba1;
			d = (d << 30) | (d >>> 2);

			a += ((b << 5) | (b >>> 27)) + (c ^ d ^ e) + words[idx++]
					+ 0x6ed9eba1;
			c = (c << 30) | (c >>> 2);
		}

		for (int j = 0; j < 4; j++) {
			// majority()
			e += ((a << 5) | (a >>> 27)) + majority(b, c, d) + words[idx++]
					+ 0x8f1bbcdc;
			b = (b << 30) | (b >>> 2);

			d += ((e << 5) | (e >>> 27)) + majority(a, b, c) + words[idx++]
					+ 0x8f1bbcdc;
			a = (a << 30) | (a >>> 2);

			c += ((d << 5) | (d >>> 27)) + majority(e, a, b) + words[idx++]
					+ 0x8f1bbcdc;
			e = (e << 30) | (e >>> 2);

			b += ((c << 5) | (c >>> 27)) + majority(d, e, a) + words[idx++]
					+ 0x8f1bbcdc;
			d = (d << 30) | (d >>> 2);

			a += ((b << 5) | (b >>> 27)) + majority(c, d, e) + words[idx++]
					+ 0x8f1bbcdc;
			c = (c << 30) | (c >>> 2);
		}

		// Subtracting 0x359d3e2a gives the same 32-bit result as adding 0xca62c1d6, the round
		// constant for steps 60 to 79.
		for (int j = 0; j <= 3; j++) {
			// parity()
			e += ((a << 5) | (a >>> 27)) + (b ^ c ^ d) + words[idx++]
					- 0x359d3e2a;
			b = (b << 30) | (b >>> 2);

			d += ((e << 5) | (e >>> 27)) + (a ^ b ^ c) + words[idx++]
					- 0x359d3e2a;
			a = (a << 30) | (a >>> 2);

			c += ((d << 5) | (d >>> 27)) + (e ^ a ^ b) + words[idx++]
					- 0x359d3e2a;
			e = (e << 30) | (e >>> 2);

			b += ((c << 5) | (c >>> 27)) + (d ^ e ^ a) + words[idx++]
					- 0x359d3e2a;
			d = (d << 30) | (d >>> 2);

			a += ((b << 5) | (b >>> 27)) + (c ^ d ^ e) + words[idx++]
					- 0x359d3e2a;
			c = (c << 30) | (c >>> 2);
		}
		// update the chaining variables
		h0 += a;
		h1 += b;
		h2 += c;
		h3 += d;
		h4 += e;

		// Resets the index so the next processWord starts a new block at slot 0, and zeroes the
		// slots that processLength may leave unwritten.
		wordIndex = 0;
		for (int i = 0; i < 16; i++) {
			words[i] = 0;
		}
	}
}
