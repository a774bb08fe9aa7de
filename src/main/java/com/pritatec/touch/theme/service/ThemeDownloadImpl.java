/*
 * Service-side implementation of ThemeDownload that reads and writes ThemeDownLaodService's shared
 * state directly.
 */
package com.pritatec.touch.theme.service;

class ThemeDownloadImpl extends ThemeDownload.ThemeDownloadStub {
    final ThemeDownLaodService service;

    ThemeDownloadImpl(ThemeDownLaodService service) {
        this.service = service;
    }

    @Override
    public float getProgress(String themePackageName) {
        ThemeDownLaodService.DownloadProgress p = service.activeDownloads.get(themePackageName);
        // A result of -1 means the package has no queued or running download.
        return p == null ? -1 : p.progress;
    }

    @Override
    public void registerCallback(ThemeDownloadCallback termsCallback) {
        // Only one callback is held; a new registration replaces the previous one.
        service.resultCallback = termsCallback;
    }

    @Override
    public void unregisterCallback(ThemeDownloadCallback termsCallback) {
        // Compared by reference, so the held callback is cleared only when this exact object is
        // passed.
        if (service.resultCallback == termsCallback) {
            service.resultCallback = null;
        }
    }
}
