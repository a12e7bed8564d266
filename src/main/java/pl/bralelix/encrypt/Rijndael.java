package pl.bralelix.encrypt;

import org.bouncycastle.crypto.engines.RijndaelEngine;
import org.bouncycastle.crypto.modes.CFBBlockCipher;
import org.bouncycastle.crypto.modes.CFBModeCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

/**
 * Rijndael with the given block size (bits) in CFB mode over the whole block, with a zero IV. The
 * bytes are transformed in place and keep their length.
 */
public class Rijndael {

	private final int blockBits;
	private final byte[] key;

	public Rijndael(int blockBits, byte[] key) {
		this.blockBits = blockBits;
		this.key = key.clone();
	}

	public void encode(byte[] data, int off, int len) {
		process(true, data, off, len);
	}

	public void decode(byte[] data, int off, int len) {
		process(false, data, off, len);
	}

	private void process(boolean encrypt, byte[] data, int off, int len) {
		CFBModeCipher cipher = CFBBlockCipher.newInstance(new RijndaelEngine(blockBits), blockBits);
		cipher.init(encrypt, new ParametersWithIV(new KeyParameter(key), new byte[blockBits / 8]));
		cipher.processBytes(data, off, len, data, off);
	}
}
