package ch.uzh.ifi.rerg.flexisketch.java.controllers.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static helper class for file operations
 */
public final class FileManager {
    
    private static Logger log = LoggerFactory.getLogger(FileManager.class);
    
    /**
     * Reads the content of the specified file and returns it as a string
     *
     * @param file file the file that will be converted
     *
     * @return file's content
     *
     * @throws IOException reading the file might cause an IO-exception
     */
    public static String toString(File file) throws IOException {
        log.trace(Logging.APP, "Enter toString with file {}", file.getAbsolutePath());
        
        BufferedReader br = new BufferedReader(new FileReader(file));
        StringBuilder sb = new StringBuilder();
        try {
            String line;
            while ((line = br.readLine()) != null) {
                // readLine drops the line terminators, so every line, including the last, ends with
                // the platform separator. A file with "\r\n" endings on a "\n" platform comes back
                // with "\n". An empty file gives "".
                sb.append(line).append(System.getProperty("line.separator"));
            }
        } finally {
            br.close();
        }
        // The size counts characters, not bytes: 2048 characters logs as 2.0.
        log.debug(Logging.APP, "Read {} KiB from {}", ((float) sb.length()) / 1024.0f, file.getAbsolutePath());
        
        log.trace(Logging.APP, "Exit toString with result {}", sb.toString());
        return sb.toString();
    }
    
    /**
     * Overwrite the specified file with the specified content
     *
     * @param string string content of the new file
     * @param file   file the file that will be overwritten
     *
     * @throws IOException writing the file might cause an IO-exception
     */
    public static void write(String string, File file) throws IOException {
        log.trace(Logging.APP, "Enter write with file {}", file.getAbsolutePath());
        
        //Create parent folders if necessary
        file.getParentFile().mkdirs();
        
        // FileWriter truncates an existing file and encodes with the platform default charset.
        BufferedWriter bw = new BufferedWriter(new FileWriter(file));
        try {
            bw.write(string);
        } finally {
            bw.close();
        }
        log.debug(Logging.APP, "Wrote {} KiB to {}", ((float) string.length()) / 1024.0f, file.getAbsolutePath());
        
        log.trace(Logging.APP, "Exit write");
    }
    
    /**
     * Recursively delete the specified file
     *
     * @param file file that should be deleted (either a folder or a single file)
     */
    public static void deleteFolderRecursive(File file) {
        if (file.isDirectory()) {
            // Children go first because a directory can only be deleted once it is empty.
            for (File child : file.listFiles()) { deleteFolderRecursive(child); }
        }
        // The result of delete is not checked, so the log line appears even if nothing was
        // removed.
        file.delete();
        log.debug(Logging.APP, "Deleting file/folder {}", file.getAbsolutePath());
    }
    
    /**
     * Copies the specified input file tot he specified output file
     *
     * @param inputFile  the file that should be copied
     * @param outputFile the path, where to copy the file to
     *
     * @return false if something when wrong during the process, true otherwise.
     */
    public static boolean copy(File inputFile, File outputFile) {
        log.trace(Logging.APP, "Enter copy");
        log.debug(Logging.APP, "Copying file {} to {}", inputFile.getAbsolutePath(), outputFile.getAbsolutePath());
        
        // Stays false on every failure path. Errors are logged, never thrown.
        boolean success = false;
        try {
            // The output is created or truncated before the input is opened, so a missing input
            // still leaves an empty output file.
            OutputStream out = new FileOutputStream(outputFile);
            try {
                InputStream in = new FileInputStream(inputFile);
                try {
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        // Only len bytes are written, because the final read usually fills less
                        // than the buffer.
                        out.write(buf, 0, len);
                    }
                    
                    try {
                        in.close();
                        try {
                            out.close();
                            success = true;
                        } catch (IOException ex) {
                            log.error(Logging.APP, "Exception while closing output file: ", ex);
                        }
                    } catch (IOException ex) {
                        log.error(Logging.APP, "Exception while closing input file: ", ex);
                    }
                } catch (IOException ex) {
                    log.error(Logging.APP, "Exception while writing output file: ", ex);
                } finally {
                    closeQuietly(in);
                }
            } catch (FileNotFoundException ex) {
                log.error(Logging.APP, "Exception while copying file: Cannot find input file!", ex);
            } finally {
                closeQuietly(out);
            }
        } catch (FileNotFoundException ex) {
            log.error(Logging.APP, "Exception while copying file: Cannot find/create output file!", ex);
        }
        log.trace(Logging.APP, "Exit copy with result {}", success);
        return success;
    }
    
    /**
     * Extract the specified zip file and place it to the destination directory
     *
     * @param file        file that should be unzipped
     * @param destination destination where to unzip the file to
     *
     * @throws IOException
     */
    public static void extractZip(File file, File destination) throws IOException {
        log.trace(Logging.APP, "Enter extractZip");
        log.debug(Logging.APP, "Extract files from: {}", file.getAbsolutePath());
        
        final int BUFFER = 1024;
        FileInputStream fis = new FileInputStream(file);
        ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
        // The trailing separator makes the prefix test match whole folder names only. With
        // destination /a/out, an entry "../out2/x" resolves to /a/out2/x, which starts with
        // "/a/out" but not with "/a/out/".
        try {
            String destinationPath = destination.getCanonicalPath() + File.separator;
            ZipEntry ze;
            while ((ze = zis.getNextEntry()) != null) {
                byte data[] = new byte[BUFFER];
                File entryFile = new File(destination, ze.getName());
                
                //Refuse entries that would be written outside the destination folder
                if (!entryFile.getCanonicalPath().startsWith(destinationPath)) {
                    zis.close();
                    throw new IOException("Zip entry outside of destination: " + ze.getName());
                }
                
                if (ze.isDirectory()) {
                    entryFile.mkdirs();
                    zis.closeEntry();
                    continue;
                }
                
                //Create parent folders if necessary
                entryFile.getParentFile().mkdirs();
                
                OutputStream fos = new FileOutputStream(entryFile);
                try {
                    int count;
                    // The read returns -1 at the end of the current entry, not at the end of the archive.
                    while ((count = zis.read(data, 0, BUFFER))
                            != -1) {
                        fos.write(data, 0, count);
                    }
                } finally {
                    fos.close();
                }
                zis.closeEntry();
            }
        } finally {
            zis.close();
        }
        
        log.trace(Logging.APP, "Exit extractZip");
    }
    
    /**
     * Compress the content of the specified folder to a zip file
     *
     * @param file   target file for the compressed zip content
     * @param folder the folder which content should be compressed
     *
     * @return true if the compression process was successful, false otherwise.
     */
    public static boolean compressZip(File file, File folder) {
        log.trace(Logging.APP, "Enter compressZip");
        log.debug(Logging.APP, "Compress files to: {}", file.getAbsolutePath());
        
        boolean success = false;
        try {
            ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
            try {
                // Passing the folder as its own root leaves the folder's name out of every entry
                // name.
                zip(folder, folder, zos);
                try {
                    zos.close();
                    // Success is reported only after close, which writes the end of the archive.
                    success = true;
                } catch (IOException ex) {
                    log.error(Logging.APP, "Exception while closing output file: ", ex);
                }
            } catch (IOException ex) {
                log.error(Logging.APP, "Exception while zipping output file: ", ex);
            } finally {
                closeQuietly(zos);
            }
        } catch (FileNotFoundException ex) {
            log.error(Logging.APP, "Exception while zipping file: Cannot find/create output file!", ex);
        }
        log.trace(Logging.APP, "Exit compressZip with result {}", success);
        return success;
    }
    
    /**
     * Compress the specified content of a folder to a zip file
     *
     * @param path the folder whose content is added in this call
     * @param root base folder; entry names are made relative to it
     * @param zos  Output zip stream (where to save to)
     *
     * @throws IOException
     */
    private static void zip(File path, File root, ZipOutputStream zos) throws IOException {
        log.trace(Logging.APP, "Enter zip");
        log.debug(Logging.APP, "Creating ZIP file");
        
        final int BUFFER = 1024;
        byte data[] = new byte[BUFFER];
        int count;
        FileInputStream fi;
        
        for (File file : path.listFiles()) {
            // Only regular files get entries, so empty folders do not appear in the archive.
            if (!file.isDirectory()) {
                fi = new FileInputStream(file);
                try {
                    // The entry name is the path relative to root, without the leading separator. For
                    // root /tmp/s and file /tmp/s/img/a.png, this gives "img/a.png". Child paths from
                    // listFiles start with the parent path, so the substring stays in range.
                    zos.putNextEntry(new ZipEntry(file.getPath().substring(root.getPath().length() + 1)));
                    while ((count = fi.read(data, 0, BUFFER))
                            != -1) {
                        zos.write(data, 0, count);
                    }
                } finally {
                    fi.close();
                }
            } else {
                zip(file, root, zos);
            }
        }
        
        log.debug(Logging.APP, "Finished creating ZIP file");
        log.trace(Logging.APP, "Exit zip");
    }
    
    /**
     * Retrieve the filenames of all files in the specified folder who end with the specified suffix
     *
     * @param directory files from the directory which should be checked
     * @param suffix    suffix which should be checked
     *
     * @return the filenames with exclude the provided suffix
     */
    public static ArrayList<String> getFileNames(File[] directory, String suffix) {
        log.trace(Logging.APP, "Enter getFileNames");
        
        ArrayList<String> fileNames = new ArrayList<String>();
        
        int sufLength = suffix.length();
        for (File f : directory) {
            if (f.getName().endsWith(suffix)) {
                // Only the suffix is cut: "plan.xml" with ".xml" gives "plan". An empty suffix
                // matches every name and returns it whole. The order follows the array.
                fileNames.add(f.getName().substring(0, f.getName().length() - sufLength));
            }
        }
        
        log.trace(Logging.APP, "Exit getFileNames");
        return fileNames;
    }
    
    private static void closeQuietly(Closeable c) {
        try {
            c.close();
        } catch (IOException ex) {
            log.error(Logging.APP, "Exception while closing stream: ", ex);
        }
    }
}
