package com.galribex.util.codec;

/** Gives StringDecoder its nibble table, a fixed permutation of 0..15. */
public class CipherTable {

    public CipherTable() {
        // The table is a static field, so creating any instance replaces it for every
        // StringDecoder user.
        StringDecoder.table = new int[]{7, 12, 3, 0, 14, 9, 5, 10, 1, 15, 6, 11, 2, 13, 4, 8};
    }
}
