package zip.archive;

/**
 * Four-byte little-endian value, as used in ZIP headers.
 */
public final class ZipLong implements Cloneable
{
  long value;
  
  public ZipLong( long value )
  {
    this.value = value;
  }
  
  public ZipLong( byte value[], int offset )
  {
    this.value = readLong( value, offset );
  }
  
  public static long readLong( byte value[], int offset )
  {
    // Low byte first. For example, {0x78, 0x56, 0x34, 0x12} reads as 0x12345678.
    return ( ( (long) value[offset + 3] << 24 ) & 0xFF000000L ) + ( ( value[offset + 2] << 16 ) & 0xFF0000 ) + ( ( value[offset + 1] << 8 ) & 0xFF00 ) + ( (int) value[offset] & 0xFF );
  }
  
  public final long getValue()
  {
    return value;
  }
  
  public static byte[] toBytes( long l )
  {
    // Only the low 32 bits of l are kept.
    return new byte[] { (byte) ( l & 0xff ), (byte) ( ( l & 0xff00 ) >> 8 ), (byte) ( ( l & 0xff0000 ) >> 16 ), (byte) ( ( l & 0xff000000L ) >> 24 ) };
  }
  
  public final byte[] toBytes()
  {
    return toBytes( value );
  }
  
  public final boolean equals( Object o )
  {
    if( o == null || !( o instanceof ZipLong ) )
    {
      return false;
    }
    return value == ( (ZipLong) o ).getValue();
  }
  
  public final int hashCode()
  {
    return (int) value;
  }
}
