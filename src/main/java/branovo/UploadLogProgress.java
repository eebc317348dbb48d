package branovo;

/**
 * upload log progress callback
 */
public interface UploadLogProgress {
    void onProgress(long current, long size);
}
