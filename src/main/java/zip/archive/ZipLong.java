package zip.archive;

/**
 * Four-byte little-endian value, as used in ZIP headers.
 */
public final class ZipLong
{
  /**
   * Example: 0x12345678 gives the bytes 78 56 34 12.
   */
  public static byte[] toBytes( long l )
  {
    // Only the low 32 bits of l are kept.
    return new byte[] { (byte) ( l & 0xff ), (byte) ( ( l & 0xff00 ) >> 8 ), (byte) ( ( l & 0xff0000 ) >> 16 ), (byte) ( ( l & 0xff000000L ) >> 24 ) };
  }
}
