/*
 * Uploads copy the bytes into dataDir/objects under their MD5 and return that file: URL. Nothing
 * goes over the network, and the reported upload ID is a random UUID tied to no server session.
 */
package gojni;

import static gojni.Sdk.*;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import alveria.LoginMgr;
import branovo.UploadFileCallback;
import branovo.UploadLogProgress;

/**
 * Part of the stand-in for libgojni: the object store under dataDir/objects, each object named by
 * its MD5 and reached by its file: URL.
 */
final class Files {
    private static final int PART = 1 << 20;
    private static final Map<String, String> urlByUUID = new HashMap<>();

    private Files() {}

    private static String md5(byte[] data) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] read(String path) {
        try {
            return java.nio.file.Files.readAllBytes(Path.of(path));
        } catch (IOException | RuntimeException e) {
            throw fail(1001, "can't read " + path);
        }
    }

    private static File object(byte[] data) { return new File(dataDir() + "/objects", md5(data)); }

    /** Stores the bytes as an object, when not stored already, and gives its URL. */
    static String store(byte[] data) {
        File f = object(data);
        try {
            f.getParentFile().mkdirs();
            if (!f.exists()) {
                java.nio.file.Files.write(f.toPath(), data);
            }
        } catch (IOException e) {
            throw fail(1001, "can't store " + f);
        }
        return f.toURI().toString();
    }

    static String url(String uuid) { return urlByUUID.getOrDefault(uuid, ""); }

    static Object uploadFile(String args, UploadFileCallback progress) {
        me();
        var a = obj(args);
        byte[] data = read(a.optString("filePath"));
        int count = (data.length + PART - 1) / PART;
        String[] hashes = new String[count];
        progress.open(data.length);
        progress.partSize(PART, count);
        for (int i = 0; i < count; i++) {
            hashes[i] = md5(Arrays.copyOfRange(data, i * PART, Math.min(data.length, (i + 1) * PART)));
            progress.hashPartProgress(i, Math.min(PART, data.length - i * PART), hashes[i]);
        }
        progress.hashPartComplete(md5(String.join("", hashes).getBytes(StandardCharsets.UTF_8)), md5(data));
        progress.uploadID(UUID.randomUUID().toString());
        for (int i = 0; i < count; i++) {
            progress.uploadPartComplete(i, Math.min(PART, data.length - i * PART), hashes[i]);
        }
        boolean stored = object(data).exists();
        String url = store(data);
        progress.uploadComplete(data.length, data.length, stored ? 0 : data.length);
        progress.complete(data.length, url, stored ? 2 : 1);
        urlByUUID.put(a.optString("uuid"), url);
        return rec("url", url);
    }

    static Object uploadLogs(long line, String ex, UploadLogProgress progress) {
        me();
        var lines = List.of(new String(read(dataDir() + "/sdk.log"), StandardCharsets.UTF_8).split("\n"));
        lines = lines.subList(line <= 0 ? 0 : Math.max(0, lines.size() - (int) line), lines.size());
        byte[] data = (ex + "\n" + String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8);
        String url = store(data);
        progress.onProgress(data.length, data.length);
        return rec("url", url);
    }

    static void checkResourceLoad(LoginMgr manager, String uri) {
        check(mgr(manager).config != null, 10001, "not initialized");
        try {
            read(uri.startsWith("file:") ? Path.of(URI.create(uri)).toString() : uri);
        } catch (IllegalArgumentException e) {
            throw fail(1001, "can't open " + uri);
        }
    }
}
