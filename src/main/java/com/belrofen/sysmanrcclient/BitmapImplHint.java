package com.belrofen.sysmanrcclient;

/**
 * Bitmap storage implementation hints
 */
class BitmapImplHint {
    /**
     * Chooses bitmap storage strategy automatically.
     */
    static final long AUTO = 0;
    /**
     * Full screen bitmap
     */
    static final long FULL = 1;
    /**
     * Cache bitmap from one or more tiles 
     */
    static final long TILE = 2;
}
