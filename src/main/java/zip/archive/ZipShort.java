/*
 * Holds a 16-bit value and converts it to and from two bytes, low byte first, the order ZIP
 * headers use; equals and hashCode both go by the int value.
 */
package zip.archive;

public final class ZipShort implements Cloneable
{
  int value;
  
  public ZipShort( int value )
  {
    this.value = value;
  }
  
  public ZipShort( byte value[], int offset )
  {
    this.value = readShort( value, offset );
  }
  
  public static int readShort( byte value[], int offset )
  {
    // For example, bytes 0x34, 0x12 give 0x1234.
    return ( ( value[offset + 1] << 8) & 0xFF00 ) + ( (int) value[offset] & 0xFF );
  }
  
  public final int getValue()
  {
    return value;
  }
  
  public static byte[] toBytes( int s )
  {
    // Only the low 16 bits survive; 0x12345 becomes 0x45, 0x23.
    return new byte[] { (byte) ( s & 0xff ), (byte) ( ( s & 0xff00 ) >> 8 ) };
  }
  
  public final byte[] toBytes()
  {
    return new byte[] { (byte) (value & 0xFF), (byte) ((value & 0xFF00 ) >> 8) };
  }
  
  public final boolean equals( Object o )
  {
    if( o == null || !( o instanceof ZipShort ) )
    {
      return false;
    }
    return value == ( (ZipShort) o ).getValue();
  }
  
  public final int hashCode()
  {
    return value;
  }
}
