/*
 * Downloads one module ZIP on a low-priority thread and installs the module files it contains into
 * the databases directory, reporting progress in one row of window.moduleTable. run builds the URL
 * from the row's ModuleInfo and saves the data to a temp file through downloadFile. It then sends
 * an accounting request, and unzipModule extracts each module file to a temp directory and renames
 * it into place. downloadFile must run first because it sets tempPath, which the unzip and delete
 * steps read. An interrupt stops the current step, skips the rest and marks the row as an error.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.ui.SwingHelper;

public final class ModuleDownloader extends Thread {
  private int moduleIndex;
  private DownloadFrame window;  //module download form
  private String tempPath;
  /**
   * Content length of the download. It is -1 when the server sends none, and reportProgress then
   * leaves out the percentage.
   */
  private long totalBytes;
  private long bytesDownloaded;
  private long bytesUnzipped;
  private long entrySize;
  private String entryName;
  private boolean running = false;



  //constructor
  public ModuleDownloader(DownloadFrame window, ModuleNode node, int row) {
    this.window = window;
    moduleIndex = row;
  }



  @Override public final void run() {
    String url;
    String testUrl;

    try {
      setPriority(Thread.MIN_PRIORITY);

      //mark the row as downloading
      window.markDownloading(moduleIndex);
      ModuleInfo info = (ModuleInfo)window.moduleTable.model.dataSet.getValueAt(moduleIndex, "MODULE");
      boolean relativeUrl = true;
      // A URL counts as relative when it contains neither scheme anywhere. For example,
      // modules/x.zip gets the default host prefix, while an absolute URL is used as it is.
      if (info.downloadUrl.indexOf("http://") == -1 && info.downloadUrl.indexOf("https://") == -1) {
        //add the default URL prefix, if it is not supplied in the current one
        url = "https://www.modules.example/" + info.downloadUrl;
      } else {
        url = info.downloadUrl;
        relativeUrl = false;
      }
      String lng = BibleSession.instance.getLanguage2();

      //compute the accounting test URL
      String fileName = info.downloadUrl;
      int n = fileName.lastIndexOf("/");
      // Only a relative URL is cut down to its last path segment for the filename parameter. An
      // absolute URL is passed whole.
      if (relativeUrl && (n != -1)) {
        fileName = fileName.substring(n + 1);
      }
      String pc = LicenseManager.getRandomizedKey();
      fileName = "downloads.php?pc=" + pc + "&" + "filename=" + fileName;
      // The accounting host depends only on whether the session language is hu.
      if ("hu".equals(lng)) {
        testUrl = "http://www.mirror.example/" + fileName;
      } else {
        testUrl = "http://www.modules.example/" + fileName;
      }

      //download the ZIP file
      if (!isInterrupted()) {
        if (!downloadFile(url)) {
          window.markError(moduleIndex);
          return;
        }
      }

      //do the accounting test
      if (!isInterrupted()) {
        // The accounting request is best effort: any failure is ignored and installation goes on.
        try {
          SwingHelper.readText(testUrl);
        }
        catch (Exception ex) {
        }
      }

      //show unzipping progress
      if (!isInterrupted()) {
        window.markUnzipping(moduleIndex);
        //unzip the downloaded ZIP file
        String tmpPath = BibleSession.getDatabasesDir() + "/" + "temp";
        String destPath = BibleSession.getDatabasesDir();
        //ensure the unzipping directory exists
        File tmpDir = new File(tmpPath);
        tmpDir.mkdirs();
        if (!unzipModule(tempPath, tmpPath, destPath)) {
          window.markError(moduleIndex);
          return;
        }
      }

      //remove temp ZIP file
      if (!isInterrupted()) {
        File zipFile = new File(tempPath);
        zipFile.delete();
        window.markInstalled(moduleIndex);
      }

      //interrupted
      if (isInterrupted()) {
        window.markError(moduleIndex);
      }
    }
    catch (Throwable th) {
      SwingHelper.instance.showExceptionInComponent(th, window);
      window.markError(moduleIndex);
    }
    finally {
      running = false;
    }
  }



  private boolean downloadFile(String urlString) {
    OutputStream os = null;
    BufferedOutputStream bis = null;
    BufferedInputStream bos = null;
    try {
      URL url = new URL(urlString);
      URLConnection uc = url.openConnection();
      uc.connect();
      bos = new BufferedInputStream(url.openStream());

      //save as a temp file first
      tempPath = SwingHelper.instance.getUserHomeDir() + "/" + "downloadtemp.temp";
      File tempFile = new File(tempPath);
      // The temp name is fixed, so every download reuses the same file in the user's home
      // directory, and any leftover copy is removed first.
      tempFile.delete();
      os = new FileOutputStream(tempPath);
      bis = new BufferedOutputStream(os);

      totalBytes = uc.getContentLength();
      byte data[] = new byte[4096];
      int count;
      bytesDownloaded = 0;
      bytesUnzipped = 0;
      entryName = "";
      // bos is the network input and bis the file output. An interrupt breaks out after the
      // current block is written, and the method still returns true, so run's later checks skip
      // the unzip.
      while ((count = bos.read(data)) != -1) {
        bytesDownloaded += count;
        reportProgress("DOWNLOAD");
        bis.write(data, 0, count);

        //interrupted?
        if (isInterrupted()) {
          break;
        }
      }

      //flush and close stream objects
      bis.flush();
      bis.close();
      bis = null;
      os.flush();
      os.close();
      os = null;
      bos.close();
      bos = null;
      return true;
    }
    catch (IOException ex) {
      SwingHelper.instance.showErrorInComponent(SwingHelper.instance.getThrowableText(ex) + "\n\n" + SwingHelper.instance.translate("An error has occurred while downloading this file.") + "\n" + SwingHelper.instance.translate("Please check your internet connection and try it again."), window);
    }
    catch (Exception ex) {
      SwingHelper.instance.showExceptionInComponent(ex, window);
    }
    finally {
      try {
        if (bis != null) {
          bis.close();
        }
        if (os != null) {
          os.close();
        }
        if (bos != null) {
          bos.close();
        }
      }
      catch (Exception ex) {
      }
    }
    return false;
  }



  /**
   * moduleName is the ZIP file path. tempPath here is the extraction directory, not the field of
   * the same name.
   */
  private boolean unzipModule(String moduleName, String tempPath, String destPath) {
    FileInputStream fis = null;
    BufferedInputStream bis = null;
    ZipInputStream zis = null;
    ZipEntry entry;
    String entryName;
    FileOutputStream os = null;
    BufferedOutputStream bos = null;
    bytesUnzipped = 0;
    try {
      //open the zip file
      File file = new File(moduleName);
      fis = new FileInputStream(file);
      bis = new BufferedInputStream(fis);
      zis = new ZipInputStream(bis);

      //read zip entries
      int nEntryCount = 0;
      while ((entry = zis.getNextEntry()) != null) {
        entryName = entry.getName();
        nEntryCount += 1;
        if (!entry.isDirectory()) {
          // Only entries with these module extensions are extracted. Other entries and directories
          // are skipped but still counted.
          if ((entryName.endsWith(".bbl")) ||
              (entryName.endsWith(".dic")) ||
              (entryName.endsWith(".cmt")) ||
              (entryName.endsWith(".ebook")) ||
              (entryName.endsWith(".ref")) ||
              (entryName.endsWith(".audio"))) {
            //store the entry's data into a temp directory
            this.entryName = entryName;
            entrySize = entry.getSize();
            long lastModified = entry.getTime();
            String fullPath = tempPath + "/" + this.entryName;
            File destFile = new File(fullPath);
            // Both the temp path and the final path must stay inside their directories. An entry
            // such as ../x.bbl resolves outside them and aborts the whole unzip.
            if (!isInsideDir(new File(tempPath), destFile) || !isInsideDir(new File(destPath), new File(destPath + "/" + this.entryName))) {
              throw new Exception("Zip error: invalid entry name " + entryName);
            }
            destFile.delete();
            os = new FileOutputStream(fullPath);
            bos = new BufferedOutputStream(os);
            int len;
            byte data[] = new byte[4096];
            while ((len = zis.read(data)) != -1) {
              bytesUnzipped += len;
              reportProgress("UNZIP");
              bos.write(data, 0, len);

              //interrupted?
              if (isInterrupted()) {
                break;
              }
            }
            bos.flush();
            bos.close();
            bos = null;
            os.flush();
            os.close();
            os = null;

            //move each file to the final destination
            if (!isInterrupted()) {
              File tmpFile = new File(tempPath + "/" + this.entryName);
              // getTime returns -1 when the entry has no time, and the extracted file then keeps
              // its write time.
              if (lastModified != -1) {
                tmpFile.setLastModified(lastModified);
              }
              File destinationFile = new File(destPath + "/" + this.entryName);

              //close module if it is open
              BibleSession session = BibleSession.instance;
              // A module already open from the destination path is closed and unregistered before
              // its file is replaced.
              ModuleBase document = session.findDocumentByPath(destinationFile.getAbsolutePath());
              if (document != null) {
                try {
                  String moduleName2 = document.getModuleKey();
                  document.close();
                  //unregister module
                  int n = session.bibleNames.indexOf(moduleName2);
                  if (n != -1) {
                    session.bibleNames.set(n, null);
                    session.bibles.set(n, null);
                  }
                  n = session.dictionaryNames.indexOf(moduleName2);
                  if (n != -1) {
                    session.dictionaryNames.set(n, null);
                    session.dictionaries.set(n, null);
                  }
                  n = session.referenceNames.indexOf(moduleName2);
                  if (n != -1) {
                    session.referenceNames.set(n, null);
                    session.references.set(n, null);
                  }
                  n = session.audioNames.indexOf(moduleName2);
                  if (n != -1) {
                    session.audioNames.set(n, null);
                    session.audios.set(n, null);
                  }
                }
                catch (Exception ex) {
                }
              }
              destinationFile.delete();
              // renameTo reports failure by returning false, so a failed move is turned into an
              // exception that aborts the unzip.
              if (!tmpFile.renameTo(destinationFile)) {
                throw new Exception("Error moving file: FROM " + tmpFile.getAbsolutePath() + " TO " + destinationFile.getAbsolutePath());
              }
            } else {
              break;
            }
          }
        }

        //close the current entry
        zis.closeEntry();

        //interrupted?
        if (isInterrupted()) {
          break;
        }
      }

      // An archive that yields no entries, such as a file that is not a ZIP, is treated as an
      // error. An interrupted unzip that has read entries still returns true.
      if (nEntryCount == 0) {
        throw new Exception("Zip error: " + moduleName);
      }
      return true;
    }
    catch (Exception ex) {
      SwingHelper.instance.showExceptionInComponent(ex, window);
    }
    finally {
      try {
        if (bos != null) {
          bos.close();
        }
        if (os != null) {
          os.close();
        }
        if (zis != null) {
          zis.close();
        }
        if (bis != null) {
          bis.close();
        }
        if (fis != null) {
          fis.close();
        }
      }
      catch (Exception ex) {
      }
    }
    return false;
  }



  /**
   * Compares canonical paths, which resolve .. and symbolic links. The separator is appended so
   * that /db does not match /db2/x.bbl, while /db/x.bbl does.
   */
  private static boolean isInsideDir(File baseDir, File file) throws IOException {
    String basePath = baseDir.getCanonicalPath();
    if (!basePath.endsWith(File.separator)) {
      basePath += File.separator;
    }
    return file.getCanonicalPath().startsWith(basePath);
  }



  private void reportProgress(String op) {
    if (window != null) {
      int n;
      String msg;
      if ("DOWNLOAD".equals(op)) {
        //downloading
        if (totalBytes > 0) {
          // For example, 512000 of 2048000 bytes gives 25 and the text Download: 512 KB 25%. KB
          // here means 1000 bytes.
          n = (int)(bytesDownloaded * 100 / totalBytes);
        } else {
          n = -1;
        }
        msg = SwingHelper.instance.translate("Download") + ": " + (bytesDownloaded / 1000) + " KB " + ((n == -1) ? "" : (n + "% "));
      } else if ("UNZIP".equals(op)) {
        //unzipping
        if (entrySize != -1) {
          // bytesUnzipped is reset once per unzipModule call, not per entry, so this divides the
          // total unzipped so far by the current entry's size.
          n = (int)(bytesUnzipped * 100 / entrySize);
        } else {
          n = -1;
        }
        msg = SwingHelper.instance.translate("Unzip") + ": " + (bytesUnzipped / 1000) + " KB " + ((n == -1) ? "" : (n + "%"));
      } else {
        return;
      }
      // The text goes into the row's COMMENT column. An unknown op returns before touching it.
      window.moduleTable.setValueAt2(msg, moduleIndex, "COMMENT");
    }
  }

}
