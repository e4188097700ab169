package com.elrorio.inet.scp;

/**
 * Told by ClientSession of the progress and the end of each file's transfer.
 */
public interface TransferListener {

  /**
   * @param file name of the file
   * @param done bytes sent so far
   * @param size size of the file
   */
  void dataUploaded(String file, long done, long size);

  void dataDownloaded(String file, long done, long size);

  /**
   * @param file name of the file
   * @param size size of the file
   * @param time duration of the transfer in milliseconds
   */
  void uploadCompleted(String file, long size, long time);

  void downloadCompleted(String file, long size, long time);

}
