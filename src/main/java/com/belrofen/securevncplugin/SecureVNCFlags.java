package com.belrofen.securevncplugin;

public abstract class SecureVNCFlags {
	public final static int svncInvalid = 0x00000000;
	/**
	 * As a Java int this value is -1.
	 */
	public final static int svncMax = 0xffffffff;

	/**
	 * Same value as svncConfigMask, covering the upper 16 bits. The cipher and key masks cover
	 * only the lower 16.
	 */
	public final static int svncOptionsMask = 0xffff0000;
	// Mask selecting algorithm from parameter flags
	public final static int svncCipherMask = 0x000000ff;
	
	/**
	 * Each cipher is a single bit inside svncCipherMask, so several can be combined in one word.
	 */
	public final static int svncCipherAES = 0x00000001;
	public final static int svncCipherARC4 = 0x00000002;
	public final static int svncCipherBlowfish = 0x00000004;
	public final static int svncCipherIDEA = 0x00000008;
	public final static int svncCipherCAST5 = 0x00000010;
	public final static int svncCipherAESCFB = 0x00000020;
	public final static int svncCipher3AESOFB = 0x00000040;

	// Mask selecting bits in options flag that are currently used for 
	// indicating size of symmetric key to exchange during negotiation
	public final static int svncKeyMask = 0x0000ff00;

	/**
	 * Each key size is one bit of svncKeyMask. Bits 0x0200 to 0x0800 are not used by the named
	 * sizes.
	 */
	public final static int svncKey56 = 0x00000100;		// 56-bit key
	public final static int svncKey128 = 0x00001000;	// 128-bit key
	public final static int svncKey192 = 0x00002000;	// 192-bit key
	public final static int svncKey256 = 0x00004000;	// 256-bit key
	public final static int svncKey448 = 0x00008000;	// 448-bit key
	
	// Mask selecting bits in options flag that are currently used for
	// indicating size of RSA key exchanged during negotiation	
	public final static int svncConfigMask = 0xffff0000;
	/**
	 * These share bit values with svncClientAuthRequired, svncOverridePassphrase and svncLowKey,
	 * so the word being tested decides the meaning.
	 */
	public final static int svncConfigRSA1024 = 0x00010000;
	public final static int svncConfigRSA512 = 0x00020000;
	public final static int svncConfigRSA3072 = 0x00040000;

	// If this flag is set then client authentication is required
	public final static int svncClientAuthRequired = 0x00010000;
	
	// If this flag is set, then the password will be entirely replaced
	// with next session password, not extended by that password
	public final static int svncOverridePassphrase = 0x00020000;
	
	// If this flag is set then RSA key exchange is done with key size 
	// currently set as a low key (512, 1024 or 3072 bits)
	public final static int svncLowKey = 0x00040000;
	
	// If this flag is set then a new RSA key is generated for this session with 
	// currently set size
	public final static int svncNewKey = 0x00800000;
	
	/**
	 * These are the next bits above svncConfigRSA3072, still inside svncConfigMask.
	 */
	public final static int svncConfigLowKey = 0x00080000;
	public final static int svncConfigNewKey = 0x00100000;
}
