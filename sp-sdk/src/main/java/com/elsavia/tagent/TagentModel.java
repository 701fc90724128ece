/*
 * saveToFile writes the bytes as given into a new, uniquely named file; readAll expects each file
 * to hold the Base64 text from encryptor.encrypt and returns the decrypted batches. readAll
 * remembers which files decrypted, and deleteRead removes just those, so the expected cycle is
 * readAll, upload, deleteRead, and files saved between those calls survive. storeConfig must be
 * set before any file call, since dir() reads the folder name from it, and the app key in
 * RequestParams must stay the same between saving and reading.
 */
package com.elsavia.tagent;

import android.content.Context;
import android.util.Base64;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** Stores each flushed batch encrypted in a file of its own and reads them back for upload. */
public class TagentModel {
    public interface Callback {
    }

    Callback callback;
    TagentConfig.ModelConfig storeConfig;
    final Encryptor encryptor = new Encryptor();
    private final Context context;
    private final TagentCallback tagentCallback;
    /** the files the last readAll returned, removed once uploaded */
    private final List<File> readFiles = new ArrayList<>();

    public TagentModel(Context context, TagentCallback callback) {
        this.context = context;
        this.tagentCallback = callback;
    }

    private File dir() {
        File dir = new File(context.getFilesDir(), storeConfig.dir);
        // Creating the folder on every call means a folder deleted from outside is simply
        // recreated.
        dir.mkdirs();
        return dir;
    }

    public boolean saveToFile(byte[] data) {
        // createTempFile picks a fresh name on each call, evt plus random digits plus .dat, so
        // batches never overwrite one another.
        try (FileOutputStream out = new FileOutputStream(File.createTempFile("evt", ".dat", dir()))) {
            out.write(data);
            return true;
        } catch (IOException e) {
            tagentCallback.onError("save failed: " + e);
            return false;
        }
    }

    public List<String> readAll() {
        // Cleared first, so deleteRead only ever removes files returned by the latest readAll.
        readFiles.clear();
        List<String> list = new ArrayList<>();
        File[] files = dir().listFiles();
        if (files == null) {
            return list;
        }
        // Sorting gives a stable order between runs, but because the names carry random digits it
        // is not the order the batches were saved in.
        Arrays.sort(files);
        for (File f : files) {
            byte[] data = new byte[(int) f.length()];
            try (DataInputStream in = new DataInputStream(new FileInputStream(f))) {
                in.readFully(data);
            } catch (IOException e) {
                tagentCallback.onError("read failed: " + e);
                // An unreadable file is reported and skipped; since it never enters readFiles,
                // deleteRead leaves it for the next read.
                continue;
            }
            String plain = encryptor.decrypt(new String(data));
            // Decrypt returns "" on any failure, so such a file is reported, kept out of readFiles
            // and never deleted, and it is tried again on every readAll.
            if (plain.isEmpty()) {
                tagentCallback.onError("cannot decrypt " + f.getName());
            } else {
                list.add(plain);
                readFiles.add(f);
            }
        }
        return list;
    }

    void deleteRead() {
        for (File f : readFiles) {
            f.delete();
        }
        readFiles.clear();
    }

    /** AES/CBC keyed by the SHA-256 of the app key; Base64 of IV + cipher text, "" on failure. */
    static class Encryptor {
        /**
         * A fresh random 16-byte IV on each call means the same text encrypts differently every
         * time; the IV is stored at the front so decrypt can recover it.
         */
        String encrypt(String plain) {
            try {
                byte[] iv = new byte[16];
                new SecureRandom().nextBytes(iv);
                byte[] out = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(plain.getBytes(StandardCharsets.UTF_8));
                // copyOf keeps the IV as bytes 0 to 15 and leaves room for the cipher text from
                // byte 16 on; a 16-byte IV plus 32 bytes of cipher text gives 48 bytes before
                // Base64.
                byte[] all = Arrays.copyOf(iv, 16 + out.length);
                System.arraycopy(out, 0, all, 16, out.length);
                return Base64.encodeToString(all, Base64.NO_WRAP);
            } catch (Exception e) {
                return "";
            }
        }

        String decrypt(String text) {
            try {
                byte[] all = Base64.decode(text, Base64.NO_WRAP);
                // Input shorter than 16 bytes gives a negative length here, which throws and so
                // yields "".
                byte[] out = cipher(Cipher.DECRYPT_MODE, Arrays.copyOf(all, 16)).doFinal(all, 16, all.length - 16);
                return new String(out, StandardCharsets.UTF_8);
            } catch (Exception e) {
                return "";
            }
        }

        private static Cipher cipher(int mode, byte[] iv) throws Exception {
            // The key is rebuilt from the current app key on every call, so after the app key
            // changes, files saved earlier no longer decrypt.
            byte[] key = MessageDigest.getInstance("SHA-256").digest(RequestParams.getAppKey().getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // Only the first 16 of the 32 digest bytes are used, which makes the key AES-128.
            cipher.init(mode, new SecretKeySpec(key, 0, 16, "AES"), new IvParameterSpec(iv));
            return cipher;
        }
    }
}
