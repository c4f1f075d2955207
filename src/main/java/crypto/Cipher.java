package crypto;

import codec.KeyParams;

/**
 * A symmetric cipher that is first initialised with key parameters and then enciphers or
 * deciphers blocks of bytes.
 */
public interface Cipher {

	/**
	 * Sets the direction and the key.
	 *
	 * @param forEncrypt true to encipher, false to decipher
	 * @param params     key parameters
	 * @throws Exception when the parameters carry no usable key
	 */
	void init(boolean forEncrypt, KeyParams params) throws Exception;

	/**
	 * @return length bytes of buf, starting at offset, enciphered or deciphered into a new array;
	 *         buf is left unchanged
	 */
	byte[] process(byte[] buf, int offset, int length) throws Exception;
}
