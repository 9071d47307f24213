package com.solvalio.keyinfo;

/**
 * Standard RC4 cipher encryption/decryption using symmetric keys.
 * <p>
 * It is a stream cipher and is both simple to implement and fast.
 */
public class RC4Cipher implements Cloneable {

    /** Substitution S-Box. */
    private byte[] sBox;

    /** Key index i. */
    private short indexI;

    /** Key index j. */
    private short indexJ;

    /**
     * Main constructor for substitution box.
     * 
     * @param sb
     *            Substitution S-Box
     */
    private RC4Cipher(byte[] sb) throws CloneNotSupportedException {
        sBox = (byte[]) sb.clone();
        indexI = 0;
        indexJ = 0;
    }

    /**
     * Constructor. Initializes the S-Box and performs the standard RC4 key
     * scheduling.
     * 
     * @param key
     *            Array of bytes from which the key is extracted
     * @param offset
     *            Offset into <code>key</code> of the first key byte
     * @param length
     *            Number of key bytes present in the <code>key</code> array
     */
    public RC4Cipher(byte[] key, int offset, int length) {
        indexI = 0;
        indexJ = 0;
        sBox = new byte[256];
        for (int i = 0; i < 256; i++)
            sBox[i] = (byte) i;

        short swap = 0;
        for (int i = 0; i < 256; i++) {
            swap = sBox[i];
            indexJ = (short) ((key[offset + indexI] + swap + indexJ) & 0x00FF);
            sBox[i] = sBox[indexJ];
            sBox[indexJ] = (byte) swap;
            indexI++;
            if (indexI >= length)
                indexI = 0;
        }
        indexI = 0;
        indexJ = 0;
    }

    /**
     * Encrypts or decrypts the given data. The code is entirely symmetric so
     * the same method can be used for encryption and decryption.
     * 
     * @param aInput
     *            Array containing data to have the S-Box applied to it
     * @param aInputOffset
     *            Start of the data inside <code>aInput</code>
     * @param aOutput
     *            Array of bytes in which to place the output of the S-Box
     * @param aOutputOffset
     *            Offset within <code>aOutput</code> to place first byte
     * @param aDataLen
     *            Length of data to run through the S-Box
     */
    public synchronized void transform(byte[] aInput, int aInputOffset,
            byte[] aOutput, int aOutputOffset, int aDataLen) {

        // For the length of the data input
        while (aDataLen-- > 0) {
            indexI = (short) ((indexI + 1) & 0x00FF);
            byte sI = sBox[indexI];
            indexJ = (short) ((sI + indexJ) & 0x00FF);
            byte sJ = sBox[indexJ];
            sBox[indexI] = sJ;
            sBox[indexJ] = sI;

            // Apply the S-Box
            aOutput[aOutputOffset++] = (byte) (aInput[aInputOffset++] ^ sBox[(sI + sJ) & 0x00ff]);
        }
    }

    /**
     * Convenience method to encrypt/decrypt the entire input array.
     * 
     * @param aInput
     *            Array containing data to have the S-Box applied to it
     * @param aOutput
     *            Array of bytes in which to place the output of the S-Box
     */
    public void transform(byte[] aInput, byte[] aOutput) {
        transform(aInput, 0, aOutput, 0, aInput.length);
    }

    /**
     * Convenience method to tranform only part of a byte array.
     * 
     * @param aInput
     *            array containing data to transform
     * @param aOutput
     *            array that will receive the transformed data
     * @param aLength
     *            length of data to extract from aInput
     */
    public void transformWithLength(byte[] aInput, byte[] aOutput, int aLength) {
        transform(aInput, 0, aOutput, 0, aLength);
    }

    /**
     * Creates a copy of this object with the same S-Box; the indices of the
     * copy start at zero.
     * 
     * @return Copy of this object.
     */
    public Object clone() throws CloneNotSupportedException {
        return new RC4Cipher(sBox);
    }
}
