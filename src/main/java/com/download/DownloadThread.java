/*
 * Downloads one URL into a file on a background thread and reports each stage to a Handler as a
 * Message. The Message's what is a numeric state, and its Bundle carries the link, byte counts,
 * path and name. run does the whole job in order: build the HTTP client, add the system default
 * proxy on mobile networks, send a ranged GET, stream 2048-byte blocks into a RandomAccessFile at
 * the resume offset, and post progress or a final state. The cancelled flag is checked once per
 * block, and the finally block closes the streams and shuts the client down on every path.
 */
package com.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.solnevio.backupmanager.net.ProxyInfo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.RandomAccessFile;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;

public final class DownloadThread extends Thread
{
  private Context context;
  // download url
  private String url;
  // download size
  private long downloadedBytes;
  private File file;

  /**
   * Created anew at the start of each run and shut down in that run's finally block.
   */
  private HttpClient httpClient;

  private Handler handler;
  // next progress percentage to report

  private int nextPercent = 1;
  /**
   * Read before each block is written; once true the loop stops, and the run usually ends with
   * state 2002.
   */
  private boolean cancelled;

  public DownloadThread(Context context, Handler handler, String url, File file)
  {
    this.context = context;
    this.handler = handler;
    this.url = url;
    this.file = file;
    // bytes already downloaded
    downloadedBytes = 0;
  }

  /**
   * Does nothing when the handler is null; otherwise it posts one Message whose what is the state
   * and whose Bundle holds the five values under fixed keys that the receiver must read by the
   * same names.
   */
  private static void sendProgress(Handler h, int state, String down_link,
      long downed_size, long file_size, String file_path, String file_name)
  {
    // message to ui
    if (null != h)
    {
      Message msg = new Message();
      msg.what = state;
      Bundle bundle = new Bundle();
      bundle.putString("down_link", down_link);
      bundle.putLong("downed_size", downed_size);
      bundle.putLong("file_size", file_size);
      bundle.putString("file_path", file_path);
      bundle.putString("file_name", file_name);
      msg.setData(bundle);
      h.sendMessage(msg);
    }
  }

  public final void run()
  {
    super.run();
    httpClient = new DefaultHttpClient();
    HttpGet get = new HttpGet(url);

    ProxyInfo proxy = null;
    // The context is used only to reach the connectivity service; with no service or no active
    // network, the request goes out without a proxy.
    ConnectivityManager connectivityManager = (ConnectivityManager) context
        .getSystemService(Context.CONNECTIVITY_SERVICE);

    if (connectivityManager != null)
    {
      final NetworkInfo activeNetInfo = connectivityManager
          .getActiveNetworkInfo();
      if (activeNetInfo != null)
      {
        final String typeName = activeNetInfo.getTypeName();
        // Only a MOBILE network can get a proxy; WIFI and every other type connect directly.
        if (!typeName.equalsIgnoreCase("WIFI"))
        {
          if (typeName.equalsIgnoreCase("MOBILE"))
          {
            String proxyHost = Proxy.getDefaultHost();

            // A null or empty default host leaves proxy null, so no route parameter is set below.
            if (proxyHost != null && !proxyHost.equals(""))
            {
              int proxyPort = Proxy.getDefaultPort();
              proxy = new ProxyInfo();
              proxy.host = proxyHost;
              proxy.port = proxyPort;
              proxy.enabled = true;
            }
          }
        }
      }
    }
    if (proxy != null && proxy.enabled)
    {
      HttpHost proxyHost = new HttpHost(proxy.host, proxy.port);
      httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
          proxyHost);
    }
    // One reusable buffer; its size matches the read length passed in the loop.
    byte[] block = new byte[2048];
    // resume from the bytes already downloaded
    get.addHeader("Range", "bytes=" + downloadedBytes + "-");
    BufferedInputStream bis = null;
    RandomAccessFile raf = null;
    try
    {
      HttpResponse response = httpClient.execute(get);
      // Any status below 300 is accepted, including 206 for a ranged request; 300 and above post
      // state 2004 with a file size of 0.
      if (response.getStatusLine().getStatusCode() < 300)
      {
        HttpEntity entity = response.getEntity();
        BufferedInputStream content = new BufferedInputStream(entity.getContent());
        // Mode "rw" creates the file if it is missing, and the seek makes new bytes land after the
        // part already downloaded.
        raf = new RandomAccessFile(file, "rw");
        raf.seek(downloadedBytes);
        bis = new BufferedInputStream(content);
        long size = entity.getContentLength();
        // The entity reports a negative length when it is unknown, and 0 for an empty body; both
        // post state 2006 and return, and the finally block still closes the streams.
        if (size <= 0)
        {
          // no content length
          sendProgress(handler, 2006, url,
              downloadedBytes, size, file.getAbsolutePath(), file.getName());
          return;
        }
        int len = -1;
        while ((len = bis.read(block, 0, 2048)) != -1)
        {
          // The block just read is dropped, not written, so downloadedBytes counts only bytes that
          // reached the file.
          if (cancelled)
            break;
          raf.write(block, 0, len);
          downloadedBytes += len;
          // For example, with size 10000, the first 2048-byte block gives 2048*100/10000 = 20, so
          // 20 is posted and nextPercent becomes 21.
          int percent = (int) (downloadedBytes * 100 / size);
          // Each percentage is reported once, in increasing order; one that a block passes over is not.
          if (percent >= nextPercent)
          {
            // progress
            sendProgress(handler, 2003,
                url, downloadedBytes, size, file.getAbsolutePath(),
                file.getName());
            nextPercent = percent + 1;
          }
        }
        // Reaching or passing the length posts 2001; a cancel or a stream that ends early posts
        // 2002 with the partial count.
        if (downloadedBytes >= size)
        {
          // finished
          sendProgress(handler, 2001, url,
              downloadedBytes, size, file.getAbsolutePath(), file.getName());
        } else
        {
          // stopped before the end
          sendProgress(handler, 2002, url,
              downloadedBytes, size, file.getAbsolutePath(), file.getName());
        }
      } else
      {
        // bad http status
        sendProgress(handler, 2004,
            url, downloadedBytes, 0, file.getAbsolutePath(), file.getName());
      }
    } catch (Exception e)
    {
      // connection error
      sendProgress(handler, 2005, url,
          downloadedBytes, 0, file.getAbsolutePath(), file.getName());
      // Any failure from execute, the stream or the file posts state 2005 with a file size of 0.
      e.printStackTrace();
    } finally
    {
      try
      {
        if (bis != null)
          bis.close();
        if (raf != null)
          raf.close();
      } catch (Exception ex)
      {
        ex.printStackTrace();
      }
      // Runs after the streams are closed, even when closing them threw.
      httpClient.getConnectionManager().shutdown();
    }
  }
}
