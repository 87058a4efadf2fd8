package zip.archive;

import java.util.zip.ZipEntry;

/**
 * Entry written by ZipArchiveWriter. Unset method, time, size and CRC read as -1, as in ZipEntry.
 * Entries are recorded as made on FAT, so the external attributes hold MS-DOS flags.
 */
public final class ZipArchiveEntry extends ZipEntry
{
  public final static int PLATFORM_FAT = 0;
  // MS-DOS directory attribute
  private final static int dosDirectory = 0x10;
  private final static byte[] noExtra = new byte[0];
  
  public ZipArchiveEntry( String name )
  {
    super( name );
  }
  
  /**
   * Never null; an entry without extra data gives an empty array.
   */
  public final byte[] getLocalFileDataExtra()
  {
    byte[] extra = getExtra();
    // All entries share one empty array, so callers must not write into it.
    return extra == null ? noExtra : extra;
  }
  
  /**
   * The central directory repeats the local extra data.
   */
  public final byte[] getCentralDirectoryExtra()
  {
    return getLocalFileDataExtra();
  }
  
  public final int getPlatform()
  {
    // 0 is MS-DOS/FAT in the high byte of the ZIP "version made by" field, which is why external
    // attributes are read as DOS flags.
    return PLATFORM_FAT;
  }
  
  /**
   * Bit 0 would mark a text file; entry data is written as binary, so it is clear.
   */
  public final int getInternalAttributes()
  {
    return 0;
  }
  
  public final long getExternalAttributes()
  {
    return isDirectory() ? dosDirectory : 0;
  }
}
