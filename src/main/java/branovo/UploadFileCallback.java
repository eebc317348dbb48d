/*
 * Progress steps of an upload split into parts: opening, part size and count, each part's hash,
 * the whole-file hashes, an upload ID, each finished part, final sizes and the URL.
 */
package branovo;

/**
 * upload file progress callback
 */
public interface UploadFileCallback {
    void complete(long size, String url, long typ);
    void hashPartComplete(String partHash, String fileHash);
    void hashPartProgress(long index, long size, String partHash);
    void open(long size);
    void partSize(long size, long num);
    void uploadComplete(long fileSize, long streamSize, long storageSize);
    void uploadID(String s);
    void uploadPartComplete(long index, long partSize, String partHash);
}
