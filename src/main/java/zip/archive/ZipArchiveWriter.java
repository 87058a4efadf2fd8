/*
 * Writes a ZIP archive. putNextEntry writes a local header; write then passes the entry's data
 * either through a raw Deflater or straight out, updating a CRC32 with the uncompressed input.
 * closeEntry, run by the next putNextEntry or by close, settles the sizes and CRC. bytesWritten
 * tracks the archive offset, so each local header's position can be kept in entryOffsets and the
 * central directory placed after the data. close writes one central directory record per entry in
 * insertion order, then the end record, frees the deflater and closes the outputs. Calls must go
 * putNextEntry, then writes, then more entries, then close, since write needs a current entry.
 */
package zip.archive;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipException;

public final class ZipArchiveWriter extends FilterOutputStream
{  
  /**
   * The entry being written; null after closeEntry until the next putNextEntry.
   */
  private ZipArchiveEntry currentEntry;
  private final static byte[] zeroShort = new byte[] { 0, 0 };
  private final static byte[] zeroLong = new byte[] { 0, 0, 0, 0 };
  /**
   * Standard ZIP record markers written before each local header, data descriptor, central
   * directory record and end record.
   */
  protected final static byte[] localFileHeaderSignature = ZipLong.toBytes( 0x04034b50L );
  protected final static byte[] dataDescriptorSignature = ZipLong.toBytes( 0x8074b50L );
  protected final static byte[] centralDirectorySignature = ZipLong.toBytes( 0x2014b50L );
  protected final static byte[] endOfCentralDirectorySignature = ZipLong.toBytes( 0x6054b50L );
  /**
   * The archive comment placed at the end of the end record; starting empty gives it a length
   * field of 0.
   */
  private String comment = ""; 
  private int compressionLevel = Deflater.DEFAULT_COMPRESSION;  
  /**
   * When true, compressionLevel is applied to the deflater at the next DEFLATED putNextEntry, and
   * the flag is then cleared.
   */
  private boolean levelPending = false;  
  /**
   * Used for any entry whose method is still -1 when it is added.
   */
  private int defaultMethod = Deflater.DEFLATED;  
  /**
   * Keeps insertion order, which sets the order of the central directory records.
   */
  private Vector<ZipArchiveEntry> entries = new Vector<ZipArchiveEntry>();  
  private CRC32 crc = new CRC32();  
  /**
   * Running archive offset; stored data is counted as it is written, deflated data only in
   * closeEntry via the compressed size.
   */
  private long bytesWritten = 0;  
  /**
   * Used in place of a packed date and time for any time before 1980.
   */
  private final static byte[] defaultDosTime = ZipLong.toBytes( 0x2100L );
  /**
   * entryDataStart marks where the current entry's data begins, and crcFieldOffset marks the CRC
   * field of its local header; the other two describe the central directory for the end record.
   */
  private long entryDataStart = 0, crcFieldOffset = 0, centralDirectoryStart = 0, centralDirectorySize = 0;
  /**
   * Maps each entry to its local header offset as four bytes, copied verbatim into its central
   * directory record.
   */
  private Hashtable<ZipArchiveEntry, byte[]> entryOffsets = new Hashtable<ZipArchiveEntry, byte[]>();  
  /**
   * When null, names and comments are encoded with the platform default charset.
   */
  private String encoding = null;  
  /**
   * nowrap is true, so raw deflate data is produced with no zlib header or checksum, which is the
   * form ZIP entries hold.
   */
  protected Deflater deflater = new Deflater( compressionLevel , true); 
  /**
   * Each deflate call fills at most these 512 bytes before they are written out.
   */
  protected byte[] buffer = new byte[512];  
  /**
   * When set, all output goes here, and closeEntry seeks back to patch the sizes into the local
   * header.
   */
  private RandomAccessFile archiveFile = null;  
  
  public ZipArchiveWriter( OutputStream out )
  {
    super( out );
  }
  
  /*
   * 把 int 按无符号数转换为 long
   */
  private static long toUnsignedLong( int x )
  {
    // Getter results such as Deflater's int totals wrap past 2^31-1; for example -1 becomes
    // 0x100000000 - 1 = 4294967295.
    if( x < 0 )
      return 0x100000000L + x;
    return x;
  }
  
  /**
   * 结束当前文件实体的写入
   */
  private void closeEntry() throws IOException
  {
    // A no-op when no entry is open, so close can call it after the last entry or with none.
    if( currentEntry != null )
    {
      long realCrc = crc.getValue();
      crc.reset();
      // finish, then repeated deflateOutput, flushes all buffered compressed data before the
      // totals are read.
      if( currentEntry.getMethod() == ZipArchiveEntry.DEFLATED )
      {
        deflater.finish();
        while( !deflater.finished() )
        {
          deflateOutput();
        }
        // The sizes come from the deflater's own totals; reset then readies it for the next entry.
        currentEntry.setSize( toUnsignedLong( deflater.getTotalIn() ) );
        currentEntry.setCompressedSize( toUnsignedLong( deflater.getTotalOut() ) );
        currentEntry.setCrc( realCrc );
        deflater.reset();
        // Needed because deflateOutput writes without adding to bytesWritten.
        bytesWritten += currentEntry.getCompressedSize();
      } 
      else
      {
        // A stored entry on a stream already has its caller-given CRC and size in the header, so
        // they must match what was written; for example, a declared size of 100 with 90 bytes
        // written throws ZipException.
        if( archiveFile == null )
        {
          if( currentEntry.getCrc() != realCrc )
          {
            throw new ZipException( "bad CRC checksum for entry " + currentEntry.getName() + ": " + Long.toHexString( currentEntry.getCrc() ) + " instead of " + Long.toHexString( realCrc ) );
          }
          if( currentEntry.getSize() != bytesWritten - entryDataStart )
          {
            throw new ZipException( "bad size for entry " + currentEntry.getName() + ": " + currentEntry.getSize() + " instead of " + ( bytesWritten - entryDataStart ) );
          }
        } 
        else
        {
          // When writing to a file, the real counts are simply taken and patched into the header
          // below.
          long bytes = bytesWritten - entryDataStart;
          currentEntry.setSize( bytes );
          currentEntry.setCompressedSize( bytes );
          currentEntry.setCrc( realCrc );
        }
      }
      if( archiveFile != null )
      {
        // The 12 bytes at crcFieldOffset are overwritten in CRC, compressed size, size order, and
        // the pointer is then restored so later output appends.
        long position = archiveFile.getFilePointer();
        // current position. 
        archiveFile.seek( crcFieldOffset );
        // seek back to crcFieldOffset position. 
        writeBytes( ZipLong.toBytes( currentEntry.getCrc() ) );
        writeBytes( ZipLong.toBytes( currentEntry.getCompressedSize() ) );
        writeBytes( ZipLong.toBytes( currentEntry.getSize() ) );
        archiveFile.seek( position );
        // reseek back to end of file. 
      }
      // On a stream the header held zeros for a deflated entry, so the real values follow the data
      // as 16 bytes: signature, CRC, compressed size and size.
      if( ( currentEntry.getMethod() == ZipArchiveEntry.DEFLATED ) && ( archiveFile == null ) )
      {
        writeBytes( dataDescriptorSignature );
        writeBytes( ZipLong.toBytes( currentEntry.getCrc() ) );
        writeBytes( ZipLong.toBytes( currentEntry.getCompressedSize() ) );
        writeBytes( ZipLong.toBytes( currentEntry.getSize() ) );
        bytesWritten += 16;
      }
      // Clearing it makes a second closeEntry call do nothing.
      currentEntry = null;
    }
  }
  
  private void writeBytes( byte[] buf ) throws IOException
  {
    writeBytes( buf, 0, buf.length );
  }
  
  /**
   * Only chooses the destination; every caller adds the length to bytesWritten itself where the
   * offset must stay exact.
   */
  private void writeBytes( byte[] buf, int offset, int length ) throws IOException
  {
    if( archiveFile != null )
    {
      archiveFile.write( buf, offset, length );
    } 
    else
    {
      out.write( buf, offset, length );
    }
  }
  
  @SuppressWarnings("deprecation")
  private static byte[] dosTime( long t )
  {
    // The deprecated Date getters read the fields in the default time zone.
    Date time = new Date( t );
    byte result[];
    int year = time.getYear() + 1900;
    // time is year since 1900 
    if( year < 1980 )
    {
      result = defaultDosTime;
    } 
    else
    {
      // Year offset, month, day, hour and minute go into their own bit fields; seconds are halved,
      // so 59 is stored as 29 and odd seconds round down.
      result = ZipLong.toBytes( ( year - 1980 ) << 25 | ( time.getMonth() + 1 ) << 21 | time.getDate() << 16 | time.getHours() << 11 | time.getMinutes() << 5 | time.getSeconds() >> 1 );
    }
    return result;
  }
  
  private byte[] encodeName( String name ) throws ZipException
  {
    byte[] result;
    if( encoding == null )
    {
      result = name.getBytes();
    } 
    else
    {
      try
      {
        result = name.getBytes( encoding );
      } 
      catch( UnsupportedEncodingException ex )
      {
        // An unknown encoding name surfaces as a ZipException carrying the charset error's
        // message.
        throw new ZipException( ex.getMessage() );
      }
    }
    return result;
  }
  
  private void deflateOutput() throws IOException
  {
    // The deflater returns 0 when it needs more input, in which case nothing is written.
    int len = deflater.deflate( buffer, 0, buffer.length );
    if( len > 0 )
    {
      writeBytes( buffer, 0, len );
    }
  }
  
  public final void putNextEntry( ZipArchiveEntry entry ) throws IOException
  {
    // Finishing the previous entry first keeps its bytes and sizes ahead of the new header.
    closeEntry();
    // close previous entry if any
    currentEntry = entry;
    entries.addElement( currentEntry );
    // -1 in method or time means unset and is filled from defaultMethod or the clock.
    if( currentEntry.getMethod() == -1 )
    {
      currentEntry.setMethod( defaultMethod );
    }
    if( currentEntry.getTime() == -1 )
    {
      currentEntry.setTime( System.currentTimeMillis() );
    }
    // On a stream the stored header is written now and can't be patched, so size and CRC must be
    // known up front.
    if( ( currentEntry.getMethod() == ZipArchiveEntry.STORED ) && ( archiveFile == null ) )
    {
      if( currentEntry.getSize() == -1 )
      {
        throw new ZipException( "uncompressed size is required for STORED method when not writing to a file" );
      }
      if( currentEntry.getCrc() == -1 )
      {
        throw new ZipException( "crc checksum is required for STORED method when not writing to a file" );
      }
      currentEntry.setCompressedSize( currentEntry.getSize() );
    }
    if( ( currentEntry.getMethod() == ZipArchiveEntry.DEFLATED ) && levelPending )
    {
      deflater.setLevel( compressionLevel );
      levelPending = false;
    }
    ZipArchiveEntry ze = currentEntry;
    // Recorded before the signature, so the stored offset points at the start of the local header.
    entryOffsets.put( ze, ZipLong.toBytes( bytesWritten ) );
    writeBytes( localFileHeaderSignature );
    bytesWritten += 4;
    int zipMethod = ze.getMethod();
    // Deflated entries on a stream get version 20 and flag bit 3, which tells readers the sizes
    // follow in a data descriptor; other entries get version 10 and no flags.
    if( ( zipMethod == Deflater.DEFLATED ) && ( archiveFile == null ) )
    {
      writeBytes( ZipShort.toBytes( 20 ) );
      writeBytes( ZipShort.toBytes( 8 ) );
    } 
    else
    {
      writeBytes( ZipShort.toBytes( 10 ) );
      writeBytes( zeroShort );
    }
    bytesWritten += 4;
    writeBytes( ZipShort.toBytes( zipMethod ) );
    // compression method
    bytesWritten += 2;
    writeBytes( dosTime( ze.getTime() ) );
    bytesWritten += 4;
    // Remembered so closeEntry can seek back here when writing to a file.
    crcFieldOffset = bytesWritten;
    if( ( zipMethod == Deflater.DEFLATED ) || ( archiveFile != null ) )
    {
      // Placeholders for CRC, compressed size and size, filled in later by the descriptor or by
      // patching.
      writeBytes( zeroLong );
      // crc, compressed size and size are filled in later
      writeBytes( zeroLong );
      writeBytes( zeroLong );
    } 
    else
    {
      writeBytes( ZipLong.toBytes( ze.getCrc() ) );
      // crc
      writeBytes( ZipLong.toBytes( ze.getSize() ) );
      // compressed size == size
      writeBytes( ZipLong.toBytes( ze.getSize() ) );
      // size
    }
    bytesWritten += 12;
    byte[] name = encodeName( ze.getName() );
    writeBytes( ZipShort.toBytes( name.length ) );
    bytesWritten += 2;
    byte[] extra = ze.getLocalFileDataExtra();
    writeBytes( ZipShort.toBytes( extra.length ) );
    bytesWritten += 2;
    writeBytes( name );
    bytesWritten += name.length;
    writeBytes( extra );
    bytesWritten += extra.length;
    // Lets closeEntry measure a stored entry's size as bytesWritten minus this value.
    entryDataStart = bytesWritten;
  }
  
  public final void close() throws IOException
  {
    // post entry written out, but not the central directory as yet 
    closeEntry();
    // The central directory starts right after the last entry's data or descriptor.
    centralDirectoryStart = bytesWritten;
    int numEntries = entries.size();
    for( int i = 0; i < numEntries; i++ )
    {
      ZipArchiveEntry entry = entries.elementAt( i );
      // write out meta data for all entries 
      writeBytes( centralDirectorySignature );
      bytesWritten += 4;
      // Version-made-by: the entry's platform in the high byte and 20 in the low byte.
      writeBytes( ZipShort.toBytes( ( entry.getPlatform() << 8 ) | 20 ) );
      bytesWritten += 2;
      if( ( entry.getMethod() == ZipArchiveEntry.DEFLATED ) && ( archiveFile == null ) )
      {
        writeBytes( ZipShort.toBytes( 20 ) );
        writeBytes( ZipShort.toBytes( 8 ) );
      } 
      else
      {
        writeBytes( ZipShort.toBytes( 10 ) );
        writeBytes( zeroShort );
      }
      bytesWritten += 4;
      writeBytes( ZipShort.toBytes( entry.getMethod() ) );
      bytesWritten += 2;
      writeBytes( dosTime( entry.getTime() ) );
      bytesWritten += 4;
      writeBytes( ZipLong.toBytes( entry.getCrc() ) );
      writeBytes( ZipLong.toBytes( entry.getCompressedSize() ) );
      writeBytes( ZipLong.toBytes( entry.getSize() ) );
      bytesWritten += 12;
      byte[] name = encodeName( entry.getName() );
      writeBytes( ZipShort.toBytes( name.length ) );
      bytesWritten += 2;
      byte[] extra = entry.getCentralDirectoryExtra();
      writeBytes( ZipShort.toBytes( extra.length ) );
      bytesWritten += 2;
      String comment = entry.getComment();
      if( comment == null )
      {
        comment = "";
      }
      byte[] commentB = encodeName( comment );
      writeBytes( ZipShort.toBytes( commentB.length ) );
      bytesWritten += 2;
      // Zero for the disk number the entry starts on.
      writeBytes( zeroShort );
      bytesWritten += 2;
      writeBytes( ZipShort.toBytes( entry.getInternalAttributes() ) );
      bytesWritten += 2;
      writeBytes( ZipLong.toBytes( entry.getExternalAttributes() ) );
      bytesWritten += 4;
      // The four bytes captured in putNextEntry locate this entry's local header.
      writeBytes( entryOffsets.get( entry ) );
      bytesWritten += 4;
      writeBytes( name );
      bytesWritten += name.length;
      writeBytes( extra );
      bytesWritten += extra.length;
      writeBytes( commentB );
      bytesWritten += commentB.length;
    }
    centralDirectorySize = bytesWritten - centralDirectoryStart;
    // The end record is not added to bytesWritten since nothing follows it; both disk numbers are
    // zero, and the entry count is written twice, once for this disk and once for the total.
    writeBytes( endOfCentralDirectorySignature );
    writeBytes( zeroShort );
    writeBytes( zeroShort );
    byte[] entryCount = ZipShort.toBytes( entries.size() );
    writeBytes( entryCount );
    writeBytes( entryCount );
    writeBytes( ZipLong.toBytes( centralDirectorySize ) );
    writeBytes( ZipLong.toBytes( centralDirectoryStart ) );
    byte[] commentB = encodeName( comment );
    writeBytes( ZipShort.toBytes( commentB.length ) );
    writeBytes( commentB );
    entryOffsets.clear();
    // Emptying the lists drops the per-entry state once the directory is out.
    entries.removeAllElements();
    // the deflater's native memory is released; a closed writer takes no more entries
    deflater.end();
    if( archiveFile != null )
    {
      archiveFile.close();
    }
    if( out != null )
    {
      out.close();
    }
  }
  
  public final void flush() throws IOException
  {
    if( out != null )
    {
      out.flush();
    }
  }
  
  public final void write( int b ) throws IOException
  {
    byte[] buf = new byte[1];
    // Only the low 8 bits of the int are kept, then the call goes through the array write.
    buf[0] = (byte) ( b & 0xff );
    write( buf, 0, 1 );
  }
  
  public final void write( byte[] b, int offset, int length ) throws IOException
  {
    // Requires an open entry: there is no null check on currentEntry.
    if( currentEntry.getMethod() == Deflater.DEFLATED )
    {
      // Zero-length writes are skipped, and so are writes after the deflater is finished.
      if( ( length > 0 ) && !deflater.finished() )
      {
        deflater.setInput( b, offset, length );
        // Deflating until needsInput consumes the whole input, so the caller's array isn't held
        // after return.
        while( !deflater.needsInput() )
        {
          deflateOutput();
        }
      }
    } 
    else
    {
      writeBytes( b, offset, length );
      bytesWritten += length;
    }
    // The CRC always covers the uncompressed bytes, whichever method the entry uses.
    crc.update( b, offset, length );
  }
}
