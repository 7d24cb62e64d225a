// Stand-in for the framework's CipherMode: SHA256 (one-way) and AES (reversible).
package kr.co.prilero.core.security;

public enum CipherMode
{
	SHA256,
	AES
}
