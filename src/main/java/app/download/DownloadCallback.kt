package app.download

import callback.RequestCallback

/**
 * Callback of a file download: progress in percent, then the written file.
 */
interface DownloadCallback : RequestCallback
