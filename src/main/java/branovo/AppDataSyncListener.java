package branovo;

/**
 * app data sync callback
 */
public interface AppDataSyncListener {
    /**
     * app data sync start callback
     * when app data sync start, this callback will be called
     */
    void onAppDataSyncStart();

    /**
     * app data sync progress callback
     * when app data sync progress, this callback will be called
     */
    void onAppDataSyncProgress(long progress);

    /**
     * app data sync finish callback
     * when app data sync finish, this callback will be called
     */
    void onAppDataSyncFinish();
}
