/*
 * Stores values in a DiskCache directory and sends them back in batches. saveToCache writes one
 * encoded value under a key. syncCacheEntry gathers entry files up to the size limit into
 * request.buffer, decrypts the result with request.key and parses it as JSON. Only a response
 * whose "code" is 1 removes the gathered entries, or deletes the whole cache. Entries are
 * recognised by the ".0" file name suffix, which cacheEntryExists checks too.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONObject;

public final class CacheUtils {
    /**
     * Removes each listed key and then closes the cache. A failure part way is reported and stops
     * both the loop and the close, so later keys stay.
     */
    public static void removeEntries(DiskCache diskLruCache, List<String> removeList) {
        if ((diskLruCache != null)) {
            try {
                for (String entry : removeList) {
                    diskLruCache.remove(entry);
                }
                diskLruCache.close();
            } catch (Throwable throwable) {
                ErrorLog.report(throwable, "ofm", "dlo");
            }
        }
    }

    public static void syncCacheEntry(CacheRequest request) {
        DiskCache diskLruCache = null;
        try {
            if (!request.sizeLimit.isEnabled()) {
                return;
            }
            // Marks the size limit as in use before any disk work. The limit is enabled only if
            // the isEnabled check above passed.
            request.sizeLimit.setInUse(true);
            diskLruCache = DiskCache.open(new File(request.directory), request.version);
            List<String> removeList = new ArrayList<>();
            byte[] bytes = collectCachedFiles(diskLruCache, request, removeList);
            // Nothing to send returns here, and the finally block still closes the cache.
            if ((null == bytes || bytes.length == 0)) return;
            EncryptedPayload encryptedPayload = new EncryptedPayload(bytes, request.key);
            // The combined bytes of all gathered entries are decrypted as one payload, so they
            // must form one encrypted message.
            byte[] decrypt = CipherHelper.getInstance().decrypt(encryptedPayload);
            JSONObject response = new JSONObject(new String(decrypt));
            // Any other response, or a missing "code", falls through to the finally block, which
            // closes the cache with every entry kept for a later sync.
            if (((response.has("code")) && (response.getInt("code") == 1))) {
                if (((null != request.sizeLimit) && (null != bytes))) {
                    request.sizeLimit.addUsed(bytes.length);
                }
                // A finite max removes only the keys that were gathered. With max equal to
                // Integer.MAX_VALUE, the whole cache goes through DiskCache.delete instead.
                if (request.sizeLimit.getMax() < Integer.MAX_VALUE)
                    removeEntries(diskLruCache, removeList);
                else if (null != diskLruCache) {
                    try {
                        diskLruCache.delete();
                    } catch (Throwable throwable) {
                        ErrorLog.report(throwable, "ofm", "dlo");
                    }
                }
                // the cache is not closed again after removal or deletion
                diskLruCache = null;
                return;
            }
        } catch (Throwable throwable) {
            ErrorLog.report(throwable, "leg", "uts");
        } finally {
            try {
                if (null != diskLruCache) diskLruCache.close();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    /**
     * Any failure in the body propagates to the caller. The finally block still closes the stream
     * first and then the cache, each in its own try, so one failed close never skips the other.
     */
    public static void saveToCache(String key, byte[] data, CacheRequest request) throws IOException, CertificateException, NoSuchAlgorithmException, IllegalBlockSizeException, BadPaddingException, NoSuchPaddingException, InvalidKeyException, InvalidKeySpecException {
        DiskCache diskLruCache = null;
        OutputStream outputStream = null;
        try {
            // An existing entry is never overwritten. The method returns before the cache is
            // opened.
            if (cacheEntryExists(request.directory, key)) return;
            File directory = new File(request.directory);
            if (!directory.exists()) directory.mkdirs();
            diskLruCache = DiskCache.open(directory, request.version);
            // The value count is set before edit, so the new entry is created with it.
            diskLruCache.setValueCount(request.valueCount);
            byte[] data_ = request.encoder.encode(data);
            DiskCache.Editor editor = diskLruCache.edit(key);
            outputStream = editor.newOutputStream();
            outputStream.write(data_);
            // The entry is committed before flush, so the flush writes the finished entry.
            editor.commit();
            diskLruCache.flush();
        } finally {
            try {
                if (null != outputStream) outputStream.close();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            try {
                if (null != diskLruCache) diskLruCache.close();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    public static boolean cacheEntryExists(String directory, String entry) {
        try {
            // Looks only for the first value file, named key plus ".0". Any error is reported and
            // counted as absent.
            return new File(directory, entry + ".0").exists();
        } catch (Throwable throwable) {
            ErrorLog.report(throwable, "leg", "fet");
            return false;
        }
    }

    /**
     * Appends entry bytes to request.buffer and adds each appended key to keysList. It returns an
     * empty array when the directory is missing or anything throws.
     */
    public static byte[] collectCachedFiles(DiskCache diskLruCache, CacheRequest request, List<String> keysList) {
        try {
            // If directory.list returns null, the loop throws, and the catch returns an empty
            // array.
            File directory = diskLruCache.getDirectory();
            if (null != directory && directory.exists()) {
                int totalSize = 0;
                String[] filesList = directory.list();
                for (String filePath : filesList) {
                    // The test matches ".0" anywhere in the name. The key is the text before the
                    // first dot, so "a.0" gives key "a".
                    if ((filePath.contains(".0"))) {
                        String key = filePath.split("\\.")[0];
                        byte[] bytes = EntryReader.read(diskLruCache, key);
                        totalSize += bytes.length;
                        // The entry that pushes the total past max is neither listed nor appended,
                        // so it stays for a later sync. For example, with max 100 and entries of
                        // 60 and 50, the total reaches 110, so only the first key is listed.
                        if ((totalSize > request.sizeLimit.getMax())) break;
                        keysList.add(key);
                        request.buffer.append(bytes);
                    }
                }
                // The whole buffer is returned, including any bytes it held before this call.
                return request.buffer.toByteArray();
            }
        } catch (Throwable throwable) {
            ErrorLog.report(throwable, "leg", "gCo");
        }
        return new byte[0];
    }
}
